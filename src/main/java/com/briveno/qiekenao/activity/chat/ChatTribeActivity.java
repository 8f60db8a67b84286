/*
 * Runs one tribe group chat: it shows the circle's header and member avatars, lists stored
 * messages, and sends text and picture messages through XMPPApi. The circle arrives in the launch
 * intent and is read by onNewIntent before any other setup, because initView and every sender
 * dereference mCircle.circleid. Stored history comes from DBCircleMessageApi one page at a time
 * into chatData and the adapter, and pulling down the list header asks for older pages. Live
 * changes reach the screen through circleChatObserver, which drops messages for other circles and
 * refreshes rows on the UI thread through ViewHandler. The receiver and observer are registered in
 * onCreate and removed in onDestroy.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.briveno.qiekenao.Constants;
import com.briveno.qiekenao.R;
import com.briveno.qiekenao.activity.BaseFragmentActivity;
import com.briveno.qiekenao.activity.info.UserInfoFragmentActivity;
import com.briveno.qiekenao.activity.tribe.SelectFriendActivity;
import com.briveno.qiekenao.activity.tribe.TribeManagerActivity;
import com.briveno.qiekenao.adapter.ChatTribeAdapter;
import com.briveno.qiekenao.adapter.FaceViewPagerAdapter;
import com.briveno.qiekenao.support.api.DBChatRoomMessageApi;
import com.briveno.qiekenao.support.api.DBCircleMessageApi;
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
import com.briveno.qknbasic.api.CircleApi;
import com.briveno.qknbasic.api.base.ResultCallback;
import com.briveno.qknbasic.api.entity.Circle;
import com.briveno.qknbasic.api.entity.User;
import com.briveno.qknbasic.bitmap.BitmapLoader;
import com.briveno.widget.CustomRelativeLayout;
import com.briveno.qiekenao.util.MessageNotification;
import com.briveno.widget.MessageToast;
import com.briveno.widget.RoundImageView;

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

/**
 * Acts as the click handler for the header and input bar, as the face picker callback for the
 * SmileFacePagerView pages, and as ChatTribeAdapter's SendMessageListener, so resend taps in a row
 * come back to reSendMessage.
 */
