/*
 * One circle's group chat screen, opened with a Circle in the launch intent. onCreate reads that
 * circle first, and only then does initLayout build the views, register a broadcast receiver and
 * an XMPP observer, mark unread messages as read and start loading page 1 of stored messages.
 * Stored pages come back through chatMessageListener and are merged into chatData and the adapter,
 * oldest at the top, while circleChatObserver appends live and outgoing messages to both and
 * updates each row's send status. Text and image messages go out through XMPPApi.sendMessage. The
 * receiver and observer are removed in backOperator.
 */
package com.briveno.qiekenao.activity.tribe;

import android.app.Activity;
import android.app.ActivityManager;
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
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.briveno.qiekenao.Constants;
import com.briveno.qiekenao.R;
import com.briveno.qiekenao.ui.BaseFragmentActivity;
import com.briveno.qiekenao.activity.game.GameDetailsActivity;
import com.briveno.qiekenao.adapter.ChatWindowAdapter;
import com.briveno.qiekenao.adapter.FaceViewPagerAdapter;
import com.briveno.qiekenao.support.api.CircleMessageApi;
import com.briveno.qiekenao.db.api.IDBCallback;
import com.briveno.qiekenao.bean.CameraEntity;
import com.briveno.qiekenao.util.DeviceUtil;
import com.briveno.qiekenao.bean.FaceEntity;
import com.briveno.qiekenao.util.FeedUtil;
import com.briveno.qiekenao.util.Messager;
import com.briveno.qiekenao.util.Users;
import com.briveno.qiekenao.ui.widget.ExpandListView;
import com.briveno.qiekenao.util.MessageNotification;
import com.briveno.qiekenao.ui.widget.MessageToast;

import common.api.ResultCallback;
import common.api.impl.GameApi;
import common.api.impl.XMPPApi;
import common.api.impl.entity.Circle;
import common.cache.bitmap.display.BitmapLoader;
import common.util.ICancelable;
import common.database.Page;
import common.database.xmpp.circle.DBCircleMessage;
import common.database.xmpp.circle.IDBCircleMessageObserver;
import common.xmpp.IXMPPMessage;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import com.briveno.qiekenao.ui.common.tribe.TribeManagerActivity;
import com.briveno.qiekenao.ui.widget.SmileFacePagerView;
import com.google.gson.Gson;
import common.util.Logger;
import com.briveno.qknbasic.api.entity.GameEntity;

/**
 * Acts as listener for its own clicks, the list's pull-to-refresh, emoji selection, touches on the
 * input box and the adapter's resend and close-input callbacks.
 */
public class ChatActivity extends BaseFragmentActivity implements View.OnClickListener, ExpandListView.OnRefreshListener, SmileFacePagerView.SmileFaceListener, View.OnTouchListener, ChatWindowAdapter.SendMessageListener {
	private static final String TAG = ChatActivity.class.getSimpleName();

	private static final String EXTRA_CIRCLE = "Circle";
	private TextView tvTitle;
	private Button btnBack;
	private Button btnOption;

	public static final String REFRESH_CIRCLE_CHAT = "refresh_circle_chat";

	private ImageView ivImageWall;
	private ImageView ivDynamic;
	private ImageView ivGameIcon;
	private ImageView ivGamePosition;
	private ImageView ivDownload;

	// 控件
	private Button btnSend;
	private Button btnFace;
	private EditText etMessage;
	private LinearLayout llFunction;
	private RelativeLayout rlSmile;
	private RelativeLayout rlImage;
	private RelativeLayout rlCamera;
	/**
	 * Must be supplied through actionLaunch or actionIntentLaunch, because initLayout, the click
	 * handlers and the observer read its fields without a null check.
	 */
	private Circle mCircle = null;
	private ChatWindowAdapter mChatAdapter;
	private ViewPager vpFaceViewPager;
	private FaceViewPagerAdapter mFacePagerAdapter;
	private ArrayList<View> mViewArrayList;
	public ExpandListView lvChat;
	private ViewHandler mHandler = new ViewHandler();

