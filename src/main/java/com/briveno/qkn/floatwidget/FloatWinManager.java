/*
 * Keeps a single floating icon window in static state and adds it to or removes it from the
 * WindowManager. createSmallWindow lazily builds the FloatWindowSmallView and one shared
 * LayoutParams object, attaches the view, then moves it to the position saved in Share.x and
 * Share.y. removeSmallWindow only detaches the view, so the same view and params are reused on the
 * next create. Both methods update isShowingFloat under the class lock, so a repeated create or
 * remove does nothing.
 */
package com.briveno.qkn.floatwidget;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.WindowManager;

import common.util.Logger;

public class FloatWinManager {
	private static final String TAG = "FloatWinManager";

	// 当前是否悬浮窗显示中.
	private static boolean isShowingFloat = false;

	/**
	 * Created on the first createSmallWindow call and kept after removeSmallWindow, so its dialog
	 * and popup state survive hiding and showing.
	 */
	public static FloatWindowSmallView mSmallWindow;

	private static WindowManager mWindowManager;
	private static ActivityManager mActivityManager;
	private static WindowManager.LayoutParams mSmallWindowParams;
	
	/**
	 * Replaced on each createSmallWindow call that gets past the showing check.
	 */
	private static Context mContext;

	public static synchronized void createSmallWindow(Context context) {
		if(isShowingFloat) return;
		mContext = context;
		WindowManager windowManager = getWindowManager(mContext);
		// The view must exist before the params are built, because its constructor fills in the
		// viewWidth and viewHeight used below.
		if (mSmallWindow == null) {
			mSmallWindow = new FloatWindowSmallView(mContext);
		}
		// Built once; the same object is handed to the view, which changes its x and y while
		// dragging.
		if (mSmallWindowParams == null) {
			mSmallWindowParams = new WindowManager.LayoutParams();
			mSmallWindowParams.type = WindowManager.LayoutParams.TYPE_PHONE;
			mSmallWindowParams.format = PixelFormat.RGBA_8888;
			mSmallWindowParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
					| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
			mSmallWindowParams.gravity = Gravity.LEFT | Gravity.TOP;
			mSmallWindowParams.width = FloatWindowSmallView.viewWidth;
			mSmallWindowParams.height = FloatWindowSmallView.viewHeight;
			mSmallWindowParams.x = 0;
			mSmallWindowParams.y = 0;
		}
		mSmallWindow.setParams(mSmallWindowParams);
		windowManager.addView(mSmallWindow, mSmallWindowParams);
		// The window is added at 0,0 and then moved. For example, with Share.x 1080 and Share.y
		// 400 the icon reappears at x 1080, 400 px down.
		mSmallWindowParams.x = Share.x;
		mSmallWindowParams.y = Share.y;		
		windowManager.updateViewLayout(mSmallWindow, mSmallWindowParams);
		isShowingFloat = true;
		Logger.i(TAG, "isShowingFloat-------" + true);
	}

	/**
	 * Detaches the view without discarding it; nothing happens if the window is not showing or was
	 * never built.
	 */
	public static synchronized void removeSmallWindow(Context context) {
		if (!isShowingFloat || mSmallWindow == null) return;
		WindowManager windowManager = getWindowManager(context);
		windowManager.removeView(mSmallWindow);
		isShowingFloat = false;
		Logger.i(TAG, "isShowingFloat-------" + isShowingFloat);
	}

	public static boolean isWindowShowing() {
		return isShowingFloat;
	}

	/**
	 * Cached from the first context passed in; later contexts are not used for the lookup.
	 */
	public static WindowManager getWindowManager(Context context) {
		if (mWindowManager == null) {
			mWindowManager = (WindowManager) context
					.getSystemService(Context.WINDOW_SERVICE);
		}
		return mWindowManager;
	}

	private static ActivityManager getActivityManager(Context context) {
		if (mActivityManager == null) {
			mActivityManager = (ActivityManager) context
					.getSystemService(Context.ACTIVITY_SERVICE);
		}
		return mActivityManager;
	}

}
