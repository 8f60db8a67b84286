/*
 * Hosts a two-page ViewPager, with the friend-tribe view first and the game-dock view second,
 * under two clickable titles. Title clicks and page swipes both go through updateFindTitle. That
 * method highlights the active title and indicator image and closes the search keyboard of the
 * page being left. initView fills the pager from the views of the two child fragments.
 */
package com.briveno.qiekenao.activity.find;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.briveno.qiekenao.R;
import com.briveno.qiekenao.ui.BaseFragment;
import com.briveno.qiekenao.adapter.FindViewAdapter;
import com.briveno.qiekenao.util.DeviceUtil;

import java.util.ArrayList;

public class FindView extends BaseFragment implements ViewPager.OnPageChangeListener,
		View.OnClickListener {
	private ViewPager mFindViewpager;
	private FindViewAdapter mFindViewAdapter;
	private ArrayList<View> mViewArrayList;
	private TextView mFriendTribeTitle;
	private TextView mFriendGameDockTitle;
	private ImageView ivFindOne;
	private ImageView ivFindTwo;
	private FriendTribeView mFriendTribeView;
	private FindGameDockView mFindGameDockView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public Activity getContext() {
		return super.getContext();
	}

	@Override
	public LayoutInflater getLayoutInflater(Bundle savedInstanceState) {
		return super.getLayoutInflater(savedInstanceState);
	}

	@Override
	public View getView() {
		return super.getView();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.activity_find_view, null);
		findViewById();
		// mView is set and its widgets are bound before the call, but the method returns whatever
		// the superclass builds.
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public boolean isCanceled() {
		return super.isCanceled();
	}

	private void initView() {
		// The list order sets the pager positions: 0 is the tribe view and 1 is the dock view,
		// matching states 1 and 2 of updateFindTitle.
		mViewArrayList = new ArrayList<View>();
		mViewArrayList.add(mFriendTribeView.getView());
		mViewArrayList.add(mFindGameDockView.getView());
		mFindViewAdapter = new FindViewAdapter(mContext, mViewArrayList);
		mFindViewpager.setAdapter(mFindViewAdapter);
		mFindViewpager.setOnPageChangeListener(this);
		mFindViewpager.setCurrentItem(0);
		updateFindTitle(1);
	}

	protected void findViewById() {
		mFindViewpager = (ViewPager) mView.findViewById(R.id.find_viewpapger);
		mFriendTribeTitle = (TextView) mView
				.findViewById(R.id.friend_tribe_title);
		mFriendGameDockTitle = (TextView) mView
				.findViewById(R.id.game_dock_title);
		ivFindOne = (ImageView) mView.findViewById(R.id.iv_find_one);
		ivFindTwo = (ImageView) mView.findViewById(R.id.iv_find_two);
		mFriendTribeTitle.setOnClickListener(this);
		mFriendGameDockTitle.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.friend_tribe_title:
			mFindViewpager.setCurrentItem(0);
			updateFindTitle(1);
			break;
		case R.id.game_dock_title:
			mFindViewpager.setCurrentItem(1);
			updateFindTitle(2);
			break;
		default:
			break;
		}

	}
	
	/**
	 * State 1 selects the first page and state 2 the second; any other value changes nothing. The
	 * active title turns white (0xffffffff) and the other takes the gray-blue colour resource.
	 */
	public void updateFindTitle(int states) {
		if (states ==1) {
			//切换到发现好友
			DeviceUtil.closeKeyboard(mContext,mFindGameDockView.etSearch.getWindowToken());
			ivFindOne.setVisibility(View.VISIBLE);
			ivFindTwo.setVisibility(View.INVISIBLE);
			mFriendTribeTitle.setTextColor(0xffffffff);
			mFriendGameDockTitle.setTextColor(mContext.getResources().getColor(
					R.color.title_gray_blue_color));
		} else if (states == 2) {
			//切换到发现基友
			DeviceUtil.closeKeyboard(mContext,mFriendTribeView.etSearch.getWindowToken());
			ivFindOne.setVisibility(View.INVISIBLE);
			ivFindTwo.setVisibility(View.VISIBLE);
			mFriendTribeTitle.setTextColor(mContext.getResources().getColor(
					R.color.title_gray_blue_color));
			mFriendGameDockTitle.setTextColor(0xffffffff);
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		
	}

	@Override
	public void onPageSelected(int arg0) {
		// Turns the zero-based page position into the one-based state that updateFindTitle takes.
		switch (arg0) {
		case 0:
			updateFindTitle(1);
			break;
		case 1:
			updateFindTitle(2);
			break;			
		default:
			break;
		}
	}

	public void updateTopBtn(int index) {

	}
	/**
	 * Closes the keyboards of both child views.
	 */
	public void closeInput() {
		mFriendTribeView.closeInput();
		mFindGameDockView.closeInput();
	}
	public void tabGameDock() {
		mFindViewpager.setCurrentItem(1);
		updateFindTitle(2);
		// Requests page 1 with an empty key directly through taskSearchDock; the response fills
		// whichever list the dock view's isSearchList selects.
		mFindGameDockView.taskSearchDock("", 1);
	}
}
