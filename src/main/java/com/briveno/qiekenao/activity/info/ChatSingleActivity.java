/*
 * Shows a one-to-one chat with the peer User passed in the launching Intent. It loads stored
 * history page by page and sends text or image messages through XMPPApi. onCreate reads the peer
 * from the Intent before initLayout, which needs it to build the session id, register the close
 * receiver and the XMPP observer, mark messages read and start the first page load. Sent and
 * received messages reach the list through the circleChatObserver callbacks, which filter on
 * mSessionId and update mChatAdapter and chatData, while the page loader's callback rebuilds the
 * adapter from chatData. onDestroy undoes both registrations made in initLayout.
 */
package com.briveno.qiekenao.activity.info;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.briveno.qiekenao.R;
import com.briveno.qiekenao.activity.BaseFragmentActivity;
import com.briveno.qiekenao.activity.tribe.SmileFacePagerView;
import com.briveno.qiekenao.adapter.ChatSingleAdapter;
import com.briveno.qiekenao.adapter.FaceViewPagerAdapter;
import com.briveno.qiekenao.support.api.IDBCallback;
import com.briveno.qiekenao.support.api.SingleMessageApi;
import com.briveno.qiekenao.util.CameraEntity;
import com.briveno.qiekenao.util.DeviceUtil;
import com.briveno.qiekenao.util.FaceEntity;
import com.briveno.qiekenao.util.FeedUtil;
import com.briveno.qiekenao.util.Messager;
import com.briveno.qiekenao.util.MyLog;
import com.briveno.qiekenao.util.Users;
import com.briveno.qiekenao.view.ExpandListView;
import com.briveno.qiekenao.util.MessageNotification;

import common.api.impl.XMPPApi;
import common.api.impl.entity.User;
import common.util.ICancelable;
import common.database.Page;
import common.database.xmpp.single.DBSingleMessage;
import common.database.xmpp.single.IDBSingleMessageObserver;
import common.xmpp.IXMPPMessage;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 聊天Activity
 */

