/*
 * Identifiers and launch fields for a game, all strings, bound by Gson from keys of the same
 * names.
 */
package com.briveno.qknbasic.api.entity;

import java.io.Serializable;

public class GameInfo implements Serializable
{
	public String gameid;
	public String appid;
	public String packagename;
	public String openurl;
	public String url_scheme;
	public String html5_flag;
	public String client_id;
	public String qkn_flag;
}
