/*
 * Looks up each view of ForumDynamicActivity's layout by resource id and stores it in the matching
 * field of the activity, cast to that field's widget type. Six of the views (send, title, option,
 * back, clear and search) also get a click listener that hands the click to the activity's one
 * onClick method, where the view id decides the action. reset nulls every field that inject set,
 * so the two are used as a pair around the lifetime of the views.
 */
package com.briveno.qiekenao.ui.game;

import android.view.View;

import butterknife.ButterKnife;

import com.briveno.qiekenao.R;

public class ForumDynamicActivity$$ViewInjector {
  /**
   * findRequiredView takes a description naming the field and method, which ButterKnife puts in
   * the exception it throws when source has no view with that id. Each field is written before its
   * listener is attached.
   */
  public static void inject(final ButterKnife.Finder finder, final ForumDynamicActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.mListView, "field 'mListView'");
    target.mListView = (com.briveno.qiekenao.ui.widget.ExpandListView) view;
    view = finder.findRequiredView(source, R.id.btn_send, "field 'btnSend' and method 'onClick'");
    target.btnSend = (android.widget.Button) view;
    // The anonymous listener captures target, which is why it is final, and passes the clicked
    // view through. The activity tells the six views apart only by View.getId().
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.ptr_layout, "field 'mPullToRefreshLayout'");
    target.mPullToRefreshLayout = (android.support.v4.widget.SwipeRefreshLayout) view;
    view = finder.findRequiredView(source, R.id.tv_title, "field 'tvTitle' and method 'onClick'");
    target.tvTitle = (android.widget.TextView) view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.btn_option, "field 'btnOption' and method 'onClick'");
    target.btnOption = (android.widget.ImageView) view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.ll_send, "field 'llSend'");
    target.llSend = (android.widget.LinearLayout) view;
    view = finder.findRequiredView(source, R.id.btn_back, "field 'btnBack' and method 'onClick'");
    target.btnBack = (android.widget.ImageView) view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.iv_clear, "field 'ivClear' and method 'onClick'");
    target.ivClear = (android.widget.ImageView) view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.btn_search, "field 'btnSearch' and method 'onClick'");
    target.btnSearch = (android.widget.Button) view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          target.onClick(p0);
        }
      });
    // view_pop_bg is stored as a plain View, so it needs no cast.
    view = finder.findRequiredView(source, R.id.view_pop_bg, "field 'view_pop_bg'");
    target.view_pop_bg = view;
    view = finder.findRequiredView(source, R.id.et_search, "field 'etSearch'");
    target.etSearch = (android.widget.EditText) view;
  }

  /**
   * Clears the same eleven fields that inject assigned. Listeners already set on the views are not
   * removed here.
   */
  public static void reset(ForumDynamicActivity target) {
    target.mListView = null;
    target.btnSend = null;
    target.mPullToRefreshLayout = null;
    target.tvTitle = null;
    target.btnOption = null;
    target.llSend = null;
    target.btnBack = null;
    target.ivClear = null;
    target.btnSearch = null;
    target.view_pop_bg = null;
    target.etSearch = null;
  }
}
