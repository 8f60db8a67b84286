/*
 * Shows a paged grid of recommended games fetched from the server for the signed-in user, with a
 * row of indicator dots under the pager. onCreate builds the views and starts the request. On
 * success the list is cut into pages of eight, each page becomes a four-column GridView added to
 * mViews, one dot is added per page, and the pager adapter is told its list changed. The page
 * listener keeps the selected dot in step with the visible page, and the buttons close the screen,
 * open tribe creation or move on to RecommendActivity.
 */
package com.briveno.qiekenao.activity.account;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.briveno.qiekenao.R;
import com.briveno.qiekenao.ui.BaseFragmentActivity;
import com.briveno.qiekenao.ui.common.tribe.CreateGameTribeActivity;
import com.briveno.qiekenao.adapter.ChooseGameAdapter;
import com.briveno.qiekenao.adapter.FindViewAdapter;
import com.briveno.qiekenao.util.Users;
import com.briveno.qiekenao.ui.widget.LoadingDialog;

import common.api.ResultCallback;
import common.api.impl.AppApi;
import common.api.impl.entity.AppInfo;
import common.api.impl.entity.Result;
import common.util.ICancelable;

import java.util.ArrayList;
import java.util.List;

public class ChooseGameActivity extends BaseFragmentActivity implements
		View.OnClickListener {
	
	/**
	 * Reassigned for every page built, so after loading it holds only the adapter of the last
	 * page.
	 */
	private ChooseGameAdapter mGameAdapter;

	// ViewPage
	private ArrayList<View> mViews;
	/**
	 * Built over mViews, the same list the request callback appends pages to, so new pages appear
	 * only after notifyDataSetChanged is called.
	 */
	private FindViewAdapter mPagerAdapter;
	public ViewPager mViewPager;
	private LinearLayout mIndicator;

	private TextView tvTitle;
	private Button btnBack;
	private Button rbOtherGame,btnComplete;
	/**
	 * Created lazily by isShowDialog and reused for both showing and dismissing.
	 */
	LoadingDialog dialog;

	public static void actionLaunch(Context ctx) {
		Intent i = new Intent(ctx,ChooseGameActivity.class);
		ctx.startActivity(i);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choose_game_activity_view);
		initLayout();
	}
	
	public void initLayout() {

		mViews = new ArrayList<View>();
		tvTitle = (TextView) findViewById(R.id.tv_title);
		tvTitle.setText("" + getString(R.string.create_circle_title));

		btnBack = (Button) findViewById(R.id.btn_back);
		rbOtherGame = (Button) findViewById(R.id.rb_other_game);
		
		btnComplete = (Button) findViewById(R.id.btn_complete);

		// ViewPage
		mViewPager = (ViewPager) findViewById(R.id.my_viewPager);
		mIndicator = (LinearLayout) findViewById(R.id.indicator);
		mPagerAdapter = new FindViewAdapter(mContext, mViews);
		mViewPager.setAdapter(mPagerAdapter);
		mViewPager.setOnPageChangeListener(pagerListener);
		mViewPager.setOnTouchListener(onTouchListener);

		btnBack.setOnClickListener(this);
		rbOtherGame.setOnClickListener(this);
		btnComplete.setOnClickListener(this);

		// The request is started last, once the pager, adapter and indicator exist, because its
		// callback fills all three.
		teskGetRecommendGame();
	}
	
	// 阻止 ScrollView ontouch事件拦截 ViewPager,使其联动
	private View.OnTouchListener onTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Asks the enclosing parent not to intercept this gesture so horizontal swipes reach
			// the pager; returning false lets the pager still handle the event itself.
			v.getParent().requestDisallowInterceptTouchEvent(true);
			return false;
		}
	};

	private void createIndicator(int page) {

		for (int i = 0; i < page; i++) {
			ImageView mImageView = new ImageView(this);
			mImageView.setBackgroundResource(R.drawable.viewpager_mark_selector);
			mIndicator.addView(mImageView);
		}
		// The first page is the one shown after loading, so its dot starts selected.
		switchIndicator(0);
	}

	public void switchIndicator(int position) {
		// Selects exactly the dot whose index equals position and clears the rest; a position with
		// no matching child leaves every dot cleared.
		for (int i = 0; i < mIndicator.getChildCount(); i++) {
			ImageView mImageView = (ImageView) mIndicator.getChildAt(i);
			if (position == i) {
				mImageView.setSelected(true);
			} else {
				mImageView.setSelected(false);
			}
		}
	}

	private ViewPager.OnPageChangeListener pagerListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int position) {
			switchIndicator(position);
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.rb_other_game:
			CreateGameTribeActivity.actionLaunch(ChooseGameActivity.this, null);
			break;
		case R.id.btn_complete:
			// Both outcomes of the new-user check open RecommendActivity.
			if (Users.getIsNew(mContext).equals("1")) {
				RecommendActivity.actionLaunch(mContext);
			}else{
				RecommendActivity.actionLaunch(mContext);
			}
			break;
		default:
			break;
		}
	}
	
	
	/**
	 * 获取推荐游戏GridView
	 */
	private void teskGetRecommendGame() {
		AppApi.ParamRecommend param = new AppApi.ParamRecommend();
		// The request carries the stored access token; the loading dialog stays up until the
		// error, success or exception callback dismisses it.
		param.access_token = Users.getAccessToken(mContext);
		isShowDialog(true);
		AppApi.recommend(param,
				new ResultCallback<Result<List<AppInfo>>>() {

					@Override
					protected void onEntityError(Result<List<AppInfo>> entity) {
						super.onEntityError(entity);
						isShowDialog(false);
						Toast.makeText(mContext, entity.error_code,Toast.LENGTH_SHORT)
								.show();
					}

					@Override
					protected void onEntitySuccess(Result<List<AppInfo>> entity) {
						super.onEntitySuccess(entity);
						isShowDialog(false);
						// A null or empty list builds no pages and no dots.
						if (entity.data != null && entity.data.size() > 0) {
							int size = entity.data.size();
							// The page count is the ceiling of size over eight: for 17 games, 17 %
							// 8 = 1 and 17 / 8 = 2, so page becomes 3.
							int remainder = size % 8;// 取余数
							int page = size / 8;
							if (remainder != 0) {
								page = size / 8 + 1;
							}
							// 页数
							for (int i = 0; i < page; i++) {
								createItemView(entity, size, i);
							}
							createIndicator(page);
							mPagerAdapter.notifyDataSetChanged();
						}
					}

					private void createItemView(Result<List<AppInfo>> entity,
							int size, int i) {
						ArrayList<AppInfo> mGameList = new ArrayList<AppInfo>();
						// Page i covers indexes i*8 to i*8+7, and the j < size check trims the
						// last page: with 17 games, page 2 gets only index 16.
						for (int j = i * 8; j < (i + 1) * 8; j++) {
							if (j < size)
								mGameList.add(entity.data.get(j));
						}
						GridView mGridView = new GridView(mContext);
						mGridView.setNumColumns(4);
						mGridView.setVerticalSpacing(10);
						mGridView.setHorizontalSpacing(10);
						mGridView.setPadding(10, 10, 10, 10);
						android.view.ViewGroup.LayoutParams params = new android.view.ViewGroup.LayoutParams(
								android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
								android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
						mGridView.setLayoutParams(params);
						mGameAdapter = new ChooseGameAdapter(mContext,
								mGameList, 1);
						mGridView.setAdapter(mGameAdapter);
						mViews.add(mGridView);
					}

					@Override
					protected void onException(Exception e,
							ICancelable... cancelables) {
						super.onException(e, cancelables);
						isShowDialog(false);
						Toast.makeText(
								mContext,
								getResources().getString(R.string.network_error),
								Toast.LENGTH_SHORT).show();
					}

					@Override
					protected void onCanceled() {
						super.onCanceled();
					}
				});
	}

	public void isShowDialog(boolean flag) {
		if (dialog == null) {
			dialog = new LoadingDialog(mContext, getString(R.string.main_loading_tips), false);
		}
		// While the activity is finishing, show and dismiss are both skipped.
		if(isFinishing()){
		} else {
			if (flag) {
				dialog.show();
			} else {
				dialog.dismiss();
			}
		}
        
	}

}
