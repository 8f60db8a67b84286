/*
 * Shows the social feed screen: a list with a profile header and five cached feed tabs, namely
 * newest, following and hot under the square, plus friend circle and collection. The radio group
 * and the DynamicTitle indicator set mCheckedId and type, and requestDynamic turns those into
 * currentTag. It then either starts a FeedApi request or rebinds that tab's cached list to the one
 * shared DynamicPlusAdapter. Replies pass through baseCurrSetList, which replaces or appends per
 * tab and turns foot refresh on or off. Like, comment, favorite and delete callbacks reach
 * IDynamicListener and patch the cached lists in place. A broadcast receiver, registered in
 * onCreate and unregistered in onDestroy, switches tabs and refreshes the header, the draft tip
 * and the push-message tip.
 */
package com.briveno.qiekenao.activity.dynamic;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.briveno.qiekenao.QKNApp;
import com.briveno.qiekenao.R;
import com.briveno.qiekenao.ui.BaseFragment;
import com.briveno.qiekenao.activity.SlidingFragment;
import com.briveno.qiekenao.activity.info.UserInfoFragmentActivity;
import com.briveno.qiekenao.adapter.DynamicPlusAdapter;
import com.briveno.qiekenao.Constants;
import com.briveno.qiekenao.support.api.DraftsApi;
import com.briveno.qiekenao.db.api.IDBCallback;
import com.briveno.qiekenao.db.api.NormalPushMessageApi;
import com.briveno.qiekenao.util.DynamicListener;
import com.briveno.qiekenao.util.DynamicUtil;
import com.briveno.qiekenao.util.Users;
import com.briveno.qiekenao.view.DynamicTitle;
import com.briveno.qiekenao.ui.widget.ExpandListView;
import com.briveno.qknbasic.api.FeedApi;
import com.briveno.qknbasic.api.base.ResultCallback;
import com.briveno.qknbasic.api.entity.Comment;
import com.briveno.qknbasic.api.entity.Feed;
import com.briveno.qknbasic.api.entity.LikeInfo;
import com.briveno.qknbasic.api.entity.Page;
import com.briveno.qknbasic.api.entity.User;
import com.briveno.qknbasic.bitmap.BitmapLoader;
import com.briveno.qiekenao.ui.widget.GroupFragmentStatePagerAdapter;
import com.briveno.qiekenao.ui.widget.GroupPagerTab;
import com.briveno.qiekenao.ui.widget.ListDialog;
import com.briveno.qiekenao.ui.widget.MessageToast;
import com.briveno.qiekenao.ui.widget.SimpleListDialog;

import common.database.xmpp.drafts.DBParamFeedAdd;
import common.database.xmpp.xpush.DBNormalPushMessage;
import common.http.entry.Result;
import common.util.ICancelable;
import common.util.Logger;

import java.util.ArrayList;
import java.util.List;
import com.briveno.qiekenao.ui.common.feed.SendDynamicActivity;
import com.briveno.qiekenao.ui.info.DraftBoxActivity;

public class DynamicPlusFragment extends BaseFragment implements GroupPagerTab.IGroupTabTitleCreator {
	
	private static final String TAG = DynamicPlusFragment.class.getSimpleName();
	
	public static final String DTNAMIC_PUSH_NEW_TIP = "dynamic_push_new_tip";
    public static final String DTNAMIC_REFRESH_HEAD = "dynamic_refresh_head";
	/**
	 * Guards the two-step unread-count and latest-message lookup in getUnReadCount, so
	 * mPushMsgCount is written and then used under one lock.
	 */
	private static final Object NEW_PUSH_LOCK = new Object();
	
	public final int DYNAMIC_FRAGMENT_REQUEST_CODE = 3000;
	
	private DynamicPlusAdapter adapter;
	// 最新
	private List<Feed> newestData;
	private List<Feed> followListData;// 关注
	private List<Feed> hotListData;// 热门
	private List<Feed> friendListData;// 朋友圈
	private List<Feed> collectListData;// 收藏
	private RefreshUI refreshUi;
	private ImageView ivLeftNewMsg;
	
	private IDynamicListener dynamicListener;
	
	/**
	 * Start ids are the feedid of the last feed loaded on each tab; 0 asks for the first page, and
	 * any other value asks for the page after that feed.
	 */
	private int newsStartId = 0;
	private int followStartId = 0;
	private int hotStartId = 0;
	private int friendStartId = 0;
	private int collectStartId = 0;
	/**
	 * An IsLoad flag set to true makes the next requestDynamic for that tab hit the network. It is
	 * cleared as soon as the request starts, so later switches back to the tab reuse the cached
	 * list.
	 */
	private boolean newIsLoad = true;
	private boolean followIsLoad = true;
	private boolean hotIsLoad = true;
	private boolean friendIsLoad = true;
	private boolean collectIsLoad = true;
	/**
	 * An IsFirst flag stays true until that tab receives a non-empty reply while on screen; while
	 * it is true, requestDynamic shows an empty list before loading instead of a stale one.
	 */
	private boolean newsIsFirst = true;
	private boolean followIsFirst = true;
	private boolean hotIsFirst = true;
	private boolean friendIsFirst = true;
	private boolean collectIsFirst = true;
	/**
	 * Sub-tab key of the square, sent to FeedApi.publics; requestDynamic maps "date", "follow" and
	 * "hot" to currentTag 1, 2 and 3.
	 */
	private String type = "date";
	private int currentTag = 1;//1-最新，2-关注，3-最火，4-朋友圈，5-收藏


	private ExpandListView mListView;

	private LinearLayout dynamic_head;
    private ImageView cover;
	private ImageView avater;
	private TextView tv_mymane;
	private RadioGroup mGroup;
	private DynamicTitle indicator;
	private ExpandListView.OnRefreshListener refreshListener;
	private LinearLayout llNoMessage;
	private TextView tvNoMessage;

	/**
	 * Holds the radio button id: title_1 is the square, title_2 the friend circle, title_3 the
	 * collection; showNoMessageView also reads it to pick the empty-state text.
	 */
	private int mCheckedId;//动态广场界面 广场、好友圈子、收藏 id
	private ImageView ivDraft;
	private ImageView ivDraftMsgTip;

