package com.briveno.qkn.floatwidget;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;

import com.briveno.qiekenao.QKNApp;
import com.briveno.qiekenao.util.UserHelper;
import com.briveno.qknbasic.api.ForumApi;
import com.briveno.qknbasic.api.GamesApi;
import com.briveno.qknbasic.api.base.ResultCallback;
import com.briveno.qknbasic.api.entity.Forum;
import com.briveno.qknbasic.api.entity.Games;
import com.briveno.qknbasic.api.entity.Page;

import common.http.entry.Result;
import common.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The game helper. While it runs it looks at the app in front every second; when that is a game
 * whose forum the user follows, the float icon shows over it, and it goes away with the game.
 * Started from IndexActivity and the settings switch while the helper is on.
 *
 * The followed games, with their package names (Games.schemes), are loaded again each time another
 * app comes to the front, as the user may have followed or left games meanwhile, and kept in
 * QKNApp's data under "games"; logging out removes them. Each game's dock (the userid of its
 * forum's official account) is kept beside them, for the menu's strategy item.
 */
public class GameMonitorService extends Service {
	private static final String TAG = "GameMonitorService";

	public static final String DATA_KEY_GAMES = "games";
	public static final String DATA_KEY_DOCKS = "game_docks";

	private static final long CHECK_INTERVAL = 1000;
	private static final long RELOAD_DELAY = 60 * 1000;
	private static final int MAX_FORUMS = 50;

	/**
	 * False once the user closes the icon from its menu: it stays away until the game leaves the
	 * front.
	 */
	public static boolean bShowFloat = true;

	private Handler mHandler;
	private boolean mLoading;
	private long mNextLoadTime;
	private String mTopPackageName;

	private final Runnable mCheckRunnable = new Runnable() {
		@Override
		public void run() {
			checkForeground();
			mHandler.postDelayed(this, CHECK_INTERVAL);
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		mHandler = new Handler();
		mHandler.post(mCheckRunnable);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		mHandler.removeCallbacks(mCheckRunnable);
		FloatWinManager.removeSmallWindow(this);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	private void checkForeground() {
		String packageName = getTopPackageName();
		if (!TextUtils.equals(packageName, mTopPackageName)) {
			mTopPackageName = packageName;
			mNextLoadTime = 0;
			QKNApp.INSTANCE.removeData(DATA_KEY_GAMES);
		}
		Games game = findGame(packageName);
		if (game == null) {
			FloatWinManager.removeSmallWindow(this);
			bShowFloat = true;
			return;
		}
		Config.mCurPackagename = packageName;
		Config.CurrentGameId = game.gameid;
		Config.CurrentGameName = game.gamename;
		Map<String, String> docks = QKNApp.INSTANCE.getData(DATA_KEY_DOCKS);
		Config.CurrentPublicId = docks == null || docks.get(game.gameid) == null ? "" : docks.get(game.gameid);
		if (bShowFloat && !FloatWinManager.isWindowShowing()) {
			Logger.d(TAG, "show float over " + packageName);
			FloatWinManager.createSmallWindow(this);
		}
	}

	private String getTopPackageName() {
		ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
		if (tasks == null || tasks.isEmpty() || tasks.get(0).topActivity == null) {
			return null;
		}
		return tasks.get(0).topActivity.getPackageName();
	}

	/**
	 * The followed game that has this package name, or null; starts loading the followed games when
	 * they are not known yet.
	 */
	private Games findGame(String packageName) {
		List<Games> games = QKNApp.INSTANCE.getData(DATA_KEY_GAMES);
		if (games == null) {
			loadGames();
			return null;
		}
		if (TextUtils.isEmpty(packageName)) {
			return null;
		}
		for (Games game : games) {
			if (game.schemes != null && game.schemes.contains(packageName)) {
				return game;
			}
		}
		return null;
	}

	/** The games of the forums the user follows, each with its details. */
	private void loadGames() {
		final String userid = UserHelper.mUser == null ? null : UserHelper.mUser.userid;
		if (mLoading || TextUtils.isEmpty(userid) || TextUtils.isEmpty(common.Config.access_token)
				|| System.currentTimeMillis() < mNextLoadTime) {
			return;
		}
		mLoading = true;
		ForumApi.getInstance(this).list("follow", userid, 1, MAX_FORUMS, new ResultCallback<Page<Forum>>() {
			@Override
			public void onEntitySuccess(Result<Page<Forum>> result) {
				List<Forum> forums = result.data == null ? null : result.data.list;
				if (forums == null || forums.isEmpty()) {
					loaded(userid, new ArrayList<Games>(), new HashMap<String, String>());
				} else {
					loadDetails(userid, forums);
				}
			}

			@Override
			public void onEntityError(Result<Page<Forum>> result) {
				failed();
			}

			@Override
			public void onException(Result<Page<Forum>> e) {
				failed();
			}
		});
	}

	private void loadDetails(final String userid, List<Forum> forums) {
		final List<Games> games = new ArrayList<Games>();
		final Map<String, String> docks = new HashMap<String, String>();
		final int[] pending = { forums.size() };
		for (final Forum forum : forums) {
			GamesApi.getInstance(this).detail(forum.gameid + "", "", new ResultCallback<Games>() {
				@Override
				public void onEntitySuccess(Result<Games> result) {
					if (result.data != null) {
						games.add(result.data);
						docks.put(result.data.gameid, String.valueOf(forum.userid));
					}
					done();
				}

				@Override
				public void onEntityError(Result<Games> result) {
					done();
				}

				@Override
				public void onException(Result<Games> e) {
					done();
				}

				private void done() {
					if (--pending[0] == 0) {
						loaded(userid, games, docks);
					}
				}
			});
		}
	}

	private void loaded(String userid, List<Games> games, Map<String, String> docks) {
		mLoading = false;
		// a log-out while loading leaves the list to the next user
		if (userid.equals(UserHelper.mUser.userid)) {
			Logger.d(TAG, games.size() + " followed games");
			QKNApp.INSTANCE.putData(DATA_KEY_DOCKS, docks);
			QKNApp.INSTANCE.putData(DATA_KEY_GAMES, games);
		}
	}

	private void failed() {
		mLoading = false;
		mNextLoadTime = System.currentTimeMillis() + RELOAD_DELAY;
	}
}
