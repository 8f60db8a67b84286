package com.briveno.qiekenao.ui.game;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.briveno.qiekenao.R;
import com.briveno.qiekenao.adapter.GameFragmentAdapter;
import com.briveno.qiekenao.ui.BaseFragment;
import com.briveno.qiekenao.ui.game.forum.GameForumActivitys;
import com.briveno.qiekenao.ui.widget.ExpandListView;
import com.briveno.qiekenao.ui.widget.FixedGridView;
import com.briveno.qiekenao.ui.widget.MessageToast;
import com.briveno.qiekenao.util.UserHelper;
import com.briveno.qknbasic.api.ForumApi;
import com.briveno.qknbasic.api.base.ResultCallback;
import com.briveno.qknbasic.api.entity.Forum;
import com.briveno.qknbasic.api.entity.Page;

import common.http.entry.Result;

import java.util.ArrayList;
import java.util.List;

/**
 * 游戏: the games the user follows as a grid of icons (with each one's message marker), then every
 * game forum's cover, two to a row, and at the foot the way to search for more games. A tap opens
 * the forum; following or unfollowing there, or pulling down here, reloads the tab.
 */
public class GameFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener,
		GameFragmentAdapter.OnRefreshImageListener {
	private static final int FOLLOW_SIZE = 50;

	private SwipeRefreshLayout mPullToRefreshLayout;
	private View llFollowGame;
	private GameFragmentAdapter<Forum> followAdapter;
	private GameFragmentAdapter<List<Forum>> gameAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_game_view, null);
		View headView = inflater.inflate(R.layout.fragment_game_head_view, null);
		View footView = inflater.inflate(R.layout.fragment_game_foot_view, null);
		mPullToRefreshLayout = (SwipeRefreshLayout) mView.findViewById(R.id.ptr_layout);
		ExpandListView mListView = (ExpandListView) mView.findViewById(R.id.mListView);
		llFollowGame = headView.findViewById(R.id.ll_follow_game_title);
		llFollowGame.setVisibility(View.GONE);

		followAdapter = new GameFragmentAdapter<Forum>(mContext, new ArrayList<Forum>(), 1);
		followAdapter.setOnRefreshImageListener(this);
		((FixedGridView) headView.findViewById(R.id.mGridView)).setAdapter(followAdapter);
		gameAdapter = new GameFragmentAdapter<List<Forum>>(mContext, new ArrayList<List<Forum>>(), 2);
		gameAdapter.setOnRefreshImageListener(this);
		footView.findViewById(R.id.tv_load_more).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FindGameActivity.actionLaunch(mContext, GameFragment.this);
			}
		});
		mListView.setDivider(null);
		mListView.addHeaderView(headView);
		mListView.addFooterView(footView);
		mListView.setAdapter(gameAdapter);
		mPullToRefreshLayout.setColorScheme(R.color.Pull_Purple, R.color.Pull_Blue, R.color.Pull_Green, R.color.Pull_Yellow);
		mPullToRefreshLayout.setOnRefreshListener(this);
		mPullToRefreshLayout.setRefreshing(true);
		onRefresh();
		return mView;
	}

	/** Reloads both lists; also called back by the forum and search screens after a follow change. */
	@Override
	public void onRefresh() {
		taskFollowList();
		taskGameList();
	}

	@Override
	public void onItemClick(Forum game) {
		GameForumActivitys.actionLaunch(mContext, game.id, game.msg_flag, this);
	}

	/**
	 * 我关注的游戏: the grid shows only while the user follows a game; the adapter keeps its rows when
	 * handed an empty list, so the section is hidden instead.
	 */
	private void taskFollowList() {
		ForumApi.getInstance(mContext).list("follow", UserHelper.mUser.userid, 1, FOLLOW_SIZE,
				new ResultCallback<Page<Forum>>() {
					@Override
					public void onException(Result<Page<Forum>> e) {
						MessageToast.showToast(R.string.network_error, Toast.LENGTH_SHORT);
					}

					@Override
					public void onEntitySuccess(Result<Page<Forum>> entity) {
						boolean any = entity.data != null && entity.data.list != null && entity.data.list.size() > 0;
						llFollowGame.setVisibility(any ? View.VISIBLE : View.GONE);
						if (any) {
							followAdapter.setData(entity.data.list);
						}
					}

					@Override
					public void onEntityError(Result<Page<Forum>> err) {
						MessageToast.showToast(err.error_msg, Toast.LENGTH_SHORT);
					}
				});
	}

	/** 更多游戏: the game forums (a search with no keywords), paired into rows of two covers. */
	private void taskGameList() {
		ForumApi.getInstance(mContext).search("", 1, new ResultCallback<Page<Forum>>() {
			@Override
			public void onException(Result<Page<Forum>> e) {
				mPullToRefreshLayout.setRefreshing(false);
				MessageToast.showToast(R.string.network_error, Toast.LENGTH_SHORT);
			}

			@Override
			public void onEntitySuccess(Result<Page<Forum>> entity) {
				mPullToRefreshLayout.setRefreshing(false);
				if (entity.data == null || entity.data.list == null) {
					return;
				}
				List<List<Forum>> rows = new ArrayList<List<Forum>>();
				for (int i = 0; i < entity.data.list.size(); i += 2) {
					rows.add(new ArrayList<Forum>(entity.data.list.subList(i, Math.min(i + 2, entity.data.list.size()))));
				}
				gameAdapter.setData(rows);
			}

			@Override
			public void onEntityError(Result<Page<Forum>> err) {
				mPullToRefreshLayout.setRefreshing(false);
				MessageToast.showToast(err.error_msg, Toast.LENGTH_SHORT);
			}
		});
	}
}
