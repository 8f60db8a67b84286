/*
 * Binds each view field of DetailsInfoActivity to the view with the matching id, looked up in a
 * source through ButterKnife's Finder, and later sets those fields back to null. inject must run
 * after the layout holding these ids is in place. reset clears the same seventeen fields that
 * inject assigns.
 */
package com.briveno.qiekenao.ui.info;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.briveno.qiekenao.R;
import com.briveno.qiekenao.ui.widget.PullScrollView;

public class DetailsInfoActivity$$ViewInjector {
  /**
   * Each findRequiredView call fails at once if the id is absent from source. The quoted string
   * names the field in that error, so a layout without one of these ids stops injection instead of
   * leaving the field null.
   */
  public static void inject(ButterKnife.Finder finder, final DetailsInfoActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.img_avatar, "field 'mImgAvatar'");
    target.mImgAvatar = (ImageView) view;
    view = finder.findRequiredView(source, R.id.tv_title, "field 'tvTitle'");
    target.tvTitle = (TextView) view;
    view = finder.findRequiredView(source, R.id.tv_user_note, "field 'mTv_user_note'");
    target.mTv_user_note = (TextView) view;
    view = finder.findRequiredView(source, R.id.btn_option, "field 'btnOption'");
    target.btnOption = (Button) view;
    view = finder.findRequiredView(source, R.id.tv_sex, "field 'mTxtSex'");
    target.mTxtSex = (TextView) view;
    view = finder.findRequiredView(source, R.id.tv_intro, "field 'mTxtIntro'");
    target.mTxtIntro = (TextView) view;
    view = finder.findRequiredView(source, R.id.rl_note_set, "field 'mRl_note_set'");
    target.mRl_note_set = (RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.tv_birthday, "field 'mTxtBirthday'");
    target.mTxtBirthday = (TextView) view;
    view = finder.findRequiredView(source, R.id.tv_location, "field 'mTxtLocation'");
    target.mTxtLocation = (TextView) view;
    view = finder.findRequiredView(source, R.id.other_intro, "field 'titleIntro'");
    target.titleIntro = (TextView) view;
    // The cast requires the scroll_view element in the layout to be a PullScrollView. Any other
    // view class there throws ClassCastException during injection.
    view = finder.findRequiredView(source, R.id.scroll_view, "field 'mScrollView'");
    target.mScrollView = (PullScrollView) view;
    view = finder.findRequiredView(source, R.id.other_username, "field 'titleName'");
    target.titleName = (TextView) view;
    view = finder.findRequiredView(source, R.id.btn_add_friend, "field 'mBtnAddFriend'");
    target.mBtnAddFriend = (Button) view;
    view = finder.findRequiredView(source, R.id.tv_userId, "field 'mTxtUserId'");
    target.mTxtUserId = (TextView) view;
    view = finder.findRequiredView(source, R.id.iv_client_image, "field 'ivClientImage'");
    target.ivClientImage = (ImageView) view;
    view = finder.findRequiredView(source, R.id.tv_nickname, "field 'mTxtNickname'");
    target.mTxtNickname = (TextView) view;
    view = finder.findRequiredView(source, R.id.btn_back, "field 'mBtnBack'");
    target.mBtnBack = (Button) view;
  }

  /**
   * Sets every field to null, dropping the screen's references to its views once they are no
   * longer in use.
   */
  public static void reset(DetailsInfoActivity target) {
    target.mImgAvatar = null;
    target.tvTitle = null;
    target.mTv_user_note = null;
    target.btnOption = null;
    target.mTxtSex = null;
    target.mTxtIntro = null;
    target.mRl_note_set = null;
    target.mTxtBirthday = null;
    target.mTxtLocation = null;
    target.titleIntro = null;
    target.mScrollView = null;
    target.titleName = null;
    target.mBtnAddFriend = null;
    target.mTxtUserId = null;
    target.ivClientImage = null;
    target.mTxtNickname = null;
    target.mBtnBack = null;
  }
}
