/*
 * Shows the current user's one-to-one chat rooms (room type "1") in a swipe list loaded from the
 * local database, and lets the user open or delete a room. initView wires the adapter, the
 * pull-to-refresh listener, the long-press listener and touch handling, then loads once; a header
 * pull reloads through getChatRoomList. View changes made from database callbacks are posted with
 * runOnUiThread and skipped once getActivity() returns null. A long press reveals a row's delete
 * text, and the row is tracked through a weak reference that both the scroll listener and the next
 * long press use to hide that text again.
 */
package com.briveno.qiekenao.activity.chat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.briveno.qiekenao.R;
import com.briveno.qiekenao.ui.common.chat.ChatSingleActivity;
import com.briveno.qiekenao.adapter.ChallengeMsgAdapter;
import com.briveno.qiekenao.adapter.FragmentSingleChatAdapter;
import com.briveno.qiekenao.db.api.DBChatRoomMessageApi;
import com.briveno.qiekenao.db.api.DBSingleMessageApi;
import com.briveno.qiekenao.db.api.IDBCallback;
import com.briveno.qiekenao.util.Users;
import com.briveno.qiekenao.ui.widget.ExpandListView;
import com.briveno.qknbasic.api.entity.User;
import com.briveno.widget.SwipeListView_v1;

