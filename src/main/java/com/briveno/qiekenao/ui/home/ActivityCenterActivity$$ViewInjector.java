/*
 * Binds the five views of ActivityCenterActivity from its layout into the activity's fields and
 * routes back-button clicks to the activity's onClick; reset clears those same fields to null.
 */
package com.briveno.qiekenao.ui.home;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.briveno.qiekenao.R;
import com.briveno.qiekenao.ui.widget.ExpandListView;

public class ActivityCenterActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final ActivityCenterActivity target, Object source) {
    View view;
    // findRequiredView fails when the id is not found in source, and the quoted text names the
    // field and method in that failure message.
    view = finder.findRequiredView(source, R.id.btn_back, "field 'btnBack' and method 'onClick'");
    target.btnBack = (Button) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(View p0) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.mPullToRefreshLayout, "field 'mPullToRefreshLayout'");
    target.mPullToRefreshLayout = (SwipeRefreshLayout) view;
    view = finder.findRequiredView(source, R.id.mListView, "field 'mListView'");
    target.mListView = (ExpandListView) view;
    view = finder.findRequiredView(source, R.id.tv_title, "field 'tvTitle'");
    target.tvTitle = (TextView) view;
    view = finder.findRequiredView(source, R.id.btn_option, "field 'btnOption'");
    target.btnOption = (Button) view;
  }

  /**
   * Mirrors inject: each field assigned there is nulled here, so the activity stops holding its
   * views.
   */
  public static void reset(ActivityCenterActivity target) {
    target.btnBack = null;
    target.mPullToRefreshLayout = null;
    target.mListView = null;
    target.tvTitle = null;
    target.btnOption = null;
  }
}
