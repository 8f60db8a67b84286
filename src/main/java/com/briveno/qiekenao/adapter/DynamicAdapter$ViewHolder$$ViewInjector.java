/*
 * Binds the sixteen view fields of a DynamicAdapter.ViewHolder through ButterKnife's Finder.
 * inject looks up each id in the source with findRequiredView, which fails with the given field
 * description if the view is absent, and casts the result into the matching holder field. reset
 * sets every one of those fields back to null. DynamicAdapter.ViewHolder's constructor calls
 * ButterKnife.inject, which reaches inject here once per inflated row.
 */
package com.briveno.qiekenao.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.briveno.qiekenao.R;
import com.briveno.qiekenao.ui.widget.DrawableLeftTextView;
import com.briveno.qiekenao.ui.widget.FixedGridView;

public class DynamicAdapter$ViewHolder$$ViewInjector {
  /**
   * source is the row View handed to ButterKnife.inject, and the local view variable is reused for
   * each lookup. If the layout declares an id with an incompatible class, the cast after that
   * lookup throws ClassCastException.
   */
  public static void inject(ButterKnife.Finder finder, final DynamicAdapter.ViewHolder target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_title, "field 'tv_title'");
    target.tv_title = (TextView) view;
    view = finder.findRequiredView(source, R.id.tv_chat_number, "field 'tv_chat_number'");
    // tv_chat_number, and tv_comment below, are cast to the custom DrawableLeftTextView, so
    // dynamic_item must declare both ids with that class.
    target.tv_chat_number = (DrawableLeftTextView) view;
    view = finder.findRequiredView(source, R.id.tv_from_game, "field 'tv_from_game'");
    target.tv_from_game = (TextView) view;
    view = finder.findRequiredView(source, R.id.gv_dynamic_img, "field 'gv_dynamic_img'");
    // gv_dynamic_img must be a FixedGridView; DynamicAdapter later gives it an image adapter and
    // an item click listener.
    target.gv_dynamic_img = (FixedGridView) view;
    view = finder.findRequiredView(source, R.id.tv_terminal, "field 'tv_terminal'");
    target.tv_terminal = (TextView) view;
    view = finder.findRequiredView(source, R.id.tv_post_time, "field 'tv_post_time'");
    target.tv_post_time = (TextView) view;
    view = finder.findRequiredView(source, R.id.tv_content, "field 'tv_content'");
    target.tv_content = (TextView) view;
    view = finder.findRequiredView(source, R.id.tv_praise_number, "field 'tv_praise_number'");
    target.tv_praise_number = (TextView) view;
    view = finder.findRequiredView(source, R.id.iv_avatar, "field 'iv_avatar'");
    target.iv_avatar = (ImageView) view;
    view = finder.findRequiredView(source, R.id.ll_praise, "field 'll_praise'");
    target.ll_praise = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.rl_app_part, "field 'rl_app_part'");
    target.rl_app_part = (RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.iv_app_icon, "field 'iv_app_icon'");
    target.iv_app_icon = (ImageView) view;
    view = finder.findRequiredView(source, R.id.tv_comment, "field 'tv_comment'");
    target.tv_comment = (DrawableLeftTextView) view;
    view = finder.findRequiredView(source, R.id.tv_content_show_all, "field 'tv_content_show_all'");
    target.tv_content_show_all = (TextView) view;
    view = finder.findRequiredView(source, R.id.iv_praise, "field 'iv_praise'");
    target.iv_praise = (ImageView) view;
    view = finder.findRequiredView(source, R.id.tv_nickname, "field 'tv_nickname'");
    target.tv_nickname = (TextView) view;
  }

  /**
   * After reset every field is null, so the holder must not be bound by DynamicAdapter again until
   * inject has run on it again.
   */
  public static void reset(DynamicAdapter.ViewHolder target) {
    target.tv_title = null;
    target.tv_chat_number = null;
    target.tv_from_game = null;
    target.gv_dynamic_img = null;
    target.tv_terminal = null;
    target.tv_post_time = null;
    target.tv_content = null;
    target.tv_praise_number = null;
    target.iv_avatar = null;
    target.ll_praise = null;
    target.rl_app_part = null;
    target.iv_app_icon = null;
    target.tv_comment = null;
    target.tv_content_show_all = null;
    target.iv_praise = null;
    target.tv_nickname = null;
  }
}
