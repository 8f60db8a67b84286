/*
 * Binds the five buttons of the login/register selection layout to fields of
 * LoginRegSelectActivity. Every click on them goes to the activity's single setOnClickListener
 * method, which then switches on the view id. inject must run after the activity's content view
 * exists, and reset clears the same five fields again.
 */
package com.briveno.qiekenao.ui.common.account;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.briveno.qiekenao.R;

public class LoginRegSelectActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final LoginRegSelectActivity target, Object source) {
    View view;
    // findRequiredView fails with this description if source has no view with the id, so a layout
    // missing any of the five ids stops injection at that step.
    view = finder.findRequiredView(source, R.id.btn_login, "field 'btn_login' and method 'setOnClickListener'");
    target.btn_login = (Button) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(View p0) {
          target.setOnClickListener(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.btn_qq, "field 'btn_qq' and method 'setOnClickListener'");
    // The QQ, WeChat and Sina views are cast to TextView, while login and register are cast to
    // Button, so the layout's view types must match these casts.
    target.btn_qq = (TextView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(View p0) {
          target.setOnClickListener(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.btn_wechat, "field 'btn_wechat' and method 'setOnClickListener'");
    target.btn_wechat = (TextView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(View p0) {
          target.setOnClickListener(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.btn_sina, "field 'btn_sina' and method 'setOnClickListener'");
    target.btn_sina = (TextView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(View p0) {
          target.setOnClickListener(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.btn_register, "field 'btn_register' and method 'setOnClickListener'");
    target.btn_register = (Button) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(View p0) {
          target.setOnClickListener(p0);
        }
      });
  }

  /**
   * Only the field references are cleared; the click listeners set in inject stay attached to the
   * views.
   */
  public static void reset(LoginRegSelectActivity target) {
    target.btn_login = null;
    target.btn_qq = null;
    target.btn_wechat = null;
    target.btn_sina = null;
    target.btn_register = null;
  }
}
