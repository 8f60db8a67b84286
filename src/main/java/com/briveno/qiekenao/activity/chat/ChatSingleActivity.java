/*
 * Runs a one-to-one chat screen with one other user. It loads stored history page by page into a
 * pull-to-refresh list and sends typed text, emoji and picked or photographed images over XMPP. It
 * also shows incoming and outgoing messages of the current session as they arrive. On start,
 * initLayout reads the peer from the intent, builds the session id, wires the views, registers the
 * XMPP observer, marks unread messages as read and starts a delayed load of page 1. A
 * REFRESH_SINGLE_CHAT broadcast finishes the screen, and onDestroy unregisters both the receiver
 * and the observer. Callback work that touches views is posted with runOnUiThread.
 */
package com.briveno.qiekenao.activity.chat;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.briveno.qiekenao.R;
import com.briveno.qiekenao.activity.BaseFragmentActivity;
import com.briveno.qiekenao.adapter.ChatSingleAdapter;
import com.briveno.qiekenao.adapter.FaceViewPagerAdapter;
import com.briveno.qiekenao.support.api.DBChatRoomMessageApi;
import com.briveno.qiekenao.support.api.DBSingleMessageApi;
import com.briveno.qiekenao.support.api.IDBCallback;
import com.briveno.qiekenao.util.CameraEntity;
import com.briveno.qiekenao.util.ClientUtil;
import com.briveno.qiekenao.util.DeviceUtil;
import com.briveno.qiekenao.util.FaceEntity;
import com.briveno.qiekenao.util.FeedUtil;
import com.briveno.qiekenao.util.Messager;
import com.briveno.qiekenao.util.Users;
import com.briveno.qiekenao.view.ExpandListView;
import com.briveno.qiekenao.view.SmileFacePagerView;
import com.briveno.qknbasic.api.entity.User;
import com.briveno.widget.CustomRelativeLayout;
import com.briveno.qiekenao.util.MessageNotification;
import com.briveno.widget.MessageToast;

import common.database.Page;
import common.database.xmpp.single.DBSingleMessage;
import common.database.xmpp.single.IDBSingleMessageObserver;
import common.http.api.XMPPApi;
import common.util.ICancelable;
import common.util.Logger;
import common.xmpp.IXMPPMessage;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Receives view clicks and emoji picks, and gets resend and close-keyboard requests from the
 * adapter through SendMessageListener.
 */
