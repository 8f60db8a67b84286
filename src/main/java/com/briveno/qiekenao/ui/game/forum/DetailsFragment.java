/*
 * Shows one game's forum detail page as a pull-to-refresh list. Its only rows are a placeholder
 * header and a footer holding the game's name, icon, description, screenshots and an action
 * button. onCreate reads position, forum and id from the arguments. initView then fetches the
 * forum by id when none was passed, and the game detail by the forum's game id. That detail fills
 * the footer and sets games.isInstall, a code from 0 to 3 (download, downloading, install, play).
 * updateBtnState and the button click both switch on this code, and the download listeners change
 * it as a download moves on.
 */
package com.briveno.qiekenao.ui.game.forum;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.briveno.qiekenao.R;
import com.briveno.qiekenao.adapter.GalleryViewPagerAdapter;
import com.briveno.qiekenao.ui.common.download.DownLoadService;
import com.briveno.qiekenao.ui.common.download.DownloadListener;
import com.briveno.qiekenao.ui.common.download.DownloadOpenFile;
import com.briveno.qiekenao.ui.common.download.DownloadState;
import com.briveno.qiekenao.ui.common.download.DownloadTask;
import com.briveno.qiekenao.ui.common.download.DownloadTaskManager;
import com.briveno.qiekenao.ui.widget.ExpandListView;
import com.briveno.qiekenao.ui.widget.MessageToast;
import com.briveno.qiekenao.util.ClientUtil;
import com.briveno.qiekenao.util.NetworkUtil;
import com.briveno.qiekenao.util.UserHelper;
import common.util.Logger;
import com.briveno.qknbasic.api.ForumApi;
import com.briveno.qknbasic.api.GamesApi;
import com.briveno.qknbasic.api.LogApi;
import com.briveno.qknbasic.api.base.ResultCallback;
import com.briveno.qknbasic.api.entity.Forum;
import com.briveno.qknbasic.api.entity.Games;
import com.briveno.qknbasic.bitmap.BitmapLoader;

import common.http.entry.Result;

import java.io.File;
import java.util.ArrayList;

