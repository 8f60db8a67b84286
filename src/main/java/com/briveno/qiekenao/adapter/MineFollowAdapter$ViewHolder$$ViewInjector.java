/*
 * Binds the four row views of a MineFollowAdapter.ViewHolder and clears them again. inject looks
 * each id up through the ButterKnife Finder in the given source and casts the view to the field's
 * type. reset sets the same four fields to null, so it undoes a prior inject.
 */
package com.briveno.qiekenao.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.briveno.qiekenao.R;

public class MineFollowAdapter$ViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.briveno.qiekenao.adapter.MineFollowAdapter.ViewHolder target, Object source) {
    View view;
    // The text passed with each id names the field, and the Finder uses it in the error it raises
    // when the view is absent.
    view = finder.findRequiredView(source, R.id.iv_avatar, "field 'iv_avatar'");
    target.iv_avatar = (android.widget.ImageView) view;
    view = finder.findRequiredView(source, R.id.tv_game_name, "field 'tv_game_name'");
    target.tv_game_name = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.tv_game_dy_comment, "field 'tv_game_dy_comment'");
    target.tv_game_dy_comment = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.tv_game_dy_number, "field 'tv_game_dy_number'");
    target.tv_game_dy_number = (android.widget.TextView) view;
  }

  public static void reset(com.briveno.qiekenao.adapter.MineFollowAdapter.ViewHolder target) {
    target.iv_avatar = null;
    target.tv_game_name = null;
    target.tv_game_dy_comment = null;
    target.tv_game_dy_number = null;
  }
}
