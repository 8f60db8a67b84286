/*
 * Binds the three views of an ActivityCenterAdapter.ViewHolder by resource id through
 * ButterKnife's finder, and reset clears them again.
 */
package com.briveno.qiekenao.adapter;

import android.view.View;

import butterknife.ButterKnife;

import com.briveno.qiekenao.R;

public class ActivityCenterAdapter$ViewHolder$$ViewInjector {
  /**
   * findOptionalView leaves a field null when the layout lacks that id instead of failing.
   */
  public static void inject(ButterKnife.Finder finder, final com.briveno.qiekenao.adapter.ActivityCenterAdapter.ViewHolder target, Object source) {
    View view;
    view = finder.findOptionalView(source, R.id.btn_join);
    target.Join = (android.widget.Button) view;
    view = finder.findOptionalView(source, R.id.iv_centercover);
    target.cover = (android.widget.ImageView) view;
    view = finder.findOptionalView(source, R.id.tv_centercount);
    target.CenterCount = (android.widget.TextView) view;
  }

  public static void reset(com.briveno.qiekenao.adapter.ActivityCenterAdapter.ViewHolder target) {
    target.Join = null;
    target.cover = null;
    target.CenterCount = null;
  }
}
