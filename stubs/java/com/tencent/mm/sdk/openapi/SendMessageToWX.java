package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseReq;

/**
 * Stand-in for the WeChat SDK (com.tencent.mm.sdk), a sign-in/share service that no registry
 * serves: only the members this app calls. Sends a message to a chat or to Moments.
 */
public class SendMessageToWX {

	public static class Req extends BaseReq {
		/** scene: a chat the user picks. */
		public static final int WXSceneSession = 0;
		/** scene: the user's Moments. */
		public static final int WXSceneTimeline = 1;

		public WXMediaMessage message;
		public int scene;

		@Override
		public int getType() {
			return 2;
		}
	}
}
