/*
 * Fills PostListActivity's list, swipe-refresh and title-bar fields from views found in source,
 * and clears them again. inject looks up each id through ButterKnife's Finder, which fails instead
 * of returning null when a required id is absent. The quoted field name is passed along for that
 * failure message. Each view is then cast to its field's type, and reset nulls the same five
 * fields.
 */
package com.briveno.qiekenao.ui.home;

import android.view.View;

import butterknife.ButterKnife;

import com.briveno.qiekenao.R;

public class PostListActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.briveno.qiekenao.ui.home.PostListActivity target, Object source) {
    View view;
    // The third argument only names the field in the failure message.
    view = finder.findRequiredView(source, R.id.mListView, "field 'mListView'");
    target.mListView = (com.briveno.qiekenao.ui.widget.ExpandListView) view;
    view = finder.findRequiredView(source, R.id.mPullToRefreshLayout, "field 'mPullToRefreshLayout'");
    target.mPullToRefreshLayout = (android.support.v4.widget.SwipeRefreshLayout) view;
    view = finder.findRequiredView(source, R.id.btn_option, "field 'btn_option'");
    target.btn_option = (android.widget.Button) view;
    view = finder.findRequiredView(source, R.id.tv_title, "field 'tv_title'");
    target.tv_title = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.btn_back, "field 'btn_back'");
    target.btn_back = (android.widget.Button) view;
  }

  public static void reset(com.briveno.qiekenao.ui.home.PostListActivity target) {
    target.mListView = null;
    target.mPullToRefreshLayout = null;
    target.btn_option = null;
    target.tv_title = null;
    target.btn_back = null;
  }
}
