package com.briveno.qkn.floatwidget;

/**
 * What the float window keeps while it is hidden and shown again: where the icon was docked, and
 * the share draft (text, picture, and the ticked target: 0 none, 1 QQ Weibo, 2 WeChat).
 */
public class Share {

	public static int x = 0;
	public static int y = 0;

	public static String content = "";
	public static String image_path = "";
	public static int checkd_type = 0;
}