import common.database.xmpp.single.DBChatRoomMessage;
import common.util.ICancelable;
import common.util.Logger;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class FragmentSingleChat extends Fragment implements ChallengeMsgAdapter.onRightItemClickListener{
	private final static String TAG = FragmentSingleChat.class.getSimpleName();
	private View mView;
	private SwipeListView_v1 mListView;
	private FragmentSingleChatAdapter mAdapter;
	private List<DBChatRoomMessage> mList;
	private TextView tvNoMessage;
	/**
	 * Weak reference to the row whose delete text is showing, so a recycled or discarded row view
	 * is not kept alive by the fragment; null when no row is marked.
	 */
	private Reference<View> referenceView;
	
	
	
	/**
	 * Keeps at most one row marked for deletion: it first reverts the previously marked row, then
	 * shows the delete text on the pressed row and hides its time. Returning true consumes the
	 * long press, so no item click follows it.
	 */
	private AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			Logger.d(TAG, "onItemLongClick position:"+position);
			// List-view positions here are one ahead of mList, so a long press at position 3 reads
			// mList.get(2).
			final DBChatRoomMessage item=mList.get(position-1);
			// hide the delete button of the previously selected row
			if(referenceView !=null){
				View mView=referenceView.get();
				if(mView!=null){
					final TextView tvDelete=(TextView)mView.findViewById(R.id.tv_first_delete);
					final TextView tvTime=(TextView)mView.findViewById(R.id.tv_first_time);
					if(tvDelete!=null && tvDelete.isShown()){
						tvDelete.setVisibility(View.INVISIBLE);
						tvTime.setVisibility(View.VISIBLE);
						referenceView=null;
					}
				}
			}
			
			// The pressed row replaces the remembered one even when the previous row's view was
			// already collected.
			referenceView=new WeakReference<View>(view);
			View mView=referenceView.get();
			if(mView!=null){
				// The listener is detached while the row changes, and isUp is set false before it
				// is attached again. AbsListView.setOnScrollListener calls onScroll at once, and
				// with isUp false that call leaves the new delete text visible.
				mListView.setOnScrollListener(null);
				final TextView tvDelete=(TextView)mView.findViewById(R.id.tv_first_delete);
				final TextView tvTime=(TextView)mView.findViewById(R.id.tv_first_time);
				tvDelete.setVisibility(View.VISIBLE);
				tvTime.setVisibility(View.INVISIBLE);
				tvDelete.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						tvDelete.setVisibility(View.INVISIBLE);
						tvTime.setVisibility(View.VISIBLE);
						// The row's time is restored before the database delete, which removes the
						// room asynchronously.
						deleteChatRoomForSingle(item);
					}
				});
			}
			isUp=false;
			mListView.setOnScrollListener(mOnScrollListener);
			return true;
		}
	};
	
	/**
	 * Set on each scroll-state change and cleared when a long press shows a delete button. While
	 * set, every onScroll hides the open delete button.
	 */
	private boolean isUp;

	/**
	 * Hides the marked row's delete text on scroll callbacks once a scroll state change has
	 * happened. referenceView is not cleared here, so the next long press still checks that row.
	 */
	private AbsListView.OnScrollListener mOnScrollListener =new AbsListView.OnScrollListener() {
		
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			Logger.d(TAG, "onScrollStateChanged");
			// Any state change, including a change to idle, enables hiding.
			isUp=true;
		}
		
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			
			Logger.d(TAG, "onScroll"+referenceView);
			if(referenceView!=null && isUp){
				View mView=referenceView.get();
				if(mView!=null){
					final TextView tvDelete=(TextView)mView.findViewById(R.id.tv_first_delete);
					final TextView tvTime=(TextView)mView.findViewById(R.id.tv_first_time);
					if(tvDelete!=null && tvDelete.isShown()){
						tvDelete.setVisibility(View.INVISIBLE);
						tvTime.setVisibility(View.VISIBLE);
					}
				}
			}
		}
	};
	
	
	/**
	 * Only item clicks and header pulls do anything; the footer and scroll hooks are empty.
	 */
	private ExpandListView.OnRefreshListener refreshListener=new ExpandListView.OnRefreshListener() {
		
		@Override
		public void onScrollListener(int firstitem, int visibleitem, int totalitem) {
		}
		
		@Override
		public void onItemClickListener(View v,int position){
			// Same one-position offset as the long press: position 1 opens mList.get(0).
			DBChatRoomMessage chatRoomMsg=mList.get(position-1);
			if(chatRoomMsg!=null){
				// Opens the one-to-one chat with a User built from the room record.
				User user=new User(chatRoomMsg);
				if(user!=null){
					ChatSingleActivity.actionLaunch(getActivity(), user, 0);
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
		// Inflated without a parent, so layout parameters from container are not applied to the
		// root view.
		mView=inflater.inflate(R.layout.fragment_chat_tribe_view, null);
		initView();
		return mView;
	}
	
	private void initView(){
		mListView=(SwipeListView_v1)mView.findViewById(R.id.mListView);
		tvNoMessage=(TextView)mView.findViewById(R.id.tv_no_message);
		mList=new ArrayList<DBChatRoomMessage>();
		// The fragment itself is handed to the adapter as the right-item click listener.
		mAdapter=new FragmentSingleChatAdapter(getActivity(), mList, this);
		mListView.setAdapter(mAdapter);
		mListView.setonRefreshListener(refreshListener, true, false);
		mListView.setOnItemLongClickListener(itemLongClickListener);
		// The initial load passes false, so no header completion is posted for it.
		getChatRoomList(false);
		
		// While a finger moves on the list, the parent is asked not to intercept touches, so
		// swipes stay in the list; up or cancel lifts that request. Returning false leaves normal
		// list handling in place.
		mListView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch(event.getAction()){
				case MotionEvent.ACTION_MOVE:
					v.getParent().requestDisallowInterceptTouchEvent(true);
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					v.getParent().requestDisallowInterceptTouchEvent(false);
					break;
				}
				return false;
			}
		});
	}
	
	@Override
	public void onRightItemClick(View v, int position) {
		// Unlike the click and long-press paths, the position indexes mList directly.
		DBChatRoomMessage item=mList.get(position);
		if(item!=null){
			Logger.d(TAG, "item userid:"+item.userId);
			deleteChatRoomForSingle(item);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
	
	/**
	 * 删除聊天室
	 */
	public void deleteChatRoomForSingle(final DBChatRoomMessage item){
		// Two independent asynchronous calls: the first marks the room's unread messages as read
		// and ignores its result; the second clears the room's messages for room type "1". They
		// are not chained, so the clear may finish before the status update.
		DBSingleMessageApi.getInstance().updateStatusFromUnreadToRead(Users.getUserid(getActivity()), item.userId,1,new IDBCallback<Integer>(){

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
		
		DBChatRoomMessageApi.getInstance().clearChatRoomMessageForUser(Users.getUserid(getActivity()), item.userId, "1", new IDBCallback<Void>() {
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
				// The broadcast goes out only after the clear succeeds. This fragment does not
				// remove the row from mList itself.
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
	
	/**
	 * isRefresh is true only for a header pull. The header is closed on every outcome: exception,
	 * cancel or success.
	 */
	public void getChatRoomList(final boolean isRefresh){
		Logger.d(TAG, "FragmentSingleChat getChatRoomList");
		final String userId = Users.getUserid(getActivity());
		// Query template: room type "1" with the current user id selects this user's one-to-one
		// rooms.
		DBChatRoomMessage msg=new DBChatRoomMessage();
		msg.roomType="1";
		msg._uid=userId;
		DBChatRoomMessageApi.getInstance().getChatRoomMeaageList(userId,msg,new IDBCallback<List<DBChatRoomMessage>>() {
			@Override
			public void exception(Exception e,ICancelable... stopWhenExceptionCancelables) {
				Logger.d(TAG, "exception:"+e.toString());
				onRefreshHeadComplete(isRefresh);
			}

			@Override
			public void canceled() {
				Logger.d(TAG, "canceled");
				onRefreshHeadComplete(isRefresh);
			}
			
			@Override
			public void success(final List<DBChatRoomMessage> callback,ICancelable... stopWhenExceptionCancelables) {
				Logger.d(TAG, "success--callback-->:"+callback);
				// The header is closed before the list is replaced; both are posted to the UI
				// thread in that order.
				onRefreshHeadComplete(isRefresh);
				notifyDataSetChanged(callback);
			}
		});
		
	}
	/**
	 * Posts only for header pulls; after the fragment detaches, getActivity() is null and the call
	 * is dropped.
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
	
	private void showNoMessageView(final boolean isShown){
		Activity activity=getActivity();
		if(activity==null){
			return;
		}
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// showNoMessageView is also called from inside a UI-thread runnable; runOnUiThread
				// on the UI thread runs the runnable immediately.
				tvNoMessage.setVisibility(isShown?View.VISIBLE:View.GONE);
			}
		});
	}
	
	private void notifyDataSetChanged(final List<DBChatRoomMessage> callback){
		Activity activity=getActivity();
		if(activity==null){
			return;
		}
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// mList is refilled in place because the adapter was given this same list object.
				// A null or empty result leaves it empty, which shows the no-message text.
				mList.clear();
				if(callback!=null && callback.size()>0){
					mList.addAll(callback);
				}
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
