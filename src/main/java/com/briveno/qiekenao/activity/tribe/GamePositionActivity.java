/*
 * Shows one circle's game page: a title from the circle name, a back button, an option button that
 * opens the game details screen, and a ViewPager of tabs that GamePositionViewPagerAdapter builds
 * from the circle. The circle arrives as the serializable "circle" extra. actionLaunch puts it
 * there and onNewIntent reads it; onCreate calls onNewIntent before any view uses mCircle.
 * downloadApk first posts a download log through GameApi, then opens the given URL in a viewing
 * activity, or shows a toast when the URL is empty. On destroy, the tab pages at index 1 and 2 are
 * told to unregister their broadcast receivers.
 */
package com.briveno.qiekenao.activity.tribe;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.briveno.qiekenao.R;
import com.briveno.qiekenao.ui.BaseFragmentActivity;
import com.briveno.qiekenao.activity.game.GameDetailsActivity;
import com.briveno.qiekenao.adapter.GamePositionViewPagerAdapter;
import com.briveno.qiekenao.util.Messager;
import com.briveno.qiekenao.util.Users;
import com.briveno.qiekenao.ui.widget.MessageToast;
import com.briveno.widget.ViewPagerTabTitle;

import common.api.ResultCallback;
import common.api.impl.GameApi;
import common.api.impl.entity.Circle;
import common.api.impl.entity.Result;
import common.util.ICancelable;
import com.briveno.qknbasic.api.entity.GameEntity;

/**
 * 游戏信息
 */
public class GamePositionActivity extends BaseFragmentActivity {

	private static final String TAG = GamePositionActivity.class.getSimpleName();
	private Button mBtnBack;
	private Button mBtnOption;
	private Button mBtnOk;

	private TextView mTvTitle;

	private ViewPagerTabTitle mTabTitle;

	private ViewPager mViewPager;
	private GamePositionViewPagerAdapter mViewPagerAdapter;
	private Circle mCircle;


	/**
	 * Starts this screen for the given circle; the "circle" key must match the one onNewIntent
	 * reads.
	 */
	public static void actionLaunch(Context context, Circle circle) {
	    Intent i = new Intent(context, GamePositionActivity.class);
	    Bundle bundle = new Bundle();
		bundle.putSerializable("circle", circle);
	    i.putExtras(bundle);
	    context.startActivity(i);
    }
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before the views are set up, because the title, the option button and the pager
		// adapter all read the mCircle filled in here.
		onNewIntent(getIntent());
		setContentView(R.layout.activity_game_position);

		mTvTitle = (TextView) findViewById(R.id.tv_title);
		mBtnBack = (Button) findViewById(R.id.btn_back);
		mBtnOption = (Button) findViewById(R.id.btn_option);
		mBtnOk = (Button) findViewById(R.id.btn_ok);

		mTabTitle = (ViewPagerTabTitle) findViewById(R.id.tab_title);
		mViewPager = (ViewPager) findViewById(R.id.view_pager);

		mBtnBack.setVisibility(View.VISIBLE);
		mBtnOption.setVisibility(View.VISIBLE);
		mBtnOption.setBackgroundResource(R.drawable.btn_download_selector);
		mBtnOk.setVisibility(View.GONE);

		// Concatenating with an empty string turns a null name into the text "null" instead of
		// throwing.
		mTvTitle.setText(""+mCircle.circlename);
		mBtnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mBtnOption.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Without an app id there is no game to open, so a toast is shown instead.
				if(mCircle.appinfo.appid == null){
					MessageToast.showToast(getResources().getString(R.string.not_game_address), Toast.LENGTH_SHORT);
				}else{
					// The game details screen opens on the game with this id.
					GameEntity game = new GameEntity();
					game.gameid = mCircle.appinfo.appid;
					GameDetailsActivity.actionLaunch(mContext, game, 0);
				}
			}
		});
		mViewPagerAdapter = new GamePositionViewPagerAdapter(this, getLayoutInflater(),mCircle);
		mViewPager.setAdapter(mViewPagerAdapter);
		// The tab strip takes its titles and page switching from the pager, so it is bound after
		// the adapter is set.
		mTabTitle.setViewPager(mViewPager);

	}


	/**
	 * The circle is read only when extras exist; otherwise mCircle keeps its previous value, which
	 * is null on first creation.
	 */
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				mCircle = (Circle) intent.getSerializableExtra("circle");
			}
		}
	}

	/**
	 * Gives each tab button the tab background and keeps its title on one line; the title,
	 * position and count arguments are not used.
	 */
	public void onCreateItem(RadioButton item, String title, int position,
			int count) {
		item.setBackgroundResource(R.drawable.game_position_bg_selector);
		item.setSingleLine();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
        // The friends-tribe page at index 1 registers a broadcast receiver in its constructor, and
        // it is removed here; the page at index 2 is asked to do the same.
        if (mViewPagerAdapter!=null && mViewPagerAdapter.mBottomItems!=null && mViewPagerAdapter.mBottomItems.length>0) {
		      ((GamePositionFriendsTribe)mViewPagerAdapter.mBottomItems[1]).unRegisterReceiver();
		}
        ((GamePositionGamePier)mViewPagerAdapter.mBottomItems[2]).unRegisterReceiver();
       
	}

	// 下载应该提交log
	public void downloadApk(String url) {
		// The log request is sent before the URL check, so a download attempt is logged even when
		// there is no address.
		taskDownloadLog();

		if(TextUtils.isEmpty(url)){
			Messager.showToast(mContext, getResources().getString(R.string.not_game_address), Toast.LENGTH_SHORT);
		}else {
			Uri uri = Uri.parse(url);
			// ACTION_VIEW hands the URL to whichever installed app handles it.
			Intent it = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(it);
		}
	}

	/**
	 * Callback for the download log; it adds a toast on a network exception and leaves every other
	 * outcome to the base class.
	 */
	private ResultCallback<Result<Void>> logListener = new ResultCallback<Result<Void>>() {

		@Override
		public void onCanceled() {

		}

		@Override
		protected void onEntityNull() {
			super.onEntityNull();
		}

		@Override
		protected void onEntityError(Result<Void> entity) {
			super.onEntityError(entity);
		}

		@Override
		protected void onEntitySuccess(Result<Void> entity) {
			super.onEntitySuccess(entity);

		}

		@Override
		protected void onException(Exception e, ICancelable... cancelables) {
			super.onException(e, cancelables);
			Messager.showToast(mContext,
					getResources().getString(R.string.network_error),
					Toast.LENGTH_SHORT);
		}
	};

	/**
	 * Builds the log from the stored circle (its id, the app key id and the app URL) plus the
	 * current access token; the activity itself is passed as the last argument to
	 * GameApi.download.
	 */
	private void taskDownloadLog() {
		GameApi.ParamDownload param = new GameApi.ParamDownload();
		param.access_token = Users.getAccessToken(this);
		param.circleid = mCircle.circleid;
		param.keyid = mCircle.appinfo.keyid;
		param.downloadurl = mCircle.appinfo.appurl;

		GameApi.download(param, logListener, this);
	}


}
