/*
 * Shows a game forum's circles as one tab of a scrolling-header page, using a pull-to-refresh
 * list. Each refresh issues two requests through taskCircleList: types 1 for the user's own
 * circles and types 0 for other circles, which are paged. getOrderList merges them into the shared
 * list, with the user's circles first, and the adapter and click handler both index that list. If
 * no Forum was passed, taskInfo first fetches it by id to learn gameid. circlePage holds the next
 * page of other circles: head refresh and circleListener reset it to 1, and each non-final page
 * response advances it for the next foot load.
 */
package com.briveno.qiekenao.ui.game.forum;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.briveno.qiekenao.R;
import com.briveno.qiekenao.adapter.GameForumAdapter;
import com.briveno.qiekenao.ui.common.chat.ChatTribeActivity;
import com.briveno.qiekenao.ui.common.tribe.CreateGameTribeActivity;
import com.briveno.qiekenao.ui.common.tribe.TribeManagerActivity;
import com.briveno.qiekenao.ui.game.OnForumListener;
import com.briveno.qiekenao.ui.widget.ExpandListView;
import com.briveno.qiekenao.ui.widget.MessageToast;
import com.briveno.qknbasic.api.ForumApi;
import com.briveno.qknbasic.api.base.ResultCallback;
import com.briveno.qknbasic.api.entity.Circle;
import com.briveno.qknbasic.api.entity.Forum;
import com.briveno.qknbasic.api.entity.Page;

import common.http.entry.Result;

import java.util.ArrayList;
import java.util.List;

public class CircleFragment extends ScrollTabHolderFragment {

	private GameForumActivitys.IZOnRefreshListener refreshHeadListener;
	private static final String ARG_POSITION = "position";
	private ExpandListView mListView;
	private GameForumAdapter<Circle> adapter;

	private List<Circle> mCircleList;// 圈子
	private int circlePage = 1;
	private int mPosition, id, gameid;
	private View view, placeHolderView;
	private Forum forum;
	private Context mContext;

	private LinearLayout llNoMessage, llNewCircle;
	private TextView tvNoMessage;
	private List<Circle> list, myCircleList;

