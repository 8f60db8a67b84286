/*
 * Binds SetTribeName's two buttons, title and name field by resource id from the given source, and
 * sends clicks on both buttons to its Click method. Each description string passed to
 * findRequiredView names the field and method involved, for use when the view is not found. reset
 * sets the same four fields back to null.
 */
package com.briveno.qiekenao.ui.common.tribe;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.briveno.qiekenao.R;

public class SetTribeName$$ViewInjector {
  /**
   * Must run after the layout is set, as SetTribeName.onCreate does, or the required views cannot
   * be found.
   */
  public static void inject(ButterKnife.Finder finder, final SetTribeName target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.btn_back, "field 'btn_back' and method 'Click'");
    target.btn_back = (Button) view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          target.Click(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.btn_option, "field 'btn_option' and method 'Click'");
    target.btn_option = (Button) view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          target.Click(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.tv_title, "field 'tv_title'");
    target.tv_title = (TextView) view;
    view = finder.findRequiredView(source, R.id.et_circle_name, "field 'et_circle_name'");
    target.et_circle_name = (EditText) view;
  }

  public static void reset(SetTribeName target) {
    target.btn_back = null;
    target.btn_option = null;
    target.tv_title = null;
    target.et_circle_name = null;
  }
}
