/*
 * Binds the view fields of GameForumAdapter.ItemViewHolder from a row view, and clears them again.
 */
package com.briveno.qiekenao.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.briveno.qiekenao.R;

public class GameForumAdapter$ItemViewHolder$$ViewInjector {
  /**
   * The top, good and margin views are required, so ButterKnife's finder throws if one is missing.
   * The message text is optional and is set to null when it is absent.
   */
  public static void inject(ButterKnife.Finder finder, final GameForumAdapter.ItemViewHolder target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.iv_top, "field 'ivTop'");
    target.ivTop = (ImageView) view;
    view = finder.findRequiredView(source, R.id.iv_good, "field 'ivGood'");
    target.ivGood = (ImageView) view;
    view = finder.findRequiredView(source, R.id.tv_margin, "field 'tvMargin'");
    target.tvMargin = (TextView) view;
    view = finder.findOptionalView(source, R.id.tv_forum_msg);
    target.tv_msg = (TextView) view;
  }

  /**
   * Drops every view reference the holder keeps.
   */
  public static void reset(GameForumAdapter.ItemViewHolder target) {
    target.ivTop = null;
    target.ivGood = null;
    target.tvMargin = null;
    target.tv_msg = null;
  }
}