	/**
	 * Position, forum (which may be null) and forum id go into the arguments, while the header
	 * refresh listener is set on the instance directly.
	 */
	public static Fragment actionLaunch(int position, Forum forum, int id, GameForumActivitys.IZOnRefreshListener listener) {
		CircleFragment f = new CircleFragment();
		f.refreshHeadListener = listener;
		Bundle b = new Bundle();
		b.putInt(ARG_POSITION, position);
		b.putSerializable("forum", forum);
		b.putInt("id", id);
		f.setArguments(b);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getActivity();
		mPosition = getArguments().getInt(ARG_POSITION);
		forum = (Forum) getArguments().getSerializable("forum");
		id = getArguments().getInt("id");
		// All three lists are created before any request, since the adapter and the response
		// callbacks hold and fill these same instances.
		list = new ArrayList<>();
		myCircleList = new ArrayList<>();
		mCircleList = new ArrayList<Circle>();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		view = inflater.inflate(R.layout.layout_listview, null);
		mListView = (ExpandListView) view.findViewById(R.id.mListView);

		placeHolderView = inflater.inflate(R.layout.view_header_placeholder, mListView, false);
		// Footer shown when both circle lists are empty; its create link opens the create screen
		// with the forum id and circleListener, like onNewCircle.
		llNoMessage = (LinearLayout) inflater.inflate(R.layout.activity_forum_circle_footview, null);
		tvNoMessage = (TextView) llNoMessage.findViewById(R.id.tv_no_message);
		llNewCircle = (LinearLayout) llNoMessage.findViewById(R.id.ll_new_circle);
		llNewCircle.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				CreateGameTribeActivity.actionLaunch(mContext, id + "", circleListener);
			}
		});

		initView();
		return view;
	}

	private void initView() {
		mListView.addHeaderView(placeHolderView);
		mListView.setonRefreshListener(refreshListener, true, false);
		adapter = new GameForumAdapter<Circle>(mContext, mCircleList, GameForumAdapter.TYPE_CIRCLE);
		adapter.setOnForumListener(listener);
		mListView.setAdapter(adapter);
		// Without a Forum object only the id is known, so taskInfo fetches the forum first and
		// then loads both lists with its gameid.
		if (forum == null) {
			taskInfo(id);
		} else {
			gameid = forum.gameid;
			taskCircleList(forum.gameid, 1, circlePage);
			taskCircleList(forum.gameid, 0, circlePage);
		}
	}

	private void taskInfo(int id) {
		ForumApi.getInstance(mContext).info(id, 0, new ResultCallback<Forum>() {
			@Override
			public void onEntitySuccess(Result<Forum> entity) {
				if (entity.data != null) {
					forum = entity.data;

					gameid = forum.gameid;
					taskCircleList(forum.gameid, 1, circlePage);
					taskCircleList(forum.gameid, 0, circlePage);
				}
			}

			@Override
			public void onEntityError(Result<Forum> err) {
				MessageToast.showToast(err.error_msg, Toast.LENGTH_SHORT);
			}

			@Override
			public void onException(Result<Forum> e) {
				MessageToast.showToast(R.string.network_error, Toast.LENGTH_SHORT);
			}
		});

	}

	/**
	 * Reuses one list, own circles first, then others; for example, 2 own and 5 other circles give
	 * 7 entries with the own ones at 0 and 1. When both are empty it shows the no-circle footer
	 * and returns null.
	 */
	private List<Circle> getOrderList() {
		list.clear();
		if ((mCircleList == null || mCircleList.size() == 0)
				&& (myCircleList == null || myCircleList.size() == 0)) {
			showNoMessageView(true);
			return null;
		}
		showNoMessageView(false);
		list.addAll(myCircleList);
		list.addAll(mCircleList);

		return list;
	}

	/**
	 * 圈子列表接口
	 *
	 * @param gameid
	 * @param page
	 */
	private void taskCircleList(int gameid, final int types, final int page) {
		ForumApi.getInstance(mContext).circlelist(gameid, types, page, new ResultCallback<Page<Circle>>() {
			@Override
			public void onEntitySuccess(Result<Page<Circle>> entity) {
				// Only the paged list (types 0) ends the pull indicator: head completion for page
				// 1, foot completion otherwise.
				if (types == 0) {
					onRefreshComplete(page);
				}
				if (entity.data == null
						|| entity.data.list == null
						|| entity.data.list.size() == 0) {
					if (types == 1) {
						myCircleList.clear();
					} else {
						mCircleList.clear();
					}
					adapter.setData(getOrderList(), 2);
					return;
				}
				// On page 1 the old entries of that type are dropped, and the first new item's
				// title becomes the section label: me_load_circle for own circles, more_circle for
				// others.
				if (page == 1) {
					if (types == 1) {
						myCircleList.clear();
						entity.data.list.get(0).title = mContext.getResources().getString(R.string.me_load_circle);
					} else {
						mCircleList.clear();
						entity.data.list.get(0).title = mContext.getResources().getString(R.string.more_circle);
					}
				}
				if (types == 1) {
					myCircleList.addAll(entity.data.list);
				} else {
					mCircleList.addAll(entity.data.list);
				}
				adapter.setData(getOrderList(), 2);
				// The own-circles response returns here, so it never changes circlePage or the
				// footer loading state.
				if (types == 1) {
					return;
				}
				// Example: page 1 of page_total 3 advances circlePage to 2 and passes true as the
				// third argument to offer a foot load; once page reaches page_total that argument
				// is false.
				if (entity.data.page >= entity.data.page_total) {
					mListView.setonRefreshListener(refreshListener, true, false);
				} else {
					circlePage++;
					mListView.setonRefreshListener(refreshListener, true, true);
				}
			}

			@Override
			public void onEntityError(Result<Page<Circle>> err) {
				if (types == 0) {
					onRefreshComplete(page);
				}
				MessageToast.showToast(err.error_msg, Toast.LENGTH_SHORT);
			}

			@Override
			public void onException(Result<Page<Circle>> e) {
				if (types == 0) {
					onRefreshComplete(page);
				}
				MessageToast.showToast(R.string.network_error, Toast.LENGTH_SHORT);
			}
		});
	}

	private void onRefreshComplete(int page) {
		if (page == 1) {
			mListView.onRefreshHeadComplete();
		} else {
			mListView.onRefreshFootComplete();
		}
	}

	private OnForumListener listener = new OnForumListener() {

		@Override
		public void onItemClick(int position) {
			// Position indexes the merged list from getOrderList, which stays empty until a
			// request has returned data.
			if (list.size() == 0) {
				return;
			}
			Circle circle = list.get(position);
			// member_flag "0" opens the tribe management screen and any other value opens the
			// tribe chat; both screens get circleListener so they can trigger a reload.
			if ("0".equals(circle.member_flag)) {
				TribeManagerActivity.actionLaunch(mContext, circle, 1002, circleListener);
			} else {
				ChatTribeActivity.actionLaunch(mContext, circle, circleListener);
			}
		}

		@Override
		public void onNewCircle() {
			CreateGameTribeActivity.actionLaunch(mContext, id + "", circleListener);
		}
	};

	private ExpandListView.OnRefreshListener refreshListener = new ExpandListView.OnRefreshListener() {
		@Override
		public void onScrollListener(int firstitem, int visibleitem, int totalitem) {
		}

		@Override
		public void onItemClickListener(View v, int position) {
		}

		@Override
		public void onHeadRefresh() {
			// Restarts paging, reloads both lists and then lets the hosting activity refresh its
			// header.
			circlePage = 1;
			taskCircleList(gameid, 1, circlePage);
			taskCircleList(gameid, 0, circlePage);
			if (refreshHeadListener != null) {
				refreshHeadListener.onRefresh();
			}
		}

		@Override
		public void onFootRefresh() {
			// Loads only the next page of other circles, using the circlePage value that the
			// previous response already advanced.
			taskCircleList(gameid, 0, circlePage);
		}
	};
	/**
	 * Passed to the create, manage and chat screens; calling it reloads both lists from page 1.
	 */
	private IZOnRefreshCircleListener circleListener = new IZOnRefreshCircleListener() {
		@Override
		public void onRefreshCircle() {
			circlePage = 1;
			taskCircleList(gameid, 1, circlePage);
			taskCircleList(gameid, 0, circlePage);
		}
	};

	private void showNoMessageView(boolean show) {
		if (show) {
			// When the list reports two footers, llNoMessage is removed before its text is set and
			// it is added again; the else branch uses the same check before removing it.
			if (mListView.getFooterViewsCount() == 2) {
				mListView.removeFooterView(llNoMessage);
			}
			tvNoMessage.setText(mContext.getResources().getString(R.string.temp_no_circle));
			mListView.addFooterView(llNoMessage);
		} else {
			if (mListView.getFooterViewsCount() == 2) {
				mListView.removeFooterView(llNoMessage);
			}
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs after onCreateView, so mListView exists; the list gets the scroll holder from the
		// base fragment and this tab's position.
		mListView.setScrollTabHolder(mScrollTabHolder);
		mListView.setPagePostion(mPosition);
	}

	@Override
	public void adjustScroll(int scrollHeight) {
		// A zero height with the list already scrolled past its first row keeps the current
		// position; otherwise row 2 is placed scrollHeight pixels below the top.
		if (scrollHeight == 0 && mListView.getFirstVisiblePosition() >= 1) {
			return;
		}

		mListView.setSelectionFromTop(2, scrollHeight);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		ButterKnife.reset(this);
	}

	public interface IZOnRefreshCircleListener {
		void onRefreshCircle();
	}

	public static final int TYPE_REFRESH_CIRCLE = 1000;
}
