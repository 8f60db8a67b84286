/*
 * Connects the home fragment to its layout: inject finds the refresh layout and the list view by
 * id in source and stores them in the target's fields, and reset sets both fields back to null.
 */
package com.briveno.qiekenao.ui.home;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import butterknife.ButterKnife;

import com.briveno.qiekenao.R;
import com.briveno.qiekenao.ui.widget.ExpandListView;

public class HomeFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.briveno.qiekenao.ui.home.HomeFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.ptr_layout, "field 'mPullToRefreshLayout'");
    target.mPullToRefreshLayout = (SwipeRefreshLayout) view;
    view = finder.findRequiredView(source, R.id.mListView, "field 'mListView'");
    target.mListView = (ExpandListView) view;
  }

  /**
   * HomeFragment calls this from onDestroyView, so its callbacks that can outlive the view must
   * check these fields for null.
   */
  public static void reset(com.briveno.qiekenao.ui.home.HomeFragment target) {
    target.mPullToRefreshLayout = null;
    target.mListView = null;
  }
}