public class ChatSingleActivity extends BaseFragmentActivity implements View.OnClickListener,
		ExpandListView.OnRefreshListener, SmileFacePagerView.SmileFaceListener,
		ChatSingleAdapter.SendMessageListener {
	// bundel key 序列化类的object
	private static final String EXTRA_USER = "UserInfo";
	/**
	 * Broadcast action that, once RefreshUI receives it, finishes this activity from the UI
	 * thread.
	 */
	public static final String REFRESH_SINGLE_CHAT = "refresh_single_chat";

	/**
	 * Logger for this class.
	 */
	@SuppressWarnings("unused")
	private static final String TAG = ChatSingleActivity.class.getSimpleName();

	private ChatSingleAdapter mChatAdapter = null;
	private FaceViewPagerAdapter mFacePagerAdapter = null;

	// 标题
	private TextView tvTitle;
	// 返回按钮
	private Button btnBack;
	// 更多
	private Button btnOption;

	// 发送
	private Button btnSend;

	// 表情
	private Button btnFace;

	// 输入框
	private EditText etMessage;

	// 底部功能选项
	private LinearLayout llFunction;
	// 表情
	private RelativeLayout rlSmile;

	// 图片
	private RelativeLayout rlImage;

	// 拍照
	private RelativeLayout rlCamera;
	// 表情列表
	private ViewPager vpFaceViewPager;

	private RelativeLayout rlChatImage;

	private ArrayList<View> mViewArrayList;
	private User mUser = null;

	/**
	 * Groups the list updates that the observer and loader callbacks need; most of them post their
	 * work to the UI thread.
	 */
	private ViewHandler mHandler = new ViewHandler();

	/**
	 * Paging state for history: currentPage is the last page requested, starting at 1, pageSize is
	 * the row count per page, and pageTotal is replaced by each loaded page's pageTotal; header
	 * pulls stop once currentPage reaches pageTotal.
	 */
	private long currentPage = 1;
	private long pageSize = 20;
	private long pageTotal = 1;

	private boolean isShowMore = false;
	private LoadingTask loadingTask = null;
	private RefreshUI refreshUi = null;

	/**
	 * Conversation key built in initLayout as the signed-in user id, an underscore and the peer's
	 * user id, so ids 7 and 42 give "7_42"; observer callbacks ignore every message whose
	 * sessionId differs.
	 */
	private String mSessionId = "";

	/**
	 * Loaded messages in display order after the loader's reversal; null until the first page
	 * arrives, which is why observer code checks it before adding.
	 */
	private List<DBSingleMessage> chatData = null;

	// 聊天消息
	public ExpandListView lvChat;

	// 启动聊天界面
	public static void actionLaunch(Context context, User user) {
		// Puts the peer User in the extras under EXTRA_USER, where onNewIntent reads it back;
		// starting without it leaves mUser null and initLayout then fails on mUser.userid.
		Intent i = new Intent(context, ChatSingleActivity.class);
		i.putExtra(EXTRA_USER, user);

		context.startActivity(i);
	}

	public static Intent actionIntentLaunch(Context context, User user) {
		Intent i = new Intent(context, ChatSingleActivity.class);
		i.putExtra(EXTRA_USER, user);
		return i;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat_single_view);
		// Must run before initLayout, which reads mUser.userid and mUser.nickname; extras without
		// EXTRA_USER leave mUser unchanged.
		onNewIntent(getIntent());
		initLayout();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Bundle extras = intent.getExtras();
		if (null != extras) {
			// When called again later, only mUser is replaced; the session id, title and loaded
			// list built in initLayout stay as they were.
			mUser = (User) extras.get(EXTRA_USER);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes the receiver and observer registered once in initLayout and sends the
		// refresh_friend broadcast.
		backOperator();
	}

	// 退出时操作
	private void backOperator() {
		// 刷新好友列表
		Intent circleIntent = new Intent("refresh_friend");
		ChatSingleActivity.this.sendBroadcast(circleIntent);
		// refreshUi is assigned in initLayout, so this depends on initLayout having run.
		ChatSingleActivity.this.unregisterReceiver(refreshUi);
		XMPPApi.unregisterXMPPObserver(circleChatObserver);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MessageNotification.cancelAllNotification();

	}

	@Override
	public boolean isCanceled() {
		return super.isCanceled();
	}

	// 初始化控件
	private void initLayout() {

		MyLog.d("xmpp", "userName:" + Users.getUserid(this));

		tvTitle = (TextView) findViewById(R.id.tv_title);

		btnBack = (Button) findViewById(R.id.btn_back);
		btnOption = (Button) findViewById(R.id.btn_option);

		btnBack.setOnClickListener(this);
		btnOption.setOnClickListener(this);

		mSessionId = Users.getUserid(this) + "_" + mUser.userid;
		refreshUi = new RefreshUI();
		IntentFilter filter = new IntentFilter();
		filter.addAction(REFRESH_SINGLE_CHAT);
		// The receiver stays registered until onDestroy, so a REFRESH_SINGLE_CHAT broadcast closes
		// the chat even while it is not in the foreground.
		registerReceiver(refreshUi, filter);

		rlChatImage = (RelativeLayout) findViewById(R.id.ll_top);
		mViewArrayList = new ArrayList<View>();

		btnSend = (Button) findViewById(R.id.btn_send);
		btnFace = (Button) findViewById(R.id.menu_btn);

		btnSend.setOnClickListener(this);
		btnFace.setOnClickListener(this);

		// 编辑框
		etMessage = (EditText) findViewById(R.id.content_etx);
		etMessage.setOnClickListener(this);

		// On ACTION_DOWN the keyboard opens and both the function panel and face pager are hidden;
		// returning false lets the EditText still take focus and place the cursor.
		etMessage.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					// 开启软键盘
					DeviceUtil.openKeyboard(mContext, etMessage);
					// 关闭功能框
					closeFunction();
				}
				return false;
			}
		});

		// 底部功能
		llFunction = (LinearLayout) findViewById(R.id.ll_operator_all);
		rlSmile = (RelativeLayout) findViewById(R.id.rl_smile);
		rlImage = (RelativeLayout) findViewById(R.id.rl_image);
		rlCamera = (RelativeLayout) findViewById(R.id.rl_camera);

		rlSmile.setOnClickListener(this);
		rlImage.setOnClickListener(this);
		rlCamera.setOnClickListener(this);

		lvChat = (ExpandListView) findViewById(R.id.mListView);
		mChatAdapter = new ChatSingleAdapter(mContext, this);

		// Stacking from the bottom together with TRANSCRIPT_MODE_ALWAYS_SCROLL keeps the newest
		// rows at the bottom and scrolls there whenever the adapter data changes.
		lvChat.setStackFromBottom(true);// 设置列表的内容从底部开始显示
		lvChat.setDivider(null);
		lvChat.setonRefreshListener(this, true, false);
		lvChat.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
		lvChat.setAdapter(mChatAdapter);

		// 表情列表
		vpFaceViewPager = (ViewPager) findViewById(R.id.vp_face);
		// Four face pages, indices 0 to 3, each reporting picks to this activity; their views are
		// collected in order for the pager adapter.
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
		btnFace.setOnClickListener(this);

		tvTitle.setText(mUser.nickname);

		etMessage.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

				// Returning false still lets the editor run its
				// default action handling.
				if (EditorInfo.IME_ACTION_SEND == actionId) {
					// The keyboard's send key uses the same path as the send button.
					setChatMessage(false, null);
				}
				return false;
			}
		});

		// From here on circleChatObserver receives message events until onDestroy unregisters it.
		XMPPApi.registerXMPPObserver(circleChatObserver);

		// Marks the conversation read, then starts the delayed first page load with currentPage 1.
		updateMessageStatus();
		taskLoadMessage();

	}

	/**
	 * Asks SingleMessageApi to turn unread messages for the signed-in user and peer pair into
	 * read; every callback is empty, so the count and any failure are ignored.
	 */
	private void updateMessageStatus() {

		SingleMessageApi.updateStatusFromUnreadToRead(Users.getUserid(this), mUser.userid,
				new IDBCallback<Integer>() {
					@Override
					public void exception(Exception e, ICancelable... cancelableModel) {
					}

					@Override
					public void canceled() {
					}

					@Override
					public void success(Integer list, ICancelable... cancelableModel) {
					}

				}, this);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		// If the face pager is showing, this button only hides it; otherwise it toggles the
		// function panel, so this button never shows both at once.
		case R.id.menu_btn:
			DeviceUtil.closeKeyboard(mContext, etMessage.getWindowToken());
			if (vpFaceViewPager.getVisibility() == View.VISIBLE) {
				vpFaceViewPager.setVisibility(View.GONE);
			} else {
				if (llFunction.getVisibility() == View.GONE) {
					llFunction.setVisibility(View.VISIBLE);
				} else {
					llFunction.setVisibility(View.GONE);
				}
			}

			break;
		case R.id.btn_send:
			// 发送信息
			setChatMessage(false, null);
			break;
		case R.id.rl_smile:
			// 点击表情
			DeviceUtil.closeKeyboard(mContext, etMessage.getWindowToken());
			llFunction.setVisibility(View.GONE);
			vpFaceViewPager.setVisibility(View.VISIBLE);
			break;
		case R.id.rl_image:
			// 点击图片
			FeedUtil.sendPick(mContext);
			closeFunction();
			break;
		case R.id.rl_camera:
			// 点击拍照
			FeedUtil.sendCamera(mContext);
			closeFunction();
			break;
		case R.id.btn_back:
			DeviceUtil.closeKeyboard(mContext, etMessage.getWindowToken());
			onBack();
			break;
		default:
			break;
		}
	}

	/**
	 * Hides the function panel and the face pager through runOnUiThread, so it can be called from
	 * any thread.
	 */
	private void closeFunction() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// 关闭功能框
				llFunction.setVisibility(View.GONE);
				vpFaceViewPager.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * 发送信息 Dec：
	 */
	private void setChatMessage(boolean isReSend, DBSingleMessage reSendMessage) {

		// A resend passes the stored message unchanged, keeping its timestamp and fields, and
		// leaves the input box alone; a null message does nothing.
		if (isReSend) {
			if (reSendMessage != null) {
				XMPPApi.sendMessage(reSendMessage);
			}

		} else {
			// New text is trimmed first; empty or whitespace-only input shows a toast and sends
			// nothing.
			String messageStr = etMessage.getText().toString().trim();
			if (TextUtils.isEmpty(messageStr)) {
				Messager.showToast(ChatSingleActivity.this, getResources().getString(R.string.no_null_content),
						Toast.LENGTH_SHORT);
				return;
			}

			// Newlines become spaces, so "a\nb" is sent as "a b".
			String strMsg = messageStr.replaceAll("\n", " ");

			// The limit counts bytes in the platform default charset, not characters; with UTF-8 a
			// Chinese character takes three bytes, so about 333 of them fit.
			if (strMsg.getBytes().length > 1000) {
				Messager.showToast(ChatSingleActivity.this, getResources().getString(R.string.too_long_content),
						Toast.LENGTH_SHORT);
				return;
			}
			closeFunction();
			// The new message is not added to the list here; it shows up when
			// circleChatObserver.onSendPrepared reports it for this session.
			DBSingleMessage singleMessage = new DBSingleMessage();
			singleMessage.avatar = Users.getAvatar(this);
			singleMessage.body = strMsg;

			singleMessage.toUserid = mUser.userid;
			MyLog.e("touserid", "touserid:" + mUser.userid);
			singleMessage.nickname = Users.getNickName(this);

			singleMessage.timestamp = System.currentTimeMillis();
			// 文本消息
			singleMessage.type = 1;
			singleMessage.userid = Users.getUserid(this);
			singleMessage._uid = Users.getUserid(this);

			XMPPApi.sendMessage(singleMessage);

			// The input box is cleared only on the new-send path.
			etMessage.setText("");
		}
	}

	// 发送图片
	private void setImagetMessage(String url, boolean isReSend, DBSingleMessage reSendMessage) {

		// Panels close first, for both a new image and a resend.
		closeFunction();

		if (isReSend) {
			if (reSendMessage != null) {
				XMPPApi.sendMessage(reSendMessage);
			}

		} else {
			DBSingleMessage singleMessage = new DBSingleMessage();
			singleMessage.avatar = Users.getAvatar(this);
			// For a new image the body is the file path from onActivityResult; a resend sends the
			// stored message as it is.
			singleMessage.body = url;

			singleMessage.toUserid = mUser.userid;
			singleMessage.nickname = Users.getNickName(this);

			singleMessage.timestamp = System.currentTimeMillis();
			// 图片消息
			singleMessage.type = 2;
			singleMessage.userid = Users.getUserid(this);
			singleMessage._uid = Users.getUserid(this);

			XMPPApi.sendMessage(singleMessage);
			// Also clears any typed text, even though the image send does not use it.
			etMessage.setText("");
		}

	}

	/**
	 * Completes the list's pull-to-refresh header on the UI thread; onHeadRefresh uses it when no
	 * older page is left.
	 */
	public void refreshListHeader() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				lvChat.onRefreshHeadComplete();
			}
		});
	}

	/**
	 * 选中表情后插入到输入框 Dec：
	 */

	@Override
	public void onSelectedFace(int viewPosition, int position) {
		// Faces are laid out 20 per page, so the index is page * 20 + position, taken from the
		// pager's current item rather than viewPosition; page 2, position 5 picks entry 45 from
		// both the face names and FeedUtil.mThumbIds, and the result is inserted at the cursor.
		int page = vpFaceViewPager.getCurrentItem(); // 获得当前滑动的所处页
		etMessage.getText().insert(
				etMessage.getSelectionStart(),
				FeedUtil.getSpannableString(mContext,
						((FaceEntity) FeedUtil.getfacEntity(mContext).get(0)).getFaces()[page * 20 + position],
						FeedUtil.mThumbIds[page * 20 + position]));
	}

	@Override
	public void onHeadRefresh() {
		// After page 1 arrives with pageTotal 3, two header pulls load pages 2 and 3; a third
		// finds 3 < 3 false, so it completes the header and shows the no-more toast.
		if (currentPage < pageTotal) {
			currentPage++;
			isShowMore = true;
			taskLoadMessage();
		} else {
			isShowMore = false;
			refreshListHeader();
			Messager.showToast(this, getResources().getString(R.string.no_more_msg), Toast.LENGTH_SHORT);
		}
	}

	@Override
	public void onFootRefresh() {

	}

	@Override
	public void onScrollListener(int firstitem, int visibleitem, int totalitem) {

	}

	@Override
	public void onItemClickListener(View v, int position) {

	}

	/**
	 * A non-empty URL is opened with ACTION_VIEW so the system picks a handler; an empty or null
	 * one only shows a toast.
	 */
	public void downloadApk(String url) {
		if (TextUtils.isEmpty(url)) {
			Messager.showToast(mContext, getResources().getString(R.string.no_download_address), Toast.LENGTH_SHORT);
		} else {
			Uri uri = Uri.parse(url);
			Intent it = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(it);
		}

	}

	// 通过uri获取图片的真实路径
	public String getPath(Uri uri) {
		// Resolves the URI through the media DATA column of the first row; when managedQuery
		// returns no cursor, the URI's own path is used instead.
		String path = "";
		String[] projection = { MediaStore.Images.Media.DATA };
		@SuppressWarnings("deprecation")
		Cursor cursor = managedQuery(uri, projection, null, null, null);
		if (cursor == null) {
			path = uri.getPath();
		} else {
			startManagingCursor(cursor);
			int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			path = cursor.getString(column_index);
		}
		return path;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		String imagePath;

		// Each request code is checked on its own. Camera results take the path stored in
		// FeedUtil's CameraEntity and zoom results read it from data; both resize before sending
		// and print any exception instead of failing.
		if (resultCode == RESULT_OK) {
			CameraEntity cameraEntity = FeedUtil.getCameraEntity();
			if (requestCode == FeedUtil.PHOTOHRAPH) {
				// 发送照相
				try {
					imagePath = cameraEntity.getCameraPath();
					imagePath = FeedUtil.getResizeImage(this, imagePath);
					taskSendImage(imagePath);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (requestCode == FeedUtil.PHOTOZOOM) {
				try {
					imagePath = FeedUtil.getCropImageTruePath(this, data);
					imagePath = FeedUtil.getResizeImage(this, imagePath);
					taskSendImage(imagePath);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
			// A successful crop sends the returned path without resizing, and only when data is
			// present.
			if (requestCode == FeedUtil.CROPRESOULT) {
				if (data != null) {
					imagePath = FeedUtil.getCropImageTruePath(this, data);
					File file = new File(imagePath);
					String rootPath = file.getPath();
					MyLog.d("发送图片路径", "path:" + rootPath);
					taskSendImage(rootPath);
				}
			}

		} else if (resultCode == RESULT_CANCELED) {

			// A canceled crop wrote no picture, and then nothing is sent.
			if (requestCode == FeedUtil.CROPRESOULT) {
				// Even on cancel, the crop path is read from data and resized, and it is sent only
				// if the result is non-empty.
				imagePath = FeedUtil.getCropImageTruePath(this, data);
				imagePath = FeedUtil.getResizeImage(this, imagePath);
				if (!TextUtils.isEmpty(imagePath)) {
					taskSendImage(imagePath);
				}
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	private void taskSendImage(String path) {

		// Every image path is sent as a new type 2 message.
		setImagetMessage(path, false, null);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean handled = false;

		// The back key goes to onBack instead of the default handling, and the method then returns
		// false.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			onBack();
			break;
		default:
			handled = super.onKeyDown(keyCode, event);
			break;
		}

		return handled;
	}

	/**
	 * Marks the conversation read, broadcasts refresh_friend_message and finishes; onDestroy later
	 * sends refresh_friend as well.
	 */
	private void onBack() {
		// 刷新私聊list
		updateMessageStatus();
		Intent singleIntent = new Intent("refresh_friend_message");

		ChatSingleActivity.this.sendBroadcast(singleIntent);
		ChatSingleActivity.this.finish();
	}

	private void taskLoadMessage() {
		// A new LoadingTask for each request; it waits 500 ms off the UI thread and only then
		// reads currentPage, so the page queried is whatever currentPage holds at that moment.
		loadingTask = new LoadingTask();
		loadingTask.execute("load");
	}

	public void closeChat() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				ChatSingleActivity.this.finish();
			}
		});

	}

	class LoadingTask extends AsyncTask<Object, Object, Object> {
		@Override
		protected Object doInBackground(Object... params) {
			try {
				Thread.sleep(500);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			// The query starts from onPostExecute on the UI thread, and its result goes to
			// chatMessageListener.
			SingleMessageApi.getInstance();
			SingleMessageApi.getPageChatMessage(Users.getUserid(ChatSingleActivity.this), mSessionId, chatMessageListener, currentPage,
					pageSize);
			super.onPostExecute(result);
		}
	}

	/**
	 * Receives single-chat events from XMPPApi; each handler acts only when the message's
	 * sessionId equals mSessionId.
	 */
	public IDBSingleMessageObserver.SimpleSingleMessageObserver circleChatObserver = new IDBSingleMessageObserver.SimpleSingleMessageObserver() {
		@Override
		public void onAccept(DBSingleMessage message) {
			super.onAccept(message);
			// 判断是否是消息的发送者和发送到发送者
			MyLog.e("onAccept", "sessionId:" + mSessionId + ",messageSessionId:" + message.sessionId + "," + "" + message);
			// An incoming message for this chat is appended on the UI thread and marked read only
			// while the app process is not in the background, so messages arriving then stay
			// unread.
			if (mSessionId.equals(message.sessionId)) {
				mHandler.refreshChatList(message);
				boolean isBack = isBackground(mContext);
				if (!isBack) {
					updateMessageStatus();
				}
			}
		}

		@Override
		public void onSendPrepared(DBSingleMessage message) {
			super.onSendPrepared(message);
			MyLog.e("onSendPrepared", "sessionId:" + mSessionId + ",messageSessionId:" + message.sessionId + ",message:" + message);
			if (mSessionId.equals(message.sessionId)) {
				// A message already in the adapter, as with a resend, only has its row status
				// refreshed; a new one is appended to the adapter and, once loaded, chatData, and
				// the list is redrawn.
				if (mChatAdapter.contains(message)) {
					mHandler.refreshChatStatus(message);
				} else {
					mChatAdapter.add(message);
					if (chatData != null) {
						chatData.add(message);
					}
					mChatAdapter.notifyDataSetChanged();
				}
			}
		}

		@Override
		public void onSending(DBSingleMessage object, int percent) {
			super.onSending(object, percent);
			MyLog.e("DBSingleMessage", "sessionId:" + mSessionId + ",messageSessionId:" + object.sessionId);
			if (mSessionId.equals(object.sessionId)) {
				mHandler.refreshChatStatus(object);
			}
		}

		@Override
		public void onSendSuccess(DBSingleMessage object) {
			super.onSendSuccess(object);
			MyLog.e("onSendSuccess", "sessionId:" + mSessionId + ",messageSessionId:" + object.sessionId);
			if (mSessionId.equals(object.sessionId)) {
				mHandler.refreshChatStatus(object);
			}
		}

		@Override
		public void onSendFail(DBSingleMessage message, Exception exception) {
			super.onSendFail(message, exception);
			if (mSessionId.equals(message.sessionId)) {
				// Redraws the whole list rather than one row, then shows the send-failure toast.
				mHandler.refreshChatStatus();
				Toast.makeText(mContext, getResources().getString(R.string.send_msg_fail), Toast.LENGTH_SHORT).show();
			}
		}
	};

	class ViewHandler {
		public void refreshChatStatus() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mChatAdapter.notifyDataSetChanged();
				}
			});

		}

		public void refreshChatListHeader() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					lvChat.onRefreshHeadComplete();
				}
			});
		}

		/**
		 * Changes only a row that is on screen: it scans the visible children for one whose
		 * R.id.about tag matches message._id, takes its ChatHolder tag, and returns if no such row
		 * is visible.
		 */
		public void refreshChatStatus(DBSingleMessage message) {

			try {
				// Only messages addressed to this chat's peer are handled here.
				if (mUser.userid.equals(message.toUserid)) {
					final String messagerType;

					int count = lvChat.getChildCount();
					View view;
					ChatSingleAdapter.ChatHolder chatHolder = null;
					for (int i = 0; i < count; i++) {
						try {
							view = lvChat.getChildAt(i);
							Integer id = (Integer) view.getTag(R.id.about);

							if (message._id == id) {
								chatHolder = (ChatSingleAdapter.ChatHolder) view.getTag();
								break;
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					if (chatHolder == null) {
						return;
					}

					messagerType = message.type + "";
					final int status = message.status;

					// Sending shows the progress bar for images and hides the fail button; success
					// hides both; failure hides the bar and shows the fail button; any other
					// status changes nothing.
					if (status == IXMPPMessage.STATUS_SEND_ING.intValue()) {
						if (messagerType.equals("2")) {
							chatHolder.pbBar.setVisibility(View.VISIBLE);
						}
						chatHolder.btnSendFaile.setVisibility(View.GONE);

					} else if (status == IXMPPMessage.STATUS_SEND_SUCCESS.intValue()) {
						if (messagerType.equals("2")) {
							chatHolder.pbBar.setVisibility(View.GONE);
						}
						chatHolder.btnSendFaile.setVisibility(View.GONE);
					} else if (status == IXMPPMessage.STATUS_SEND_FAIL.intValue()) {
						if (messagerType.equals("2")) {
							chatHolder.pbBar.setVisibility(View.GONE);
						}
						chatHolder.btnSendFaile.setVisibility(View.VISIBLE);
					}

				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		/**
		 * Appends on the UI thread to the adapter and, once the first page has loaded, to
		 * chatData.
		 */
		public void refreshChatList(final DBSingleMessage message) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mChatAdapter.add(message);
					if (chatData != null) {
						chatData.add(message);
					}
				}
			});
		}
	}

	/**
	 * Receives each page from getPageChatMessage; every outcome completes the refresh header so
	 * the pull indicator does not stay open.
	 */
	private IDBCallback<Page<DBSingleMessage>> chatMessageListener = new IDBCallback<Page<DBSingleMessage>>() {

		@Override
		public void exception(Exception exception, ICancelable... cancelableModel) {
			mHandler.refreshChatListHeader();
		}

		@Override
		public void canceled() {
			mHandler.refreshChatListHeader();
		}

		@Override
		public void success(final Page<DBSingleMessage> callback, ICancelable... cancelableModel) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mHandler.refreshChatListHeader();
					// A null page or list leaves the adapter untouched.
					if (null == callback || null == callback.list) {
						return;
					}
					for (DBSingleMessage message : callback.list) {
					}
					pageTotal = callback.pageTotal;

					// A later page is reversed and put before the loaded messages, then the
					// adapter is cleared and refilled from chatData; 20 shown plus a page of 20
					// gives 40, with the older ones on top.
					if (currentPage > 1) {
						List<DBSingleMessage> tempList = callback.list;
						Collections.reverse(tempList);
						chatData.addAll(0, tempList);
						mChatAdapter.clear();
					} else {
						// Page 1 makes chatData the page's own list object, reversed in place, so
						// later observer adds go into that same list.
						chatData = callback.list;
						Collections.reverse(chatData);
					}
					mChatAdapter.addAll(chatData);
					mHandler.refreshChatStatus();
				}
			});
		}
	};

	@Override
	public void reSendMessage(DBSingleMessage message) {
		// Listener method from ChatSingleAdapter: type 1 goes back through setChatMessage and type
		// 2 through setImagetMessage with the stored body, while null and other types are ignored.
		if (message != null) {
			if (("" + message.type).equals("1")) {
				setChatMessage(true, message);
			} else if (("" + message.type).equals("2")) {
				setImagetMessage(message.body, true, message);
			}
		} else {
			return;
		}

	}

	@Override
	public void closeInput() {
		DeviceUtil.closeKeyboard(mContext, etMessage.getWindowToken());
	}

	/**
	 * 收到广播后关闭私聊聊天界面 Dec：
	 */
	class RefreshUI extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String str = intent.getAction();
			if (str.equals(REFRESH_SINGLE_CHAT)) {
				closeChat();
			}

		}
	}

	/**
	 * Finds the running process whose name equals the package name and returns true only when its
	 * importance is IMPORTANCE_BACKGROUND; if no such process is listed, the result is false.
	 */
	public boolean isBackground(Context context) {
		boolean isBackground = false;
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
		for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
			if (appProcess.processName.equals(context.getPackageName())) {
				if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND) {
					MyLog.e("applicationrun", appProcess.processName + ",后台运行");
					isBackground = true;
				} else {
					MyLog.e("applicationrun", appProcess.processName + ",前台运行");
				}
				break;
			}
		}
		return isBackground;
	}
}
