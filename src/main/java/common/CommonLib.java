package common;

import android.app.Application;
import android.content.Context;

import common.util.NetworkUtil;

/**
 * Holds the application context for the common.* library classes.
 */
public class CommonLib {
	public static Context sAppContext;

	public static void init(Application application) {
		sAppContext = application.getApplicationContext();
		NetworkUtil.checkNetworkType(sAppContext);
	}
}
