/*
 * Binds the eleven views of the detail screen's main layout to fields of a DynamicDetailActivity
 * and later clears them. inject looks up each id in source through the ButterKnife Finder and
 * casts the result to the field's declared type. reset nulls the same eleven fields, so the two
 * methods must list the same fields.
 */
package com.briveno.qiekenao.ui.home;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.briveno.qiekenao.R;
import com.briveno.qiekenao.ui.widget.DrawableLeftTextView;
import com.briveno.qiekenao.ui.widget.ExpandListView;

public class DynamicDetailActivity$$ViewInjector {
  /**
   * Each lookup uses findRequiredView, which throws when the id is missing from source and puts
   * the quoted field text in the message. A layout that lacks one of these ids therefore fails
   * here, inside onCreate, rather than later when the field is used. A view whose class differs
   * from the field type fails at the cast.
   */
  public static void inject(ButterKnife.Finder finder, final com.briveno.qiekenao.ui.home.DynamicDetailActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.in_bottom_terminal, "field 'in_bottom_terminal'");
    target.in_bottom_terminal = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.mPullToRefreshLayout, "field 'mPullToRefreshLayout'");
    target.mPullToRefreshLayout = (SwipeRefreshLayout) view;
    view = finder.findRequiredView(source, R.id.tv_comment, "field 'tv_comment'");
    target.tv_comment = (DrawableLeftTextView) view;
    view = finder.findRequiredView(source, R.id.iv_praise, "field 'iv_praise'");
    target.iv_praise = (ImageView) view;
    view = finder.findRequiredView(source, R.id.ll_praise, "field 'll_praise'");
    target.ll_praise = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.tv_chat_number, "field 'tv_chat_number'");
    target.tv_chat_number = (DrawableLeftTextView) view;
    view = finder.findRequiredView(source, R.id.mListView, "field 'mListView'");
    target.mListView = (ExpandListView) view;
    view = finder.findRequiredView(source, R.id.tv_praise_number, "field 'tv_praise_number'");
    target.tv_praise_number = (TextView) view;
    view = finder.findRequiredView(source, R.id.tv_title, "field 'tv_title'");
    target.tv_title = (TextView) view;
    view = finder.findRequiredView(source, R.id.btn_option, "field 'btn_option'");
    target.btn_option = (Button) view;
    view = finder.findRequiredView(source, R.id.btn_back, "field 'btn_back'");
    target.btn_back = (Button) view;
  }

  /**
   * After this runs the fields stay null until inject is called again with a source view.
   */
  public static void reset(com.briveno.qiekenao.ui.home.DynamicDetailActivity target) {
    target.in_bottom_terminal = null;
    target.mPullToRefreshLayout = null;
    target.tv_comment = null;
    target.iv_praise = null;
    target.ll_praise = null;
    target.tv_chat_number = null;
    target.mListView = null;
    target.tv_praise_number = null;
    target.tv_title = null;
    target.btn_option = null;
    target.btn_back = null;
  }
}
