package com.briveno.qiekenao;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.briveno.qiekenao.util.UserHelper;

import common.http.api.XMPPApi;
import common.util.Logger;
import common.xmpp.IConnectionObserver;
import common.xmpp.XMPPManager;

import org.jivesoftware.smack.XMPPConnection;

/**
 * Keeps the logged-in user's XMPP connection up, since it does not reconnect by itself. QKNApp
 * starts it by the action "com.briveno.qiekenao.MessageService"; it logs in when started and when
 * the network comes back, unless the connection is logged in already. Incoming messages are stored
 * by common.xmpp's XMPPMessageHandler.
 */
public class MessageService extends Service {
	private static final String TAG = MessageService.class.getSimpleName();
	/** Id of the "new message" notification that MessageNotification.showNotification posts. */
	public static final int NotificationId = 0x100001;

	private final IConnectionObserver mConnectionObserver = new IConnectionObserver.SimpleConnectionObserver() {
		@Override
		public void onConnectionChanged(boolean noConnectivity) {
			if (!noConnectivity) {
				login();
			}
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		XMPPApi.getInstance(this).registerXMPPObserver(mConnectionObserver);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		login();
		return START_STICKY;
	}

	private void login() {
		XMPPConnection connection = XMPPManager.getInstance().getXMPPConnection();
		if (connection != null && connection.isAuthenticated()) {
			return;
		}
		UserHelper.getInstance(this);
		String userid = UserHelper.mUser.userid;
		String password = UserHelper.mUser.password;
		if (!TextUtils.isEmpty(userid) && !TextUtils.isEmpty(password)) {
			Logger.d(TAG, "login " + userid);
			XMPPApi.getInstance(this).login(userid, password);
		}
	}

	@Override
	public void onDestroy() {
		XMPPApi.getInstance(this).unregisterXMPPObserver(mConnectionObserver);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
