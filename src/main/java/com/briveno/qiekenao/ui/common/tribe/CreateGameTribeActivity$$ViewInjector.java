/*
 * Binds the views of CreateGameTribeActivity's layout to its fields, and sends clicks on six of
 * them to the activity's single onClick handler. inject looks each id up through the finder and
 * casts the view to the field's type. Where a handler is bound, it also attaches a listener that
 * forwards the click. reset sets all twelve fields back to null. inject has to run after the
 * layout is set, because every lookup is a required one.
 */
package com.briveno.qiekenao.ui.common.tribe;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.briveno.qiekenao.R;

public class CreateGameTribeActivity$$ViewInjector {
  /**
   * source is where the views are searched. The activity passes itself when it calls
   * ButterKnife.inject(this).
   */
  public static void inject(ButterKnife.Finder finder, final com.briveno.qiekenao.ui.common.tribe.CreateGameTribeActivity target, Object source) {
    View view;
    // The quoted description is only used in the error that is raised when the id is missing. The
    // cast fails if the layout's view has a different type from the field.
    view = finder.findRequiredView(source, R.id.tv_change_icon, "field 'tvChangeIcon' and method 'onClick'");
    target.tvChangeIcon = (TextView) view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        public void onClick(
          android.view.View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.tv_circle_name, "field 'etCircleName'");
    target.etCircleName = (TextView) view;
    view = finder.findRequiredView(source, R.id.layout_addfriend, "field 'layoutAddFriend' and method 'onClick'");
    target.layoutAddFriend = (RelativeLayout) view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        public void onClick(
          android.view.View p0
        ) {
          target.onClick(p0);
        }
      });
    // btnOption, ivGameIcon, llManagerContent, tvTitle and tvdesccontent get no listener. Only ids
    // listed in the activity's @OnClick are wired to onClick.
    view = finder.findRequiredView(source, R.id.btn_option, "field 'btnOption'");
    target.btnOption = (Button) view;
    view = finder.findRequiredView(source, R.id.iv_game_icon, "field 'ivGameIcon'");
    target.ivGameIcon = (ImageView) view;
    view = finder.findRequiredView(source, R.id.btn_complete, "field 'btnComplete' and method 'onClick'");
    target.btnComplete = (Button) view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        public void onClick(
          android.view.View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.ll_manager_content, "field 'llManagerContent'");
    target.llManagerContent = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.tv_title, "field 'tvTitle'");
    target.tvTitle = (TextView) view;
    view = finder.findRequiredView(source, R.id.tv_desc_content, "field 'tvdesccontent'");
    target.tvdesccontent = (TextView) view;
    view = finder.findRequiredView(source, R.id.rl_circle_name, "field 'rlCircleName' and method 'onClick'");
    target.rlCircleName = (RelativeLayout) view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        public void onClick(
          android.view.View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.btn_back, "field 'btnBack' and method 'onClick'");
    target.btnBack = (Button) view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        public void onClick(
          android.view.View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.layout_desc, "field 'layoutDesc' and method 'onClick'");
    target.layoutDesc = (RelativeLayout) view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        public void onClick(
          android.view.View p0
        ) {
          target.onClick(p0);
        }
      });
  }
  /**
   * Drops the activity's references to its views. The click listeners attached in inject stay on
   * the views.
   */
  public static void reset(com.briveno.qiekenao.ui.common.tribe.CreateGameTribeActivity target) {
    target.tvChangeIcon = null;
    target.etCircleName = null;
    target.layoutAddFriend = null;
    target.btnOption = null;
    target.ivGameIcon = null;
    target.btnComplete = null;
    target.llManagerContent = null;
    target.tvTitle = null;
    target.tvdesccontent = null;
    target.rlCircleName = null;
    target.btnBack = null;
    target.layoutDesc = null;
  }
}
