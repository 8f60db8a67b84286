/*
 * Holds process-wide static state. init stores the Application, runs a network-type check, and
 * caches screen pixel width and height, so it must run before these fields are read.
 */
package common.core;

import android.app.Application;
import android.util.DisplayMetrics;

import common.util.NetworkUtil;

public class CoreApplication {
	
	public static Application INSTANCE;
	
	public static int SCREEN_WIDTH;
	public static int SCREEN_HEIGHT;
	
	public static void init(Application application){
		INSTANCE = application;
		NetworkUtil.checkNetworkType(INSTANCE);
		DisplayMetrics dm = INSTANCE.getResources().getDisplayMetrics();
		SCREEN_WIDTH = dm.widthPixels;
		SCREEN_HEIGHT = dm.heightPixels;
	}

}
