package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

/**
 * Stand-in for the WeChat SDK (com.tencent.mm.sdk), a sign-in/share service that no registry
 * serves: only the members this app calls. The app's handle on the WeChat client.
 */
public interface IWXAPI {

	boolean registerApp(String appId);

	boolean isWXAppInstalled();

	/** The API level of the installed WeChat; 0 when there is none. */
	int getWXAppSupportAPI();

	/** Hands a request to WeChat; false when it could not be handed on. */
	boolean sendReq(BaseReq req);

	/** Passes a request or answer carried by an intent from WeChat to the handler; false if the intent carries none. */
	boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