public class ChatTribeActivity extends BaseFragmentActivity implements View.OnClickListener,
SmileFacePagerView.SmileFaceListener, View.OnTouchListener, ChatTribeAdapter.SendMessageListener {

	private static final String TAG = ChatTribeActivity.class.getSimpleName();

	private CustomRelativeLayout mLayout;
	private ImageView ivTitle;
	private Button btnBack;
	private Button btnOption;
	private ImageView ivTribeIcon;
	private TextView tvTribeName;
	private TextView tvGameName;
	private ImageView ivGameIcon;
	private Circle mCircle = null;
	private Button btnSend;
	private Button btnMenu;
	private EditText etMessage;
	private RelativeLayout rlMenuContent;

	private LinearLayout llViewContent;
	private LinearLayout llFunction;

	private TextView tvSmile;
	private TextView tvAlbum;
	private TextView tvCamera;

	private ExpandListView lvChat;
	private ChatTribeAdapter mChatAdapter;

	private ViewPager vpFaceViewPager;
	private FaceViewPagerAdapter mFacePagerAdapter;

	private ArrayList<View> mViewArrayList;

	/**
	 * Not an Android Handler. It only wraps list updates in runOnUiThread, so the observer and
	 * database callbacks can call it from any thread.
	 */
	private ViewHandler mHandler = new ViewHandler();

	/**
	 * Paging state for the history. currentPage starts at 1 and only grows, and pageTotal is
	 * replaced by each loaded page. For example, with pageTotal 3 two pull-downs load pages 2 and
	 * 3, and a third shows the no-more-messages toast.
	 */
	private long currentPage = 1;
	private long pageSize = 20;
	private long pageTotal = 1;
	/**
	 * A new task is created for each load because an AsyncTask instance can be executed only once.
	 */
	private LoadingTask loadingTask = null;

	/**
	 * Stores the circle under the "mCircle" key, which is the key onNewIntent reads back.
	 */
	public static void actionLaunch(Context context, Circle mCircle) {
		Intent i = new Intent(context, ChatTribeActivity.class);
		Bundle bundle = new Bundle();

		bundle.putSerializable("mCircle", mCircle);
		i.putExtras(bundle);
		context.startActivity(i);
	}

	/**
	 * Closes the chat when a REFRESH_CIRCLE_CHAT broadcast arrives. It is registered in onCreate
	 * and unregistered in backOperator when the activity is destroyed.
	 */
	private RefreshUI refreshUi = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat_tribe_view);
		// 初始化组件布局
		initLayout();
		
		refreshUi = new RefreshUI();
		IntentFilter filter = new IntentFilter();
		filter.addAction(REFRESH_CIRCLE_CHAT);
		// Passing Constants.BROADCAST_PERMISSION means only senders that hold that permission can
		// reach this receiver.
		registerReceiver(refreshUi, filter, Constants.BROADCAST_PERMISSION, null);
		
		// Registered after initLayout, so the callbacks find mCircle and mChatAdapter already set.
		XMPPApi.getInstance(mContext).registerXMPPObserver(circleChatObserver);
		
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Removes all message notifications each time the chat comes to the foreground.
		MessageNotification.cancelAllNotification();

	}

	/**
	 * Only replaces mCircle. It does not reload the history or the header, so those keep showing
	 * the earlier circle until something else refreshes them. An intent without extras leaves
	 * mCircle unchanged.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Bundle bundle = intent.getExtras();
		if (bundle != null) {
			mCircle = (Circle) intent.getSerializableExtra("mCircle");
		}

	}

	private void initLayout() {

		// Routes the launch intent through onNewIntent so that mCircle is set before initView uses
		// mCircle.circleid. Moving this call later would cause a null dereference.
		this.onNewIntent(this.getIntent());

		mViewArrayList = new ArrayList<View>();
		mLayout = (CustomRelativeLayout) this.findViewById(R.id.mlayout);
		ivTitle = (ImageView) findViewById(R.id.iv_title);
		btnBack = (Button) findViewById(R.id.btn_back);
		btnOption = (Button) findViewById(R.id.btn_option);
		ivTribeIcon = (ImageView) findViewById(R.id.iv_avatar);
		tvTribeName = (TextView) findViewById(R.id.tv_tribe_name);
		tvGameName = (TextView) findViewById(R.id.tv_game_name);
		ivGameIcon = (ImageView) findViewById(R.id.iv_game_icon);

		btnSend = (Button) this.findViewById(R.id.btn_send);
		btnMenu = (Button) this.findViewById(R.id.menu_btn);
		etMessage = (EditText) this.findViewById(R.id.content_etx);
		rlMenuContent = (RelativeLayout) this.findViewById(R.id.rl_content_menu);
		llViewContent = (LinearLayout) this.findViewById(R.id.ll_view_content);
		llFunction = (LinearLayout) this.findViewById(R.id.ll_operator_all);

		tvSmile = (TextView) this.findViewById(R.id.tv_smile);
		tvAlbum = (TextView) this.findViewById(R.id.tv_album);
		tvCamera = (TextView) this.findViewById(R.id.tv_camera);

		lvChat = (ExpandListView) this.findViewById(R.id.mListView);

		// Stays hidden until taskCircleInfo succeeds, so the manager screen is opened only with
		// the server's copy of the circle.
		btnOption.setVisibility(View.GONE);
		btnBack.setOnClickListener(this);
		btnOption.setOnClickListener(this);
		btnSend.setOnClickListener(this);
		btnMenu.setOnClickListener(this);
		etMessage.setOnClickListener(this);
		ivTitle.setOnClickListener(this);
		tvSmile.setOnClickListener(this);
		tvAlbum.setOnClickListener(this);
		tvCamera.setOnClickListener(this);

		initView();
	}

	private void initView() {

		mChatAdapter = new ChatTribeAdapter(mContext,this);
		lvChat.setDivider(null);
		// With always-scroll transcript mode and stack-from-bottom, new rows keep the list pinned
		// to the newest message. onHeadRefresh turns both off so that prepending older pages does
		// not jump the view.
		lvChat.setonRefreshListener(refreshListener, true, false);
		lvChat.setTranscriptMode(ExpandListView.TRANSCRIPT_MODE_ALWAYS_SCROLL); // 总是滚动到底部
		lvChat.setAdapter(mChatAdapter);
		lvChat.setStackFromBottom(true);

		vpFaceViewPager = (ViewPager) this.findViewById(R.id.vp_face);
		// Page indexes 0 to 3. onSelectedFace reads faces at page * 20 + position, so each page is
		// assumed to hold 20 faces.
		SmileFacePagerView smileOneItem = new SmileFacePagerView(this, this, 0);
		SmileFacePagerView smileTwoItem = new SmileFacePagerView(this, this, 1);
		SmileFacePagerView smileThreeItem = new SmileFacePagerView(this, this, 2);
		SmileFacePagerView smileFourItem = new SmileFacePagerView(this, this, 3);
		mViewArrayList.add((View) smileOneItem.mView);
		mViewArrayList.add((View) smileTwoItem.mView);
		mViewArrayList.add((View) smileThreeItem.mView);
		mViewArrayList.add((View) smileFourItem.mView);

		mFacePagerAdapter = new FaceViewPagerAdapter(mViewArrayList);
		vpFaceViewPager.setAdapter(mFacePagerAdapter);
		vpFaceViewPager.setCurrentItem(0);

		etMessage.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Returning false leaves the editor's own
				// handling in place.
				if (actionId == EditorInfo.IME_ACTION_SEND) {
					// The keyboard's send action follows the same path as the send button.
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

		// Unread messages are marked read and the first history page is requested before the
		// network calls start.
		updateMessageStatus();
		taskLoadMessage();

		// The loading dialog is shown once for two parallel requests, and each of their callbacks
		// closes it.
		isShowDialog(true);
		taskCircleInfo(mCircle.circleid);
		taskTribeMember(mCircle.circleid);
	}

	/**
	 * On success, the intent's circle is replaced with the server copy, the edit button is shown
	 * and the header is filled. On error or exception only the dialog is closed, and the intent's
	 * circle stays in use.
	 */
	private void taskCircleInfo(String circleid) {
		CircleApi.getInstance(mContext).info(circleid, new ResultCallback<Circle>() {

			@Override
			public void onEntityError(Result<Circle> entity) {
				isShowDialog(false);
			}

			@Override
			public void onEntitySuccess(Result<Circle> entity) {
				isShowDialog(false);
				if (entity.data != null) {
					mCircle = entity.data;
					btnOption.setVisibility(View.VISIBLE);
					initHeardView();
				}

			}

			@Override
			public void onException(Result<Circle> e) {
				isShowDialog(false);
			}
		});
	}

	/**
	 * A non-empty member list builds the avatar row. An empty list leaves whatever row is already
	 * there. The error toast prefixes "" so that makeText gets a String even when error_msg is
	 * null.
	 */
	private void taskTribeMember(String id) {
		CircleApi.getInstance(mContext).memberList(id, new ResultCallback<com.briveno.qknbasic.api.entity.Page<User>>() {

			@Override
			public void onException(Result<com.briveno.qknbasic.api.entity.Page<User>> e) {
				isShowDialog(false);
				Toast.makeText(mContext, getResources().getString(R.string.network_error), Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onEntitySuccess(Result<com.briveno.qknbasic.api.entity.Page<User>> entity) {
				isShowDialog(false);
				if (entity.data.list != null && entity.data.list.size() > 0) {
					initMemberContent(entity.data.list);
				}
			}

			@Override
			public void onEntityError(Result<com.briveno.qknbasic.api.entity.Page<User>> err) {
				isShowDialog(false);
				Toast.makeText(mContext, "" + err.error_msg, Toast.LENGTH_SHORT).show();
			}
		});
	}

	// 初始化标题content
	private void initHeardView() {
		// replaceFirst changes only the first "small". For example, "a/small/x.png" becomes
		// "a/big/x.png". This rewrites mCircle.icon in place, so later sends pass the "big" URL to
		// sendMessageTribe.
		tvTribeName.setText(mCircle.circlename);
		if (!TextUtils.isEmpty(mCircle.icon) && mCircle.icon.contains("small")) {
			mCircle.icon = mCircle.icon.replaceFirst("small", "big");
		}

		BitmapLoader.getInstance(mContext).loadImageView(ivTribeIcon, mCircle.icon, R.drawable.default_user_icon, R.drawable.default_user_icon);

		if (mCircle.appinfo != null) {
			// The game line shows appinfo.appkey. The game icon is loaded only when appicon is
			// non-empty, using the same small-to-big rewrite.
			tvGameName.setText(mCircle.appinfo.appkey);
			if (!TextUtils.isEmpty(mCircle.appinfo.appicon)) {
				if (mCircle.appinfo.appicon.contains("small")) {
					mCircle.appinfo.appicon = mCircle.appinfo.appicon.replaceFirst("small", "big");
				}
				
				BitmapLoader.getInstance(mContext).loadImageView(ivGameIcon, mCircle.appinfo.appicon, R.drawable.default_user_icon, R.drawable.default_user_icon);
			}
		}
	}

	/**
	 * Puts a placeholder User named "+" at index 0 ahead of the members. initHeardContentView
	 * draws it as the add-friend icon, and its click handler treats position 0 as "add". For
	 * example, three members give four avatars.
	 */
	private void initMemberContent(List<User> mlist) {
		List<User> templist = new ArrayList<User>();
		User user = new User();
		user.name = "+";
		templist.add(user);
		templist.addAll(mlist);
		initHeardContentView(templist);

	}

	private void initHeardContentView(List<User> mlist) {
		// Clears the previous row so that a repeated member load does not duplicate avatars.
		if (llViewContent.getChildCount() > 0) {
			llViewContent.removeAllViews();
		}
		for (int i = 0; i < mlist.size(); i++) {
			RoundImageView image = new RoundImageView(mContext);
			// LayoutParams sizes are raw pixels, so each avatar is 60 by 60 px with a 10 px left
			// gap whatever the screen density.
			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(60, 60);
			image.setPadding(10, 0, 0, 0);
			image.setLayoutParams(param);

			final User user = mlist.get(i);
			final int position = i;
			// A null entry gets the default icon and no click listener.
			if (user == null) {
				BitmapLoader.getInstance(mContext).loadImageView(image, "",R.drawable.default_user_icon, R.drawable.default_user_icon);
			} else {
				try {
					
					if ("+".equals(user.name)) {
						BitmapLoader.getInstance(mContext).loadImageView(image, "", R.drawable.v2_chat_add_friend, R.drawable.v2_chat_add_friend);
					} else {
						BitmapLoader.getInstance(mContext).loadImageView(image, user.avatar, R.drawable.default_user_icon, R.drawable.default_user_icon);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				image.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Relies on the "+" placeholder being at index 0. Position 0 invites
						// friends through SelectFriendActivity, and the answer comes back in
						// onActivityResult.
						if (position == 0) {
							// 添加
							SelectFriendActivity.actionLaunch(mContext, 2, mCircle.circleid, SelectFriendActivity.REQUESTCODE_TRIBE, null);
						} else {
							UserInfoFragmentActivity.actionLaunch(mContext, user.userid);
						}
					}
				});
			}
			llViewContent.addView(image);
		}

	}

	/**
	 * Marks this circle's unread messages as read in two stores: the circle message table and the
	 * chat room table with room type "2". Results and errors are ignored. It runs at start-up, on
	 * leaving, and for each incoming message while the app is in the foreground.
	 */
	private void updateMessageStatus() {
		DBCircleMessageApi.getInstance().updateStatusFromUnreadToRead(Users.getUserid(this), mCircle.circleid, new IDBCallback<Integer>() {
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

		DBChatRoomMessageApi.getInstance().updateStatusUnreadToRead(Users.getUserid(mContext), mCircle.circleid, "2", new IDBCallback<Integer>() {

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

		// Undoes both registrations made in onCreate.
		backOperator();
	}

	private void backOperator() {
		this.unregisterReceiver(refreshUi);
		XMPPApi.getInstance(mContext).unregisterXMPPObserver(circleChatObserver);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_avatar:
			if (mCircle != null) {
				TribeManagerActivity.actionLaunch(this, mCircle, TribeManagerActivity.REQUESTCODE_CHAT);
			}
			break;
		case R.id.btn_back:
			DeviceUtil.closeKeyboard(mContext, etMessage.getWindowToken());
			onBack();
			break;

		case R.id.iv_title:
			// 点击标题显示隐藏组成员按钮
			if (rlMenuContent.isShown()) {
				rlMenuContent.setVisibility(View.GONE);
				ivTitle.setImageResource(R.drawable.v2_home_menu_close);
			} else {
				rlMenuContent.setVisibility(View.VISIBLE);
				ivTitle.setImageResource(R.drawable.v2_home_menu_open);
			}
			break;
		case R.id.btn_option:
			// 编辑
			TribeManagerActivity.actionLaunch(this, mCircle, TribeManagerActivity.REQUESTCODE_CHAT);
			break;
		case R.id.menu_btn:

			// A three-way toggle: if the face pager is showing, it is hidden; else if the function
			// panel is showing, it is hidden; otherwise the function panel is opened and the
			// button shows its pressed image.
			DeviceUtil.closeKeyboard(mContext, etMessage.getWindowToken());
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
		case R.id.btn_send:
			setChatMessage(false,null);
			break;
		case R.id.tv_smile:
			DeviceUtil.closeKeyboard(mContext, etMessage.getWindowToken());
			llFunction.setVisibility(View.GONE);
			vpFaceViewPager.setVisibility(View.VISIBLE);
			break;
		case R.id.tv_album:
			// 从相册选择
			FeedUtil.sendPick(mContext);
			// The chosen or captured picture comes back through onActivityResult, which sends it.
			closeFunction();
			break;
		case R.id.tv_camera:// 拍照
			FeedUtil.sendCamera(mContext);
			closeFunction();
			break;
		default:
			break;
		}
	}

	private void closeFunction() {
		// Hides the function panel and the face pager by posting to the UI thread, so it can be
		// called from any thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				llFunction.setVisibility(View.GONE);
				vpFaceViewPager.setVisibility(View.GONE);
			}
		});
	}

	// 发送聊天消息
	private void setChatMessage(boolean isReSend,DBCircleMessage reSendMessage) {
		// A resend reuses the stored message object as it is. It skips the empty and length checks
		// and leaves the input box alone. A null message does nothing.
		if(isReSend){
			if(reSendMessage!=null){
				XMPPApi.getInstance(mContext).sendMessageTribe(reSendMessage, mCircle.circlename, mCircle.icon,mCircle.description);
			}
		}else{
			// Surrounding whitespace is trimmed first, so input made only of spaces or newlines
			// counts as empty and gets a toast.
			String messageStr = etMessage.getText().toString().trim();
			if (TextUtils.isEmpty(messageStr)) {
				Messager.showToast(this, this.getResources().getString(R.string.no_null_content), Toast.LENGTH_SHORT);
				return;
			}
			closeFunction();

			// Line breaks become spaces. The limit is on bytes in the default charset, UTF-8 on
			// Android, so roughly 333 Chinese characters at 3 bytes each reach the 1000-byte
			// limit.
			String strMsg = messageStr.replaceAll("\n", " ");
			if (strMsg.getBytes().length > 1000) {
				Messager.showToast(this, this.getResources().getString(R.string.too_long_content), Toast.LENGTH_SHORT);
				return;
			}
			DBCircleMessage circleMessage = new DBCircleMessage();
			circleMessage.avatar = Users.getAvatar(this);
			circleMessage.body = strMsg;

			Logger.d(TAG, "mCircleid:" + mCircle.circleid);
			circleMessage.circleid = mCircle.circleid;

			circleMessage.nickname = Users.getNickName(this);
			circleMessage.timestamp = System.currentTimeMillis();
			// type 1 marks text and type 2 marks a picture. reSendMessage and
			// ViewHandler.refreshChatStatus choose their branch by these values.
			circleMessage.type = 1;
			circleMessage.roomtype = 2;
			circleMessage.userid = Users.getUserid(this);
			circleMessage._uid = Users.getUserid(this);

			// The message is not added to the list here. It appears when
			// circleChatObserver.onSendPrepared reports it.
			XMPPApi.getInstance(mContext).sendMessageTribe(circleMessage, mCircle.circlename, mCircle.icon, mCircle.description);
			// The input box is cleared only on a new send, not on a resend.
			etMessage.setText("");
		}
	}

	/**
	 * Sends a picture message whose body is the given path. For a new send it also clears the text
	 * box, which drops any text typed beside the picture.
	 */
	private void setImagetMessage(String url,boolean isReSend,DBCircleMessage reSendMessage) {
		closeFunction();
		
		if(isReSend){
			if(reSendMessage!=null){
				XMPPApi.getInstance(mContext).sendMessageTribe(reSendMessage, mCircle.circlename, mCircle.icon,mCircle.description);
			}
		}else{
			DBCircleMessage circleMessage = new DBCircleMessage();
			circleMessage.avatar = Users.getAvatar(this);
			circleMessage.body = url;
			circleMessage.circleid = mCircle.circleid;
			circleMessage.nickname = Users.getNickName(this);
			circleMessage.timestamp = System.currentTimeMillis();
			circleMessage.type = 2;
			circleMessage.roomtype = 2;
			circleMessage.userid = Users.getUserid(this);
			circleMessage._uid = Users.getUserid(this);

			XMPPApi.getInstance(mContext).sendMessageTribe(circleMessage, mCircle.circlename, mCircle.icon, mCircle.description);

			etMessage.setText("");
		}
		
	}

	@Override
	public void onSelectedFace(int viewPosition, int position) {
		// Picks the face by its absolute index across pages. For example, the 6th face (position
		// 5) on page 2 is index 2 * 20 + 5 = 45 in both the face names and the FeedUtil.mThumbIds
		// table.
		int page = vpFaceViewPager.getCurrentItem();
		etMessage.getText().insert(etMessage.getSelectionStart(),
				FeedUtil.getSpannableString(mContext, ((FaceEntity) FeedUtil.getfacEntity(mContext).get(0)).getFaces()[page * 20 + position],
						FeedUtil.mThumbIds[page * 20 + position]));
	}

	public void downloadApk(String url) {
		if (TextUtils.isEmpty(url)) {
			Messager.showToast(mContext, this.getResources().getString(R.string.not_game_address), Toast.LENGTH_SHORT);
		} else {

			Uri uri = Uri.parse(url);
			Intent it = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(it);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// REQUESTCODE_CHAT is the manager screen started from the avatar and option button. It must
		// return a "flag" extra whenever it returns data, because the value is read without a null
		// check. "quit" or "dismiss" closes this chat.
		if (requestCode == TribeManagerActivity.REQUESTCODE_CHAT && data != null) {
			if (data.getStringExtra("flag").equals("quit") || data.getStringExtra("flag").equals("dismiss")) {
				finish();
			}
		}

		// REQUESTCODE_TRIBE matches the code given to SelectFriendActivity from the "+" avatar. userIds
		// is passed to invite unchanged.
		if (requestCode == SelectFriendActivity.REQUESTCODE_TRIBE && data != null) {
			String userIds = data.getStringExtra("userIds");
			if (!TextUtils.isEmpty(userIds)) {
				teskInviteAddCircle(mCircle.circleid, userIds);
			}
		}

		// Each of the three picture request codes below leads to taskSendImage. The camera and
		// gallery paths are resized first, and a finished crop is sent from its own path.
		String path = null;
		if (resultCode == Activity.RESULT_OK) {
			// The camera path is kept in FeedUtil's CameraEntity, because a camera result does not
			// carry it in the returned intent.
			CameraEntity cameraEntity = FeedUtil.getCameraEntity();
			if (requestCode == FeedUtil.PHOTOHRAPH) {
				try {
					path = cameraEntity.getCameraPath();
					path = FeedUtil.getResizeImage(this, path);
					taskSendImage(path);
				} catch (Exception e) {
					e.printStackTrace();
					Messager.showToast(this, this.getResources().getString(R.string.send_msg_fail), Toast.LENGTH_SHORT);
				}
			}
			if (requestCode == FeedUtil.PHOTOZOOM) {
				try {
					path = FeedUtil.getCropImageTruePath(this, data);
					path = FeedUtil.getResizeImage(this, path);
					taskSendImage(path);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (requestCode == FeedUtil.CROPRESOULT) {
				if (data != null) {
					path = FeedUtil.getCropImageTruePath(this, data);
					// new File(path).getPath() gives back the path in File's normalized form.
					File file = new File(path);
					String rootPath = file.getPath();
					Logger.d("发送图片路径", "path:" + rootPath);
					taskSendImage(rootPath);
				}
			}
		} else if (resultCode == Activity.RESULT_CANCELED && requestCode == FeedUtil.CROPRESOULT) {
			// A canceled crop wrote no picture, and then nothing is sent.
			path = FeedUtil.getCropImageTruePath(this, data);
			path = FeedUtil.getResizeImage(this, path);
			// The send happens only when resizing returned a non-empty path.
			if (!TextUtils.isEmpty(path)) {
				taskSendImage(path);
			}
		}

		// super is called after all handling, so fragments also see every result.
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Sends the comma-joined ids from SelectFriendActivity as they are. The dialog is shown for
	 * the call and closed in each callback, which also toasts the outcome.
	 */
	private void teskInviteAddCircle(String circleid, String userId) {
		isShowDialog(true);
		CircleApi.getInstance(mContext).invite(circleid, userId, new ResultCallback<Void>() {

			@Override
			public void onEntityError(Result<Void> entity) {
				isShowDialog(false);
				Toast.makeText(mContext, "" + entity.error_msg, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onEntitySuccess(Result<Void> entity) {
				isShowDialog(false);
				Toast.makeText(mContext, getResources().getString(R.string.invite_sent_success), Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onException(Result<Void> e) {
				isShowDialog(false);
				Toast.makeText(mContext, getResources().getString(R.string.network_error), Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Sends a picture as a new message. Resends go through reSendMessage instead.
	 */
	private void taskSendImage(String path) {
		setImagetMessage(path,false,null);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the open panel before leaving: first the function panel, then the face
		// pager, and only then onBack. The key is consumed in every one of these cases. Other keys
		// go to the default handling.
		boolean flag = true;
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
			flag = super.onKeyDown(keyCode, event);
			break;
		}
		return flag;
	}

	/**
	 * Marks messages read before leaving. It then broadcasts "refresh_circle_lastmessage", with no
	 * permission, so other screens can update their last-message line, and finishes.
	 */
	private void onBack() {
		updateMessageStatus();
		Intent i = new Intent("refresh_circle_lastmessage");
		sendBroadcast(i);
		finish();
	}

	/**
	 * Stops the pull-down spinner on the UI thread, as ViewHandler.refreshChatListHeader does.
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
	 * Groups UI-thread list updates so they can be called from observer and database threads.
	 */
	class ViewHandler {

		public void refreshChatListHeader() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					lvChat.onRefreshHeadComplete();
				}
			});
		}

		public void refreshChatStatus() {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					mChatAdapter.notifyDataSetChanged();
				}
			});
		}

		/**
		 * Finds the visible row whose R.id.about tag equals message._id and updates only that row.
		 * When the message's row is off screen, the method returns without changes.
		 */
		private void refreshChatStatus(DBCircleMessage message) {
			Logger.d(TAG, "refreshChatStatus:" + message);
			try {
				if (mCircle.circleid.equals(message.circleid)) {
					int visibleSize = lvChat.getChildCount();
					ChatTribeAdapter.TribeToChatHolder chatHolder = null;
					for (int i = 0; i < visibleSize; i++) {
						try {
							View view = lvChat.getChildAt(i);
							Integer id = (Integer) view.getTag(R.id.about);
							if (message._id == id) {
								chatHolder = (ChatTribeAdapter.TribeToChatHolder) view.getTag();
								break;
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					if (chatHolder == null) {
						return;
					}
					String messagerType = message.type + "";
					int status = message.status;
					// Sending shows the progress bar for pictures. Success hides it and reloads
					// the picture from message.body. Failure hides it and shows the resend button.
					// Every case except failure hides the resend button.
					if (status == IXMPPMessage.STATUS_SEND_ING) {
						if (messagerType.equals("2")) {
							chatHolder.pbBar.setVisibility(View.VISIBLE);
						}
						chatHolder.btnSendFaile.setVisibility(View.GONE);
					} else if (status == IXMPPMessage.STATUS_SEND_SUCCESS) {
						if (messagerType.equals("2")) {
							chatHolder.pbBar.setVisibility(View.GONE);
							BitmapLoader.getInstance(mContext).loadImageView(chatHolder.ivSelfPic, message.body, R.drawable.default_image,
									R.drawable.default_image);
						}
						chatHolder.btnSendFaile.setVisibility(View.GONE);
					} else if (status == IXMPPMessage.STATUS_SEND_FAIL) {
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
	}

	// 接收广播　关闭聊天界面
	class RefreshUI extends BroadcastReceiver {
		@Override
		public void onReceive(Context paramContext, Intent paramIntent) {
			// Any other action that reaches this receiver is ignored.
			if (paramIntent.getAction().equals(REFRESH_CIRCLE_CHAT)) {
				closeChat();
			}
		}
	}

	public static final String REFRESH_CIRCLE_CHAT = "refresh_circle_chat";
	/**
	 * All loaded messages in display order, oldest first. It stays null until the first page
	 * loads, so messages that arrive earlier go only to the adapter.
	 */
	private List<DBCircleMessage> chatData = null;

	/**
	 * Each call reads currentPage when the task finishes, so onHeadRefresh must increment it
	 * before calling.
	 */
	private void taskLoadMessage() {
		loadingTask = new LoadingTask();
		loadingTask.execute("load");
	}

	// 下拉刷新调用
	private ExpandListView.OnRefreshListener refreshListener = new ExpandListView.OnRefreshListener() {

		@Override
		public void onHeadRefresh() {
			
			// Turning off auto-scroll keeps the reader's position while older rows are inserted
			// above.
			lvChat.setStackFromBottom(false);
			lvChat.setTranscriptMode(ExpandListView.TRANSCRIPT_MODE_NORMAL);

			// Requests the next page only while currentPage is below pageTotal. Otherwise it stops
			// the spinner and shows a toast.
			if (currentPage < pageTotal) {
				currentPage++;
				taskLoadMessage();
			} else {
				mHandler.refreshChatListHeader();
				MessageToast.showToast(getResources().getString(R.string.no_more_msg), Toast.LENGTH_SHORT);
			}

		}

		@Override
		public void onItemClickListener(View v, int position) {

		}

		@Override
		public void onFootRefresh() {

		}

		@Override
		public void onScrollListener(int firstitem, int visibleitem, int totalitem) {

		}

	};

	// 根据圈子id分页加载聊天记录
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
		public void success(final Page<DBCircleMessage> callback, ICancelable... cancelables) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mHandler.refreshChatListHeader();
					if (callback == null || callback.list == null) {
						return;
					}

					// pageTotal is refreshed from each result, so a growing history raises the
					// limit for the next pull-down.
					pageTotal = callback.pageTotal;
					// For an older page, the page is reversed and put in front of chatData, and
					// the adapter is cleared and refilled. For example, page [c, b, a] over
					// existing [d, e] gives [a, b, c, d, e].
					if (currentPage > 1) {
						List<DBCircleMessage> tempList = callback.list;
						Collections.reverse(tempList);
						chatData.addAll(0, tempList);
						mChatAdapter.clear();
					} else {
						// The first page becomes chatData itself and is reversed in place, so
						// later pages and live messages change the list that the callback
						// returned.
						chatData = callback.list;
						Collections.reverse(chatData);
					}
					mChatAdapter.addAll(chatData);
					mHandler.refreshChatStatus();
				}
			});
		}
	};

	// 结束当前Activity
	public void closeChat() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				finish();
				DBCircleMessageApi.getInstance().clearCircleMessageForUser(mCircle.circleid, Users.getUserid(mContext),
						new IDBCallback<Void>() {

							@Override
							public void exception(Exception e, ICancelable... cancelables) {

							}

							@Override
							public void canceled() {

							}

							@Override
							public void success(Void callback, ICancelable... cancelables) {

							}
						});

			}
		});
	}

	// 加载数据
	class LoadingTask extends AsyncTask<Object, Object, Object> {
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
			DBCircleMessageApi.getInstance().getPageChatMessage(Users.getUserid(ChatTribeActivity.this), mCircle.circleid, chatMessageListener,
					currentPage, pageSize);
		}
	}

	// 监听服务消息回调
	public IDBCircleMessageObserver.SimpleCircleMessageObserver circleChatObserver = new IDBCircleMessageObserver.SimpleCircleMessageObserver() {

		@Override
		public void onAccept(DBCircleMessage message) {
			super.onAccept(message);
			// An incoming message is appended to both the adapter and chatData. It is marked read
			// only while the app is in the foreground, so messages that arrive in the background
			// stay unread.
			if (mCircle.circleid.equals(message.circleid)) {
				mChatAdapter.add(message);
				if (chatData != null) {
					chatData.add(message);
				}
				boolean isBack = ClientUtil.isBackground(mContext);
				if (!isBack) {
					updateMessageStatus();
				}
			}
		}

		@Override
		public void onSendPrepared(DBCircleMessage message) {
			super.onSendPrepared(message);
			Logger.d(TAG, "onSendPrepared:" + message);
			if (mCircle.circleid.equals(message.circleid)) {

				// The contains check stops a resent message, which reuses the same object, from
				// being listed twice. A new message is appended and the adapter is notified.
				if (mChatAdapter.contains(message)) {
					mHandler.refreshChatStatus();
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
		public void onSending(DBCircleMessage message, int percent) {
			super.onSending(message, percent);
		}

		@Override
		public void onSendSuccess(DBCircleMessage message) {
			super.onSendSuccess(message);
			Logger.d(TAG, "onSendSuccess:" + message);
			// Only the adapter is notified, and rows are redrawn from the message data.
			if (mCircle.circleid.equals(message.circleid)) {
				//更新图片发送成功之后的URL
				mHandler.refreshChatStatus();
			}
		}

		@Override
		public void onSendFail(DBCircleMessage message, Exception e) {
			super.onSendFail(message, e);
			if (mCircle.circleid.equals(message.circleid)) {
				// Redraws the rows so the failed message can show its resend button, then shows a
				// toast.
				mHandler.refreshChatStatus();
				Toast.makeText(mContext, getResources().getString(R.string.send_msg_fail), Toast.LENGTH_SHORT).show();
			}
		}
	};

	// 键盘事件
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Opens the keyboard and hides both panels, then returns false so the touched view still
		// handles the event.
		openKeyBoardOperator();
		refreshHideOperator();
		return false;
	}

	// 隐藏功能面板
	private void refreshHideOperator() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				llFunction.setVisibility(View.GONE);
				vpFaceViewPager.setVisibility(View.GONE);
			}
		});
	}

	// 显示输入框
	private void openKeyBoardOperator() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				DeviceUtil.openKeyboard(mContext, etMessage);
			}
		});
	}

	//发送失败的消息重发
	@Override
	public void reSendMessage(DBCircleMessage message) {
		// Dispatches on the message type: 1 goes to the text sender and 2 to the picture sender. A
		// null message or any other type does nothing.
		if(message!=null){
			if((message.type+"").equals("1")){//发送文字消息
				setChatMessage(true,message);
			}else if((message.type+"").equals("2")){//图片消息
				setImagetMessage(message.body, true, message);
			}
		}
	}

	@Override
	public void closeInput() {
		DeviceUtil.closeKeyboard(mContext, etMessage.getWindowToken());
	}
}
