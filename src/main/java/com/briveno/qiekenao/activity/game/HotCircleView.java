/*
 * Shows a game's circle list as a pull-to-refresh list inside a game-position bottom item, and
 * loads it page by page from GameCenterApi. The constructor registers a broadcast receiver on the
 * passed context, so unregister() must be called later to release it. createView builds the list
 * and the adapter, then loads the first page. After that, a header pull, a footer pull or the
 * refresh broadcast calls taskHotCircleList again. The page field is shared by all three triggers:
 * the header and the broadcast reset it to 1, and the footer increments it before requesting.
 */
package com.briveno.qiekenao.activity.game;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.briveno.qiekenao.R;
import com.google.gson.Gson;
import com.briveno.qiekenao.activity.tribe.GamePositionBottomItem;
import com.briveno.qiekenao.ui.common.tribe.TribeManagerActivity;
import com.briveno.qiekenao.ui.widget.ExpandListView;
import com.briveno.qiekenao.ui.widget.MessageToast;

import common.api.ResultCallback;
import common.api.impl.GameCenterApi;
import common.api.impl.entity.Circle;
import common.api.impl.entity.GameEntity;
import common.api.impl.entity.Page;
import common.api.impl.entity.Result;
import common.cache.bitmap.display.BitmapLoader;
import common.util.ICancelable;
import common.support.widget.ArrayAdapter;

public class HotCircleView extends GamePositionBottomItem {
	private static final String TAG = "HotCircleView";
	private Context mContext = null;

	private GameEntity mGameEntity;

	private ExpandListView mListView;
	private HotCircleAdapter mAdapter;

	/**
	 * Action string used both in the receiver's filter and in its check in onReceive; sending a
	 * broadcast with this action reloads page 1.
	 */
	public static String REFRESH_GAMECENTER_CIRCLE = "refresh_gamecenter_circle"; //刷新圈子列表

	private RefreshFriendUI circleUi = null;

	/**
	 * 1-based page number of the latest request. The header refresh and the broadcast set it back
	 * to 1, and the footer refresh advances it by one.
	 */
	private int page = 1;

	public HotCircleView(LayoutInflater layoutInflater, Context context, GameEntity gameEntity) {
	    super(layoutInflater);
	    mContext = context;
	    mGameEntity = gameEntity;
	    // Registered on the context given to the constructor, not the one later passed to
	    // createView; unregister() removes it from this same context.
	    circleUi = new RefreshFriendUI();
	    IntentFilter filter = new IntentFilter();
	    filter.addAction(REFRESH_GAMECENTER_CIRCLE);
	    mContext.registerReceiver(circleUi, filter);
    }

	/**
	 * 广播刷新列表
	 */
	class RefreshFriendUI extends BroadcastReceiver {
	    @Override
	    public void onReceive(Context context, Intent intent) {
	        if (intent.getAction().equals(REFRESH_GAMECENTER_CIRCLE)) {
	            page = 1;
	            // Page 1 makes the success callback clear the adapter before adding, so the list
	            // is replaced rather than extended.
	            taskHotCircleList(mGameEntity.gameid, mGameEntity.isInstall, page);
	        }
	    }
	}

    @Override
    public String getTitle() {
		Log.d(TAG,"mIsInstall:"+mGameEntity.isInstall);
		// isInstall value 3 selects the "my circle" title. The same value makes the request send
		// install_flag 1 (see taskHotCircleList).
		if (mGameEntity.isInstall == 3) {
	        return mContext.getResources().getString(R.string.my_circle_title);
		} else {
	        return mContext.getResources().getString(R.string.hot_circle_title);
		}

    }

    @Override
    public View createView(final Context context) {
        mListView = new ExpandListView(context);
        mListView.setDivider(mContext.getResources().getDrawable(R.drawable.list_line));
        // Installed before any data arrives; the success callback reinstalls it with different
        // flags once a page loads.
        mListView.setonRefreshListener(refreshListener, false, false);
        mAdapter = new HotCircleAdapter(mContext, mGameEntity.isInstall);
        mListView.setAdapter(mAdapter);

	    // Reads the current page field, so a view built after footer loads have run requests that
	    // page instead of 1.
	    taskHotCircleList(mGameEntity.gameid, mGameEntity.isInstall, page);
        return mListView;
    }