public class ChatSingleActivity extends BaseFragmentActivity implements View.OnClickListener,
		SmileFacePagerView.SmileFaceListener, ChatSingleAdapter.SendMessageListener {
	
	private static final String TAG = ChatSingleActivity.class.getSimpleName();

	private ViewPager vpFaceViewPager;
	private RelativeLayout rlChatImage;
	private Button btnBack;
	private Button btnOption;
	private Button btnSend;
	private Button btnMenu;
	private TextView tvTitle;
	private EditText etMessage;
	private ExpandListView lvChat;
	private LinearLayout llFunction;
	// 底部状态控件
	private TextView tvSmile;
	private TextView tvAlbum;
	private TextView tvCamera;

	private ArrayList<View> mViewArrayList;
	private ChatSingleAdapter mChatAdapter = null;

	private FaceViewPagerAdapter mFacePagerAdapter = null;

	/**
	 * Extra key written by both launch helpers and read back in onNewIntent; the screen needs it,
	 * because initLayout dereferences mUser right away.
	 */
	private static final String EXTRA_USER = "UserInfo";
	private User mUser = null;
	/**
	 * Not an Android Handler: its public methods only post adapter redraws and header completion
	 * to the UI thread.
	 */
	private ViewHandler mHandler = new ViewHandler();
	private CustomRelativeLayout mLayout = null;

	// 加载历史聊天数据，分页逻辑
	private long currentPage = 1;
	/**
	 * Twenty rows per database page. currentPage starts at 1 and is raised only by onHeadRefresh
	 * while it is below pageTotal, which each successful load overwrites.
	 */
	private long pageSize = 20;
	private long pageTotal = 1;
	private boolean isShowMore = false;
	private LoadingTask loadingTask = null;

	private RefreshUI refreshUi = null;
	/**
	 * Action registered in onCreate; any broadcast with it closes this screen through closeChat.
	 */
	public static final String REFRESH_SINGLE_CHAT = "refresh_single_chat";

	/**
	 * Request code used by actionLaunch; onBack answers it with RESULT_OK.
	 */
	public static final int REQUEST_CODE = 2000;
	/**
	 * Empty until initLayout sets it to the own user id, an underscore and the peer id, e.g.
	 * "12_34" when user 12 chats with 34.
	 */
	private String mSessionId = "";

	/**
	 * Null until the first page loads; the observer adds to it only once it exists.
	 */
	private List<DBSingleMessage> chatData = null;

	/** XMPP 单聊消息监听，处理当前会话的收发消息 **/
	public IDBSingleMessageObserver.SimpleSingleMessageObserver circleChatObserver = new IDBSingleMessageObserver.SimpleSingleMessageObserver() {
		@Override
		public void onAccept(DBSingleMessage message) {
			super.onAccept(message);
			Logger.d(TAG, "onAccept:messageSessionId:" + message.sessionId + "," + message);
			// Messages of other conversations are ignored. The adapter gets the row before
			// chatData, so it shows even before any history has loaded.
			if (mSessionId.equals(message.sessionId)) {
				/** 接受并处理当前房间的消息 **/
				mChatAdapter.add(message);
				if (chatData != null) {
					chatData.add(message);
				}
				// Marks messages read only while the app is in the foreground, so a message that
				// arrives in the background stays unread.
				boolean isBack = ClientUtil.isBackground(mContext);
				if (!isBack) {
					/** 前台时将消息标记为已读 **/
					updateMessageStatus();
				}
			}
		}

		@Override
		public void onSendPrepared(DBSingleMessage message) {
			super.onSendPrepared(message);
			Logger.d(TAG, "onSendPrepared:messageSessionId:" + message.sessionId + ",message:" + message);

			if (mSessionId.equals(message.sessionId)) {
				// When the adapter already holds the message, only a redraw is done, so a message
				// is not listed twice.
				if (mChatAdapter.contains(message) == false) {
					mChatAdapter.add(message);
					if (chatData != null) {
						chatData.add(message);
					}
					mHandler.refreshChatStatus();
				} else {
					mHandler.refreshChatStatus();
				}
			}
		}

		@Override
		public void onSending(DBSingleMessage message, int percent) {
			super.onSending(message, percent);
		}

		@Override
		public void onSendSuccess(DBSingleMessage message) {
			super.onSendSuccess(message);
			Logger.d(TAG, "onSendSuccess: sessionId:" + mSessionId + ",messageSessionId:" + message.sessionId);
			if (mSessionId.equals(message.sessionId)) {
				mHandler.refreshChatStatus();
			}
		}

		@Override
		public void onSendFail(DBSingleMessage message, Exception e) {
			super.onSendFail(message, e);
			Logger.d(TAG, "onSendFail: sessionId:" + mSessionId + ",messageSessionId:" + message.sessionId);
			if (mSessionId.equals(message.sessionId)) {
				mHandler.refreshChatStatus();
				Toast.makeText(mContext, getResources().getString(R.string.send_msg_fail), Toast.LENGTH_SHORT).show();
			}
		}
	};

	/** 分页加载数据库中的聊天记录 **/
	private IDBCallback<Page<DBSingleMessage>> chatMessageListener = new IDBCallback<Page<DBSingleMessage>>() {
		// Failure and cancel only close the pull-down header. currentPage keeps the value
		// onHeadRefresh already raised.
		@Override
		public void exception(Exception e, ICancelable... cancelables) {
			mHandler.refreshChatListHeader();
		}

		@Override
		public void canceled() {
			mHandler.refreshChatListHeader();
		}

		@Override
		public void success(final Page<DBSingleMessage> callback, ICancelable... cancelables) {
			// success may arrive off the UI thread. Here the list, chatData and the adapter are
			// only touched inside this runnable.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mHandler.refreshChatListHeader();
					if (callback != null && callback.list != null) {
						pageTotal = callback.pageTotal;
						// Later pages are flipped and put in front of the rows already shown. The
						// adapter is then cleared and refilled from chatData, so chatData holds
						// every page loaded so far and every message shown since. For example,
						// with pageSize 20 and no new messages, chatData holds 40 rows after
						// page 2, and the page-2 rows come first.
						if (currentPage > 1) {
							List<DBSingleMessage> tempList = callback.list;
							// Each page is reversed in place before use, so within a page the last
							// row returned is shown first.
							Collections.reverse(tempList);
							chatData.addAll(0, tempList);
							mChatAdapter.clear();
						} else {
							// Page 1 replaces chatData with the callback's own list, and the
							// adapter is not cleared on this path.
							chatData = callback.list;
							Collections.reverse(chatData);
						}
						mChatAdapter.addAll(chatData);
						mHandler.refreshChatStatus();
					}
				}
			});
		}
	};

	/** 下拉头部时加载更早的一页聊天记录 **/
	private ExpandListView.OnRefreshListener refreshListener = new ExpandListView.OnRefreshListener() {
		@Override
		public void onScrollListener(int firstitem, int visibleitem, int totalitem) {
		}

		@Override
		public void onItemClickListener(View v, int position) {
		}

		@Override
		public void onHeadRefresh() {
			// Turns off stack-from-bottom and always-scroll, so adding older rows at the top does
			// not jump to the newest message; nothing in this class turns them back on.
			lvChat.setStackFromBottom(false);
			lvChat.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_NORMAL);
			// With pageTotal 3, the first two pulls load pages 2 and 3. A third pull finds
			// currentPage equal to pageTotal, closes the header and shows the no-more toast.
			if (currentPage < pageTotal) {
				currentPage++;
				isShowMore = true;
				taskLoadMessage();
			} else {
				isShowMore = false;
				refreshListHeader();
				MessageToast.showToast(getString(R.string.no_more_msg), Toast.LENGTH_SHORT);
			}
		}

		@Override
		public void onFootRefresh() {
		}
	};

	/**
	 * context is cast to Activity, so it must be one.
	 */
	public static void actionLaunch(Context context, User user) {
		Intent i = new Intent(context, ChatSingleActivity.class);
		i.putExtra(EXTRA_USER, user);
		((Activity)context).startActivityForResult(i, REQUEST_CODE);
	}

	/**
	 * Builds the same intent without starting it, for callers that start it themselves or have a
	 * Context that is not an Activity.
	 */
	public static Intent actionIntentLaunch(Context context, User user) {
		Intent i = new Intent(context, ChatSingleActivity.class);
		i.putExtra(EXTRA_USER, user);
		return i;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat_single_view);
		initLayout();
		this.refreshUi = new RefreshUI();

		IntentFilter filter = new IntentFilter();
		filter.addAction(REFRESH_SINGLE_CHAT);
		// Registered here and unregistered in backOperator from onDestroy, so the two calls stay
		// paired over the screen's life.
		registerReceiver(refreshUi, filter);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Bundle extras = intent.getExtras();
		if (extras != null) {
			// Reads the peer into mUser. The title, session id, read marking and every send use
			// mUser, so the launch intent must carry EXTRA_USER.
			mUser = (User) extras.get(EXTRA_USER);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters the receiver and the XMPP observer after the base onDestroy.
		backOperator();
	}

	private void backOperator() {
		unregisterReceiver(refreshUi);
		XMPPApi.getInstance(mContext).unregisterXMPPObserver(circleChatObserver);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, including the return from the camera or album.
		MessageNotification.cancelAllNotification();
	}
	
	private void initLayout() {
		// Called directly so that mUser is read from the launch intent before tvTitle and
		// mSessionId use it.
		this.onNewIntent(getIntent());
		mViewArrayList = new ArrayList<View>();

		mLayout = (CustomRelativeLayout) this.findViewById(R.id.mlayout);
		tvTitle = (TextView) findViewById(R.id.tv_title);
		btnBack = (Button) findViewById(R.id.btn_back);
		btnOption = (Button) findViewById(R.id.btn_option);
		btnOption.setVisibility(View.GONE);
		rlChatImage = (RelativeLayout) this.findViewById(R.id.ll_top);
		btnSend = (Button) findViewById(R.id.btn_send);
		btnMenu = (Button) findViewById(R.id.menu_btn);
		etMessage = (EditText) findViewById(R.id.content_etx);
		lvChat = (ExpandListView) findViewById(R.id.mListView);

		tvTitle.setText(mUser.nickname);
		mSessionId = Users.getUserid(this) + "_" + mUser.userid;

		btnBack.setOnClickListener(this);
		btnOption.setOnClickListener(this);
		btnSend.setOnClickListener(this);
		btnMenu.setOnClickListener(this);
		etMessage.setOnClickListener(this);
		
		// Returns false so the EditText still handles the touch for focus and cursor after the
		// keyboard opens and the panels close.
		etMessage.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					DeviceUtil.openKeyboard(mContext, etMessage);
					closeFunction();
				}
				return false;
			}
		});
		llFunction = (LinearLayout) findViewById(R.id.ll_operator_all);

		tvSmile = (TextView) findViewById(R.id.tv_smile);
		tvAlbum = (TextView) findViewById(R.id.tv_album);
		tvCamera = (TextView) findViewById(R.id.tv_camera);

		tvSmile.setOnClickListener(this);
		tvAlbum.setOnClickListener(this);
		tvCamera.setOnClickListener(this);

		mChatAdapter = new ChatSingleAdapter(mContext, this);
		// New rows sit at the bottom and scroll into view, until onHeadRefresh turns these modes
		// off.
		lvChat.setStackFromBottom(true);
		lvChat.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
		lvChat.setDivider(null);
		lvChat.setAdapter(mChatAdapter);
		lvChat.setonRefreshListener(refreshListener, true, false);

		vpFaceViewPager = (ViewPager) findViewById(R.id.vp_face);

		// Four emoji pages with indices 0 to 3; onSelectedFace counts 20 faces per page to find a
		// face.
		SmileFacePagerView smileOneItem = new SmileFacePagerView(mContext, this, 0);
		SmileFacePagerView smileTwoItem = new SmileFacePagerView(mContext, this, 1);
		SmileFacePagerView smileThreeItem = new SmileFacePagerView(mContext, this, 2);
		SmileFacePagerView smileFourItem = new SmileFacePagerView(mContext, this, 3);

		mViewArrayList.add(smileOneItem.mView);
		mViewArrayList.add(smileTwoItem.mView);
		mViewArrayList.add(smileThreeItem.mView);
		mViewArrayList.add(smileFourItem.mView);

		mFacePagerAdapter = new FaceViewPagerAdapter(mViewArrayList);
		vpFaceViewPager.setAdapter(mFacePagerAdapter);
		vpFaceViewPager.setCurrentItem(0);

		btnSend.setOnClickListener(this);
		btnMenu.setOnClickListener(this);
		etMessage.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// The keyboard's send action takes the same path as the send button. Returning
				// false leaves the event unconsumed.
				if (EditorInfo.IME_ACTION_SEND == actionId) {
					setChatMessage(false, null);
				}
				return false;
			}
		});

		mLayout.setOnSoftKeyboardListener(new CustomRelativeLayout.OnSoftKeyboardListener() {
			@Override
			public void onShown() {
				Logger.d(TAG, "onShown:");
			}
			
			@Override
			public void onHidden() {
				Logger.d(TAG, "onHidden:");
			}
		});
		
		
		lvChat.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
		// The observer is registered before the delayed history load, so messages that arrive
		// within the 500 ms go straight to the adapter.
		XMPPApi.getInstance(mContext).registerXMPPObserver(circleChatObserver);
		updateMessageStatus();
		taskLoadMessage();
	}

	private void updateMessageStatus() {
		// Marks the peer's unread messages as read in both the chat-room and the single-message
		// store. Both callbacks ignore their result, so a failure goes unseen here.
		DBChatRoomMessageApi.getInstance().updateStatusUnreadToRead(Users.getUserid(mContext), mUser.userid, "1", new IDBCallback<Integer>(){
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
		
		DBSingleMessageApi.getInstance().updateStatusFromUnreadToRead(Users.getUserid(mContext), mUser.userid, 1, new IDBCallback<Integer>(){
			@Override
			public void success(Integer callback, ICancelable... cancelables) {
			}

			@Override
			public void exception(Exception e, ICancelable... cancelables) {
			}

			@Override
			public void canceled() {
				
			}});
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back: // 回退操作
			DeviceUtil.closeKeyboard(mContext, etMessage.getWindowToken());
			onBack();
			break;
		case R.id.menu_btn: // 更多功能
			DeviceUtil.closeKeyboard(mContext, etMessage.getWindowToken());
			// Menu button: if the emoji pager is open it closes; else if the function panel is
			// open it closes; otherwise the panel opens. Only the open panel gets the pressed
			// background.
			if (vpFaceViewPager.isShown()) {
				vpFaceViewPager.setVisibility(View.GONE);
				btnMenu.setBackgroundResource(R.drawable.v2_chat_bottom_edit_normal);
			} else if (llFunction.isShown()) {
				llFunction.setVisibility(View.GONE);
				btnMenu.setBackgroundResource(R.drawable.v2_chat_bottom_edit_normal);
			} else {
				llFunction.setVisibility(View.VISIBLE);
				btnMenu.setBackgroundResource(R.drawable.v2_chat_bottom_edit_press);
			}
			break;
		case R.id.btn_send: // 发送聊天信息
			setChatMessage(false, null);
			break;
		case R.id.tv_smile: // 发送表情
			DeviceUtil.closeKeyboard(mContext, etMessage.getWindowToken());
			// Swaps the function panel for the emoji pager without changing the menu background.
			llFunction.setVisibility(View.GONE);
			vpFaceViewPager.setVisibility(View.VISIBLE);
			break;
		case R.id.tv_album: // 打开相册
			// Album and camera start an outside activity; the picture comes back in
			// onActivityResult.
			FeedUtil.sendPick(mContext);
			closeFunction();
			break;
		case R.id.tv_camera: // 打开相机
			FeedUtil.sendCamera(mContext);
			closeFunction();
			break;
		default:
			break;
		}
	}

	private void closeFunction() {
		// Posted to the UI thread, so it can be called from any thread.
		runOnUiThread(new Runnable() {
			public void run() {
				llFunction.setVisibility(View.GONE);
				vpFaceViewPager.setVisibility(View.GONE);
				btnMenu.setBackgroundResource(R.drawable.v2_chat_bottom_edit_normal);
			}
		});
	}

	/**
	 * 设置聊天信息
	 * 
	 * @param isReSend
	 * @param reSendMessage
	 */
	private void setChatMessage(boolean isReSend, DBSingleMessage reSendMessage) {
		if (isReSend) {
			if (reSendMessage != null) {
				sendMessageXMPP(reSendMessage);
			}
		} else {
			// Text is trimmed, newlines become spaces and the result must stay within 1000 bytes.
			// With Android's default UTF-8, 334 Chinese characters make 1002 bytes and are
			// rejected, while 333 make 999 and pass.
			String messageStr = etMessage.getText().toString().trim();
			if (TextUtils.isEmpty(messageStr)) {
				Messager.showToast(this, getResources().getString(R.string.no_null_content), Toast.LENGTH_SHORT);
				return;
			}
			String strMsg = messageStr.replaceAll("\n", " ");
			if (strMsg.getBytes().length > 1000) {
				Messager.showToast(this, getResources().getString(R.string.too_long_content), Toast.LENGTH_SHORT);
				return;
			}

			closeFunction(); // 关闭输入框
			// 构造消息体
			DBSingleMessage singleMessage = new DBSingleMessage();
			singleMessage.avatar = Users.getAvatar(this);
			singleMessage.body = strMsg;// 聊天内容
			singleMessage.toUserid = mUser.userid;
			Logger.e("touserid", "touserid:" + mUser.userid);
			singleMessage.nickname = Users.getNickName(this);
			singleMessage.timestamp = System.currentTimeMillis();
			// Type 1 marks text; reSendMessage reads the type back to choose the resend path.
			singleMessage.type = 1;
			singleMessage.roomtype = 1;
			singleMessage.userid = Users.getUserid(this);
			// The own user id goes into both userid and _uid.
			singleMessage._uid = Users.getUserid(this);
			sendMessageXMPP(singleMessage);
			// Cleared after new text only. The empty and too-long returns above keep what
			// was typed.
			etMessage.setText("");
		}
	}

	/**
	 * 设置图片消息
	 * 
	 * @param url
	 * @param isReSend
	 * @param reSendMessage
	 */
	private void setImagetMessage(String url, boolean isReSend, DBSingleMessage reSendMessage) {
		// closeFunction runs on resends too. A new image message carries the local file path as
		// its body and also clears any typed text.
		closeFunction(); // 关闭输入框
		if (isReSend) {
			if (reSendMessage != null) {
				sendMessageXMPP(reSendMessage);
			}
		} else { // 构造消息体
			DBSingleMessage singleMessage = new DBSingleMessage();
			singleMessage.avatar = Users.getAvatar(this);
			singleMessage.body = url;// 聊天内容
			singleMessage.toUserid = mUser.userid;
			singleMessage.nickname = Users.getNickName(this);
			singleMessage.timestamp = System.currentTimeMillis();
			singleMessage.type = 2;
			singleMessage.roomtype = 1;
			singleMessage.userid = Users.getUserid(this);
			singleMessage._uid = Users.getUserid(this);
			sendMessageXMPP(singleMessage);
			etMessage.setText("");
		}
	}

	/**
	 * XMPP 发送聊天信息、图片
	 * 
	 * @param singleMessage
	 */
	private void sendMessageXMPP(DBSingleMessage singleMessage) {
		// Passes the peer's nickname and avatar along with the message. Status changes come back
		// through circleChatObserver, which redraws the list.
		XMPPApi.getInstance(mContext).sendMessageChat(singleMessage, mUser.nickname, mUser.avatar);
	}

	/** 刷新头部列表，隐藏刷新滑向时的内容 **/
	public void refreshListHeader() {
		runOnUiThread(new Runnable() {
			public void run() {
				lvChat.onRefreshHeadComplete();
			}
		});
	}

	/**
	 * 表情编辑回调
	 */
	@Override
	public void onSelectedFace(int viewPosition, int position) {
		// The index is page * 20 + position in both arrays; for example, page 1 and position 5
		// give index 25.
		int page = vpFaceViewPager.getCurrentItem();
		etMessage.getText().insert(
				etMessage.getSelectionStart(),
				FeedUtil.getSpannableString(mContext, ((FaceEntity) FeedUtil.getfacEntity(mContext).get(0)).getFaces()[page * 20 + position],
						FeedUtil.mThumbIds[page * 20 + position].intValue()));
	}

	/**
	 * 用系统浏览器打开下载地址
	 * 
	 * @param url
	 */
	public void downloadApk(String url) {
		// An empty or null url only shows a toast; otherwise an ACTION_VIEW intent hands the url
		// to whatever app opens it.
		if (TextUtils.isEmpty(url)) {
			Messager.showToast(mContext, getResources().getString(R.string.no_download_address), Toast.LENGTH_SHORT);
		} else {
			// 通过INTENT打开系统自带浏览器进行下载
			Uri uri = Uri.parse(url);
			Intent it = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(it);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		String imagePath;
		if (resultCode == RESULT_OK) {
			// Fetched on every OK result but used only by the camera branch.
			CameraEntity cameraEntity = FeedUtil.getCameraEntity();
			// Camera: takes the capture path from the camera entity, resizes the image and sends
			// it. Any exception ends in the send-failed toast.
			if (requestCode == FeedUtil.PHOTOHRAPH) {// 拍照
				try {
					// 获取相机捕捉的图片原图路径，然后进行压缩处理。
					imagePath = cameraEntity.getCameraPath();
					imagePath = FeedUtil.getResizeImage(this, imagePath);
					taskSendImage(imagePath);
				} catch (Exception e) {
					e.printStackTrace();
					Messager.showToast(mContext, getResources().getString(R.string.send_msg_fail), Toast.LENGTH_SHORT);
				}
			}

			if (requestCode == FeedUtil.PHOTOZOOM) { // 选照片
				try {
					imagePath = FeedUtil.getCropImageTruePath(this, data);
					imagePath = FeedUtil.getResizeImage(this, imagePath);
					taskSendImage(imagePath);
				} catch (Exception e) {
					e.printStackTrace();
					Messager.showToast(mContext, getResources().getString(R.string.send_msg_fail), Toast.LENGTH_SHORT);
				}
			}

			if (requestCode == FeedUtil.CROPRESOULT) {
				if (data != null) {
					// A crop result is sent as is, without the resize done for the camera and
					// album branches, and only when data is not null.
					imagePath = FeedUtil.getCropImageTruePath(this, data);
					File file = new File(imagePath);
					String rootPath = file.getPath();
					Logger.d("发送图片路径", "path:" + rootPath);
					taskSendImage(rootPath);
				}
			}
		} else if (resultCode == RESULT_CANCELED) {
			// A canceled crop wrote no picture, and then nothing is sent.
			if (requestCode == FeedUtil.CROPRESOULT) {
				imagePath = FeedUtil.getCropImageTruePath(this, data);
				imagePath = FeedUtil.getResizeImage(this, imagePath);
				if (!TextUtils.isEmpty(imagePath)) {
					taskSendImage(imagePath);
				}
			}
		}
		// The base class is called after every case has been handled.
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 执行任务发送图片
	 * 
	 * @param path
	 */
	private void taskSendImage(String path) {
		setImagetMessage(path, false, null);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back key: closes the function panel first, then the emoji pager, and otherwise leaves
		// through onBack. The key counts as handled, so the base class does not run for it.
		boolean bl = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (llFunction.isShown()) {
				llFunction.setVisibility(View.GONE);
				btnMenu.setBackgroundResource(R.drawable.v2_chat_bottom_edit_normal);
			} else if (vpFaceViewPager.isShown()) {
				vpFaceViewPager.setVisibility(View.GONE);
				btnMenu.setBackgroundResource(R.drawable.v2_chat_bottom_edit_normal);
			} else {
				onBack();
			}
			break;

		default:
			bl = super.onKeyDown(keyCode, event);
			break;
		}
		return bl;
	}

	private void onBack() {
		// Marks messages read, broadcasts "refresh_single_lastmessage" for other screens, answers
		// actionLaunch's request with RESULT_OK, then finishes.
		updateMessageStatus();
		
		Intent singleIntent = new Intent("refresh_single_lastmessage");
		sendBroadcast(singleIntent);
		
		setResult(RESULT_OK);
		finish();
	}

	private void taskLoadMessage() {
		// Makes a new task on each call, since an AsyncTask runs only once. The page is read from
		// currentPage when the delay ends, not when the task is made.
		loadingTask = new LoadingTask();
		loadingTask.execute("load");
	}

	// 关闭动作，来自页面或者外界
	public void closeChat() {
		// Posted so that the broadcast receiver and any other thread can close the screen.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ChatSingleActivity.this.finish();
			}
		});
	}

	@Override
	public void reSendMessage(DBSingleMessage message) {
		if (message != null) {
			// The type is compared as text; any type other than 1 or 2 is not resent.
			if (("" + message.type).equals("1")) {
				setChatMessage(true, message);
			} else if (("" + message.type).equals("2")) {
				setImagetMessage(message.body, true, message);
			}
		}
	}

	@Override
	public void closeInput() {
		DeviceUtil.closeKeyboard(mContext, etMessage.getWindowToken());
	}

	class RefreshUI extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the REFRESH_SINGLE_CHAT action closes the chat.
			if (intent.getAction().equals(REFRESH_SINGLE_CHAT)) {
				closeChat();
			}
		}
	}

	/** 延迟500毫秒后加载聊天记录 **/
	class LoadingTask extends AsyncTask<Object, Object, Object> {
		@Override
		protected Object doInBackground(Object... params) {
			try {
				// Sleeps for 500 ms off the UI thread; onPostExecute then starts the database
				// query on the UI thread with the current page and size.
				Thread.sleep(500);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			DBSingleMessageApi.getInstance().getPageChatMessage(Users.getUserid(mContext), mSessionId, 1,
					chatMessageListener, currentPage, pageSize);
			super.onPostExecute(result);
		}
	}

	/** 处理接受消息的业务逻辑 **/
	class ViewHandler {
		/** 更新聊天界面内容 **/
		public void refreshChatStatus() {
			// Posts a whole-list redraw, so observer callbacks from any thread can use it.
			runOnUiThread(new Runnable() {
				public void run() {
					mChatAdapter.notifyDataSetChanged();
				}
			});
		}
		
		/** 更新聊天界面头部 **/
		public void refreshChatListHeader() {
			runOnUiThread(new Runnable() {
				public void run() {
					lvChat.onRefreshHeadComplete();
				}
			});
		}

		/**
		 * With a non-null message it logs the type and status and redraws the whole list directly,
		 * so that path needs the UI thread.
		 */
		private void refreshChatStatus(DBSingleMessage message) {
			if (null != message) {
				Logger.d(TAG, "message:" + message.type + "  status:" + message.status);
				mChatAdapter.notifyDataSetChanged();
			} else {
				try {
					if (mUser.userid.equals(message.toUserid)) {
						int childCount = lvChat.getChildCount();
						ChatSingleAdapter.SingleToChatHolder singleToChatHolder = null;
						for (int i = 0; i < childCount; i++) {
							try {
								DBSingleMessage messageTemp = chatData.get(i);
								if (messageTemp.userid.equals(Users.getUserid(mContext))) {
									View view = lvChat.getChildAt(i);
									singleToChatHolder = (ChatSingleAdapter.SingleToChatHolder) view.getTag();
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						if (null != singleToChatHolder) {
							String messagerType = message.type + "";
							int status = message.status;
							if (status == IXMPPMessage.STATUS_SEND_ING) {
								if (messagerType.equals("2")) {
									singleToChatHolder.pbBar.setVisibility(View.VISIBLE);
								} else {
									singleToChatHolder.pbBar.setVisibility(View.GONE);
								}
								singleToChatHolder.btnSendFaile.setVisibility(View.GONE);

							} else if (status == IXMPPMessage.STATUS_SEND_SUCCESS) {
								if (messagerType.equals("2")) {
									singleToChatHolder.pbBar.setVisibility(View.GONE);
								}
								singleToChatHolder.btnSendFaile.setVisibility(View.GONE);

							} else if (status == IXMPPMessage.STATUS_SEND_FAIL) {
								if (messagerType.equals("2")) {
									singleToChatHolder.pbBar.setVisibility(View.GONE);
								}
								singleToChatHolder.btnSendFaile.setVisibility(View.VISIBLE);
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}
