/*
 * Looks up each of the forum screen's views by id through the finder in the given source and
 * stores it in the matching field of the target activity. The description string passed with each
 * lookup names the receiving fields and methods, for the finder to use when a view is missing.
 * Four of the views, the rule text, back button, option button and follow text, also get click
 * listeners that forward the clicked view to target.onClick. reset sets back to null every field
 * that inject filled.
 */
package com.briveno.qiekenao.ui.game.forum;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.briveno.qiekenao.R;
import com.briveno.qiekenao.ui.widget.PagerSlidingTabStrip;

public class GameForumActivitys$$ViewInjector {
  /**
   * The layout must already be in place on the source before this runs, since every view here is a
   * required lookup.
   */
  public static void inject(ButterKnife.Finder finder, final GameForumActivitys target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_rule, "field 'tvRule' and method 'onClick'");
    target.tvRule = (TextView) view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          target.onClick(p0);
        }
      });
    // The single iv_game_icon view is stored in two fields, so ivForumIcon and mHeaderLogo always
    // refer to the same ImageView.
    view = finder.findRequiredView(source, R.id.iv_game_icon, "field 'ivForumIcon' and field 'mHeaderLogo'");
    target.ivForumIcon = (ImageView) view;
    target.mHeaderLogo = (ImageView) view;
    view = finder.findRequiredView(source, R.id.tv_women, "field 'tvWomenNum'");
    target.tvWomenNum = (TextView) view;
    view = finder.findRequiredView(source, R.id.pager, "field 'mViewPager'");
    target.mViewPager = (ViewPager) view;
    view = finder.findRequiredView(source, R.id.tv_man, "field 'tvManNum'");
    target.tvManNum = (TextView) view;
    view = finder.findRequiredView(source, R.id.btn_back, "field 'btnBack' and method 'onClick'");
    target.btnBack = (Button) view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.tv_game_name, "field 'tvForumName'");
    target.tvForumName = (TextView) view;
    view = finder.findRequiredView(source, R.id.btn_option, "field 'btnOption' and method 'onClick'");
    target.btnOption = (Button) view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.header_picture, "field 'mHeaderPicture'");
    target.mHeaderPicture = (KenBurnsSupportView) view;
    view = finder.findRequiredView(source, R.id.tv_follow, "field 'tvFollow' and method 'onClick'");
    target.tvFollow = (TextView) view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.header, "field 'mHeader'");
    // The header is kept as a plain View with no cast; the activity only reads its height and
    // moves it vertically.
    target.mHeader = view;
    view = finder.findRequiredView(source, R.id.tabs, "field 'mPagerSlidingTabStrip'");
    target.mPagerSlidingTabStrip = (PagerSlidingTabStrip) view;
    view = finder.findRequiredView(source, R.id.tv_man_name, "field 'tvManName'");
    target.tvManName = (TextView) view;
  }

  /**
   * Clears all fourteen fields that inject assigned; the click listeners set on the views are left
   * in place.
   */
  public static void reset(GameForumActivitys target) {
    target.tvRule = null;
    target.ivForumIcon = null;
    target.mHeaderLogo = null;
    target.tvWomenNum = null;
    target.mViewPager = null;
    target.tvManNum = null;
    target.btnBack = null;
    target.tvForumName = null;
    target.btnOption = null;
    target.mHeaderPicture = null;
    target.tvFollow = null;
    target.mHeader = null;
    target.mPagerSlidingTabStrip = null;
    target.tvManName = null;
  }
}
