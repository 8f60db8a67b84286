/*
 * Shows a single feed post with its author header, images, forum link, liker names and a paged
 * list of replies. From this screen the user can like, reply, share to WeChat, and run owner or
 * admin actions on the post. The feed comes from the launch Intent, or from ThreadApi.getDyDetail
 * when only a thread id is passed. After that, initView fills the header and starts getLikeList
 * and getPostList. Server actions go through DynamicUtil with the inner DynamicDetailListener as
 * callback, which updates mFeed and the views, then forwards changes to the static
 * mDynamicListener with feedPosition. Paging state lives in sort and start_id. The reply target
 * fields are set by list callbacks before the popup's send button reads them.
 */
package com.briveno.qiekenao.ui.home;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.briveno.qiekenao.R;
import com.briveno.qiekenao.adapter.CardsAnimationAdapter;
import com.briveno.qiekenao.adapter.DynamicDetialAdapter;
import com.briveno.qiekenao.adapter.FaceViewPagerAdapter;
import com.briveno.qiekenao.adapter.FeedContentImgAdapter;
import com.briveno.qiekenao.bean.FaceEntity;
import com.briveno.qiekenao.ui.BaseFlingBackActivity;
import com.briveno.qiekenao.ui.game.forum.GameForumActivitys;
import com.briveno.qiekenao.ui.info.PersonalHomeActivity;
import com.briveno.qiekenao.ui.widget.AutoCloseEditText;
import com.briveno.qiekenao.ui.widget.CustomDialog;
import com.briveno.qiekenao.ui.widget.CustomDialogPlus;
import com.briveno.qiekenao.ui.widget.DrawableLeftTextView;
import com.briveno.qiekenao.ui.widget.ExpandListView;
import com.briveno.qiekenao.ui.widget.FixedGridView;
import com.briveno.qiekenao.ui.widget.ListDialog;
import com.briveno.qiekenao.ui.widget.MessageToast;
import com.briveno.qiekenao.ui.widget.SimpleListDialog;
import com.briveno.qiekenao.ui.widget.SmileFacePagerView;
import com.briveno.qiekenao.util.ClientUtil;
import com.briveno.qiekenao.util.DeviceUtil;
import com.briveno.qiekenao.util.DynamicListener;
import com.briveno.qiekenao.util.DynamicUtil;
import com.briveno.qiekenao.util.FaceUtil;
import com.briveno.qiekenao.util.FeedUtil;
import com.briveno.qiekenao.util.FileUtils;
import com.briveno.qiekenao.util.MD5Util;
import com.briveno.qiekenao.util.StringUtil;
import com.briveno.qiekenao.util.UserHelper;
import com.briveno.qiekenao.wxapi.WXEntryActivity;
import com.briveno.qiekenao.wxapi.WXObjectModel;
import com.briveno.qknbasic.api.ThreadApi;
import com.briveno.qknbasic.api.base.ResultCallback;
import com.briveno.qknbasic.api.entity.Comment;
import com.briveno.qknbasic.api.entity.Feed;
import com.briveno.qknbasic.api.entity.Forum;
import com.briveno.qknbasic.api.entity.Page;
import com.briveno.qknbasic.api.entity.Post;
import com.briveno.qknbasic.api.entity.User;
import com.briveno.qknbasic.bitmap.BitmapLoader;
import com.briveno.qknbasic.bitmap.util.BitmapUtil;
import com.nhaarman.listviewanimations.swinginadapters.AnimationAdapter;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import common.http.entry.Result;
import common.util.FilenameUtil;
import common.util.Logger;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/***
 * @Description: 动态详情
 * 
 */
public class DynamicDetailActivity extends BaseFlingBackActivity implements IWXAPIEventHandler{
	protected static final String TAG = "DynamicDetailActivity";
	private static DynamicListener mDynamicListener;
	@InjectView(R.id.in_bottom_terminal) LinearLayout in_bottom_terminal;
	@InjectView(R.id.mPullToRefreshLayout) SwipeRefreshLayout mPullToRefreshLayout;
	@InjectView(R.id.tv_comment) DrawableLeftTextView tv_comment;
	@InjectView(R.id.iv_praise) ImageView iv_praise;
	@InjectView(R.id.ll_praise) LinearLayout ll_praise;
	@InjectView(R.id.tv_chat_number) DrawableLeftTextView tv_chat_number;
	@InjectView(R.id.mListView) ExpandListView mListView;
	@InjectView(R.id.tv_praise_number) TextView tv_praise_number;
	@InjectView(R.id.tv_title) TextView tv_title;
	@InjectView(R.id.btn_option) Button btn_option;
	@InjectView(R.id.btn_back) Button btn_back;
	private ExpandListView.OnRefreshListener refreshListener;
	private View headView;
	private List<Post> mList;
	private List<User> likeList;//赞的列表
	private DynamicDetialAdapter mAdapter;
	/**
	 * Holds "asc" when mFeed.order is 0 and "desc" otherwise. It is set again before every
	 * first-page or load-more request.
	 */
	private String sort = null;
	/**
	 * A value of "0" means fetch the first page and replace mList. Any other value is the id of
	 * the last loaded reply, and the results are appended after it.
	 */
	private String start_id = "0";
	private LinearLayout llNoMessage;
	private Feed mFeed;
	/**
	 * This is the feed's index in the launching list. It is passed back through every DynamicUtil
	 * call and mDynamicListener callback so the caller can update its own row.
	 */
	private int feedPosition;
	/**
	 * Wraps the header view inflated in onCreate; every header field written by the set* methods
	 * lives here.
	 */
	DyTitleHolderView holder;
	private PopupWindow popupWindow;
	private CustomDialog reportDialog;
	private SimpleListDialog isDelDialog;
	private Handler handler;
	private View.OnClickListener listener;
	private SmileFacePagerView.SmileFaceListener smileFaceListener;
	private ImageView iv_toolbar_emoji;
	private ViewPager vp_face;
	private ArrayList<View> mViewArrayList;
	private AutoCloseEditText et_dynamic_feed;
	private Button btn_send;
	private CustomDialogPlus shareDialog;//分享的
	IWXAPI api;
	WXObjectModel mWXObjectModel;
	private SimpleListDialog dyOperiatorDialog;
	private String currLoginUserId;
	/**
	 * Created and registered on the first tap of the comment entry, and unregistered in onDestroy
	 * only if it exists.
	 */
	private RefreshHotReceiver refreshHotReceiver;
	private String replyid = "0"; //回復的id
	private String replyuserid = "0"; //回復的用戶
	/**
	 * This is the index in mList of the reply being answered or deleted. It is set by the adapter
	 * callbacks before the popup or delete dialog uses it.
	 */
	public int postPosition;//回复评论员时的位置
	private DynamicDetailListener mDynamicDetailListener;
	private String postId;
	
	/**
	 * Launches the detail screen for a feed that is already loaded. The listener is kept in a
	 * static field, so the last launch wins. It must be set before onCreate, because
	 * setPraiseAndComNum calls it with no null check.
	 */
	public static void actionLaunch(Context ct,Feed mFeed,int pos,DynamicListener lis){
		Intent i = new Intent(ct,DynamicDetailActivity.class);
		i.putExtra("feed", mFeed);
		i.putExtra("position", pos);
		mDynamicListener = lis;
		((Activity)ct).startActivity(i);
	}
	
