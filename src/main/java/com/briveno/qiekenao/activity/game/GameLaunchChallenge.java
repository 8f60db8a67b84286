/*
 * Lets the user pick an installed game and then a friend to challenge in it. onCreate reads gameid
 * and fromFlag, sizes the friend panel to 80% of the screen width and fetches the game list. The
 * list response keeps only installed games whose qkn_flag is "1". With fromFlag 0 only the game
 * matching gameid is kept and its friends load at once; otherwise a tap on a game loads them. The
 * friend response fills friendList and, on a first load, slides the panel in; refreshes reuse the
 * selected gameEntity, and picking a friend hands that gameEntity to LaunchChallengeActivity.
 */
package com.briveno.qiekenao.activity.game;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.briveno.qiekenao.R;
import com.briveno.qiekenao.ui.BaseFragmentActivity;
import com.briveno.qiekenao.adapter.LaunchChallengeFriendAdapter;
import com.briveno.qiekenao.adapter.LaunchChallengeGameAdapter;
import com.briveno.qiekenao.util.ClientUtil;
import com.briveno.qiekenao.util.Users;
import com.briveno.qiekenao.ui.widget.ExpandListView;
import com.briveno.qknbasic.api.GameCenterApi;
import com.briveno.qknbasic.api.base.ResultCallback;
import com.briveno.qknbasic.api.entity.GameEntity;
import com.briveno.qknbasic.api.entity.Page;
import com.briveno.qknbasic.api.entity.User;
import com.briveno.qiekenao.ui.widget.MessageToast;

import common.http.entry.Result;
import common.util.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * 发起挑战
 * 
 */
