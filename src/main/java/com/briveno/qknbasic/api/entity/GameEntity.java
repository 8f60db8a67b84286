/*
 * Game record for Gson. Most string fields start as empty strings, so unset keys read as "" rather
 * than null, but an explicit JSON null still overwrites them. description, title and qkn_flag stay
 * null when absent.
 */
package com.briveno.qknbasic.api.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 游戏推荐的游戏实体
 *
 */
public class GameEntity implements Serializable
{
	public String gameid = "";
	public String gamename = "";
	public String gameicon = "";
	public String gamecover = "";
	public String usercnt = "";
	public String html5_flag = "";
	public String openurl = "";        //H5游戏的地址(html5_flag为1时打开)
	public String file_url = "";
	public String client_id = "";
	public int friendcnt = 0;
	public String url_scheme = "";
	public String description; // 描述
	public String title;
	public int isInstall;
	public List<String> screenlist;
	public Record record;
	public String qkn_flag;
	public AppInfo appinfo;
}
