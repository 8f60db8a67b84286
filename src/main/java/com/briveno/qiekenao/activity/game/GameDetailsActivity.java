/*
 * Shows one game's details screen and keeps its single action button in step with the game's
 * download and install state. The launch extras either carry the GameEntity (flags 0 and 1) or a
 * client id (flag 3) whose entity is fetched first, so onReNewIntent must run before initFindView.
 * initView then picks the ranking fragment or the details fragment from whether the game's package
 * is installed and whether qkn_flag is "1". The gameEntity.isInstall code (0 to 3) is the shared
 * state: the download-state lookup, the download listener callbacks and the package broadcast
 * receiver all write it, and updateBtnState redraws the button from it. The receiver is registered
 * in onCreate and removed in onDestroy.
 */
package com.briveno.qiekenao.activity.game;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.briveno.qiekenao.ui.common.download.DownLoadService;
import com.briveno.qiekenao.R;
import com.briveno.qiekenao.ui.game.forum.DetailsFragment;
import com.briveno.qiekenao.ui.BaseFragment;
import com.briveno.qiekenao.ui.BaseFragmentActivity;
import com.briveno.qiekenao.ui.common.download.DownloadListener;
import com.briveno.qiekenao.ui.common.download.DownloadOpenFile;
import com.briveno.qiekenao.ui.common.download.DownloadState;
import com.briveno.qiekenao.ui.common.download.DownloadTask;
import com.briveno.qiekenao.ui.common.download.DownloadTaskManager;
import com.briveno.qiekenao.util.ClientUtil;
import com.briveno.qiekenao.util.DeviceUtil;
import com.briveno.qiekenao.util.FileUtils;
import com.briveno.qiekenao.util.NetworkUtil;
import com.briveno.qiekenao.util.ShareOauthUtil;
import com.briveno.qiekenao.util.Users;
import com.briveno.qiekenao.wxapi.WXObjectModel;
import com.briveno.qknbasic.api.GameCenterApi;
import com.briveno.qknbasic.api.LogApi;
import com.briveno.qknbasic.api.base.ResultCallback;
import com.briveno.qknbasic.api.entity.GameEntity;
import com.briveno.qknbasic.api.entity.Record;
import com.briveno.qknbasic.bitmap.BitmapLoader;
import com.briveno.qknbasic.bitmap.util.BitmapUtil;
import com.briveno.qiekenao.ui.widget.MessageToast;

import common.http.entry.Result;
import common.util.Logger;

import java.io.File;
import java.io.IOException;

/**
 * 此类描述的是：游戏详情  游戏排行  游戏好友
 * 
 */
