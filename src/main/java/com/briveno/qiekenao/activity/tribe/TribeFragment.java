/*
 * Shows the user's joined circles in a refreshable list, with a local name search and a paging
 * banner of recommended circles above it. onCreateView inflates the layout and initView wires it
 * up: it registers a broadcast receiver, loads the cached circle list, then fetches page 1 from
 * the server, which reorders the list, rebuilds the adapter and writes the cache back. A search
 * copies matching circles into mTribeListTemp, and isSearchList decides which of the two lists
 * backs clicks and rebuilds. The recommendation response fills mRecommendList once per view,
 * builds the banner pages and starts a three-second auto-scroll on mScrollHandler. onDestroyView
 * stops that loop, clears the recommendations and unregisters the receiver.
 */
package com.briveno.qiekenao.activity.tribe;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.briveno.qiekenao.R;
import com.briveno.qiekenao.ui.BaseFragment;
import com.briveno.qiekenao.activity.account.InvitedFriendActivity;
import com.briveno.qiekenao.adapter.FindViewAdapter;
import com.briveno.qiekenao.adapter.MyTribeListAdapter;
import com.briveno.qiekenao.support.api.CircleApi;
import com.briveno.qiekenao.support.api.CircleMessageApi;
import com.briveno.qiekenao.db.api.IDBCallback;
import com.briveno.qiekenao.util.DeviceUtil;
import com.briveno.qiekenao.util.Users;
import com.briveno.qiekenao.ui.widget.ExpandListView;
import com.briveno.qiekenao.ui.widget.GroupFragmentStatePagerAdapter;
import com.briveno.qiekenao.ui.widget.GroupPagerTab;

import common.api.ResultCallback;
import common.api.impl.entity.Circle;
import common.api.impl.entity.Page;
import common.api.impl.entity.Result;
import common.cache.bitmap.display.BitmapLoader;
import common.util.ICancelable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import com.briveno.qiekenao.ui.common.tribe.TribeManagerActivity;
import com.briveno.qiekenao.ui.common.tribe.CreateGameTribeActivity;
import com.google.gson.Gson;
import common.util.Logger;

/**
 * Acts as the click listener for the search button and clear icon, as the title creator for its
 * pager tab, and as the ICancelable passed to the API and cache calls, reporting mCanceled through
 * isCanceled.
 */
