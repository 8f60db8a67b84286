/*
 * Binds the eleven header widgets of a personal profile view holder by id, and clears those
 * bindings again. inject looks up each id through the ButterKnife finder on the given source and
 * casts the result to the field's widget type. reset nulls the same eleven fields so the holder no
 * longer refers to the views. inject must run before the fields are read, and a cast throws
 * ClassCastException if the layout uses a different widget type for an id.
 */
package com.briveno.qiekenao.ui.info;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.briveno.qiekenao.R;

public class PersonalHeadViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final PersonalHeadViewHolder target, Object source) {
    View view;
    // findRequiredView fails when the id is missing from the source instead of returning null, and
    // the quoted text names the field in that error.
    view = finder.findRequiredView(source, R.id.tv_tab_info, "field 'tvTabInfo'");
    target.tvTabInfo = (TextView) view;
    view = finder.findRequiredView(source, R.id.tv_head_option, "field 'tvHeadOption'");
    target.tvHeadOption = (TextView) view;
    view = finder.findRequiredView(source, R.id.tv_info_introduction, "field 'introduction'");
    target.introduction = (TextView) view;
    view = finder.findRequiredView(source, R.id.btn_option, "field 'btnOption'");
    target.btnOption = (Button) view;
    view = finder.findRequiredView(source, R.id.tv_info_username, "field 'tvUserName'");
    target.tvUserName = (TextView) view;
    view = finder.findRequiredView(source, R.id.iv_info_avatar, "field 'ivAvatar'");
    target.ivAvatar = (ImageView) view;
    view = finder.findRequiredView(source, R.id.rl_info_view_bg, "field 'rlTitleBg'");
    target.rlTitleBg = (RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.tv_tab_friends, "field 'tvTabFriends'");
    target.tvTabFriends = (TextView) view;
    view = finder.findRequiredView(source, R.id.tv_tab_tribe, "field 'tvTabTribe'");
    target.tvTabTribe = (TextView) view;
    view = finder.findRequiredView(source, R.id.btn_back, "field 'btnBack'");
    target.btnBack = (Button) view;
    view = finder.findRequiredView(source, R.id.tv_tab_follow, "field 'tvTabFollow'");
    target.tvTabFollow = (TextView) view;
  }

  /**
   * Nulls every field that inject set; they are independent, so order does not matter, and the
   * widget fields must not be used again until inject runs.
   */
  public static void reset(PersonalHeadViewHolder target) {
    target.tvTabInfo = null;
    target.tvHeadOption = null;
    target.introduction = null;
    target.btnOption = null;
    target.tvUserName = null;
    target.ivAvatar = null;
    target.rlTitleBg = null;
    target.tvTabFriends = null;
    target.tvTabTribe = null;
    target.btnBack = null;
    target.tvTabFollow = null;
  }
}