public class GameDetailsActivity extends BaseFragmentActivity implements
		View.OnClickListener {

	/**
	 * Result code set when leaving through the back button or the back key.
	 */
	public static int RESULT_GAMECENTER = 2000;
	private static final String TAG = GameDetailsActivity.class.getSimpleName();
	/**
	 * Values 0 and 1 mean the entity came in the extras, and 3 means only clientId came; any other
	 * value leaves gameEntity null.
	 */
	private int fromFlag;
	/**
	 * Read from the extras only when fromFlag is 3, and passed to taskGameInfo.
	 */
	private int clientId;
	private ImageView btn_back;
	private ImageView btn_Option;
	private ImageView btn_Ok;
	private TextView tv_title;
	private GameEntity gameEntity;
	private PopupWindow mPopupWindow;
	private ShareOauthUtil shareUtil;

	/**
	 * Set by the icon load callback and joined with fileName to form the share thumbnail path.
	 */
	String filePath;
	String fileName;
	private WXObjectModel mWXObjectModel;
	/**
	 * Last icon bitmap loaded; shareGame opens its dialog only once this is non-null.
	 */
	private Bitmap bitmap;
	private RelativeLayout rlLayout;
	
	private ImageView mGameIcon; //游戏的图标
	private TextView  mGameName; //游戏的名称
	private TextView  mFriend;

	private TextView tvOption;
	private View titleView;
	/**
	 * Package broadcast receiver; it is registered and unregistered through mContext.
	 */
	private RefreshFriendUI installUi = null;
	
	private RankingFragment_v3 rankingFragment;
	private DetailsFragment detailsFragment;
	
	/**
	 * The context is cast to Activity, so it must be one. The entity is stored only for flags 0
	 * and 1, and the result comes back under request code 0.
	 */
	public static void actionLaunch(Context context, GameEntity gameEntity,
			int fromFlag) {
		Intent intent = new Intent(context, GameDetailsActivity.class);
		Bundle bundle = new Bundle();
		if (fromFlag == 0 || fromFlag == 1) {
			bundle.putSerializable("gameEntity", gameEntity);
		}
		bundle.putInt("fromFlag", fromFlag);
		intent.putExtras(bundle);
		((Activity) context).startActivityForResult(intent, 0);
	}
	
	/**
	 * Same extras as the other launcher, but started through the fragment so the result is
	 * delivered to b.
	 */
	public static void actionLaunch(Context context, GameEntity gameEntity,
			int fromFlag,BaseFragment b) {
		Intent intent = new Intent(context, GameDetailsActivity.class);
		Bundle bundle = new Bundle();
		if (fromFlag == 0 || fromFlag == 1) {
			bundle.putSerializable("gameEntity", gameEntity);
		}
		bundle.putInt("fromFlag", fromFlag);
		intent.putExtras(bundle);
		b.startActivityForResult(intent, 0);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_game_details_view_v2);
		// Must come before initFindView, which branches on the fromFlag read here.
		onReNewIntent(getIntent());
		initFindView();
		
		installUi = new RefreshFriendUI();
		IntentFilter filter = new IntentFilter();  
		filter.addAction(Intent.ACTION_PACKAGE_ADDED);  
	    filter.addAction(Intent.ACTION_PACKAGE_REPLACED);  
		filter.addAction(Intent.ACTION_PACKAGE_REMOVED);  
		// Package broadcasts carry a package: data URI, so without this scheme the filter would
		// match none of the three actions.
		filter.addDataScheme("package");  
	    mContext.registerReceiver(installUi, filter);

		
	}

	private void initFindView() {

		tv_title = (TextView) findViewById(R.id.tv_title);
		btn_back = (ImageView) findViewById(R.id.btn_back);
		btn_back.setImageResource(R.drawable.btn_back_selecter);

		btn_Option = (ImageView) findViewById(R.id.btn_option);
		btn_Option.setImageResource(R.drawable.btn_share_selecter);

		btn_Ok = (ImageView) findViewById(R.id.btn_ok);
		btn_Ok.setImageResource(R.drawable.v2_home_menu_close);
		
		rlLayout = (RelativeLayout)findViewById(R.id.rl_details_title);
		
		
		mGameIcon = (ImageView)findViewById(R.id.game_image); //游戏的图标
		mGameName = (TextView)findViewById(R.id.game_name); //游戏的名称
		mFriend = (TextView)findViewById(R.id.synchronous_play);  //有多少个朋友在一起玩
		
		tvOption = (TextView) findViewById(R.id.go_download_or_go_game);
		tvOption.setOnClickListener(this);

		btn_back.setOnClickListener(this);
		btn_Option.setOnClickListener(this);
		btn_Ok.setOnClickListener(this);
		// With flag 3, initView waits until the fetched entity arrives; every other path relies on
		// gameEntity having been set by onReNewIntent.
		if (fromFlag == 3) {
			taskGameInfo(clientId);
		} else {
			initView();
		}
	}
	/**
	 * 弹出窗的标题栏
	 */
	private void initPopwindow() {
		// Anchor view for showAsDropDown when the menu button is tapped.
		titleView = this.findViewById(R.id.layout_title_plus);
		View menuView = LayoutInflater.from(mContext).inflate(
				R.layout.layout_game_detail_menu_view, null);
		TextView tvGamePk = (TextView)menuView.findViewById(R.id.tv_game_pk);
		TextView tvGameDock = (TextView)menuView.findViewById(R.id.tv_game_dock);
		LinearLayout llMenu = (LinearLayout)menuView.findViewById(R.id.ll_menu_bg);
		llMenu.setOnClickListener(this);
		tvGamePk.setOnClickListener(this);
		tvGameDock.setOnClickListener(this);
		mPopupWindow = new PopupWindow(menuView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		mPopupWindow.isFocusable();
		mPopupWindow.setFocusable(true);
		// A non-null background is what lets the platform PopupWindow close on outside touches and
		// the back key.
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		
		// Runs on every dismissal path, including the back key, so the menu icon always returns to
		// its closed image.
		mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			
			public void onDismiss() {
				// 在Dismiss的时候，设置状态为关闭
				btn_Ok.setImageResource(R.drawable.v2_home_menu_close);
				mPopupWindow.dismiss();
			}
		});
		
	}

	/**
	 * 初始化游戏信息
	 */
	private void initView() {
		mWXObjectModel = new WXObjectModel();
		
		// The share and menu buttons appear only when the package is installed and qkn_flag is
		// "1"; an installed game with qkn_flag "0" hides both.
		boolean isInstall = ClientUtil.isInstallApp(mContext,gameEntity.url_scheme);
		if(isInstall) {
			if("1".equals(gameEntity.qkn_flag)){
				btn_Ok.setVisibility(View.VISIBLE);
				btn_Option.setVisibility(View.VISIBLE);
			}else {
				btn_Ok.setVisibility(View.GONE);
				btn_Option.setVisibility(View.GONE);
			}
		}else {
			btn_Ok.setVisibility(View.GONE);
			btn_Option.setVisibility(View.GONE);
		}

		// initPopwindow must run before the menu button can be tapped, because the btn_ok click
		// handler uses mPopupWindow.
		initTiteView();
		initFragmentTab();
		initPopwindow();
		setUserScore(gameEntity.gameid);

		getBitmap();
	}
	
	/**
	 *  获取游戏的bitmap
	 */
	private void getBitmap(){
		// The same icon URL is also loaded into mGameIcon by initTiteView; this load only produces
		// the share thumbnail file.
		BitmapLoader.getInstance(mContext).loadBitmap(gameEntity.gameicon,
						
			     new BitmapLoader.LoadBitmapLinstener() {

				
				public void onLoadingFailed(Bitmap loaded) {
				}

				public void onLoadingComplete(File file) {
				}

				public void onLoadingComplete(Bitmap loaded) {
					filePath = FileUtils.getFailPath(GameDetailsActivity.this, "briveno/screenshot/");
					fileName = "game_icon.jpg";
					bitmap = loaded;
					Bitmap currentBitmap = bitmap;
					try {
						if (currentBitmap != null) {
							Bitmap bt;
							// Both sides must be at most 500 to keep the bitmap as it is: 400x400
							// is saved unchanged, while 800x400 is scaled to a fixed 300x300
							// without keeping its aspect ratio.
							if (bitmap.getWidth() <= 500 && bitmap.getHeight() <= 500) {
								bt = bitmap;
							} else {
								bt = Bitmap.createScaledBitmap(bitmap, 300, 300, true);
							}
							BitmapUtil.saveFile(bt, fileName, filePath);
							// thumbDataPath is set only after saveFile returns, so an IOException
							// leaves it empty and shareGame will start another load.
							mWXObjectModel.thumbDataPath = filePath + fileName;
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			});
	}
	
	/**
	 * 设置标题信息
	 */
	private void initTiteView(){
		if(gameEntity!=null){
			BitmapLoader.getInstance(mContext, R.drawable.default_game_icon, R.drawable.default_game_icon).loadImageView(mGameIcon, gameEntity.gameicon);
			mGameName.setText(gameEntity.gamename);
			// usercnt is compared as the string "0"; any other value, including null, is shown
			// inside the count sentence.
			if("0".equals(gameEntity.usercnt)){
				mFriend.setText(R.string.gone_friend);
			}else {
				mFriend.setText("有"+gameEntity.usercnt+"个小伙伴正在玩");
			}
		}
	}

	
	/**
	 * 初始化Tab
	 */
	private void initFragmentTab(){
		rankingFragment = new RankingFragment_v3();
		Bundle bundle = new Bundle();
		bundle.putSerializable("gameEntity", gameEntity);
		rankingFragment.setArguments(bundle);
		
		detailsFragment = new DetailsFragment();
		Bundle bundle1 = new Bundle();
		bundle1.putSerializable("gameEntity", gameEntity);
		detailsFragment.setArguments(bundle1);
		
		//检测应用是否安装，如果安装则显示排行Fragment，否则显示详情Fragment
		boolean isInstall = ClientUtil.isInstallApp(mContext,gameEntity.url_scheme);
		if(isInstall) {
			gameEntity.isInstall = 3;
			if("1".equals(gameEntity.qkn_flag)){
				tv_title.setText(R.string.game_ranking);
				rlLayout.setVisibility(View.GONE);
				replaceFragment(true);
			}else {
				tv_title.setText(R.string.game_details_title);
				rlLayout.setVisibility(View.VISIBLE);
				replaceFragment(false);
			}
		}else {
			try {
				if(!TextUtils.isEmpty(gameEntity.file_url)){
					getDownloadState(gameEntity.file_url);
				}
				tv_title.setText(R.string.game_details_title);
				rlLayout.setVisibility(View.VISIBLE);
				replaceFragment(false);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Redraws the button for the installed case; getDownloadState also redraws it itself.
		updateBtnState();
	}
	
	@Override
	public void onAttachFragment(Fragment fragment) {
		super.onAttachFragment(fragment);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * 
	 * 此方法描述的是：  isInstall：true 表示 排行界面       false 表示 详情界面  
	 *
	 */
	private synchronized void replaceFragment(boolean isInstall){
		FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
		
		if(isInstall){
			fragmentTransaction.replace(R.id.realtabcontent, rankingFragment).commitAllowingStateLoss();
		}else {
			fragmentTransaction.replace(R.id.realtabcontent, detailsFragment).commitAllowingStateLoss();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregister();
	}

	/**
	 * With no extras, fromFlag stays 0 and gameEntity stays null.
	 */
	protected void onReNewIntent(Intent intent) {
		Bundle extras = intent.getExtras();
		if (extras != null) {
			fromFlag = extras.getInt("fromFlag");

			if (fromFlag == 0 || fromFlag == 1) {
				gameEntity = (GameEntity) extras.getSerializable("gameEntity");
			} else if (fromFlag == 3) {
				clientId = extras.getInt("clientId");
			}
		}
	}
	
	/**
	 * 获取下载状态
	 */
	@SuppressWarnings("incomplete-switch")
	private void getDownloadState(String url) {
		// The mapping is: a finished package file gives 2, no queued task gives 0, FAILED gives 0,
		// DOWNLOADING or PAUSE gives 1, and FINISHED gives 2. Other states, or a task whose URL
		// differs, leave isInstall as it was.
		Logger.d(TAG, "getDownloadState url:" + url);
		boolean isDownload = DownloadTaskManager.getInstance(mContext).isUrlDownloaded(url);
		Logger.d(TAG, "getDownloadState isDownload:" + isDownload);
		if(isDownload) { //安装包已经下载完成,准备安装
			gameEntity.isInstall = 2;
		} else { //查找下载列表
			DownloadTask downloadTask = DownloadTaskManager.getInstance(
					mContext).queryDownloadTask(url);
			if (downloadTask == null) { //下载列表中没有该安装包,表示安装包还没下载
				gameEntity.isInstall = 0;
			} else if (downloadTask != null) {
				if (downloadTask.getUrl().equals(url)) {
					Logger.d(TAG,"getDownloadState:"+downloadTask.getDownloadState());
					//检查下载列表中安装包下载的进度信息
					switch (downloadTask.getDownloadState()) {
					case FAILED: //下载失败
						gameEntity.isInstall = 0;
						break;
					case DOWNLOADING:  //下载中
					case PAUSE:  //暂停
						gameEntity.isInstall = 1;
						break;
					case FINISHED:  //完成
						gameEntity.isInstall = 2;
						break;
					}
				}
			}
		}
		updateBtnState();
	}
	
	/**
	 * 点击下载
	 */
	private void onDownloadAPK(String url,String title) {
		gameEntity.isInstall = 1;
		updateBtnState();

		Intent intent = new Intent(this,DownLoadService.class);
		intent.putExtra("downloadTask", getDownloadTask(url,title));
		startService(intent);
	}
	
	/**
	 * 构建 DownloadTask,并且设置相关的监听器
	 */
	private DownloadTask getDownloadTask(String url,String title) {
		// The stored file name is derived from the download URL.
		String fileName = DownloadOpenFile.getFileName(url);

		DownloadTask downloadTask = new DownloadTask(url,
				DownloadTaskManager.SDCARD, fileName,title,gameEntity.gameicon,gameEntity.url_scheme);
		// Each callback writes isInstall and then calls updateBtnState, which posts the redraw to
		// the UI thread, so the callbacks can run on any thread.
		DownloadListener downloadListener = new DownloadListener() {

			@Override
			public void onDownloadFinish(final String filepath) {
				gameEntity.isInstall = 2;
				updateBtnState();
				((Activity)mContext).runOnUiThread(new Runnable() {
					public void run() {
						Logger.d(TAG,
								"onDownloadFinish filepath:" + filepath);
						Intent intent = new Intent();
						// The package installer is opened with an ACTION_VIEW intent on the
						// finished file, typed as an Android package archive.
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.setAction(Intent.ACTION_VIEW);
						Uri uri = Uri.fromFile(new File(filepath));
						intent.setDataAndType(uri,
								"application/vnd.android.package-archive");
						GameDetailsActivity.this.startActivity(intent);
					}
				});
			}

			@Override
			public void onDownloadStart() {
				Logger.d(TAG, "onDownloadStart");
				gameEntity.isInstall = 1;
				updateBtnState();
			}

			@Override
			public void onDownloadPause() {
				Logger.d(TAG, "onDownloadPause");
			}

			@Override
			public void onDownloadStop() {
				Logger.d(TAG, "onDownloadStop");
			}

			@Override
			public void onDownloadFail() {
				Logger.d(TAG, "onDownloadFail");
				gameEntity.isInstall = 0;
				updateBtnState();
				// On failure the code returns to 0, so the next tap starts a new download.
				MessageToast.showToast(R.string.download_failed, Toast.LENGTH_SHORT);
			}

			@Override
			public void onDownloadProgress(int finishedSize, int totalSize,
					int speed) {
				gameEntity.isInstall = 1;
				updateBtnState();
			}

		};
		// The listener is registered with the manager for this task object before the task is
		// handed to the service.
		DownloadTaskManager.getInstance(mContext).registerListener(downloadTask,
				downloadListener);
		Logger.d(TAG, "getInstance");
		// The task is marked START before it is returned and sent to the service.
		downloadTask.setDownloadState(DownloadState.START);
		
		return downloadTask;
	}
	
	/**
	 * 更新下载，安装，试玩按钮状态
	 */
	private void updateBtnState() {
		((Activity)mContext).runOnUiThread(new Runnable() {
			public void run() {
				switch (gameEntity.isInstall) {
				case 0: //未安装（将要开始下载）
					tvOption.setText(R.string.download);
					tvOption.setBackgroundResource(R.drawable.btn_blue_round_selector);
					break;
				case 1: //正在下载
					tvOption.setText(R.string.downloading);
					tvOption.setBackgroundResource(R.drawable.btn_blue_round_selector);
					break;
				case 2:  //已经下载完成，可以进行安装
					tvOption.setText(R.string.install);
					tvOption.setBackgroundResource(R.drawable.btn_green_round_selector);
					break;
				case 3:  //已经安装，可以进行游戏
					tvOption.setText(R.string.play_game);
					// Only the text appearance is changed here, so the background set by an
					// earlier state stays in place.
					tvOption.setTextAppearance(mContext, R.style.Button_Blue_Round);
					break;
				}
			}
		});
	}
	
	/**
	 * 广播接收者：监听应用的安装、替换和卸载
	 *
	 */
	class RefreshFriendUI extends BroadcastReceiver {  
  
        /**
         * The scheme-specific part of the data URI is the package name; for example,
         * package:com.example.game gives "com.example.game". It is compared with url_scheme, which
         * this screen uses as the game's package name.
         */
        public  void onReceive(Context context, Intent intent) {  
        	Logger.d(TAG,"getAction:"+intent.getAction());
        	// gameEntity is still null, for example, while a flag-3 fetch is pending, so
        	// broadcasts are ignored until it arrives.
        	if (gameEntity == null) {
        		return;
        	}
            // Repeats the installed branch of initFragmentTab, so a game installed while this
            // screen is open switches to ranking when qkn_flag is "1".
            if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED) || intent.getAction().equals(Intent.ACTION_PACKAGE_REPLACED)) {  
                    String packageName = intent.getData().getSchemeSpecificPart();
                    Logger.d(TAG, "packageName:" + packageName);
                    
                    if(packageName.equals(gameEntity.url_scheme)){
                    	gameEntity.isInstall = 3;
                    	updateBtnState();
                    	if("1".equals(gameEntity.qkn_flag)){
                    		tv_title.setText(R.string.game_ranking);
                    		rlLayout.setVisibility(View.GONE);
                    		replaceFragment(true);
                    	}else {
                    		tv_title.setText(R.string.game_details_title);
                    		rlLayout.setVisibility(View.VISIBLE);
                    		replaceFragment(false);
                    	}
                    }
            } else if(intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)) {
                    String packageName = intent.getData().getSchemeSpecificPart();
                    if(packageName.equals(gameEntity.url_scheme)){
                    	String url = gameEntity.file_url;
                		boolean isDownload = DownloadTaskManager.getInstance(mContext).isUrlDownloaded(url);
                		if(isDownload) { //安装包已经下载完成,准备安装
                			gameEntity.isInstall = 2;
                			updateBtnState();
                		} else {
                			gameEntity.isInstall = 0;
                			updateBtnState();
                		}
                    	tv_title.setText(R.string.game_details_title);
                		rlLayout.setVisibility(View.VISIBLE);
            			Logger.d(TAG, "onReceive REMOVED mTabHost:");
            			replaceFragment(false);
                    }
            }
        }
        
	}  

	/**
	 * Called from onDestroy; the receiver must have been registered in onCreate, because
	 * unregistering an unknown receiver throws IllegalArgumentException.
	 */
	public void unregister() {
		mContext.unregisterReceiver(installUi);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key sets the same result as the back button before finishing; the method
		// returns false for every key.
		if(keyCode== KeyEvent.KEYCODE_BACK){
			this.setResult(RESULT_GAMECENTER);
			this.finish();
		}
		return false;
	}
	
	/**
	 * getBitmap loads asynchronously, so when no thumbnail was saved the bitmap check below can
	 * still fail and a later tap is needed.
	 */
	private void shareGame(){
		if (gameEntity != null) {
			if(TextUtils.isEmpty(mWXObjectModel.thumbDataPath)){
				getBitmap();
			}
			if (bitmap != null) {
				// ShareOauthUtil is built once, so the share text is fixed by the first share; a
				// missing record shares rank 0.
				if(null==shareUtil){
					mWXObjectModel.title = "分享我的排行";
					mWXObjectModel.type = "game_rank";
					mWXObjectModel.webpageUrl = getString(R.string.share_qiekenao_url);
					if(gameEntity.record==null){
						mWXObjectModel.contentWechat = String.format(getString(R.string.share_game_ranking),
								gameEntity.gamename, 0, Users.nickname, Users.getUserid(mContext));
						mWXObjectModel.contentWeibo = String.format(getString(R.string.share_game_ranking),
								gameEntity.gamename, 0, Users.nickname, Users.getUserid(mContext));

					}else{
						mWXObjectModel.contentWechat = String.format(getString(R.string.share_game_ranking),
								gameEntity.gamename, gameEntity.record.myrank, Users.nickname, Users.getUserid(mContext));
						mWXObjectModel.contentWeibo = String.format(getString(R.string.share_game_ranking),
								gameEntity.gamename, gameEntity.record.myrank, Users.nickname, Users.getUserid(mContext));
					}
					shareUtil = new ShareOauthUtil(mContext, getIntent(), mWXObjectModel);
				}
				
				shareUtil.showDialog();
			}
		}
	}

	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			//设置返回结果
			this.setResult(RESULT_GAMECENTER);
			finish();
			break;
		case R.id.btn_option: //分享
			//点击上方的分享按钮
			shareGame();
			break;
		case R.id.go_download_or_go_game: //下载  安装 或者试玩
			if(gameEntity!=null){
				// An html5_flag of "1" opens the web game whatever the install code is.
				if(gameEntity.html5_flag.equals("1")){
					Html5GameActivity.actionLaunch(mContext, gameEntity.openurl, 0);
					break;
				}
				// Code 0 starts a download when a URL and a network are present, code 1 ignores
				// taps, code 2 installs the saved file, and code 3 opens the installed app and
				// closes this screen.
				switch (gameEntity.isInstall) {
				case 0:  //	未安装（将要开始下载）
					if (!TextUtils.isEmpty(gameEntity.file_url)) {
						if (NetworkUtil.isHasNetWork(mContext)) {
							onDownloadAPK(gameEntity.file_url, gameEntity.gamename);
							taskDownloadLog();
						} else {
							MessageToast.showToast(R.string.network_error,
									Toast.LENGTH_SHORT);
						}

					} else {
						MessageToast.showToast(
								getResources().getString(R.string.not_game_address),
								Toast.LENGTH_SHORT);
					}
					break;
				case 1:  //正在下载
					break;
				case 2:	 //	已经下载完成
					try {
						DownloadOpenFile.install(gameEntity.file_url);
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case 3:	//	已经安装
					tvOption.setText(R.string.play_game);
					tvOption.setBackgroundResource(R.drawable.btn_green_round_selector);
					if(!TextUtils.isEmpty(gameEntity.url_scheme)){
						ClientUtil.openOtherAPK_isBackground(mContext,gameEntity.url_scheme); //打开另一个应用
						finish();
					}
					break;
				}
				
			}
			break;
			
		// Each menu entry dismisses the popup and resets the menu icon before acting.
		case R.id.tv_game_pk: //游戏约战
			mPopupWindow.dismiss();
			btn_Ok.setImageResource(R.drawable.v2_home_menu_close);
			GameFriendOngoingPKActivity.actionLaunch(mContext, gameEntity);
			break;
		case R.id.tv_game_dock: //游戏加油站
			mPopupWindow.dismiss();
			btn_Ok.setImageResource(R.drawable.v2_home_menu_close);
			GameCenterDockActivity.actionLaunch(mContext, gameEntity);
			break;
		case R.id.ll_menu_bg:
			mPopupWindow.dismiss();
			btn_Ok.setImageResource(R.drawable.v2_home_menu_close);
			break;
		case R.id.btn_ok: //点击弹出菜单
			// This only opens the menu; it is closed by dismissal, by a menu entry or by the
			// backdrop click.
			if (!mPopupWindow.isShowing()) {
				mPopupWindow.showAsDropDown(titleView);
				// 点击的时候，设置状态为打开
				btn_Ok.setImageResource(R.drawable.v2_home_menu_open);
			}
			break;
		default:
			break;
		}
	}

	
	/**
	 * 获取对应id游戏的信息
	 */
	public void taskGameInfo(final int id) {
		String s = id+"";
		String cliend = id+"";
		isShowDialog(true);
		GameCenterApi.getInstance(mContext).info("", cliend,
				new ResultCallback<GameEntity>() {

					@Override
					public void onEntitySuccess(Result<GameEntity> entity) {
						isShowDialog(false);
						if (entity.data!=null) {
							gameEntity = entity.data;
							gameEntity.isInstall = 3;
							initView();
						}
					}

					@Override
					public void onEntityError(Result<GameEntity> entity) {
						isShowDialog(false);
						MessageToast.showToast(entity.error_msg, Toast.LENGTH_SHORT);
					}

					@Override
					public void onException(Result<GameEntity> result) {
						Logger.i(TAG, "onException------->");
						isShowDialog(false);
						Toast.makeText(mContext,
								mContext.getResources().getString(R.string.network_error),
								Toast.LENGTH_SHORT).show();
					}

				});
	}
	
	/**
	 * 游戏最高分
	 * 
	 */
	public void setUserScore(String id) {
		// Requests the user's record for this game with a size of "20". On success, maxscore is
		// saved under gameEntity.gameid parsed as an int, so that id must be a decimal integer
		// string.
		String userid = Users.getUserid(mContext);
		String gameid = id;
		String size = "20";
		GameCenterApi.getInstance(mContext).record(userid, gameid, "", size,
				new ResultCallback<Record>() {

					@Override
					public void onEntitySuccess(Result<Record> entity) {
						if (entity.data!=null) {
							// 保存最高分数
							Users.setMaxScore(
									mContext,
									Integer.valueOf(gameEntity.gameid),
									entity.data.maxscore);
						}
					}

					@Override
					public void onEntityError(Result<Record> entity) {
						MessageToast.showToast(entity.error_msg, Toast.LENGTH_SHORT);
					}

					@Override
					public void onException(Result<Record> result) {
					}

				});
	}
	
	/**
	 * 游戏下载记录
	 */
	private void taskDownloadLog() {
		// Only flags 0 and 1 fill the type and gameid fields; the version code and phone name are
		// always set.
		LogApi.ParamDownload param = new LogApi.ParamDownload();
		param.userid = Users.getUserid(mContext);
		if (fromFlag == 0 || fromFlag == 1) {
			param.type = "gamecenter_info";
			param.gameid = gameEntity.gameid;
		}
		param.versioncode = ClientUtil.getVersionCode(this) + "";
		param.phonename = DeviceUtil.getPN() + "";
	}
}
