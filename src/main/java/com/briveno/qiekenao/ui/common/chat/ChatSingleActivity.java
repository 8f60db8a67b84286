/*
 * Shows a one-to-one chat with a single user, loading stored messages page by page and sending
 * text and picture messages through the XMPP layer. The peer arrives as an intent extra, and a
 * session id built from the signed-in user's id and the peer's id filters every observer event, so
 * only this conversation reaches the list. Sent and received messages go into both chatData and
 * the adapter, and each finished page query rebuilds the adapter from chatData. Pull-to-refresh
 * raises currentPage and reruns the delayed query, while the bottom area switches between
 * keyboard, function buttons and smiley pages.
 */
package com.briveno.qiekenao.ui.common.chat;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.briveno.qiekenao.R;
import com.briveno.qiekenao.adapter.ChatSingleAdapter;
import com.briveno.qiekenao.adapter.FaceViewPagerAdapter;
import com.briveno.qiekenao.bean.CameraEntity;
import com.briveno.qiekenao.bean.FaceEntity;
import com.briveno.qiekenao.db.api.DBChatRoomMessageApi;
import com.briveno.qiekenao.db.api.DBSingleMessageApi;
import com.briveno.qiekenao.db.api.IDBCallback;
import com.briveno.qiekenao.ui.BaseFlingBackActivity;
import com.briveno.qiekenao.ui.widget.CustomRelativeLayout;
import com.briveno.qiekenao.ui.widget.ExpandListView;
import com.briveno.qiekenao.ui.widget.MessageToast;
import com.briveno.qiekenao.ui.widget.SmileFacePagerView;
import com.briveno.qiekenao.util.ClientUtil;
import com.briveno.qiekenao.util.DeviceUtil;
import com.briveno.qiekenao.util.FeedUtil;
import com.briveno.qiekenao.util.FileUtils;
import com.briveno.qiekenao.util.MessageNotification;
import com.briveno.qiekenao.util.UserHelper;
import com.briveno.qknbasic.api.UserApi;
import com.briveno.qknbasic.api.base.ResultCallback;
import com.briveno.qknbasic.api.entity.GameChatMessage;
import com.briveno.qknbasic.api.entity.User;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import common.database.Page;
import common.database.xmpp.single.DBSingleMessage;
import common.database.xmpp.single.IDBSingleMessageObserver;
import common.http.api.XMPPApi;
import common.http.entry.Result;
import common.util.ICancelable;
import common.util.Logger;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Acts as its own click listener, smiley listener and adapter resend listener, so views, face
 * pages and list rows all call back into the methods below.
 */
public class ChatSingleActivity extends BaseFlingBackActivity implements View.OnClickListener,SmileFacePagerView.SmileFaceListener,ChatSingleAdapter.SendMessageListener {

	private static final String TAG = ChatSingleActivity.class.getSimpleName();

	/**
	 * Extra key under which the peer User is passed in and read back in onNewIntent.
	 */
	private static final String EXTRA_USER = "UserInfo";

	private Button btnBack;
	private Button btnOption;
	private RelativeLayout rlChatImage;
	private CustomRelativeLayout mLayout;
	private TextView tvTitle;
	private ExpandListView lvChat;
	
	private Button btnSend;
	private Button btnMenu;
	private EditText etMessage;
	
	private LinearLayout llFunction; 
	private TextView tvSmile; 
	private ViewPager vpFaceViewPager;
	private TextView tvAlbum; 
	private TextView tvCamera;

	private ChatSingleAdapter mChatAdapter = null;
	private ArrayList<View> mViewArrayList;
	private FaceViewPagerAdapter mFacePagerAdapter = null;

	private User mUser = null;

	private ViewHandler mHandler = new ViewHandler();
	
