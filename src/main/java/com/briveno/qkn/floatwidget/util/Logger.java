package com.briveno.qkn.floatwidget.util;

/**
 * Every method here is empty, so all log calls made through this class are dropped.
 */
public class Logger {
	
	public static void i(String tag,String msg){
	}
	
	public static void d(String tag,String msg){
	}
	
	public static void e(String tag,String msg){
	}
}
