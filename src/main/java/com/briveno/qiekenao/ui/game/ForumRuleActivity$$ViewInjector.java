/*
 * Looks up each required view of a ForumRuleActivity by its resource id, casts it to the type of
 * the matching field and stores it there. Clicks on the apply row, the manager icon and the back
 * button are sent to the activity's onClick. reset sets all eleven fields back to null, so inject
 * must run again before the activity uses them.
 */
package com.briveno.qiekenao.ui.game;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.briveno.qiekenao.R;
import com.briveno.qiekenao.ui.widget.FixedListView;

public class ForumRuleActivity$$ViewInjector {
  /**
   * The finder searches for each id inside source, and findRequiredView fails with the quoted
   * description when an id is not found. A view of another type fails at the cast instead.
   */
  public static void inject(ButterKnife.Finder finder, final ForumRuleActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.rl_send_moderator, "field 'rlApplyAdmin' and method 'onClick'");
    target.rlApplyAdmin = (RelativeLayout) view;
    // Each listener passes the clicked view on unchanged, so onClick tells the three clickable
    // views apart by their id.
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override
        public void onClick(
            android.view.View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.iv_manager_icon, "field 'ivManIcon' and method 'onClick'");
    target.ivManIcon = (ImageView) view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override
        public void onClick(
            android.view.View p0
        ) {
          target.onClick(p0);
        }
      });
    target.tvApplyName = (TextView) finder.findRequiredView(source, R.id.tv_add_moderator, "field 'tvApplyName'");
    view = finder.findRequiredView(source, R.id.tv_rule, "field 'tvRule'");
    target.tvRule = (TextView) view;
    view = finder.findRequiredView(source, R.id.tv_manager_name, "field 'tvManName'");
    target.tvManName = (TextView) view;
    view = finder.findRequiredView(source, R.id.tv_title, "field 'tvTitle'");
    target.tvTitle = (TextView) view;
    view = finder.findRequiredView(source, R.id.iv_add_moderator, "field 'ivApplyIcon'");
    target.ivApplyIcon = (ImageView) view;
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
    target.btnOption = (Button) finder.findRequiredView(source, R.id.btn_option, "field 'btnOption'");
    view = finder.findRequiredView(source, R.id.mListView, "field 'mListView'");
    target.mListView = (FixedListView) view;
    view = finder.findRequiredView(source, R.id.ll_manager, "field 'llManager'");
    target.llManager = (LinearLayout) view;
  }

  /**
   * Nulls every field that inject set, which drops the activity's references to its views.
   */
  public static void reset(ForumRuleActivity target) {
    target.rlApplyAdmin = null;
    target.ivManIcon = null;
    target.tvApplyName = null;
    target.tvRule = null;
    target.tvManName = null;
    target.tvTitle = null;
    target.ivApplyIcon = null;
    target.btnBack = null;
    target.btnOption = null;
    target.mListView = null;
    target.llManager = null;
  }
}
