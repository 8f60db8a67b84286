/*
 * Shows the group chat for one circle and sends text and image messages through the XMPP API.
 * initLayout reads the Circle from the launching intent before building the views. The local
 * database then supplies stored messages one page at a time; each page is reversed and put into
 * the list adapter, and pulling down prepends the next older page. An XMPP observer registered in
 * onCreate adds incoming and outgoing messages for this circle and refreshes their send status. A
 * REFRESH_CIRCLE_CHAT broadcast closes the chat and clears its stored messages, and leaving the
 * screen notifies a static listener that is shared across launches.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.briveno.qiekenao.Constants;
import com.briveno.qiekenao.R;
import com.briveno.qiekenao.adapter.ChatTribeAdapter;
import com.briveno.qiekenao.adapter.FaceViewPagerAdapter;
import com.briveno.qiekenao.bean.CameraEntity;
import com.briveno.qiekenao.bean.FaceEntity;
import com.briveno.qiekenao.db.api.DBChatRoomMessageApi;
import com.briveno.qiekenao.db.api.DBCircleMessageApi;
import com.briveno.qiekenao.db.api.IDBCallback;
import com.briveno.qiekenao.ui.BaseFlingBackActivity;
import com.briveno.qiekenao.ui.common.tribe.TribeManagerActivity;
import com.briveno.qiekenao.ui.game.forum.CircleFragment;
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
import com.briveno.qknbasic.api.CircleApi;
import com.briveno.qknbasic.api.base.ResultCallback;
import com.briveno.qknbasic.api.entity.Circle;

import common.database.Page;
import common.database.xmpp.circle.DBCircleMessage;
import common.database.xmpp.circle.IDBCircleMessageObserver;
import common.http.api.XMPPApi;
import common.http.entry.Result;
import common.util.ICancelable;
import common.util.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ChatTribeActivity extends BaseFlingBackActivity implements View.OnClickListener, SmileFacePagerView.SmileFaceListener, ChatTribeAdapter.SendMessageListener {
	private static final String TAG = ChatTribeActivity.class.getSimpleName();
	/**
	 * Written by each actionLaunch call, so the latest launch wins. onDestroy clears it only when
	 * the activity is finishing. It is also handed on to TribeManagerActivity.
	 */
	private static CircleFragment.IZOnRefreshCircleListener mCircleListener;
	
	private TextView tvTitle;						//标题
	private TextView tvSmile;
	private TextView tvAlbum;
	private TextView tvCamera;
	private Button btnSend;
	private Button btnBack;
	private Button btnMenu;
	private Button btnOption;
	
	private EditText etMessage;
	private LinearLayout llFunction;
	private CustomRelativeLayout mLayout;
	private ViewPager vpFaceViewPager;		//表情ViewPager
	private ArrayList<View> mViewArrayList; //ViewPager的视图集数组
	private FaceViewPagerAdapter mFacePagerAdapter;	//ViewPager的适配器
	private ChatTribeAdapter mChatAdapter;
	private ExpandListView lvChat;
	
	/**
	 * Action that RefreshUI listens for. onCreate registers the receiver with
	 * Constants.BROADCAST_PERMISSION, so a sender must hold that permission.
	 */
	public static final String REFRESH_CIRCLE_CHAT = "refresh_circle_chat";
	
	/**
	 * Comes from the intent extra "mCircle" and is later replaced by the server copy in
	 * taskCircleInfo. Most methods dereference it, so it must be non-null once initView runs.
	 */
	private Circle mCircle = null;
	private ViewHandler mHandler = new ViewHandler();
	/**
	 * 1-based index of the newest page loaded so far. pageTotal starts at 1, so pulling down finds
	 * no older page until the first page result reports the real total.
	 */
	private long currentPage = 1;
	private long pageSize = 20;
	private long pageTotal = 1;
	private LoadingTask loadingTask = null;
	private RefreshUI refreshUi = null;
	/**
	 * Stays null until page 1 arrives; after that it holds every loaded message in display order,
	 * with older pages added at the front.
	 */
	private List<DBCircleMessage> chatData = null;
	
	/**
	 * Request code for startActivityForResult. This screen returns RESULT_OK when the user quits
	 * or dismisses the circle in the manager screen.
	 */
	public static final int REFRESH_CIRCLE_LIST = 1002;

	/**
	 * The context must be an Activity, because the cast would throw otherwise. Clearing the static
	 * listener keeps an earlier screen's listener from being notified by this launch.
	 */
	public static void actionLaunch(Context context, Circle mCircle) {
		mCircleListener = null;
		Intent mIntent = new Intent(context, ChatTribeActivity.class);

		Bundle mBundle = new Bundle();
		mBundle.putSerializable("mCircle", mCircle);

		mIntent.putExtras(mBundle);

		((Activity) context).startActivityForResult(mIntent,REFRESH_CIRCLE_LIST);
	}
	
	public static void actionLaunch(Context context, Circle mCircle,CircleFragment.IZOnRefreshCircleListener circleListener) {
		mCircleListener = circleListener;
		Intent mIntent = new Intent(context, ChatTribeActivity.class);

		Bundle mBundle = new Bundle();
		mBundle.putSerializable("mCircle", mCircle);

		mIntent.putExtras(mBundle);

		((Activity) context).startActivityForResult(mIntent,REFRESH_CIRCLE_LIST);
	}

    /**
     * Receives each page from getPageChatMessage. The refresh spinner is stopped on every outcome.
     */
    private IDBCallback<Page<DBCircleMessage>> chatMessageListener = new IDBCallback<Page<DBCircleMessage>>() {

        @Override
        public void exception(Exception e, ICancelable... cancelables) {
            // Undoes the increment made in onRefresh so the next pull asks for the same page
            // again. Page 1 is never decremented.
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
        public void success(final Page<DBCircleMessage> callback,ICancelable... cancelables) {
            // Adapter and list changes are moved to the UI thread, because this callback may
            // arrive on another thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                	mHandler.refreshChatListHeader();
                	if(callback != null && callback.list != null){
                		pageTotal = callback.pageTotal;
                		// Each page is reversed before display. For example, a page returned as
                		// [c, b, a] is shown as [a, b, c]. A later page goes in front of the
                		// messages already held, so it appears above them.
                		if(currentPage > 1){
                			List<DBCircleMessage> tempList = callback.list;
                			Collections.reverse(tempList);
                			// messages stored since page 1 push earlier ones into this page
                			tempList.removeAll(chatData);
                			chatData.addAll(0, tempList);
                			// The adapter is emptied and then refilled with the whole chatData,
                			// because the older messages must appear above the ones already shown.
                			mChatAdapter.clear();
                		}else{
                			// On page 1 the returned list itself becomes chatData, so later
                			// additions from the observer go into that same list.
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
    public void onCreate(Bundle savedInstanceState) {
        // initLayout must run first: it sets mCircle and the views that the receiver and the
        // observer callbacks use. Both registrations are undone in backOperator during onDestroy.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_tribe_view);

        initLayout();
    		refreshUi = new RefreshUI();
    		IntentFilter filter = new IntentFilter();
    		filter.addAction(REFRESH_CIRCLE_CHAT);
    		registerReceiver(refreshUi, filter, Constants.BROADCAST_PERMISSION, null);
    		
    		XMPPApi.getInstance(mContext).registerXMPPObserver(circleChatObserver);
    }
    
    @Override
    protected void onResume(){
    	super.onResume();
    	// Cancels every message notification, not only this circle's, each time the screen comes
    	// to the front.
    	MessageNotification.cancelAllNotification();
    }
    
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // If the intent has no extras, mCircle keeps its previous value. Callers must therefore
        // put a Circle under "mCircle", as both actionLaunch methods do.
        Bundle mBundle = intent.getExtras();

        if (mBundle != null) {
            mCircle = (Circle) intent.getSerializableExtra("mCircle");
        }
    }

    private void initLayout(){
        // Called directly with the launch intent so that mCircle is set before initView reads it.
        onNewIntent(getIntent());
        mViewArrayList = new ArrayList<View>();	//初始化ViewPager的视图集数组

        mLayout = (CustomRelativeLayout) findViewById(R.id.mlayout);
        tvTitle = (TextView) findViewById(R.id.tv_title);						//标题
        btnBack = (Button) findViewById(R.id.btn_back);
        btnOption = (Button) findViewById(R.id.btn_option);
        btnSend = (Button) findViewById(R.id.btn_send);	
        btnMenu = (Button) findViewById(R.id.menu_btn);			//菜单
        
        etMessage = (EditText) findViewById(R.id.content_etx);						//消息输入框
        llFunction = (LinearLayout) findViewById(R.id.ll_operator_all);	// 功能菜单
        tvSmile = (TextView) findViewById(R.id.tv_smile);	// 表情
        tvAlbum = (TextView) findViewById(R.id.tv_album);	// 相册
        tvCamera = (TextView) findViewById(R.id.tv_camera);	// 相机
        lvChat = (ExpandListView) findViewById(R.id.mListView);
        
        btnOption.setBackgroundResource(R.drawable.btn_tribe_info_selecter);
        
        /* 设置监听器 */
        btnBack.setOnClickListener(this);
        btnOption.setOnClickListener(this);
        btnSend.setOnClickListener(this);
        btnMenu.setOnClickListener(this);
        etMessage.setOnClickListener(this);
        // A press hides the function and face panels. Returning false lets the EditText still take
        // focus, place the cursor and open the keyboard.
        etMessage.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction()==MotionEvent.ACTION_DOWN)
					closeFunction();
				return false;
			}
		});
        tvSmile.setOnClickListener(this);
        tvAlbum.setOnClickListener(this);
        tvCamera.setOnClickListener(this);
        
        initView();
    }
    
    SwipeRefreshLayout mPullToRefreshLayout;
    
    private void initView() {
    		// Always-scroll transcript mode and stacking from the bottom keep the newest message
    		// in view. onRefresh turns both off so that prepending an older page does not jump to
    		// the end.
    		tvTitle.setText(mCircle.circlename);
    		mChatAdapter = new ChatTribeAdapter(mContext,this);
    		lvChat.setDivider(null);
    		lvChat.setTranscriptMode(ExpandListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
		lvChat.setAdapter(mChatAdapter);
		lvChat.setStackFromBottom(true);
		
		mPullToRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.ptr_layout);
		mPullToRefreshLayout.setOnRefreshListener(onRefreshListener);
		mPullToRefreshLayout.setColorScheme(R.color.Pull_Purple,R.color.Pull_Blue,R.color.Pull_Green,R.color.Pull_Yellow);
		
        vpFaceViewPager = (ViewPager) findViewById(R.id.vp_face);
        // Four face pages with indexes 0 to 3. onSelectedFace assumes 20 faces per page.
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
        
        etMessage.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				switch (actionId) {
				// Pressing the keyboard's send action sends the typed text. The method returns
				// false, so the default editor handling still runs.
				case EditorInfo.IME_ACTION_SEND:
					setChatMessage(false,null);
					break;

				default:
					break;
				}
				return false;
			}
		});
        // Marks the circle's messages as read, loads page 1 from the database, then asks the
        // server for fresh circle details.
        updateMessageStatus();
        taskLoadMessage();
        taskCircleInfo(mCircle.circleid);
	}
    
    /**
     * On success the server copy replaces mCircle and the title is set again. On any error the
     * intent's copy is kept.
     */
    private void taskCircleInfo(final String circleid){
		CircleApi.getInstance(mContext).info(circleid, new ResultCallback<Circle>() {

			@Override
			public void onEntityError(Result<Circle> entity) {
				isShowDialog(false);
			}

			@Override
			public void onEntitySuccess(Result<Circle> entity) {
				isShowDialog(false);
				if(entity.data != null){
					mCircle = entity.data;
					tvTitle.setText(mCircle.circlename);
				}
			}

			@Override
			public void onException(Result<Circle> e) {
				isShowDialog(false);
			}
		});
    }
    
    private void updateMessageStatus(){
    		// Marks unread messages as read in both the circle store and the chat room store, for
    		// the current user and this circle. The chat room call passes "2"; messages sent from
    		// this screen also use roomtype 2.
    		DBCircleMessageApi.getInstance().updateStatusFromUnreadToRead(UserHelper.mUser.userid, mCircle.circleid, new IDBCallback.SimpleDBCallback<Integer>());
    		DBChatRoomMessageApi.getInstance().updateStatusUnreadToRead(UserHelper.mUser.userid, mCircle.circleid, "2");
    }



	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters on every destroy. The static listener is cleared only when finishing, so a
		// destroy for a configuration change keeps it for the new instance.
		backOperator();
		if (isFinishing()) {
			mCircleListener = null;
		}
	}
	
	private void backOperator(){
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
			// Hands over the same static listener. The manager screen's answer comes back in
			// onActivityResult under REQUESTCODE_CHAT.
			TribeManagerActivity.actionLaunch(ChatTribeActivity.this, mCircle,TribeManagerActivity.REQUESTCODE_CHAT,mCircleListener);
			break;
		case R.id.btn_send:
			
			setChatMessage(false,null);
			break;
		// If the face pager is showing, tapping only hides it and the function panel stays hidden.
		// Otherwise the tap toggles the function panel, and the button icon shows whether a panel
		// is open.
		case R.id.menu_btn:
			
			DeviceUtil.closeKeyboard(mContext, etMessage.getWindowToken());
			if (vpFaceViewPager.isShown()) {
				vpFaceViewPager.setVisibility(View.GONE);
				btnMenu.setBackgroundResource(R.drawable.v2_chat_bottom_edit_normal);
			} else {
				if (llFunction.isShown()) {
					llFunction.setVisibility(View.GONE);
					btnMenu.setBackgroundResource(R.drawable.v2_chat_bottom_edit_normal);
				} else {
					llFunction.setVisibility(View.VISIBLE);
					btnMenu.setBackgroundResource(R.drawable.v2_chat_bottom_edit_press);
				}
			}
			break;
		case R.id.tv_smile:
			DeviceUtil.closeKeyboard(mContext, etMessage.getWindowToken());
			llFunction.setVisibility(View.GONE);
			vpFaceViewPager.setVisibility(View.VISIBLE);
			break;
		case R.id.tv_album:
			// The picker's result arrives in onActivityResult under one of FeedUtil's request
			// codes.
			FeedUtil.sendPick(mContext);
			closeFunction();
			break;
		case R.id.tv_camera:
			FeedUtil.sendCamera(mContext);
			closeFunction();
			break;
		}
	}
	
	/**
	 * Posts to the UI thread, so it can be called from any thread.
	 */
	private void closeFunction() {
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
	 * A resend passes the stored message on unchanged. A new message is trimmed, rejected if
	 * empty, has its newlines turned into spaces, and is rejected if longer than 1000 bytes in the
	 * default charset. Under UTF-8, 400 Chinese characters take 1200 bytes and are refused.
	 */
	private void setChatMessage(boolean isReSend,DBCircleMessage reSendMessage){
		if(isReSend){
			if(reSendMessage != null)
				XMPPApi.getInstance(mContext).sendMessageChat(reSendMessage,mCircle.circlename,mCircle.icon);
		}else{
			String messageStr = etMessage.getText().toString().trim();
			if(TextUtils.isEmpty(messageStr)){
				MessageToast.showToast(getResources().getString(R.string.no_null_content), Toast.LENGTH_SHORT);
				return;
			}
			// Runs before the length check, so the panels close even when the message is then
			// refused as too long.
			closeFunction();
			String strMsg = messageStr.replaceAll("\n"," ");
			if(strMsg.getBytes().length > 1000){
				MessageToast.showToast(getResources().getString(R.string.too_long_content), Toast.LENGTH_SHORT);
				return;
			}
				
			DBCircleMessage circleMessage = new DBCircleMessage();
			circleMessage.avatar = UserHelper.mUser.avatar;
			circleMessage.body = strMsg;
			Logger.d(TAG,"mCircleid:"+mCircle.circleid);
			circleMessage.circleid = mCircle.circleid;
			circleMessage.nickname = UserHelper.mUser.nickname;
			circleMessage.timestamp = System.currentTimeMillis();
			// Type 1 marks text. The message is not added to the list here; it appears through the
			// observer's onSendPrepared.
			circleMessage.type = 1;
			circleMessage.roomtype = 2;
			circleMessage.userid = UserHelper.mUser.userid;
			circleMessage._uid = UserHelper.mUser.userid;
			XMPPApi.getInstance(mContext).sendMessageChat(circleMessage,mCircle.circlename,mCircle.icon);
			// The input is cleared only after the message has been handed to sendMessageChat.
			etMessage.setText("");
		}
	}
	
	/**
	 * The body is the image path and the type is 2. Sending a new image also clears any text typed
	 * in the input.
	 */
	private void setImagetMessage(String url,boolean isReSend,DBCircleMessage reSendMessage){
		closeFunction();
		if(isReSend){
			if(reSendMessage != null)
				XMPPApi.getInstance(mContext).sendMessageChat(reSendMessage,mCircle.circlename,mCircle.icon);
		}else{
			DBCircleMessage circleMessage = new DBCircleMessage();
			circleMessage.avatar = UserHelper.mUser.avatar;
			circleMessage.body = url;
			circleMessage.circleid = mCircle.circleid;
			circleMessage.nickname = UserHelper.mUser.nickname;
			circleMessage.timestamp = System.currentTimeMillis();
			circleMessage.type = 2;
			circleMessage.roomtype = 2;
			circleMessage.userid = UserHelper.mUser.userid;
			circleMessage._uid = UserHelper.mUser.userid;
			XMPPApi.getInstance(mContext).sendMessageChat(circleMessage,mCircle.circlename,mCircle.icon);
			etMessage.setText("");
		}
	}

	@Override
	public void onSelectedFace(int viewPosition, int position) {
		// 表情
		int page = vpFaceViewPager.getCurrentItem();
		etMessage.getText().insert(
				etMessage.getSelectionStart(),
				FeedUtil.getSpannableString(mContext, ((FaceEntity) FeedUtil.getfacEntity(mContext)
						.get(0)).getFaces()[page * 20 + position],
						FeedUtil.mThumbIds[page * 20 + position].intValue()));
	}

	
    /**
     * An empty url shows a toast. Otherwise the URI opens with ACTION_VIEW, and startActivity
     * throws ActivityNotFoundException if no app can handle it.
     */
    public void downloadApk(String url)
    {
    	if(TextUtils.isEmpty(url)){
    		MessageToast.showToast(getResources().getString(R.string.not_game_address), Toast.LENGTH_SHORT);
    		return;
    	}
        Uri uri = Uri.parse(url);
        Intent it = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(it);
    }
	
	private SwipeRefreshLayout.OnRefreshListener onRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {

		@Override
		public void onRefresh() {
            // Turns off bottom stacking and auto scrolling so the list stays where the user is
            // while older messages are added above.
            lvChat.setStackFromBottom(false);
            lvChat.setTranscriptMode(ExpandListView.TRANSCRIPT_MODE_NORMAL);
			// For example, with pageTotal 3 and currentPage 3, no load starts: the spinner stops
			// and a "no more messages" toast appears.
			if (currentPage < pageTotal) {
				currentPage++;
				taskLoadMessage();
			} else {
				mHandler.refreshChatListHeader();
				MessageToast.showToast(getResources().getString(R.string.no_more_msg), Toast.LENGTH_SHORT);
			}
		}
	};
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The manager screen must set a "flag" extra whenever it returns data, because it is read
		// here without a null check. On "quit" or "dismiss" this screen returns RESULT_OK and
		// finishes.
		if(requestCode == TribeManagerActivity.REQUESTCODE_CHAT && data != null && (data.getStringExtra("flag").equals("quit") || data.getStringExtra("flag").equals("dismiss"))){
			Intent intent = new Intent();
			setResult(RESULT_OK, intent);
			finish();
		}
		// The branches below are separate if statements, not else-if, so each request code is
		// checked independently.
		if(requestCode == 101 && data != null){
			String userIds = data.getStringExtra("userIds");
			if(!TextUtils.isEmpty(userIds))
				teskInviteAddCircle(mCircle.circleid,userIds);
		}
		
		String imagePath;
		if(resultCode == RESULT_OK){
			CameraEntity cameraEntity = FeedUtil.getCameraEntity();
			// The camera photo is resized and the resized copy is sent. The original is deleted
			// only when resizing produced a path. Any exception shows the send-failed toast.
			if(requestCode == FeedUtil.PHOTOHRAPH){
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
        		
        	}if(requestCode == FeedUtil.PHOTOZOOM){
				try {
					imagePath = FeedUtil.getCropImageTruePath(this,data);
					imagePath = FeedUtil.getResizeImage(this, imagePath);
					if(!TextUtils.isEmpty(imagePath)){
						taskSendImage(imagePath);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
        	}if(requestCode == FeedUtil.CROPRESOULT){
        		if(data != null){
        			// A cropped image is sent as it is, with no resize.
        			imagePath = FeedUtil.getCropImageTruePath(this, data);
            		File file = new File(imagePath);
            		String rootPath = file.getPath();
            		Logger.d("发送图片路径","path:"+rootPath);
					taskSendImage(rootPath);
        		}
		
        	}
		}else if(resultCode == RESULT_CANCELED){
			// A canceled crop wrote no picture, and then nothing is sent.
			if(requestCode == FeedUtil.CROPRESOULT){
				// On a canceled crop, a path is still resolved from data and resized, and an image
				// is sent if the result is non-empty.
				imagePath = FeedUtil.getCropImageTruePath(this, data);
				imagePath = FeedUtil.getResizeImage(this, imagePath);
				if(!TextUtils.isEmpty(imagePath)){
					taskSendImage(imagePath);
				}
			}
		}
		
		// The superclass sees the result only after this class has handled it.
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * The dialog is shown first and hidden on every outcome. Appending "" to the server error text
	 * makes a null message show as the word "null".
	 */
	private void teskInviteAddCircle(String circleid,String userId){
		isShowDialog(true);
		CircleApi.getInstance(mContext).invite(circleid, userId, new ResultCallback<Void>() {
			
			@Override
			public void onEntityError(Result<Void> entity) {
				isShowDialog(false);
				Toast.makeText(mContext, entity.error_msg+"", Toast.LENGTH_SHORT).show();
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
	
	private void taskSendImage(String path){
		setImagetMessage(path,false,null);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean isback = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (llFunction.isShown()) {
				llFunction.setVisibility(View.GONE);
				btnMenu.setBackgroundResource(R.drawable.v2_chat_bottom_edit_normal);
			} else {
				if (vpFaceViewPager.isShown()) {
					vpFaceViewPager.setVisibility(View.GONE);
					btnMenu.setBackgroundResource(R.drawable.v2_chat_bottom_edit_normal);
				} else {
					onBack();
				}
			}
			break;

		default:
			isback = super.onKeyDown(keyCode, event);
			break;
		}
		return isback;
	}
	
	/**
	 * Marks the messages read again, broadcasts "refresh_circle_message" without a permission,
	 * calls the static listener if one is set, then finishes.
	 */
	private void onBack(){
		updateMessageStatus();
		Intent i = new Intent("refresh_circle_message");
		sendBroadcast(i);
		if(mCircleListener != null)
			mCircleListener.onRefreshCircle();
		finish();
	}
	
	/**
	 * Both methods post to the UI thread, so database and XMPP callbacks can call them from any
	 * thread.
	 */
	class ViewHandler {

		public void refreshChatListHeader() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mPullToRefreshLayout.setRefreshing(false);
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
	}
	
	/**
	 * The task waits 100 ms in the background and then starts the query on the UI thread. The
	 * query reads currentPage at that moment, so the increment made in onRefresh is already
	 * applied.
	 */
	private void taskLoadMessage() {
		loadingTask = new LoadingTask();
		loadingTask.execute("load");
	}
	
	/**
	 * Finishes the screen and deletes this circle's stored messages for the current user.
	 */
	public void closeChat() {
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				finish();
				DBCircleMessageApi.getInstance().clearCircleMessageForUser(mCircle.circleid, UserHelper.mUser.userid, new IDBCallback.SimpleDBCallback<Void>());
			}
		});
	}

	/**
	 * Every callback ignores messages whose circleid differs from the open circle's.
	 */
	public IDBCircleMessageObserver.SimpleCircleMessageObserver circleChatObserver = new IDBCircleMessageObserver.SimpleCircleMessageObserver() {

		@Override
		public void onAccept(DBCircleMessage message) {
			super.onAccept(message);
			if(mCircle.circleid.equals(message.circleid))
			{
				mChatAdapter.add(message);
				if(chatData != null)
					chatData.add(message);
				// A received message is marked read only while the app is in the foreground, so it
				// stays unread while the app is in the background.
				boolean isBg = ClientUtil.isBackground(mContext);
				if(!isBg)
					updateMessageStatus();
			}
		}
		@Override
		public void onSendPrepared(DBCircleMessage message) {
			super.onSendPrepared(message);
			Logger.d(TAG,"onSendPrepared:"+message);
			if(mCircle.circleid.equals(message.circleid))
			{
				// A resent message is already in the adapter, so only its status is redrawn. A new
				// outgoing message is added to both the adapter and chatData.
				if (mChatAdapter.contains(message)) {
					mHandler.refreshChatStatus();
				} else {
					mChatAdapter.add(message);
					if(chatData != null)
						chatData.add(message);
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
			Logger.d(TAG,"onSendSuccess:"+message);
			if(mCircle.circleid.equals(message.circleid))
				mHandler.refreshChatStatus();
		}

		@Override
		public void onSendFail(DBCircleMessage message, Exception e) {
			super.onSendFail(message, e);
			if(mCircle.circleid.equals(message.circleid)){
				mHandler.refreshChatStatus();
				Toast.makeText(mContext, getResources().getString(R.string.send_msg_fail), Toast.LENGTH_SHORT).show();
			}
		}
	};
	
    /**
     * Loads one page of messages through doInBackground and onPostExecute.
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
            DBCircleMessageApi.getInstance().getPageChatMessage(UserHelper.mUser.userid, mCircle.circleid,
                    chatMessageListener, currentPage, pageSize);
        }
    }
	
	class RefreshUI extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the action is checked, so any REFRESH_CIRCLE_CHAT broadcast closes this chat,
			// whatever circle it concerns.
			if (intent.getAction().equals(REFRESH_CIRCLE_CHAT)) {
				closeChat();
			}
		}
	}

	@Override
	public void reSendMessage(DBCircleMessage message) {
		if(message != null){
			// type 1 is text, type 2 is image
			if((message.type+"").equals("1"))
				setChatMessage(true,message);
			else if((message.type+"").equals("2"))
				setImagetMessage(message.body,true,message);
		}
	}

	@Override
	public void closeInput() {
		DeviceUtil.closeKeyboard(mContext, etMessage.getWindowToken());
	}
}
