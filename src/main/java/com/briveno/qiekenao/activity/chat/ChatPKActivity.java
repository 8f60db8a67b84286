/*
 * Runs a two-player PK chat room, with a header showing the contest and a chat list below it. Data
 * flows three ways: the room's Circle arrives in the launching Intent and is replaced by CircleApi
 * data on each resume and then hourly, and every replacement redraws the header. Chat history is
 * read from the local database one page at a time, while XMPP observer callbacks append new
 * messages and refresh their send state. Outgoing text and images are built as DBCircleMessage
 * objects and handed to XMPPApi. mCircle must be read from the Intent before initLayout runs,
 * because initLayout immediately marks messages read and loads the first page using its circleid.
 */
package com.briveno.qiekenao.activity.chat;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.briveno.qiekenao.Constants;
import com.briveno.qiekenao.R;
import com.briveno.qiekenao.ui.BaseFragment;
import com.briveno.qiekenao.ui.BaseFragmentActivity;
import com.briveno.qiekenao.activity.game.PKTribeMemberActivity;
import com.briveno.qiekenao.ui.info.SelectFriendActivity;
import com.briveno.qiekenao.adapter.ChatTribeAdapter;
import com.briveno.qiekenao.adapter.FaceViewPagerAdapter;
import com.briveno.qiekenao.db.api.DBChatRoomMessageApi;
import com.briveno.qiekenao.db.api.DBCircleMessageApi;
import com.briveno.qiekenao.db.api.IDBCallback;
import com.briveno.qiekenao.bean.CameraEntity;
import com.briveno.qiekenao.util.ClientUtil;
import com.briveno.qiekenao.util.DeviceUtil;
import com.briveno.qiekenao.bean.FaceEntity;
import com.briveno.qiekenao.util.FeedUtil;
import com.briveno.qiekenao.util.FileUtils;
import com.briveno.qiekenao.util.Messager;
import com.briveno.qiekenao.util.ShareOauthUtil;
import com.briveno.qiekenao.util.StringUtil;
import com.briveno.qiekenao.util.Users;
import com.briveno.qiekenao.ui.widget.ExpandListView;
import com.briveno.qiekenao.view.MarqueeTextView;
import com.briveno.qiekenao.view.RoundView;
import com.briveno.qiekenao.ui.widget.SmileFacePagerView;
import com.briveno.qiekenao.wxapi.WXObjectModel;
import com.briveno.qknbasic.api.CircleApi;
import com.briveno.qknbasic.api.base.ResultCallback;
import com.briveno.qknbasic.api.entity.Circle;
import com.briveno.qknbasic.bitmap.BitmapLoader;
import com.briveno.qknbasic.bitmap.util.BitmapUtil;
import com.briveno.qiekenao.ui.widget.CustomRelativeLayout;
import com.briveno.qiekenao.ui.widget.ListDialog;
import com.briveno.qiekenao.util.MessageNotification;
import com.briveno.qiekenao.ui.widget.MessageToast;
import com.briveno.qiekenao.ui.widget.SimpleListDialog;

import common.database.Page;
import common.database.xmpp.circle.DBCircleMessage;
import common.database.xmpp.circle.IDBCircleMessageObserver;
import common.http.api.XMPPApi;
import common.http.entry.Result;
import common.util.ICancelable;
import common.util.Logger;
import common.xmpp.IXMPPMessage;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The activity is its own click listener, emoji-panel listener, touch listener for the input box,
 * and resend and close-input callback for ChatTribeAdapter rows.
 */