	/**
	 * This overload passes only the thread id, so initViewPerfor finds no feed and fetches it
	 * before building the screen.
	 */
	public static void actionLaunch(Context ct,String threadid,int pos,DynamicListener lis){
		Intent i = new Intent(ct,DynamicDetailActivity.class);
		i.putExtra("threadid", threadid);
		i.putExtra("position", pos);
		mDynamicListener = lis;
		((Activity)ct).startActivity(i);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The order matters here. The header must be inflated and bound into holder, and the
		// activity's views injected, before initViewPerfor, because initView writes into both sets
		// of views.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_dynamic_detail);
		headView = LayoutInflater.from(mContext).inflate(R.layout.layout_dynamic_detail_headview, null);
		holder = new DyTitleHolderView(headView);
		ButterKnife.inject(this);
		initViewPerfor();
	}
	
	/**
	 * This chooses between two startup paths. When the Intent carries no Feed, the bottom bar and
	 * option button are held back and a spinner runs until getDynamicInfo returns. The back button
	 * gets its own listener on this path because the shared click listener is only wired inside
	 * initView.
	 */
	private void initViewPerfor(){
		mFeed = (Feed) getIntent().getSerializableExtra("feed");
		if(mFeed==null) {//从个人中心跳转的需要重新请求数据
			// Pull-to-refresh is wired early on this path. Its onRefresh does nothing until mFeed
			// has been set.
			setOnRefreshListener();
			btn_back.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			btn_option.setVisibility(View.INVISIBLE);
			mPullToRefreshLayout.setRefreshing(true);
			in_bottom_terminal.setVisibility(View.GONE);
			btn_option.setEnabled(false);
			getDynamicInfo(getIntent().getStringExtra("threadid"));
		}else{//有完整信息（包括首页帖子的跳转）
			initView();
		}
	}

	/**
	 * On success with data, this restores the bottom bar and option button and runs initView. If
	 * the data is null, the spinner stops and the screen stays empty. Errors and exceptions only
	 * stop the spinner and show a toast.
	 */
	private void getDynamicInfo(String threadid){
		ThreadApi.getInstance(mContext).getDyDetail(threadid, new ResultCallback<Feed>() {
			@Override
			public void onEntitySuccess(Result<Feed> entity) {
				mPullToRefreshLayout.setRefreshing(false);
				if(entity.data!=null){
					mFeed = entity.data;
					in_bottom_terminal.setVisibility(View.VISIBLE);
					btn_option.setEnabled(true);
					initView();
				}
			}

			@Override
			public void onEntityError(Result<Feed> err) {
				mPullToRefreshLayout.setRefreshing(false);
				MessageToast.showToast(err.error_msg, Toast.LENGTH_SHORT);
			}

			@Override
			public void onException(Result<Feed> e) {
				mPullToRefreshLayout.setRefreshing(false);
				MessageToast.showToast(getString(R.string.network_error), Toast.LENGTH_SHORT);
			}
		});
	}

