/*
 * Builds the Mine tab, sends each row tap to its own screen, and keeps the header and counts
 * current. onResume redraws the nickname and avatar, starts an asynchronous drafts count and reads
 * the undownloaded-task count. RefreshReceiver repeats the header or drafts step when one of its
 * two actions is broadcast. The receiver is registered in onCreateView and unregistered in
 * onDestroyView, so each created view holds exactly one registration. Every path reads
 * UserHelper.mUser, which must already be set when the tab is shown.
 */
package com.briveno.qiekenao.ui.info;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.briveno.qiekenao.R;
import com.briveno.qiekenao.db.api.DBDraftsApi;
import com.briveno.qiekenao.db.api.IDBCallback;
import com.briveno.qiekenao.ui.BaseFragment;
import com.briveno.qiekenao.ui.common.PageWebViewActivity;
import com.briveno.qiekenao.ui.common.download.DownloadManagerActivity;
import com.briveno.qiekenao.ui.common.download.DownloadTaskManager;
import com.briveno.qiekenao.ui.common.set.SetActivity;
import com.briveno.qiekenao.ui.widget.GroupFragmentStatePagerAdapter;
import com.briveno.qiekenao.ui.widget.GroupPagerTab;
import com.briveno.qiekenao.util.UserHelper;
import com.briveno.qknbasic.bitmap.BitmapLoader;

import common.http.entry.ParamFeed;
import common.util.ICancelable;

import java.util.List;

/**
 * The main screen's Mine tab: the user's own header (to the own home page, where the profile is
 * edited), wealth, favourite threads, drafts and downloads with their counts; settings from the
 * title's option button.
 */
public class MineFragment extends BaseFragment implements View.OnClickListener, GroupPagerTab.IGroupTabTitleCreator {

	private ImageView ivAvatar;
	private TextView tvNickname;
	private TextView tvDraftsNum;
	private TextView tvDownloadNum;
	private RefreshReceiver refreshReceiver;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// mView and mContext are not declared here, so they come from BaseFragment; the lookups
		// below depend on mView holding this layout.
		mView = inflater.inflate(R.layout.fragment_mine, container, false);
		ivAvatar = (ImageView) mView.findViewById(R.id.iv_avatar);
		tvNickname = (TextView) mView.findViewById(R.id.tv_nikename);
		tvDraftsNum = (TextView) mView.findViewById(R.id.tv_drafts_num);
		tvDownloadNum = (TextView) mView.findViewById(R.id.tv_download_num);
		// These five ids are exactly the cases onClick handles; each must exist in fragment_mine
		// or findViewById returns null and setOnClickListener throws.
		for (int id : new int[] { R.id.rl_user_info, R.id.rl_rich, R.id.rl_collect, R.id.rl_drafts, R.id.rl_down_manager }) {
			mView.findViewById(id).setOnClickListener(this);
		}
		// the header follows profile edits; the drafts count follows drafts saved, sent or deleted
		refreshReceiver = new RefreshReceiver();
		IntentFilter filter = new IntentFilter("dynamic_refresh_head");
		filter.addAction("refresh_draftbox");
		// Registered with mContext, the same context onDestroyView unregisters from, so the two
		// calls must stay on one context.
		mContext.registerReceiver(refreshReceiver, filter);
		return mView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Refreshing on every resume also covers changes made while the tab was not showing, where
		// no broadcast reached this view.
		updateHead();
		taskDraftsNum();
		// Unlike the drafts count, this one is read synchronously, as the size of the tasks not
		// yet downloaded.
		int downloads = DownloadTaskManager.getInstance(mContext).getUnDownloadedTask().size();
		showNum(tvDownloadNum, downloads);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		mContext.unregisterReceiver(refreshReceiver);
	}

	@Override
	public void createGroupTabTitle(ViewPager viewPager, ViewGroup pagerTitle, GroupFragmentStatePagerAdapter adapter,
			int position) {
		// inflate with a root attaches layout_title to pagerTitle and returns pagerTitle itself,
		// so clearing first keeps repeated calls from stacking title bars.
		pagerTitle.removeAllViews();
		View titleView = getContext().getLayoutInflater().inflate(R.layout.layout_title, pagerTitle);
		((TextView) titleView.findViewById(R.id.tv_title)).setText(R.string.menu_title_mine);
		// INVISIBLE keeps the back button's space in the layout, while GONE would drop it.
		titleView.findViewById(R.id.btn_back).setVisibility(View.INVISIBLE);
		Button btnOption = (Button) titleView.findViewById(R.id.btn_option);
		btnOption.setBackgroundResource(R.drawable.btn_set_selecter);
		btnOption.setText(R.string.set_title);
		btnOption.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SetActivity.actionLaunch(mContext);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_user_info:
			PersonalHomeActivity.actionLaunch(mContext, UserHelper.mUser.userid);
			break;
		case R.id.rl_rich:
			PageWebViewActivity.actionLaunch(mContext, getString(R.string.mine_rich), 10);
			break;
		case R.id.rl_collect:
			MineCollectActivity.actionLaunch(mContext, UserHelper.mUser.userid);
			break;
		case R.id.rl_drafts:
			DraftBoxActivity.actionLaunch(mContext);
			break;
		case R.id.rl_down_manager:
			DownloadManagerActivity.actionLaunch(mContext);
			break;
		default:
			break;
		}
	}

	private void updateHead() {
		tvNickname.setText(UserHelper.mUser.nickname);
		BitmapLoader.getInstance(mContext, R.drawable.default_user_icon, R.drawable.default_user_icon)
				.loadImageView(ivAvatar, UserHelper.mUser.avatar);
	}

	private void taskDraftsNum() {
		// The result arrives later through the callback, so the count is not known when onResume
		// returns.
		DBDraftsApi.getInstance().getFeedsListFromCacheAsyn(UserHelper.mUser.userid,
				new IDBCallback.SimpleDBCallback<List<ParamFeed>>() {
					@Override
					public void onSuccess(List<ParamFeed> drafts, ICancelable... cancelables) {
						// The callback can arrive after the fragment is detached; without this
						// check it would update views of a fragment no longer added.
						if (isAdded()) {
							showNum(tvDraftsNum, drafts == null ? 0 : drafts.size());
						}
					}
				});
	}

	/** A count shows beside its row; none shows nothing. */
	private static void showNum(TextView num, int count) {
		// For example, 3 shows "3" and stays visible; 0 still sets "0" but hides the view.
		num.setText(String.valueOf(count));
		num.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
	}

	class RefreshReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only two actions are registered, so any other action here is "refresh_draftbox".
			if ("dynamic_refresh_head".equals(intent.getAction())) {
				updateHead();
			} else {
				taskDraftsNum();
			}
		}
	}
}
