/*
 * Shows the current user's group chat rooms (room type "2") loaded from the local database.
 * Missing names are filled from a cached circle list, and the user's circles are fetched from the
 * server when a name is not cached. getChatRoomList loads the rooms, getCircleFromCache enriches
 * them, and notifyDataSetChanged swaps them into the adapter's list on the UI thread. After a
 * server fetch is saved to the cache, the last loaded rooms in mTempList are enriched again
 * without starting another fetch. Rows are opened by item click and deleted through the adapter's
 * right-item callback.
 */
package com.briveno.qiekenao.activity.chat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.briveno.qiekenao.R;
import com.briveno.qiekenao.ui.common.chat.ChatTribeActivity;
import com.briveno.qiekenao.adapter.ChallengeMsgAdapter;
import com.briveno.qiekenao.adapter.FragmentTribeChatAdapter;
import com.briveno.qiekenao.db.api.DBChatRoomMessageApi;
import com.briveno.qiekenao.db.api.DBCircleApi;
import com.briveno.qiekenao.db.api.DBCircleMessageApi;
import com.briveno.qiekenao.db.api.IDBCallback;
import com.briveno.qiekenao.util.Users;
import com.briveno.qiekenao.ui.widget.ExpandListView;
import com.briveno.qknbasic.api.CircleApi;
import com.briveno.qknbasic.api.base.ResultCallback;
import com.briveno.qknbasic.api.entity.Circle;
import com.briveno.qknbasic.api.entity.Page;
import com.briveno.widget.SwipeListView_v1;