    /***
     * 获取热门圈子列表
     *
     * @param gameid
     * @param page
     */
    public void taskHotCircleList(String gameid, final int isInstall, final int page) {
        GameCenterApi.ParamCircle param = new GameCenterApi.ParamCircle();
        param.gameid = gameid;
		// Any isInstall other than 3, including 0 or 1, sends install_flag 0.
		if (isInstall == 3) {
	        param.install_flag = 1;
		} else {
	        param.install_flag = 0;
		}
        // The request carries the page as a string, e.g. page 2 is sent as "2".
        param.page = "" + page;
        GameCenterApi.circle(param, new ResultCallback<Result<Page<Circle>>>() {
            @Override
            protected void onEntityError(Result<Page<Circle>> entity) {
                super.onEntityError(entity);
                // Every callback path ends the header and footer refresh so neither indicator stays
                // spinning.
                mListView.onRefreshHeadComplete();
                mListView.onRefreshFootComplete();
                MessageToast.showToast(entity.error_msg, Toast.LENGTH_SHORT);
            }

            @Override
            protected void onEntityNull() {
                super.onEntityNull();
                mListView.onRefreshHeadComplete();
                mListView.onRefreshFootComplete();
            }

            @Override
            protected void onEntitySuccess(Result<Page<Circle>> entity) {
                super.onEntitySuccess(entity);
                mListView.onRefreshHeadComplete();
                mListView.onRefreshFootComplete();
                if (entity.data != null && entity.data.list != null && entity.data.list.size() > 0) {
                    // This page is the request's own final parameter, not the field, so each
                    // response decides about clearing by the page it asked for.
                    if (page == 1) {
                        mAdapter.clear();
                    }
                    mAdapter.addAll(entity.data.list);
                    mAdapter.notifyDataSetChanged();
                    // Compares the page the server returned with page_total. For page 3 of 3 the
                    // listener is reinstalled with a false third flag; for page 2 of 3 it is
                    // reinstalled with true.
                    if (entity.data.page.intValue() >= entity.data.page_total.intValue()) {
                        mListView.setonRefreshListener(refreshListener, true, false);
                    } else {
                        mListView.setonRefreshListener(refreshListener, true, true);
                    }
                } else {
                    // An empty or missing list clears the adapter only when page 1 was requested.
                    if (page == 1) {
                        mAdapter.clear();
                    }
                    mAdapter.notifyDataSetChanged();
                }
            }

            @Override
            protected void onException(Exception e,ICancelable... cancelables) {
                super.onException(e,cancelables);
                mListView.onRefreshHeadComplete();
                mListView.onRefreshFootComplete();
                // Network failures show a fixed resource string, while entity errors show the
                // server's error_msg.
                Toast.makeText(mContext, mContext.getResources().getString(R.string.network_error), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Pairs with the registration in the constructor; calling it a second time makes
     * unregisterReceiver throw IllegalArgumentException, because the receiver is no longer
     * registered.
     */
    public void unregister() {
        mContext.unregisterReceiver(circleUi);
    }

	/**
	 * 热门圈子列表适配器
	 */
	class HotCircleAdapter extends ArrayAdapter<Circle> {

		int mIsInstall;
		public HotCircleAdapter(Context context,int isInstall) {
			super(context, 0);
			mIsInstall = isInstall;
			Log.d(TAG,"mIsInstall:"+isInstall);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
		    Context context = getContext();
		    // Rows are inflated and their child views looked up only when no recycled view is
		    // offered; the Holder kept in the tag serves every later reuse.
		    if (convertView == null) {
		        convertView = LayoutInflater.from(context).inflate(R.layout.layout_friend_tribe_list_item, null);
		        Holder newHolder = new Holder();
		        newHolder.avatar = (ImageView) convertView.findViewById(R.id.friend_tribe_item_face);
		        newHolder.userName = (TextView) convertView.findViewById(R.id.friend_tribe_name);
		        newHolder.introduction = (TextView) convertView.findViewById(R.id.friend_tribe_introduction);
		        // 加入
		        newHolder.btnJoin = (ImageView) convertView.findViewById(R.id.friend_tribe_join);
		        convertView.setTag(newHolder);
		    }
		    Holder holder = (Holder) convertView.getTag();
		    Circle circle = getItem(position);
		    // A null item leaves a recycled row showing whatever it displayed before.
		    if (circle != null) {
		        BitmapLoader.load(circle.icon, holder.avatar,R.drawable.default_user_icon, R.drawable.default_user_icon, 65);
		        holder.userName.setText(circle.circlename);
		        holder.introduction.setText(circle.description);
		    }
		    return convertView;
		}

		class Holder {
		    ImageView avatar;
		    TextView userName;
		    ImageView pics;
		    TextView introduction;
		    // 加入按钮
		    ImageView btnJoin;
		}

	}

    //  下拉、上滑刷新
    private ExpandListView.OnRefreshListener refreshListener = new ExpandListView.OnRefreshListener() {

        @Override
        public void onScrollListener(int firstitem, int visibleitem, int totalitem) {
        }

        @Override
        public void onItemClickListener(View v, int position) {
            // List positions run one ahead of adapter indexes, so tapping position 1 opens item 0;
            // the check requires the count to exceed that index.
            if (mAdapter.getCount() > 0 && mAdapter.getCount() > position -1) {
                // the tribe screen takes the current entity: the same fields, copied through JSON
                Gson gson = new Gson();
                TribeManagerActivity.actionLaunch(mContext, gson.fromJson(gson.toJson(mAdapter.getItem(position - 1)), com.briveno.qknbasic.api.entity.Circle.class), TribeManagerActivity.REQUESTCODE_GAMECENTER_TRIBE);
            }
        }

        @Override
        public void onHeadRefresh() {
            page = 1;
            taskHotCircleList(mGameEntity.gameid, mGameEntity.isInstall, page);
        }

        @Override
        public void onFootRefresh() {
            // Pre-increment: from page 1 this requests page 2, and the field keeps the new value
            // whatever the request's outcome.
            taskHotCircleList(mGameEntity.gameid, mGameEntity.isInstall, ++page);
        }
    };

}
