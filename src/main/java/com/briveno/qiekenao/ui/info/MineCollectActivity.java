/*
 * Shows a user's collected feeds in a paged list with pull-to-refresh and an empty-state footer.
 * onCreate binds the views and builds the empty view, then listviewRefresh wires the listeners and
 * adapter, then page 1 is requested. taskFavoriteList fetches 20 feeds per page through ThreadApi.
 * Page 1 replaces mList, later pages append to it, and load-more stays on while more pages remain.
 * mList is shared with the adapter and edited in place by IDynamicListener callbacks, and each
 * edit ends with setDataList.
 */
package com.briveno.qiekenao.ui.info;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.briveno.qiekenao.R;
import com.briveno.qiekenao.adapter.CardsAnimationAdapter;
import com.briveno.qiekenao.adapter.DynamicAdapter;
import com.briveno.qiekenao.ui.BaseFlingBackActivity;
import com.briveno.qiekenao.ui.home.DynamicDetailActivity;
import com.briveno.qiekenao.ui.widget.ExpandListView;
import com.briveno.qiekenao.ui.widget.MessageToast;
import com.briveno.qiekenao.util.DynamicListener;
import com.briveno.qknbasic.api.ThreadApi;
import com.briveno.qknbasic.api.base.ResultCallback;
import com.briveno.qknbasic.api.entity.Feed;
import com.briveno.qknbasic.api.entity.Page;
import com.nhaarman.listviewanimations.swinginadapters.AnimationAdapter;

import common.http.entry.Result;

import java.util.ArrayList;
import java.util.List;

/**
 * 我收藏的动态列表
 */
public class MineCollectActivity extends BaseFlingBackActivity {
	@InjectView(R.id.mPullToRefreshLayout)
	SwipeRefreshLayout mPullToRefreshLayout;
	@InjectView(R.id.mListView)
	ExpandListView mListView;
	@InjectView(R.id.btn_back) Button btn_back;
	@InjectView(R.id.tv_title) TextView tv_title;
	@InjectView(R.id.btn_option) Button btn_option;
	
	/**
	 * This is the one list behind mAdapter. Every change is pushed with setDataList.
	 */
	private List<Feed> mList;
	/**
	 * Last requested page, starting at 1. It is raised before a load-more and lowered again when
	 * that request fails.
	 */
	private int page = 1;
	/**
	 * Passed to the adapter at creation and again after every successful load.
	 */
	private final int mTabType = 5;
	private ExpandListView.OnRefreshListener refreshListener;
	private DynamicAdapter mAdapter;
	private IDynamicListener mIDynamicListener;
	public final String TAG = MineCollectActivity.class.getSimpleName();
	private LinearLayout llNoMessage;
	private TextView tvNoMessage;
	private String userid;
	
