package com.briveno.qknbasic.api.entity;

import java.io.Serializable;

/**
 * A game found by its key: the name shown for it and its AppInfo.
 */
public class AppKey implements Serializable {

	public String keyname;
	public AppInfo appInfo;

	@Override
	public String toString() {
		return "AppKey [keyname=" + keyname + ", appInfo=" + appInfo + "]";
	}
}
