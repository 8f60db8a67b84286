/*
 * Shows recommended users to follow in a swipeable grid and lets the user follow or unfollow each
 * one. teskRecommendList asks for page 1 with 20 users and splits the reply into pages of 8, each
 * a 4-column GridView added to mViews, which backs the ViewPager. A row of dot indicators tracks
 * the current page. The adapters call back into teskFollowPublic, which picks follow or unfollow
 * from friend_flag and updates the tapped button through a weak reference. A single lazily built
 * LoadingDialog is shown around every request.
 */
package com.briveno.qiekenao.activity.account;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.briveno.qiekenao.R;
import com.briveno.qiekenao.ui.BaseFragmentActivity;
import com.briveno.qiekenao.adapter.ConcernsItemAdapter;
import com.briveno.qiekenao.adapter.FindViewAdapter;
import com.briveno.qiekenao.support.api.GameMessageApi;
import com.briveno.qiekenao.db.api.IDBCallback;
import com.briveno.qiekenao.util.Messager;
import com.briveno.qiekenao.util.Users;
import com.briveno.qiekenao.ui.widget.LoadingDialog;

import common.api.ResultCallback;
import common.api.impl.PublicApi;
import common.api.impl.entity.Page;
import common.api.impl.entity.Result;
import common.api.impl.entity.User;
import common.util.ICancelable;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * @describe 个人推荐
 */