	/**
	 * 启动这个activity的Intent
	 *
	 * @param context
	 * @param useridInput
	 */
	public static void actionLaunch(Context context, String useridInput) {
		Intent intent = new Intent(context, MineCollectActivity.class);
		Bundle bundle = new Bundle();
		// The key "userid" must match the key initView reads.
		bundle.putString("userid", useridInput);
		intent.putExtras(bundle);
		context.startActivity(intent);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.simple_title_listview);
		ButterKnife.inject(this);
		this.initView();
		// listviewRefresh creates mList and mAdapter, which the request callbacks use, so it has
		// to run before the first request.
		this.listviewRefresh();
		this.taskFavoriteList(this.page);
	}
	
	private void initView() {
		this.userid = getIntent().getStringExtra("userid");
		
		this.btn_option.setVisibility(View.INVISIBLE);
		this.tv_title.setText(getString(R.string.mine_collect));
		
		// Inflated once without a parent. showNoMessageView attaches or detaches it as a list
		// footer.
		llNoMessage = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.layout_chat_no_message, null);
		llNoMessage.setBackgroundDrawable(getResources().getDrawable(R.drawable.page_bk));
		tvNoMessage = (TextView) llNoMessage.findViewById(R.id.tv_no_message);
		Drawable mDrawable= getResources().getDrawable( R.drawable.v2_has_no_collect );
		// setCompoundDrawables draws with the drawable's own bounds, so they are set here to a 104
		// by 104 square.
		mDrawable.setBounds( 0 , 0 , 104 , 104 );  
		tvNoMessage.setCompoundDrawables( null , mDrawable , null , null );  
		// The cast depends on tv_no_message having a LinearLayout parent in that layout.
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tvNoMessage.getLayoutParams();
		lp.topMargin = 10;
		tvNoMessage.setLayoutParams(lp);
		tvNoMessage.setText(getString(R.string.has_no_collect));
	}
	
	/**
	 * 刷新列表
	 */
    private void listviewRefresh() {
        SwipeRefreshLayout.OnRefreshListener onPullRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
            	// Going back to page 1 makes the success callback clear mList before adding the
            	// fresh results.
            	MineCollectActivity.this.page = 1;
                MineCollectActivity.this.taskFavoriteList(MineCollectActivity.this.page);
            }
        };
        
        /**监听list滚动*/
        this.refreshListener = new ExpandListView.OnRefreshListener() {
            @Override
            public void onScrollListener(int firstItem, int visibleItem, int totalItem) {

            }

            @Override
            public void onItemClickListener(View view, int position) {
            	// Subtracts the header and footer counts, then adds one. For example, with one
            	// header and one footer, position 3 maps to mList index 2.
            	int newPosition = position - (MineCollectActivity.this.mListView.getHeaderViewsCount() + MineCollectActivity.this.mListView.getFooterViewsCount()) + 1;
            	// Only indexes below mList.size() are read, so clicks past the data do nothing.
            	if (MineCollectActivity.this.mList.size() > newPosition) {
            		Feed feed = MineCollectActivity.this.mList.get(newPosition);
            		if (feed != null) {
            			// The detail screen gets the same index and listener, so changes made
            			// there come back to this list at that index.
            			DynamicDetailActivity.actionLaunch(MineCollectActivity.this.mContext, feed, newPosition, MineCollectActivity.this.mIDynamicListener);
            		}
            	}
            }

            @Override
            public void onHeadRefresh() {}

            @Override
            public void onFootRefresh() {
            	// Raised before the request. onException and onEntityError step it back if the
            	// load fails.
            	MineCollectActivity.this.page++;
                MineCollectActivity.this.taskFavoriteList(MineCollectActivity.this.page);
            }
        };
        this.mIDynamicListener = new IDynamicListener();
        this.mList = new ArrayList<Feed>();
        this.mAdapter = new DynamicAdapter(MineCollectActivity.this.mContext, this.mList, this.mIDynamicListener);
        this.mAdapter.setTabType(this.mTabType);
        this.mListView.setDivider(null);

        AnimationAdapter animationAdapterSlideList = new CardsAnimationAdapter(this.mAdapter);
        animationAdapterSlideList.setAbsListView(MineCollectActivity.this.mListView);
        // The list shows the animation wrapper, while data changes go through
        // mAdapter.setDataList.
        MineCollectActivity.this.mListView.setAdapter(animationAdapterSlideList);
        // Load-more starts off. The first response turns it on when page is below page_total.
        MineCollectActivity.this.mListView.setonRefreshListener(this.refreshListener, false, false);

        MineCollectActivity.this.mPullToRefreshLayout.setColorScheme(R.color.Pull_Purple, R.color.Pull_Blue, R.color.Pull_Green, R.color.Pull_Yellow);
        MineCollectActivity.this.mPullToRefreshLayout.setOnRefreshListener(onPullRefreshListener);
        // Shows the spinner before the first request is sent.
        MineCollectActivity.this.mPullToRefreshLayout.setRefreshing(true);
    }
    
    /**
     * 收藏的动态列表
     * @param page
     */
    private void taskFavoriteList(final int page) {
        // Only page 1 uses the pull spinner. Later pages use the list footer, which is closed by
        // onRefreshFootComplete.
        if (page == 1) {
            this.mPullToRefreshLayout.setRefreshing(true);
        }
        
        ThreadApi.getInstance(this.mContext).favoriteList(this.userid, page, 20, new ResultCallback<Page<Feed>>() {
			
			@Override
			public void onException(Result<Page<Feed>> e) {
				if (page == 1) {
					MineCollectActivity.this.mPullToRefreshLayout.setRefreshing(false);
				} else {
					MineCollectActivity.this.mListView.onRefreshFootComplete();
				}
				// Undoes the increment from onFootRefresh. A failed page 1 leaves page at 1.
				if (page > 1) {
					MineCollectActivity.this.page--;
				}
				MessageToast.showToast(MineCollectActivity.this.mContext.getResources().getString(R.string.network_error), Toast.LENGTH_SHORT);
			}
			
			@Override
			public void onEntitySuccess(Result<Page<Feed>> entity) {
				if (page == 1) {
					// mList is cleared only once page 1 has arrived, so the old items stay on
					// screen while the refresh runs.
					MineCollectActivity.this.mList.clear();
					MineCollectActivity.this.mPullToRefreshLayout.setRefreshing(false);
				} else {
					MineCollectActivity.this.mListView.onRefreshFootComplete();
				}
				if (entity.data != null && entity.data.list != null && entity.data.list.size() > 0) {
					MineCollectActivity.this.mList.addAll(entity.data.list);
					// For example, page 3 of a page_total of 3 turns load-more off, while page 2
					// of 3 keeps it on.
					if ( entity.data.page >= entity.data.page_total) {
						MineCollectActivity.this.mListView.setonRefreshListener(MineCollectActivity.this.refreshListener, false, false);
					} else {
						MineCollectActivity.this.mListView.setonRefreshListener(MineCollectActivity.this.refreshListener, false, true);
					} 
					showNoMessageView(false);
				} else {
					// An empty page 1 shows the empty-state footer. An empty later page only turns
					// load-more off.
					if (page == 1) {
						showNoMessageView(true);
		            } else {
		            	showNoMessageView(false);
		            }
					MineCollectActivity.this.mListView.setonRefreshListener(MineCollectActivity.this.refreshListener, false, false);
				}
				MineCollectActivity.this.mAdapter.setTabType(MineCollectActivity.this.mTabType);
				// Hands the adapter the same mList reference after each change.
				MineCollectActivity.this.mAdapter.setDataList(MineCollectActivity.this.mList);
			}
			
			@Override
			public void onEntityError(Result<Page<Feed>> err) {
				if (page == 1) {
					MineCollectActivity.this.mPullToRefreshLayout.setRefreshing(false);
				} else {
					MineCollectActivity.this.mListView.onRefreshFootComplete();
				}
				MessageToast.showToast(err.error_msg, Toast.LENGTH_SHORT);
				// Rolls back the page counter here too, so the next load-more asks for the same
				// page again.
				if (page > 1) {
					MineCollectActivity.this.page--;
				}
				
			}
		});
    }
    
    /**
     * 空列表时的显示页面 
     */
    private void showNoMessageView(boolean isShow) {
    	if (isShow) {
    		// The empty view is added only while fewer than two footers exist and removed only
    		// when exactly two exist. This keeps it from being attached twice when the list
    		// already holds one other footer.
    		if (MineCollectActivity.this.mListView.getFooterViewsCount() < 2) {
    			MineCollectActivity.this.mListView.addFooterView(llNoMessage);
    		}
    	} else {
    		if (MineCollectActivity.this.mListView.getFooterViewsCount() == 2) {
    			MineCollectActivity.this.mListView.removeFooterView(llNoMessage);
    		} 
    	}
    }

	@OnClick({R.id.btn_back})
	public void setOnClickListener(View view) {

		// btn_back is the only id bound to this handler.
		switch (view.getId()) {
		case R.id.btn_back:
			this.finish();
			break;
		default:
			break;
		}
	}
	/**
	 * 设置good_flag标记
	 * @param position
	 */
	private void setAddGood(int position) {
        // position is an mList index. The Feed object is changed in place, then the whole list is
        // pushed to the adapter.
        Feed feed = mList.get(position);
        feed.good_flag = 1;
        this.mAdapter.setDataList(mList);
    }
	
	/**
	 * 添加、取消置顶
	 * @param position
	 */
	private void setTop(int position, int type) {
		Feed feed = this.mList.get(position);
		// addTop passes 1 and deltop passes 0.
		feed.top_flag = type;
        this.mAdapter.setDataList(mList);
    }
	
	/**
	 * 删除动态
	 * @param position
	 */
	private void setDelDy(int position) {
		// Removing shifts every later item down one index.
		this.mList.remove(position);
        this.mAdapter.setDataList(mList);
    }
	
	/**
	 * 改变点赞状态
	 * @param position
	 */
	private void setLike(int position, int type) {
		Feed feed = this.mList.get(position);
		feed.like_flag = type;
		// -1 lowers likecnt and any other value raises it. For example, likecnt 4 becomes 5 on
		// addLike and 4 again on delLike.
		if (type == -1) {
			feed.likecnt --;
		} else {
			feed.likecnt ++;
		}
        this.mAdapter.setDataList(mList);
    }
	
	/**
	 * 增加浏览数
	 * @param position
	 */
	private void setBrowseCount(int position) {
		Feed feed = this.mList.get(position);
    	feed.viewcnt++;
        this.mAdapter.setDataList(mList);
    }
	
	/**
	 * 修改动态的排序值
	 * @param position
	 */
	private void setFeedComSequence(int position, int sequence) {
		// Stores the new sequence on the feed but does not reorder mList.
		Feed feed = this.mList.get(position);
    	feed.order = sequence;
    	this.mAdapter.setDataList(mList);
    }
	
	
	/** ============================实现动态监听===================================**/
	class IDynamicListener extends DynamicListener {
		/**
		 * Holds the last feed removed by delFavorite, so addFavorite can put that same object
		 * back.
		 */
		Feed feedFavorite;
		
		@Override
		public void addGood(int position) {
			setAddGood(position);
		}
		
		@Override
		public void addTop(int position) {
			setTop(position, 1);
		}
		
		@Override
		public void deltop(int position) {
			setTop(position, 0);
		}
		
		@Override
		public void delDy(int position) {
			setDelDy(position);
		}
		
		@Override
		public void addFavorite(int position) {
			setFavorite(position, 1);
		}
		
		@Override
		public void delFavorite(int position) {
			setFavorite(position, -1);
		}
		
		@Override
		public void addLike(int position) {
			setLike(position, 1);
		}
		
		@Override
		public void delLike(int position) {
			setLike(position, -1);
		}

		@Override
		public void browseCount(int position) {
			setBrowseCount(position);
		}
		
		@Override
		public void feedComSequence(int position, int sequence) {
			setFeedComSequence(position, sequence);
		}
		
		/**
		 * -1 removes the feed and remembers it. 1 reinserts feedFavorite at position, which relies
		 * on an earlier delFavorite having set it. Other values do nothing.
		 */
		private void setFavorite(int position, int type) {
			if (type == -1) {
				feedFavorite = mList.get(position);
				feedFavorite.favorite_flag = type;
				mList.remove(position);
				mAdapter.setDataList(mList);
				// Removing the last collected feed shows the empty-state view.
				if (mList.size() == 0) {
					showNoMessageView(true);
				}
			}else if( type == 1) {
				feedFavorite.favorite_flag = type;
				mList.add(position, feedFavorite);
				mAdapter.setDataList(mList);
				showNoMessageView(false);
			}
		}
	}
}