import common.database.string.DBString;
import common.database.xmpp.single.DBChatRoomMessage;
import common.http.entry.Result;
import common.util.ICancelable;
import common.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class FragmentTribeChat extends Fragment implements ChallengeMsgAdapter.onRightItemClickListener{
	private final static String TAG = FragmentTribeChat.class.getSimpleName();
	private View mView;
	private SwipeListView_v1 mListView;
	private FragmentTribeChatAdapter mAdapter;
	private List<DBChatRoomMessage> mList;
	/**
	 * Last room list from getChatRoomList after enrichment; it is read again when the circle cache
	 * has been saved.
	 */
	private List<DBChatRoomMessage> mTempList;
	private TextView tvNoMessage;
	/**
	 * True while a server circle fetch is pending; it blocks a second request and is cleared on
	 * error, exception or success.
	 */
	private boolean isLoadFlag;
	
	private ExpandListView.OnRefreshListener refreshListener=new ExpandListView.OnRefreshListener() {
		@Override
		public void onScrollListener(int firstitem, int visibleitem, int totalitem) {
		}
		@Override
		public void onItemClickListener(View v,int position){
			// List-view positions are one ahead of mList here, so position 1 opens mList.get(0).
			DBChatRoomMessage chatRoomMsg=mList.get(position-1);
			if(chatRoomMsg!=null){
				// Builds a minimal Circle, using the room's userId as the circle id and its
				// nickname as the circle name.
				Circle circle=new Circle();
				circle.circleid=chatRoomMsg.userId;
				circle.circlename=chatRoomMsg.nickname;
				if(circle!=null){
					ChatTribeActivity.actionLaunch(getActivity(), circle);
				}
			}
		}
		
		@Override
		public void onHeadRefresh() {
			getChatRoomList(true);
		}
		
		@Override
		public void onFootRefresh() {
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView=inflater.inflate(R.layout.fragment_chat_tribe_view, null);
		initView();
		return mView;
	}
	
	private void initView(){
		mListView=(SwipeListView_v1)mView.findViewById(R.id.mListView);
		tvNoMessage=(TextView)mView.findViewById(R.id.tv_no_message);
		mList=new ArrayList<DBChatRoomMessage>();
		mTempList=new ArrayList<DBChatRoomMessage>();
		// The adapter uses its own listener type, so this wrapper forwards its calls to
		// onRightItemClick.
		mAdapter=new FragmentTribeChatAdapter(getActivity(), mList, new FragmentTribeChatAdapter.onTribeRightItemClickListener() {
			@Override
			public void onRightItemClick(View v, int pos) {
				FragmentTribeChat.this.onRightItemClick(v, pos);
			}
		});
		mListView.setAdapter(mAdapter);
		mListView.setonRefreshListener(refreshListener, true, false);
		// The initial load passes false, so no header completion is posted for it.
		getChatRoomList(false);
	}
	
	@Override
	public void onRightItemClick(View v, int position) {
		// Unlike item clicks, the position indexes mList directly.
		DBChatRoomMessage item=mList.get(position);
		if(item!=null){
			Logger.d(TAG, "item userid:"+item.userId);
			deleteChatRoomForTribe(item);
		}
	}
	
	/**
	 * 删除一个讨论组聊天室
	 */
	public void deleteChatRoomForTribe(final DBChatRoomMessage item){
		// The read-status update and the clear (room type "2") run independently. Only the clear's
		// success sends the "refresh_single_lastmessage" broadcast.
		DBCircleMessageApi.getInstance().updateStatusFromUnreadToRead(Users.getUserid(getActivity()), item.userId,new IDBCallback<Integer>(){
			@Override
			public void exception(Exception e,
					ICancelable... stopWhenExceptionCancelables) {
				
			}
			@Override
			public void canceled() {
				
			}
			@Override
			public void success(Integer callback,
					ICancelable... stopWhenExceptionCancelables) {
				
			}
			
		});
		
		DBChatRoomMessageApi.getInstance().clearChatRoomMessageForUser(Users.getUserid(getActivity()), item.userId, "2", new IDBCallback<Void>() {
			@Override
			public void exception(Exception e,
					ICancelable... stopWhenExceptionCancelables) {
				Logger.d(TAG, "deleteChatRoom exception:");
			}
			
			@Override
			public void canceled() {
				
			}
			
			@Override
			public void success(Void callback,ICancelable... stopWhenExceptionCancelables) {
				final Activity activity=getActivity();
				if(activity==null){
					return;
				}
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Intent intent=new Intent("refresh_single_lastmessage");
						activity.sendBroadcast(intent);
					}
				});
			}
		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
	
	public void getChatRoomList(final boolean isRefresh){
		Logger.d(TAG, "FragmentTribeChat getChatRoomList");
		final String userId = Users.getUserid(getActivity());
		DBChatRoomMessage msg=new DBChatRoomMessage();
		// Room type "2" selects group rooms for the current user id.
		msg.roomType="2";
		msg._uid=userId;
		DBChatRoomMessageApi.getInstance().getChatRoomMeaageList(userId,msg,new IDBCallback<List<DBChatRoomMessage>>() {
			@Override
			public void exception(Exception e,ICancelable... stopWhenExceptionCancelables) {
				Logger.d(TAG, "exception:"+e.toString());
				onRefreshHeadComplete(isRefresh);
			}

			@Override
			public void canceled() {
				onRefreshHeadComplete(isRefresh);
			}
			
			@Override
			public void success(final List<DBChatRoomMessage> callback,ICancelable... stopWhenExceptionCancelables) {
				onRefreshHeadComplete(isRefresh);
				Logger.d(TAG, "success---size---->:"+(callback==null?0:callback.size()));
				// A null or empty result shows the no-message text and posts an empty list, which
				// shows it again.
				if(callback==null||callback.size()==0){
					showNoMessageView(true);
					notifyDataSetChanged(new ArrayList<DBChatRoomMessage>());
				}
				else{
					// Enrichment with isInit true may start a server fetch for uncached circles.
					mTempList=getCircleFromCache(callback,true);
					notifyDataSetChanged(mTempList);	
				}
			}
		});
		
	}
	
	private void showNoMessageView(final boolean isShown){
		Activity activity=getActivity();
		if(activity==null){
			return;
		}
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				tvNoMessage.setVisibility(isShown?View.VISIBLE:View.GONE);
			}
		});
	}
	
	/**
	 * Fills missing circle names from the local cache; when a circle is not
	 * cached and isInit is set, the user's circles are loaded from the server.
	 */
	private List<DBChatRoomMessage> getCircleFromCache(List<DBChatRoomMessage> callback,boolean isInit){
		// Items are changed in place. The returned list is new but holds the same objects as the
		// input, and rooms that already have a nickname skip the lookup.
		List<DBChatRoomMessage> list=new ArrayList<DBChatRoomMessage>();
		for(DBChatRoomMessage item:callback){
			if(TextUtils.isEmpty(item.nickname)){
				String uid = Users.getUserid(getActivity());
				// The cache is read and saved under the same key, "db.string.circles"; changing
				// only one of the two leaves names unfilled.
				Circle circle=DBCircleApi.getInstance().getCircleFromCache(uid, item.userId,"db.string.circles");
				if(circle!=null){
					item.nickname=circle.circlename;
					item.avatar=circle.icon;
					// The circle description is shown as the room's last message.
					item.lastMessage=circle.description;
				}
				else{
					// On the second pass after the cache is saved, isInit is false, so uncached
					// rooms stay unnamed and no fetch starts; this keeps the pass from looping.
					// Several uncached rooms in one pass start at most one fetch because of
					// isLoadFlag.
					if(isInit){
						taskGetFriendCircle(Users.getUserid(getActivity()));
					}
				}
			}
			list.add(item);
		}
		return list;
	}
	
	private void taskGetFriendCircle(final String userid){
		String types ="common";
		if(!isLoadFlag){
			isLoadFlag=true;
			CircleApi.getInstance(getActivity()).listByUser(userid,types,new ResultCallback<Page<Circle>>() {
				@Override
				public void onEntityError(Result<Page<Circle>> entity) {
					isLoadFlag=false;
				}
				
				@Override
				public void onEntitySuccess(Result<Page<Circle>> entity) {
					isLoadFlag=false;
					// Only a non-empty circle page is saved. An empty one just clears the flag,
					// and nothing is redisplayed.
					if(entity.data.list!=null && entity.data.list.size()>0){
						DBCircleApi.getInstance().saveCirclesToCacheAsync(userid, entity.data.list, "db.string.circles", new IDBCallback<DBString>() {
							@Override
							public void exception(Exception e,ICancelable... stopWhenExceptionCancelables) {
							}
							
							@Override
							public void canceled() {
							}
							
							@Override
							public void success(DBString callback,ICancelable... stopWhenExceptionCancelables) {
								Logger.d(TAG, "saveCirclesToCacheAsync success");
								// Re-enriches the last loaded rooms from the refreshed cache and
								// shows them.
								List<DBChatRoomMessage> list=getCircleFromCache(mTempList,false);
								notifyDataSetChanged(list);
							}
						});
					}
				}
				
				@Override
				public void onException(Result<Page<Circle>> e) {
					isLoadFlag=false;
				}
			});
		}
		
	}
	
	/**
	 * Posts only for header pulls, and not after the fragment detaches.
	 */
	private void onRefreshHeadComplete(boolean isRefresh){
		Activity activity=getActivity();
		if(isRefresh && activity!=null){
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mListView.onRefreshHeadComplete();
				}
			});
		}
	}
	
	private void notifyDataSetChanged(final List<DBChatRoomMessage> list){
		Logger.d(TAG, "notifyDataSetChanged");
		Activity activity=getActivity();
		if(activity==null){
			return;
		}
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// mList is refilled in place because the adapter holds this same list object.
				mList.clear();
				mList.addAll(list);
				mAdapter.notifyDataSetChanged();
				if(mList.size()>0){
					showNoMessageView(false);
				}
				else{
					showNoMessageView(true);
				}
			}
		});
	}
	
}
