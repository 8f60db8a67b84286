package common.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

import com.briveno.qkn.floatwidget.util.Util;

/**
 * What the API requests and the XMPP login tell about the phone and this app.
 */
public class SystemUtil {

	/**
	 * The phone's Android id, which stays the same for this phone (the XMPP resource).
	 */
	public static String getDeviceId(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public static String getIMEI(Context context) {
		return Util.getIMEI(context);
	}

	public static String getPhoneName() {
		return Util.getPhoneName();
	}

	public static int getSdkversion() {
		return Build.VERSION.SDK_INT;
	}

	/**
	 * This app's versionCode from its manifest.
	 */
	public static int getVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}

	/**
	 * This app's versionName from its manifest ("" if it has none).
	 */
	public static String getVersionName(Context context) {
		try {
			String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			return name == null ? "" : name;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}
}