public class DetailsFragment extends ScrollTabHolderFragment {
	private static final String TAG = DetailsFragment.class.getSimpleName();
	private static final String ARG_POSITION = "position";
	private Context mContext;
	private int mPosition;
	private View view;
	private View mFooterView, placeHolderView;
	private FootHolderView holder;
	private ExpandListView mListView;
	/**
	 * True while the description is cut to five lines, so the next tap on the more button expands
	 * it. False when the text is expanded or was never cut.
	 */
	private boolean showMoreFlag;
	/**
	 * Forum id from the arguments. It is used to fetch the forum when none was passed, and again
	 * on pull refresh while gameid is still 0.
	 */
	private int id;
	private Forum forum;
	private Games games;
	/**
	 * Set on the first download start, so the download log and the refresh broadcast go out once
	 * per fragment instance.
	 */
	private boolean isFirstDown;
	/**
	 * Set only when taskInfo succeeds. It stays 0 when a forum was passed in, so a pull refresh
	 * then requests the forum again by id.
	 */
	private int gameid;
	private int fromFlag;
	/**
	 * The refresh listener is stored only on this instance, not in the bundle. A fragment rebuilt
	 * from its arguments alone therefore has none, and onHeadRefresh skips that callback.
	 */
	public static Fragment actionLaunch(int position, Forum forum, int id,
			GameForumActivitys.IZOnRefreshListener refreshListener) {
		DetailsFragment f = new DetailsFragment();
		f.refreshHeadListener = refreshListener;
		Bundle b = new Bundle();
		b.putInt(ARG_POSITION, position);
		b.putSerializable("forum", forum);
		b.putInt("id", id);
		f.setArguments(b);
		return f;
	}
	private GameForumActivitys.IZOnRefreshListener refreshHeadListener;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		mContext = getActivity();		
		mPosition = getArguments().getInt(ARG_POSITION);
		forum = (Forum) getArguments().getSerializable("forum");
		id = getArguments().getInt("id");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.layout_listview, null);
		mListView =  (ExpandListView) view.findViewById(R.id.mListView);
		mListView.setonRefreshListener(refreshListener, true, false);
		// Both views are inflated against the list for its layout params but not attached (false).
		// initView attaches them through addHeaderView and addFooterView.
		placeHolderView = inflater.inflate(R.layout.view_header_placeholder,mListView,false);
		mFooterView = inflater.inflate(R.layout.activity_game_forum_detailview,mListView,false);
		// The holder binds from the footer, not from view, because the game widgets' ids live in
		// the footer layout.
		holder = new FootHolderView(mFooterView);
		ButterKnife.inject(this,view);
		initView();
		return view;
	}
	private void initView() {
		holder.tvOption.setOnClickListener(onClickListener);
		holder.tvMore.setOnClickListener(onClickListener);
		// Header and footer are added before setAdapter. With no items, the adapter's layout id 0
		// is never inflated, so the list shows only these two views.
		mListView.addHeaderView(placeHolderView);
		mListView.addFooterView(mFooterView);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(mContext, 0);
		mListView.setAdapter(adapter);
		
		//网络请求
		if(forum==null){
			taskInfo(id);
		}else{
			taskGameDetal(forum.gameid);
		}
		
	}
	/**
	 * 论坛详情
	 */
	private void taskInfo(int id){
		ForumApi.getInstance(mContext).info(id, 0, new ResultCallback<Forum>() {
			@Override
			public void onException(Result<Forum> e) {
				MessageToast.showToast(R.string.network_error, Toast.LENGTH_SHORT);
			}
			@Override
			public void onEntitySuccess(Result<Forum> entity) {
				if(entity.data!=null){
					forum = entity.data;
					gameid = forum.gameid;
					taskGameDetal(forum.gameid);
				}
			}
			@Override
			public void onEntityError(Result<Forum> err) {
				MessageToast.showToast(err.error_msg, Toast.LENGTH_SHORT);
			}
		});
	}

	/**
	 * 论坛游戏详情
	 */
	public void taskGameDetal(int gameid){
		GamesApi.getInstance(mContext).detail(gameid+"","", new ResultCallback<Games>() {
			@Override
			public void onException(Result<Games> e) {
				mListView.onRefreshHeadComplete();
				Toast.makeText(DetailsFragment.this.mContext,DetailsFragment.this.mContext.getResources().getString(R.string.network_error), Toast.LENGTH_SHORT).show();
			}
			@Override
			public void onEntitySuccess(Result<Games> entity) {
				mListView.onRefreshHeadComplete();
				if(entity.data!=null){
					games  = entity.data;
					initGameView(DetailsFragment.this.games);
				}
			}
			@Override
			public void onEntityError(Result<Games> err) {
				mListView.onRefreshHeadComplete();
				MessageToast.showToast(err.error_msg,Toast.LENGTH_SHORT);
			}
		});
	}

	/**
	 * isInstall is settled before the button is drawn: 3 when an app for the schemes is installed,
	 * otherwise whatever getDownloadState finds. The background chosen next depends only on
	 * whether file_url is empty.
	 */
	private void initGameView(Games games) {
		boolean isInstall = ClientUtil.isInstallApp(mContext,games.schemes);
		if (isInstall) {
			games.isInstall = 3;
		} else {
			getDownloadState(games.file_url);// 判断下载状态
		}
		updateBtnState();
		if(TextUtils.isEmpty(games.file_url)){
			holder.tvOption.setBackgroundResource(R.drawable.v2_un_download_icon);
		}else{
			holder.tvOption.setBackgroundResource(R.drawable.btn_download_selector);
		}
		holder.mGameName.setText(games.gamename);
		holder.mGameFriend.setText("有"+games.friendcnt+mContext.getResources().getString(R.string.x_friend_2));
		BitmapLoader.getInstance(mContext, R.drawable.default_game_icon,
				R.drawable.default_game_icon).loadImageView(holder.mGameIcon,
						games.gameicon);
		holder.gameDescription.setText(games.description);
		// MyOpenTask does no real background work. It only defers the line-count check to
		// onPostExecute, after the description text has been set.
		new MyOpenTask().start();
		
		// The page list is rebuilt on each load. With no screenshots the method returns here, and
		// the pager keeps any adapter it already had.
		mViews = new ArrayList<View>();
		if(games.screenlist==null || games.screenlist.size()==0){
			return;
		}
		for (String screen : games.screenlist) {
			View view = LayoutInflater.from(mContext).inflate(R.layout.game_introduce_image_view, null);
			ImageView image = (ImageView) view.findViewById(R.id.iv_game_image);
			BitmapLoader.getInstance(mContext,R.drawable.default_image,R.drawable.default_image).loadImageView(image, screen);
			mViews.add(view);
		}
		GalleryViewPagerAdapter mViewPagerAdapter = new GalleryViewPagerAdapter(mViews);
		holder.mViewPager.setAdapter(mViewPagerAdapter);
	}

	private ArrayList<View> mViews;

	/**
	 * Maps the download manager's record for url to isInstall. A completed download gives 2.
	 * Otherwise a missing task gives 0, DOWNLOADING or PAUSE give 1, FINISHED gives 2, FAILED
	 * gives 0, and any other state keeps the old value. An exception from the query is swallowed
	 * and leaves isInstall unchanged. The button is redrawn in every case.
	 */
	private void getDownloadState(String url) {
		boolean isDownload = DownloadTaskManager.getInstance(mContext).isUrlDownloaded(url);
		if(isDownload){
			games.isInstall = 2;
		}else{
			try {
				DownloadTask downloadTask = DownloadTaskManager.getInstance(mContext).queryDownloadTask(url);
				if(downloadTask == null){
					games.isInstall = 0;
				}else if(downloadTask != null && downloadTask.getUrl().equals(url)){
					Logger.d(TAG, "getDownloadState:"+downloadTask.getDownloadState());
					switch (downloadTask.getDownloadState()) {
						case DOWNLOADING:
						case PAUSE:
							games.isInstall = 1;
							break;
						case FINISHED:
							games.isInstall = 2;
							break;
						case FAILED:
							games.isInstall = 0;
							break;
						default:
							break;
					}
				}
			}catch(Exception e) {}
		} 
		updateBtnState();
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.go_download_or_go_game:
				if(DetailsFragment.this.games==null){
					MessageToast.showToast(DetailsFragment.this.mContext.getResources().getString(R.string.not_game_address),Toast.LENGTH_SHORT);
					return;
				}
				// For example, 0 with an http(s) .apk url and a network starts a download. 1
				// ignores the tap, 2 passes the file to DownloadOpenFile.install, and 3 launches
				// an installed app.
				switch (DetailsFragment.this.games.isInstall) {
					case 0:
						if (!TextUtils.isEmpty(DetailsFragment.this.games.file_url)) {
							if (NetworkUtil.isHasNetWork(mContext)) {
								onDownloadAPK(DetailsFragment.this.games.file_url, DetailsFragment.this.games.gamename);
							}else{
								MessageToast.showToast(DetailsFragment.this.mContext.getResources().getString(R.string.network_error), Toast.LENGTH_SHORT);
							}
						}else{
							MessageToast.showToast(DetailsFragment.this.mContext.getResources().getString(R.string.not_game_address),Toast.LENGTH_SHORT);
						}
						break;
					case 1:
						break;
					case 2:
						try {
							DownloadOpenFile.install(DetailsFragment.this.games.file_url);
						} catch (Exception e) {
							e.printStackTrace();
						}
						break;
					case 3:
						DetailsFragment.this.holder.tvOption.setText(R.string.play_game);
						DetailsFragment.this.holder.tvOption.setBackgroundResource(R.drawable.btn_green_round_selector);
						
						// Opens the first scheme found installed and finishes the host activity.
						// The break exits only the for loop.
						for (String sheme : games.schemes) {
							if(ClientUtil.isInstallApp(mContext,sheme)){
								ClientUtil.openOtherAPK_isBackground(mContext,sheme);
								((Activity)mContext).finish();
								break;
							}
						}
						break;
					default:
						break;
				}
				break;
			case R.id.tv_more:
				// When the text is cut (true), it expands to unlimited lines and the button shows
				// unshow_more. Otherwise the text is cut back to five lines and the button shows
				// show_more.
				if(showMoreFlag){
					showMoreFlag = false;
					holder.gameDescription.setMaxLines(Integer.MAX_VALUE);
					holder.tvMore.setText(mContext.getResources().getString(R.string.unshow_more));
				}else{
					showMoreFlag = true;
					holder.gameDescription.setMaxLines(5);
					holder.tvMore.setText(mContext.getResources().getString(R.string.show_more));
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 下载APK
	 * @param url
	 * @param title
	 */
	private void onDownloadAPK(String url,String title) {
		Intent service = new Intent(mContext,DownLoadService.class);
		DownloadTask downloadTask = getDownloadTask(url,title);
		if (downloadTask != null) {
			service.putExtra("downloadTask", downloadTask);
			mContext.startService(service);
		}
	}
	/**
	 * runOnUiThread lets the download listener callbacks call this from any thread. The code is
	 * read when the runnable runs, so games must be non-null then. Values 0 to 3 map to text and
	 * background; any other value leaves the button unchanged.
	 */
	private void updateBtnState() {
		((Activity)mContext).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				switch (DetailsFragment.this.games.isInstall) {
				case 0:
					DetailsFragment.this.holder.tvOption.setText(R.string.download);
					DetailsFragment.this.holder.tvOption.setBackgroundResource(R.drawable.btn_blue_round_selector);
					break;
				case 1:
					DetailsFragment.this.holder.tvOption.setText(R.string.downloading);
					DetailsFragment.this.holder.tvOption.setBackgroundResource(R.drawable.btn_blue_round_selector);
					break;
				case 2:
					DetailsFragment.this.holder.tvOption.setText(R.string.install);
					DetailsFragment.this.holder.tvOption.setBackgroundResource(R.drawable.btn_green_round_selector);
					break;
				case 3:
					DetailsFragment.this.holder.tvOption.setText(R.string.play_game);
					DetailsFragment.this.holder.tvOption.setBackgroundResource(R.drawable.btn_green_round_selector);
					break;
				default:
					break;
				}
			}
		});
	}
	/**
	 * 设置下载信息
	 * @param url
	 * @param title
	 * @return
	 */
	private DownloadTask getDownloadTask(String url,String title){
		DownloadTask downloadTask = null;
		// Created here so the listener's onDownloadStart can broadcast it.
		final Intent refreshIntent = new Intent("refresh_new_download");
		String fileName = DownloadOpenFile.getFileName(url);
		if ((!URLUtil.isHttpsUrl(url) && !URLUtil.isHttpUrl(url)) || TextUtils.isEmpty(fileName) || TextUtils.isEmpty(url)) {
			MessageToast.showToast(R.string.no_download_address, Toast.LENGTH_SHORT);
			return downloadTask;
		}
		if(TextUtils.isEmpty(url)||(url.endsWith(".apk"))){
			String schemes = "";
			for (String scheme : games.schemes) {
				schemes += scheme+",";
			}
			downloadTask = new DownloadTask(url, DownloadTaskManager.SDCARD,fileName,title,games.gameicon,schemes);
			DownloadListener downloadListener = new DownloadListener() {
					@Override
					public void onDownloadFinish(final String filepath) {
						DetailsFragment.this.games.isInstall =  2;
						updateBtnState();
						((Activity)mContext).runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Logger.d(TAG, "onDownloadFinish filepath:" + filepath);
								Intent intent = new Intent();
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								intent.setAction(Intent.ACTION_VIEW);
								Uri uri = Uri.fromFile(new File(filepath));
								intent.setDataAndType(uri,"application/vnd.android.package-archive");
								DetailsFragment.this.mContext.startActivity(intent);
							}
						});
					}
					@Override
					public void onDownloadStart() {
						Logger.d(TAG, "onDownloadStart");
						if(!isFirstDown){
							taskDownloadLog();
							isFirstDown = true;
							mContext.sendBroadcast(refreshIntent);
						}
						DetailsFragment.this.games.isInstall =  1;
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
						DetailsFragment.this.games.isInstall =  0;
						updateBtnState();
						MessageToast.showToast(R.string.download_failed, Toast.LENGTH_SHORT);
					}
					@Override
					public void onDownloadProgress(int finishedSize, int totalSize,
							int speed) {
						
						DetailsFragment.this.games.isInstall =  1;
						updateBtnState();
					}
			};
			DownloadTaskManager.getInstance(mContext).registerListener(downloadTask, downloadListener);
			Logger.d(TAG, "getInstance");
			// The task leaves here in the START state, and onDownloadAPK hands it to the service.
			downloadTask.setDownloadState(DownloadState.START);
		}else{
			String type = "forum_info";
			DownloadOpenFile.startBrower(mContext, url,type,games.gameid,"");
			return downloadTask;
		}
		return downloadTask;
	}
	/**
	 * Holds the footer widgets; the generated injector binds them in the constructor.
	 */
	class FootHolderView{
		@InjectView(R.id.game_name)
		TextView mGameName;
		@InjectView(R.id.introduce_content)
		TextView gameDescription;
		@InjectView(R.id.tv_more)
		TextView tvMore;
		@InjectView(R.id.mViewPager)
		ViewPager mViewPager;
		@InjectView(R.id.game_friend)
		TextView mGameFriend;
		@InjectView(R.id.ll_game_detail)
		LinearLayout llDetail;
		@InjectView(R.id.game_image)
		ImageView mGameIcon;
		@InjectView(R.id.go_download_or_go_game)
		TextView tvOption;
		
		public FootHolderView(View view){
			ButterKnife.inject(this, view);
		}
	}
	/**
	 * 请求刷新
	 */
	private ExpandListView.OnRefreshListener refreshListener = new ExpandListView.OnRefreshListener() {
		@Override
		public void onHeadRefresh() {
			if(gameid==0){
				taskInfo(id);
			}else{
				taskGameDetal(gameid);
			}
			if(refreshHeadListener != null){
				refreshHeadListener.onRefresh();
			}
		}

		@Override
		public void onFootRefresh() {
		}
		@Override
		public void onScrollListener(int firstitem, int visibleitem,
				int totalitem) {
		}
		@Override
		public void onItemClickListener(View v, int position) {
		}
	};

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Gives the list the base class's scroll tab holder and this page's position.
		mListView.setScrollTabHolder(mScrollTabHolder);
		mListView.setPagePostion(mPosition);
	}
	@Override
	public void adjustScroll(int scrollHeight) {
		// A zero scroll is ignored once the first visible row is at least 1, so a list already
		// scrolled keeps its place. Otherwise row 2 is set scrollHeight pixels from the top; 120
		// puts its top at 120 px.
		if (scrollHeight == 0 && mListView.getFirstVisiblePosition() >= 1)
			return;
		mListView.setSelectionFromTop(2, scrollHeight);
	}
	private class MyOpenTask extends AsyncTask<Integer, Integer, Integer>{
		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
		public void start() {
			execute(0);
		}
		
		@Override
		protected Integer doInBackground(Integer... params) {
			return 1;
		}
		
		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// Read in onPostExecute, after the text was set. Five or more lines (8, say) cut the
			// text to exactly five, show the more button and set showMoreFlag to true. Fewer lines
			// leave the button as the layout has it.
			int linecount = holder.gameDescription.getLineCount();
			if(linecount>=5){
				showMoreFlag = true;
				holder.gameDescription.setLines(5);
				holder.tvMore.setVisibility(View.VISIBLE);
				holder.tvMore.setText(mContext.getResources().getString(R.string.show_more));
			}
		}
	}
	@Override
	public void onDestroy(){
		super.onDestroy();
		ButterKnife.reset(mContext);
	}
	/**
	 * 下载统计
	 */
	private void taskDownloadLog() {
		LogApi.ParamDownload param = new LogApi.ParamDownload();
		param.userid = UserHelper.mUser.userid;
		param.type = "forum_info";
		param.gameid = games.gameid;
		// no tribe here; a null value would stop the request from being encoded
		param.circleid = "";
		LogApi.getInstance(mContext).download(param, new ResultCallback<Void>() {
			@Override
			public void onException(Result<Void> e) {
			}

			@Override
			public void onEntitySuccess(Result<Void> entity) {
			}

			@Override
			public void onEntityError(Result<Void> err) {
			}
		});
	}
	
}
