package com.tencent.mm.sdk.modelbase;

/**
 * Stand-in for the WeChat SDK (com.tencent.mm.sdk), a sign-in/share service that no registry
 * serves: only the members this app calls. A request handed to IWXAPI.sendReq.
 */
public abstract class BaseReq {

	/** Echoed back in the matching BaseResp. */
	public String transaction;

	/** The command this request carries. */
	public abstract int getType();
}
