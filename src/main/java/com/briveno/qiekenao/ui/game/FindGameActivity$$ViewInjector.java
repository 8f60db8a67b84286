/*
 * Looks up each required view of a FindGameActivity by its resource id, casts it to the type of
 * the matching field and stores it there. Clicks on the clear icon, the back button and the search
 * button are all sent to the activity's onClick. reset sets the same nine fields back to null, so
 * inject must run again before the activity uses them.
 */
package com.briveno.qiekenao.ui.game;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.briveno.qiekenao.R;
import com.briveno.qiekenao.ui.widget.ExpandListView;

public class FindGameActivity$$ViewInjector {
  /**
   * The finder searches for each id inside source, and findRequiredView fails with the quoted
   * description when an id is not found. A view of another type fails at the cast instead.
   */
  public static void inject(ButterKnife.Finder finder, final FindGameActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_title, "field 'tvTitle'");
    target.tvTitle = (TextView) view;
    view = finder.findRequiredView(source, R.id.view_pop_bg, "field 'view_pop_bg'");
    target.view_pop_bg = view;
    target.etSearch = (EditText) finder.findRequiredView(source, R.id.et_search, "field 'etSearch'");
    view = finder.findRequiredView(source, R.id.iv_clear, "field 'ivClear' and method 'onClick'");
    target.ivClear = (ImageView) view;
    // Each listener passes the clicked view on unchanged, so onClick tells the three buttons apart
    // only by their id.
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override
        public void onClick(
            android.view.View p0
        ) {
          target.onClick(p0);
        }
      });
    target.mListView = (ExpandListView) finder.findRequiredView(source, R.id.mListView, "field 'mListView'");
    view = finder.findRequiredView(source, R.id.btn_back, "field 'btnBack' and method 'onClick'");
    target.btnBack = (ImageView) view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override
        public void onClick(
            android.view.View p0
        ) {
          target.onClick(p0);
        }
      });
    target.btnOption = (ImageView) finder.findRequiredView(source, R.id.btn_option, "field 'btnOption'");
    view = finder.findRequiredView(source, R.id.ptr_layout, "field 'mPullToRefreshLayout'");
    target.mPullToRefreshLayout = (SwipeRefreshLayout) view;
    view = finder.findRequiredView(source, R.id.btn_search, "field 'btnSearch' and method 'onClick'");
    target.btnSearch = (Button) view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override
        public void onClick(
            android.view.View p0
        ) {
          target.onClick(p0);
        }
      });
  }

  /**
   * Nulls every field that inject set, which drops the activity's references to its views.
   */
  public static void reset(FindGameActivity target) {
    target.tvTitle = null;
    target.view_pop_bg = null;
    target.etSearch = null;
    target.ivClear = null;
    target.mListView = null;
    target.btnBack = null;
    target.btnOption = null;
    target.mPullToRefreshLayout = null;
    target.btnSearch = null;
  }
}