	private LinearLayout llNewPushTip;
	private ImageView ivPushAvatar;
	private TextView tvPushCount;
	/**
	 * Count of unread push messages, written from the database callback and read both by the tip
	 * text and by the tip's click handler.
	 */
	private int mPushMsgCount;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The receiver is created and registered here rather than with the view, so broadcasts
		// keep arriving across view rebuilds until onDestroy unregisters this same instance.
		refreshUi = new RefreshUI();
        IntentFilter filter = new IntentFilter();
        filter.addAction("refresh_new_message");
        filter.addAction("TabIndex");
        filter.addAction("refresh_draftbox");
        filter.addAction("refresh_dynamic");
        filter.addAction(DTNAMIC_PUSH_NEW_TIP);
        filter.addAction(DTNAMIC_REFRESH_HEAD);
        mContext.registerReceiver(refreshUi, filter);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle arg2) {
		// The inflated layout is wrapped in a fresh FrameLayout; mView keeps the inner layout, and
		// findViewById looks up the list inside it.
		FrameLayout fragmentContainer = new FrameLayout(getContext());
		mView = inflater.inflate(R.layout.activity_dynamic_view, null);
		fragmentContainer.addView(mView);
		// Order matters: views must be found before listeners are attached, and initView must
		// create the lists and adapter before requestDynamic reads them.
		findViewById(inflater);
		setOnClickListener();
		initView();
		requestDynamic();
		return fragmentContainer;
	}
	
	@Override
	public void createGroupTabTitle(ViewPager pager, final ViewGroup pagerTitle, GroupFragmentStatePagerAdapter adapter, int position) {
		// The layer buttons reach the hosting activity when it offers the side layers.
		final SlidingFragment.IOnLayerClickLinstener linstener = getActivity() instanceof SlidingFragment.IOnLayerClickLinstener
				? (SlidingFragment.IOnLayerClickLinstener) getActivity() : null;
		// The title bar is rebuilt each time the pager asks, so earlier children of pagerTitle are
		// cleared before layout_title_plus is inflated into it.
		pagerTitle.removeAllViews();
		View titleView = getContext().getLayoutInflater().inflate(R.layout.layout_title_plus, pagerTitle);
		TextView tvTitle = (TextView)titleView.findViewById(R.id.tv_title);
		ImageView btn_ok = (ImageView)titleView.findViewById(R.id.btn_ok);
		btn_ok.setVisibility(View.VISIBLE);
		ImageView btnOption = (ImageView)titleView.findViewById(R.id.btn_option);
		ImageView btnBack = (ImageView)titleView.findViewById(R.id.btn_back);
		ivLeftNewMsg = (ImageView)titleView.findViewById(R.id.iv_new_msg_left);

		tvTitle.setText(mContext.getString(R.string.menu_title_dynamic));
		// Tapping the title jumps the list back to its first row, which is the profile header.
		tvTitle.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mListView.setSelection(0);
			}
		});
		btnBack.setImageResource(R.drawable.btn_notice_selector);
		btn_ok.setImageResource(R.drawable.btn_edit_selector);
		btnOption.setImageResource(R.drawable.btn_menu_selector);
		pagerTitle.setTag(2130972673, null);
		// ivLeftNewMsg only exists once this title is built, so the unread dot is synced here;
		// updateNewTip skips its work while the view is still null.
		updateNewTip();
		btnBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (linstener != null) linstener.onLayerLeftOption();
				
			}
		});
		
		btn_ok.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The edit button always opens the composer, whichever tab is showing.
				SendDynamicActivity.actionLaunch(mContext, false);
			}
		});
		
		btnOption.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (linstener != null) linstener.onLayerRightOption();
			}
		});
	}
	
	@SuppressLint("InflateParams") private void findViewById(LayoutInflater inflater) {
		// The header and the empty-state view are inflated without a parent. The header is later
		// added as a list header, and llNoMessage is added and removed as a list footer by
		// showNoMessageView.
		dynamic_head = (LinearLayout) inflater.inflate(R.layout.layout_dynamic_head_view, null);
		llNewPushTip = (LinearLayout) dynamic_head.findViewById(R.id.ll_push_new_tip);
		ivPushAvatar = (ImageView) llNewPushTip.findViewById(R.id.iv_new_msg_avatar);
		tvPushCount = (TextView) llNewPushTip.findViewById(R.id.tv_new_tip);
        cover = (ImageView) dynamic_head.findViewById(R.id.iv_info_cover);
		avater = (ImageView) dynamic_head.findViewById(R.id.iv_info_avatar);
		tv_mymane = (TextView) dynamic_head.findViewById(R.id.tv_my_name);
		ivDraft = (ImageView) dynamic_head.findViewById(R.id.iv_draft);
		ivDraftMsgTip = (ImageView) dynamic_head.findViewById(R.id.iv_draft_msg_tip);
		mGroup = (RadioGroup) dynamic_head.findViewById(R.id.simple_radiogroup_title);
		indicator = (DynamicTitle) dynamic_head.findViewById(R.id.indicator);
		mListView = (ExpandListView) mView.findViewById(R.id.mListView);
		llNoMessage = (LinearLayout) inflater.inflate(R.layout.layout_chat_no_message, null);
		tvNoMessage = (TextView) llNoMessage.findViewById(R.id.tv_no_message);
	}

	private void initView() {
		newestData = new ArrayList<>();
		followListData = new ArrayList<>();
		hotListData = new ArrayList<>();
		friendListData = new ArrayList<>();
		collectListData = new ArrayList<>();
		setHead();
		dynamicListener = new IDynamicListener();
		adapter = new DynamicPlusAdapter(mContext, newestData, dynamicListener);
		indicator.setVisibility(View.VISIBLE);
		indicator.setCurrentItem(0);
		currentTag = 1;
		adapter.setTabType(currentTag);
		mListView.addHeaderView(dynamic_head);
		mListView.setAdapter(adapter);
		tvNoMessage.setText(getString(R.string.has_no_dynamic));
		Drawable drawable = getResources().getDrawable(R.drawable.v2_has_no_dynamic);
		drawable.setBounds( 0, 0, 104, 104);
		tvNoMessage.setCompoundDrawables(null, drawable, null, null);
		mCheckedId = R.id.title_1;
		getUnReadCount();
		taskDraftCount();
	}

	@SuppressLint("ResourceAsColor") private void setOnClickListener() {
		// One listener serves the avatar, the push tip and the draft icon by switching on the
		// clicked view id; other ids fall through without action.
		View.OnClickListener listener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.iv_info_avatar:
					UserInfoFragmentActivity.actionLaunch(mContext, Users.getUserid(mContext));
					break;
				case R.id.ll_push_new_tip:
					// The message list gets the current unread count, and the tip is hidden right
					// away. It shows again only when getUnReadCount runs after a
					// DTNAMIC_PUSH_NEW_TIP broadcast.
					DynamicMessageListActivity.actionLaunch(mContext, mPushMsgCount);
					llNewPushTip.setVisibility(View.GONE);
					break;
				case R.id.iv_draft:
					Intent draftintent = new Intent(mContext, DraftBoxActivity.class);
					startActivity(draftintent);
					break;
				default:
					break;
				}
			}
		};
		llNewPushTip.setOnClickListener(listener);
		avater.setOnClickListener(listener);
		ivDraft.setOnClickListener(listener);
		mGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup arg0, int checkedId) {
				// Switching between square, friend circle and collection only changes mCheckedId;
				// requestDynamic then derives currentTag and decides between fetching and showing
				// the cache.
				mCheckedId = checkedId;
				requestDynamic();
				Logger.i(TAG, "mCheckedId======" + mCheckedId);
			}
		});
		
		indicator.setOnTitleChangeListener(new DynamicTitle.ITitleChangeListener() {
			
			@Override
			public void onTitleChange(String status) {
				// A sub-tab change inside the square always applies to the square, so mCheckedId
				// is forced to title_1 before the new type is loaded.
				mCheckedId = R.id.title_1;
				type = status;
				requestDynamic();
				Logger.i(TAG, "mCheckedId======" + mCheckedId);
				Logger.i(TAG, "动态广场" + "---type----------" + type);
			}
		});
		
		refreshListener = new ExpandListView.OnRefreshListener() {
			
			@Override
			public void onScrollListener(int paramInt1, int paramInt2, int paramInt3) {
				
			}
			
			@Override
			public void onItemClickListener(View v, int position) {
				// The tapped row position is shifted by two before it indexes the tab's feed list,
				// so row 2 maps to feed 0. The same shifted index goes to the detail screen as the
				// feed position for later callbacks.
				int mPosition = position - 2;
				Feed mFeed = baseCurrGetFeedID(mPosition);
				if (mFeed != null){
					// On the friend-circle tab, a feed with a positive transid but no trans_info
					// opens no detail screen.
					if (currentTag == 4){
						if (Integer.valueOf(mFeed.transid) > 0 && mFeed.trans_info == null){
							
						}else{
							DynamicDetailsPlusActivity.actionLaunch(mContext, mFeed.feedid, currentTag, mPosition, dynamicListener);
						}
					}else if (currentTag == 5){
						// On the collection tab, a feed whose status_flag or audit_flag is "-1"
						// opens no detail screen.
						if ("-1".equals(mFeed.status_flag) || "-1".equals(mFeed.audit_flag)){
						
						}else{
							DynamicDetailsPlusActivity.actionLaunch(mContext, mFeed.feedid, currentTag, mPosition, dynamicListener);
						}
					}else{
						DynamicDetailsPlusActivity.actionLaunch(mContext, mFeed.feedid, currentTag, mPosition, dynamicListener);
					}
				}
			}
			
			@Override
			public void onHeadRefresh() {
				// Pull-down marks the current tab for reload from start id 0, so baseCurrSetList
				// replaces its list instead of appending.
				baseCurrSetPage(true);
				requestDynamic();
			}
			
			@Override
			public void onFootRefresh() {
				// With no feed loaded on this tab there is no last feedid to continue from.
				if (baseCurrGetFeedID(0) == null) {
					mListView.onRefreshFootComplete();
					return;
				}
				// Uses the last loaded feedid as the next start id; the guard above ensures the
				// list is not empty here.
				baseCurrSetPage(false);
				requestDynamic();
			}
		};
		// Both head and foot refresh start enabled; baseCurrSetList turns foot refresh off once
		// the last page arrives.
		mListView.setonRefreshListener(refreshListener, true, true);
	}
	
	/**
	 * Returns the feed at position in the visible tab's list, or null when the position is past
	 * the end. For example, with 3 newest feeds, position 3 gives null. A negative position is not
	 * checked and would throw.
	 */
	private Feed baseCurrGetFeedID(int position){
		Feed mFeed = null;
		if (currentTag == 1 && newestData.size() > position){
			mFeed = newestData.get(position);
		}else if (currentTag == 2 && followListData.size() > position){
			mFeed = followListData.get(position);
		}else if (currentTag == 3 && hotListData.size() > position){
			mFeed = hotListData.get(position);
		}else if (currentTag == 4 && friendListData.size() > position){
			mFeed = friendListData.get(position);
		}else if (currentTag == 5 && collectListData.size() > position){
			mFeed = collectListData.get(position);
		}
		return mFeed;
	}
	
	/**
	 * Unlike baseCurrGetFeedID, this picks the list by the given tab number rather than
	 * currentTag, and it does not check the range. An unknown tab number returns null.
	 */
	private Feed baseCurrGetFeed(int type, int position){
		Feed mFeed = null;
		if (type == 1){
			mFeed = newestData.get(position);
		}else if(type == 2){
			mFeed = followListData.get(position);
		}else if(type == 3){
			mFeed = hotListData.get(position);
		}else if(type == 4){
			mFeed = friendListData.get(position);
		}else if(type == 5){
			mFeed = collectListData.get(position);
		}
		return mFeed;
	}
	
	/**
	 * Prepares the next request for the visible tab only. Head refresh resets the start id to 0;
	 * foot refresh sets it to the numeric feedid of the last loaded feed. For example, a last
	 * feedid of "1052" gives start id 1052. Both paths set the tab's IsLoad flag so requestDynamic
	 * will fetch.
	 */
	private void baseCurrSetPage(boolean refreshHead) {
		if (refreshHead){
			if (currentTag == 1){
				newIsLoad = true;
				newsStartId = 0;
			}else if (currentTag == 2){
				followIsLoad = true;
				followStartId = 0;
			}else if (currentTag == 3){
				hotIsLoad = true;
				hotStartId = 0;
			}else if (currentTag == 4){
				friendIsLoad = true;
				friendStartId = 0;
			}else if (currentTag == 5){
				collectIsLoad = true;
				collectStartId = 0;
			}
		}else{
			if (currentTag == 1){
				newIsLoad = true;
				// Integer.parseInt throws if the feedid is not a decimal int, and get(size - 1)
				// throws on an empty list.
				newsStartId = Integer.parseInt(newestData.get(newestData.size() - 1).feedid);
			}else if (currentTag == 2){
				followIsLoad = true;
				followStartId = Integer.parseInt(followListData.get(followListData.size() - 1).feedid);
			}else if (currentTag == 3){
				hotIsLoad = true;
				hotStartId = Integer.parseInt(hotListData.get(hotListData.size() - 1).feedid);
			}else if (currentTag == 4){
				friendIsLoad = true;
				friendStartId = Integer.parseInt(friendListData.get(friendListData.size() - 1).feedid);
			}else if (currentTag == 5){
				collectIsLoad = true;
				collectStartId = Integer.parseInt(collectListData.get(collectListData.size() - 1).feedid);
			}
		}
	}

	/**
	 * Fills the header from the stored user profile: cover, nickname and avatar. Each image loader
	 * falls back to its placeholder drawable, and the DTNAMIC_REFRESH_HEAD broadcast repeats this.
	 */
	@SuppressWarnings("deprecation") private void setHead() {
		BitmapLoader.getInstance(mContext, R.drawable.info_view_bg, R.drawable.info_view_bg).loadImageView(cover, Users.getCoverClient(mContext));
		tv_mymane.setText(Users.getNickName(mContext));
		BitmapLoader.getInstance(mContext, R.drawable.default_user_icon, R.drawable.default_user_icon).loadImageView(avater, Users.getAvatar(mContext));
	}
	
	public void updateNewTip(){
		if(ivLeftNewMsg != null){
			// The dot is shown for any positive Constants.NEW_MSG_COUNT and hidden at zero or
			// below.
			if(Constants.NEW_MSG_COUNT > 0){
				ivLeftNewMsg.setVisibility(View.VISIBLE);
			}else{
				ivLeftNewMsg.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 无消息显示
	 */
	@SuppressWarnings("deprecation") private void showNoMessageView(boolean isShown) {
		// Callbacks can arrive after the fragment is detached; with no activity, getString and
		// getResources cannot be used, so nothing is changed.
		if (getActivity() == null) {
			return;
		}
		if (isShown) {
			mListView.setDivider(null);
			Logger.e(TAG, "mListView.getFooterViewsCount()--" + mListView.getFooterViewsCount());
			// Only when the list reports two footers is llNoMessage removed. The shown branch then
			// adds it back, so repeated calls keep a single copy.
			if (mListView.getFooterViewsCount() == 2) {
				mListView.removeFooterView(llNoMessage);
			}
			Drawable drawable = null;
			// The collection tab gets its own empty-state text and image; every other tab uses the
			// no-dynamic ones.
			if (mCheckedId == R.id.title_3) {
				tvNoMessage.setText(getString(R.string.has_no_collect));
				drawable = getResources().getDrawable(R.drawable.v2_has_no_collect);
				
			} else {
				tvNoMessage.setText(getString(R.string.has_no_dynamic));
				drawable = getResources().getDrawable(R.drawable.v2_has_no_dynamic);
			}
			// setCompoundDrawables draws nothing without bounds, so a 104 by 104 box is set before
			// use.
			drawable.setBounds(0, 0, 104, 104);
			tvNoMessage.setCompoundDrawables(null, drawable, null, null);
			mListView.addFooterView(llNoMessage);
		} else {
			mListView.setDivider(mContext.getResources().getDrawable(R.drawable.divider_gray_line));
			if (mListView.getFooterViewsCount() == 2) {
				mListView.removeFooterView(llNoMessage);
			}
		}
	}
	/**
	 * 从网络获取数据
	 */
	private void requestDynamic() {
		// A fetch or a cached rebind happens only for the three known square types or the two
		// other radio ids; any other combination leaves currentTag and the list unchanged.
		if (mCheckedId == R.id.title_1) {
			indicator.setVisibility(View.VISIBLE);
			if("date".equals(type)){
				currentTag = 1;
				if (newsIsFirst){
					showNoMessageView(false);
					adapter.setTabType(currentTag);
					// While the tab has never shown data, an empty list is bound first, so the
					// previous tab's feeds do not linger while the request runs.
					adapter.setDataList(new ArrayList<Feed>());
				}
				if(newIsLoad){
					taskPublics(newsStartId, type, currentTag);
					newIsLoad = false;
				}else{
					// The square tabs only hide the empty view from cache. Unlike the friend and
					// collection tabs below, they never show it here, because an empty cache
					// leaves it as it was.
					if(newestData.size() > 0){
						showNoMessageView(false);
					}
					adapter.setTabType(currentTag);
					adapter.setDataList(newestData);
				}
			}else if("follow".equals(type)){
				currentTag = 2;
				if (followIsFirst){
					showNoMessageView(false);
					adapter.setTabType(currentTag);
					adapter.setDataList(new ArrayList<Feed>());
				}
				if (followIsLoad) {
					followIsLoad = false;
					taskPublics(followStartId, type, currentTag);
				} else {
					if(followListData.size() > 0){
						showNoMessageView(false);
					}
					adapter.setTabType(currentTag);
					adapter.setDataList(followListData);
				}
			}else if("hot".equals(type)){
				currentTag = 3;
				if (hotIsFirst){
					showNoMessageView(false);
					adapter.setTabType(currentTag);
					adapter.setDataList(new ArrayList<Feed>());
				}
				if (hotIsLoad) {
					hotIsLoad = false;
					taskPublics(hotStartId, type, currentTag);
				} else {
					if(hotListData.size() > 0){
						showNoMessageView(false);
					}
					adapter.setTabType(currentTag);
					adapter.setDataList(hotListData);
				}
			}
		} else if (mCheckedId == R.id.title_2) {
			indicator.setVisibility(View.GONE);
			currentTag = 4;
			if (friendIsFirst){
				showNoMessageView(false);
				adapter.setTabType(currentTag);
				adapter.setDataList(new ArrayList<Feed>());
			}
			if (friendIsLoad) {
				friendIsLoad = false;
				taskFriend(friendStartId, currentTag);
			} else {
				// The friend-circle tab sets the empty view from its cached size in both
				// directions: 0 feeds shows it, and any feeds hide it.
				if(friendListData.size() == 0){
					showNoMessageView(true);
				}else{
					showNoMessageView(false);
				}
				adapter.setTabType(currentTag);
				adapter.setDataList(friendListData);
			}
		}else if(mCheckedId == R.id.title_3){
			indicator.setVisibility(View.GONE);
			currentTag = 5;
			if (collectIsFirst){
				showNoMessageView(false);
				adapter.setTabType(currentTag);
				adapter.setDataList(new ArrayList<Feed>());
			}
			if (collectIsLoad) {
				collectIsLoad = false;
				taskFavorite(collectStartId);
			} else {
				if(collectListData.size() == 0){
					showNoMessageView(true);
				}else{
					showNoMessageView(false);
				}
				adapter.setTabType(currentTag);
				adapter.setDataList(collectListData);
			}
		}
		Logger.i(TAG, "currentTag======" + currentTag);
	}
	
	// 获取动态广场
	private void taskPublics(final int start_id, String feedType, final int tag) {
		// Asks for page "1" with a size of "20", counted from start_id. Every callback first ends
		// the matching refresh animation: head when start_id is 0, foot otherwise. Only a
		// successful reply changes data.
		FeedApi.getInstance(mContext).publics("1", "20", "" + start_id, feedType, new ResultCallback<Page<Feed>>() {

			@Override
			public void onException(Result<Page<Feed>> entity) {
				if(start_id == 0){
					mListView.onRefreshHeadComplete();
				}else{
					mListView.onRefreshFootComplete();
				}
			}

			@Override
			public void onEntitySuccess(Result<Page<Feed>> entity) {
				if(start_id == 0){
					mListView.onRefreshHeadComplete();
				}else{
					mListView.onRefreshFootComplete();
				}
				// tag is captured at request time, so a reply that comes back after a tab switch
				// is still filed under the tab that asked for it.
				baseCurrSetList(start_id, tag, entity);
			}

			@Override
			public void onEntityError(Result<Page<Feed>> entity) {
				if(start_id == 0){
					mListView.onRefreshHeadComplete();
				}else{
					mListView.onRefreshFootComplete();
				}
			}
		});
	}
	//朋友圈
	private void taskFriend(final int start_id, final int tag){
		FeedApi.getInstance(mContext).friend("1", "20", "" + start_id, new ResultCallback<Page<Feed>>() {
			@Override
			public void onException(Result<Page<Feed>> entity) {
				if(start_id == 0){
					mListView.onRefreshHeadComplete();
				}else{
					mListView.onRefreshFootComplete();
				}
			}

			@Override
			public void onEntitySuccess(Result<Page<Feed>> entity) {
				if(start_id == 0){
					mListView.onRefreshHeadComplete();
				}else{
					mListView.onRefreshFootComplete();
				}
				// The friend-circle request takes no square type; its reply is filed under the tag
				// captured when it was sent.
				baseCurrSetList(start_id, tag, entity);
			}

			@Override
			public void onEntityError(Result<Page<Feed>> entity) {
				if(start_id == 0){
					mListView.onRefreshHeadComplete();
				}else{
					mListView.onRefreshFootComplete();
				}
			}
		});
	}
	
	//收藏
	private void taskFavorite(final int start_id){
		FeedApi.getInstance(mContext).favorite("1", "20", "" + start_id, new ResultCallback<Page<Feed>>() {
			@Override
			public void onException(Result<Page<Feed>> entity) {
				if(start_id == 0){
					mListView.onRefreshHeadComplete();
				}else{
					mListView.onRefreshFootComplete();
				}
			}

			@Override
			public void onEntitySuccess(Result<Page<Feed>> entity) {
				if(start_id == 0){
					mListView.onRefreshHeadComplete();
				}else{
					mListView.onRefreshFootComplete();
				}
				// Collection replies are always filed under tab 5, whatever tab is showing when
				// they arrive.
				baseCurrSetList(start_id, 5, entity);
			}

			@Override
			public void onEntityError(Result<Page<Feed>> entity) {
				if(start_id == 0){
					mListView.onRefreshHeadComplete();
				}else{
					mListView.onRefreshFootComplete();
				}
			}
		});
	}
	
	/**
	 * A startId of 0 replaces the tab's
	 * list; any other value appends to it. The adapter is rebound only when the response belongs
	 * to the tab still on screen, so a late reply for another tab just fills that tab's cache.
	 */
	private void baseCurrSetList(int startId, int tag, Result<Page<Feed>> entity){
		if (entity.data != null && entity.data.list != null && entity.data.list.size() > 0) {
			// The adapter's tab type follows the visible tab, not the replying one, so the
			// rendering mode matches whatever list ends up bound.
			adapter.setTabType(currentTag);
			if (startId == 0) {
				if (tag == 1) {
					newestData.clear();
					newestData.addAll(entity.data.list);
					if(currentTag == tag){
						newsIsFirst = false;
						adapter.setDataList(newestData);
					}
				}else if(tag == 2){
					followListData.clear();
					followListData.addAll(entity.data.list);
					if(currentTag == tag){
						followIsFirst = false;
						adapter.setDataList(followListData);
					}
				}else if(tag == 3){
					hotListData.clear();
					hotListData.addAll(entity.data.list);
					if(currentTag == tag){
						hotIsFirst = false;
						adapter.setDataList(hotListData);
					}
				}else if(tag == 4){
					friendListData.clear();
					friendListData.addAll(entity.data.list);
					if(currentTag == tag){
						friendIsFirst = false;
						adapter.setDataList(friendListData);
					}
				}else if(tag == 5){
					collectListData.clear();
					collectListData.addAll(entity.data.list);
					if(currentTag == tag){
						collectIsFirst = false;
						adapter.setDataList(collectListData);
					}
				}
				
			} else {
				if (tag == 1) {
					newestData.addAll(entity.data.list);
					if(currentTag == tag){
						newsIsFirst = false;
						adapter.setDataList(newestData);
					}
				}else if(tag == 2){
					followListData.addAll(entity.data.list);
					if(currentTag == tag){
						followIsFirst = false;
						adapter.setDataList(followListData);
					}
				}else if(tag == 3){
					hotListData.addAll(entity.data.list);
					if(currentTag == tag){
						hotIsFirst = false;
						adapter.setDataList(hotListData);
					}
				}else if(tag == 4){
					friendListData.addAll(entity.data.list);
					if(currentTag == tag){
						friendIsFirst = false;
						adapter.setDataList(friendListData);
					}
				}else if(tag == 5){
					collectListData.addAll(entity.data.list);
					if(currentTag == tag){
						collectIsFirst = false;
						adapter.setDataList(collectListData);
					}
				}
			}
			// Foot refresh stays enabled only while pages remain. For example, page 2 of
			// page_total 3 keeps it, and page 3 of 3 turns it off.
			if(entity.data.page >= entity.data.page_total){
				mListView.setonRefreshListener(refreshListener, true, false);
			}else{
				mListView.setonRefreshListener(refreshListener, true, true);
			}
			// Any non-empty reply hides the empty view, even when it was filed for a tab that is
			// not on screen.
			showNoMessageView(false);
		}else{
			if (startId != 0) {
				// An empty next page ends the list: foot refresh is turned off and the loaded feeds stay.
				if (currentTag == tag) {
					mListView.setonRefreshListener(refreshListener, true, false);
				}
			} else {
				// On an empty first page the empty view is shown; only the follow tab, when on
				// screen, also drops its old feeds.
				if(tag == 2 && currentTag == tag){
					followListData.clear();
					adapter.setDataList(followListData);
				}
				showNoMessageView(true);
			}
		}
	}
	
	//点赞成功后的 页面刷新
	private void baseCurrSetLike(int type, int position){
		// Likes are mirrored only into the friend-circle and collection lists. The branch is
		// picked by the visible tab or the callback's tab, and the app-wide "data.user" object is
		// appended as the liker.
		if(currentTag == 4 || type == 4){
			if(friendListData.get(position).like_info != null && friendListData.get(position).like_info.list != null){
				friendListData.get(position).like_info.list.add((User) QKNApp.INSTANCE.getData("data.user"));
			}else{
				// When the feed has no like list yet, a LikeInfo holding just the current user is
				// created, so the adapter can show the liker at once.
				LikeInfo likeInfo = new LikeInfo();
				List<User> likeUserList = new ArrayList<>();
				likeUserList.add((User) QKNApp.INSTANCE.getData("data.user"));
				likeInfo.list = likeUserList;
				friendListData.get(position).like_info = likeInfo;
			}
			// self_like = 1 marks the feed as liked by the current user, whichever branch built
			// the list.
			friendListData.get(position).like_info.self_like = 1;
			baseCurrIsSetData(type);
		}else if(currentTag == 5 || type == 5){
			if(collectListData.get(position).like_info != null && collectListData.get(position).like_info.list != null){
				collectListData.get(position).like_info.list.add((User) QKNApp.INSTANCE.getData("data.user"));
			}else{
				LikeInfo likeInfo = new LikeInfo();
				List<User> likeUserList = new ArrayList<>();
				likeUserList.add((User) QKNApp.INSTANCE.getData("data.user"));
				likeInfo.list = likeUserList;
				collectListData.get(position).like_info = likeInfo;
			}
			collectListData.get(position).like_info.self_like = 1;
			baseCurrIsSetData(type);
		}
	}
	
	//取消赞成功后的 页面刷新
	private void baseCurrSetCanLike(int type, int position){
		// Needs like_info to be non-null on the chosen feed, since self_like is cleared through it
		// before the search.
		List<User> likeUsers = null;
		if(currentTag == 4 || type == 4){
			likeUsers = friendListData.get(position).like_info.list;
			friendListData.get(position).like_info.self_like = 0;
			int k = -1;
			// k stays -1 when no entry matches the current user.
			for (int i = 0; i < likeUsers.size(); i++) {
				if (likeUsers.get(i).userid.equals(Users.getUserid(mContext))) {
					k = i;
					break;
				}
			}
			if (k >= 0) {
				likeUsers.remove(k);
			}
			Logger.d(TAG, "likeUsers:" + likeUsers.size());
			// An emptied like list is stored as null rather than as an empty list.
			if(likeUsers.size() > 0){
				friendListData.get(position).like_info.list = likeUsers;
			}else {
				friendListData.get(position).like_info.list = null;
			}
			baseCurrIsSetData(type);
		}else if(currentTag == 5 || type == 5){
			likeUsers = collectListData.get(position).like_info.list;
			collectListData.get(position).like_info.self_like = 0;
			int k = -1;
			for (int i = 0; i < likeUsers.size(); i++) {
				if (likeUsers.get(i).userid.equals(Users.getUserid(mContext))) {
					k = i;
					break;
				}
			}
			if (k >= 0) {
				likeUsers.remove(k);
			}
			if(likeUsers.size() > 0){
				collectListData.get(position).like_info.list = likeUsers;
			}else {
				collectListData.get(position).like_info.list = null;
			}

			collectListData.get(position).like_info.list = likeUsers;
			baseCurrIsSetData(type);
		}
	}
	//删除动态后的 页面刷新
	private void baseCurrDelDyn(int type, int position){
		// Removes the feed at the given index from the list named by type. This shifts later feeds
		// down by one, so positions held by other screens for later feeds move as well.
		adapter.setTabType(type);
		if(type == 1){
			newestData.remove(position);
		}else if (type == 2) {
			followListData.remove(position);
		}else if(type == 3){
			hotListData.remove(position);
		}else if(type == 4){
			friendListData.remove(position);
		}else if(type == 5){
			collectListData.remove(position);
		}
		baseCurrIsSetData(type);
	}
	
	//收藏成功后的UI刷新
	private void baseCurrSetFav(int type, int position, int favorite_flag){
		// Stores the new favorite_flag (1 for favorite, 0 for cancel) on the feed in place. For
		// the collection tab the feed is removed from the list instead.
		adapter.setTabType(type);
		if(type == 1){
			Feed feed = newestData.get(position);
			feed.favorite_flag = favorite_flag;
			newestData.set(position, feed);
		}else if (type == 2) {
			Feed feed = followListData.get(position);
			feed.favorite_flag = favorite_flag;
			followListData.set(position, feed);
		}else if(type == 3){
			Feed feed = hotListData.get(position);
			feed.favorite_flag = favorite_flag;
			hotListData.set(position, feed);
		}else if(type == 4){
			Feed feed = friendListData.get(position);
			feed.favorite_flag = favorite_flag;
			friendListData.set(position, feed);
		}else if(type == 5){
			collectListData.remove(position);
		}
		baseCurrIsSetData(type);
	}
	
	//修改完毕后通知ui刷新
	private void baseCurrIsSetData(int callBackCurrentTag){
		// Rebinding happens only when the changed tab is the one on screen; edits to hidden tabs
		// stay in their cached lists until requestDynamic shows them.
		if(callBackCurrentTag == currentTag && callBackCurrentTag != 0){
			adapter.setTabType(callBackCurrentTag);
			if(callBackCurrentTag == 1){
				adapter.setDataList(newestData);
			}else if (callBackCurrentTag == 2){
				adapter.setDataList(followListData);
			}else if (callBackCurrentTag == 3){
				adapter.setDataList(hotListData);
			}else if (callBackCurrentTag == 4){
				adapter.setDataList(friendListData);
			}else if (callBackCurrentTag == 5){
				adapter.setDataList(collectListData);
			}
		}
	}	
	
	//更新热聊人数
	private void baseCurrSetHotNumber(int type, int position, String totalNumber){
		// Replaces the feed's cmtcnt string with the total reported by the callback, then rebinds
		// if that tab is visible.
		adapter.setTabType(type);
		if(type == 1){
			Feed feed = newestData.get(position);
			feed.cmtcnt = totalNumber;
			newestData.set(position, feed);
		}else if (type == 2) {
			Feed feed = followListData.get(position);
			feed.cmtcnt = totalNumber;
			followListData.set(position, feed);
		}else if(type == 3){
			Feed feed = hotListData.get(position);
			feed.cmtcnt = totalNumber;
			hotListData.set(position, feed);
		}else if(type == 4){
			Feed feed = friendListData.get(position);
			feed.cmtcnt = totalNumber;
			friendListData.set(position, feed);
		}else if(type == 5){
			Feed feed = collectListData.get(position);
			feed.cmtcnt = totalNumber;
			collectListData.set(position, feed);
		}
		baseCurrIsSetData(type);
	}

	private void getUnReadCount() {
		// Reads the unread count of stored push messages with cmd 2006 for the current user. On
		// success it loads the latest such message and, when one exists, shows the tip with its
		// sender avatar and the count.
		final String uid = Users.getUserid(mContext);
		// The latest-message query is started only after the unread-count query has succeeded, so
		// the tip text never pairs a new avatar with an old count.
		synchronized (NEW_PUSH_LOCK) {
			NormalPushMessageApi.getInstance().countOfStatusReadFromCmd(uid, 2006, new IDBCallback<Long>() {
				@Override
				public void exception(Exception e, ICancelable... tasks) {
				}

				@Override
				public void canceled() {
				}

				@Override
				public void success(Long callback, ICancelable... tasks) {
					Logger.d(TAG, "hyp success:" + callback.intValue());
					// 未读数查询完成后再读取最新推送消息; mPushMsgCount is set before the latest
					// push message is read and shown in the tip.
					synchronized (NEW_PUSH_LOCK) {
						mPushMsgCount = callback.intValue();
						DBNormalPushMessage normalPushMessage = new DBNormalPushMessage();
						normalPushMessage._uid = uid;
						normalPushMessage.cmd = 2006;
						NormalPushMessageApi.getInstance().getDBNormalPushMessage(normalPushMessage, new IDBCallback<DBNormalPushMessage>() {
							@Override public void exception(Exception e, ICancelable... tasks) {
							}

							@Override public void canceled() {
							}

							@Override public void success(final DBNormalPushMessage callback, ICancelable... tasks) {
								Logger.d(TAG, "hyp DBNormalPushMessage:" + callback);
								if (callback != null) {
									// The database callback is not assumed to run on the main
									// thread, so the tip views are updated through runOnUiThread.
									getActivity().runOnUiThread(new Runnable() {
										
										@Override
										public void run() {
											llNewPushTip.setVisibility(View.VISIBLE);
											String avatarUrl = callback.from_avatar;
											tvPushCount.setText(mPushMsgCount + "条新消息");
											BitmapLoader.getInstance(mContext, R.drawable.default_user_icon, R.drawable.default_user_icon).loadImageView(ivPushAvatar, avatarUrl);
										}
									});
								}
							}
						});
					}
				}
			});
		}
	}

	/**
	 * Counts the user's saved drafts and shows the draft dot for any count above zero; the
	 * refresh_draftbox broadcast runs this again.
	 */
	private void taskDraftCount() {
		DraftsApi draftApi = DraftsApi.getInstance();
		DBParamFeedAdd param = new DBParamFeedAdd();
		param._uid = Users.getUserid(mContext);
		draftApi.countOf(DBParamFeedAdd.class, param, new IDBCallback.SimpleDBCallback<Long>() {
			@Override
			public void onException(Exception e, ICancelable... observers) {
				super.onException(e, observers);
			}

			@Override
			public void onCanceled() {
				super.onCanceled();
			}

			@Override
			public void onSuccess(Long callback, ICancelable... observers) {
				super.onSuccess(callback, observers);
				if (callback > 0) {
					ivDraftMsgTip.setVisibility(View.VISIBLE);
				} else {
					ivDraftMsgTip.setVisibility(View.GONE);
				}
			}
		});
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregisters the same receiver instance that onCreate registered, matching its lifetime
		// to the fragment's.
		if (refreshUi != null) {
			mContext.unregisterReceiver(refreshUi);
		}
	}

	class RefreshUI extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// privacy_flag "1" sends the screen to the square's newest tab and marks it for
			// reload; "0" sends it to the friend circle. Any other value or a missing extra
			// changes nothing.
			if (intent.getAction().equals("refresh_dynamic")) {
				String privacy_flag = intent.getStringExtra("privacy_flag");
				if (privacy_flag != null && "1".equals(privacy_flag)) {
					currentTag = 1;
					type = "date";
					newIsLoad = true;
					indicator.setCurrentItem(0);
					// Checking a different radio button fires onCheckedChanged, which calls
					// requestDynamic.
					if (mGroup.getCheckedRadioButtonId() != R.id.title_1) {
						mGroup.check(R.id.title_1);
					}
				} else if (privacy_flag != null && "0".equals(privacy_flag)) {
					currentTag = 4;
					mCheckedId = R.id.title_2;
					friendIsLoad = true;
					// RadioGroup.check on the button that is already checked does not notify the
					// listener, so requestDynamic is called directly in that case.
					if (mGroup.getCheckedRadioButtonId() == R.id.title_2) {
						requestDynamic();
					} else {
						mGroup.check(R.id.title_2);
					}
				}
			}else if (intent.getAction().equals("refresh_new_message")) {
				updateNewTip();
			}else if(intent.getAction().equals(DTNAMIC_PUSH_NEW_TIP)){
				getUnReadCount();
			}else if(intent.getAction().equals(DTNAMIC_REFRESH_HEAD)){
				setHead();
			}else if(intent.getAction().equals("refresh_draftbox")){
				taskDraftCount();
			}
		
		}
	}
	

	/**
	 * Receives item actions from the adapter and the detail screen. Each carries the tab number
	 * and feed position it was issued for, and applies the change to that tab's cached list.
	 */
	public class IDynamicListener extends DynamicListener{
		
		@Override
		public void favorite(int type, int position, String feedId) {
			baseCurrSetFav(type, position, 1);
		}

		@Override
		public void cancelFavorite(int type, int position, String feedId) {
			baseCurrSetFav(type, position, 0);
		}

		@Override
		public void trans(int type, int position, String feedId) {
			MessageToast.showToast(mContext.getString(R.string.forward_success), Toast.LENGTH_SHORT);
		}

		@Override
		public void report(int type, int position, String feedId) {
			MessageToast.showToast(mContext.getString(R.string.reported), Toast.LENGTH_SHORT);
		}

		@Override
		public void deleteComment(int type, int feedPosition, int feedComPosition, String cmtId) {
			Logger.i(TAG, "deleteComment---type--" + type + "----feedPosition---" + feedPosition + "---feedCommPosition---" + feedComPosition);
			baseCurrDelCom(type, feedPosition, feedComPosition, cmtId);
		}
		
		@Override
		public void getMoreCommentList(int type, String feedId, int feedPosition, List<Comment> list) {
			// More comments are appended only for the friend-circle and collection tabs, since
			// only their lists are patched here.
			if (type == 4) {
				friendListData.get(feedPosition).cmtlist.list.addAll(list);
				baseCurrIsSetData(type);
			} else if (type == 5) {
				collectListData.get(feedPosition).cmtlist.list.addAll(list);
				baseCurrIsSetData(type);
			}
			
		}

		@Override
		public void onHotHellNumber(int type, int position, String totalComment,String feedId) {
			baseCurrSetHotNumber(type, position, totalComment);
		}

		@Override
		public void deleteSubject(int type, int position, String feedId) {
			Logger.i(TAG, "deleteSubject   position---" + position + "-----------type---" + type);
			baseCurrDelDyn(type, position);	
		}
		
		@Override
		public void comNickClick(String userId) {
			UserInfoFragmentActivity.actionLaunch(mContext, userId);
		}

		@Override
		public void comReplNickClick(String replyUserId) {
			UserInfoFragmentActivity.actionLaunch(mContext, replyUserId);
		}

		@Override
		public void ComContentClick(int type, String feedId, int feedPositon, int feedCommPosition, String feedCommUserId) {
			Logger.i(TAG, "ComContentClick---type--" + type + "----feedPosition---" + feedPositon + "---feedCommPosition---" + feedCommPosition);
			// A tap on one's own comment offers to delete it, passing its real comment id. A tap
			// on anyone else's offers a reply, with "0" as the id.
			if (feedCommUserId.equals(Users.getUserid(mContext))) {
				commentDialog(1, type, feedId, baseCurrGetFeed(type, feedPositon).cmtlist.list.get(feedCommPosition).id,
							feedPositon, feedCommPosition);
			} else {
				commentDialog(2, type, feedId, "0", feedPositon, feedCommPosition);
			}	
		}
		
		@Override
		public void like(int type, int position, String feedId) {
			Logger.i(TAG, "like   position---" + position + "-----------type---" + type);
			baseCurrSetLike(type, position);
		}
		
		@Override
		public void cancelLike(int type, int position, String feedId) {
			Logger.i(TAG, "cancelLike   position---" + position + "-----------type---" + type);
			baseCurrSetCanLike(type, position);
		}

		@Override
		public void addCommentOrReply(int type, int position, Comment comment) {
			Logger.i(TAG, "addCommentOrReply   position---" + position + "-----------type---" + type + "---comment---" + comment);
			baseCurrentSetComm(type, position, comment);
		}
		
		private void baseCurrDelCom(int type, int feedPosition, int feedComPosition, String cmtId){
			if (type == 4){
				List<Comment> mCommList = friendListData.get(feedPosition).cmtlist.list;
				Logger.i(TAG, "deleteComment   feedPosition---" + feedPosition + "----type---" + type + "----feedComPosition--" + feedComPosition + "--mCommList==" + mCommList);
				// The comment is removed only when the index is within the feed's current comment
				// list. A list that becomes empty is stored as null, and the visible tab is
				// rebound either way.
				if (mCommList != null && mCommList.size() > feedComPosition){
					mCommList.remove(feedComPosition);
					if(mCommList.size() > 0){
						friendListData.get(feedPosition).cmtlist.list = mCommList;
					}else{
						friendListData.get(feedPosition).cmtlist.list = null;
					}
				}
				baseCurrIsSetData(type);
			}else if (type == 5){
				List<Comment> mCommList = collectListData.get(feedPosition).cmtlist.list;
				Logger.i(TAG, "deleteComment   feedPosition---" + feedPosition + "----type---" + type + "----feedComPosition--" + feedComPosition + "--mCommList==" + mCommList);
				if (mCommList != null && mCommList.size() > feedComPosition){
					mCommList.remove(feedComPosition);
					if(mCommList.size() > 0){
						collectListData.get(feedPosition).cmtlist.list = mCommList;
					}else{
						collectListData.get(feedPosition).cmtlist.list = null;
					}
				}
				baseCurrIsSetData(type);
			}
		}
		
		private void baseCurrentSetComm(int type, int position, Comment comment){
			if (type == 4){
				Page<Comment> pageComm = friendListData.get(position).cmtlist;
				if (pageComm != null){
					List<Comment> commList = pageComm.list;
					if (commList == null){
						commList = new ArrayList<Comment>();
					}
					// A new comment or reply is inserted at index 0, so it is listed first.
					commList.add(0, comment);
					friendListData.get(position).cmtlist.list = commList;
				}else{
					// A feed with no comment page gets one holding just this comment, with
					// page_total 1, total 1 and size 20.
					Page<Comment> pageComm1 = new Page<Comment>();
					List<Comment> commentList = new ArrayList<Comment>();
					commentList.add(comment);
					pageComm1.list = commentList;
					pageComm1.page_total = 1;
					pageComm1.total = 1;
					pageComm1.size = 20;
					friendListData.get(position).cmtlist = pageComm1;
				}
				baseCurrIsSetData(type);
			}else if(type == 5){
				Page<Comment> pageComm = collectListData.get(position).cmtlist;
				if (pageComm != null){
					List<Comment> commList = pageComm.list;
					if (commList == null){
						commList = new ArrayList<Comment>();
					}
					commList.add(0, comment);
					collectListData.get(position).cmtlist.list = commList;
				}else{
					Page<Comment> pageComm1 = new Page<Comment>();
					List<Comment> commentList = new ArrayList<Comment>();
					commentList.add(comment);
					pageComm1.list = commentList;
					pageComm1.page_total = 1;
					pageComm1.total = 1;
					pageComm1.size = 20;
					collectListData.get(position).cmtlist = pageComm1;
				}
				baseCurrIsSetData(type);
			}
		}

		
		private void commentDialog(final int type, final int tab, final String feedId, final String cmtid,
				final int feedPositon, final int feedCommPosition) {
			// Ok comes first, so list position 0 confirms and any other position only closes the
			// dialog.
			String[] items = { getResources().getString(R.string.ok), getResources().getString(R.string.cancel) };
			String title = null;
			if (type == 1) {
				title = getResources().getString(R.string.confirm_delete_comment);
			} else {
				title = getResources().getString(R.string.confirm_reply_comment);
			}
			SimpleListDialog dialog = new SimpleListDialog(mContext, title, items, new ListDialog.IOnListItemClickListener() {
				@Override
				public void onListItemClick(ListDialog dialog, int position) {
					dialog.dismiss();
					switch (position) {
					case 0:
						if (type == 1) {
							// 删除评论
							DynamicUtil.deleteComment(mContext, cmtid, tab, feedPositon, feedCommPosition, dynamicListener);
						} else {
							// 回复的话进入详情

							Feed feed = baseCurrGetFeed(tab, feedPositon);
							// This local cmtid shadows the parameter. It stays empty unless the
							// feed and its comment list are found, and then it takes the tapped
							// comment's id and author as the reply target.
							String cmtid = "";
							String replyuserid = "";
							Comment comment = null;
							if (feed != null && feed.cmtlist != null && feed.cmtlist.list != null) {
								comment = feed.cmtlist.list.get(feedCommPosition);
								cmtid = comment.id;
								replyuserid = comment.userid;
							}
							if (comment != null){
								DynamicDetailsPlusActivity.actionLaunch(mContext, feedId, tab, feedPositon, cmtid, replyuserid, comment.userinfo, dynamicListener);
							}else{
								DynamicDetailsPlusActivity.actionLaunch(mContext, feedId, tab, feedPositon, cmtid, replyuserid, null, dynamicListener);
							}
							
						}
						break;
					default:
						break;
					}
				}
			});

			// The title is set again after construction and given the slight gray text style
			// before the dialog is shown.
			dialog.getTitleView().setText(title);
			dialog.getTitleView().setTextAppearance(mContext, R.style.Text_Gray_Slight);
			dialog.show();
		}
	}
}
