/*
 * Connects a FollowGameActivity's fields to the views of its layout, and makes the save button
 * call the activity's onClick. inject looks up each view by id through the finder and stores it in
 * the matching field. reset sets those fields back to null.
 */
package com.briveno.qiekenao.ui.common.account;

import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.briveno.qiekenao.R;

public class FollowGameActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final FollowGameActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.ll_main, "field 'll_main'");
    target.ll_main = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.btn_next, "field 'btn_next' and method 'onClick'");
    target.btn_next = (TextView) view;
    // The listener passes the clicked view to target.onClick, and that method picks its action by
    // the view's id.
    view.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.mGridView, "field 'mGridView'");
    target.mGridView = (GridView) view;
    view = finder.findRequiredView(source, R.id.tv_title, "field 'tv_title'");
    target.tv_title = (TextView) view;
  }

  /**
   * After this runs, the four fields stay null until inject is called again.
   */
  public static void reset(FollowGameActivity target) {
    target.ll_main = null;
    target.btn_next = null;
    target.mGridView = null;
    target.tv_title = null;
  }
}
