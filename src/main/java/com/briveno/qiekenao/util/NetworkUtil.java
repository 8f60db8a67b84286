package com.briveno.qiekenao.util;

import android.content.Context;

import com.briveno.qkn.floatwidget.util.Util;

public class NetworkUtil {

	/** True when some network is connected; the rule is the float widget's Util.isHasNetWork. */
	public static boolean isHasNetWork(Context context) {
		return Util.isHasNetWork(context);
	}
}
