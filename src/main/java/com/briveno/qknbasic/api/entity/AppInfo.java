/*
 * Serializable data holder for one app's details, including a nested GameInfo and a list of screen
 * entries; all fields are public and are set directly.
 */
package com.briveno.qknbasic.api.entity;

import java.io.Serializable;
import java.util.List;

public class AppInfo implements Serializable {

	public String appid;
	public String appname;
	public String appicon;
	public String appkey;
	public String terminal;
	public String appurl;
	public String detail;
	public String appdetail;
	public String keyid;
	public String appstoreid;
	public String downloadurl;
	public int gameid;
	public String url_scheme;
	public List<String> screenlist;
	public GameInfo game_info;

	@Override
	public String toString() {
		// Builds a one-line text of every field except game_info, which is left out.
		return "AppInfo [appid=" + appid + ", appname=" + appname
				+ ", appicon=" + appicon + ", appkey=" + appkey
				+ ", terminal=" + terminal + ", appurl=" + appurl + ", detail="
				+ detail + ", appdetail=" + appdetail + ", keyid=" + keyid
				+ ", appstoreid=" + appstoreid + ", downloadurl=" + downloadurl
				+ ", gameid=" + gameid + ", url_scheme=" + url_scheme
				+ ", screenlist=" + screenlist + "]";
	}

}
