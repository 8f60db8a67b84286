/*
 * Binds the add-friends activity's thirteen view fields to views in its layout and sends clicks on
 * eleven of them to the activity's single onClick. inject resolves each id through the ButterKnife
 * finder against the source, casts the view to the field's type, and stores it on the target. It
 * then installs a listener that passes the clicked view to target.onClick. btn_option and tv_title
 * get no listener. reset nulls the same thirteen fields, so adding a view means editing both
 * methods.
 */
package com.briveno.qiekenao.ui.friends;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.briveno.qiekenao.R;

public class ManagerAddFriendsActivity$$ViewInjector {
  /**
   * Every lookup is required: if an id is absent, injection stops with an error that carries the
   * quoted description, so the fields are never left half-filled with nulls.
   */
  public static void inject(ButterKnife.Finder finder, final com.briveno.qiekenao.ui.friends.ManagerAddFriendsActivity target, Object source) {
    // One local is reused for every view; each block assigns it before reading it, so the order of
    // the blocks does not matter.
    View view;
    view = finder.findRequiredView(source, R.id.tv_tencent_weibo, "field 'tv_tencent_weibo' and method 'onClick'");
    // A layout view of another class makes this cast throw ClassCastException, so the XML element
    // must stay a TextView or a subclass of it.
    target.tv_tencent_weibo = (TextView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          // Every listener forwards to the same target.onClick, which tells the views apart by
          // v.getId().
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.btn_back, "field 'btn_back' and method 'onClick'");
    target.btn_back = (Button) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.tv_wechat, "field 'tv_wechat' and method 'onClick'");
    target.tv_wechat = (TextView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.tv_scan, "field 'tv_scan' and method 'onClick'");
    target.tv_scan = (TextView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          target.onClick(p0);
        }
      });
    // No listener here, which matches btn_option being absent from the activity's @OnClick id
    // list.
    target.btn_option = (Button) finder.findRequiredView(source, R.id.btn_option, "field 'btn_option'");
    // The title is only set by the activity and is never clickable, so it gets a field but no
    // listener.
    view = finder.findRequiredView(source, R.id.tv_title, "field 'tv_title'");
    target.tv_title = (TextView) view;
    view = finder.findRequiredView(source, R.id.tv_wechat_friend, "field 'tv_wechat_friend' and method 'onClick'");
    target.tv_wechat_friend = (TextView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.tv_set, "field 'tv_set' and method 'onClick'");
    target.tv_set = (TextView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.tv_contact, "field 'tv_contact' and method 'onClick'");
    target.tv_contact = (TextView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.tv_bosom_friend, "field 'tv_bosom_friend' and method 'onClick'");
    target.tv_bosom_friend = (TextView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.tv_id, "field 'tv_id' and method 'onClick'");
    target.tv_id = (TextView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.tv_sina_weibo, "field 'tv_sina_weibo' and method 'onClick'");
    target.tv_sina_weibo = (TextView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.tv_nickname, "field 'tv_nickname' and method 'onClick'");
    target.tv_nickname = (TextView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          target.onClick(p0);
        }
      });
  }

  /**
   * Clears the references so the activity's fields no longer hold the views; the listeners stay on
   * the views themselves.
   */
  public static void reset(com.briveno.qiekenao.ui.friends.ManagerAddFriendsActivity target) {
    target.tv_tencent_weibo = null;
    target.btn_back = null;
    target.tv_wechat = null;
    target.tv_scan = null;
    target.btn_option = null;
    target.tv_title = null;
    target.tv_wechat_friend = null;
    target.tv_set = null;
    target.tv_contact = null;
    target.tv_bosom_friend = null;
    target.tv_id = null;
    target.tv_sina_weibo = null;
    target.tv_nickname = null;
  }
}
