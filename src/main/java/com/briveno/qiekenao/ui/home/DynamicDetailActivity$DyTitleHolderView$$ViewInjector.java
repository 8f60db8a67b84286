/*
 * Binds the seventeen views of the detail screen's header layout to a DyTitleHolderView and clears
 * them again. The holder's constructor passes the inflated header view as source, so every lookup
 * searches only that header. reset nulls the same seventeen fields.
 */
package com.briveno.qiekenao.ui.home;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.briveno.qiekenao.R;
import com.briveno.qiekenao.ui.widget.FixedGridView;

public class DynamicDetailActivity$DyTitleHolderView$$ViewInjector {
  /**
   * Because lookups are confined to the header view, tv_title here resolves to the header's own
   * title. It is a different view from the activity's title-bar tv_title, which uses the same id
   * but is bound from the content view.
   */
  public static void inject(ButterKnife.Finder finder, final com.briveno.qiekenao.ui.home.DynamicDetailActivity.DyTitleHolderView target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_priase_name, "field 'tv_priase_name'");
    target.tv_priase_name = (TextView) view;
    view = finder.findRequiredView(source, R.id.iv_avatar, "field 'iv_avatar'");
    target.iv_avatar = (ImageView) view;
    view = finder.findRequiredView(source, R.id.view_top_line, "field 'view_top_line'");
    // The two divider lines are kept as plain View fields, so no cast is applied to them.
    target.view_top_line = view;
    view = finder.findRequiredView(source, R.id.tv_content, "field 'tv_content'");
    target.tv_content = (TextView) view;
    view = finder.findRequiredView(source, R.id.tv_title, "field 'tv_title'");
    target.tv_title = (TextView) view;
    view = finder.findRequiredView(source, R.id.btn_floor, "field 'btn_floor'");
    target.btn_floor = (Button) view;
    view = finder.findRequiredView(source, R.id.iv_app_icon, "field 'iv_app_icon'");
    target.iv_app_icon = (ImageView) view;
    view = finder.findRequiredView(source, R.id.gv_dynamic_img, "field 'gv_dynamic_img'");
    target.gv_dynamic_img = (FixedGridView) view;
    view = finder.findRequiredView(source, R.id.tv_from_game, "field 'tv_from_game'");
    target.tv_from_game = (TextView) view;
    view = finder.findRequiredView(source, R.id.view_buttom_line, "field 'view_buttom_line'");
    target.view_buttom_line = view;
    view = finder.findRequiredView(source, R.id.tv_terminal, "field 'tv_terminal'");
    target.tv_terminal = (TextView) view;
    view = finder.findRequiredView(source, R.id.rl_priase, "field 'rl_priase'");
    target.rl_priase = (RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.tv_priase_number, "field 'tv_priase_number'");
    target.tv_priase_number = (TextView) view;
    view = finder.findRequiredView(source, R.id.tv_post_time, "field 'tv_post_time'");
    target.tv_post_time = (TextView) view;
    view = finder.findRequiredView(source, R.id.tv_nickname, "field 'tv_nickname'");
    target.tv_nickname = (TextView) view;
    view = finder.findRequiredView(source, R.id.rl_app_part, "field 'rl_app_part'");
    target.rl_app_part = (RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.tv_content_show_all, "field 'tv_content_show_all'");
    target.tv_content_show_all = (TextView) view;
  }

  /**
   * This clears exactly the fields that inject sets, in the same order.
   */
  public static void reset(com.briveno.qiekenao.ui.home.DynamicDetailActivity.DyTitleHolderView target) {
    target.tv_priase_name = null;
    target.iv_avatar = null;
    target.view_top_line = null;
    target.tv_content = null;
    target.tv_title = null;
    target.btn_floor = null;
    target.iv_app_icon = null;
    target.gv_dynamic_img = null;
    target.tv_from_game = null;
    target.view_buttom_line = null;
    target.tv_terminal = null;
    target.rl_priase = null;
    target.tv_priase_number = null;
    target.tv_post_time = null;
    target.tv_nickname = null;
    target.rl_app_part = null;
    target.tv_content_show_all = null;
  }
}