public class RecommendActivity extends BaseFragmentActivity implements
		View.OnClickListener, ConcernsItemAdapter.onFollowLinstener {

	private Button btnBack;
	private TextView titleContent;
	private TextView btnConcernsOk;
	private ViewPager mViewPager;
	private FindViewAdapter mPagerAdapter;
	/**
	 * Pages shown by the ViewPager. It is filled only after the recommend request succeeds, and
	 * then mPagerAdapter is notified.
	 */
	private ArrayList<View> mViews;
	private LinearLayout mIndicator;
	/**
	 * Reassigned for each page built, so it ends up pointing at the adapter of the last page.
	 */
	private ConcernsItemAdapter adapter;
	private LoadingDialog dialog;
	private ScrollView mScrollView;

	public static void actionLaunch(Context context) {
		Intent i = new Intent(context, RecommendActivity.class);
		context.startActivity(i);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recommend_concerns);

		// 初始化组件
		btnBack = (Button) findViewById(R.id.btn_back);
		titleContent = (TextView) findViewById(R.id.tv_title);
		mViewPager = (ViewPager) findViewById(R.id.my_viewPager);
		btnConcernsOk = (TextView) findViewById(R.id.tv_btn_ok);
		mIndicator = (LinearLayout) findViewById(R.id.indicator);
		mScrollView = (ScrollView) findViewById(R.id.rec_scrollview);

		// 设置标题
		mViews = new ArrayList<View>();
		titleContent.setText("" + getString(R.string.recommend_attention_title));
		mPagerAdapter = new FindViewAdapter(mContext, mViews);
		mViewPager.setAdapter(mPagerAdapter);
		mViewPager.setOnPageChangeListener(pagerListener);
		btnBack.setOnClickListener(this);
		btnConcernsOk.setOnClickListener(this);

		// 请求数据
		teskRecommendList();
		// The touch listener is attached after the request starts. It acts only on the pager
		// itself, not on the grid pages.
		mViewPager.setOnTouchListener(onTouchListener);
	}

	private View.OnTouchListener onTouchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			//这句话说的意思告诉父View我自己的事件我自己处理
			v.getParent().requestDisallowInterceptTouchEvent(true);
			return false;
		}

	};

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.tv_btn_ok:
			// Moves on to the registration success screen without finishing this one, so back
			// returns here.
			RegisterSuccessActivity.actionLaunch(RecommendActivity.this);
			break;
		default:
			break;
		}
	}

	/**
	 * @describe 创建ViewPager页码集合
	 * @param page
	 */
	private void createIndicator(int page) {
		// Appends one selector-backed dot per page to mIndicator, then marks page 0 as current to
		// match the pager's first page.
		for (int i = 0; i < page; i++) {
			ImageView mImageView = new ImageView(this);
			mImageView
					.setBackgroundResource(R.drawable.viewpager_mark_selector);
			mIndicator.addView(mImageView);
		}
		switchIndicator(0);
	}

	/**
	 * @describe 切换ViewPager页码标志
	 * @param position
	 */
	public void switchIndicator(int position) {
		// Selects only the dot whose index equals position. A position outside the child count
		// leaves every dot unselected.
		for (int i = 0; i < mIndicator.getChildCount(); i++) {
			ImageView mImageView = (ImageView) mIndicator.getChildAt(i);
			if (position == i) {
				mImageView.setSelected(true);
			} else {
				mImageView.setSelected(false);
			}
		}
	}

	/**
	 * @describe ViewPage切换监听器
	 */
	private ViewPager.OnPageChangeListener pagerListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int position) {
			switchIndicator(position);
		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	};

	/**
	 * @describe 请求推荐列表
	 */
	private void teskRecommendList() {

		PublicApi.ParamRecommendList param = new PublicApi.ParamRecommendList();
		param.access_token = Users.getAccessToken(mContext);
		// Only one fixed page of up to 20 users is requested, and no later pages are fetched.
		param.page = "1";
		param.size = "20";

		isShowDialog(true);

		PublicApi.recommendList(param,
				new ResultCallback<Result<Page<User>>>() {

					@Override
					protected void onEntityError(Result<Page<User>> entity) {
						super.onEntityError(entity);
						isShowDialog(false);
						Messager.showToast(mContext, "" + entity.error_msg,
								Toast.LENGTH_SHORT);
					}

					@Override
					protected void onEntitySuccess(Result<Page<User>> entity) {
						super.onEntitySuccess(entity);
						isShowDialog(false);
						// Pages are built only when total is positive. With total above 0 but an
						// empty list, pageNumber is 0 and nothing is added.
						if (entity.data.total > 0) {
							int size = entity.data.list.size();
							// 每页8个，不足一页也算一页
							int pageNumber = size % 8 == 0 ? size / 8
									: size / 8 + 1;
							for (int i = 0; i < pageNumber; i++) {
								createItemView(entity, size, i);
							}
							createIndicator(pageNumber);
							// Called once after every page is appended, so the pager sees all
							// grids and the indicator count matches the page count.
							mPagerAdapter.notifyDataSetChanged();
						}
					}

					@Override
					protected void onException(Exception e,
							ICancelable... params) {
						super.onException(e, params);
						isShowDialog(false);
						Messager.showToast(mContext,
								getResources().getString(R.string.network_error),
								Toast.LENGTH_SHORT);
					}

					@Override
					protected void onCanceled() {
						super.onCanceled();
					}

					private void createItemView(Result<Page<User>> entity,
							int size, int i) {
						ArrayList<User> recommendList = new ArrayList<>();
						// Page i covers indexes i*8 to i*8+7. Indexes at or past size are skipped,
						// so the last page may hold fewer than 8 users.
						for (int j = i * 8; j < (i + 1) * 8; j++) {
							if (j < size) {
								recommendList.add(entity.data.list.get(j));
							}
						}

						GridView mGridView = new GridView(mContext);
						mGridView.setNumColumns(4);
						mGridView.setVerticalSpacing(10);
						mGridView.setHorizontalSpacing(10);
						mGridView.setPadding(10, 10, 10, 10);
						ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
								ViewGroup.LayoutParams.WRAP_CONTENT,
								ViewGroup.LayoutParams.WRAP_CONTENT);
						mGridView.setLayoutParams(params);

						adapter = new ConcernsItemAdapter(mContext,
								recommendList, RecommendActivity.this);
						mGridView.setAdapter(adapter);
						mViews.add(mGridView);
					}

				});
	}

	@Override
	public void teskFollowPublic(User user, View v) {

		// Only the exact value "-1" means not followed. Any other value, including null, leads to
		// an unfollow.
		if ("-1".equals(user.friend_flag)) {// 添加关注关系

			teskFollow(user, v);

		} else {// 取消该关注关系

			teskRemoveFollow(user, v);
		}

	}

	private void teskFollow(final User user, View v) {
		// Held weakly so the pending request does not keep the button view alive after the screen
		// goes away.
		Reference<View> view = new WeakReference<View>(v);
		PublicApi.ParamFollow param = new PublicApi.ParamFollow();
		param.access_token = Users.getAccessToken(mContext);
		param.userid = user.userid;

		isShowDialog(true);

		PublicApi.follow(param, new ResultCallback<Result<Void>>() {

			@Override
			protected void onEntityError(Result<Void> entity) {
				super.onEntityError(entity);
				isShowDialog(false);
				Messager.showToast(mContext, "" + entity.error_msg,
						Toast.LENGTH_SHORT);
			}

			@Override
			protected void onEntitySuccess(Result<Void> entity) {
				super.onEntitySuccess(entity);
				isShowDialog(false);
				Messager.showToast(mContext,
						mContext.getString(R.string.follow_successful),
						Toast.LENGTH_SHORT);
				// The model flag is flipped so the next tap on this user takes the unfollow path.
				user.friend_flag = "1";

				View v = view.get();
				if (v != null) {
					String touserid = (String) v
							.getTag(R.id.tv_btn_concerns);
					// The button's tag holds the user id it is bound to. The text is changed only
					// if the view still shows this user, since it may since have been bound to
					// another.
					if (user.userid.equals(touserid)) {
						TextView tv = (TextView) v;
						tv.setText("- " + mContext.getString(R.string.following));
					}
				}
			}

			@Override
			protected void onException(Exception e, ICancelable... params) {
				super.onException(e, params);
				isShowDialog(false);
				Messager.showToast(mContext,
						getResources().getString(R.string.network_error),
						Toast.LENGTH_SHORT);
			}

			@Override
			protected void onCanceled() {
				super.onCanceled();
			}
		});
	}

	private void teskRemoveFollow(final User user, View v) {

		// Same weak reference and tag check as teskFollow, in the opposite direction.
		Reference<View> view = new WeakReference<View>(v);

		PublicApi.ParamRemoveFollow param = new PublicApi.ParamRemoveFollow();
		param.access_token = Users.getAccessToken(mContext);
		param.userid = user.userid;

		isShowDialog(true);

		PublicApi.removeFollow(param, new ResultCallback<Result<Void>>() {

			@Override
			protected void onEntityError(Result<Void> entity) {
				super.onEntityError(entity);
				isShowDialog(false);
				Messager.showToast(mContext, "" + entity.error_msg,
						Toast.LENGTH_SHORT);
			}

			@Override
			protected void onEntitySuccess(Result<Void> entity) {
				super.onEntitySuccess(entity);
				isShowDialog(false);
				Messager.showToast(mContext,
						"" + mContext.getString(R.string.follow_fail),
						Toast.LENGTH_SHORT);
				// Resetting to "-1" makes the next tap follow this user again.
				user.friend_flag = "-1";

				View v = view.get();
				if (v != null) {
					String touserid = (String) v
							.getTag(R.id.tv_btn_concerns);
					if (user.userid.equals(touserid)) {
						TextView tv = (TextView) v;
						tv.setText("+ " + mContext.getString(R.string.following));
					}
				}

				// After an unfollow, unread messages from that user are marked as read. This runs
				// only on success.
				updateMessageStatus(user.userid);
			}

			@Override
			protected void onException(Exception e, ICancelable... params) {
				super.onException(e, params);
				isShowDialog(false);
				Messager.showToast(mContext,
						getResources().getString(R.string.network_error),
						Toast.LENGTH_SHORT);
			}

		});
	}

	/**
	 * @param userid
	 * @describe 将与该用户的未读信件标为已读
	 */
	private void updateMessageStatus(String userid) {
		// The current user's id comes first and the other user's id second. The result and any
		// failure are ignored.
		GameMessageApi.updateStatusFromUnreadToRead(
				Users.getUserid(RecommendActivity.this), userid,
				new IDBCallback<Integer>() {

					@Override
					public void exception(Exception e, ICancelable... params) {
					}

					@Override
					public void canceled() {
					}

					@Override
					public void success(Integer callback,
							ICancelable... params) {

					}
				}, RecommendActivity.this);
	}

	public void isShowDialog(boolean flag) {
		// Built on first use and reused, so every request shows and hides the same dialog.
		if (dialog == null) {
			dialog = new LoadingDialog(mContext, getString(R.string.main_loading_tips),
					false);
		}
		// No show or dismiss is attempted once the activity is finishing, which avoids touching a
		// dialog window for a screen that is going away.
		if (!isFinishing()) {
			if (flag) {
				dialog.show();
			} else {
				dialog.dismiss();
			}
		}
	}

}
