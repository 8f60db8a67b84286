/*
 * Looks up five views in the activity's title-and-list layout and stores each into the matching
 * field of the given MineFollowActivity, and clears those fields again on reset. Inject runs each
 * id lookup through the finder as a required view, so a layout lacking any of these ids fails at
 * inject time rather than leaving a null field.
 */
package com.briveno.qiekenao.ui.info;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.briveno.qiekenao.R;
import com.briveno.qiekenao.ui.widget.ExpandListView;

public class MineFollowActivity$$ViewInjector {
  /**
   * Each lookup's description string names the field, so a failure points at the field that could
   * not be bound.
   */
  public static void inject(ButterKnife.Finder finder, final com.briveno.qiekenao.ui.info.MineFollowActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_title, "field 'tv_title'");
    target.tv_title = (TextView) view;
    view = finder.findRequiredView(source, R.id.mListView, "field 'mListView'");
    target.mListView = (ExpandListView) view;
    view = finder.findRequiredView(source, R.id.mPullToRefreshLayout, "field 'mPullToRefreshLayout'");
    target.mPullToRefreshLayout = (SwipeRefreshLayout) view;
    view = finder.findRequiredView(source, R.id.btn_back, "field 'btn_back'");
    target.btn_back = (Button) view;
    view = finder.findRequiredView(source, R.id.btn_option, "field 'btn_option'");
    target.btn_option = (Button) view;
  }

  /**
   * Drops the five view references, leaving the activity's fields null so they must be injected
   * again before use.
   */
  public static void reset(com.briveno.qiekenao.ui.info.MineFollowActivity target) {
    target.tv_title = null;
    target.mListView = null;
    target.mPullToRefreshLayout = null;
    target.btn_back = null;
    target.btn_option = null;
  }
}
