/*
 * Binds the login screen's views into a LoginActivity. inject looks up each view by id through the
 * ButterKnife Finder, casts it and stores it in the matching field. For six of them it also
 * attaches a click listener that forwards to target.setOnClickListener. reset clears the same
 * eleven fields back to null.
 */
package com.briveno.qiekenao.ui.common.account;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.briveno.qiekenao.R;

public class LoginActivity$$ViewInjector {
  /**
   * source is the root in which each id is searched. All six clickable views share one target
   * method, so target.setOnClickListener must switch on the clicked view's id to tell them apart.
   */
  public static void inject(ButterKnife.Finder finder, final com.briveno.qiekenao.ui.common.account.LoginActivity target, Object source) {
    View view;
    // findRequiredView fails with the given description if the id is absent, so every id here must
    // exist in the layout already set on the activity. The cast that follows assumes the view's
    // real type matches the field.
    view = finder.findRequiredView(source, R.id.bt_login, "field 'bt_login' and method 'setOnClickListener'");
    target.bt_login = (Button) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          target.setOnClickListener(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.btn_back, "field 'btn_back' and method 'setOnClickListener'");
    target.btn_back = (Button) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          target.setOnClickListener(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.et_username, "field 'et_username'");
    target.et_username = (EditText) view;
    view = finder.findRequiredView(source, R.id.iv_clear_name, "field 'iv_clear_name' and method 'setOnClickListener'");
    target.iv_clear_name = (ImageView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          target.setOnClickListener(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.tv_quick_res, "field 'tv_quick_res' and method 'setOnClickListener'");
    target.tv_quick_res = (TextView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          target.setOnClickListener(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.iv_clear_pwd, "field 'iv_clear_pwd' and method 'setOnClickListener'");
    target.iv_clear_pwd = (ImageView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          target.setOnClickListener(p0);
        }
      });
    // The avatar, option button, password field and title get no listener; they are only stored
    // for the activity to use.
    view = finder.findRequiredView(source, R.id.iv_avatar, "field 'iv_avatar'");
    target.iv_avatar = (ImageView) view;
    view = finder.findRequiredView(source, R.id.tv_find_pwd, "field 'tv_find_pwd' and method 'setOnClickListener'");
    target.tv_find_pwd = (TextView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          target.setOnClickListener(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.btn_option, "field 'btn_option'");
    target.btn_option = (Button) view;
    view = finder.findRequiredView(source, R.id.et_password, "field 'et_password'");
    target.et_password = (EditText) view;
    view = finder.findRequiredView(source, R.id.tv_title, "field 'tv_title'");
    target.tv_title = (TextView) view;
  }

  /**
   * Nulls exactly the eleven fields inject set, dropping the activity's references to its views;
   * the click listeners on the views themselves stay attached.
   */
  public static void reset(com.briveno.qiekenao.ui.common.account.LoginActivity target) {
    target.bt_login = null;
    target.btn_back = null;
    target.et_username = null;
    target.iv_clear_name = null;
    target.tv_quick_res = null;
    target.iv_clear_pwd = null;
    target.iv_avatar = null;
    target.tv_find_pwd = null;
    target.btn_option = null;
    target.et_password = null;
    target.tv_title = null;
  }
}
