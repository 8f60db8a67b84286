/*
 * Shows the user's followed docks in a list page with a title bar, reached from a pager. On
 * creation it registers a receiver; building the view first fills the list from a local database
 * cache through dockListener, then requests page 1 from the server. Each server reply clears or
 * appends, reorders the whole list by last message time, and saves the result back to the cache.
 * Broadcasts reorder the list, reload page 1 or update the new-message badge. The search field
 * takes no input and opens FindDockActivity when tapped.
 */
package com.briveno.qiekenao.activity.dock;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.InputType;
import android.text.method.KeyListener;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.briveno.qiekenao.R;
import com.briveno.qiekenao.ui.info.DockListActivity;
import com.briveno.qiekenao.ui.BaseFragment;
import com.briveno.qiekenao.activity.SlidingFragment;
import com.briveno.qiekenao.adapter.GameDockListAdapter;
import com.briveno.qiekenao.Constants;
import com.briveno.qiekenao.support.api.DBGameApi;
import com.briveno.qiekenao.db.api.IDBCallback;
import com.briveno.qiekenao.util.Users;
import com.briveno.qiekenao.ui.widget.ExpandListView;
import com.briveno.qknbasic.api.PublicApi;
import com.briveno.qknbasic.api.base.ResultCallback;
import com.briveno.qknbasic.api.entity.Page;
import com.briveno.qknbasic.api.entity.User;
import com.briveno.qiekenao.ui.widget.GroupFragmentStatePagerAdapter;
import com.briveno.qiekenao.ui.widget.GroupPagerTab;

