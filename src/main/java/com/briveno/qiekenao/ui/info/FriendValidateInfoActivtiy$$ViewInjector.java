/*
 * Binds the four views of FriendValidateInfoActivtiy and routes clicks on its back and send
 * buttons to the activity's setOnclickListener; reset clears the same fields.
 */
package com.briveno.qiekenao.ui.info;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.briveno.qiekenao.R;

public class FriendValidateInfoActivtiy$$ViewInjector {
  /**
   * findRequiredView fails with the given description when an id is missing from the inflated
   * layout, so the layout must contain all four ids. The fields are assigned directly and
   * therefore cannot be private.
   */
  public static void inject(ButterKnife.Finder finder, final FriendValidateInfoActivtiy target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.btn_option, "field 'btn_option' and method 'setOnclickListener'");
    target.btn_option = (Button) view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.setOnclickListener(p0);
        }
      });
    target.et_validate_info = (EditText) finder.findRequiredView(source, R.id.et_validate_info, "field 'et_validate_info'");
    view = finder.findRequiredView(source, R.id.btn_back, "field 'btn_back' and method 'setOnclickListener'");
    target.btn_back = (Button) view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.setOnclickListener(p0);
        }
      });
    target.tv_title = (TextView) finder.findRequiredView(source, R.id.tv_title, "field 'tv_title'");
  }

  /**
   * Nulls each injected field so the target no longer references the views.
   */
  public static void reset(FriendValidateInfoActivtiy target) {
    target.btn_option = null;
    target.et_validate_info = null;
    target.btn_back = null;
    target.tv_title = null;
  }
}
