/*
 * Binds the eight footer widgets of DetailsFragment.FootHolderView from a source view and clears
 * them again. inject looks up each id through the ButterKnife finder and casts the view to the
 * field's widget type. reset sets every one of those fields back to null, so the holder stops
 * referencing the views.
 */
package com.briveno.qiekenao.ui.game.forum;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.briveno.qiekenao.R;

public class DetailsFragment$FootHolderView$$ViewInjector {
  /**
   * Each lookup is required, so a layout missing any of these ids fails at that line, and the
   * string names the field in the failure. Each id must point at a view of the field's class, or
   * the cast fails.
   */
  public static void inject(ButterKnife.Finder finder, final DetailsFragment.FootHolderView target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.game_name, "field 'mGameName'");
    target.mGameName = (TextView) view;
    view = finder.findRequiredView(source, R.id.introduce_content, "field 'gameDescription'");
    target.gameDescription = (TextView) view;
    view = finder.findRequiredView(source, R.id.tv_more, "field 'tvMore'");
    target.tvMore = (TextView) view;
    view = finder.findRequiredView(source, R.id.mViewPager, "field 'mViewPager'");
    target.mViewPager = (ViewPager) view;
    view = finder.findRequiredView(source, R.id.game_friend, "field 'mGameFriend'");
    target.mGameFriend = (TextView) view;
    view = finder.findRequiredView(source, R.id.ll_game_detail, "field 'llDetail'");
    target.llDetail = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.game_image, "field 'mGameIcon'");
    target.mGameIcon = (ImageView) view;
    view = finder.findRequiredView(source, R.id.go_download_or_go_game, "field 'tvOption'");
    target.tvOption = (TextView) view;
  }

  public static void reset(DetailsFragment.FootHolderView target) {
    target.mGameName = null;
    target.gameDescription = null;
    target.tvMore = null;
    target.mViewPager = null;
    target.mGameFriend = null;
    target.llDetail = null;
    target.mGameIcon = null;
    target.tvOption = null;
  }
}
