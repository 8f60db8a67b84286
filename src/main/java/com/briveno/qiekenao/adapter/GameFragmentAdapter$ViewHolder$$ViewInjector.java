/*
 * Binds and clears the image, name, icon and message views of GameFragmentAdapter.ViewHolder.
 */
package com.briveno.qiekenao.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.briveno.qiekenao.R;

public class GameFragmentAdapter$ViewHolder$$ViewInjector {
  /**
   * All five lookups are optional because the holder is used with two layouts, each holding only
   * some of these ids. Any id missing from the current layout leaves its field null.
   */
  public static void inject(ButterKnife.Finder finder, final GameFragmentAdapter.ViewHolder target, Object source) {
    View view;
    view = finder.findOptionalView(source, R.id.iv_image_one);
    target.ivImageOne = (ImageView) view;
    view = finder.findOptionalView(source, R.id.tv_gamename);
    target.gameName = (TextView) view;
    view = finder.findOptionalView(source, R.id.iv_gameicon);
    target.gameIcon = (ImageView) view;
    view = finder.findOptionalView(source, R.id.iv_image_two);
    target.ivImageTwo = (ImageView) view;
    view = finder.findOptionalView(source, R.id.iv_msg);
    target.ivMsg = (ImageView) view;
  }

  /**
   * Sets to null every field that inject fills.
   */
  public static void reset(GameFragmentAdapter.ViewHolder target) {
    target.ivImageOne = null;
    target.gameName = null;
    target.gameIcon = null;
    target.ivImageTwo = null;
    target.ivMsg = null;
  }
}