	/**
	 * Paging state: currentPage starts at 1 and only grows in onHeadRefresh, and pageTotal is
	 * overwritten by every page result, so onHeadRefresh stops once currentPage reaches the last
	 * reported page.
	 */
	private long currentPage = 1;
	private long pageSize = 20;
	private long pageTotal = 1;
	private boolean isShowMore = false;
	private LoadingTask loadingTask = null;
	private RefreshUI refreshUi = null;
	private OpenInputTask inputTask = null;

	/**
	 * Null until the first page arrives, and held oldest-first; live messages are added to it only
	 * after it exists.
	 */
	private List<DBCircleMessage> chatData = null;

	/**
	 * Starts the chat for a circle; the circle travels as an intent extra under EXTRA_CIRCLE and
	 * is read back in onNewIntent.
	 */
	public static void actionLaunch(Context context, Circle circle) {
		Intent i = new Intent(context, ChatActivity.class);
		i.putExtra(EXTRA_CIRCLE, circle);
		context.startActivity(i);
	}

	/**
	 * Same intent as actionLaunch, returned so that a caller can start it itself, for example from
	 * a notification.
	 */
	public static Intent actionIntentLaunch(Context context, Circle circle) {
		Intent i = new Intent(context, ChatActivity.class);
		i.putExtra(EXTRA_CIRCLE, circle);
		return i;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat_view);

