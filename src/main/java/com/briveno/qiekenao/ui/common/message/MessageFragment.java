package com.briveno.qiekenao.ui.common.message;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.briveno.qiekenao.R;
import com.briveno.qiekenao.adapter.MsgHomeAdapter;
import com.briveno.qiekenao.db.api.DBChatRoomMessageApi;
import com.briveno.qiekenao.db.api.DBCircleApi;
import com.briveno.qiekenao.db.api.IDBCallback;
import com.briveno.qiekenao.db.api.NormalPushMessageApi;
import com.briveno.qiekenao.ui.BaseFragment;
import com.briveno.qiekenao.ui.common.chat.ChatSingleActivity;
import com.briveno.qiekenao.ui.common.chat.ChatTribeActivity;
import com.briveno.qiekenao.util.UserHelper;
import com.briveno.qknbasic.api.CircleApi;
import com.briveno.qknbasic.api.base.ResultCallback;
import com.briveno.qknbasic.api.entity.Circle;
import com.briveno.qknbasic.api.entity.User;

import common.database.xmpp.circle.DBCircleMessage;
import common.database.xmpp.circle.IDBCircleMessageObserver;
import common.database.xmpp.single.DBChatRoomMessage;
import common.database.xmpp.single.DBSingleMessage;
import common.database.xmpp.single.IDBSingleMessageObserver;
import common.database.xmpp.xpush.DBNormalPushMessage;
import common.database.xmpp.xpush.IDBNormalPushMessageObserver;
import common.http.api.XMPPApi;
import common.http.entry.Result;
import common.util.ICancelable;
import common.util.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * The main screen's Message tab (消息). Two entries come first: validation messages (friend and
 * tribe requests) and system messages, each with the number of its unread notices pushed over
 * XMPP; then the single and tribe chats stored on the phone, newest first, with their unread
 * counts. A tap opens the notice list or the chat. The tab reloads when a message or notice
 * arrives, and when those screens close (their refresh_*_message broadcasts).
 */
public class MessageFragment extends BaseFragment {
	private static final String TAG = MessageFragment.class.getSimpleName();
	/** NormalMessage cmd of the pushes: system notices, circle requests, friend requests */
	private static final int CMD_SYSTEM = 2001;
	private static final int CMD_CIRCLE = 2002;
	private static final int CMD_FRIEND = 2003;
	private static final int[] VALIDATION_CMDS = { CMD_FRIEND, CMD_CIRCLE };
	private static final int[] SYSTEM_CMDS = { CMD_SYSTEM };

	private ListView mListView;
	private MsgHomeAdapter mAdapter;
	private final List<DBChatRoomMessage> mList = new ArrayList<DBChatRoomMessage>();
	private DBChatRoomMessage mValidation;
	private DBChatRoomMessage mSystem;
	private RefreshUI mRefreshUI;

