/*
 * Holds app-wide constants: app ids and OAuth authorize URLs for the Sina and QQ weibo logins,
 * preference, data and cache key names, message type codes, input length limits and web page
 * addresses. Most values are final and fixed when the class loads. Three fields (NEW_MSG_COUNT,
 * NEW_DYNAMIC_MSG_COUNT and CACHEXMLNAME) are plain mutable statics, shared by every caller
 * without synchronization.
 */
package com.briveno.qiekenao;

import java.net.URLEncoder;

public class Constants {

	/** Held only by apps with this app's signature: receivers that ask for it take no other app's broadcasts. */
	public final static String BROADCAST_PERMISSION = "com.briveno.qiekenao.permission.BROADCAST";

	public final static String SINA_APPID="YOUR_SINA_APP_ID";
	public final static String QQ_APPID="YOUR_QQ_APP_ID";
	public final static String SINA_REDIRECT_URL="http://q.portal.example/other/SinaCallback";
	/**
	 * Built once at class load; the redirect is URL-encoded with the one-argument
	 * URLEncoder.encode, which uses the platform default charset. response_type=token asks for the
	 * OAuth 2 implicit grant, so the token comes back in the redirect's fragment rather than as a
	 * code.
	 */
	public static final String SINA_OAUTH_URL="https://api.weibo.com/oauth2/authorize?client_id="+SINA_APPID+
			"&redirect_uri="+ URLEncoder.encode(SINA_REDIRECT_URL) +"&forcelogin=true" +
			"&response_type=token&display=mobile";
	public final static String QQ_REDIRECT_URL="http://q.portal.example/";
	/**
	 * Unlike the Sina URL, the redirect is appended without URL encoding.
	 */
	public static final String QQ_OAUTH_URL="https://open.t.qq.com/cgi-bin/oauth2/authorize?" +
			"response_type=token&client_id="+QQ_APPID+"&redirect_uri="+QQ_REDIRECT_URL;
	
	public final static String SINA_WEIBO="sina_weibo";
	public final static String QQ_WEIBO="qq_weibo";
	/**
	 * The redirect address followed by "#", which is where an implicit-grant redirect starts its
	 * fragment with the token.
	 */
	public static final String QQ_TAG = QQ_REDIRECT_URL+"#";
	
	public final static String PROP_KEY_LOGIN_USERNAME = "account.login.username";
	public final static String PROP_KEY_ACCESS_TOKEN = "api.accessToken";
	
	public final static String APP_ID = "YOUR_WECHAT_APP_ID";
	public final static String PROP_KEY_EXIT = "app.exit";
	public final static String PROP_KEY_LAUNCH_REDIRECT = "app.launchRedirect";
	
	public final static  String DATA_KEY_USER = "data.user";
	public final static  String DATA_KEY_TOKEN = "data.token";
	public final static  String DATA_KEY_PARAM_TOKEN = "data.paramToken";
	
	public final static  String DB_STRING_KEY_USER = "db.string.user";
	public final static  String DB_STRING_KEY_USERS = "db.string.users";
	public final static  String DB_STRING_KEY_TOKEN = "db.string.token";
	public final static  String DB_STRING_KEY_NEWS = "db.string.news";
	/**游戏列表*/
	public final static  String DB_STRING_KEY_GAMELIST = "db.string.gamelist";
	/**游戏详情*/
	public final static  String DB_STRING_KEY_GAMES = "db.string.games";
	public final static  String DB_STRING_KEY_CIRCLES = "db.string.circles";
	public final static  String DB_STRING_KEY_PKS = "db.string.pks";
	/**
	 * 未读消息数
	 */
	public static int NEW_MSG_COUNT = 0;
	/**
	 * Not final, so any code can change it; reads and writes are not synchronized.
	 */
	public static int NEW_DYNAMIC_MSG_COUNT = 0;
	/**
	 * Length limits for user-entered text; nothing here enforces them.
	 */
	public final static int MAX_NICKNAME=30;
	public final static int MAX_COMMENT=600;
	public final static int MAX_INTRO=150;
	public final static int MAX_TRIBE_NAME=150;
	public final static int MAX_TRIBE_DESC=150;
	public final static int MAX_TRIBE_RECORD=90;
	public final static int MAX_DYNAMIC=3000;
	
	/**
	 * Type codes are strings, so compare them with equals; codes "3" and "4" have no constant
	 * here.
	 */
	public final static String MSG_TXT="1";//文字
	public final static String MSG_PIC="2";//图片
	public final static String MSG_GAME="5";//游戏
	
	public final static int PIXELJUMP_CLIENTID = 10006;
	
	public final static String OTHER_LOGIN_QQ = "qq";
	public final static String OTHER_LOGIN_SINA = "sina";
	/**
	 * Integer counterparts of OTHER_LOGIN_QQ and OTHER_LOGIN_SINA.
	 */
	public final static int _QQ=1;
	public final static int _SINA=2;
	
	public final static int HOME_INDEX = 0;
	/**
	 * These page addresses end in "?" so callers can append query parameters directly; FORGET_PWD
	 * already carries lang=zh, so anything added to it needs a leading "&".
	 */
	public final static String DOCK_DETAILPAGE = "http://q2.portal.example/wap/article/details?";
	public final static String DOCK_DETAILLIST = "http://q2.portal.example/wap/article/list?";
	public final static String ACTIVITY_INFO = "http://q2.portal.example/wap/activity/info?";
	public final static String ABOUT_QIEKENAO = "http://q2.portal.example/wap/common/aboutus?";//@关于
	public final static String FEEDBACK = "http://q2.portal.example/wap/common/feedback?";//@意见反馈
	public final static String AGREEMENT = "http://q2.portal.example/wap/common/privacy?";//@服务协议
	public final static String FORGET_PWD = "http://open.portal.example/wap/forget/findpwd?lang=zh";//@忘记密码
	public final static String MODIFY_PWD = "http://q2.portal.example/wap/account/modifypwd?";//@修改密码
	public final static String BIND_ASCCOUNT = "http://q2.portal.example/wap/account/bind?";//@绑定第三方账号
	
	/**
	 * Not final, unlike the neighbouring constants, so it can be reassigned at run time.
	 */
	public static String CACHEXMLNAME = "briveno_info_cache";
	public final static String DOENLOAD_URL = "http://t.cn/zQnRo4K";
	
	public static final int RONDE_SIZE = 50;
	public static final int RONDE_SMALL_SIZE = 35;
}
