package com.tencent.mm.sdk.openapi;

/**
 * Stand-in for the WeChat SDK (com.tencent.mm.sdk), a sign-in/share service that no registry
 * serves: only the members this app calls. The message a share sends.
 */
public class WXMediaMessage {

	/** What the message carries, e.g. a WXWebpageObject. */
	public interface IMediaObject {
	}

	public String title;
	public String description;
	/** A small JPEG/PNG shown with the message. */
	public byte[] thumbData;
	public IMediaObject mediaObject;

	public WXMediaMessage(IMediaObject mediaObject) {
		this.mediaObject = mediaObject;
	}
}
