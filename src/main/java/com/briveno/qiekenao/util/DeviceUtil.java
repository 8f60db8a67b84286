package com.briveno.qiekenao.util;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.IBinder;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.briveno.qkn.floatwidget.util.Util;

public class DeviceUtil {

	/** Hides the soft keyboard of the window that token (a view's getWindowToken()) belongs to. */
	public static void closeKeyboard(Context context, IBinder token) {
		Util.closeKeyboard(context, token);
	}

	/** Focuses view and shows the soft keyboard for it. */
	public static void openKeyboard(Context context, View view) {
		view.requestFocus();
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
	}

	/** The phone's model name, sent as phonename. */
	public static String getPN() {
		return Util.getPhoneName();
	}

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getScreenHight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	/** The system status bar's height in pixels, 0 when the system names none. */
	public static int getStatusBarHeight(Context context) {
		Resources res = context.getResources();
		int id = res.getIdentifier("status_bar_height", "dimen", "android");
		return id > 0 ? res.getDimensionPixelSize(id) : 0;
	}

	/** Opens the system SMS editor to phone (may be empty) with body filled in. */
	public static void shareSysSMS(Context context, String phone, String body) {
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + phone));
		intent.putExtra("sms_body", body);
		context.startActivity(intent);
	}
}