	/**
	 * Page number of the last requested page, starting at 1; pull-to-refresh raises it and a
	 * failed query lowers it again, so a retry asks for the same page.
	 */
	private long currentPage = 1;
	private long pageSize = 20;
	/**
	 * Page count from the last successful query; it starts at 1, so pull-to-refresh loads nothing
	 * until the first page reports more.
	 */
	private long pageTotal = 1;
	private LoadingTask loadingTask = null;
	private RefreshUI refreshUi = null;

	/**
	 * Set in initLayout to own id, underscore, peer id, so ids 10 and 42 give "10_42"; observer
	 * events with any other sessionId are ignored.
	 */
	private String mSessionId = "";
	/**
	 * Messages in the order the adapter shows them; each page result rebuilds the adapter from
	 * this list, so any addition must go to both.
	 */
	private List<DBSingleMessage> chatData = new ArrayList<DBSingleMessage>();

	/**
	 * The context must be an Activity because of the cast, and the third argument is passed as the
	 * request code.
	 */
	public static void actionLaunch(Context mContext, User user,int resultCode) {
		Intent i = new Intent(mContext, ChatSingleActivity.class);
		i.putExtra(EXTRA_USER, user);
		((Activity) mContext).startActivityForResult(i,resultCode);
	}
	
	/**
	 * Builds the same intent without starting it, for callers that launch it themselves.
	 */
	public static Intent actionIntentLaunch(Context mContext, User user) {
		Intent i = new Intent(mContext, ChatSingleActivity.class);
		i.putExtra(EXTRA_USER, user);
		return i;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat_single_view);
		initLayout();
		refreshUi = new RefreshUI();
		IntentFilter filter = new IntentFilter();
		filter.addAction(REFRESH_SINGLE_CHAT);
		registerReceiver(refreshUi, filter);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Bundle extras = intent.getExtras();
		if (extras != null) {
			mUser = (User) extras.get(EXTRA_USER);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		backOperator();
	}
	
	/**
	 * Undoes the receiver registration from onCreate and the observer registration from
	 * initLayout; it runs only from onDestroy.
	 */
	private void backOperator(){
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
		MessageNotification.cancelAllNotification();
	}

	private void initLayout() {
		// Must run first: the title and mSessionId below read mUser, which is set here from the
		// launch intent.
		onNewIntent(getIntent());
		mViewArrayList = new ArrayList<View>();
		mLayout = (CustomRelativeLayout)findViewById(R.id.mlayout);
		
		tvTitle = (TextView) findViewById(R.id.tv_title);
		btnBack = (Button) findViewById(R.id.btn_back);
		btnOption = (Button) findViewById(R.id.btn_option);
		btnOption.setVisibility(View.INVISIBLE);
		
	    rlChatImage = (RelativeLayout)findViewById(R.id.ll_top);
		btnSend = (Button) findViewById(R.id.btn_send);
		btnMenu = (Button) findViewById(R.id.menu_btn);
		etMessage = (EditText) findViewById(R.id.content_etx);
		lvChat = (ExpandListView) findViewById(R.id.mListView);

		tvTitle.setText(mUser.nickname);
		mPullToRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.ptr_layout);
		mPullToRefreshLayout.setOnRefreshListener(onRefreshListener);
		mPullToRefreshLayout.setColorScheme(R.color.Pull_Purple, R.color.Pull_Blue, R.color.Pull_Green, R.color.Pull_Yellow);
		
		// Built before the observer is registered, so no event is compared against the empty
		// default.
		mSessionId = new StringBuilder().append(UserHelper.mUser.userid).append("_").append(mUser.userid).toString();
		
		btnBack.setOnClickListener(this);
		btnOption.setOnClickListener(this);
		btnSend.setOnClickListener(this);
		btnMenu.setOnClickListener(this);
		etMessage.setOnClickListener(this);

