/*
 * Binds the views of the send-dynamic screen into a SendDynamicActivity and wires its click
 * handling. inject finds each view by resource id in the given source, casts it to the field's
 * declared type and stores it. Six of these views also get a listener that passes the clicked view
 * to the activity's single OnClick method, which tells them apart by id. reset only drops the
 * fifteen field references, and the fields hold nothing usable until inject has run.
 */
package com.briveno.qiekenao.ui.common.feed;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.briveno.qiekenao.R;
import com.briveno.qiekenao.ui.widget.CustomEditText;
import com.briveno.qiekenao.ui.widget.CustomRelativeLayout;

public class SendDynamicActivity$$ViewInjector {
  /**
   * finder decides how views are searched for in source. findRequiredView fails when an id is
   * missing, and its description string names the field and method involved. A view of the wrong
   * type fails at the cast instead.
   */
  public static void inject(ButterKnife.Finder finder, final com.briveno.qiekenao.ui.common.feed.SendDynamicActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.ll_view_content, "field 'mViewContent'");
    target.mViewContent = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.tv_title, "field 'tvTitle'");
    target.tvTitle = (TextView) view;
    view = finder.findRequiredView(source, R.id.iv_add_photo, "field 'btnAlbum' and method 'OnClick'");
    target.btnAlbum = (ImageView) view;
    // Each listener holds the final target and passes the view on unchanged, so OnClick sees the
    // same view whose id it switches on.
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          target.OnClick(p0);
        }
      });
    // Fields with no click handling are cast and assigned in one step; the result is the same as
    // the two-step form above.
    target.tvExceedTip = (TextView) finder.findRequiredView(source, R.id.tv_exceed_tip, "field 'tvExceedTip'");
    view = finder.findRequiredView(source, R.id.ll_feed, "field 'mFaceContent'");
    target.mFaceContent = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.iv_clear, "field 'ivClear' and method 'OnClick'");
    target.ivClear = (ImageView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          target.OnClick(p0);
        }
      });
    target.etContent = (CustomEditText) finder.findRequiredView(source, R.id.et_content, "field 'etContent'");
    view = finder.findRequiredView(source, R.id.iv_toolbar_emoji, "field 'btnFace' and method 'OnClick'");
    target.btnFace = (ImageView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          target.OnClick(p0);
        }
      });
    target.vpFaceViewPager = (ViewPager) finder.findRequiredView(source, R.id.vp_face, "field 'vpFaceViewPager'");
    view = finder.findRequiredView(source, R.id.et_title, "field 'etTitle'");
    target.etTitle = (EditText) view;
    view = finder.findRequiredView(source, R.id.mlayout, "field 'mLayout'");
    target.mLayout = (CustomRelativeLayout) view;
    view = finder.findRequiredView(source, R.id.btn_back, "field 'btnBack' and method 'OnClick'");
    target.btnBack = (Button) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          target.OnClick(p0);
        }
      });
    target.tvAddPhotoLabel = (TextView) finder.findRequiredView(source, R.id.tv_photo_name, "field 'tvAddPhotoLabel'");
    view = finder.findRequiredView(source, R.id.btn_option, "field 'btnSend' and method 'OnClick'");
    target.btnSend = (Button) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          target.OnClick(p0);
        }
      });
    // Although it is a text label, this view also takes clicks through the shared OnClick.
    view = finder.findRequiredView(source, R.id.tv_tip_screenshot, "field 'tvTipScreenshot' and method 'OnClick'");
    target.tvTipScreenshot = (TextView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          target.OnClick(p0);
        }
      });
  }

  /**
   * Only the field references are cleared. The click listeners set by inject stay on the views and
   * still reference the target.
   */
  public static void reset(com.briveno.qiekenao.ui.common.feed.SendDynamicActivity target) {
    target.mViewContent = null;
    target.tvTitle = null;
    target.btnAlbum = null;
    target.tvExceedTip = null;
    target.mFaceContent = null;
    target.ivClear = null;
    target.etContent = null;
    target.btnFace = null;
    target.vpFaceViewPager = null;
    target.etTitle = null;
    target.mLayout = null;
    target.btnBack = null;
    target.tvAddPhotoLabel = null;
    target.btnSend = null;
    target.tvTipScreenshot = null;
  }
}
