/*
 * Shows the friends feed as a paged list whose header holds a grid of recommended users, five at a
 * time. onCreateView inflates the layouts and injects the views, then initView builds the lists
 * and adapters, and setOnClickListener attaches listeners to the views that initView found, so
 * this order must hold; after that it starts the first feed load and the recommendation load. Feed
 * pages arrive through taskFriends, which replaces mList when the start id is 0 (creation or
 * pull-to-refresh) and appends to it otherwise (footer refresh, keyed by the last feed's id).
 * IDynamicListener is handed to the adapter and to the detail screen; it edits mList by position
 * and then pushes the list back to the adapter.
 */
package com.briveno.qiekenao.ui.friends;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.briveno.qiekenao.R;
import com.briveno.qiekenao.adapter.CardsAnimationAdapter;
import com.briveno.qiekenao.adapter.DynamicAdapter;
import com.briveno.qiekenao.adapter.FriendHeadAdapter;
import com.briveno.qiekenao.ui.BaseFragment;
import com.briveno.qiekenao.ui.home.DynamicDetailActivity;
import com.briveno.qiekenao.ui.info.PersonalHomeActivity;
import com.briveno.qiekenao.ui.widget.ExpandListView;
import com.briveno.qiekenao.ui.widget.GroupFragmentStatePagerAdapter;
import com.briveno.qiekenao.ui.widget.GroupPagerTab;
import com.briveno.qiekenao.ui.widget.MessageToast;
import com.briveno.qiekenao.util.DynamicListener;
import com.briveno.qknbasic.api.ThreadApi;
import com.briveno.qknbasic.api.UserApi;
import com.briveno.qknbasic.api.base.ResultCallback;
import com.briveno.qknbasic.api.entity.Feed;
import com.briveno.qknbasic.api.entity.Page;
import com.briveno.qknbasic.api.entity.User;
import com.nhaarman.listviewanimations.swinginadapters.AnimationAdapter;

import common.http.entry.Result;
import common.util.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Description: 朋友圈 ClassName: FriendsFragment.java
 */
public class FriendsFragment extends BaseFragment implements GroupPagerTab.IGroupTabTitleCreator {

	private final String		TAG	=  FriendsFragment.class.getSimpleName();

	/**
	 * Filled by the generated injector during ButterKnife.inject and set back to null in
	 * onDestroyView, which is why the async callbacks check these fields for null.
	 */
	@InjectView(R.id.mListView)
	ExpandListView				mListView;
	/**
	 * These header widgets are looked up by hand from headView in initView, because they sit in
	 * the separately inflated header rather than in mView.
	 */
	ImageView		iv_close;
	ProgressBar	loadingIcon;
	private View				headView;
	GridView					mGridView;
	TextView					tv_exchange;		// 换一批

	/**
	 * Placeholder footer that showNoMessageView adds when the first feed page comes back empty.
	 */
	private LinearLayout		llNoMessage;
	private TextView			tvNoMessage;
	@InjectView(R.id.ptr_layout)
	SwipeRefreshLayout			mPullToRefreshLayout;

	/**
	 * Feed rows the adapter shows; positions passed to IDynamicListener index this list directly,
	 * without the header offset.
	 */
	private List<Feed>			mList;
	
	private List<User>			recomFiveList;	// 当前页5条
	private List<User>			allRecomList;	// 推荐总列表
	private DynamicAdapter		mAdapter;
	private FriendHeadAdapter	friendHeadapter;
	/**
	 * Paging state over allRecomList: total is its size, page_total the page count, currentPage
	 * the 1-based page now shown and end the exclusive end index of that page's slice.
	 */
	private int				page_total;
	private int					total;
	private int					currentPage;
	private int					end;
	private final int			pageSize=5;
	
