package com.briveno.qiekenao.activity.message;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.briveno.qiekenao.R;
import com.briveno.qiekenao.activity.BaseFragment;
import com.briveno.qiekenao.adapter.MsgHomeAdapter;
import com.briveno.qiekenao.Constants;
import com.briveno.qknbasic.api.NoticeApi;
import com.briveno.qknbasic.api.base.ResultCallback;
import com.briveno.qknbasic.api.entity.MessageCnt;

import common.http.entry.Result;
import common.util.Logger;

import java.util.HashMap;

@SuppressLint("UseSparseArrays")
public class MessageFragment extends BaseFragment {

	private static final String TAG = MessageFragment.class.getSimpleName();
	private ListView mListView;
	private MsgHomeAdapter adapter;
	private HashMap<Integer, Integer> htMessageCount = null;
	private RefreshUI refreshUi = null;
	public static final String REFRESH_MESSAGE = "refresh_message_all";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		refreshUi = new RefreshUI();
		IntentFilter filter = new IntentFilter();
		filter.addAction(REFRESH_MESSAGE);
		mContext.registerReceiver(refreshUi, filter);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		taskMsgCnt();
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		mContext.unregisterReceiver(refreshUi);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		FrameLayout fragmentContainer = new FrameLayout(getContext());
		mView = (ListView)inflater.inflate(R.layout.layout_base_listview, null);
		initView();
		fragmentContainer.addView(mView);
		return fragmentContainer;
	}
	
	protected void initView() {
		mListView = (ListView) mView.findViewById(R.id.listView);
		htMessageCount = new HashMap<Integer, Integer>();
		adapter = new MsgHomeAdapter(mContext, htMessageCount);
		mListView.setAdapter(adapter);
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				switch(position) {
				case 0:
					SystemMessageActivity.actionLaunch(mContext);
					break;
				case 1:
					TribeMessageActivity.actionLaunch(mContext);
					break;
				case 2:
					FriendMessageActivity.actionLaunch(mContext);
					break;
				case 3:
					OnlookersMessageActivity.actionLaunch(mContext);
					break;
				case 4:
					PKMessageActivity.actionLaunch(mContext);
					break;
				}
			}
		});
		taskMsgCnt();
	}
	
	private void taskMsgCnt() {
		NoticeApi.getInstance(mContext).cnt(new ResultCallback<MessageCnt>() {

			@Override
			public void onException(Result<MessageCnt> e) {
				Toast.makeText(mContext, getResources().getString(R.string.network_error), Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onEntitySuccess(Result<MessageCnt> entity) {
				if(entity.data != null) {
					htMessageCount.put(0, entity.data.sys);
					htMessageCount.put(1, entity.data.circle);
					htMessageCount.put(2, entity.data.friend);
					htMessageCount.put(3, entity.data.onlook);
					htMessageCount.put(4, entity.data.pkinvite);
					int newCount = entity.data.sys+entity.data.circle+
							entity.data.friend+entity.data.onlook+
							entity.data.pkinvite;
					Logger.d(TAG, "newCount:"+newCount);
					Constants.NEW_MSG_COUNT = newCount;
					adapter.notifyDataSetChanged();
					Intent intent = new Intent("refresh_new_message");
					mContext.sendBroadcast(intent);
				}
			}

			@Override
			public void onEntityError(Result<MessageCnt> entity) {
				Toast.makeText(mContext, "" + entity.error_msg, Toast.LENGTH_SHORT).show();
			}

		});
	}
	
	class RefreshUI extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			Logger.d(TAG, "onReceive" + intent.getAction());
			if (intent.getAction().equals(REFRESH_MESSAGE)) {
				taskMsgCnt();
			}
		}
	}
}