	/**
	 * The header is filled from mFeed before setOnClickListener attaches it to the list and
	 * creates refreshListener. That step must come before getPostList, whose success path
	 * re-registers refreshListener. setPraiseName runs here with an empty likeList, so the liker
	 * row stays hidden until getLikeList answers.
	 */
	private void initView(){
		//intent跳转
		feedPosition = getIntent().getIntExtra("position", 0);
		// currLoginUserId decides which option menu is shown and how the user's own entry is found
		// in likeList.
		currLoginUserId = UserHelper.mUser.userid;
		if(mFeed.order==0){//评论排序
			sort="asc";
		}else{
			sort="desc";
		}
		likeList = new ArrayList<User>();
		mList = new ArrayList<Post>();
		mViewArrayList = new ArrayList<View>();//表情图片集合
		mDynamicDetailListener = new DynamicDetailListener();
		mAdapter = new DynamicDetialAdapter(mContext, mList,mFeed,mDynamicDetailListener);
        tv_title.setText(getString(R.string.dynamic_details_title));
        btn_option.setVisibility(View.VISIBLE);
        btn_option.setBackgroundResource(R.drawable.btn_more_selector);
        //评论为空显示
  		llNoMessage = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.layout_chat_no_message, null);
  		TextView tvNoMessage = (TextView) llNoMessage.findViewById(R.id.tv_no_message);
  		tvNoMessage.setText(getString(R.string.rob_sofa));
  		//填充数据
        setHeadInfo();
        setContent();
        setGamePrefecture();
        setPraiseAndComNum();
        setPraiseName();
        setOnClickListener();
        getLikeList();
        getPostList();
	}
	/**
	 * 所有设置监听的地方
	 */
	private void setOnClickListener() {
//		表情图片GridView对应的监听器
		smileFaceListener = new SmileFacePagerView.SmileFaceListener() {
			//选择表情OnItemClick事件回调接口，viewPosition是当前ViewPager的positon，基于0开始；position是当前表情所点击的position，基于1开始
			@Override
			public void onSelectedFace(int viewPosition, int position) {
				// Each emoji page holds 20 faces, so the global index is page*20 + position. For
				// example, page 1 with position 3 selects entry 23 of both the face code array and
				// FeedUtil.mThumbIds. The spannable is inserted at the cursor, not appended.
				int page = vp_face.getCurrentItem();
				et_dynamic_feed.getText().insert(et_dynamic_feed.getSelectionStart(), FeedUtil.getSpannableString(mContext, ((FaceEntity) FeedUtil.getfacEntity(mContext).get(0)).getFaces()[page * 20 + position], FeedUtil.mThumbIds[page * 20 + position]));
			}
		};
		//为listview设置刷新监听
		refreshListener = new ExpandListView.OnRefreshListener() {
			//Listview 滚动监听
			
			@Override
			public void onScrollListener(int firstitem, int visibleitem, int totalitem) {
			}
			//getview点击回调，全部评论item下标为pos-1 ; 前两条为pos-1
			@Override
			public void onItemClickListener(View v, int pos) {
				Logger.i(TAG, "listview---position--"+pos);
			}
			//listview 下拉刷新
			@Override
			public void onHeadRefresh() {
			}
			//listview 加载更多
			@Override
			public void onFootRefresh() {
				// Load-more continues from the last item of the loaded list in either order. mList
				// must not be empty here.
				if(mFeed.order == 0){
					DynamicDetailActivity.this.sort="asc";
				}else{
				DynamicDetailActivity.this.sort="desc";
				}
				// For example, if the last loaded reply has id "8812", start_id becomes "8812"
				// instead of "0". getPostList then appends the next 20 replies rather than
				// clearing the list.
				DynamicDetailActivity.this.start_id=mList.get(mList.size()-1).id;
				getPostList();
			}
		};
		// The ListView receives the animating wrapper, while all data changes are announced on
		// mAdapter itself.
		AnimationAdapter animationAdapter = new CardsAnimationAdapter(mAdapter);
		animationAdapter.setAbsListView(mListView);
		// The header is added before setAdapter, which ListView requires for header views on older
		// platform versions.
		mListView.addHeaderView(headView);
		mListView.setAdapter(animationAdapter);
		mListView.setDivider(null);
		// The third flag starts off here. getPostList turns it on only when the server reports
		// more pages remaining.
		mListView.setonRefreshListener(refreshListener, false,false);
		// On the path that launches with a feed, this is the only registration. On the thread-id
		// path it replaces the listener set earlier with an equivalent one.
		setOnRefreshListener();
		// One listener serves the title bar, bottom bar, header views, empty-state footer and
		// reply popup, dispatching on view id. The popup's emoji and send buttons get it later, in
		// initPopWindow.
		listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
					case R.id.iv_avatar:
					case R.id.tv_nickname:
						PersonalHomeActivity.actionLaunch(mContext,mFeed.userid+"");
						break;
					case R.id.btn_back:
						finish();
						break;
					case R.id.btn_option:
						initDyOperatorDialog();
						break;
					case R.id.btn_send:
						String content = et_dynamic_feed.getText().toString();
						// The reply target comes from postId, replyid, replyuserid and
						// postPosition, as last set by replyToReplyClick or commReplyClick. On
						// success, addComOrReplySuc clears the input and closes the popup.
						DynamicUtil.addComOrReply(mContext, postId, content, replyid, replyuserid, postPosition, mDynamicDetailListener);
						break;
					case R.id.ll_no_data:
					case R.id.tv_comment:
						//注册评论刷新动态的广播
						if(refreshHotReceiver == null){
							// The receiver is registered once and kept until onDestroy. A
							// "refresh_dynamic" broadcast with type "1", sent after a new reply,
							// then reloads the first page.
							refreshHotReceiver = new RefreshHotReceiver();
							IntentFilter filter = new IntentFilter("refresh_dynamic");
							mContext.registerReceiver(refreshHotReceiver,filter);
						}
						PostAddActivity.actionLaunch(mContext, mFeed);
						break;
					case R.id.iv_toolbar_emoji:
						// The keyboard is closed before the face pager is toggled, so the two are
						// not shown at the same time.
						DeviceUtil.closeKeyboard(mContext, et_dynamic_feed.getWindowToken());
						if (vp_face.getVisibility() == View.VISIBLE) {
							vp_face.setVisibility(View.GONE);
						} else {
							vp_face.setVisibility(View.VISIBLE);
						}
						break;
					case R.id.rl_app_part://游戏专区
						GameForumActivitys.actionLaunch(mContext,mFeed.foruminfo.id,null);
						break;
					case R.id.ll_praise:
				       case R.id.tv_praise_number:
						Animation animation = AnimationUtils.loadAnimation(mContext,R.anim.praise_scale);
						iv_praise.startAnimation(animation);
						// A like_flag of -1 means the user has not liked the post, so the tap adds
						// a like; any other value removes it.
						if (mFeed.like_flag == -1) {
							addLike();
						} else {
							delLike();
						}
	
					default:
						break;
				}
			}
		};
        btn_back.setOnClickListener(listener);
        btn_option.setOnClickListener(listener);
        tv_comment.setOnClickListener(listener);
        tv_praise_number.setOnClickListener(listener);
        ll_praise.setOnClickListener(listener);
        holder.iv_avatar.setOnClickListener(listener);
        holder.tv_nickname.setOnClickListener(listener);
        holder.rl_app_part.setOnClickListener(listener);
        llNoMessage.setOnClickListener(listener);

	}
	
	/**
	 * Every pull restarts from the first page, with start_id "0" and sort taken from the current
	 * mFeed.order.
	 */
	private void setOnRefreshListener() {
		SwipeRefreshLayout.OnRefreshListener onPullRefreshListener = new SwipeRefreshLayout.OnRefreshListener(){
			@Override
			public void onRefresh() {
				//每次下拉刷新时将sort还原
				if(mFeed!=null){
					if(mFeed.order == 0){
						DynamicDetailActivity.this.sort="asc";
					}else{
						DynamicDetailActivity.this.sort="desc";
					}
					DynamicDetailActivity.this.start_id="0";
					getPostList();
				}
				
			}
		};
		mPullToRefreshLayout.setColorScheme(R.color.Pull_Purple, R.color.Pull_Blue,R.color.Pull_Green, R.color.Pull_Yellow);
		mPullToRefreshLayout.setOnRefreshListener(onPullRefreshListener);
	}
	
	/**
	 * The menu is rebuilt on every open from current flags, in three layouts. Non-admin owners get
	 * 5 items, non-admin viewers get 5, and forum admins (admin_flag 1 or 2) get 8. Labels are
	 * swapped in place: for example, favorite_flag 1 shows "remove favorite" at the same index.
	 * The click handler repeats the same role tests to map an index back to an action, so the
	 * arrays and the switch must change together. For example, index 3 reports for a viewer but
	 * toggles order for the owner. The trailing cancel index matches no action.
	 */
	private void initDyOperatorDialog(){
		String title = mContext.getResources().getString(R.string.select_options);
		final Forum forum = mFeed.foruminfo;
		final String[] items ;
		if(forum==null||(forum.admin_flag!=1&&forum.admin_flag !=2)){
			// Ownership is decided by comparing the logged-in user's id with mFeed.userid
			// converted to a string.
			if(currLoginUserId.equals(mFeed.userid+"")){//本人
				items = new String[]{getString(R.string.delete_dynamic),
						getString(R.string.share),
						getString(R.string.collect),
						getString(R.string.reverse),getString(R.string.cancel)};
				if(mFeed.favorite_flag==1){
					items[2] = getString(R.string.del_collect);
				}
				if(mFeed.order==1){
					items[3] = getString(R.string.sequence);
				}
			}else{//非本人
				items = new String[]{getString(R.string.share),getString(R.string.collect),
						getString(R.string.reverse),
						getString(R.string.report),getString(R.string.cancel)};
				if(mFeed.favorite_flag==1){
					items[1] = getString(R.string.del_collect);
				}
				if(mFeed.order==1){
					items[2] = getString(R.string.sequence);
				}
			}
		}else{//管理员(包括圈主)
			items = new String[]{getString(R.string.add_good),getString(R.string.add_top),
					getString(R.string.delete_dynamic),
					getString(R.string.share),getString(R.string.collect),getString(R.string.reverse),
					getString(R.string.report),getString(R.string.cancel)};
			if(mFeed.good_flag==1){
				items[0] = getString(R.string.already_add_good);
			}
			if(mFeed.top_flag>=1){
				items[1] = getString(R.string.del_top);
			}
			if(mFeed.favorite_flag==1){
				items[4] = getString(R.string.del_collect);
			}
			if(mFeed.order==1){
				items[5] = getString(R.string.sequence);
			}
		}
		dyOperiatorDialog = new SimpleListDialog(mContext, title,items,
				new ListDialog.IOnListItemClickListener() {
					@Override
					public void onListItemClick(ListDialog dialog, int which) {
						dialog.dismiss();
							switch (which) {
							case 0:
								if(forum==null||(forum.admin_flag!=1&&forum.admin_flag !=2)){//本人
									if(currLoginUserId.equals(mFeed.userid+"")){
										delDy();
									}else{//非本人
										share();
									}
								}else{//管理员
									// When good_flag is already 1, index 0 shows the "already
									// good" label and does nothing.
									if(mFeed.good_flag==0){//未被加为精华的能加为精华
										addGood();
									}
								}
								break;
							case 1:
								if(forum==null||(forum.admin_flag!=1&&forum.admin_flag !=2)){//本人
									if(currLoginUserId.equals(mFeed.userid+"")){
										share();
									}else{//非本人
										if(mFeed.favorite_flag==-1){
											addFavorite();
										}else{
											delFavorite();
										}
									}
								}else{//管理员
									if(mFeed.top_flag==0){//未被加为置顶的能置顶
										addTop();
									}else{//已置顶取消置顶
										delTop();
									}
								}
								break;
							case 2:
								if(forum==null||(forum.admin_flag!=1&&forum.admin_flag !=2)){//本人
									//收藏
									if(currLoginUserId.equals(mFeed.userid+"")){
										if(mFeed.favorite_flag==-1){
											addFavorite();
										}else{
											delFavorite();
										}
									}else{//非本人
										if(mFeed.order==0){//顺序
											reverse();
										}else{
											sequence();
										}
									}
								}else{//管理员
									delDy();
								}
								break;
							case 3:
								if(forum==null||(forum.admin_flag!=1&&forum.admin_flag !=2)){//本人
									//顺序倒序
									if(currLoginUserId.equals(mFeed.userid+"")){
										if(mFeed.order==0){//顺序
											reverse();
										}else{
											sequence();
										}
									}else{//非本人
										initReportDialog();
									}
								}else{//管理员
									share();
								}
								break;
							case 4:
								if(forum==null||(forum.admin_flag!=1&&forum.admin_flag !=2)){//本人

								}else{//管理员
									//收藏
									if(mFeed.favorite_flag==-1){
										addFavorite();
									}else{
										delFavorite();
									}
								}
								break;
							case 5:
								if(forum==null||(forum.admin_flag!=1&&forum.admin_flag !=2)){//本人

								}else{//管理员
									//顺序倒序
									if(mFeed.order==0){//顺序
										reverse();
									}else{
										sequence();
									}
								}
								break;
							case 6:
								if(forum==null||(forum.admin_flag!=1&&forum.admin_flag !=2)){//本人

								}else{//管理员
//									举报
									initReportDialog();
								}
								break;
							}
						}
				});
		dyOperiatorDialog.show();
	}

	/**
	 * 设置帖子精华
	 */
	private void addGood() {
		// Like the other wrappers below, this passes the feed id as a string plus feedPosition. On
		// success the matching DynamicDetailListener method updates mFeed and the header.
		DynamicUtil.addGood(mContext, "" + mFeed.id, feedPosition, mDynamicDetailListener);
	}

	/**
	 * 设置帖子置顶
	 */
	private void addTop() {
		DynamicUtil.addTop(mContext, "" + mFeed.id, feedPosition, mDynamicDetailListener);
	}

	/**
	 * 取消置顶
	 */
	private void delTop() {
		DynamicUtil.delTop(mContext,"" + mFeed.id,feedPosition,mDynamicDetailListener);
	}
	/**
	 * 删除
	 */
	private void delDy() {
		// Flag 1 makes the confirm dialog delete the whole feed through DynamicUtil.delDy.
		showIsDelDialog(1, null, 0, 0);
	}
	/**
	 * 设置帖子收藏
	 */
	private void addFavorite() {
		DynamicUtil.addFavorite(mContext, "" + mFeed.id,feedPosition, mDynamicDetailListener);
	}

	/**
	 * 取消帖子收藏
	 */
	private void delFavorite() {
		DynamicUtil.delFavorite(mContext, "" + mFeed.id,feedPosition, mDynamicDetailListener);
	}
	/**
	 * 设置帖子赞
	 */
	private void addLike() {
		DynamicUtil.addLike(mContext, "" + mFeed.id, feedPosition, mDynamicDetailListener);
	}

	/**
	 * 取消帖子赞
	 */
	private void delLike() {
		DynamicUtil.delLike(mContext, "" + mFeed.id, feedPosition, mDynamicDetailListener);
	}

	/**
	 * 评论逆序
	 */
	private void reverse() {
		// The order is flipped locally by reversing the already-loaded replies rather than
		// refetching. The launcher is told the new order, and later requests derive sort from it.
		mFeed.order = 1;
		Collections.reverse(mList);
		mAdapter.notifyDataSetChanged();
		mDynamicListener.feedComSequence(feedPosition, mFeed.order);
	}

	/**
	 * 评论顺序
	 */
	private void sequence() {
		mFeed.order = 0;
		Collections.reverse(mList);
		mAdapter.notifyDataSetChanged();
		mDynamicListener.feedComSequence(feedPosition, mFeed.order);
	}

	/**
	 * 举报
	 */
	private void report() {
		DynamicUtil.report(mContext, ""+mFeed.id, mDynamicDetailListener);
	}

	/**
	 * Holds the last thumbnail loaded for sharing, set from the loader callback in
	 * setWXObjectModel.
	 */
	Bitmap bitmap = null;
	/**
	 * 分享
	 */
	private void share() {
		initShareDialog();
		
	}
	
	/**
	 * 初始化分享的dialog
	 */
	private void initShareDialog() {
		// The share model is refreshed on every call so the title, url and thumbnail match the
		// current feed. The WeChat API object is created only while shareDialog is still null,
		// which is the first share. The dialog itself is rebuilt each time, and
		// isSupportFriendCircle depends on the api created here.
		setWXObjectModel();
		if(shareDialog == null){
			//微信分享
			api = WXAPIFactory.createWXAPI(mContext, "YOUR_WECHAT_APP_ID",false);
			api.registerApp("YOUR_WECHAT_APP_ID");
			// This passes the activity's launch Intent to the SDK, which reports any WeChat
			// request or response in it through onReq or onResp.
			api.handleIntent(getIntent(), this);
		}
		int[] nameList = new int[]{R.string.wechat,R.string.friends_circle};
		int[] iconList = new int[]{R.drawable.v2_wechat_green,R.drawable.v2_wechat_friend_color};
		shareDialog = new CustomDialogPlus(mContext, getString(R.string.share), iconList, nameList,new CustomDialogPlus.OnClickLinstener() {
			
			@Override
			public void onClick(int pos) {
				switch (pos) {
				case 0://微信好友
					if (!ClientUtil.checkApkExist(mContext)) {
						MessageToast.showToast(mContext.getString(R.string.uninstall_wei_xin), Toast.LENGTH_SHORT);
					} else {
						// isShare false sends to a chat contact, while the moments option below
						// sets it to true. WXEntryActivity receives the filled model and the feed
						// id.
						mWXObjectModel.isShare = false;
						WXEntryActivity.actionLaunch(mContext,mWXObjectModel,30000,mFeed.id+"");
						shareDialog.dismiss();
					}
					break;
				case 1://微信朋友圈
					if (!ClientUtil.checkApkExist(mContext)) {
						MessageToast.showToast(mContext.getString(R.string.uninstall_wei_xin), Toast.LENGTH_SHORT);
					} else if (!isSupportFriendCircle()) {
						MessageToast.showToast(mContext.getString(R.string.wei_xin_version_lower), Toast.LENGTH_SHORT);
					} else {
						mWXObjectModel.isShare = true;
						WXEntryActivity.actionLaunch(mContext,mWXObjectModel,30000,mFeed.id+"");
						shareDialog.dismiss();
					}
					break;
				}
			}
		});
		shareDialog.show();
	}
	/**
	 * 是否支持朋友圈
	 * @return
	 */
	public boolean isSupportFriendCircle(){
		boolean isSupport = false;
		// Moments sharing is allowed only when the API level reported by the installed WeChat app
		// is at or above this fixed threshold.
		if (api.getWXAppSupportAPI() >= 0x21020001){
			isSupport = true;
		}
		return isSupport;
	}
	/**
	 * 填充WXObjectModel
	 */
	private void setWXObjectModel(){
		// The thumbnail is the feed's first picture, cached in a local folder under the MD5 of its
		// url plus the url's extension, for example "<md5>.jpg". If the file exists, its path is
		// used at once. Otherwise the path is cleared and the image is loaded and saved
		// asynchronously, with the path filled in once saving succeeds. A share started before
		// then goes out without a thumbnail.
		if(mWXObjectModel==null){
			mWXObjectModel = new WXObjectModel();
		}
		mWXObjectModel.title = mFeed.title;
		mWXObjectModel.webpageUrl = mFeed.url; 
		mWXObjectModel.contentWechat = mFeed.title;
		if(mFeed.pics!=null&&mFeed.pics.size()>0){
			String url = mFeed.pics.get(0);
			final String mSaveDir = FileUtils.getFailPath(mContext,"briveno/saveimage/");
			String name = MD5Util.md5(url);
			String extension = FilenameUtil.getExtension(url);
			if(!TextUtils.isEmpty(extension)){
				name += "."+extension;
			}
			final String saveName = name;
			final File pathFile = new File(mSaveDir, saveName);
			if (FileUtils.exists(pathFile)) {
				mWXObjectModel.thumbDataPath = pathFile.getAbsolutePath();
			}else{
				mWXObjectModel.thumbDataPath = null;
				BitmapLoader.getInstance(mContext).loadBitmap(url, new BitmapLoader.LoadBitmapLinstener() {
					@Override
					public void onLoadingFailed(Bitmap loadedImage) {
					}
					@Override
					public void onLoadingComplete(File loadedImagePath) {
					}
					@Override
					public void onLoadingComplete(Bitmap loadedImage) {
						if(loadedImage != null){
							bitmap = loadedImage;
							try {
								BitmapUtil.saveFile(bitmap, saveName, mSaveDir);
								Logger.d(TAG, "mSaveNamePath:" + mSaveDir + saveName);
								if (FileUtils.exists(pathFile)) {
									mWXObjectModel.thumbDataPath = pathFile.getAbsolutePath();
								}
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
				});
			}
		}else{
			// A null or empty picture list means no thumbnail.
			mWXObjectModel.thumbDataPath = null;
		}
	}
//    填写评论控件
	private void initPopWindow() {
		// The reply popup is built once and reused; each later call only shows it again at the
		// bottom, anchored to the title bar. Because the send button and emoji toggle are wired to
		// listener, setOnClickListener must have run first.
		if (popupWindow == null) {
			View view = LayoutInflater.from(mContext).inflate(R.layout.layout_dynamic_feed_view, null);
			popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
			// A background drawable is set so that the outside-touch setting dismisses the popup
			// on older platform versions.
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
			popupWindow.setOutsideTouchable(true);
			iv_toolbar_emoji = (ImageView) view.findViewById(R.id.iv_toolbar_emoji);
			btn_send = (Button) view.findViewById(R.id.btn_send);
			et_dynamic_feed = (AutoCloseEditText) view.findViewById(R.id.et_dynamic_feed);
			vp_face = (ViewPager) view.findViewById(R.id.vp_face);
			// Four face pages are created, numbered 0 to 3, matching the 20-per-page indexing used
			// in onSelectedFace.
			SmileFacePagerView smileOneItem = new SmileFacePagerView(mContext, smileFaceListener, 0);
			SmileFacePagerView smileTwoItem = new SmileFacePagerView(mContext, smileFaceListener, 1);
			SmileFacePagerView smileThreeItem = new SmileFacePagerView(mContext, smileFaceListener, 2);
			SmileFacePagerView smileFourItem = new SmileFacePagerView(mContext, smileFaceListener, 3);
			mViewArrayList.add(smileOneItem.mView);
			mViewArrayList.add(smileTwoItem.mView);
			mViewArrayList.add(smileThreeItem.mView);
			mViewArrayList.add(smileFourItem.mView);
			vp_face.setAdapter(new FaceViewPagerAdapter(mViewArrayList));
			vp_face.setCurrentItem(0);
			// Touching the input hides the face pager. The listener returns false so the EditText
			// still receives the touch and opens the keyboard.
			et_dynamic_feed.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (vp_face.getVisibility() == View.VISIBLE) {
						vp_face.setVisibility(View.GONE);
					}
					return false;
				}
			});
			// This handler is used only by popupInputMethodWindow, so initPopWindow must run
			// before that method is called.
			handler = new Handler();
			et_dynamic_feed.setOnBackEventListener(mContext, new AutoCloseEditText.OnBackEventListener() {
				@Override
				public void onBackEvent(AutoCloseEditText editText) {
					DeviceUtil.closeKeyboard(mContext, et_dynamic_feed.getWindowToken());
				}
			});
//			设置发表不能点击
			btn_send.setEnabled(false);
			et_dynamic_feed.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,int after) {
				}
				
				@Override
				public void afterTextChanged(Editable s) {
					// Text made only of spaces counts as empty, which keeps send disabled and
					// grey.
					if(TextUtils.isEmpty(s.toString().trim())){
						btn_send.setEnabled(false);
						btn_send.setTextColor(getResources().getColor(R.color.SMALL_GRAY));
						btn_send.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_search_bg_selecter));
					}else{
						btn_send.setEnabled(true);
						btn_send.setTextColor(getResources().getColor(R.color.white));
						btn_send.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_blue_selector));
					}
				}
			});
			iv_toolbar_emoji.setOnClickListener(listener);
			btn_send.setOnClickListener(listener);
		}
		popupWindow.showAtLocation((View) findViewById(R.id.rl_dynamic_title), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}
	/**
	*举报提示框
	*/
	private void initReportDialog(){
		// The dialog is created once; only position 0 (confirm) sends the report.
		if(reportDialog == null){
			reportDialog = new CustomDialog(mContext, getString(R.string.re_report_user),getString(R.string.report_content), true, new CustomDialog.IOnClickLinstener() {
								@Override
								public void onClick(Dialog dialog,int pos) {
									dialog.dismiss();
									if(pos==0){
										report();
									}
								}
							});
		}
		reportDialog.show();
	}
	/**
	 * 键盘弹出
	 */
	private void popupInputMethodWindow() {
		// The faces are hidden first. Then the keyboard toggle is posted to the handler, so it
		// runs after the popup shown in the same click has been attached.
		if (vp_face.isShown()) {
			vp_face.setVisibility(View.GONE);
		}
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}, 0);
	}
    /***   
	 * @Description:获取动态帖子列表
	*/
	public void getPostList() {
		// Page size is 20. A first-page request shows the pull spinner, while a load-more request
		// ends with onRefreshFootComplete, on error and on success alike.
		if("0".equals(start_id)){
			mPullToRefreshLayout.setRefreshing(true);
		}
		ThreadApi.getInstance(mContext).postList(mFeed.id+"", sort, start_id+"", "20",
				new ResultCallback<Page<Post>>() {
					@Override
					public void onException(Result<Page<Post>> e) {
						if("0".equals(start_id)){
							mPullToRefreshLayout.setRefreshing(false);
						}else{
							mListView.onRefreshFootComplete();
						}
						MessageToast.showToast(mContext.getResources().getString(R.string.network_error), Toast.LENGTH_SHORT);
					}
					@Override
					public void onEntityError(Result<Page<Post>> err) {
						if("0".equals(start_id)){
							mPullToRefreshLayout.setRefreshing(false);
						}else{
							mListView.onRefreshFootComplete();
						}
						MessageToast.showToast(err.error_msg, Toast.LENGTH_SHORT);
					}
					
					@Override
					public void onEntitySuccess(Result<Page<Post>> entity) {
						if("0".equals(start_id)){
							// The list is cleared only when a first-page response succeeds, so a
							// failed refresh keeps the replies already shown.
							mList.clear();
							mAdapter.notifyDataSetChanged();
							mPullToRefreshLayout.setRefreshing(false);
						}else{
							mListView.onRefreshFootComplete();
						}
						if(entity.data!=null&&entity.data.list!=null&&entity.data.list.size()>0){
							mList.addAll(entity.data.list);
							mAdapter.notifyDataSetChanged();
							// For example, page 2 of page_total 2 turns load-more off, while page
							// 1 of 3 turns it on.
							if(entity.data.page>=entity.data.page_total){
								mListView.setonRefreshListener(refreshListener, false,false);
							}else{
								mListView.setonRefreshListener(refreshListener, false,true);
							}
							showNoMessageView(false);
						}else{
							// An empty first page shows the "be the first" footer and disables
							// load-more. The header's bottom line is shown only when there are
							// also no likers.
							if("0".equals(start_id)){
								if(likeList.size()==0){
									holder.view_buttom_line.setVisibility(View.VISIBLE);
								}
								mListView.setonRefreshListener(refreshListener, false,false);
								showNoMessageView(true);
							}else{
								showNoMessageView(false);
							}
						}
					}
				});
	}
	/**
	 * 获取赞列表
	 */
	public void getLikeList(){
		// This asks for at most 5 likers. The server list can lag behind the feed's like_flag, so
		// when the feed says liked but the user is not in the list, the current user is prepended.
		// Errors are ignored, which leaves the liker row hidden.
		ThreadApi.getInstance(mContext).likeList(mFeed.id+"", 5,new ResultCallback<Page<User>>() {

			@Override
			public void onException(Result<Page<User>> e) {
			}

			@Override
			public void onEntityError(Result<Page<User>> err) {
			}

			@Override
			public void onEntitySuccess(Result<Page<User>> entity) {
				if(entity.data!=null&&entity.data.list!=null&&entity.data.list.size()>0){
					DynamicDetailActivity.this.likeList = entity.data.list;
					boolean flag = true;
					//这里有可能返回和自己的信息，1.赞过2没赞过3.取消了赞没有更新列表
					if(mFeed.like_flag==1){//赞过
						for (User u : DynamicDetailActivity.this.likeList) {
							if(u.userid.equals(currLoginUserId)){//赞了
								flag = false;
								break;
							}
						}
						if(flag){
							DynamicDetailActivity.this.likeList.add(0,UserHelper.mUser);
						}
					}
					setPraiseName();
				}
			}
		});
	}
	
	/**
	 * 设置头部个人信息
	 */
	private void setHeadInfo() {
		User user_info = mFeed.userinfo;
		if (user_info != null) {
			// Only the first "small" in the avatar url is replaced, and the replacement is written
			// back into mFeed.userinfo.
			if(!TextUtils.isEmpty(user_info.avatar)&&user_info.avatar.contains("small")){
				user_info.avatar = user_info.avatar.replaceFirst("small", "big");
			}
			BitmapLoader.getInstance(mContext, R.drawable.default_user_icon,R.drawable.default_user_icon).loadImageView(holder.iv_avatar,user_info.avatar);
			holder.tv_nickname.setText(user_info.nickname);
		}
		String terminal = "";
		// "aphone-ng" maps to the Android label and "iphone-ng" to the iPhone label. Any other
		// value, null included, gets the Windows Phone label.
		if ("aphone-ng".equals(mFeed.terminal)) {
			terminal = mContext.getResources().getString(R.string.android_client);
		} else if ("iphone-ng".equals(mFeed.terminal)){
			terminal = mContext.getResources().getString(R.string.iphone_client);
		}else{
			terminal = mContext.getResources().getString(R.string.wphone_client);
		}
		holder.tv_terminal.setText(terminal);
		holder.tv_post_time.setText(StringUtil.fixTimeFormateFromYMD(mFeed.raw_add_time + ""));
	}
	/**
	 * 设置帖子内容
	 */
	private void setContent() {
		// The header shows the full title and body with no line limit, and the "show all" link is
		// hidden. Only a null picture list hides the grid and adds the bottom margin; any non-null
		// list goes to the image adapter.
		holder.tv_title.setMaxLines(Integer.MAX_VALUE);
		holder.tv_title.setText(FaceUtil.textAddFaceTitle(mContext, mFeed));
		holder.tv_content_show_all.setVisibility(View.GONE);
		holder.tv_content.setText(FaceUtil.textAddFace(mContext, mFeed.body));
		holder.tv_content.setMaxLines(Integer.MAX_VALUE);
		LinearLayout.LayoutParams  lp = (LinearLayout.LayoutParams ) holder.tv_content.getLayoutParams();
		if (mFeed.pics == null) {
			holder.gv_dynamic_img.setVisibility(View.GONE);
			lp.bottomMargin = mContext.getResources().getDimensionPixelSize(R.dimen.dynamic_buttom);
			holder.tv_content.setLayoutParams(lp);
		} else {
			holder.gv_dynamic_img.setVisibility(View.VISIBLE);
			FeedContentImgAdapter img_adapter = new FeedContentImgAdapter(mFeed.pics, mContext);
			holder.gv_dynamic_img.setOnItemClickListener(img_adapter);
			holder.gv_dynamic_img.setAdapter(img_adapter);
			lp.bottomMargin = 0;
			holder.tv_content.setLayoutParams(lp);
		}
	}
	/**
	 * 设置游戏专区
	 */
	private void setGamePrefecture() {
		Forum forum = mFeed.foruminfo;
		// With no forum attached, the whole game-forum row is hidden and its click never fires.
		if(forum!=null){
			holder.rl_app_part.setVisibility(View.VISIBLE);
			BitmapLoader.getInstance(mContext, R.drawable.ic_launcher,R.drawable.ic_launcher).loadImageView(holder.iv_app_icon,forum.icon);
			holder.tv_from_game.setText("来自："+forum.name+"游戏专区");
		}else{
			holder.rl_app_part.setVisibility(View.GONE);
		}
	}
	/**
	 *	 设置赞，评论，浏览次数
	 */
	private void setPraiseAndComNum(){
		setPraiseNumDrawable();
		tv_comment.setText(mFeed.replycnt+"跟贴");
		// The shown count adds this visit: viewcnt 41 displays "42浏览" while mFeed.viewcnt stays
		// 41. The launcher is then told through browseCount.
		tv_chat_number.setText((mFeed.viewcnt + 1) + "浏览");
		mDynamicListener.browseCount(feedPosition);
	}
	/**
	 * 设置praiseNumDrawable
	 */
	private void setPraiseNumDrawable(){
		// A like count of 0 shows no text, only the icon.
		if("0".equals(String.valueOf(mFeed.likecnt))){
			tv_praise_number.setText("");
		}else{
			tv_praise_number.setText(mFeed.likecnt+"赞");
		}
		Drawable left;
		if (mFeed.like_flag == -1) {
			left = mContext.getResources().getDrawable(R.drawable.laud_f);
			tv_praise_number.setTextColor(mContext.getResources().getColor(R.color.dynamic_title_bottom));
		} else {
			left = mContext.getResources().getDrawable(R.drawable.laud_t);
			tv_praise_number.setTextColor(mContext.getResources().getColor(R.color.RED));
		}
		iv_praise.setImageDrawable(left);
	}

	/**
	 * 设置赞的名单
	 */
	private void setPraiseName() {
		// The liker row is laid out in two passes. Nicknames are joined with "、", the trailing
		// separator is dropped, and "等N人赞过" is appended, then rendered invisibly on several lines.
		// After layout, if the text needs more than one line, the separate count view is shown and
		// the names are forced onto one line. In both cases the names alone are then shown. For
		// example, "A、B等2人赞过" fits one line, so only "A、B" appears and the count view stays
		// invisible.
		if (likeList.size() > 0) {
			holder.rl_priase.setVisibility(View.VISIBLE);
			holder.view_top_line.setVisibility(View.VISIBLE);
			holder.view_buttom_line.setVisibility(View.VISIBLE);
			holder.tv_priase_number.setText("等" + mFeed.likecnt + "人赞过");
			holder.tv_priase_number.setVisibility(View.INVISIBLE);
			final StringBuilder sb = new StringBuilder();
			for (User u : likeList) {
				sb.append(u.nickname).append("、");
			}
			if(sb.length()>0){
				sb.deleteCharAt(sb.length() - 1);
			}
			String newText = sb.toString() + holder.tv_priase_number.getText().toString();
			holder.tv_priase_name.setText(newText);
			holder.tv_priase_name.setVisibility(View.INVISIBLE);
			holder.tv_priase_name.setSingleLine(false);
			holder.tv_priase_name.post(new Runnable() {
				@Override
				public void run() {
					Logger.i(TAG,"holder.tv_priase_name.getLineCount()---" + holder.tv_priase_name.getLineCount());
					if(holder.tv_priase_name.getLineCount()>1){
						holder.tv_priase_number.setVisibility(View.VISIBLE);
						Logger.i(TAG,"赞的信息-----" + sb.toString());
						holder.tv_priase_name.setSingleLine(true);
					}
					holder.tv_priase_name.setVisibility(View.VISIBLE);
					holder.tv_priase_name.setText(sb.toString());
				}
			});
		} else {
			holder.rl_priase.setVisibility(View.GONE);
			holder.view_top_line.setVisibility(View.GONE);
			holder.view_buttom_line.setVisibility(View.GONE);
		}
	}

	/**
	 * 是否删除dialog
	 */
	private void showIsDelDialog(final int flag,final String cmtid,final int postPosition,final int commPosition) {//2 删楼主，3.删评论，1.删头部
		// Flag 1 deletes the feed, and flag 2 deletes the reply at the postId and postPosition
		// fields. Any other flag deletes the comment cmtid at the given positions. Only choice 0
		// acts; cancel just closes the dialog.
		String title = getString(R.string.whether_delete_dynamic);
		if(flag==2){
			title = getString(R.string.whether_delete_hell);
		}else if(flag==3){
			title = getString(R.string.whether_delete_reply);
		}
		String[] items = new String[]{mContext.getResources().getString(R.string.ok),mContext.getResources().getString(R.string.cancel)};
		isDelDialog = new SimpleListDialog(mContext,title , items,
			new ListDialog.IOnListItemClickListener() {
				@Override
				public void onListItemClick(ListDialog dialog, int which) {
					dialog.dismiss();
					switch (which) {
						case 0://删除
							if(flag==1){
								DynamicUtil.delDy(mContext,mFeed.id+"",feedPosition,mDynamicDetailListener);
							}else if(flag==2){
								delPost();
							}else{
								DynamicUtil.replyToreplyDel(mContext,cmtid, postPosition, commPosition, mDynamicDetailListener);
							}
							break;
					}
				}
		  });
		isDelDialog.getTitleView().setTextAppearance(mContext,R.style.Text_Gray_Slight);
		isDelDialog.show();
	}
	/**
	 * 删除楼层
	 */
	private void delPost(){
		DynamicUtil.delPost(mContext, postId, postPosition, mDynamicDetailListener);
	}
	
	/**
	 * 设置回复 首部
	 * 
	 * @param str
	 */
	private void setReplayHint(String str) {
		et_dynamic_feed.setHint(str);
	}
	/**
	 * 显示无评论消息提示界面
	 * @param isShow
	 */
    private void showNoMessageView(boolean isShow) {
        // The count of 2 assumes one other footer is already present. llNoMessage is added only
        // while fewer than two footers exist and removed only when exactly two do, so repeated
        // calls neither add it twice nor remove the other footer.
        if (isShow) {
        	//添加空消息提示
        	if(mListView.getFooterViewsCount()<2){
        		mListView.addFooterView(llNoMessage);
        	}
        } else {
        	if(mListView.getFooterViewsCount()==2){
        		//删除空消息提示
        		mListView.removeFooterView(llNoMessage);
        	}

        }
    }
    
    /**
     * Holds the header views. ButterKnife fills them from the given header view in the
     * constructor, so each id is looked up only within that header.
     */
    class DyTitleHolderView {
    	@InjectView(R.id.tv_priase_name) TextView tv_priase_name;
    	@InjectView(R.id.iv_avatar) ImageView iv_avatar;
    	@InjectView(R.id.view_top_line) View view_top_line;
    	@InjectView(R.id.tv_content) TextView tv_content;
    	@InjectView(R.id.tv_title) TextView tv_title;
    	@InjectView(R.id.btn_floor) Button btn_floor;
    	@InjectView(R.id.iv_app_icon) ImageView iv_app_icon;
    	@InjectView(R.id.gv_dynamic_img) FixedGridView gv_dynamic_img;
    	@InjectView(R.id.tv_from_game) TextView tv_from_game;
    	@InjectView(R.id.view_buttom_line) View view_buttom_line;
    	@InjectView(R.id.tv_terminal) TextView tv_terminal;
    	@InjectView(R.id.rl_priase) RelativeLayout rl_priase;
    	@InjectView(R.id.tv_priase_number) TextView tv_priase_number;
    	@InjectView(R.id.tv_post_time) TextView tv_post_time;
    	@InjectView(R.id.tv_nickname) TextView tv_nickname;
    	@InjectView(R.id.rl_app_part) RelativeLayout rl_app_part;
    	@InjectView(R.id.tv_content_show_all) TextView tv_content_show_all;
    	
    	public DyTitleHolderView(View view){
	        ButterKnife.inject(this, view);
	    }
    }
    
	@Override
	public void onReq(BaseReq req) {
		// Requests coming from WeChat are only logged.
		switch (req.getType()) {
		case 3:
	    	Logger.e(TAG, "微信 COMMAND_GETMESSAGE_FROM_WX:3");
			break;
		case 4:
			Logger.e(TAG, "微信  COMMAND_SHOWMESSAGE_FROM_WX:4");
			break;
		}
	}
	
	@Override
	public void onResp(BaseResp resp) {
		// Only the denied, send-failed and success codes produce a toast; any other code is
		// ignored.
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			MessageToast.showToast(mContext.getString(R.string.ren_zheng_fail), Toast.LENGTH_SHORT);
			break;
		case BaseResp.ErrCode.ERR_SENT_FAILED:
			MessageToast.showToast(mContext.getString(R.string.send_fail), Toast.LENGTH_SHORT);
			break;
			
		case BaseResp.ErrCode.ERR_OK:
			MessageToast.showToast(mContext.getString(R.string.forward_success), Toast.LENGTH_SHORT);
			break;
		}
	}


	/**
	 * Receives results from DynamicUtil and item events from the reply adapter. Feed-level
	 * successes update mFeed and the header, then forward the launcher position to
	 * mDynamicListener so the previous screen stays in step.
	 */
	class DynamicDetailListener extends DynamicListener {
		@Override
		public void addGood(int pos) {
			mFeed.good_flag = 1;
			// The title is rebuilt from mFeed so it reflects the changed flag.
			holder.tv_title.setText(FaceUtil.textAddFaceTitle(mContext, mFeed));
			mDynamicListener.addGood(pos);
		}

		@Override
		public void addTop(int pos) {
			mFeed.top_flag = 1;
			holder.tv_title.setText(FaceUtil.textAddFaceTitle(mContext, mFeed));
			mDynamicListener.addTop(pos);
		}

		@Override
		public void deltop(int pos) {
			mFeed.top_flag = 0;
			holder.tv_title.setText(FaceUtil.textAddFaceTitle(mContext, mFeed));
			mDynamicListener.deltop(pos);
		}

		@Override
		public void delDy(int pos) {
			mDynamicListener.delDy(pos);
			// After a delete the launcher is notified first, then this screen closes, since the
			// feed no longer exists.
			finish();
		}

		@Override
		public void addFavorite(int pos) {
			mFeed.favorite_flag = 1;
			mDynamicListener.addFavorite(pos);
		}

		@Override
		public void delFavorite(int pos) {
			mFeed.favorite_flag = -1;
			mDynamicListener.delFavorite(pos);
		}

		@Override
		public void addLike(int pos) {
			// The current user is placed first among the likers and the count rises, for example
			// from 4 to 5, before both the liker row and the like button are redrawn.
			mFeed.like_flag = 1;
			DynamicDetailActivity.this.likeList.add(0, UserHelper.mUser);
			mFeed.likecnt += 1;
			setPraiseName();
			setPraiseNumDrawable();
			mDynamicListener.addLike(pos);
		}

		@Override
		public void delLike(int pos) {
			mFeed.like_flag = -1;
			// The user's own entry is found by id. If none is present, u stays null and the remove
			// leaves the list unchanged, while the count still drops by one.
			User u = null;
			for (User user : likeList) {
				if(user.userid.equals(currLoginUserId)){
					u=user;
					break;
				}
			}
			DynamicDetailActivity.this.likeList.remove(u);
			mFeed.likecnt -= 1;
			setPraiseName();
			setPraiseNumDrawable();
			mDynamicListener.delLike(pos);
		}

		@Override
		public void browseCount(int pos) {
			mDynamicListener.browseCount(pos);
		}

		@Override
		public void replyToReplyClick(int pos,String nickName,String postid,String replyid,String replyuserid) {
			Logger.i(TAG, "replyToReplyClick----回复的内容点击");
			// The reply target is stored first, because the popup's send button reads it.
			// initPopWindow must come before setReplayHint, since that is where et_dynamic_feed is
			// created.
			postPosition = pos;
			DynamicDetailActivity.this.postId = postid;
			DynamicDetailActivity.this.replyid = replyid;
			DynamicDetailActivity.this.replyuserid = replyuserid;

			initPopWindow();
			setReplayHint("回复:" + nickName);
			popupInputMethodWindow();
		}

		@Override
		public void replyToReplyDel(String cmtid,int postPosition,int commPosition) {
			//回复列表，删除评论时传自己的id
			showIsDelDialog(3, cmtid, postPosition, commPosition);
		}

		@Override
		public void comNickClick(String userId) {
			PersonalHomeActivity.actionLaunch(mContext, userId);
		}

		@Override
		public void comReplNickClick(String replyUserId) {
			PersonalHomeActivity.actionLaunch(mContext, replyUserId);
		}


		@Override
		public void commReplyClick(int pos) {
			// Replying to a reply floor itself uses the post's own id as replyid and its author as
			// replyuserid.
			postPosition = pos;
			Post mPost = mList.get(pos);
			DynamicDetailActivity.this.postId = mPost.id;
			DynamicDetailActivity.this.replyid = mPost.id+"";
			DynamicDetailActivity.this.replyuserid = mPost.userid;

			initPopWindow();
			setReplayHint("回复:" + (mPost.userinfo != null ? mPost.userinfo.nickname : ""));
			popupInputMethodWindow();
		}

		@Override
		public void replyToReplyDelSuc(int postPosition,int commPosition) {
			// Only the first two comments of a reply are kept in cmtlist, so a deleted comment is
			// removed locally only when its index is 0 or 1. When more than one comment remains,
			// the list is reloaded through getPostList with the current start_id.
			Post mPost = mList.get(postPosition);
			mPost.commentcnt -= 1;
			if(commPosition<2){//前两条
				mPost.cmtlist.remove(commPosition);
			}
			mAdapter.notifyDataSetChanged();
			if(mPost.commentcnt>1){
				getPostList();
			}
		}

		@Override
		public void addComOrReplySuc(String replyid, String replyuserid,int mPostPosition,Comment mComment) {
			Logger.i(TAG, "addComOrReplySuc--mPostPosition-" + mPostPosition);
			// At most two comments are kept in the preview: a list that already holds 2 stays at 2
			// while commentcnt still rises by one. A null cmtlist is replaced with a new list. The
			// input is cleared and the popup dismissed, then "refresh_comment" is broadcast.
			Post post = mList.get(mPostPosition);
			
			List<Comment> commentList = post.cmtlist;
			if(commentList==null){
				commentList = new ArrayList<Comment>();
			}
			if(commentList.size()<2){
				commentList.add(mComment);
			}
			post.commentcnt += 1;
			post.cmtlist = commentList;
			mAdapter.notifyDataSetChanged();
			et_dynamic_feed.setText("");
			popupWindow.dismiss();
			// 通知评论列表更新
			sendBroadcast(new Intent("refresh_comment"));
		}

		@Override
		public void commentDelClick(int pos) {
			// The position and id are stored before the confirm dialog, because delPost reads
			// these fields after flag 2 is confirmed.
			Post mPost = mList.get(pos);
			postPosition = pos;
			postId = mPost.id;
			// 是否删除帖子
			showIsDelDialog(2, null, 0, 0);
		}

		@Override
		public void commentDelSuccess(int pos) {
			// The reply is kept in the list but marked deleted. Its body text depends on whether
			// the current user wrote it or an admin removed it.
			Post mPost = mList.get(pos);
			mPost.del_flag = -1;
			if(UserHelper.mUser.userid.equals(mPost.userid)){
				mPost.body = "该跟帖已被删除!";
			}else{
				mPost.body = "该跟帖已被管理员删除!";
			}
			mAdapter.notifyDataSetChanged();
		}
	}

	class RefreshHotReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Type "1" raises the reply count by one, tells the launcher, and reloads the replies
			// from the first page.
			if ("refresh_dynamic".equals(intent.getAction())) {
				String type = intent.getStringExtra("type");
				if ("1".equals(type)) {
					start_id = "0";
					mFeed.replycnt += 1;
					tv_comment.setText(mFeed.replycnt + "跟贴");
					mDynamicListener.replyCount(feedPosition);
					getPostList();
				}
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		// The receiver is registered only after the first comment tap, so it is unregistered only
		// when it exists.
		if(refreshHotReceiver!=null){
			mContext.unregisterReceiver(refreshHotReceiver);
		}
		super.onDestroy();
	}
}