import common.http.entry.Result;
import common.util.ICancelable;
import common.util.Logger;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unchecked")
public class GameDockView extends BaseFragment implements GroupPagerTab.IGroupTabTitleCreator{
	private AutoCompleteTextView searchText;
	private ExpandListView mGameDockList;
	private GameDockListAdapter adapter;
	private int page = 1;
	private int pageSize = 20;
	/**
	 * Set only when createGroupTabTitle runs, which is why updateNewTip checks it for null.
	 */
	ImageView ivLeftNewMsg;
	/**
	 * Shared by the cache load, server replies, broadcast reordering and item clicks; the adapter
	 * holds this same list object.
	 */
	private List<User> dockList;
	private static final String TAG = "GameDockView";
	public static final String REFRESH_GAME_LIST = "refresh_game_list";
	public static final String REFRESH_GAME_MESSAGE = "refresh_game_message_list";
	/**
	 * 刷新UI
	 */
	private RefreshUI refreshUi;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		refreshUi = new RefreshUI();
		IntentFilter filter = new IntentFilter();
		filter.addAction(REFRESH_GAME_MESSAGE);
		filter.addAction(REFRESH_GAME_LIST);
		filter.addAction("refresh_new_message");
		// Registered on mContext in onCreate and unregistered in onDestroy. Each registration
		// needs exactly one matching unregister, or the second call throws.
		mContext.registerReceiver(refreshUi, filter);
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
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
		// The inflated layout is added to a FrameLayout made here, because inflating with a null
		// parent does not apply the XML root's layout params.
		FrameLayout v = new FrameLayout(getContext());
        mView = inflater.inflate(R.layout.activity_gamedock_view, null);
		initView();
		v.addView(mView);
		return v;
	}
	
	
	/**
	 * The host screen answers the title bar's buttons, as the old main screen did.
	 */
	@Override
	public void createGroupTabTitle(ViewPager pager, ViewGroup pagerTitle,
			GroupFragmentStatePagerAdapter adapter, int position) {
		// Throws ClassCastException if the host activity does not implement
		// IOnLayerClickLinstener.
		createGroupTabTitle(pager, pagerTitle, (SlidingFragment.IOnLayerClickLinstener) getActivity(), adapter, position);
	}

	public void createGroupTabTitle(ViewPager pager, ViewGroup pagerTitle, SlidingFragment.IOnLayerClickLinstener linstener,
			GroupFragmentStatePagerAdapter adapter, int position) {
		// The title container is emptied and refilled. With pagerTitle as root, inflate attaches
		// the layout and returns pagerTitle, which findViewById then searches.
		pagerTitle.removeAllViews();
		View titleView = getContext().getLayoutInflater().inflate(R.layout.layout_title_plus,
				pagerTitle);
		TextView tvTitle = (TextView) titleView.findViewById(R.id.tv_title);
		ImageView btnOption = (ImageView) titleView.findViewById(R.id.btn_option);
		ImageView btnBack = (ImageView) titleView.findViewById(R.id.btn_back);
		ivLeftNewMsg = (ImageView) titleView.findViewById(R.id.iv_new_msg_left);
		tvTitle.setText(mContext.getString(R.string.menu_title_dock));
		btnOption.setImageResource(R.drawable.btn_menu_selector);
		pagerTitle.setTag(R.id.pager_title, null);
		btnBack.setImageResource(R.drawable.btn_notice_selector);
		// Called after ivLeftNewMsg is found, so the badge matches the current message count right
		// away.
		updateNewTip();
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				linstener.onLayerLeftOption();
			}
		});
		
		btnOption.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				linstener.onLayerRightOption();
			}
		});
	}
	
	public void updateNewTip() {
		if (ivLeftNewMsg != null) {
		    // The badge shows for any count above zero and hides at zero.
		    if (Constants.NEW_MSG_COUNT > 0) {
                ivLeftNewMsg.setVisibility(View.VISIBLE);
            } else {
                ivLeftNewMsg.setVisibility(View.GONE);
            }
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate.
		mContext.unregisterReceiver(refreshUi);
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
	
	private void initView() {
		dockList = new ArrayList<User>();
		mGameDockList = (ExpandListView) mView.findViewById(R.id.mListView);
		adapter = new GameDockListAdapter(mContext,dockList);
		mGameDockList.setAdapter(adapter);
		// Footer loading stays off until a server reply shows more pages remain.
		mGameDockList.setonRefreshListener(refreshListener, true, false);
	    ((Button)mView.findViewById(R.id.btn_search)).setVisibility(View.GONE);
	    searchText = (AutoCompleteTextView)mView.findViewById(R.id.et_search);
	    // This listener handles no keys and reports input type TYPE_NULL, so the field takes
	    // no typing. A tap opens FindDockActivity instead.
	    searchText.setKeyListener(new KeyListener(){

            @Override
            public boolean onKeyUp(View view, Editable text, int keyCode, KeyEvent event) {
                return false;
            }

            @Override
            public boolean onKeyOther(View view, Editable text, KeyEvent event) {
                return false;
            }

            @Override
            public boolean onKeyDown(View view, Editable text, int keyCode, KeyEvent event) {
                return false;
            }

            @Override
            public int getInputType() {
                return InputType.TYPE_NULL;
            }

            @Override
            public void clearMetaKeyState(View view, Editable content, int states) {

            }
        });
	    searchText.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                FindDockActivity.actionLaunch(mContext);
            }
        });
	    // The cache is read first; its callback then requests page 1 from the server, so cached
	    // rows show until the reply arrives.
	    DBGameApi.loadGamesOrder(Users.getUserid(mContext), dockListener);
	}

	/**
	 * Both success and exception lead to a server request for page 1; canceled does nothing, so no
	 * server load follows then.
	 */
	public IDBCallback<List<User>> dockListener = new IDBCallback<List<User>>() {

		@Override
		public void exception(Exception e, ICancelable... cancelables) {
			taskGameDock(1);
		}
		@Override
		public void canceled() {
		}

		@Override
		public void success(final List<User> callback, ICancelable... cancelables) {
			// callback replaces the contents of dockList when it has entries. Otherwise it is
			// ignored and only the server result fills the list. This runs on a database thread,
			// so the list and adapter are changed on the UI thread.
			if (callback != null && callback.size() > 0) {
			    mGameDockList.post(new Runnable() {
			        @Override
			        public void run() {
			            dockList.clear();
			            dockList.addAll(callback);
			            adapter.notifyDataSetChanged();
			        }
			    });
			}
			taskGameDock(1);
		}
	};

	/**
	 * The page parameter shadows the field, which only the refresh listener changes. Page size is
	 * fixed at 20.
	 */
	public void taskGameDock(final int page) {
		String userid = Users.getUserid(mContext);
		PublicApi.getInstance(mContext).followList(page, 20, userid,
				new ResultCallback<Page<User>>() {

					@Override
					public void onEntityError(Result<Page<User>> entity) {
						mGameDockList.onRefreshHeadComplete();
						mGameDockList.onRefreshFootComplete();
						Toast.makeText(mContext, entity.error_msg, Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onException(Result<Page<User>> e) {
					    mGameDockList.onRefreshHeadComplete();
                        mGameDockList.onRefreshFootComplete();
						Toast.makeText(mContext, mContext.getResources().getString(R.string.network_error), Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onEntitySuccess(Result<Page<User>> entity) {
						mGameDockList.onRefreshHeadComplete();
						mGameDockList.onRefreshFootComplete();
						// A null or empty list clears dockList only when page 1 was asked for.
						if (entity.data.list != null && entity.data.list.size() > 0) {
							if (page == 1) {
								dockList.clear();
							}
							dockList.addAll(entity.data.list);
							// The whole list, earlier pages included, is sorted again after each
							// append.
							DBGameApi.orderByLastMessageTime(dockList);
							adapter.notifyDataSetChanged();
							// Example: page 2 of 2 turns footer loading off; page 1 of 3 keeps it
							// on.
							if (entity.data.page >= entity.data.page_total) {
								mGameDockList.setonRefreshListener(refreshListener, true, false);
							} else {
								mGameDockList.setonRefreshListener(refreshListener, true, true);
							}
						} else if (page == 1) {
							dockList.clear();
							adapter.notifyDataSetChanged();
						}
						// Runs after every reply, even an empty one, storing the full combined
						// list rather than just this page.
						DBGameApi.saveGamesToCache(Users.getUserid(mContext), dockList);
					}
				});
		
	}
	
	// --------------------------------------------OnRefreshListener---------------------------------------------------------//

	private ExpandListView.OnRefreshListener refreshListener = new ExpandListView.OnRefreshListener() {
		
		@Override
		public void onScrollListener(int firstitem, int visibleitem, int totalitem) {
			
		}
		
		@Override
		public void onItemClickListener(View v, int position) {
			// The clicked position is one past the list index, so the first row maps to index 0.
			User dock = dockList.get(position - 1);
			DockListActivity.actionLaunch(mContext, dock);
		}
		
		@Override
		public void onHeadRefresh() {
			// Resets the field so the next footer load asks for page 2.
			GameDockView.this.page = 1;
			taskGameDock(1);
		}
		
		@Override
		public void onFootRefresh() {
			// Pre-increments, so from page 1 this asks for page 2.
			taskGameDock(++page);
		}
	};

	/**
	 * 刷新UI
	 */
	class RefreshUI extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			Logger.d(TAG, "onReceive" + intent.getAction());
			// A message refresh only reorders the list already loaded, with no network request; a
			// list refresh reloads page 1 from the server.
			if (intent.getAction().equals(REFRESH_GAME_MESSAGE)) {
				DBGameApi.orderByLastMessageTime(dockList);
				adapter.notifyDataSetChanged();
			} else if (intent.getAction().equals(REFRESH_GAME_LIST)) {
				taskGameDock(1);
			} else if(intent.getAction().equals("refresh_new_message")) {
                updateNewTip();
            }
		}
	}

}
