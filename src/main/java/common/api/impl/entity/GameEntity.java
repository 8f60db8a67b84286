/*
 * Serializable record of game fields with no methods; the first fields start as empty strings or
 * zero, and the later ones start as null.
 */
package common.api.impl.entity;

import java.io.Serializable;
import java.util.List;

public class GameEntity implements Serializable
{

	public String gameid = "";
	public String client_id = "";
	public String gamename = "";
	public String gameicon = "";
	public String html5_flag = "";
	public int usercnt = 0;
	/**
	 * isInstall has no initializer, so like any int field it starts at 0.
	 */
	public int isInstall;
	public String openurl = "";

	
	public String url_scheme;
	public String qkn_flag;
	public String title;
	public String description;
	public List<String> screenlist;
	public AppInfo appinfo;
}