public class TribeFragment<T, P> extends BaseFragment implements
		GroupPagerTab.IGroupTabTitleCreator, View.OnClickListener, ICancelable {
	private static final String TAG = TribeFragment.class.getSimpleName();
	private TextView titleCircle;
	private Button btnBack;
	private Button btnOption;
	private LinearLayout mIndicator;
	/**
	 * Handed as-is to the adapter by refreshMessageCountList.
	 */
	private HashMap<Integer, Long> msgUnreadCountList = null;
	private int page = 1;
	/**
	 * Not an Android Handler: its methods post view changes through runOnUiThread, so network and
	 * cache callbacks can call them from any thread.
	 */
	private ViewHandler mHandler = new ViewHandler();
	private RefreshUI refreshUi = null;

	private ImageView[] imageViews;
	private MyTribeListAdapter myTribeListAdapter;

	// views
	private Button btnSearch;
	private ImageView ivClear;
	private AutoCompleteTextView etSearch;
	/**
	 * Set true only when a search finds matches, and cleared when the search text becomes empty;
	 * item clicks and refreshCircleRefreshList read it to pick mTribeListTemp or mTribeList.
	 */
	private boolean isSearchList; // 是否显示的搜索列表

	private ExpandListView mMyTribeList;
	private List<Circle> mTribeList;
	/**
	 * Rebuilt on each search from the same Circle objects held in mTribeList.
	 */
	private List<Circle> mTribeListTemp;

	private TextView tvCircleNoData;

	// 广告
	private RelativeLayout recommendView = null;
	private ViewPager ADViewPager;
	private FindViewAdapter ADAdapter;
	private ArrayList<View> mViews;
	/**
	 * Banner page the auto-scroll moves to next; it wraps back to 0 after the last recommended
	 * circle.
	 */
	public int mPointSelectIndex = 0; // 点的切换
	private List<Circle> mRecommendList; // 推荐群组
	private ImageView ivArror;
	/**
	 * Broadcast actions handled by RefreshUI, registered in initView.
	 */
	public final static String REFRESH_CIRCLE_MESSAGE = "REFRESH_CIRCLE_MESSAGE";
	public final static String REFRESH_CIRCLE = "REFRESH_CIRCLE";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated layout is wrapped in a FrameLayout, and that wrapper is what the fragment
		// returns.
		FrameLayout fragmentContainer = new FrameLayout(getContext());
		// onDestroyView sets this flag, so a recreated view must clear it for the fragment, passed
		// as ICancelable, to report not canceled again.
		this.mCanceled = false;
		// Must run before initView, which uses every view looked up here.
		findViewById(inflater);
		initView();
		fragmentContainer.addView(mView);
		return fragmentContainer;
	}

	private void findViewById(LayoutInflater inflater) {
		mView = inflater.inflate(R.layout.activity_mytribe_view, null);
		mMyTribeList = (ExpandListView) mView.findViewById(R.id.mListView);

		// 搜索群组
		etSearch = (AutoCompleteTextView) mView.findViewById(R.id.et_search);
		etSearch.setHint(mContext.getResources().getString(
				R.string.search_tribe));
		btnSearch = (Button) mView.findViewById(R.id.btn_search);
		ivClear = (ImageView) mView.findViewById(R.id.iv_clear);

		// 广告页
		recommendView = (RelativeLayout) mView.findViewById(R.id.rl_recommend);
		tvCircleNoData = (TextView) mView.findViewById(R.id.tv_no_data);
		ADViewPager = (ViewPager) mView.findViewById(R.id.mViewPager);
		ivArror = (ImageView) mView.findViewById(R.id.iv_arror);
		mIndicator = (LinearLayout) mView.findViewById(R.id.indicator);
		// While a finger drags on the banner, the parent is told not to intercept, so horizontal
		// swipes reach the pager; up or cancel gives control back. Returning false leaves the
		// pager's own touch handling intact.
		ADViewPager.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					break;
				case MotionEvent.ACTION_MOVE:
					v.getParent().requestDisallowInterceptTouchEvent(true);
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					v.getParent().requestDisallowInterceptTouchEvent(false);
					break;
				}
				return false;
			}
		});
		// Keeps the indicator dots in step with the page being shown, whether it was swiped or
		// auto-scrolled.
		ADViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				switchIndicator(position);
			}

			@Override
			public void onPageScrolled(int positionIndex, float positionOffset, int positionOffsetPixels) {}

			@Override
			public void onPageScrollStateChanged(int state) {}
		});

		// Tapping the no-data text only sends a broadcast; this fragment's receiver does not
		// listen for that action.
		tvCircleNoData.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setAction("refresh_go_to_find_circle");
				mContext.sendBroadcast(intent);
			}
		});
		ivArror.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				RecommendTribeActivity.actionLaunch(mContext);
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		Logger.e("start","start");
	}
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		if (isCanceled()) {
			return;
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Marks the fragment canceled for any API or cache call that still holds it as
		// ICancelable.
		this.mCanceled = true;
		// Stops the banner auto-scroll; the next view requests recommendations and restarts it.
		mScrollHandler.removeCallbacksAndMessages(null);
		// Clearing this lets the recommendation listener's "already loaded" guard accept the next
		// view's response.
		mRecommendList = null;
		// Pairs with the registerReceiver in initView; each created view registers once and each
		// destroyed view unregisters once.
		mContext.unregisterReceiver(refreshUi);
	}

	private boolean mCanceled;

	@Override
	public boolean isCanceled() {
		return mCanceled;
	}

	@Override
	public void createGroupTabTitle(ViewPager pager, ViewGroup pagerTitle,
			GroupFragmentStatePagerAdapter adapter, int position) {
		// The old title views are removed, then the new layout is inflated straight into
		// pagerTitle, so titleView is pagerTitle itself.
		pagerTitle.removeAllViews();
		final View titleView = getContext().getLayoutInflater().inflate(
				R.layout.simple_title_lcr, pagerTitle);
		titleCircle = (TextView) titleView.findViewById(R.id.title_center);
		titleCircle.setText(mContext
				.getString(R.string.menu_title_tribe_game));

		btnOption = (Button) titleView.findViewById(R.id.title_right);
		btnBack = (Button) titleView.findViewById(R.id.title_left);
		// The left button opens the invite screen and the right one opens tribe creation; both
		// close the keyboard first so it does not stay up over the new screen.
		btnBack.setBackgroundResource(R.drawable.btn_invite_icon_selector);

		btnOption.setBackgroundResource(R.drawable.btn_circle_icon_selector);
		pagerTitle.setTag(R.id.title_super, null);
		btnOption.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DeviceUtil.closeKeyboard(mContext, etSearch.getWindowToken());
				CreateGameTribeActivity.actionLaunch(mContext, null);
			}
		});
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DeviceUtil.closeKeyboard(mContext, etSearch.getWindowToken());
				// 105 is the request code that onActivityResult matches to handle the chosen
				// contacts.
				InvitedFriendActivity.actionLaunch(mContext,
						TribeFragment.this, 2, 105);
			}
		});
	}

	private void initView() {
		ivClear.setVisibility(View.VISIBLE);
		// Starts with an empty list so the adapter has data before the cache answers;
		// circleListener later swaps in the cached list.
		mTribeList = new ArrayList<>();
		myTribeListAdapter = new MyTribeListAdapter(mContext, mTribeList);
		mMyTribeList.setAdapter(myTribeListAdapter);
		// The full list passes true as the first flag, while a search result list passes false.
		mMyTribeList.setonRefreshListener(refreshListener, true, false);

		refreshUi = new RefreshUI();
		IntentFilter filter = new IntentFilter();
		filter.addAction(REFRESH_CIRCLE_MESSAGE);
		filter.addAction(REFRESH_CIRCLE);
		filter.addAction("TabIndex");
		// The receiver is tied to mContext rather than the fragment, which is why onDestroyView
		// must unregister it.
		mContext.registerReceiver(refreshUi, filter);

		// 从缓存加载群组
		CircleApi.loadCirclesOrder(Users.getUserid(mContext), circleListener, this);
		btnSearch.setOnClickListener(this);
		ivClear.setOnClickListener(this);
		etSearch.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Only an empty field has an effect here: it restores the full list and its
				// refresh flags. Typing text does not filter; a search needs the button or the IME
				// search action.
				if (TextUtils.isEmpty(s)) {
					if (isSearchList) {
						isSearchList = false;
						myTribeListAdapter = new MyTribeListAdapter(mContext,
								mTribeList);
						mMyTribeList.setAdapter(myTribeListAdapter);
						mMyTribeList.setonRefreshListener(refreshListener,
								true, false);
					}
				}
			}
		});
		etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Returning false leaves the default editor
				// handling in place.
				if (EditorInfo.IME_ACTION_SEARCH == actionId)
					onSeachClick();
				return false;
			}
		});
		// Loads the banner's first page of recommendations alongside the circle list.
		taskRecommendCircle(1);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_search:
			DeviceUtil.closeKeyboard(mContext, etSearch.getWindowToken());
			onSeachClick();
			break;
		case R.id.iv_clear:
			// Clearing the text fires afterTextChanged, which switches the list back from search
			// results.
			etSearch.setText("");
			break;
		default:
			break;
		}
	}

	private void onSeachClick() {
		// Trimmed first, so a query of only spaces shows the input tip instead of searching.
		String nickName = etSearch.getText().toString().trim();
		if (TextUtils.isEmpty(nickName)) {
			Toast.makeText(mContext,
					mContext.getResources().getString(R.string.tip_input_content),
					Toast.LENGTH_SHORT).show();
		} else {
			// 根据名称查找群组
			searchTribeList(nickName);
		}
	}

	/**
	 * Matching is a case-sensitive substring test, so "Go" finds "Go Club" but not "go club";
	 * circles with an empty name are skipped. With no match only a toast appears and the list
	 * shown before stays in place.
	 */
	private void searchTribeList(String nickName) {
		mTribeListTemp = new ArrayList<>();
		// 根据条件，清空原有数据，添加新数据
		for (int i = 0; i < mTribeList.size(); i++) {
			Circle circle = mTribeList.get(i);
			if (!TextUtils.isEmpty(circle.circlename) && circle.circlename.contains(nickName)) {
				mTribeListTemp.add(circle);
			}
		}

		if (mTribeListTemp.size() == 0) {
			// 未找到该群组
			Toast.makeText(mContext,
					mContext.getResources().getString(R.string.no_find_tribe),
					Toast.LENGTH_SHORT).show();
		} else {
			isSearchList = true;
			myTribeListAdapter = new MyTribeListAdapter(mContext,
					mTribeListTemp);
			mMyTribeList.setAdapter(myTribeListAdapter);
			mMyTribeList.setonRefreshListener(refreshListener, false, false);
		}
	}

	/**
	 * 获取群组列表
	 */
	public void taskGetCircleList(int page) {
		// The server is asked for the given page, sent as a string. The error, null and exception
		// callbacks all end the pull-to-refresh header and show the network error toast.
		common.api.impl.CircleApi.ParamListByUser params = new common.api.impl.CircleApi.ParamListByUser();
		params.access_token = Users.getAccessToken(mContext);
		params.userid = Users.getUserid(mContext);
		params.page = String.valueOf(page);
		common.api.impl.CircleApi.listByUser(params, new ResultCallback<Result<Page<Circle>>>() {
			@Override
			protected void onEntityError(Result<Page<Circle>> entity) {
				super.onEntityError(entity);
				mMyTribeList.onRefreshHeadComplete();
				Toast.makeText(
						mContext,
						mContext.getResources()
								.getString(R.string.network_error),
						Toast.LENGTH_SHORT).show();
			}

			@Override
			protected void onEntityNull() {
				super.onEntityNull();
				mMyTribeList.onRefreshHeadComplete();
				Toast.makeText(
						mContext,
						mContext.getResources()
								.getString(R.string.network_error),
						Toast.LENGTH_SHORT).show();
			}

			@Override
			protected void onEntitySuccess(Result<Page<Circle>> entity) {
				super.onEntitySuccess(entity);
				mMyTribeList.onRefreshHeadComplete();
				// Clear and addAll keep the same mTribeList object; it is then sorted by last
				// message time before a new adapter wraps it.
				if (entity.data.total > 0) {
					mHandler.refreshShowNoDataInfo(false);
					mTribeList.clear();
					mTribeList.addAll(entity.data.list);
					CircleApi.orderByLastMessageTime(mTribeList, TribeFragment.this);
					myTribeListAdapter = new MyTribeListAdapter(mContext,
							mTribeList);
					mMyTribeList.setAdapter(myTribeListAdapter);
					// Drops stored messages of circles the user is no longer in;
					// removeMessageListener ignores the outcome.
					CircleMessageApi.removeMessagesOutOfCircles(
							Users.getUserid(mContext), mTribeList,
							removeMessageListener);
				} else {
					// An empty server result shows the no-data text and empties the list; the
					// cache save below runs on both branches, so the cache is emptied too.
					mHandler.refreshShowNoDataInfo(true);
					mTribeList.clear();
					myTribeListAdapter = new MyTribeListAdapter(mContext,
							mTribeList);
					mMyTribeList.setAdapter(myTribeListAdapter);
				}
				// disk cache
				CircleApi.saveCirclesToCache(Users.getUserid(mContext), mTribeList);
			}

			@Override
			protected void onException(Exception e, ICancelable... cancelables) {
				super.onException(e, cancelables);
				mMyTribeList.onRefreshHeadComplete();
				Toast.makeText(
						mContext,
						mContext.getResources()
								.getString(R.string.network_error),
						Toast.LENGTH_SHORT).show();
			}
		}, new SimpleCancelable(this));
	}

	/**
	 * Answer to the cache load started in initView. A non-empty cached list is shown at once, and
	 * page 1 is then fetched from the server in every case except cancel, including when the cache
	 * read throws.
	 */
	private IDBCallback<List<Circle>> circleListener = new IDBCallback<List<Circle>>() {
		@Override
		public void exception(Exception e, ICancelable... cancelables) {
			taskGetCircleList(1);
		}

		@Override
		public void canceled() {

		}

		@Override
		public void success(List<Circle> callback, ICancelable... cancelables) {
			// Replaces the list reference itself; only refreshCircleList, or the later server
			// result, wraps it in a new adapter.
			mTribeList = callback;
			if (mTribeList != null && mTribeList.size() > 0) {
				mHandler.refreshCircleList();
			} else {
				mTribeList = new ArrayList<Circle>();
			}
			taskGetCircleList(1);
		}
	};

	/**
	 * head ,foot 下拉刷新
	 * onScrollListener()监听滑动监听
	 * onItemClickListener()监听item的点击
	 * onHeadRefresh()头部下拉刷新回调
	 * onFootRefresh()尾部下拉刷新回调
	 */
	private ExpandListView.OnRefreshListener refreshListener = new ExpandListView.OnRefreshListener() {
		@Override
		public void onScrollListener(int firstitem, int visibleitem,
				int totalitem) {

		}

		// The position is shifted down by one before indexing, so position 1 opens the first
		// circle; the size check stops positions past the end of whichever list is showing.
		@Override
		public void onItemClickListener(View v, int position) {
			if (isSearchList) {
				if (mTribeListTemp != null && mTribeListTemp.size() > 0
						&& position - 1 < mTribeListTemp.size()) {
					Circle circle = mTribeListTemp.get(position - 1);
					ChatActivity.actionLaunch(mContext, circle);
				}
			} else {
				if (mTribeList != null && mTribeList.size() > 0
						&& position - 1 < mTribeList.size()) {
					Circle circle = mTribeList.get(position - 1);
					ChatActivity.actionLaunch(mContext, circle);
				}
			}
		}

		@Override
		public void onHeadRefresh() {
			// Recommendations are requested again only while the banner is hidden, for example
			// after an empty or failed first load; the circle list always reloads from page 1.
			if (!recommendView.isShown()) {
				taskRecommendCircle(1);
			}
			taskGetCircleList(1);
		}

		@Override
		public void onFootRefresh() {

		}
	};

	/**
	 * All three results are ignored; it exists only to satisfy the removeMessagesOutOfCircles
	 * call.
	 */
	public IDBCallback<Long> removeMessageListener = new IDBCallback<Long>() {
		@Override
		public void exception(Exception e, ICancelable... cancelables) {

		}

		@Override
		public void canceled() {

		}

		@Override
		public void success(Long callback, ICancelable... cancelables) {
		}
	};

	public void closeInput() {
		DeviceUtil.closeKeyboard(mContext, etSearch.getWindowToken());
	}

	/**
	 * Each of these refresh methods runs on the UI thread, so callers may be on any thread, but
	 * mContext must be an Activity for the cast.
	 */
	public void refreshList() {
		((Activity) mContext).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				myTribeListAdapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * Rebuilds the adapter around the list that isSearchList selects, which is how a reorder from
	 * REFRESH_CIRCLE_MESSAGE becomes visible.
	 */
	public void refreshCircleRefreshList() {
		((Activity) mContext).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (isSearchList) {
					myTribeListAdapter = new MyTribeListAdapter(mContext,
							mTribeListTemp);
					mMyTribeList.setAdapter(myTribeListAdapter);
				} else {
					myTribeListAdapter = new MyTribeListAdapter(mContext,
							mTribeList);
					mMyTribeList.setAdapter(myTribeListAdapter);
				}
			}
		});
	}

	public void refreshMessageCountList() {
		((Activity) mContext).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The unread counts must reach the adapter before notifyDataSetChanged so the
				// redraw uses them.
				myTribeListAdapter.setUnReadMsg(msgUnreadCountList);
				myTribeListAdapter.notifyDataSetChanged();
			}
		});

	}

	/**
	 * Builds one dot per recommended circle, 22 by 22 pixels with 5 pixels of side padding, the
	 * first one blue. imageViews must hold a dot for each child switchIndicator walks.
	 */
	private void createIndicator(int size) {
		imageViews = new ImageView[size];
		for (int i = 0; i < size; i++) {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(22,
					22);
			ImageView imageView = new ImageView(mContext);
			imageView.setLayoutParams(params);
			imageView.setPadding(5, 0, 5, 0);
			imageViews[i] = imageView;

			if (i == 0) {
				// 默认选中第一张图片
				imageViews[i].setImageDrawable(getResources().getDrawable(
						R.drawable.point_blue_icon));
			} else {
				imageViews[i].setImageDrawable(getResources().getDrawable(
						R.drawable.point_gary_icon));
			}
			mIndicator.addView(imageViews[i]);
		}
		switchIndicator(0);
	}

	/**
	 * Walks the indicator's children and paints only the dot at position blue; for 5 dots and
	 * position 2, dot 2 is blue and dots 0, 1, 3 and 4 are grey.
	 */
	public void switchIndicator(int position) {
		for (int i = 0; i < mIndicator.getChildCount(); i++) {
			if (position == i) {
				imageViews[i].setImageDrawable(mContext.getResources()
						.getDrawable(R.drawable.point_blue_icon));
			} else {
				imageViews[i].setImageDrawable(mContext.getResources()
						.getDrawable(R.drawable.point_gary_icon));
			}
		}
	}

	/**
	 * Builds one banner page per recommended circle, with its name, description, avatar and, when
	 * appinfo is present, a game icon; without appinfo the game icon is hidden. An empty or null
	 * list hides the whole banner.
	 */
	private void initDataAD() {
		mViews = new ArrayList<>();
		if (mRecommendList != null && mRecommendList.size() > 0) {
			recommendView.setVisibility(View.VISIBLE);
			for (int i = 0; i < mRecommendList.size(); i++) {
				// 获取数据
				final Circle circle = mRecommendList.get(i);
				// 绑定界面
				View view = LayoutInflater.from(mContext).inflate(
						R.layout.layout_mytribeview_item, null);
				ImageView ivAvatar = (ImageView) view
						.findViewById(R.id.iv_avatar);
				TextView tvName = (TextView) view.findViewById(R.id.tv_name);
				TextView tvIntro = (TextView) view.findViewById(R.id.tv_intro);
				ImageView ivGameIcon = (ImageView) view
						.findViewById(R.id.iv_game_icon);
				tvName.setText(circle.circlename);
				tvIntro.setText(circle.description);
				BitmapLoader.load(
						circle.icon,
						ivAvatar,
						R.drawable.default_user_icon,
						R.drawable.default_user_icon,
						65);
				if (circle.appinfo == null) {
					ivGameIcon.setVisibility(View.GONE);
				} else {
					String gameIcon = circle.appinfo.appicon;
					BitmapLoader.load(gameIcon, ivGameIcon,
							R.drawable.default_user_icon,
							R.drawable.default_user_icon);
				}
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (circle != null) {
							// The Gson round trip turns this Circle into the
							// com.briveno.qknbasic.api.entity.Circle that TribeManagerActivity
							// takes, copying fields whose JSON names match; any other field keeps
							// its default value.
							TribeManagerActivity.actionLaunch(mContext, new Gson().fromJson(new Gson().toJson(circle), com.briveno.qknbasic.api.entity.Circle.class), TribeManagerActivity.REQUESTCODE_PUBLIC_TRIBE);
						}
					}
				});
				mViews.add(view);
			}
			ADAdapter = new FindViewAdapter(mContext, mViews);
			ADViewPager.setAdapter(ADAdapter);

			createIndicator(mRecommendList.size());
			switchIndicator(0);
			// The runnable sends a scroll message and then reposts itself every 3000 ms until
			// onDestroyView removes it. The first message goes out at once, so with 3 circles the
			// pages run 1, 2, 0, 1 and so on.
			mScrollHandler.post(new Runnable() {
				@Override
				public void run() {
					Message msg = new Message();
					msg.what = MSG_SCROLL_STATUS;
					mScrollHandler.sendMessage(msg);
					mScrollHandler.postDelayed(this, 3000);
				}
			});
		} else {
			recommendView.setVisibility(View.GONE);
		}
	}

	private static final int MSG_SCROLL_STATUS = 1;
	/**
	 * Created with the fragment, so its messages run on that thread, which is where the pager must
	 * be changed.
	 */
	private Handler mScrollHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_SCROLL_STATUS: {
				if ((mRecommendList == null) && (mRecommendList.size() <= 0))
					break;
				// Moves to the next page and wraps after the last; with a single circle the index
				// stays at 0.
				if (mPointSelectIndex == mRecommendList.size() - 1) {
					mPointSelectIndex = 0;
				} else {
					mPointSelectIndex++;
				}
				ADViewPager.setCurrentItem(mPointSelectIndex);
			}
			}
		}
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 105) {
			if (data != null
					&& data.getStringExtra("type").equals("Contacts")) {
				// Splitting and rejoining gives the same comma-separated numbers, except that
				// String.split drops trailing empty parts, so "a,b," becomes "a,b". The joined
				// numbers go to the system SMS screen with the invite message text.
				String[] tel = data.getStringExtra("telPhone").split(",");
				StringBuilder builder = new StringBuilder();
				for (int i = 0; i < tel.length; i++) {
					if (i == tel.length - 1) {
						builder.append(tel[i]);
					} else {
						builder.append(tel[i]).append(",");
					}
				}
				DeviceUtil.shareSysSMS(mContext, builder.toString(),
						getResources().getString(R.string.msg_content));
			}
		}
	}

	public void taskRecommendCircle(int page) {
		common.api.impl.CircleApi.ParamRecommend params = new common.api.impl.CircleApi.ParamRecommend();
		params.access_token = Users.getAccessToken(mContext);
		params.page = page + "";
		// Asks for 5 recommendations per page, which bounds the banner to that many pages per
		// response.
		params.size = 5 + "";
		common.api.impl.CircleApi.recommend(params, listener, this);
	}

	private ResultCallback<Result<Page<Circle>>> listener = new ResultCallback<Result<Page<Circle>>>() {
		@Override
		protected void onEntityError(Result<Page<Circle>> entity) {
			super.onEntityError(entity);
		}

		@Override
		protected void onEntitySuccess(Result<Page<Circle>> entity) {
			super.onEntitySuccess(entity);
			// Locked on the fragment so only the first successful response of a view fills
			// mRecommendList and builds the banner; later responses return early. A zero total
			// leaves it null, so a head refresh can try again.
			synchronized (TribeFragment.this) {
				if (mRecommendList != null)
					return;
				if (entity.data.total > 0) {
					mRecommendList = new ArrayList<>();
					mRecommendList.addAll(entity.data.list);
					initDataAD();
				}
			}
		}

		@Override
		protected void onException(Exception e, ICancelable... cancelables) {
			super.onException(e, cancelables);
			Toast.makeText(mContext,
					mContext.getResources().getString(R.string.network_error),
					Toast.LENGTH_SHORT).show();
		}
	};

	/**
	 * REFRESH_CIRCLE_MESSAGE reorders the circles and rebuilds the adapter for the current mode.
	 * REFRESH_CIRCLE clears the search, which restores the full list, and refetches page 1.
	 * "TabIndex" only closes the keyboard.
	 */
	class RefreshUI extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(REFRESH_CIRCLE_MESSAGE)) {
				CircleApi.orderByLastMessageTime(mTribeList, TribeFragment.this);
				refreshCircleRefreshList();
			} else if (intent.getAction().equals(REFRESH_CIRCLE)) {
				etSearch.setText("");
				taskGetCircleList(1);
			} else if (intent.getAction().equals("TabIndex")) {
				// 切换标签时关闭键盘
				DeviceUtil.closeKeyboard(mContext, etSearch.getWindowToken());
			}
		}
	}

	/**
	 * Holds the UI updates that the network and cache callbacks need; each one posts its work with
	 * runOnUiThread.
	 */
	class ViewHandler {
		// UI刷新
		public void refreshShowNoDataInfo(final boolean isShow) {
			((Activity) mContext).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (isShow) {
						tvCircleNoData.setVisibility(View.VISIBLE);
					} else {
						tvCircleNoData.setVisibility(View.GONE);
					}
				}
			});
		}

		/**
		 * Used after the cache load: it hides the no-data text and wraps the current mTribeList in
		 * a new adapter.
		 */
		public void refreshCircleList() {
			((Activity) mContext).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mHandler.refreshShowNoDataInfo(false);
					myTribeListAdapter = new MyTribeListAdapter(mContext,
							mTribeList);
					mMyTribeList.setAdapter(myTribeListAdapter);
				}
			});
		}

		public void refreshList() {
			((Activity) mContext).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					myTribeListAdapter.notifyDataSetChanged();
				}
			});
		}
	}
}