public class ChatPKActivity extends BaseFragmentActivity implements View.OnClickListener,
								SmileFacePagerView.SmileFaceListener,View.OnTouchListener,ChatTribeAdapter.SendMessageListener {
	private static final String TAG = ChatPKActivity.class.getSimpleName();
	/**
	 * This value is both the result code passed to setResult after a dismiss or quit and the
	 * request code that onActivityResult checks for a quit or dismiss flag.
	 */
	public static final int RESULT_CODE = 1000;
	/**
	 * Broadcast action that makes RefreshUI finish this screen; the receiver is registered in
	 * onCreate under Constants.BROADCAST_PERMISSION.
	 */
	public static final String REFRESH_CIRCLE_CHAT = "refresh_circle_chat";


	private CustomRelativeLayout mLayout;
	private LinearLayout llTitle;
	private TextView tvTitle;
	private ImageView btnBack;
	private ImageView btnOk;
	private ImageView btnOption;
	private TextView tvDays;
	private TextView tvHours;
	private TextView tvMinute;
	private ImageView gameIcon;
	private TextView tvFighting;
	private TextView tvCondition;
	private Button btnOngoing;

	private LinearLayout llPkInfo;
	private ImageView mCloseIcon;
	private ImageView mOpenIcon;
	private ImageView ivLeftAvatar;
	private MarqueeTextView tvLeftName;
	private TextView tvLeftScore;
	private TextView tvLeftSupport;
	private ImageView ivLeftGold;
	private ImageView ivRightGold;
	private ImageView ivRightAvatar;
	private MarqueeTextView tvRightName;
	private TextView tvRightScore;
	private TextView tvRightSupport;

	private Button btnSend;
	private Button btnMenu;
	private EditText etMessage;
	private LinearLayout llFunction;
	private TextView tvSmile;
	private TextView tvAlbum;
	private TextView tvCamera;
	private ExpandListView lvChat;

	private SimpleListDialog listDialog;
	private ShareOauthUtil shareUtil;
	
	private ViewPager vpFaceViewPager;
	private ArrayList<View> mViewArrayList;
	private FaceViewPagerAdapter mFacePagerAdapter;
	private ChatTribeAdapter mChatAdapter;

	/**
	 * This is the room being shown. It is read from the "circle" extra and overwritten by server
	 * data in teskCicleInfo. Many methods dereference it and its pk_info without a null check, so
	 * it must be set before the layout is built.
	 */
	private Circle mCircle;
	/**
	 * Helper whose methods all post their work to the UI thread, so DB and XMPP callbacks can call
	 * it from any thread.
	 */
	private ViewHandler mHandler = new ViewHandler();

	/**
	 * Paging state for the history list. currentPage starts at 1 and only grows on a pull-down
	 * while it is below pageTotal. pageTotal is overwritten from each page that loads.
	 */
	private long currentPage = 1;
	private long pageSize = 20;
	private long pageTotal = 1;
	private LoadingTask loadingTask = null;
	private RefreshUI refreshUi = null;
	/**
	 * Holds the messages in display order. It stays null until the first page arrives, so live
	 * appends check for null before adding. Older pages are inserted at its front.
	 */
	private List<DBCircleMessage> chatData = null;
	/**
	 * Created in onResume and cancelled in onPause. A cancelled Timer cannot schedule again, so
	 * each resume builds a new one.
	 */
	private Timer mInfoTimer;
	/**
	 * Keeps the countdown ring that was added last, so initDrawView can remove it before adding a
	 * fresh one.
	 */
	private RoundView mRoundView;

	WXObjectModel mWXObjectModel;

	/**
	 * Receives one history page from DBCircleMessageApi. Every outcome stops the pull-down header
	 * spinner, which keeps a failed or cancelled load from leaving the list stuck in its
	 * refreshing state.
	 */
	private IDBCallback<Page<DBCircleMessage>> chatMessageListener = new IDBCallback<Page<DBCircleMessage>>() {

		@Override
		public void exception(Exception e, ICancelable... cancelables) {
			mHandler.refreshChatListHeader();
		}

		@Override
		public void canceled() {
			mHandler.refreshChatListHeader();
		}

		@Override
		public void success(final Page<DBCircleMessage> callback,
				ICancelable... cancelables) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					mHandler.refreshChatListHeader();
					// A null page or a null list leaves the chat unchanged; the header spinner has
					// already been stopped above.
					if (callback == null || callback.list == null) {
						return;
					}
					pageTotal = callback.pageTotal;
					// For page 2 and later, the page is reversed and inserted in front of the
					// messages already shown. The adapter is then cleared and refilled from
					// chatData, so it mirrors the whole list. For example, a page of [c, b, a] in
					// front of [d, e] gives [a, b, c, d, e].
					if (currentPage > 1) {
						List<DBCircleMessage> tempList = callback.list;
						Collections.reverse(tempList);

						chatData.addAll(0, tempList);
						mChatAdapter.clear();
						
					} else {
						// On the first page, chatData takes the page list itself and reverses it
						// in place.
						chatData = callback.list;
						Collections.reverse(chatData);
					}
					
					mChatAdapter.addAll(chatData);
					mHandler.refreshChatStatus();
				}
			});
		}

	};

	/**
	 * The context is cast to Activity, so it must be one. The request code is 0, and the result
	 * returns to that activity.
	 */
	public static void actionLaunch(Context context, Circle circle) {
		Intent i = new Intent(context, ChatPKActivity.class);
		i.putExtra("circle",circle);
		((Activity) context).startActivityForResult(i, 0);
	}
	
	/**
	 * Starts the room from a fragment so that the fragment's onActivityResult receives the result.
	 */
	public static void actionLaunch(Context context,Circle circle,BaseFragment fragment) {
		Intent i = new Intent(context, ChatPKActivity.class);
		i.putExtra("circle",circle);
		fragment.startActivityForResult(i, 0);
	}

	/**
	 * Order matters: the layout is inflated, then mCircle is read from the Intent, then initLayout
	 * runs, since initLayout uses mCircle at once. The receiver and the XMPP observer registered
	 * here are released in onDestroy through backOperator.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat_pk_view);
		// Clears all pending message notifications while the chat is on screen.
		MessageNotification.cancelAllNotification();
		// Reuses onNewIntent so both a first launch and a relaunch take mCircle from the same
		// "circle" extra.
		onNewIntent(getIntent());
		initLayout();

		refreshUi = new RefreshUI();
		IntentFilter filter = new IntentFilter();
		filter.addAction(REFRESH_CIRCLE_CHAT);
		registerReceiver(refreshUi, filter, Constants.BROADCAST_PERMISSION, null);
		XMPPApi.getInstance(mContext).registerXMPPObserver(circleChatObserver);

	}
	/**
	 * The timer task jumps to the UI thread because teskCicleInfo shows a dialog and updateView
	 * touches views. With a delay of 0 it fires at once, then every 1000 * 60 * 60 = 3,600,000 ms,
	 * which is hourly, until onPause. Timer(true) makes it a daemon thread.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		TimerTask task=new TimerTask() {
			@Override
			public void run() {
				((Activity)mContext).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						teskCicleInfo(""+mCircle.circleid);
					}
				});
			}
		};
		mInfoTimer = new Timer(true);
		mInfoTimer.schedule(task, 0, 1000 * 60 * 60);
	}

	/**
	 * Stops the hourly refresh while the screen is hidden. The field is cleared so onResume
	 * creates a new Timer.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if(mInfoTimer != null){
			mInfoTimer.cancel();
			mInfoTimer = null;
		}
	}

	
	/**
	 * A null Intent leaves mCircle unchanged. An Intent without the extra sets it to null.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if(intent != null){	
			mCircle = (Circle)intent.getSerializableExtra("circle");
		}
		
	}

	/**
	 * Binds all views and wires listeners. It sets up the chat list and emoji pager, builds the
	 * dismiss or quit confirmation dialog, and then marks messages read and starts loading page 1.
	 */
	private void initLayout() {
		mLayout = (CustomRelativeLayout)findViewById(R.id.mLayout);
		llTitle = (LinearLayout)findViewById(R.id.ll_title);
		tvTitle = (TextView)findViewById(R.id.tv_title);
		btnBack = (ImageView) findViewById(R.id.btn_back);
		btnOk = (ImageView)findViewById(R.id.btn_ok);
		btnOption = (ImageView)findViewById(R.id.btn_option);

		// The header starts with back and share icons. The OK button and title stay hidden until
		// updateView has PK data to show.
		btnBack.setImageResource(R.drawable.btn_back_selecter);
		btnOption.setImageResource(R.drawable.btn_share_selecter);

		btnOk.setVisibility(View.GONE);
		tvTitle.setVisibility(View.GONE);

		tvDays = (TextView)findViewById(R.id.tv_days);
		tvHours = (TextView)findViewById(R.id.tv_hours);
		tvMinute = (TextView)findViewById(R.id.tv_minute);
		gameIcon = (ImageView)findViewById(R.id.iv_game_icon);
		tvFighting = (TextView)findViewById(R.id.tv_fighting);
		tvCondition = (TextView)findViewById(R.id.tv_condition);
		btnOngoing = (Button)findViewById(R.id.btn_invite_ongoing);

		llPkInfo = (LinearLayout)findViewById(R.id.ll_chat_pkinfo);
		mCloseIcon = (ImageView)findViewById(R.id.iv_pk_close_icon);
		mOpenIcon = (ImageView)findViewById(R.id.iv_pk_open_icon);
		ivLeftAvatar = (ImageView)findViewById(R.id.iv_left_avatar);
		tvLeftName = (MarqueeTextView)findViewById(R.id.tv_left_name);
		tvLeftScore = (TextView)findViewById(R.id.tv_left_score);
		tvLeftSupport = (TextView)findViewById(R.id.tv_left_support);

		ivLeftGold = (ImageView)findViewById(R.id.iv_left_gold);
		ivRightGold = (ImageView)findViewById(R.id.iv_right_gold);
		ivRightAvatar = (ImageView)findViewById(R.id.iv_right_avatar);
		tvRightName = (MarqueeTextView)findViewById(R.id.tv_right_name);
		tvRightScore = (TextView)findViewById(R.id.tv_right_score);
		tvRightSupport = (TextView)findViewById(R.id.tv_right_support);

		mViewArrayList = new ArrayList<View>();

		btnSend = (Button)findViewById(R.id.btn_send);
		btnMenu = (Button)findViewById(R.id.menu_btn);
		etMessage = (EditText)findViewById(R.id.content_etx);
		llFunction = (LinearLayout)findViewById(R.id.ll_operator_all);
		tvSmile = (TextView)findViewById(R.id.tv_smile);
		tvAlbum = (TextView)findViewById(R.id.tv_album);
		tvCamera = (TextView)findViewById(R.id.tv_camera);
		lvChat = (ExpandListView)findViewById(R.id.mListView);

		btnBack.setOnClickListener(this);
		btnOption.setOnClickListener(this);
		btnOngoing.setOnClickListener(this);
		btnSend.setOnClickListener(this);
		btnMenu.setOnClickListener(this);
		etMessage.setOnTouchListener(this);
		tvSmile.setOnClickListener(this);
		tvAlbum.setOnClickListener(this);
		tvCamera.setOnClickListener(this);
		mOpenIcon.setOnClickListener(this);
		mCloseIcon.setOnClickListener(this);
		
		// The PK panel starts out expanded, which matches the share icon set on btnOption above.
		llPkInfo.setVisibility(View.VISIBLE);

		mChatAdapter = new ChatTribeAdapter(mContext,this);
		lvChat.setAdapter(mChatAdapter);
		lvChat.setDivider(null);
		// Only pull-down-at-head loading is enabled; there is no footer refresh.
		lvChat.setonRefreshListener(refreshListener, true, false);
		// Always-scroll transcript mode with stack-from-bottom keeps the newest message pinned at
		// the bottom. onHeadRefresh turns both off before prepending older pages.
		lvChat.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
		lvChat.setStackFromBottom(true);

		vpFaceViewPager = (ViewPager)findViewById(R.id.vp_face);
		// Four emoji pages with indexes 0 to 3. onSelectedFace treats each page as holding 20
		// faces.
		SmileFacePagerView smileOneItem = new SmileFacePagerView(this,this,0);
		SmileFacePagerView smileTwoItem = new SmileFacePagerView(this,this,1);
		SmileFacePagerView smileThreeItem = new SmileFacePagerView(this,this,2);
		SmileFacePagerView smileFourItem = new SmileFacePagerView(this,this,3);
		mViewArrayList.add(smileOneItem.mView);
		mViewArrayList.add(smileTwoItem.mView);
		mViewArrayList.add(smileThreeItem.mView);
		mViewArrayList.add(smileFourItem.mView);

		mFacePagerAdapter= new FaceViewPagerAdapter(mViewArrayList);
		vpFaceViewPager.setAdapter(mFacePagerAdapter);
		vpFaceViewPager.setCurrentItem(0);

		// Item 0 confirms and item 1 cancels. The dialog title is set in onClick just before it is
		// shown.
		String[] items = { getString(R.string.ok), getString(R.string.cancel) };
		listDialog = new SimpleListDialog(mContext, items,new ListDialog.IOnListItemClickListener() {

			@Override
			public void onListItemClick(final ListDialog dialog, final int position) {
				dialog.dismiss();
				switch (position) {
				case 0:
					// A member_flag of "2" disbands the whole room; any other flag only leaves it.
					if(mCircle.member_flag.equals("2")){
						dismissCircle(mCircle.circleid);

					}else{
						quitCircle(mCircle.circleid);

					}
					break;
				case 1:
					break;
				default:
					break;
				}
			}
		});
		
		// The keyboard's send action sends the typed text. Returning false lets the default editor
		// handling continue.
		etMessage.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if(EditorInfo.IME_ACTION_SEND == actionId ){
					setChatMessage(false, null);
				}
				return false;
			}
		});
		
		// The soft-keyboard listener only logs when the keyboard shows or hides.
		mLayout.setOnSoftKeyboardListener(new CustomRelativeLayout.OnSoftKeyboardListener() {
			
			@Override
			public void onShown() {
				Logger.d(TAG,"onShown:");
			}
			
			@Override
			public void onHidden() {
				Logger.d(TAG,"onHidden:");

			}
		});
		// These calls need mCircle.circleid. They mark this room's messages read and then load
		// history page 1.
		updateMessageStatus();
		taskLoadMessage();
	}
	/**
	 * Redraws the PK header from mCircle.pk_info. Nothing is drawn when the circle or its PK data
	 * is null. It runs after each circle-info response, including failures, which then reuse the
	 * current mCircle.
	 */
	private void updateView(){
		Logger.i(TAG, "updateView");
		if(mCircle!=null){
			if(mCircle.pk_info!=null){
				initDrawView();
				tvTitle.setVisibility(View.VISIBLE);
				tvTitle.setText(mCircle.pk_info.game_info.gamename);
					// surplus_time counts minutes. For example, 1565 minutes gives 1565/60 = 26
					// hours, so 26/24 = 1 day, 26%24 = 2 hours, and 1565%60 = 5 minutes, shown as
					// "01", "02", "05".
					int days=mCircle.pk_info.surplus_time/60/24;
					int hours=mCircle.pk_info.surplus_time/60%24;
					int minutes=mCircle.pk_info.surplus_time%60;
					// Each value from 0 to 9 gets a leading zero. With less than a day left, days
					// show "00"; for 125 minutes that is "00", "02", "05".
					if(days >= 1){
						if(days > 9){
							tvDays.setText(""+days);
						}else{
							tvDays.setText("0"+days);
						}
						if(hours>9){
							tvHours.setText(""+hours);
						}else{
							tvHours.setText("0"+hours);
						}
						if(minutes > 9){
							tvMinute.setText(""+minutes);
						}else{
							tvMinute.setText("0"+minutes);
						}
					}else{
//						空位补零
						if(hours>9){
							tvDays.setText("00");
							tvHours.setText(""+hours);
							if(minutes > 9){
								tvMinute.setText(""+minutes);
							}else{
								tvMinute.setText("0"+minutes);
							}
						}else{
							tvDays.setText("00");
							tvHours.setText("0"+hours);
							if(minutes > 9){
								tvMinute.setText(""+minutes);
							}else{
								tvMinute.setText("0"+minutes);
							}
						}
					}
				
				// The first "small" in the icon URL is swapped for "big". The result is stored
				// back into mCircle, so later redraws reuse the changed URL.
				if(!TextUtils.isEmpty(mCircle.pk_info.game_info.gameicon) && mCircle.pk_info.game_info.gameicon.contains("small"))
					mCircle.pk_info.game_info.gameicon	=	mCircle.pk_info.game_info.gameicon.replaceFirst("small", "big");

				BitmapLoader.getInstance(mContext,R.drawable.default_user_icon,R.drawable.default_user_icon).loadImageView(gameIcon,mCircle.pk_info.game_info.gameicon);
				if(!TextUtils.isEmpty(mCircle.pk_info.from_info.avatar) && mCircle.pk_info.from_info.avatar.contains("small"))
					mCircle.pk_info.from_info.avatar	=	mCircle.pk_info.from_info.avatar.replaceFirst("small", "big");
				BitmapLoader.getInstance(mContext,R.drawable.default_user_icon,R.drawable.default_user_icon).loadImageView(ivLeftAvatar,mCircle.pk_info.from_info.avatar);
				tvLeftName.setText(mCircle.pk_info.from_info.nickname);
				tvLeftScore.setText(""+mCircle.pk_info.from_info.maxscore);

				if(!TextUtils.isEmpty(mCircle.pk_info.to_info.avatar) && mCircle.pk_info.to_info.avatar.contains("small"))
					mCircle.pk_info.to_info.avatar	=	mCircle.pk_info.to_info.avatar.replaceFirst("small", "big");
				BitmapLoader.getInstance(mContext,R.drawable.default_user_icon,R.drawable.default_user_icon).loadImageView(ivRightAvatar,mCircle.pk_info.to_info.avatar);
				tvRightName.setText(mCircle.pk_info.to_info.nickname);
				tvRightScore.setText(""+mCircle.pk_info.to_info.maxscore);

				// The gold badge marks whichever side's userid equals winner_userid. If neither
				// matches, for example while the contest runs, both badges stay hidden.
				if(mCircle.pk_info.winner_userid==mCircle.pk_info.from_info.userid){
					ivLeftGold.setVisibility(View.VISIBLE);
					ivRightGold.setVisibility(View.GONE);
				}else if(mCircle.pk_info.winner_userid==mCircle.pk_info.to_info.userid){
					ivLeftGold.setVisibility(View.GONE);
					ivRightGold.setVisibility(View.VISIBLE);
				}else{
					ivLeftGold.setVisibility(View.GONE);
					ivRightGold.setVisibility(View.GONE); 
				}

				// Support is shown as each side's share of the combined count. With 3 and 1
				// supporters, getPercentage receives (3, 4) and (1, 4). A total of 0 shows "0%"
				// for both without calling getPercentage.
				int supportSum=mCircle.pk_info.from_info.supportcnt+mCircle.pk_info.to_info.supportcnt;  
				String supportLeftLevel,supportRightLevel;
				if(supportSum==0){
					supportLeftLevel="0%";
					supportRightLevel="0%";
				}else{
					supportLeftLevel=StringUtil.getPercentage(mCircle.pk_info.from_info.supportcnt, supportSum);
					supportRightLevel=StringUtil.getPercentage(mCircle.pk_info.to_info.supportcnt, supportSum);
				}
				tvLeftSupport.setText(supportLeftLevel);
				tvRightSupport.setText(supportRightLevel);
				tvFighting.setText("战斗宣言: "+mCircle.pk_info.pk_desc);
				tvCondition.setText(R.string.victory_conditions_contents);

				// A progress_flag of 1 makes the button invite members. Otherwise it disbands or
				// quits, depending on member_flag. onClick follows the same branches.
				if(mCircle.pk_info.progress_flag==1){
					btnOngoing.setText(R.string.invite_member);

				}else{
					if(mCircle.member_flag.equals("2")){
						btnOngoing.setText(R.string.dismiss_tribe);

					}else{
						btnOngoing.setText(R.string.quit_tribe);

					}
				}
			}
		}
	}

	/**
	 * Marks this room's unread messages as read in two local stores; the "4" here matches roomtype
	 * 4 on messages sent from this screen. The callbacks ignore every outcome, so a failed update
	 * is silent.
	 */
	private void updateMessageStatus() {
		DBCircleMessageApi.getInstance().updateStatusFromUnreadToRead(Users.getUserid(mContext),""+mCircle.circleid,new IDBCallback<Integer>() {
			@Override
			public void exception(Exception e, ICancelable... cancelables) {
			}
			@Override
			public void canceled() {
			}
			@Override
			public void success(Integer callback, ICancelable... cancelables) {
			}
		});

		DBChatRoomMessageApi.getInstance().updateStatusUnreadToRead(Users.getUserid(mContext),""+mCircle.circleid,"4", new IDBCallback<Integer>() {
			@Override
			public void exception(Exception e, ICancelable... cancelables) {
			}
			@Override
			public void canceled() {
			}
			@Override
			public void success(Integer callback, ICancelable... cancelables) {
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		backOperator();
	}

	/**
	 * Releases what onCreate registered. The XMPP observer must be removed so its callbacks stop
	 * updating views of a destroyed activity.
	 */
	private void backOperator() {
		if(refreshUi.isOrderedBroadcast()){
			unregisterReceiver(refreshUi);
		}
		unregisterReceiver(refreshUi);
		XMPPApi.getInstance(mContext).unregisterXMPPObserver(circleChatObserver);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			DeviceUtil.closeKeyboard(mContext, etMessage.getWindowToken());
			onBack();
			break;
		case R.id.btn_option:
			
			// btnOption has two roles. While the PK panel is visible it shares the result; when
			// the panel is collapsed it opens the member list.
			if(llPkInfo.isShown()){
				if(mCircle!=null){
					if(mCircle.pk_info!=null){
						// The share helper is built once and then reused, so the title-bar
						// screenshot is taken only on the first share.
						if(shareUtil == null){
							WXObjectModel mWXObjectModel = new WXObjectModel();
							mWXObjectModel.title="分享战绩";
							mWXObjectModel.type = "pk_result";
							mWXObjectModel.contentWeibo = String.format(getString(R.string.share_pk_msg),mCircle.pk_info.game_info.gamename,Users.nickname,Users.getUserid(mContext));
							mWXObjectModel.contentWechat = "";
							
							//截图
							String filePath = FileUtils.getFailPath(this, "briveno/screenshot/");
							String fileName = "screenshot_"+System.currentTimeMillis()+"pk.jpg";
							try{
								// The drawing-cache bitmap belongs to the view, so it is copied
								// before use. The copy is then halved, for example 1080x144 to
								// 540x72. It is labelled with the nickname and ID strings, saved,
								// and both working bitmaps are recycled.
								Bitmap bit = takeScreenShots().copy(Bitmap.Config.ARGB_8888, false);
								Bitmap thumbBmp = Bitmap.createScaledBitmap(bit, bit.getWidth()/2, bit.getHeight()/2, true);
								String id = "用户ID:"+Users.getUserid(mContext);
								String nickName = "用户名:"+Users.getNickName(mContext);
								BitmapUtil.saveFile(BitmapUtil.createBitmap(thumbBmp, nickName, id),fileName,filePath);
								bit.recycle();
								thumbBmp.recycle();
								mWXObjectModel.thumbDataPath = filePath+fileName;
							}catch(Exception e)
							{
								e.printStackTrace();
							}
							
							shareUtil = new ShareOauthUtil(mContext, getIntent(),mWXObjectModel);
						}
						shareUtil.showDialog();
					}
				}

			}else{
				PKTribeMemberActivity.actionLaunch(mContext, ""+mCircle.pk_info.circleid, mCircle.pk_info);
			}
			break;
		// The open and close arrows expand or collapse the PK panel. They also swap btnOption's
		// icon so it matches the action it will take.
		case R.id.iv_pk_open_icon:
			showView();
			btnOption.setImageResource(R.drawable.btn_share_selecter);
			break;
		case R.id.iv_pk_close_icon:
			hideView();
			btnOption.setImageResource(R.drawable.btn_tirbe_member_selector);
			break;
		// The menu button first collapses the PK panel and the keyboard. It then cycles the bottom
		// area: an open emoji pager closes, an open function bar closes, and if neither is open
		// the function bar opens. Its background shows which state is active.
		case R.id.menu_btn:
			if(llPkInfo.isShown()){
				llPkInfo.setVisibility(View.GONE);
				mOpenIcon.setVisibility(View.VISIBLE);
				btnOption.setImageResource(R.drawable.btn_tirbe_member_selector);
			}
			DeviceUtil.closeKeyboard(mContext, etMessage.getWindowToken());
			if(vpFaceViewPager.isShown()){
				vpFaceViewPager.setVisibility(View.GONE);
				btnMenu.setBackgroundResource(R.drawable.v2_chat_bottom_edit_normal);
			}else if(llFunction.isShown()){
				llFunction.setVisibility(View.GONE);
				btnMenu.setBackgroundResource(R.drawable.v2_chat_bottom_edit_normal);
			}else{
				llFunction.setVisibility(View.VISIBLE);
				btnMenu.setBackgroundResource(R.drawable.v2_chat_bottom_edit_press);
			}		
			break;
		case R.id.btn_send:
			setChatMessage(false, null);
			break;
		// Replaces the function bar with the emoji pager and hides the keyboard so the pager gets
		// the space.
		case R.id.tv_smile:
			DeviceUtil.closeKeyboard(mContext, etMessage.getWindowToken());
			llFunction.setVisibility(View.GONE);
			vpFaceViewPager.setVisibility(View.VISIBLE);
			break;
		// Album and camera start pickers whose results come back through onActivityResult.
		case R.id.tv_album:
			FeedUtil.sendPick(mContext);
			closeFunction();
			break;
		case R.id.tv_camera:
			FeedUtil.sendCamera(mContext);
			closeFunction();
			break;
		// Nothing happens without PK data. Disbanding and quitting go through the confirmation
		// dialog, while inviting opens the friend picker and returns the chosen ids under
		// REQUESTCODE_TRIBE.
		case R.id.btn_invite_ongoing:
			if(mCircle.pk_info!=null){
				if(mCircle.pk_info.progress_flag==1){
					SelectFriendActivity.actionLaunch(mContext,2,""+mCircle.circleid,SelectFriendActivity.REQUESTCODE_TRIBE,null);
				}else{
					if(mCircle.member_flag.equals("2")){
						listDialog.getTitleView().setText(getString(R.string.confirm_disbanded));
						listDialog.show();
					}else{
						listDialog.getTitleView().setText(getString(R.string.confirm_exit));
						listDialog.show();
					}
				}
			}
			break;
		default:
			break;
		}
	}
	/**
	 * Slides the PK panel up by its own height over 300 ms. The view is set GONE at once with the
	 * animation attached, and the open arrow appears only when the slide ends.
	 */
	private void hideView(){
		TranslateAnimation hiddAnimation = new TranslateAnimation(0, 0, 0,	-llPkInfo.getHeight());
		hiddAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				mOpenIcon.setVisibility(View.VISIBLE);
			}
		});
		hiddAnimation.setDuration(300);
		llPkInfo.setAnimation(hiddAnimation);
		llPkInfo.setVisibility(View.GONE);
	}
	/**
	 * Hides the open arrow first, then slides the panel down from one panel-height above into
	 * place.
	 */
	private void showView(){
		mOpenIcon.setVisibility(View.GONE);

		TranslateAnimation showAnimation = new TranslateAnimation(0, 0,-llPkInfo.getHeight(), 0);
		showAnimation.setDuration(300);
		llPkInfo.setAnimation(showAnimation);
		llPkInfo.setVisibility(View.VISIBLE);
	}
	/**
	 * Posts to the UI thread so it can also be called from callbacks on other threads.
	 */
	private void closeFunction(){
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				llFunction.setVisibility(View.GONE);
				vpFaceViewPager.setVisibility(View.GONE);
			}
		});
	}
	/**
	 * 发送消息
	 */
	private void setChatMessage(boolean isReSend, DBCircleMessage reSendMessage) {
		// A resend passes the stored message object back to XMPPApi as it is, with no checks.
		if(isReSend){
			if(reSendMessage != null){
				String description=mCircle.pk_info.my_role+"-"+mCircle.pk_info.from_info.supportcnt+mCircle.pk_info.to_info.supportcnt;
				XMPPApi.getInstance(mContext).sendMessageChat(reSendMessage,mCircle.circlename,mCircle.icon);
			}
		}else{
			String messageStr = etMessage.getText().toString().trim();
			// Input that is empty after trimming is refused with a toast, and the panels stay as
			// they are.
			if(TextUtils.isEmpty(messageStr)){
				Messager.showToast(this,getResources().getString(R.string.no_null_content),Toast.LENGTH_SHORT);
				return;
			}
			closeFunction();
			// Newlines become spaces. The byte limit uses the platform default charset, UTF-8 on
			// Android. Three-byte CJK characters therefore allow about 333 characters within 1000
			// bytes.
			String strMsg = messageStr.replaceAll("\n", " ");
			if(strMsg.getBytes().length > 1000){
				Messager.showToast(this, getResources().getString(R.string.too_long_content), Toast.LENGTH_SHORT);
				return;
			}
			// Builds a type 1 text message in room type 4, stamped with the current time. The
			// message is not added to the list here; onSendPrepared adds it when XMPPApi reports a
			// message the adapter does not yet hold.
			DBCircleMessage circleMessage=new DBCircleMessage();
			circleMessage.avatar=Users.getAvatar(this);
			circleMessage.body=strMsg;
			circleMessage.circleid=mCircle.circleid;
			circleMessage.nickname=Users.getNickName(this);

			circleMessage.timestamp=System.currentTimeMillis();
			circleMessage.type=1;
			circleMessage.roomtype=4;
			circleMessage.userid=Users.getUserid(this);
			circleMessage._uid=Users.getUserid(this);
			String description=mCircle.pk_info.my_role+"-"+mCircle.pk_info.from_info.supportcnt+mCircle.pk_info.to_info.supportcnt;
			XMPPApi.getInstance(mContext).sendMessageChat(circleMessage,mCircle.circlename,mCircle.icon);
			// Only a newly typed message clears the input; a resend leaves the current draft.
			etMessage.setText("");
		}
	}
	/**
	 * 发送消息
	 */
	private void setImagetMessage(String url, boolean isReSend, DBCircleMessage reSendMessage) {

		// Works like the text path, but the message is type 2, its body is the image path, and
		// there is no length or emptiness check.
		closeFunction();
		if(isReSend){
			if(reSendMessage != null){
				String description=mCircle.pk_info.my_role+"-"+mCircle.pk_info.from_info.supportcnt+mCircle.pk_info.to_info.supportcnt;
				XMPPApi.getInstance(mContext).sendMessageChat(reSendMessage,mCircle.circlename,mCircle.icon);
			}
		}else{
			DBCircleMessage circleMessage=new DBCircleMessage();
			circleMessage.avatar=Users.getAvatar(this);
			circleMessage.body=url;
			circleMessage.circleid=mCircle.circleid;
			circleMessage.nickname=Users.getNickName(this);

			circleMessage.timestamp=System.currentTimeMillis();
			circleMessage.type=2;
			circleMessage.roomtype=4;
			circleMessage.userid=Users.getUserid(this);
			circleMessage._uid=Users.getUserid(this);
			String description=mCircle.pk_info.my_role+"-"+mCircle.pk_info.from_info.supportcnt+mCircle.pk_info.to_info.supportcnt;
			XMPPApi.getInstance(mContext).sendMessageChat(circleMessage,mCircle.circlename,mCircle.icon);
			etMessage.setText("");
		}
	}
	/**
	 * Faces are indexed as page * 20 + position within the first FaceEntity and in mThumbIds. Page
	 * 2, position 5 gives index 45. The face is inserted at the cursor, and viewPosition is not
	 * used.
	 */
	@Override
	public void onSelectedFace(int viewPosition, int position) {
		int page = vpFaceViewPager.getCurrentItem();
		etMessage.getText().insert(etMessage.getSelectionStart(),  
				FeedUtil.getSpannableString(mContext,((FaceEntity) FeedUtil.getfacEntity(mContext).get(0)).getFaces()[page*20+position],FeedUtil.mThumbIds[page*20+position]));
	}

	/**
	 * An empty URL only shows a toast. Any other URL is handed to the system through ACTION_VIEW.
	 */
	public void downloadApk(String url) {
		if(TextUtils.isEmpty(url)){
			Messager.showToast(mContext,getResources().getString(R.string.not_game_address), Toast.LENGTH_SHORT);
			return;
		}else{
			Uri uri = Uri.parse(url);
			Intent it = new Intent(Intent.ACTION_VIEW,uri);
			startActivity(it);
		}
	}

	/**
	 * Handles three independent kinds of result. A quit or dismiss flag from the member screen
	 * closes this screen, and chosen friends from the picker are invited. Separately, image
	 * results are sent whatever the request branch above did.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode==RESULT_CODE){
			if(data != null){
				// The "flag" extra must be present whenever this request returns data.
				if(data.getStringExtra("flag").equals("quit") || data.getStringExtra("flag").equals("dismiss")){
					finish();
				}
			}
		}else if (requestCode==SelectFriendActivity.REQUESTCODE_TRIBE){
			if(data!=null){
				String userIds= data.getStringExtra("userIds");
				if(!TextUtils.isEmpty(userIds)){
					teskInviteAddCircle(mCircle.circleid, userIds);
				}
			}
		}
		String imagePath = null;
		if(resultCode == RESULT_OK){
			CameraEntity cameraEntity = FeedUtil.getCameraEntity();
			// The camera image path comes from FeedUtil's camera entity and is resized before
			// sending. Any exception prints a stack trace and sends nothing.
			if(requestCode == FeedUtil.PHOTOHRAPH){
				try {
					imagePath = cameraEntity.getCameraPath();//获得图片路径
					imagePath = FeedUtil.getResizeImage(this, imagePath);
					taskSendImage(imagePath);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if(requestCode == FeedUtil.PHOTOZOOM){
				try{
					imagePath = FeedUtil.getCropImageTruePath(this, data);
					imagePath = FeedUtil.getResizeImage(this, imagePath);
					taskSendImage(imagePath);
				}catch (Exception e) {
					e.printStackTrace();
				}
			}
			// A confirmed crop sends the cropped file's path as it is, without resizing.
			if(requestCode == FeedUtil.CROPRESOULT){
				if(data!=null){
					imagePath = FeedUtil.getCropImageTruePath(this, data);
					File file = new File(imagePath);
					String rootPath = file.getPath();
					Logger.d("发送图片路径", "path:"+rootPath);
					taskSendImage(rootPath);
				}
			}
		}else if((resultCode == RESULT_CANCELED) && (requestCode ==FeedUtil.CROPRESOULT)){
			// A canceled crop wrote no picture, and then nothing is sent.
			imagePath = FeedUtil.getCropImageTruePath(this, data);
			imagePath = FeedUtil.getResizeImage(this, imagePath);
			if(!TextUtils.isEmpty(imagePath)){
				taskSendImage(imagePath);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Always sends a new image message, never a resend.
	 */
	private void taskSendImage(String path){
		setImagetMessage(path, false, null);
	}

	/**
	 * The back key closes the function bar first, then the emoji pager, and only then leaves. It
	 * returns true so the system does not also finish the activity. Other keys keep their default
	 * handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result=true;
		switch(keyCode){
		case KeyEvent.KEYCODE_BACK:
			if(llFunction.isShown()){
				llFunction.setVisibility(View.GONE);
				btnMenu.setBackgroundResource(R.drawable.v2_chat_bottom_edit_normal);
			}else if(vpFaceViewPager.isShown()){
				vpFaceViewPager.setVisibility(View.GONE);
				btnMenu.setBackgroundResource(R.drawable.v2_chat_bottom_edit_normal);
			}else{
				onBack();
			}
			break;
		default:
			result=super.onKeyDown(keyCode, event);

		}
		return result;
	}

	/**
	 * Before finishing, it marks the room read again and broadcasts "refresh_pk_lastmessage" so
	 * screens listening for it can update the room's last message.
	 */
	private void onBack(){
		updateMessageStatus();
		Intent i = new Intent("refresh_pk_lastmessage");
		sendBroadcast(i);
		finish();
	}
	/**
	 * Stops the pull-down header spinner on the UI thread, the same as
	 * ViewHandler.refreshChatListHeader.
	 */
	public void refreshListHeader(){
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				lvChat.onRefreshHeadComplete();
			}
		});
	}

	/**
	 * A new task is created each time because an AsyncTask can execute only once. It loads
	 * whatever currentPage holds when it finishes.
	 */
	private void taskLoadMessage(){
		loadingTask = new LoadingTask();
		loadingTask.execute("load");
	}

	//	刷新信息列
	class ViewHandler {

		/**
		 * Ends the list's head-refresh state. It is called on every outcome of a page load and
		 * when no more pages exist.
		 */
		public void refreshChatListHeader(){
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					lvChat.onRefreshHeadComplete();
				}
			});
		}

		/**
		 * Appends a live message to both chatData and the adapter. A later page load rebuilds the
		 * adapter from chatData, so appending to both keeps that message in the list.
		 */
		public void refreshChatList(final DBCircleMessage message){
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if(chatData != null){
						chatData.add(message);
					}
					mChatAdapter.add(message);
				}
			});

		}
		/**
		 * Redraws all rows so their send-state indicators follow the messages' current status.
		 */
		public void refreshChatStatus(){
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mChatAdapter.notifyDataSetChanged();
				}
			});
		}


		/**
		 * Updates one visible row in place. It searches the visible children for the row whose
		 * R.id.about tag equals message._id and returns quietly if that row is scrolled off. An
		 * exception on one child is caught so the rest of the rows are still scanned.
		 */
		private void refreshChatStatus(DBCircleMessage message){
			try {
				if(mCircle.circleid.equals(message.circleid)){
					View view;
					int childCount = lvChat.getChildCount();
					ChatTribeAdapter.TribeToChatHolder chatHolder = null;
					for (int i = 0; i < childCount; i++) {
						try {
							view = lvChat.getChildAt(i);
							Integer id = (Integer) view.getTag(R.id.about);
							if(message._id == id){
								chatHolder = (ChatTribeAdapter.TribeToChatHolder) view.getTag();
								break;
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
					if(chatHolder == null){
						return;
					}
					String messagerType = message.type+"";
					int status = message.status;
					// While sending, an image row shows its progress bar and any row hides the
					// resend button. On success the image is loaded from the message body. On
					// failure the progress bar goes and the resend button appears.
					if(status == IXMPPMessage.STATUS_SEND_ING){
						if(messagerType.equals("2")){
							chatHolder.pbBar.setVisibility(View.VISIBLE);
						}
						chatHolder.btnSendFaile.setVisibility(View.GONE);
						return;
					}
					if(status == IXMPPMessage.STATUS_SEND_SUCCESS){
						if(messagerType.equals("2")){//成功
							chatHolder.pbBar.setVisibility(View.GONE);
							BitmapLoader.getInstance(mContext,R.drawable.default_image,R.drawable.default_image).loadImageView(chatHolder.ivSelfPic,message.body);
						}
						chatHolder.btnSendFaile.setVisibility(View.GONE);
						return;
					}
					if(status == IXMPPMessage.STATUS_SEND_FAIL){
						if(messagerType.equals("2")){//失败
							chatHolder.pbBar.setVisibility(View.GONE);
						}
						chatHolder.btnSendFaile.setVisibility(View.VISIBLE);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Fetches the room from CircleApi with a loading dialog. Success replaces mCircle only when
	 * data is non-null. A network exception still redraws from the current mCircle, while a server
	 * error only shows its message.
	 */
	private void teskCicleInfo(String circleid){
		isShowDialog(true);
		CircleApi.getInstance(mContext).info(circleid, new ResultCallback<Circle>() {
			@Override
			public void onException(Result<Circle> e) {
				isShowDialog(false);
				updateView();
			}

			@Override
			public void onEntitySuccess(Result<Circle> entity) {
				isShowDialog(false);
				if(entity.data!=null){
					mCircle=entity.data;
					updateView();
				}
			}

			@Override
			public void onEntityError(Result<Circle> err) {
				isShowDialog(false);
				MessageToast.showToast(""+err.error_msg,Toast.LENGTH_SHORT);
			}
		});
	}
	/**
	 * The ring's sweep angle is elapsed time over total time. period * 60 is compared with
	 * surplus_time in minutes. For period 24, the total is 1440; with 360 minutes left, 1080 have
	 * passed, giving 360 / 1440 * 1080 = 270 degrees. The radius is the game icon's current width.
	 */
	private void initDrawView(){
		int r=gameIcon.getWidth();
		int mCountdown=mCircle.pk_info.surplus_time;
		int totalTime = mCircle.pk_info.period * 60;

		float angle = 360.0f / totalTime * ((float) totalTime - mCountdown);

		// Any earlier ring is removed from R.id.root before the new one is added, so repeated
		// redraws do not stack rings.
		LinearLayout layout = (LinearLayout)findViewById(R.id.root);
		if(mRoundView != null){
			layout.removeView(mRoundView);
		}
		RoundView view = new RoundView(this,r,angle);
		mRoundView = view;

		view.invalidate();
		layout.addView(view);
	}

	/**
	 * The userIds string from the friend picker is passed to CircleApi.invite unchanged. Each
	 * outcome closes the dialog and shows a toast.
	 */
	private void teskInviteAddCircle(String circleid, String userId){
		isShowDialog(true);
		CircleApi.getInstance(mContext).invite(circleid,userId,new ResultCallback<Void>() {
			@Override
			public void onEntitySuccess(Result<Void> entity) {
				isShowDialog(false);
				Toast.makeText(mContext,getResources().getString(R.string.invite_sent_success),Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onException(Result<Void> e) {
				isShowDialog(false);
				Toast.makeText(mContext,getResources().getString(R.string.network_error),Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onEntityError(Result<Void> entity) {
				isShowDialog(false);
				Toast.makeText(mContext,""+entity.error_msg,Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Notification ids are the circle id parsed as an int, so circleid must be numeric text or
	 * Integer.valueOf throws.
	 */
	private void dismissNotification(){
		MessageNotification.cancelNotification(Integer.valueOf(mCircle.circleid));
	}
	/**
	 * Disbands the room. On success it clears the room's notification, returns RESULT_CODE to the
	 * caller and finishes; any failure only shows a toast and keeps the screen open.
	 */
	public void dismissCircle(String circleid){
		isShowDialog(true);
		CircleApi.getInstance(mContext).del(circleid, new ResultCallback<Void>() {

			@Override
			public void onEntitySuccess(Result<Void> entity) {
				isShowDialog(false);
				Toast.makeText(mContext,getResources().getString(R.string.circle_dismiss),Toast.LENGTH_SHORT).show();
				dismissNotification();
				setResult(RESULT_CODE);
				finish();
			}

			@Override
			public void onException(Result<Void> e) {
				isShowDialog(false);
				Toast.makeText(mContext,getResources().getString(R.string.network_error),Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onEntityError(Result<Void> entity) {
				isShowDialog(false);
				Toast.makeText(mContext,""+entity.error_msg,Toast.LENGTH_SHORT).show();
			}
		});
	}
	/**
	 * Leaves the room. On success it deletes this user's local chat-room messages for the circle
	 * before clearing the notification, returning RESULT_CODE and finishing.
	 */
	public void quitCircle(String circleid){
		isShowDialog(true);
		CircleApi.getInstance(mContext).quit(circleid, new ResultCallback<Void>() {

			@Override
			public void onEntitySuccess(Result<Void> entity) {
				isShowDialog(false);
				Toast.makeText(mContext,getResources().getString(R.string.circle_quit),Toast.LENGTH_SHORT).show();
				clearMessageForUser(""+mCircle.circleid);
				dismissNotification();
				setResult(RESULT_CODE);
				finish();
			}

			@Override
			public void onException(Result<Void> e) {
				isShowDialog(false);
				Toast.makeText(mContext,getResources().getString(R.string.network_error),Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onEntityError(Result<Void> entity) {
				isShowDialog(false);
				Toast.makeText(mContext,""+entity.error_msg,Toast.LENGTH_SHORT).show();
			}
		});
	}



	/**
	 * Finishes the activity on the UI thread; RefreshUI uses it when told to close.
	 */
	public void closeChat(){
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				finish();
			}
		});
	}

	/**
	 * Receives XMPP message events. Each handler that acts first checks that the message's
	 * circleid matches this room, so events for other rooms are ignored.
	 */
	public IDBCircleMessageObserver.SimpleCircleMessageObserver circleChatObserver=new IDBCircleMessageObserver.SimpleCircleMessageObserver(){

		@Override
		public void onAccept(DBCircleMessage message) {
			super.onAccept(message);
			if(mCircle.circleid.equals(message.circleid)){
				mHandler.refreshChatList(message);
				// Incoming messages are marked read only while the app is in the foreground, so a
				// room receiving messages in the background keeps its unread count.
				boolean isBack = ClientUtil.isBackground(mContext);
				if(!isBack){
					updateMessageStatus();
				}
			}
		}
		@Override
		public void onSendPrepared(DBCircleMessage message) {
			super.onSendPrepared(message);
			if(mCircle.circleid.equals(message.circleid)){
				// A message the adapter already holds, such as a resend, only triggers a redraw. A
				// new outgoing message is appended to both chatData and the adapter.
				if(mChatAdapter.contains(message)){
					mHandler.refreshChatStatus();
				}else{
					if(chatData != null){
						chatData.add(message);
					}
					mChatAdapter.add(message);
					mChatAdapter.notifyDataSetChanged();
				}
			}
		}
		@Override
		public void onSending(DBCircleMessage message, int percent) {
			super.onSending(message, percent);
		}
		@Override
		public void onSendSuccess(DBCircleMessage message) {
			super.onSendSuccess(message);
			if(mCircle.circleid.equals(message.circleid)){
				mHandler.refreshChatStatus();
			}
		}
		@Override
		public void onSendFail(DBCircleMessage message, Exception e) {
			super.onSendFail(message, e);
			if(mCircle.circleid.equals(message.circleid)){
				// A failed send redraws the rows, which exposes the resend button, and shows a
				// toast.
				mHandler.refreshChatStatus();
				Toast.makeText(mContext, getResources().getString(R.string.send_msg_fail), Toast.LENGTH_SHORT).show();
			}
		}
	};

	/**
	 * Only the pull-down at the top does any work; scroll, item-click and footer events are
	 * ignored.
	 */
	private ExpandListView.OnRefreshListener refreshListener = new ExpandListView.OnRefreshListener() {
		@Override
		public void onScrollListener(int firstitem, int visibleitem, int totalitem) {
		}

		@Override
		public void onItemClickListener(View v, int position) {
		}

		@Override
		public void onHeadRefresh() {
			// Turning off stack-from-bottom and always-scroll keeps the list from jumping to the
			// newest message while an older page is inserted above.
			lvChat.setStackFromBottom(false);
			lvChat.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);

			// With pageTotal 3, pulls from pages 1 and 2 load pages 2 and 3. At page 3, the
			// spinner is stopped and a no-more-messages toast is shown instead.
			if(currentPage < pageTotal){
				currentPage +=1;
				taskLoadMessage();
			}else{
				mHandler.refreshChatListHeader();
				MessageToast.showToast(getResources().getString(R.string.no_more_msg), Toast.LENGTH_SHORT);
			}
		}

		@Override
		public void onFootRefresh() {
		}

	};
	/**
	 * Waits 100 ms off the UI thread, then requests the page from the DB on the UI thread. The
	 * result reaches chatMessageListener. currentPage is read at that moment, not when the task
	 * was started.
	 */
	class LoadingTask extends AsyncTask<Object,Object,Object>{

		@Override
		protected Object doInBackground(Object... params) {
			try {
				Thread.sleep(100);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			DBCircleMessageApi.getInstance().getPageChatMessage(Users.getUserid(mContext),""+mCircle.circleid, chatMessageListener, currentPage,pageSize);

		}

	}

	/**
	 * Touching the input box collapses the PK panel to give the chat more room. Returning false
	 * lets the EditText still take focus and open the keyboard.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if(llPkInfo.isShown()){
			llPkInfo.setVisibility(View.GONE);
			mOpenIcon.setVisibility(View.VISIBLE);
			btnOption.setImageResource(R.drawable.btn_tirbe_member_selector);
		}
		return false;
	}
	/**
	 * Closes the chat when a REFRESH_CIRCLE_CHAT broadcast arrives.
	 */
	class RefreshUI extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals(REFRESH_CIRCLE_CHAT)){
				closeChat();
			}
		}
	}

	/**
	 * Called from a row's resend button. Type 1 resends text, type 2 resends an image using its
	 * stored body, and other types are ignored.
	 */
	@Override
	public void reSendMessage(DBCircleMessage message) {
		if(message != null){
			if((message.type+"").equals("1")){//文本
				setChatMessage(true, message);
			}else if((message.type+"").equals("2")){//图片
				setImagetMessage(message.body, true, message);
			}
		}
	}

	@Override
	public void closeInput() {
		DeviceUtil.closeKeyboard(mContext, etMessage.getWindowToken());
	}
	/**
	 * Deletes this user's room-type "4" chat messages for the circle and broadcasts a last-message
	 * refresh once that succeeds. It also marks the circle's messages read, ignoring every
	 * outcome.
	 */
	private void clearMessageForUser(String circleid) {
		DBChatRoomMessageApi.getInstance().clearChatRoomMessageForUser(
				Users.getUserid(mContext), circleid, "4",new IDBCallback<Void>() {
			@Override
			public void exception(Exception e,
					ICancelable... cancelables) {
			}
			@Override
			public void canceled() {
			}
			@Override
			public void success(Void callback, ICancelable... cancelables) {
				sendBroadcast();
			}
		});

		DBCircleMessageApi.getInstance().updateStatusFromUnreadToRead(
				Users.getUserid(mContext), circleid, new IDBCallback<Integer>() {
					@Override
					public void exception(Exception e, ICancelable... cancelables) {
						// ignore it
					}
					@Override
					public void canceled() {
						// ignore it
					}
					@Override
					public void success(Integer callback,ICancelable... cancelables) {
					}
				});
	}
	/**
	 * PK rooms (typeid 2) broadcast "refresh_pk_lastmessage" and other rooms broadcast
	 * "refresh_circle_lastmessage". The broadcast is posted to the UI thread because it is
	 * triggered from a DB callback.
	 */
	private void sendBroadcast() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Intent intent = null;
				if(mCircle.typeid == 2){//pk
					intent = new Intent("refresh_pk_lastmessage");
				}else{//普通部落
					intent = new Intent("refresh_circle_lastmessage");
				}
				sendBroadcast(intent);
			}
		});
	}
	
	/**获取当前屏幕的截图 
	 */ 
	private Bitmap takeScreenShot(){
			//View是你需要截图的View
	        View view = getWindow().getDecorView();   
	        // Captures the whole window through the decor view's drawing cache; the returned
	        // bitmap belongs to that cache.
	        view.setDrawingCacheEnabled(true);   
	        view.buildDrawingCache();   
	        return view.getDrawingCache();
	    }
	
	/**
	 * Captures only the title bar. The bitmap belongs to llTitle's drawing cache, which is why the
	 * share code copies it before scaling and recycling.
	 */
	private Bitmap takeScreenShots(){
		//View是你需要截图的View
		llTitle.setDrawingCacheEnabled(true);   
		llTitle.buildDrawingCache();   
		return llTitle.getDrawingCache();
	}
}
