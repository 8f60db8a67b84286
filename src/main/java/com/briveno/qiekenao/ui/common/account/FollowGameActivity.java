/*
 * Shows a three-column grid of forums fetched from CommonApi, lets the user tick some, and sends
 * the ticked ids to ForumApi before opening the main screen. onCreate sets the layout, binds the
 * views, and then initViews creates both lists and starts the fetch. On success the fetch fills
 * list and builds a FollowGameAdapter that reports each tick to onSelectClick, which keeps
 * selectList in step with the grid. The save button joins selectList into comma-separated ids.
 * Both a successful save and the back key launch MainActivity with 0 and finish this screen.
 */
package com.briveno.qiekenao.ui.common.account;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.briveno.qiekenao.R;
import com.briveno.qiekenao.adapter.FollowGameAdapter;
import com.briveno.qiekenao.ui.BaseFlingBackActivity;
import com.briveno.qiekenao.ui.MainActivity;
import com.briveno.qiekenao.ui.widget.MessageToast;
import com.briveno.qknbasic.api.CommonApi;
import com.briveno.qknbasic.api.ForumApi;
import com.briveno.qknbasic.api.base.ResultCallback;
import com.briveno.qknbasic.api.entity.Forum;
import com.briveno.qknbasic.api.entity.Page;

import common.http.entry.Result;

import java.util.ArrayList;
import java.util.List;

public class FollowGameActivity extends BaseFlingBackActivity {
	@InjectView(R.id.ll_main)
	LinearLayout ll_main;// 跟布局
	@InjectView(R.id.btn_next)
	TextView btn_next;// 保存
	@InjectView(R.id.mGridView)
	GridView mGridView;
	@InjectView(R.id.tv_title)
	TextView tv_title;

	public static final int MAX_SIZE = 15;
	/**
	 * page is never changed here, so every successful fetch clears both lists before refilling
	 * them.
	 */
	private int page = 1;
	private List<Forum> list;
	private List<Forum> selectList;
	private FollowGameAdapter followGameAdapter;
	private String forumIds;

	public static void actionLaunch(Context context) {
		Intent intent = new Intent(context, FollowGameActivity.class);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_follow_game_view);

		ButterKnife.inject(this);

		initViews();

	}

	void initViews() {
		onNewIntent(getIntent());
		// Both lists must exist before taskForumList runs, because its callback and the listener
		// write into them.
		list = new ArrayList<Forum>();
		selectList = new ArrayList<Forum>();
		mGridView.setNumColumns(3);
		taskForumList();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

	}

	/**
	 * The adapter reports ticks through this listener. selectList.remove depends on Forum equality
	 * to find the entry that was unticked.
	 */
	private FollowGameAdapter.IZOnSelectClick onSelectClick = new FollowGameAdapter.IZOnSelectClick() {

		@Override
		public void onUnChecked(Forum t) {
			selectList.remove(t);
		}

		@Override
		public void onSelectNext(int page, int currentSize, int selectSize) {
			// Builds a fresh adapter from the page, size and selection count the adapter reports.
			// It passes this same listener and the shared selectList, so earlier picks carry over.
			followGameAdapter = new FollowGameAdapter(mContext, this, list, currentSize, page, selectSize, selectList);
			mGridView.setAdapter(followGameAdapter);

		}

		@Override
		public void onChecked(Forum t) {
			selectList.add(t);
		}

	};

	private void taskForumList() {
		// Every branch of the callback hides this dialog again.
		isShowDialog(true);
		CommonApi.getInstance(mContext).getForumAd("guide_top", "1", "50",
				new ResultCallback<Page<Forum>>() {

					@Override
					public void onException(Result<Page<Forum>> e) {// 网络异常
						isShowDialog(false);
						MessageToast.showToast(e.error_msg, Toast.LENGTH_SHORT);
					}

					@Override
					public void onEntitySuccess(Result<Page<Forum>> entity) {
						isShowDialog(false);
						// If data is null, missing or empty, the grid keeps whatever adapter it
						// had before.
						if (entity.data != null && entity.data.list != null && entity.data.list.size() > 0) {
							if (page == 1) {
								list.clear();
								selectList.clear();
							}
							list.addAll(entity.data.list);
							// The first adapter starts at offset 0 on page 1, with the current
							// selection count.
							followGameAdapter = new FollowGameAdapter(mContext, onSelectClick, list, 0, 1,
									selectList.size(), selectList);
							mGridView.setAdapter(followGameAdapter);
						}
					}

					@Override
					public void onEntityError(Result<Page<Forum>> err) {// 网络异常
						isShowDialog(false);
						MessageToast.showToast(err.error_msg, Toast.LENGTH_SHORT);
					}
				});

	}

	@OnClick({ R.id.btn_next })
	void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_next:
			saveNext();
			break;

		default:
			break;
		}
	}

	// 保存关注
	private void saveNext() {
		// For example, picked ids 3, 7 and 9 become "3,7,9". With no picks getIds returns null,
		// TextUtils.isEmpty treats that as empty, and the minimum-follow toast is shown instead.
		forumIds = getIds(selectList);
		if (TextUtils.isEmpty(forumIds)) {
			MessageToast.showToast(R.string.min_follow_forum, Toast.LENGTH_SHORT);
		} else {
			ForumApi.getInstance(mContext).addlist(forumIds, new ResultCallback<Void>() {

				@Override
				public void onException(Result<Void> e) {// 网络异常
					isShowDialog(false);
					MessageToast.showToast(e.error_msg, Toast.LENGTH_SHORT);
				}

				@Override
				public void onEntitySuccess(Result<Void> entity) {
					MainActivity.actionLaunch(mContext, 0);
					finish();
				}

				@Override
				public void onEntityError(Result<Void> err) {
					isShowDialog(false);
					// Unlike onException, this branch shows the fixed network error string rather
					// than the server's error_msg.
					MessageToast.showToast(getResources().getString(R.string.network_error), Toast.LENGTH_SHORT);
				}
			});
		}
	}

	/**
	 * 获取ids，以逗号分隔
	 * 
	 * @param list
	 * @return 列表为空时返回 null
	 */
	private String getIds(List<Forum> list) {
		String s = "";
		if (list == null || list.size() == 0) {
			return null;
		} else {
			// A comma follows every id except the last, so a single id gives a string with no
			// comma at all.
			for (int i = 0; i < list.size(); i++) {
				if (i < list.size() - 1)
					s += list.get(i).id + ",";
				else
					s += list.get(i).id;
			}
			return s;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Back goes to the main screen instead of the previous screen. Returning true stops the
		// default back handling from also running.
		case KeyEvent.KEYCODE_BACK:
			MainActivity.actionLaunch(mContext, 0);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
