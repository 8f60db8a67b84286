/*
 * Binds the pull-to-refresh layout and the list view of a FriendsFragment from the source by id,
 * and reset sets both fields back to null; FriendsFragment calls the first in onCreateView and the
 * second in onDestroyView.
 */
package com.briveno.qiekenao.ui.friends;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import butterknife.ButterKnife;

import com.briveno.qiekenao.R;
import com.briveno.qiekenao.ui.widget.ExpandListView;

public class FriendsFragment$$ViewInjector {
  /**
   * Both lookups are required, so findRequiredView fails on a missing id and reports the field
   * name given here.
   */
  public static void inject(ButterKnife.Finder finder, final com.briveno.qiekenao.ui.friends.FriendsFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.ptr_layout, "field 'mPullToRefreshLayout'");
    target.mPullToRefreshLayout = (SwipeRefreshLayout) view;
    view = finder.findRequiredView(source, R.id.mListView, "field 'mListView'");
    target.mListView = (ExpandListView) view;
  }

  public static void reset(com.briveno.qiekenao.ui.friends.FriendsFragment target) {
    target.mPullToRefreshLayout = null;
    target.mListView = null;
  }
}
