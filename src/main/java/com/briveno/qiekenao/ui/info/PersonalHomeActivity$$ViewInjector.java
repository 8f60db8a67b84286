/*
 * Binds the profile activity's swipe-refresh layout and expandable list to views found by id in
 * the given source. `reset` clears both fields again.
 */
package com.briveno.qiekenao.ui.info;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import butterknife.ButterKnife;

import com.briveno.qiekenao.R;
import com.briveno.qiekenao.ui.widget.ExpandListView;

public class PersonalHomeActivity$$ViewInjector {
  /**
   * Each lookup is required, so a layout lacking either id fails here with the quoted field name
   * in its error.
   */
  public static void inject(ButterKnife.Finder finder, final com.briveno.qiekenao.ui.info.PersonalHomeActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.ptr_layout, "field 'mPullToRefreshLayout'");
    target.mPullToRefreshLayout = (SwipeRefreshLayout) view;
    view = finder.findRequiredView(source, R.id.mListView, "field 'mListView'");
    target.mListView = (ExpandListView) view;
  }

  public static void reset(com.briveno.qiekenao.ui.info.PersonalHomeActivity target) {
    target.mPullToRefreshLayout = null;
    target.mListView = null;
  }
}
