/*
 * Fills and clears the view fields of GameForumAdapter.ViewHolder, which serves both circle rows
 * and player rows.
 */
package com.briveno.qiekenao.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.briveno.qiekenao.R;

public class GameForumAdapter$ViewHolder$$ViewInjector {
  /**
   * Every lookup is optional, so a field whose id is absent from the row's layout is set to null
   * instead of failing, and code using the holder must allow for that.
   */
  public static void inject(ButterKnife.Finder finder, final GameForumAdapter.ViewHolder target, Object source) {
    View view;
    view = finder.findOptionalView(source, R.id.tv_content);
    target.tvContent = (TextView) view;
    view = finder.findOptionalView(source, R.id.tv_name);
    target.tvName = (TextView) view;
    view = finder.findOptionalView(source, R.id.rl_content);
    target.rlContent = (RelativeLayout) view;
    view = finder.findOptionalView(source, R.id.tv_text);
    target.tvText = (TextView) view;
    view = finder.findOptionalView(source, R.id.ll_new_circle);
    target.llNewCircle = (LinearLayout) view;
    view = finder.findOptionalView(source, R.id.iv_icon);
    target.ivIcon = (ImageView) view;
    view = finder.findOptionalView(source, R.id.tv_title);
    target.tvTitle = (TextView) view;
    view = finder.findOptionalView(source, R.id.rl_title);
    // The rl_title view is stored in the field named llTitle, typed as RelativeLayout.
    target.llTitle = (RelativeLayout) view;
  }

  /**
   * Clears all eight references so the holder no longer points at the old views.
   */
  public static void reset(GameForumAdapter.ViewHolder target) {
    target.tvContent = null;
    target.tvName = null;
    target.rlContent = null;
    target.tvText = null;
    target.llNewCircle = null;
    target.ivIcon = null;
    target.tvTitle = null;
    target.llTitle = null;
  }
}