	private final IDBSingleMessageObserver mSingleObserver = new IDBSingleMessageObserver.SimpleSingleMessageObserver() {
		@Override
		public void onAccept(DBSingleMessage message) {
			reload();
		}
	};
	private final IDBCircleMessageObserver mCircleObserver = new IDBCircleMessageObserver.SimpleCircleMessageObserver() {
		@Override
		public void onAccept(DBCircleMessage message) {
			reload();
		}
	};
	private final IDBNormalPushMessageObserver mPushObserver = new IDBNormalPushMessageObserver.SimpleNormalPushMessageObserver() {
		@Override
		public void onAccept(DBNormalPushMessage message) {
			reload();
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.activity_home_msg, container, false);
		mListView = (ListView) mView.findViewById(R.id.messageFragment);
		// system rows: the avatar holds the icon's resource id and the nickname the entry's name
		mValidation = entry(R.drawable.validation_icon, R.string.validation_message);
		mSystem = entry(R.drawable.system_icon, R.string.system_message);
		mList.add(mValidation);
		mList.add(mSystem);
		mAdapter = new MsgHomeAdapter(mContext, mList);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				open(mList.get(position));
			}
		});

		mRefreshUI = new RefreshUI();
		IntentFilter filter = new IntentFilter();
		filter.addAction("refresh_single_message");
		filter.addAction("refresh_circle_message");
		filter.addAction("refresh_system_message");
		mContext.registerReceiver(mRefreshUI, filter);
		XMPPApi.getInstance(mContext).registerXMPPObserver(mSingleObserver);
		XMPPApi.getInstance(mContext).registerXMPPObserver(mCircleObserver);
		XMPPApi.getInstance(mContext).registerXMPPObserver(mPushObserver);
		reload();
		return mView;
	}

	@Override
	public void onDestroyView() {
		mContext.unregisterReceiver(mRefreshUI);
		XMPPApi.getInstance(mContext).unregisterXMPPObserver(mSingleObserver);
		XMPPApi.getInstance(mContext).unregisterXMPPObserver(mCircleObserver);
		XMPPApi.getInstance(mContext).unregisterXMPPObserver(mPushObserver);
		super.onDestroyView();
	}

	private DBChatRoomMessage entry(int iconId, int nameId) {
		DBChatRoomMessage entry = new DBChatRoomMessage();
		entry.roomType = "-1";
		entry.avatar = String.valueOf(iconId);
		entry.nickname = getString(nameId);
		entry.newCount = 0;
		return entry;
	}

	private void open(DBChatRoomMessage item) {
		String uid = UserHelper.mUser.userid;
		if (item == mValidation || item == mSystem) {
			// the entry's pushes count as read once its list is opened
			for (int cmd : item == mValidation ? VALIDATION_CMDS : SYSTEM_CMDS) {
				NormalPushMessageApi.getInstance().updateStatusFromUnreadToRead(uid, cmd,
						new IDBCallback.SimpleDBCallback<Integer>());
			}
			if (item == mValidation) {
				ValidationMessageActivity.actionLaunch(mContext);
			} else {
				SystemMessageActivity.actionLaunch(mContext);
			}
		} else if ("1".equals(item.roomType)) {
			User user = new User();
			user.userid = item.userId;
			user.nickname = item.nickname;
			user.avatar = item.avatar;
			ChatSingleActivity.actionLaunch(mContext, user, 0);
		} else if ("2".equals(item.roomType)) {
			Circle circle = new Circle();
			circle.circleid = item.userId;
			circle.circlename = item.nickname;
			circle.icon = item.avatar;
			ChatTribeActivity.actionLaunch(mContext, circle);
		}
	}

	/** Reads the entries' unread counts and the chats from the phone's database. */
	private void reload() {
		final String uid = UserHelper.mUser.userid;
		count(uid, mValidation, VALIDATION_CMDS, 0, 0);
		count(uid, mSystem, SYSTEM_CMDS, 0, 0);
		DBChatRoomMessageApi.getInstance().getChatRoomMeaageForType(uid, new IDBCallback<List<DBChatRoomMessage>>() {
			@Override
			public void success(final List<DBChatRoomMessage> chats, ICancelable... cancelables) {
				// an incoming tribe message leaves the row without a name: the tribe's, from the
				// user's tribes if the phone keeps them, else from the tribe's info
				for (DBChatRoomMessage chat : chats) {
					if ("2".equals(chat.roomType) && TextUtils.isEmpty(chat.nickname)) {
						Circle circle = DBCircleApi.getInstance().getCircleFromCache(uid, chat.userId, "db.string.circles");
						if (circle != null) {
							chat.nickname = circle.circlename;
							chat.avatar = circle.icon;
						} else {
							name(chat);
						}
					}
				}
				mListView.post(new Runnable() {
					@Override
					public void run() {
						mList.clear();
						mList.add(mValidation);
						mList.add(mSystem);
						mList.addAll(chats);
						mAdapter.notifyDataSetChanged();
					}
				});
			}

			@Override
			public void exception(Exception e, ICancelable... cancelables) {
				Logger.e(TAG, "chats: " + e);
			}

			@Override
			public void canceled() {
			}
		});
	}

	/** Shows on the tribe's row its name and icon from the tribe's info. */
	private void name(final DBChatRoomMessage chat) {
		CircleApi.getInstance(mContext).info(chat.userId, new ResultCallback<Circle>() {
			@Override
			public void onEntitySuccess(Result<Circle> result) {
				if (result.data != null) {
					chat.nickname = result.data.circlename;
					chat.avatar = result.data.icon;
					mAdapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onEntityError(Result<Circle> result) {
			}

			@Override
			public void onException(Result<Circle> e) {
			}
		});
	}

	/** Shows on the entry the unread pushes of cmds[from..], added to sum. */
	private void count(final String uid, final DBChatRoomMessage entry, final int[] cmds, final int from, final long sum) {
		if (from == cmds.length) {
			entry.newCount = (int) sum;
			mAdapter.notifyDataSetChanged();
			return;
		}
		NormalPushMessageApi.getInstance().countOfStatusUnreadFromCmd(uid, cmds[from], new IDBCallback.SimpleDBCallback<Long>() {
			@Override
			public void onSuccess(Long n, ICancelable... cancelables) {
				count(uid, entry, cmds, from + 1, sum + n);
			}
		});
	}

	class RefreshUI extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			reload();
		}
	}
}