public class GameLaunchChallenge extends BaseFragmentActivity implements View.OnClickListener,
		LaunchChallengeFriendAdapter.IOnLaunchChallengeListener {

	public static final String TAG = GameLaunchChallenge.class.getSimpleName();

	/**
	 * fromFlag 0 is single-game mode, where gameid must match a game in the list response; any
	 * other value lists every eligible game.
	 */
	public static void actionLaunch(Context context, String gameid, int fromFlag) {
		Intent i = new Intent(context, GameLaunchChallenge.class);
		i.putExtra("gameid", gameid);
		i.putExtra("fromFlag", fromFlag);
		context.startActivity(i);
	}

	private Context mContext;
	private ExpandListView gameListView;
	private ExpandListView friendListView;
	private FrameLayout friendFrameLayout;
	private LaunchChallengeGameAdapter gameAdapter;
	private LaunchChallengeFriendAdapter friendAdapter;
	private List<GameEntity> gameList;
	private List<User> friendList;
	private GameEntity gameEntity;
	private TextView mTitle;
	private Button mBack;

	private LinearLayout llNoMessage;
	private TextView tvNoMessage;

	/**
	 * Current friend page, starting at 1. It is reset to 1 on a new game selection or a head
	 * refresh, and advanced by onFootRefresh.
	 */
	private int page = 1;
	/**
	 * Index into gameList of the selected game, or -1 when none is selected; it is copied into
	 * gameAdapter.pos when the panel opens.
	 */
	private int pos = -1;
	/**
	 * Friend panel width in pixels: 80% of the display width, truncated, so 1080 gives 864. It is
	 * also the start offset of the slide-in animation.
	 */
	int width;
	private String gameid;
	private int fromFlag;
	/**
	 * True only for the request that should open the friend panel; refreshes pass false so the
	 * panel is not animated again.
	 */
	private boolean isFirst = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		gameid = getIntent().getStringExtra("gameid");
		fromFlag = getIntent().getIntExtra("fromFlag", 0);
		// Must be computed before initView, which uses it for both the game adapter and the panel
		// layout params.
		width = (int) (getWindowManager().getDefaultDisplay().getWidth() * 0.8);
		setContentView(R.layout.activity_game_create_pk_view);
		initView();
	}

	private void initView() {
		gameList = new ArrayList<>();
		friendList = new ArrayList<>();
		mBack = (Button) findViewById(R.id.btn_back);
		mTitle = (TextView) findViewById(R.id.tv_title);
		mTitle.setText(R.string.launch_challenge);
		mBack.setOnClickListener(GameLaunchChallenge.this);
		findViewById(R.id.btn_option).setVisibility(View.GONE);
		friendFrameLayout = (FrameLayout) findViewById(R.id.pk_framelayout);
		gameListView = (ExpandListView) findViewById(R.id.game_listview);
		friendListView = (ExpandListView) findViewById(R.id.friend_listview);
		friendAdapter = new LaunchChallengeFriendAdapter(mContext, friendList, this);
		friendListView.setAdapter(friendAdapter);

		gameAdapter = new LaunchChallengeGameAdapter(mContext, gameList, width);

		llNoMessage = (LinearLayout) LayoutInflater.from(mContext).inflate(
				R.layout.layout_chat_no_message, null);
		tvNoMessage = (TextView) llNoMessage.findViewById(R.id.tv_no_message);
		tvNoMessage.setText(getResources().getString(R.string.temp_no_game));

		gameListView.setAdapter(gameAdapter);
		RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(width,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		friendFrameLayout.setLayoutParams(param);
		taskPKGameList();
		gameListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Adapter positions are offset by one, so position 1 maps to gameList index 0;
				// anything outside 1..size is ignored.
				if (position < 1 || position > gameList.size()) {
					return;
				}
				gameEntity = gameList.get(position - 1);
				// Only games whose friendcnt parses above zero open the panel; page resets to 1 so
				// the new game's friends replace the old ones.
				if (Integer.valueOf(gameEntity.friendcnt) > 0) {
					pos = position - 1;
					page = 1;
					isFirst = true;
					taskFriendPlayer(page, gameEntity.gameid, pos, isFirst);
				} else {
					MessageToast.showToast(R.string.temp_no_friend, Toast.LENGTH_SHORT);
				}

			}
		});
	}

	public void taskPKGameList() {
		isShowDialog(true);
		GameCenterApi.getInstance(mContext).list(new ResultCallback<Page<GameEntity>>() {

			@Override
			public void onException(Result<Page<GameEntity>> result) {
				Logger.d(TAG, "onException");
				isShowDialog(false);
				gameListView.onRefreshHeadComplete();
				gameListView.onRefreshFootComplete();
				Toast.makeText(mContext, mContext.getResources().getString(R.string.network_error),
						Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onEntitySuccess(Result<Page<GameEntity>> entity) {
				isShowDialog(false);
				gameListView.onRefreshHeadComplete();
				gameListView.onRefreshFootComplete();
				// Null data or an empty list falls to the else branch, which clears the games and
				// shows the no-game footer.
				if (entity.data != null && entity.data.list.size() > 0) {
					gameList.clear();
					for (GameEntity mGameEntity : entity.data.list) {
						boolean isInstall = ClientUtil.isInstallApp(mContext,
								mGameEntity.url_scheme);
						// Both conditions must hold: the game's url_scheme must be found installed
						// by ClientUtil, and qkn_flag must be "1".
						if (isInstall && "1".equals(mGameEntity.qkn_flag)) {
							if (fromFlag != 0) {
								gameList.add(mGameEntity);
							} else {
								// Single-game mode stops at the first match, so gameList holds at
								// most one game and pos is 0; if nothing matches, gameList stays
								// empty.
								if (gameid.equals(mGameEntity.gameid)) {
									gameEntity = mGameEntity;
									gameList.add(mGameEntity);
									pos = 0;
									break;
								}
							}
						}
					}
					notifyDataSetChanged(gameList);
					if (fromFlag == 0) {
						isFirst = true;
						// Guards the friend request below, which dereferences gameEntity; with no
						// match the user only sees a toast.
						if (gameList == null || gameList.size() == 0) {
							MessageToast.showToast(
									getResources().getString(R.string.temp_no_game),
									Toast.LENGTH_SHORT);
							return;
						}
						taskFriendPlayer(page, gameEntity.gameid, pos, isFirst);
					}
				} else {
					gameList.clear();
					notifyDataSetChanged(gameList);
				}
			}

			@Override
			public void onEntityError(Result<Page<GameEntity>> err) {
				Logger.d(TAG, "onEntityError");
				isShowDialog(false);
				gameListView.onRefreshHeadComplete();
				gameListView.onRefreshFootComplete();
				MessageToast.showToast(err.error_msg, Toast.LENGTH_SHORT);

			}
		});
	}

	/**
	 * Runs the adapter refresh and footer update on the UI thread, so it can be called from the
	 * network callbacks.
	 */
	private void notifyDataSetChanged(final List<GameEntity> callback) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				gameAdapter.notifyDataSetChanged();
				showNoMessageView(callback);
			}
		});
	}

	/**
	 * 是否显示暂无更多消息提示
	 * 
	 * @param isShown
	 */
	private void showNoMessageView(final boolean isShown) {
		if (mContext != null) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (isShown) {
						gameListView.setDivider(null);
						if (gameListView.getFooterViewsCount() < 1) {
							gameListView.addFooterView(llNoMessage);
						}
					} else {
						gameListView.setDivider(mContext.getResources().getDrawable(
								R.drawable.divider_gray_line));
						if (gameListView.getFooterViewsCount() == 1) {
							gameListView.removeFooterView(llNoMessage);
						}
					}
				}
			});
		}
	}

	/**
	 * 是否显示暂无更多消息提示
	 * 
	 * @param list
	 */
	private void showNoMessageView(List<GameEntity> list) {
		if (list.size() > 0) {
			showNoMessageView(false);
		} else {
			showNoMessageView(true);
		}
	}

	/**
	 * Requests one page of friends for gameid with install_flag 1. Inside the callbacks, page is
	 * this parameter, not the field.
	 */
	public void taskFriendPlayer(int page, String gameid, int pos, boolean isfirst) {
		GameCenterApi.ParamFriend param = new GameCenterApi.ParamFriend();
		param.install_flag = 1;
		param.gameid = gameid;
		param.page = "" + page;
		GameCenterApi.getInstance(mContext).friend(param, new ResultCallback<Page<User>>() {
			@Override
			public void onException(Result<Page<User>> result) {
				isShowDialog(false);
				friendListView.onRefreshHeadComplete();
				friendListView.onRefreshFootComplete();
				Toast.makeText(mContext, mContext.getResources().getString(R.string.network_error),
						Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onEntitySuccess(Result<Page<User>> entity) {
				isShowDialog(false);
				friendListView.onRefreshHeadComplete();
				friendListView.onRefreshFootComplete();
				if (entity.data != null && entity.data.list != null && entity.data.list.size() > 0) {
					// Page 1 replaces the list; later pages append to it.
					if (page == 1) {
						friendList.clear();
					}
					friendList.addAll(entity.data.list);
					// 排除掉自己
					for (int i = 0; i < friendList.size(); i++) {
						if (friendList.get(i).userid.equals(Users.getUserid(mContext))) {
							friendList.remove(i);
						}
					}
					friendAdapter.notifyDataSetChanged();
					if (isfirst) {
						notifyFramglayout();
					}
					// The last flag passed is false once page reaches page_total (for example page
					// 3 of 3) and true while more pages remain.
					if (entity.data.page >= entity.data.page_total) {
						friendListView.setonRefreshListener(refreshListener, true, false);
					} else {
						friendListView.setonRefreshListener(refreshListener, true, true);
					}
				} else {
					// A null or empty response clears the whole friend list, whatever the page.
					friendList.clear();
					friendAdapter.notifyDataSetChanged();
				}

			}

			@Override
			public void onEntityError(Result<Page<User>> entity) {
				isShowDialog(false);
				friendListView.onRefreshHeadComplete();
				friendListView.onRefreshFootComplete();
				MessageToast.showToast(entity.error_msg, Toast.LENGTH_SHORT);

			}
		});
	}

	private ExpandListView.OnRefreshListener refreshListener = new ExpandListView.OnRefreshListener() {
		@Override
		public void onScrollListener(int firstItem, int currentItem, int lastItem) {
		}

		@Override
		public void onItemClickListener(View view, int position) {
		}

		@Override
		public void onHeadRefresh() {
			page = 1;
			isFirst = false;
			taskFriendPlayer(page, gameEntity.gameid, pos, isFirst);
		}

		@Override
		public void onFootRefresh() {
			isFirst = false;
			// Increments the field before requesting, so the field already holds the page being
			// fetched.
			taskFriendPlayer(++page, gameEntity.gameid, pos, isFirst);
		}
	};

	/**
	 * Highlights the selected game through gameAdapter.pos and slides the panel in from x = width
	 * to near 0 over 500 ms.
	 */
	private void notifyFramglayout() {
		gameAdapter.pos = pos;
		gameAdapter.notifyDataSetChanged();
		Animation translateAnimation = new TranslateAnimation(width, 0.1f, 0.1f, 0.1f);
		translateAnimation.setDuration(500);
		translateAnimation.setFillEnabled(true);
		friendFrameLayout.setAnimation(translateAnimation);
		friendFrameLayout.setVisibility(View.VISIBLE);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back first closes an open friend panel and clears the highlight; only a second press
			// finishes the activity.
			if (friendFrameLayout.isShown()) {
				friendFrameLayout.setVisibility(View.GONE);
				gameAdapter.pos = -1;
				gameAdapter.notifyDataSetChanged();
			} else {
				finish();
			}
		}
		return false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		}
	}

	@Override
	public void onLaunchChallenge(User user, View v) {
		// The challenge uses gameEntity, which is the game last tapped or matched in single-game
		// mode.
		LaunchChallengeActivity.actionLaunch(mContext, user, gameEntity);
	}
}
