/*
 * Binds the eight header views of a PostListActivity.ViewHolder from a layout and unbinds them.
 * inject resolves each id in source through ButterKnife's Finder, casts the view to the field's
 * TextView or ImageView type and stores it on target. A missing required id fails the whole inject
 * call. reset sets every one of those fields back to null.
 */
package com.briveno.qiekenao.ui.home;

import android.view.View;

import butterknife.ButterKnife;

import com.briveno.qiekenao.R;

public class PostListActivity$ViewHolder$$ViewInjector {
  /**
   * source is the inflated header layout passed to the ViewHolder constructor, so every id must
   * exist in that layout.
   */
  public static void inject(ButterKnife.Finder finder, final com.briveno.qiekenao.ui.home.PostListActivity.ViewHolder target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_floor, "field 'tv_floor'");
    target.tv_floor = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.tv_see_pic, "field 'tv_see_pic'");
    target.tv_see_pic = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.iv_avatar, "field 'iv_avatar'");
    target.iv_avatar = (android.widget.ImageView) view;
    view = finder.findRequiredView(source, R.id.tv_com_content, "field 'tv_com_content'");
    target.tv_com_content = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.iv_show_pic, "field 'iv_show_pic'");
    target.iv_show_pic = (android.widget.ImageView) view;
    view = finder.findRequiredView(source, R.id.iv_comment, "field 'iv_comment'");
    target.iv_comment = (android.widget.ImageView) view;
    view = finder.findRequiredView(source, R.id.tv_nickname, "field 'tv_nickname'");
    target.tv_nickname = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.tv_post_time, "field 'tv_post_time'");
    target.tv_post_time = (android.widget.TextView) view;
  }

  /**
   * Clears exactly the fields set by inject.
   */
  public static void reset(com.briveno.qiekenao.ui.home.PostListActivity.ViewHolder target) {
    target.tv_floor = null;
    target.tv_see_pic = null;
    target.iv_avatar = null;
    target.tv_com_content = null;
    target.iv_show_pic = null;
    target.iv_comment = null;
    target.tv_nickname = null;
    target.tv_post_time = null;
  }
}
