/*
 * Looks up each required view of a MineCollectActivity in the given source, casts it and stores it
 * in the matching field, and sends back-button clicks to target.setOnClickListener. reset nulls
 * the same five fields, so the activity stops holding the views.
 */
package com.briveno.qiekenao.ui.info;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.briveno.qiekenao.R;
import com.briveno.qiekenao.ui.widget.ExpandListView;

public class MineCollectActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final MineCollectActivity target, Object source) {
    View view;
    // The quoted text names the field and method that needed this id, for findRequiredView to
    // report if the view is absent.
    view = finder.findRequiredView(source, R.id.btn_back, "field 'btn_back' and method 'setOnClickListener'");
    target.btn_back = (Button) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          target.setOnClickListener(view);
        }
      });
    view = finder.findRequiredView(source, R.id.mPullToRefreshLayout, "field 'mPullToRefreshLayout'");
    target.mPullToRefreshLayout = (SwipeRefreshLayout) view;
    view = finder.findRequiredView(source, R.id.mListView, "field 'mListView'");
    target.mListView = (ExpandListView) view;
    view = finder.findRequiredView(source, R.id.tv_title, "field 'tv_title'");
    target.tv_title = (TextView) view;
    view = finder.findRequiredView(source, R.id.btn_option, "field 'btn_option'");
    target.btn_option = (Button) view;
  }

  /**
   * Clears only the fields that inject sets. The click listener stays attached to the button view
   * itself.
   */
  public static void reset(MineCollectActivity target) {
    target.btn_back = null;
    target.mPullToRefreshLayout = null;
    target.mListView = null;
    target.tv_title = null;
    target.btn_option = null;
  }
}
