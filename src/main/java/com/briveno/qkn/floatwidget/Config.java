/*
 * Holds static settings shared across the floating widget: a debug switch, SDK version values and
 * the minimum version. It also holds the current game's ids, name and package, which
 * FloatWindowSmallView reads.
 */
package com.briveno.qkn.floatwidget;

public class Config {

	// 调试开关
	public static boolean Debug_Mode = false;
	public static final String QNK_PackageName = "com.briveno.qiekenao";
	// 切客闹sdk版本号
	public static int sdkVersionCode = 1;
	public static String sdkVersionName = "1.0";
	
	public static String CurrentPublicId = "";
	public static String CurrentGameName = "";
	public static String CurrentGameId = "";	

	public static String mCurPackagename = "";
	public static boolean mPreBlackApp = false;
	
	/**
	 * Read from the floatwidget.apihost system property when it is set, otherwise the built-in
	 * default.
	 */
	public static String API_HOST = System.getProperty("floatwidget.apihost", "http://open.service.example/");
	
	//切客闹最低版本
	public static int QKN_MIN_VERSION = 4;
}