		// Touching the input opens the keyboard and hides the smiley and function panels;
		// returning false lets the EditText still handle the touch for focus and cursor.
		etMessage.setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					DeviceUtil.openKeyboard(mContext, etMessage);
					closeFunction();
				}
				return false;
			}});
		
		llFunction = (LinearLayout) findViewById(R.id.ll_operator_all);
		tvSmile = (TextView) findViewById(R.id.tv_smile);
		tvAlbum = (TextView) findViewById(R.id.tv_album);
		tvCamera = (TextView) findViewById(R.id.tv_camera);

		tvSmile.setOnClickListener(this);
		tvAlbum.setOnClickListener(this);
		tvCamera.setOnClickListener(this);

		mChatAdapter = new ChatSingleAdapter(mContext, this);
		// Stacking from the bottom with always-scroll keeps the newest message in view as items
		// arrive; pull-to-refresh turns both off before loading older pages.
		lvChat.setStackFromBottom(true);
		lvChat.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
		lvChat.setDivider(null);
		lvChat.setAdapter(mChatAdapter);
		lvChat.setOnItemClickListener(itemClickLinstener);
		vpFaceViewPager = (ViewPager) findViewById(R.id.vp_face);
		// Four smiley pages, indices 0 to 3; onSelectedFace assumes 20 faces per page.
		SmileFacePagerView smileOneItem = new SmileFacePagerView(mContext,this,0);
		SmileFacePagerView smileTwoItem = new SmileFacePagerView(mContext,this,1);
		SmileFacePagerView smileThreeItem = new SmileFacePagerView(mContext,this,2);
		SmileFacePagerView smileFourItem = new SmileFacePagerView(mContext,this,3);
		mViewArrayList.add(smileOneItem.mView);
		mViewArrayList.add(smileTwoItem.mView);
		mViewArrayList.add(smileThreeItem.mView);
		mViewArrayList.add(smileFourItem.mView);
		
		mFacePagerAdapter = new FaceViewPagerAdapter(mViewArrayList);
		vpFaceViewPager.setAdapter(mFacePagerAdapter);
		vpFaceViewPager.setCurrentItem(0);
		
		btnSend.setOnClickListener(this);
		btnMenu.setOnClickListener(this);
		
		// The keyboard's send action sends just like the send button; returning false leaves the
		// default IME handling in place.
		etMessage.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if(EditorInfo.IME_ACTION_SEND == actionId){
					setChatMessage(false,null);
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
		
		// Registered before the first load, so messages arriving during the 500 ms delay reach
		// chatData and the first page result merges them.
		XMPPApi.getInstance(mContext).registerXMPPObserver(circleChatObserver);
		updateMessageStatus();
		taskLoadMessage();
		taskGetUserInfo(mUser.userid);
	}
	
	/**
	 * Marks the peer's unread messages as read in both the chat room store and the single message
	 * store; it runs on open, on leaving, and for each received message while the app is in the
	 * foreground.
	 */
	private void updateMessageStatus(){
		DBChatRoomMessageApi.getInstance().updateStatusUnreadToRead(UserHelper.mUser.userid, mUser.userid, "1");
		DBSingleMessageApi.getInstance().updateStatusFromUnreadToRead(UserHelper.mUser.userid, mUser.userid, 1, new IDBCallback.SimpleDBCallback<Integer>());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			DeviceUtil.closeKeyboard(mContext,etMessage.getWindowToken());
			onBack();
			break;
		case R.id.btn_send:
			setChatMessage(false,null);
			break;
		case R.id.menu_btn:
			DeviceUtil.closeKeyboard(mContext,etMessage.getWindowToken());
			// The menu button first closes an open smiley pager; otherwise it toggles the function
			// panel and swaps its own background to match.
			if (vpFaceViewPager.isShown()) {
				vpFaceViewPager.setVisibility(View.GONE);
				btnMenu.setBackgroundResource(R.drawable.v2_chat_bottom_edit_normal);
				break;
			}
			if (llFunction.isShown()) {
				llFunction.setVisibility(View.GONE);
				btnMenu.setBackgroundResource(R.drawable.v2_chat_bottom_edit_normal);
				break;
			}else {
				llFunction.setVisibility(View.VISIBLE);
				btnMenu.setBackgroundResource(R.drawable.v2_chat_bottom_edit_press);
			}
			break;
		case R.id.tv_smile:
			DeviceUtil.closeKeyboard(mContext,etMessage.getWindowToken());
			// Swaps the function panel for the smiley pager.
			llFunction.setVisibility(View.GONE);
			vpFaceViewPager.setVisibility(View.VISIBLE);
			break;
		case R.id.tv_album:
			// Album and camera results come back through onActivityResult.
			FeedUtil.sendPick(mContext);
			closeFunction();
			break;
		case R.id.tv_camera:
			FeedUtil.sendCamera(mContext);
			closeFunction();
			break;
		}
	}
	
	private void closeFunction(){
		// runOnUiThread runs the block at once when already on the UI thread, and posts it
		// otherwise.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				llFunction.setVisibility(View.GONE);
				vpFaceViewPager.setVisibility(View.GONE);
				btnMenu.setBackgroundResource(R.drawable.v2_chat_bottom_edit_normal);
			}
		});
	}

	/**
	 * The resend path sends the stored message again unchanged; the new path checks the input,
	 * builds a type 1 message and clears the input after handing it over.
	 */
	private void setChatMessage(boolean isReSend,DBSingleMessage reSendMessage) {
		if(isReSend){
			if(reSendMessage != null){
				sendMessageXMPP(reSendMessage);
			}
		}else {
			String messageStr = etMessage.getText().toString().trim();
			if (TextUtils.isEmpty(messageStr)) {
				MessageToast.showToast(getResources().getString(R.string.no_null_content), Toast.LENGTH_SHORT);
				return;
			}
	
			// Newlines become spaces, so "hi\nyou" is sent as "hi you".
			String strMsg = messageStr.replaceAll("\n", " ");
	
			// The limit counts bytes in the platform default charset, not characters: with UTF-8,
			// 400 Chinese characters (1200 bytes) are refused while 1000 ASCII letters pass.
			if (strMsg.getBytes().length > 1000) {
				MessageToast.showToast(getResources().getString(R.string.too_long_content), Toast.LENGTH_SHORT);
				return;
			}
			
			closeFunction();
	
			DBSingleMessage singleMessage = new DBSingleMessage();
			singleMessage.avatar = UserHelper.mUser.avatar;
			singleMessage.body = strMsg;
			singleMessage.toUserid = mUser.userid;
			Logger.e("touserid","touserid:"+mUser.userid);
			singleMessage.nickname = UserHelper.mUser.nickname;
			singleMessage.timestamp = System.currentTimeMillis();
			// Type 1 marks text, which reSendMessage relies on to route a resend back here;
			// roomtype 1 is set on both text and image messages.
			singleMessage.type = 1;
			singleMessage.roomtype = 1;
			singleMessage.userid = UserHelper.mUser.userid;
			singleMessage._uid = UserHelper.mUser.userid;
			sendMessageXMPP(singleMessage);
			etMessage.setText("");
		}
	}
	
	/**
	 * Like setChatMessage, but the body holds the image path and the type is 2; it closes the
	 * panels in both cases and clears the text input even though it sends no text.
	 */
	private void setImagetMessage(String url,boolean isReSend,DBSingleMessage reSendMessage){
		closeFunction();
		if(isReSend){
			if(reSendMessage != null){
				sendMessageXMPP(reSendMessage);
			}
		}else {
			DBSingleMessage singleMessage = new DBSingleMessage();
			singleMessage.avatar = UserHelper.mUser.avatar;
			singleMessage.body = url;
			singleMessage.toUserid = mUser.userid;
			singleMessage.nickname = UserHelper.mUser.nickname;
			singleMessage.timestamp = System.currentTimeMillis();
			singleMessage.type = 2;
			singleMessage.roomtype = 1;
			singleMessage.userid = UserHelper.mUser.userid;
			singleMessage._uid = UserHelper.mUser.userid;
			sendMessageXMPP(singleMessage);
			etMessage.setText("");
		}
	}
	
	private void sendMessageXMPP(DBSingleMessage singleMessage){
		// Only hands the message to XMPPApi with the peer's nickname and avatar; the message
		// enters the list when the observer reports onSendPrepared.
		XMPPApi.getInstance(mContext).sendMessageChat(singleMessage, mUser.nickname, mUser.avatar);
	}
	
	@Override
	public void onSelectedFace(int viewPosition , int position) {
			// The face index comes from the pager's current page, not viewPosition: page 2,
			// position 5 gives 2*20+5 = 45 in both the face names and the thumbnail ids, and the
			// span is inserted at the cursor.
			int page = vpFaceViewPager.getCurrentItem();
			etMessage
					.getText()
					.insert(etMessage.getSelectionStart(),
							FeedUtil.getSpannableString(
									mContext,
									((FaceEntity) FeedUtil.getfacEntity(mContext).get(0))
											.getFaces()[page * 20 + position],
									FeedUtil.mThumbIds[page * 20 + position]));
	}
	
	public void downloadApk(String url) {
		// An empty url only shows a toast; otherwise ACTION_VIEW leaves the choice of app to the
		// system.
		if (TextUtils.isEmpty(url)) {
			MessageToast.showToast(getResources().getString(R.string.no_download_address), Toast.LENGTH_SHORT);
		} else {
			Uri uri = Uri.parse(url);
			Intent it = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(it);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			CameraEntity cameraEntity = FeedUtil.getCameraEntity();
			String imagePath = "";
			// Camera: the photo is resized to a new file, the original is deleted only when
			// resizing returned a path, and the resized file is sent; any exception shows the
			// send-failed toast.
			if (requestCode == FeedUtil.PHOTOHRAPH) {
				try {
					imagePath = cameraEntity.getCameraPath();
					String imagePathTemp = FeedUtil.getResizeImage(this, imagePath);
					if(!TextUtils.isEmpty(imagePathTemp)){
						FileUtils.delFile(imagePath);
						taskSendImage(imagePathTemp);
					}
				} catch (Exception e) {
					e.printStackTrace();
					MessageToast.showToast(getResources().getString(R.string.send_msg_fail), Toast.LENGTH_SHORT);
				}
			}
			// Album: the chosen image's path is resolved and resized before sending; exceptions
			// are only logged.
			if (requestCode == FeedUtil.PHOTOZOOM) {
				try {
					imagePath = FeedUtil.getCropImageTruePath(this, data);
					imagePath = FeedUtil.getResizeImage(this, imagePath);
					if(!TextUtils.isEmpty(imagePath)){
						taskSendImage(imagePath);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// A finished crop is sent at its resolved path without resizing.
			if (requestCode == FeedUtil.CROPRESOULT) {
				if (data != null) {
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
				String imagePath = FeedUtil.getCropImageTruePath(this, data);
				imagePath = FeedUtil.getResizeImage(this, imagePath);
				if(!TextUtils.isEmpty(imagePath)){
					taskSendImage(imagePath);
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	private void taskSendImage(String path){
		 setImagetMessage(path, false, null);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the function panel, then the smiley pager, and leaves the chat only when
		// both are hidden; the key is always consumed.
		boolean onKey;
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
			onKey = true;
			break;
		default:
			onKey = super.onKeyDown(keyCode, event);
			break;
		}
		return onKey;
	}

	private void onBack() {
		// Marks messages read once more, then broadcasts refresh_single_message before finishing.
		updateMessageStatus();
		Intent singleIntent = new Intent("refresh_single_message");
		sendBroadcast(singleIntent);
		finish();
	}
	
	private void taskLoadMessage(){
		// A new LoadingTask per request; it reads currentPage when it finishes, not when it
		// starts.
		loadingTask = new LoadingTask();
		loadingTask.execute("load");
	}
	
	private AdapterView.OnItemClickListener itemClickLinstener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
			DBSingleMessage item = chatData.get(position - 1);
			if (item != null) {
				// Only type 5 rows react: the body is parsed as GameChatMessage JSON, and a parse
				// failure leaves gameChat null so nothing further runs.
				if (("" + item.type).equals("5")) {
					GameChatMessage gameChat = null;
					try {
						Gson gson = new Gson();
						Type gsonType = new TypeToken<GameChatMessage>() {
						}.getType();
						gameChat = gson.fromJson(item.body, gsonType);
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (gameChat != null && gameChat.game_info != null) {
						Logger.d(TAG, "gameChat:" + gameChat);
						String client_id = gameChat.game_info.client_id;
					}
				}
			}
		}
	};
	
	/**
	 * 通知页面刷新
	 */
	public IDBSingleMessageObserver.SimpleSingleMessageObserver  circleChatObserver = new IDBSingleMessageObserver.SimpleSingleMessageObserver(){

		@Override
		public void onAccept(DBSingleMessage message) {
			super.onAccept(message);
			Logger.d(TAG,"onAccept:messageSessionId:"+message.sessionId+","+message);
			if(mSessionId.equals(message.sessionId)){
				mChatAdapter.add(message);
				chatData.add(message);
				
				boolean isBack = ClientUtil.isBackground(mContext);
				if(!isBack){
					updateMessageStatus();
				}
			}
		}
	
		@Override
		public void onSendPrepared(DBSingleMessage message) {
			super.onSendPrepared(message);
			Logger.d(TAG,"onSendPrepared:messageSessionId:"+message.sessionId+",message:"+message);
			// A prepared send arrives before the network result; contains keeps a resent message
			// from being added twice, while a new one is appended.
			if(mSessionId.equals(message.sessionId)){
				if(mChatAdapter.contains(message)){
					mHandler.refreshChatStatus();
				}else {
					mChatAdapter.add(message);
					chatData.add(message);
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
			Logger.d(TAG,"onSendSuccess: sessionId:"+mSessionId+",messageSessionId:"+message.sessionId);
			// Success needs only a redraw, because the message joined the list at onSendPrepared.
			if(mSessionId.equals(message.sessionId)){
				mHandler.refreshChatStatus();
			}
		}
		
		@Override
		public void onSendFail(DBSingleMessage message, Exception e) {
			super.onSendFail(message, e);
			Logger.d(TAG,"onSendFail: sessionId:"+mSessionId+",messageSessionId:"+message.sessionId);
			if(mSessionId.equals(message.sessionId)){
				mHandler.refreshChatStatus();
				Toast.makeText(mContext, getResources().getString(R.string.send_msg_fail), Toast.LENGTH_SHORT).show();
			}
		}
	};

	/**
	 * Posts list redraws and the end of the refresh spinner to the UI thread, so callers on any
	 * thread can use it.
	 */
	class ViewHandler {
		public void refreshChatStatus() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mChatAdapter.notifyDataSetChanged();
				}
			});
		}
		
		public void refreshChatListHeader(){
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mPullToRefreshLayout.setRefreshing(false);
				}
			});
		}

	}
	
	/**
	 * Receives page query results; every outcome stops the refresh spinner.
	 */
	private IDBCallback<Page<DBSingleMessage>> chatMessageListener  = new IDBCallback<Page<DBSingleMessage>>(){
		@Override
		public void exception(Exception paramException, ICancelable... paramVarArgs) {
			// Lowering currentPage lets the next pull ask for the failed page again; page 1 is
			// never lowered.
			if (currentPage > 1) {
				currentPage--;
			}
			mHandler.refreshChatListHeader();
		}

		@Override
		public void canceled() {
			mHandler.refreshChatListHeader();
		}

		@Override
		public void success(final Page<DBSingleMessage> callback, ICancelable... paramVarArgs) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mHandler.refreshChatListHeader();
					
					if (callback != null && callback.list != null) {
						pageTotal = callback.pageTotal;
						
						// An older page is reversed and placed before what is shown, so page 2 of
						// 20 messages becomes chatData[0..19], ahead of the first 20.
						if (currentPage > 1) {
							List<DBSingleMessage> tempList = callback.list;
							Collections.reverse(tempList);
							chatData.addAll(0, tempList);
							mChatAdapter.clear();
						} else {
							// The first page replaces chatData, in reversed query order, followed
							// by any message added before it loaded.
							List<DBSingleMessage> liveList = chatData;
							chatData = callback.list;
							Collections.reverse(chatData);
							// A message stored before the query ran is already in the page.
							for (DBSingleMessage live : liveList) {
								if (!chatData.contains(live)) {
									chatData.add(live);
								}
							}
							mChatAdapter.clear();
						}
						// Both branches clear the adapter and refill it from chatData, so the two
						// lists stay identical.
						mChatAdapter.addAll(chatData);
						mHandler.refreshChatStatus();
					}
				}
			});
		}
	};
	
	@Override
	public void reSendMessage(DBSingleMessage message) {
		if(message != null){
			if (("" + message.type).equals("1")){
				setChatMessage(true, message);
			}else if(("" + message.type).equals("2")){
				setImagetMessage(message.body, true, message);
			}
		}
	}
	
	@Override
	public void closeInput() {
		DeviceUtil.closeKeyboard(mContext,etMessage.getWindowToken());
	}
	
	private void taskGetUserInfo(String userId) {
		// The fetched profile replaces mUser, but the title and mSessionId built from the old
		// object stay as they were; error callbacks do nothing.
		UserApi.getInstance(mContext).info(userId, "", "", new ResultCallback<User>() {

			@Override
			public void onException(Result<User> e) {
			}

			@Override
			public void onEntityError(Result<User> entity) {
			}

			@Override
			public void onEntitySuccess(Result<User> entity) {
				isShowDialog(false);
				if (entity != null) {
					mUser = entity.data;
				}
			}

		});
	}
	
	/**
	 * Found in initLayout; ViewHandler stops its spinner after each query.
	 */
	SwipeRefreshLayout mPullToRefreshLayout;
	private SwipeRefreshLayout.OnRefreshListener onRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
		@Override
		public void onRefresh() {
			// Turns off bottom stacking and auto-scroll so the older page put in front does not
			// force a jump to the newest message; nothing here turns them back on.
			lvChat.setStackFromBottom(false);
			lvChat.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
			// With pageTotal 3, two pulls load pages 2 and 3, and a third only shows the no-more
			// toast.
			if(currentPage < pageTotal){
				currentPage++;
				taskLoadMessage();
			}else {
				mHandler.refreshChatListHeader();
				MessageToast.showToast(getString(R.string.no_more_msg), Toast.LENGTH_SHORT);
			}
		}
	};
	
	/**
	 * Waits 500 ms off the UI thread, then starts the page query from onPostExecute on the UI
	 * thread with the current page and a page size of 20.
	 */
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
			DBSingleMessageApi.getInstance().getPageChatMessage(UserHelper.mUser.userid, mSessionId, 1, chatMessageListener, currentPage, pageSize);
			super.onPostExecute(result);
		}

	}
	
	/**
	 * Finishes the chat when any component broadcasts REFRESH_SINGLE_CHAT.
	 */
	class RefreshUI extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(REFRESH_SINGLE_CHAT)) {
				closeChat();
			}
		}
	}
	
	/**
	 * Public so other code holding the activity can close it; finish is posted to the UI thread.
	 */
	public void closeChat(){
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				finish();
			}
		});
	}
	
	public static final String REFRESH_SINGLE_CHAT = "refresh_single_chat";
	public static final int REQUEST_CHAT_CODE = 2000;
}
