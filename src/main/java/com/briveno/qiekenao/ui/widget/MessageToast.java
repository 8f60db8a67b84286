package com.briveno.qiekenao.ui.widget;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import common.CommonLib;

/**
 * Toasts on the application context, so any screen, adapter or callback can show one without an
 * activity. The context is the one QKNApp hands to CommonLib.init in onCreate.
 */
public class MessageToast {

	private static final Handler sHandler = new Handler(Looper.getMainLooper());

	public static void showToast(int resId, int duration) {
		showToast(CommonLib.sAppContext.getText(resId), duration);
	}

	/**
	 * duration is Toast.LENGTH_SHORT (0) or Toast.LENGTH_LONG (1). Called off the main thread, the
	 * toast is posted to it.
	 */
	public static void showToast(final CharSequence text, final int duration) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			Toast.makeText(CommonLib.sAppContext, text, duration).show();
		} else {
			sHandler.post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(CommonLib.sAppContext, text, duration).show();
				}
			});
		}
	}
}
