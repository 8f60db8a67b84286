/*
 * Binds a PostAddActivity's nine view fields to the views found in `source` and routes taps on six
 * of them to the activity's single click method. `inject` has to run before the activity reads any
 * of these fields. `reset` nulls the same fields afterwards.
 */
package com.briveno.qiekenao.ui.home;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.briveno.qiekenao.R;
import com.briveno.qiekenao.ui.widget.CustomEditText;

public class PostAddActivity$$ViewInjector {
  /**
   * Each `findRequiredView` call looks up one id in `source`. Its string names the field, and the
   * method if there is one, for the finder's failure message when that view is absent.
   */
  public static void inject(final ButterKnife.Finder finder, final PostAddActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.btn_option, "field 'btn_option' and method 'setOnClickListener'");
    target.btn_option = (Button) view;
    // This and the five listeners below all call the same `target.setOnClickListener`, which
    // branches on the clicked view's id. A new clickable view therefore needs a matching case
    // there.
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          // The clicked view is passed through unchanged so the target can read its id.
          target.setOnClickListener(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.iv_add_photo, "field 'iv_add_photo' and method 'setOnClickListener'");
    target.iv_add_photo = (ImageView) view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          target.setOnClickListener(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.btn_back, "field 'btn_back' and method 'setOnClickListener'");
    target.btn_back = (Button) view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          target.setOnClickListener(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.tv_add_photo, "field 'tv_add_photo' and method 'setOnClickListener'");
    target.tv_add_photo = (TextView) view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          target.setOnClickListener(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.iv_toolbar_emoji, "field 'iv_toolbar_emoji' and method 'setOnClickListener'");
    target.iv_toolbar_emoji = (ImageView) view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          target.setOnClickListener(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.iv_clear_name, "field 'iv_clear_name' and method 'setOnClickListener'");
    target.iv_clear_name = (ImageView) view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          target.setOnClickListener(p0);
        }
      });
    // The last three views get fields only and no listener; the pager's tap handling comes from
    // the pages the activity places in it.
    target.vp_face = (ViewPager) finder.findRequiredView(source, R.id.vp_face, "field 'vp_face'");
    view = finder.findRequiredView(source, R.id.tv_title, "field 'tv_title'");
    target.tv_title = (TextView) view;
    view = finder.findRequiredView(source, R.id.et_comment, "field 'et_comment'");
    target.et_comment = (CustomEditText) view;
  }

  /**
   * Clears exactly the nine fields that `inject` assigns. The click listeners stay attached to the
   * views themselves.
   */
  public static void reset(PostAddActivity target) {
    target.btn_option = null;
    target.iv_add_photo = null;
    target.btn_back = null;
    target.tv_add_photo = null;
    target.iv_toolbar_emoji = null;
    target.iv_clear_name = null;
    target.vp_face = null;
    target.tv_title = null;
    target.et_comment = null;
  }
}
