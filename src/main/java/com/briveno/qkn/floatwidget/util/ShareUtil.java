/*
 * Stores and reads back one package name in a private preferences file; either method first opens
 * the file and an editor once, caching both in static fields for later calls.
 */
package com.briveno.qkn.floatwidget.util;

import android.content.Context;
import android.content.SharedPreferences;

import common.util.Logger;

public class ShareUtil {
	
	public static String CACHEXMLNAME = "briveno_sdk_cache";
	
	public static SharedPreferences mSharedPreferences = null;

	public static SharedPreferences.Editor mEditor = null;
	
	private static void initPreferencesPlus(Context mContext) {
		// Only the first context passed in opens the file; later contexts are ignored.
		if (mSharedPreferences == null) {
			mSharedPreferences = mContext.getSharedPreferences(CACHEXMLNAME,Context.MODE_PRIVATE);
			mEditor = mSharedPreferences.edit();
		}
	}

	
	public static void putPackageName(Context mContext,String packageName){
		initPreferencesPlus(mContext);
		Logger.d("ShareUtil","value:"+packageName);
		mEditor.putString("packageName", packageName);
		mEditor.commit();
	}
	
	public static String getPackageName(Context mContext){
		initPreferencesPlus(mContext);
		// Gives an empty string when nothing has been stored yet.
		return mSharedPreferences.getString("packageName", "");
	}
}
