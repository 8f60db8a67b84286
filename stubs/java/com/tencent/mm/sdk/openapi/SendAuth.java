package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseReq;

/**
 * Stand-in for the WeChat SDK (com.tencent.mm.sdk), a sign-in/share service that no registry
 * serves: only the members this app calls. Asks WeChat to sign the user in for this app.
 */
public class SendAuth {

	public static class Req extends BaseReq {
		public String scope;
		/** Echoed back, so the answer can be matched to the request. */
		public String state;

		@Override
		public int getType() {
			return 1;
		}
	}
}
