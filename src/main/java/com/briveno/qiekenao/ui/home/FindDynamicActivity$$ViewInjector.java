/*
 * Binds the nine views of FindDynamicActivity from its layout into the activity's fields, casting
 * each to its field type, and attaches click listeners to the search button, back button and clear
 * icon that all forward to the activity's single onClick, which tells them apart by view id. reset
 * sets each bound field back to null.
 */
package com.briveno.qiekenao.ui.home;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.briveno.qiekenao.R;
import com.briveno.qiekenao.ui.widget.ExpandListView;

public class FindDynamicActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final FindDynamicActivity target, Object source) {
    View view;
    // findRequiredView fails when the id is not in source, naming the field and method in its
    // message.
    view = finder.findRequiredView(source, R.id.btn_search, "field 'btnSearch' and method 'onClick'");
    target.btnSearch = (Button) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(View p0) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.et_search, "field 'etSearch'");
    target.etSearch = (EditText) view;
    view = finder.findRequiredView(source, R.id.btn_back, "field 'btnBack' and method 'onClick'");
    target.btnBack = (Button) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(View p0) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.btn_option, "field 'btnOption'");
    target.btnOption = (Button) view;
    // popBg is kept as a plain View, so no cast is applied.
    view = finder.findRequiredView(source, R.id.view_pop_bg, "field 'popBg'");
    target.popBg = view;
    view = finder.findRequiredView(source, R.id.tv_title, "field 'tvTitle'");
    target.tvTitle = (TextView) view;
    // The layout id ptr_layout differs from the field name; the description names the field, so a
    // missing view points at mPullToRefreshLayout.
    view = finder.findRequiredView(source, R.id.ptr_layout, "field 'mPullToRefreshLayout'");
    target.mPullToRefreshLayout = (SwipeRefreshLayout) view;
    view = finder.findRequiredView(source, R.id.mListView, "field 'mListView'");
    target.mListView = (ExpandListView) view;
    view = finder.findRequiredView(source, R.id.iv_clear, "field 'ivClear' and method 'onClick'");
    target.ivClear = (ImageView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(View p0) {
          target.onClick(p0);
        }
      });
  }

  /**
   * Nulls the same nine fields that inject assigns.
   */
  public static void reset(FindDynamicActivity target) {
    target.btnSearch = null;
    target.etSearch = null;
    target.btnBack = null;
    target.btnOption = null;
    target.popBg = null;
    target.tvTitle = null;
    target.mPullToRefreshLayout = null;
    target.mListView = null;
    target.ivClear = null;
  }
}
