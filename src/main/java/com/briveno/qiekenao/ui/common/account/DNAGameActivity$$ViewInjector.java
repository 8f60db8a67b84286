/*
 * Binds six views from DNAGameActivity's layout to its fields by id, and sends clicks on btn_next
 * and tv_jump to the activity's onClick. reset sets those same fields back to null.
 * ButterKnife.inject runs inject, so the layout must already be set on the activity.
 */
package com.briveno.qiekenao.ui.common.account;

import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.briveno.qiekenao.R;

public class DNAGameActivity$$ViewInjector {
  /**
   * findRequiredView throws when an id is missing from source, and its message names the field. So
   * each of the six fields is non-null once this returns.
   */
  public static void inject(ButterKnife.Finder finder, final DNAGameActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.ll_main, "field 'll_main'");
    target.ll_main = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.mGridView, "field 'mGridView'");
    target.mGridView = (GridView) view;
    view = finder.findRequiredView(source, R.id.tv_title, "field 'tv_title'");
    target.tv_title = (TextView) view;
    view = finder.findRequiredView(source, R.id.tv_content, "field 'tv_content'");
    target.tv_content = (TextView) view;
    view = finder.findRequiredView(source, R.id.btn_next, "field 'btn_next' and method 'onClick'");
    target.btn_next = (TextView) view;
    // Both listeners pass the tapped view along, so the activity's one onClick tells the two
    // buttons apart by view id.
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override
        public void onClick(View p0) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.tv_jump, "field 'tv_jump' and method 'onClick'");
    target.tv_jump = (TextView) view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override
        public void onClick(View p0) {
          target.onClick(p0);
        }
      });
  }

  public static void reset(DNAGameActivity target) {
    target.ll_main = null;
    target.mGridView = null;
    target.tv_title = null;
    target.tv_content = null;
    target.btn_next = null;
    target.tv_jump = null;
  }
}