		// Called directly so that mCircle is set before initLayout reads it.
		onNewIntent(this.getIntent());
		initLayout();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Clears pending message notifications whenever the chat comes to the front.
		MessageNotification.cancelAllNotification();
	}

	/**
	 * Replaces mCircle only when the intent carries extras; otherwise the previous circle stays in
	 * place.
	 */
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Bundle extras = intent.getExtras();
		if (extras != null) {
			mCircle = (Circle) extras.get(EXTRA_CIRCLE);
		}
	}

	private void initLayout() {
		tvTitle = (TextView) findViewById(R.id.tv_title);
		btnBack = (Button) findViewById(R.id.btn_back);
		btnOption = (Button) findViewById(R.id.btn_option);
		btnBack.setOnClickListener(this);
		btnOption.setOnClickListener(this);
		refreshUi = new RefreshUI();
		IntentFilter filter = new IntentFilter();
		filter.addAction(REFRESH_CIRCLE_CHAT);
		// Only senders holding Constants.BROADCAST_PERMISSION reach this receiver; the
		// registration is undone in backOperator.
		registerReceiver(refreshUi, filter, Constants.BROADCAST_PERMISSION, null);

		ivImageWall = (ImageView) findViewById(R.id.iv_image_wall);
		ivImageWall.setOnClickListener(this);
		ivDynamic = (ImageView) findViewById(R.id.iv_dynamic);
		ivDynamic.setOnClickListener(this);
		ivGameIcon = (ImageView) findViewById(R.id.iv_avatar);
		ivGameIcon.setOnClickListener(this);
		ivGamePosition = (ImageView) findViewById(R.id.iv_game_position);
		ivGamePosition.setOnClickListener(this);
		ivDownload = (ImageView) findViewById(R.id.iv_download);
		ivDownload.setOnClickListener(this);

		mViewArrayList = new ArrayList<View>();

		btnSend = (Button) findViewById(R.id.btn_send);
		btnFace = (Button) findViewById(R.id.menu_btn);
		btnSend.setOnClickListener(this);
		btnFace.setOnClickListener(this);

		etMessage = (EditText) findViewById(R.id.content_etx);
		etMessage.setOnClickListener(this);

		llFunction = (LinearLayout) findViewById(R.id.ll_operator_all);
		rlSmile = (RelativeLayout) findViewById(R.id.rl_smile);
		rlImage = (RelativeLayout) findViewById(R.id.rl_image);
		rlCamera = (RelativeLayout) findViewById(R.id.rl_camera);
		rlSmile.setOnClickListener(this);
		rlImage.setOnClickListener(this);
		rlCamera.setOnClickListener(this);

		lvChat = (ExpandListView) findViewById(R.id.mListView);
		mChatAdapter = new ChatWindowAdapter(mContext, this);
		lvChat.setDivider(null);

		lvChat.setonRefreshListener(this, true, false);
		// With ALWAYS_SCROLL and stack-from-bottom, the list sticks to the newest message at the
		// bottom each time rows are added.
		lvChat.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
		lvChat.setAdapter(mChatAdapter);
		lvChat.setStackFromBottom(true);

		vpFaceViewPager = (ViewPager) findViewById(R.id.vp_face);
		// Four emoji pages, indexed 0 to 3; a selection on any of them comes back through
		// onSelectedFace.
		SmileFacePagerView smileOneItem = new SmileFacePagerView(this, this, 0);
		SmileFacePagerView smileTwoItem = new SmileFacePagerView(this, this, 1);
		SmileFacePagerView smileThreeItem = new SmileFacePagerView(this, this, 2);
		SmileFacePagerView smileFourItem = new SmileFacePagerView(this, this, 3);
		mViewArrayList.add(smileOneItem.mView);
		mViewArrayList.add(smileTwoItem.mView);
		mViewArrayList.add(smileThreeItem.mView);
		mViewArrayList.add(smileFourItem.mView);
		mFacePagerAdapter = new FaceViewPagerAdapter(mViewArrayList);
		vpFaceViewPager.setAdapter(mFacePagerAdapter);
		vpFaceViewPager.setCurrentItem(0);

		btnSend.setOnClickListener(this);
		btnFace.setOnClickListener(this);
		etMessage.setOnTouchListener(this);

		// The app key is shown in brackets after the circle name when present, for example
		// "Lobby(key)"; otherwise only the name appears.
		if (mCircle.appinfo != null && mCircle.appinfo.appkey != null) {
			tvTitle.setText(mCircle.circlename + "(" + mCircle.appinfo.appkey + ")");
		} else {
			tvTitle.setText(mCircle.circlename);
		}

		BitmapLoader.load(mCircle.icon, ivGameIcon, R.drawable.default_user_icon,
				R.drawable.default_user_icon, 65);

		etMessage.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Sends the typed text on the keyboard's send action; returning false leaves the
				// editor's default handling in place.
				if (EditorInfo.IME_ACTION_SEND == actionId) {
					setChatMessage(false, null);
				}
				return false;
			}
		});
		// Paired with unregisterXMPPObserver in backOperator, so live messages reach this screen
		// only while it exists.
		XMPPApi.registerXMPPObserver(circleChatObserver);
		updateMessageStatus();
		inputTask = new OpenInputTask();
		// Requests page 1 after a short delay; see LoadingTask.
		taskLoadMessage();

	}

	// 将本圈子的未读消息标记为已读
	private void updateMessageStatus() {
		// Marks this circle's unread messages as read for the current user; the callback ignores
		// the result, failure and cancellation alike.
		CircleMessageApi.updateStatusFromUnreadToRead(Users.getUserid(this), mCircle.circleid,
				new IDBCallback<Integer>() {

					@Override
					public void exception(Exception e, ICancelable... cancelables) {
					}

					@Override
					public void canceled() {
					}

					@Override
					public void success(Integer callback, ICancelable... cancelables) {
					}
				}, ChatActivity.this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// backOperator can run twice, once from onBackPressed and again here; nulling refreshUi
		// keeps the receiver from being unregistered a second time.
		backOperator();
	}

	private void backOperator() {
		if (refreshUi != null) {
			unregisterReceiver(refreshUi);
			refreshUi = null;
		}
		XMPPApi.unregisterXMPPObserver(circleChatObserver);
		
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		backOperator();
		// Tells other screens that circle messages changed after this chat is left.
		Intent circleIntent = new Intent("REFRESH_CIRCLE_MESSAGE");
		this.sendBroadcast(circleIntent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The menu button first closes an open emoji pager; only when the pager is hidden does it
		// toggle the function panel.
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
			setChatMessage(false, null);
			break;

		case R.id.rl_smile:
			DeviceUtil.closeKeyboard(mContext, etMessage.getWindowToken());

			llFunction.setVisibility(View.GONE);
			vpFaceViewPager.setVisibility(View.VISIBLE);
			break;
		case R.id.rl_image:
			// Opening the picker or camera also hides both panels; the chosen picture comes back
			// through onActivityResult.
			FeedUtil.sendPick(mContext);
			closeFunction();
			break;
		case R.id.rl_camera:
			FeedUtil.sendCamera(mContext);
			closeFunction();
			break;
		case R.id.btn_back:
			DeviceUtil.closeKeyboard(mContext, etMessage.getWindowToken());
			onBack();
			break;
		case R.id.btn_option:
			// The Gson round trip copies the circle into the other Circle type by matching JSON
			// field names, dropping fields that have no counterpart; the request code lets
			// onActivityResult react to quit or dismiss.
			TribeManagerActivity.actionLaunch(this, new Gson().fromJson(new Gson().toJson(mCircle), com.briveno.qknbasic.api.entity.Circle.class), TribeManagerActivity.REQUESTCODE_CHAT);
			break;
		case R.id.iv_image_wall:
			TribeRecordActivity.actionLaunch(this, mCircle.circleid);
			break;
		case R.id.iv_dynamic:
			NewDynamicActivity.actionLaunch(this, mCircle.circleid, mCircle.circlename,
					mCircle.icon);
			break;
		case R.id.iv_avatar:
			TribeManagerActivity.actionLaunch(this, new Gson().fromJson(new Gson().toJson(mCircle), com.briveno.qknbasic.api.entity.Circle.class), TribeManagerActivity.REQUESTCODE_CHAT);
			break;
		case R.id.iv_game_position:
			GamePositionActivity.actionLaunch(this, mCircle);
			break;
		case R.id.iv_download:
			// A circle without appinfo or an appid has no game page to open, so a toast is shown
			// instead.
			if (mCircle.appinfo == null || mCircle.appinfo.appid == null) {
				MessageToast.showToast(this.getResources().getString(
						R.string.not_game_address), Toast.LENGTH_SHORT);
			} else {
				GameEntity game = new GameEntity();
				game.gameid = mCircle.appinfo.appid;
				GameDetailsActivity.actionLaunch(mContext, game, 0);
			}
			break;
		default:
			break;
		}

	}

	/**
	 * Hides both the function panel and the emoji pager, posted to the UI thread.
	 */
	private void closeFunction() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				llFunction.setVisibility(View.GONE);
				vpFaceViewPager.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * 输入的文字信息
	 */
	private void setChatMessage(boolean isReSend, DBCircleMessage reSendMessage) {
		if (isReSend) {
			if (reSendMessage != null) {
				XMPPApi.sendMessage(reSendMessage);
			}
		} else {
			// Trimming runs first, so only inner newlines are left to become spaces, and text made
			// only of whitespace counts as empty.
			String messageStr = etMessage.getText().toString().trim();
			if (TextUtils.isEmpty(messageStr)) {
				Messager.showToast(this, this.getResources().getString(
						R.string.no_null_content), Toast.LENGTH_SHORT);
				return;
			}
			closeFunction();
				
			String strMsg = messageStr.replaceAll("\n", " ");
			// The limit counts bytes in the platform's default charset, not characters; under
			// UTF-8, where most Chinese characters take 3 bytes, about 333 of them fit.
			if (strMsg.getBytes().length > 1000) {
				Messager.showToast(this, this.getResources().getString(
						R.string.too_long_content), Toast.LENGTH_SHORT);
				return;
			}
			DBCircleMessage circleMessage = new DBCircleMessage();

			circleMessage.avatar = Users.getAvatar(this);
			circleMessage.body = strMsg;
			circleMessage.circleid = mCircle.circleid;
			circleMessage.nickname = Users.getNickName(this);
			circleMessage.timestamp = System.currentTimeMillis();
			// Type 1 marks text; reSendMessage and the status updates tell message kinds apart by
			// this value.
			circleMessage.type = 1;
			circleMessage.userid = Users.getUserid(this);
			circleMessage._uid = Users.getUserid(ChatActivity.this);

			XMPPApi.sendMessage(circleMessage);
			// Only a new send clears the box, so a resend keeps whatever is typed in it.
			etMessage.setText("");
		}
	}

	/**
	 * Builds a type 2 message whose body is the local image path, or resends a stored one, and
	 * hides the panels first; a new image also empties the text box.
	 */
	private void setImagetMessage(String url, boolean isReSend, DBCircleMessage reSendMessage) {
		closeFunction();

		if (isReSend) {
			if (reSendMessage != null) {
				XMPPApi.sendMessage(reSendMessage);
			}
		} else {
			DBCircleMessage circleMessage = new DBCircleMessage();
			circleMessage.avatar = Users.getAvatar(this);
			circleMessage.body = url;
			circleMessage.circleid = mCircle.circleid;
			circleMessage.nickname = Users.getNickName(this);
			circleMessage.timestamp = System.currentTimeMillis();
			circleMessage.type = 2;
			circleMessage.userid = Users.getUserid(this);
			circleMessage._uid = Users.getUserid(ChatActivity.this);

			XMPPApi.sendMessage(circleMessage);
			etMessage.setText("");
		}

	}

	@Override
	public void onSelectedFace(int viewPosition, int position) {
		// The page is taken from the pager, not from viewPosition, and each page holds 20 faces;
		// for example page 2, position 5 selects index 45 in both the face name array and
		// FeedUtil.mThumbIds. The spannable is inserted at the cursor.
		int page = vpFaceViewPager.getCurrentItem();
					etMessage.getText().insert(
							etMessage.getSelectionStart(),
							FeedUtil.getSpannableString(mContext,
									((FaceEntity) FeedUtil.getfacEntity(mContext).get(0)).getFaces()[page * 20 + position],
									FeedUtil.mThumbIds[page * 20 + position]));
	}

	/**
	 * Waits 100 ms on a background thread, then requests page currentPage from the database on the
	 * UI thread; the result arrives in chatMessageListener.
	 */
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

			// The returned instance is not kept; the page request that follows goes through a
			// static method.
			CircleMessageApi.getInstance();
			CircleMessageApi.getPageChatMessage(Users.getUserid(ChatActivity.this), mCircle.circleid,
					chatMessageListener, currentPage, pageSize);
		}

	}

	/**
	 * Waits 100 ms and then opens the keyboard on the input box.
	 */
	class OpenInputTask extends AsyncTask<Object, Object, Object> {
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
			ChatActivity.this.openKeyBoardOperator();
			super.onPostExecute(result);
		}

	}

	/**
	 * Every outcome, including error and cancellation, ends the header's refresh animation, so the
	 * pull indicator does not stay spinning.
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
		public void success(final Page<DBCircleMessage> callback, ICancelable... cancelables) {
			ChatActivity.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mHandler.refreshChatListHeader();
					// A null page or list changes nothing apart from ending the header refresh.
					if (callback != null && callback.list != null) {
						pageTotal = callback.pageTotal;
						if (currentPage > 1) {
							List<DBCircleMessage> tempList = callback.list;
							// Each page arrives newest-first, so it is reversed into oldest-first
							// order. An older page is then put at index 0 of chatData, above what
							// is already shown, less the messages already there (messages stored
							// since page 1 push earlier ones into the next page). The adapter is
							// cleared and refilled with the whole list, live messages included.
							// For example, with pageSize 20, loading page 2 leaves 40 rows with
							// the older 20 on top.
							Collections.reverse(tempList);
							tempList.removeAll(chatData);
							chatData.addAll(0, tempList);
							mChatAdapter.clear();
						} else {
							// Page 1 becomes chatData itself; the returned list is reversed in
							// place into oldest-first order.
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

	@Override
	public void onHeadRefresh() {
		// Loads the next older page while one remains; for example with pageTotal 3 and
		// currentPage 3 it only ends the refresh and shows a no-more-messages toast.
		if (currentPage < pageTotal) {
			currentPage++;
			isShowMore = true;
			taskLoadMessage();
		} else {
			isShowMore = false;
			mHandler.refreshChatListHeader();
			Messager.showToast(this, this.getResources().getString(R.string.no_more_msg),
					Toast.LENGTH_SHORT);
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
	 * Small helpers that post list and adapter updates to the UI thread.
	 */
	class ViewHandler {

		public void refreshChatListHeader() {
			ChatActivity.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					lvChat.onRefreshHeadComplete();
				}
			});
		}

		/**
		 * Appends an incoming message to the adapter and to chatData, so a later older-page merge
		 * can drop it as a duplicate with removeAll.
		 */
		public void refreshChatList(final DBCircleMessage message) {
			ChatActivity.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mChatAdapter.add(message);
					if (chatData != null) {
						chatData.add(message);
					}
				}
			});
		}

		/**
		 * Redraws every row, for when no single row needs to be located.
		 */
		public void refreshChatStatus() {
			ChatActivity.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mChatAdapter.notifyDataSetChanged();
				}
			});
		}

		/**
		 * Updates only the on-screen row whose R.id.about tag matches the message's _id; rows
		 * scrolled out of view are left alone, and the method returns quietly if none matches or
		 * the message belongs to another circle.
		 */
		public void refreshChatStatus(final DBCircleMessage message) {

			try {
				if (mCircle.circleid.equals(message.circleid)) {
					int childCount = lvChat.getChildCount();
					ChatWindowAdapter.ChatHolder chatHolder = null;
					for (int i = 0; i < childCount; i++) {
						try {
							View view = lvChat.getChildAt(i);
							Integer id = (Integer) view.getTag(R.id.about);
							if (message._id == id) {
								chatHolder = (ChatWindowAdapter.ChatHolder) view.getTag();
								break;
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					if (chatHolder == null) {
						return;
					}
					// Type 2 (image) rows also carry a progress bar and a picture; for text rows
					// only the resend button changes.
					String messagerType = "" + message.type;
					int status = message.status;
					if (status == IXMPPMessage.STATUS_SEND_ING) {
						if (messagerType.equals("2")) {
							chatHolder.pbBar.setVisibility(View.VISIBLE);
						}
						chatHolder.btnSendFaile.setVisibility(View.GONE);
					} else if (status == IXMPPMessage.STATUS_SEND_SUCCESS) {
						if (messagerType.equals("2")) {
							chatHolder.pbBar.setVisibility(View.GONE);
							// After a successful send the picture is reloaded from the body, which
							// holds the image path or address.
							BitmapLoader.load(message.body, chatHolder.self_pic,
									R.drawable.default_image, R.drawable.default_image);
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

	/**
	 * Records the download with taskDownloadLog first, then opens the address in whatever app
	 * handles ACTION_VIEW; an empty address shows a toast.
	 */
	public void downloadApk(String url) {
		taskDownloadLog();
		if (TextUtils.isEmpty(url)) {
			Messager.showToast(mContext, this.getResources().getString(R.string.not_game_address),
					Toast.LENGTH_SHORT);
		} else {
			Uri uri = Uri.parse(url);
			Intent it = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(it);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// REQUESTCODE_CHAT is the one used to open TribeManagerActivity. A "quit" or "dismiss"
		// flag refreshes the tribe list and closes this chat.
		if (requestCode == TribeManagerActivity.REQUESTCODE_CHAT && data != null) {
			// After finish the method still goes on to the result-code checks below.
			if (data.getStringExtra("flag").equals("quit")
					|| data.getStringExtra("flag").equals("dismiss")) {
				Intent i = new Intent("refresh_mytribe");
				this.sendBroadcast(i);
				this.finish();
			}
		}
		if (resultCode == Activity.RESULT_OK) {
			// Holds the path of the photo taken with FeedUtil.sendCamera.
			CameraEntity cameraEntity = FeedUtil.getCameraEntity();
			// Camera photos and picked images are resized before sending; a crop result is sent at
			// its own size.
			if (requestCode == FeedUtil.PHOTOHRAPH) {
				try {
					String imagePath = cameraEntity.getCameraPath();
					imagePath = FeedUtil.getResizeImage(this, imagePath);
					taskSendImage(imagePath);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			if (requestCode == FeedUtil.PHOTOZOOM) {
				try {
					String imagePath = FeedUtil.getCropImageTruePath(this, data);
					imagePath = FeedUtil.getResizeImage(this, imagePath);
					taskSendImage(imagePath);

				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			if (requestCode == FeedUtil.CROPRESOULT && data != null) {
				String imagePath = FeedUtil.getCropImageTruePath(this, data);
				File file = new File(imagePath);
				String rootPath = file.getPath();
				Logger.d("发送图片路径", "path:" + rootPath);
				taskSendImage(rootPath);

			}
		} else if (resultCode == Activity.RESULT_CANCELED) {
			// A cancelled crop wrote no picture, and then nothing is sent.
			if (requestCode == FeedUtil.CROPRESOULT) {
				// Here the crop path is resized, and the image is sent if a non-empty path comes
				// back.
				String imagePath = FeedUtil.getCropImageTruePath(this, data);
				imagePath = FeedUtil.getResizeImage(this, imagePath);
				if (!TextUtils.isEmpty(imagePath)) {
					taskSendImage(imagePath);
				}
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Image sends from results always start as new messages, never as resends.
	 */
	private void taskSendImage(String path) {
		setImagetMessage(path, false, null);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Back runs onBack, which marks messages read and broadcasts before finishing, and returns
		// false without calling super.
		case KeyEvent.KEYCODE_BACK:
			onBack();
			return false;
		default:
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Marks this circle read again so that messages that arrived while open are counted, and
	 * broadcasts refresh_circle_lastmessage so the circle list can update its last message; the
	 * receiver and observer are removed later in onDestroy.
	 */
	private void onBack() {
		updateMessageStatus();
		Intent i = new Intent("refresh_circle_lastmessage");
		this.sendBroadcast(i);
		this.finish();
	}

	/**
	 * Result handler for the download report; only a network exception is shown to the user, as a
	 * toast.
	 */
	private ResultCallback<common.api.impl.entity.Result<Void>> logListener = new ResultCallback<common.api.impl.entity.Result<Void>>() {

		protected void onEntityError(common.api.impl.entity.Result<Void> entity) {
			super.onEntityError(entity);
		};

		public void entitySuccess(common.api.impl.entity.Result<Void> entity) {
			super.entitySuccess(entity);
		};

		protected void onException(Exception e, ICancelable... cancelables) {
			super.onException(e, cancelables);
			Toast.makeText(
					mContext,
					ChatActivity.this.getResources().getString(
							R.string.network_error), Toast.LENGTH_SHORT).show();
		};

		public void canceled() {
			super.canceled();
		};
	};

	/**
	 * Reports the circle's game download with the user's access token; reads mCircle.appinfo
	 * directly.
	 */
	private void taskDownloadLog() {
		GameApi.ParamDownload param = new GameApi.ParamDownload();
		param.access_token = Users.getAccessToken(this);
		param.circleid = mCircle.circleid;
		param.keyid = mCircle.appinfo.keyid;
		param.downloadurl = mCircle.appinfo.appurl;
		GameApi.download(param, logListener);
	}

	/**
	 * Public way for other code to end the list header's refresh animation.
	 */
	public void refreshListHeader() {
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ChatActivity.this.lvChat.onRefreshHeadComplete();
			}
		});
	}

	class RefreshUI extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Any REFRESH_CIRCLE_CHAT from a sender holding Constants.BROADCAST_PERMISSION closes this chat screen.
			if (intent.getAction().equals(REFRESH_CIRCLE_CHAT)) {
				closeChat();
			}
		}
	}

	private void taskLoadMessage() {
		// Each load needs a new task, because an AsyncTask instance can be executed only once.
		loadingTask = new LoadingTask();
		loadingTask.execute("load");
	}

	/**
	 * Finishes the screen on the UI thread; called when REFRESH_CIRCLE_CHAT is received.
	 */
	public void closeChat() {
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				finish();
			}
		});
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		openKeyBoardOperator();
		refreshHideOperator();
		return false;
	}

	private void refreshHideOperator() {
		ChatActivity.this.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				llFunction.setVisibility(View.GONE);
				vpFaceViewPager.setVisibility(View.GONE);
			}
		});
	}

	private void openKeyBoardOperator() {
		ChatActivity.this.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				DeviceUtil.openKeyboard(mContext, etMessage);
			}
		});
	}

	// 重新发送 信息回调
	@Override
	public void reSendMessage(DBCircleMessage message) {
		if (message != null) {
			if (("" + message.type).equals("1")) {
				setChatMessage(true, message);
			} else if (("" + message.type).equals("2")) {
				setImagetMessage(message.body, true, message);
			}
		}

	}

	@Override
	public void closeInput() {
		 DeviceUtil.closeKeyboard(mContext,
		 etMessage.getWindowToken());
	}

	/**
	 * Each callback first checks the circle id, so traffic for other circles does not touch this
	 * screen.
	 */
	public IDBCircleMessageObserver.SimpleCircleMessageObserver circleChatObserver = new IDBCircleMessageObserver.SimpleCircleMessageObserver() {

		@Override
		public void onAccept(DBCircleMessage message) {
			super.onAccept(message);
			if (mCircle.circleid.equals(message.circleid)) {
				mHandler.refreshChatList(message);

				// Incoming messages are marked read only while the app is in the foreground, so
				// those arriving in the background stay unread.
				boolean isBack = isBackground(mContext);
				if (!isBack) {
					updateMessageStatus();
				}
			}
		}

		@Override
		public void onSendPrepared(DBCircleMessage message) {
			super.onSendPrepared(message);
			if (mCircle.circleid.equals(message.circleid)) {
				// A message the adapter already holds only gets its row status updated; a new one
				// is added to the adapter and chatData and the list is redrawn.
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
		public void onSending(DBCircleMessage message, int percent) {
			super.onSending(message, percent);
			if (mCircle.circleid.equals(message.circleid)) {
				Logger.e("2222222222222222222", "abc:" + percent);
				mHandler.refreshChatStatus(message);
			}
		}

		@Override
		public void onSendSuccess(DBCircleMessage message) {
			super.onSendSuccess(message);
			if (mCircle.circleid.equals(message.circleid)) {
				mHandler.refreshChatStatus(message);
			}
		}

		@Override
		public void onSendFail(DBCircleMessage message, Exception e) {
			super.onSendFail(message, e);
			if (mCircle.circleid.equals(message.circleid)) {
				// On failure the whole list is redrawn and a toast is shown.
				mHandler.refreshChatStatus();
				Toast.makeText(mContext, getResources().getString(R.string.send_msg_fail),
						Toast.LENGTH_SHORT).show();
			}
		}

	};

	// 是否在后台运行
	public boolean isBackground(Context context) {
		// Scans the running processes for the one named after this package and returns true only
		// if its importance is IMPORTANCE_BACKGROUND; if no process matches, the result is false.
		boolean result = false;
		ActivityManager activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
		for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
			if (appProcess.processName.equals(context.getPackageName())) {
				if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND) {
					Logger.e("applicationrun", appProcess.processName + ",后台运行");
					result = true;
				} else {
					Logger.e("applicationrun", appProcess.processName + ",前台运行");
				}
				break;
			}
		}
		return result;
	}
}
