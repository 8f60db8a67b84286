package com.briveno.qiekenao.util;

import android.content.Context;
import android.widget.Toast;

/**
 * The older screens' toast: shown on the context they pass.
 */
public class Messager {

	/**
	 * duration is Toast.LENGTH_SHORT (0) or Toast.LENGTH_LONG (1).
	 */
	public static void showToast(Context context, CharSequence text, int duration) {
		Toast.makeText(context, text, duration).show();
	}
}