	/**
	 * Set to 3 in initView before the first load, and handed to the adapter again on every result.
	 */
	private int					mTabType;
	private IDynamicListener	mIDynamicListener;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		mView = inflater.inflate(R.layout.fragment_game_view, null);
		headView = inflater.inflate(R.layout.friend_headview_fragment,null);
		// Injection must come before initView, which uses mListView and mPullToRefreshLayout right
		// away.
		ButterKnife.inject(this, mView);
		initView(inflater);
		setOnClickListener();
		// Both requests start here; their callbacks fill mList and allRecomList, which initView
		// has just created.
		taskFriends(0, mTabType);
		getUserRecomm();
		return mView;
	}
	

	@Override
	public Activity getContext() {
		return super.getContext();
	}
	@Override
	public LayoutInflater getLayoutInflater(Bundle savedInstanceState) {
		return super.getLayoutInflater(savedInstanceState);
	}
	
	@Override
	public View getView() {
		return super.getView();
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public void createGroupTabTitle(ViewPager pager, ViewGroup pagerTitle, GroupFragmentStatePagerAdapter adapter,
			int position) {
		// Clears the title container and inflates layout_title into it; with a root given, inflate
		// attaches the layout and returns that root, so the lookups below search the container.
		pagerTitle.removeAllViews();
		View titleView = getContext().getLayoutInflater().inflate(R.layout.layout_title, pagerTitle);
		TextView tvTitle = (TextView) titleView.findViewById(R.id.tv_title);
		Button btnOption = (Button) titleView.findViewById(R.id.btn_option);
		Button btnBack = (Button) titleView.findViewById(R.id.btn_back);
		tvTitle.setText(mContext.getString(R.string.friends_circle));
		// INVISIBLE hides the back button but keeps its space in the title layout.
		btnBack.setVisibility(View.INVISIBLE);
		btnOption.setBackgroundResource(R.drawable.btn_addfriend_title_selector);
		btnOption.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ManagerAddFriendsActivity.actionLaunch(mContext);
			}
		});
	}



	@SuppressWarnings("deprecation")
	private void initView(LayoutInflater inflater) {
		iv_close = (ImageView) headView.findViewById(R.id.iv_close);
		loadingIcon = (ProgressBar) headView.findViewById(R.id.loadingIcon);
		tv_exchange = (TextView) headView.findViewById(R.id.tv_exchange);
		// Stays unclickable until recommendations arrive, so exchangeData cannot run before
		// page_total and total are set.
		tv_exchange.setClickable(false);
		mGridView = (GridView) headView.findViewById(R.id.mGridView);
		loadingIcon.setVisibility(View.GONE);
		llNoMessage = (LinearLayout) inflater
				.inflate(R.layout.layout_chat_no_message, null);
		tvNoMessage = (TextView) llNoMessage.findViewById(R.id.tv_no_message);
		tvNoMessage.setText(getString(R.string.has_no_friends_game));
		Drawable topDrawable = getResources().getDrawable(
				R.drawable.v2_has_no_dynamic);
		// setCompoundDrawables draws with the drawable's own bounds, so they must be set first;
		// here they are 104 by 104 pixels.
		topDrawable.setBounds(0, 0, 104, 104);
		tvNoMessage.setCompoundDrawables(null, topDrawable, null, null);
		mIDynamicListener = new IDynamicListener();
		mList = new ArrayList<>();
		recomFiveList=new ArrayList<>();
		allRecomList=new ArrayList<>();
		mTabType = 3;
		mAdapter = new DynamicAdapter(mContext, mList, mIDynamicListener);
		mAdapter.setTabType(mTabType);
		mListView.setDivider(null);
		// DynamicAdapter is wrapped by CardsAnimationAdapter, which is what the list receives;
		// data updates still go through mAdapter.
		AnimationAdapter animationAdapter = new CardsAnimationAdapter(mAdapter);
		animationAdapter.setAbsListView(mListView);
		// The header is added before setAdapter, which older ListView versions require.
		mListView.addHeaderView(headView);
		mListView.setAdapter(animationAdapter);
		mPullToRefreshLayout.setColorScheme(R.color.Pull_Purple,
				R.color.Pull_Blue, R.color.Pull_Green, R.color.Pull_Yellow);
		// Shows the spinner at once; taskFriends with start id 0 turns it off on success, error or
		// exception.
		mPullToRefreshLayout.setRefreshing(true);
		friendHeadapter = new FriendHeadAdapter(mContext, recomFiveList);
		mGridView.setAdapter(friendHeadapter);
	}

	private void setOnClickListener() {
		View.OnClickListener listener= new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.iv_close:
					// Removing the header lowers getHeaderViewsCount, which onItemClickListener
					// subtracts, so feed clicks stay aligned with mList.
					mListView.removeHeaderView(headView);// 移除以列
					break;
				case R.id.tv_exchange:
					// Advances to the next five users; exchangeData wraps back to page 1 once this
					// passes the last page.
					currentPage++;
					exchangeData();
					break;
				
				default:
					break;
				}
			}
		};
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Grid positions match recomFiveList, the slice shown now, not allRecomList.
				PersonalHomeActivity.actionLaunch(mContext, recomFiveList.get(position).userid);
			}
		});
		// 下拉刷新
		SwipeRefreshLayout.OnRefreshListener onPullRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Recommendations are fetched again only when none were loaded before, for example
				// after a failed first request; the feed always reloads from the start.
				if (allRecomList.size()==0) {
					getUserRecomm();
				}
				taskFriends(0, mTabType);
				
			}
		};
		refreshListener = new ExpandListView.OnRefreshListener() {
			@Override
			public void onScrollListener(int firstitem, int visibleitem,
					int totalitem) {
			}

			@Override
			public void onItemClickListener(View v, int position) {
				// List positions count header views, so with headView attached position 1 maps to
				// feed 0; the bounds check drops clicks on the header and on footers.
				int newPosition = position - mListView.getHeaderViewsCount();
				if (newPosition >= 0 && mList.size() > newPosition) {
					Feed feed = mList.get(newPosition);
					DynamicDetailActivity.actionLaunch(mContext, feed, newPosition,
							 mIDynamicListener);
				}

			}

			@Override
			public void onHeadRefresh() {
			}

			@Override
			public void onFootRefresh() {
				// Continues from the id of the last loaded feed, so mList must not be empty when
				// this runs.
				taskFriends(mList.get(mList.size() - 1).id, mTabType);
			}
		};

		// Starts with the third flag false; taskFriends sets it to true only while more pages
		// remain.
		mListView.setonRefreshListener(refreshListener, false, false);
		mPullToRefreshLayout.setOnRefreshListener(onPullRefreshListener);

		iv_close.setOnClickListener(listener);
		tv_exchange.setOnClickListener(listener);

	}


	private void taskFriends(final int start_id, int tabType) {
		// A start id of 0 means a fresh first page: the spinner shows and, on success, mList is
		// cleared before the new items go in.
		if (start_id == 0)
			mPullToRefreshLayout.setRefreshing(true);
		ThreadApi.getInstance(mContext).getGameDyList("friend",
				-1, -1, "20", null, -1, start_id, 0,
				new ResultCallback<Page<Feed>>() {
					@Override
					public void onException(Result<Page<Feed>> entity) {
						// The first-page path stops the pull spinner and the paging path completes
						// the footer; every callback splits on start_id the same way.
						if (start_id == 0 && mPullToRefreshLayout != null) {
							mPullToRefreshLayout.setRefreshing(false);
						} else if (mListView != null) {
							mListView.onRefreshFootComplete();
						}
						MessageToast.showToast(mContext.getResources().getString(R.string.network_error), Toast.LENGTH_SHORT);
					}

					@Override
					public void onEntitySuccess(Result<Page<Feed>> entity) {
						// Returns when the view has been torn down, since ButterKnife.reset in
						// onDestroyView nulls mListView.
						if (mListView == null) {
							return;
						}
						if (start_id == 0 && mPullToRefreshLayout != null) {
							mList.clear();
							mPullToRefreshLayout.setRefreshing(false);
						} else if (mListView != null) {
							mListView.onRefreshFootComplete();
						}
						if (entity.data != null&& entity.data.list != null&& entity.data.list.size() > 0) {
							mList.addAll(entity.data.list);
							// 是否增加到最后监听
							if (entity.data.page >= entity.data.page_total) {
								// When page has reached page_total the third flag is false,
								// otherwise true; for example page 2 of 5 passes true and page 5
								// of 5 passes false.
								mListView.setonRefreshListener(
										refreshListener, false, false);
							} else {
								mListView.setonRefreshListener(
										refreshListener, false, true);
							}
							showNoMessageView(false);
						}else {
							// An empty first page shows the placeholder, while an empty later page
							// only hides it; in both cases the third flag goes back to false.
							if (start_id == 0) {
								showNoMessageView(true);
							} else {
								showNoMessageView(false);
							}
							mListView.setonRefreshListener(
									refreshListener, false, false);
						}
						// 加载动态数据
						mAdapter.setTabType(mTabType);
						// mList is the same list the adapter was built with, and the whole list is
						// passed back after each change.
						mAdapter.setDataList(mList);
					}

					@Override
					public void onEntityError(Result<Page<Feed>> entity) {
						if (start_id == 0 && mPullToRefreshLayout != null) {
							mPullToRefreshLayout.setRefreshing(false);
						} else if (mListView != null) {
							mListView.onRefreshFootComplete();
						}
					}
				});

	}

	/**
	 * 获取推荐用户
	 */
	private void getUserRecomm() {
		// The spinner replaces the grid while the request runs, and the success and error
		// callbacks swap them back.
		loadingIcon.setVisibility(View.VISIBLE);
		mGridView.setVisibility(View.INVISIBLE);
		UserApi.getInstance(mContext).getUserRecommend(1,30, 0,
				new ResultCallback<Page<User>>() {
					@Override
					public void onEntitySuccess(Result<Page<User>> entity) {
						tv_exchange.setClickable(true);
						loadingIcon.setVisibility(View.INVISIBLE);
						mGridView.setVisibility(View.VISIBLE);
						if (entity.data != null && entity.data.list != null && entity.data.list.size()>0) {
							allRecomList.addAll(entity.data.list);
							// total is fixed here from allRecomList, and currentPage resets to 1
							// so the first five users show first.
							total=allRecomList.size();
							currentPage=1;
							// Example: 12 users give 3 pages, 10 users 2. Fewer than 5 users give
							// one page.
							if (allRecomList.size()/5>0) {
								// Adding 4 before dividing by 5 rounds up, so a partial last page
								// still counts as a page.
								page_total=(allRecomList.size()+4)/5;
							}else {
								// 不足一页时只有一页
								page_total=1;
							}
							exchangeData();
						}

					}

					@Override
					public void onEntityError(Result<Page<User>> err) {
						// On error the grid shows again but stays empty, and tv_exchange stays
						// unclickable.
						loadingIcon.setVisibility(View.INVISIBLE);
						mGridView.setVisibility(View.VISIBLE);
					}

					@Override
					public void onException(Result<Page<User>> e) {
						loadingIcon.setVisibility(View.VISIBLE);
						mGridView.setVisibility(View.INVISIBLE);
						MessageToast.showToast(getString(R.string.network_error), Toast.LENGTH_SHORT);
					}

				});
	}
	
	private void exchangeData() {
		// There is nothing to slice before recommendations arrive.
		if (allRecomList.size()==0) {
			return;
		}
		int start;
		// currentPage wraps back to 1 once it passes the last page.
		if (currentPage>page_total) {
			currentPage=1;
		}
		// With 12 users and page_total 3, page 2 gives start 5 and end 10, page 3 gives start 10
		// and end 12 (total), and one more click wraps to page 1 with start 0 and end 5.
		start=(currentPage-1)*pageSize;
		// Only the last page uses total as its end, so a short final slice never reads past the
		// list.
		if (currentPage==page_total) {
			end=total;
		}else {
			end=currentPage*pageSize;
		}
		// Refilled in place because friendHeadapter was built with this same list instance;
		// notifyDataSetChanged then redraws the grid.
		recomFiveList.clear();
		recomFiveList.addAll(allRecomList.subList(start, end));
		Logger.i(TAG, allRecomList.subList(start, end).size()+"---currentPage--"+currentPage+"--start--"+start+"--end-"+end);
		friendHeadapter.notifyDataSetChanged();
	}

	private ExpandListView.OnRefreshListener refreshListener;

	/**
	 * 没有动态时显示提示
	 * 
	 * @param show
	 */
	@SuppressWarnings("deprecation")
	private void showNoMessageView(boolean show) {
		if (show) {
			// Guarded by the footer count, so repeated calls add the placeholder only while fewer
			// than two footers are attached and remove it only when exactly two are.
			if (mListView.getFooterViewsCount() < 2) {
				mListView.addFooterView(llNoMessage);
			}
		} else {
			if (mListView.getFooterViewsCount() == 2) {
				mListView.removeFooterView(llNoMessage);
			}
		}
	}

	/**
	 * 热门或好友数据监听
	 */
	private void setAddGood(int feedPosition) {
		mList.get(feedPosition).good_flag = 1;
		mAdapter.setDataList(mList);
	}

	private void setTop(int feedPosition, int top_flag) {
		Feed feed = mList.get(feedPosition);
		feed.top_flag = top_flag;
		mAdapter.setDataList(mList);
	}

	private void setDelDy(int feedPosition) {
		// Removing shifts every later feed down one index, so a position held for one of them
		// afterwards refers to the next feed.
		mList.remove(feedPosition);
		mAdapter.setDataList(mList);
	}

	private void setFavorite(int feedPosition, int favorite_flag) {
		Feed feed = mList.get(feedPosition);
		feed.favorite_flag = favorite_flag;
		mAdapter.setDataList(mList);
	}

	private void setLike(int feedPosition, int like_flag) {
		Feed feed = mList.get(feedPosition);
		feed.like_flag = like_flag;
		// A like_flag of -1 lowers likecnt by one and any other value raises it; IDynamicListener
		// passes only 1 or -1.
		if (like_flag == -1) {
			feed.likecnt--;
		} else {
			feed.likecnt++;
		}
		mAdapter.setDataList(mList);
	}

	private void setBrowseCount(int feedPosition) {
		Feed feed = mList.get(feedPosition);
		feed.viewcnt++;
		mAdapter.setDataList(mList);
	}

	private void setFeedComSequence(int feedPosition, int order) {
		Feed feed = mList.get(feedPosition);
		feed.order = order;
		mAdapter.setDataList(mList);
	}

	private void setReplyCount(int feedPosition) {
		Feed feed = mList.get(feedPosition);
		feed.replycnt++;
		mAdapter.setDataList(mList);
	}

	/**
	 * Receives feed changes by mList index from DynamicAdapter and DynamicDetailActivity and
	 * routes each one to a setter that updates the Feed and refreshes the adapter.
	 */
	class IDynamicListener extends DynamicListener {

		@Override
		public void addGood(int feedPosition) {
			setAddGood(feedPosition);
		}

		@Override
		public void addTop(int feedPosition) {
			setTop(feedPosition, 1);
		}

		@Override
		public void deltop(int feedPosition) {
			setTop(feedPosition, 0);
		}

		@Override
		public void delDy(int feedPosition) {
			setDelDy(feedPosition);
		}

		@Override
		public void addFavorite(int feedPosition) {
			setFavorite(feedPosition, 1);
		}

		@Override
		public void delFavorite(int feedPosition) {
			// Un-favoriting stores -1, while deltop stores 0 for the top flag.
			setFavorite(feedPosition, -1);
		}

		@Override
		public void addLike(int feedPosition) {
			setLike(feedPosition, 1);
		}

		@Override
		public void delLike(int feedPosition) {
			setLike(feedPosition, -1);
		}

		@Override
		public void browseCount(int feedPosition) {
			setBrowseCount(feedPosition);
		}

		@Override
		public void feedComSequence(int feedPosition, int order) {
			setFeedComSequence(feedPosition, order);
		}

		@Override
		public void replyCount(int feedPosition) {
			setReplyCount(feedPosition);
		}

	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Clears both injected fields, so later taskFriends callbacks find null views and return
		// early or skip them.
		ButterKnife.reset(this);
	}

}
