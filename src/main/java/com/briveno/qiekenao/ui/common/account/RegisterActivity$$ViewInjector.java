/*
 * Binds the ten views RegisterActivity needs, looking each one up by id in source and storing it
 * in the matching field of target. Clicks on five of them are routed to the target's
 * setOnClickListener method, which picks the action by view id. inject must run after the layout
 * is set, because every lookup is required. reset later nulls the same ten fields so the views are
 * no longer held.
 */
package com.briveno.qiekenao.ui.common.account;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.briveno.qiekenao.R;

public class RegisterActivity$$ViewInjector {
  /**
   * Each lookup passes a description naming the field, and any bound method, for the error raised
   * when the id is absent. The cast that follows fails if the layout holds a different widget type
   * under that id.
   */
  public static void inject(ButterKnife.Finder finder, final RegisterActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.btn_option, "field 'btn_option'");
    target.btn_option = (Button) view;
    view = finder.findRequiredView(source, R.id.btn_reg, "field 'btn_reg' and method 'setOnClickListener'");
    target.btn_reg = (Button) view;
    // The listener captures the final target, so every click on this button reaches the same
    // dispatcher, which runs taskRegister for this id.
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
    view = finder.findRequiredView(source, R.id.cb_agreen, "field 'cb_agreen'");
    target.cb_agreen = (CheckBox) view;
    view = finder.findRequiredView(source, R.id.et_username, "field 'et_username'");
    target.et_username = (EditText) view;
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
    view = finder.findRequiredView(source, R.id.tv_title, "field 'tv_title'");
    target.tv_title = (TextView) view;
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
    view = finder.findRequiredView(source, R.id.et_password, "field 'et_password'");
    target.et_password = (EditText) view;
    view = finder.findRequiredView(source, R.id.tv_agreen, "field 'tv_agreen' and method 'setOnClickListener'");
    target.tv_agreen = (TextView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          target.setOnClickListener(p0);
        }
      });
  }

  /**
   * Clears exactly the fields inject set; the click listeners attached to the views are not
   * removed.
   */
  public static void reset(RegisterActivity target) {
    target.btn_option = null;
    target.btn_reg = null;
    target.iv_clear_pwd = null;
    target.cb_agreen = null;
    target.et_username = null;
    target.btn_back = null;
    target.tv_title = null;
    target.iv_clear_name = null;
    target.et_password = null;
    target.tv_agreen = null;
  }
}
