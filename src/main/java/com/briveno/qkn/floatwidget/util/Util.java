/*
 * Static helpers with no shared state: package and version checks for one fixed app, device and
 * network details, URL parameter parsing into a Bundle, a login error message, and image decoding
 * scaled toward the screen size. Each gets its system services from the Context passed in, and
 * readBitmap measures an image before calculateInSampleSize picks its scale.
 */
package com.briveno.qkn.floatwidget.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.briveno.qkn.floatwidget.Config;

import common.util.Logger;

import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;

public class Util {

	private static final String TAG = Util.class.getSimpleName();
	
	/**
	 * A missing package gives false.
	 */
	public static boolean isInstallApp(Context mContext,String packageName) {
		PackageInfo packageInfo = null;
		try {
			packageInfo = mContext.getPackageManager().getPackageInfo(packageName,
					0);
		} catch (PackageManager.NameNotFoundException e) {
			packageInfo = null;
		}
		return packageInfo != null;
	}

	public static boolean isInstallQiekaNao(Context mContext) {
		boolean result = true;
		Logger.i(TAG, "start isInstallQiekaNao");
		try {
			// GET_UNINSTALLED_PACKAGES also finds an app removed with its data kept; a missing
			// package throws rather than returning null, so the catch is what usually gives false.
			ApplicationInfo info = mContext.getPackageManager().getApplicationInfo("com.briveno.qiekenao",PackageManager.GET_UNINSTALLED_PACKAGES);
			if (info == null) {
				Logger.i(TAG, "isInstallQiekaNao info == null");
				result = false;
			} else {
				Logger.i(TAG, "isInstallQiekaNao is istall");
				result = true;
			}
		} catch (PackageManager.NameNotFoundException e) {
			Logger.i(TAG, "isInstallQiekaNao NameNotFoundException");
			result = false;
		}
		return result;
	}
	
	
	public static boolean checkQiekeNaoVersion(Context mContext) {
		int versionCode = getVersionCode(mContext);
		boolean isSupport = false;
		// getVersionCode gives -1 when the app is absent, so with a non-negative minimum an absent
		// app is reported unsupported.
		if (versionCode >= Config.QKN_MIN_VERSION) {
			isSupport = true;
		} else {
			isSupport = false;
		}
		Logger.i(TAG, "isSupportQiekeNao" + isSupport);
		return isSupport;
	}
	
	private static int getVersionCode(Context context) {
		Logger.i(TAG, "getVersionCode");
        int versionCode = -1;
        try {
            versionCode = context.getPackageManager()
                    .getPackageInfo("com.briveno.qiekenao",0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

	public static String getIMEI(Context ctx) {
		TelephonyManager mTelephonyMgr;
		mTelephonyMgr = (TelephonyManager) ctx
				.getSystemService(Context.TELEPHONY_SERVICE);
		return mTelephonyMgr.getDeviceId();
	}

	public static String getIMSI(Context ctx) {
		TelephonyManager mTelephonyMgr;
		mTelephonyMgr = (TelephonyManager) ctx
				.getSystemService(Context.TELEPHONY_SERVICE);
		return mTelephonyMgr.getSubscriberId();
	}

	public static String getScreenSize(Context ctx) {
		WindowManager wm = (WindowManager) ctx.getApplicationContext()
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		int screenWidth = display.getWidth();
		int screenHeight = display.getHeight();
		// Formatted as width*height, for example "1080*1920", from the default display.
		return screenWidth + "*" + screenHeight;
	}

	public static String getPhoneName() {
		return Build.MODEL;
	}

	public static String getNetwork(Context ctx) {
		String network = "UNKNOWN";
		try {
			ConnectivityManager conn = (ConnectivityManager) ctx
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = conn.getActiveNetworkInfo();

			// Connecting also counts here; no active network, a type other than Wi-Fi or mobile,
			// or any exception leaves "UNKNOWN".
			if(info != null && info.isConnectedOrConnecting()){
				if (info.getType() == ConnectivityManager.TYPE_WIFI) {
					network = "WIFI";
				} else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
					// Mobile networks report the radio subtype name, such as LTE, rather than a
					// fixed label.
					network = info.getSubtypeName();
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return network;
	}

	public static Bundle parseUrl(String url) {
		// hack to prevent MalformedURLException
		url = url.replace("weiboconnect", "http");
		try {
			URL u = new URL(url);
			Bundle b = decodeUrl(u.getQuery());
			// Fragment parameters are added last, so on a shared key they replace the query's
			// value.
			b.putAll(decodeUrl(u.getRef()));
			return b;
		} catch (MalformedURLException e) {
			return new Bundle();
		}
	}

	public static Bundle decodeUrl(String s) {
		Bundle params = new Bundle();
		// A null query or fragment yields an empty Bundle.
		if (s != null) {
			String array[] = s.split("&");
			for (String parameter : array) {
				// Only the first '=' splits: "a=1&b" gives a="1" and b="", while in "a=1=2" the
				// "=2" part is dropped; a repeated key keeps its last value.
				String v[] = parameter.split("=");
				params.putString(URLDecoder.decode(v[0]),
						v.length > 1 ? URLDecoder.decode(v[1]) : "");
			}
		}
		return params;
	}

	public static String getErrMsg(Activity act, String msg) {
		// Only code "10002" gets its own message; null or any other value gets the general one.
		if (msg == null)
			return "登录异常";
		if (msg.equals("10002"))
			return "用户名或密码错误，请重新登陆!";
		else
			return "登录异常";
	}

	public static String getSdkVersion() {
		return Config.sdkVersionName+"("+Config.sdkVersionCode+")";
	}

	public static boolean isHasNetWork(Context context) {
		boolean result = false;
		ConnectivityManager connManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo[] networkInfos = connManager.getAllNetworkInfo();
		if (networkInfos != null) {
			for (NetworkInfo networkInfo : networkInfos) {
				NetworkInfo.State state = null;
				if (networkInfo != null)
					state = networkInfo.getState();

				// Only a fully CONNECTED network counts, unlike getNetwork which also accepts
				// connecting; the loop stops at the first match.
				if (state != null && state == NetworkInfo.State.CONNECTED) {
					result = true;
					break;
				}

			}
		}
		return result;
	}
	
	public static Bitmap readBitmap(String mImagePath, int screenWidth,
			int screenHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// This first decode only fills outWidth and outHeight without loading pixels, so the
		// sample size can be chosen before the real decode.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(mImagePath, options);
		options.inSampleSize = calculateInSampleSize(options, screenWidth,
				screenHeight);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(mImagePath, options);
	}

	public static int calculateInSampleSize(BitmapFactory.Options options,
			int screenWidth, int screenHeight) {
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		// Example: a 4000x3000 image on a 1080x1920 screen is taller than 1920 and wider than
		// tall, so round(3000/1920)=2 and each side is halved.
		if (height > screenHeight || width > screenWidth) {

			// The shorter side sets the ratio; when that side is well under its screen limit the
			// rounding can give 0, which BitmapFactory handles like 1.
			if (width > height) {
				inSampleSize = Math.round((float) height
						/ (float) screenHeight);
			} else {
				inSampleSize = Math.round((float) width / (float) screenWidth);
			}
		}
		return inSampleSize;
	}
	
	public static void closeKeyboard(Context mContext, IBinder token) {
		// hide soft input window
		InputMethodManager inputMethodManeger = (InputMethodManager) mContext
				.getSystemService(Activity.INPUT_METHOD_SERVICE);
		inputMethodManeger.hideSoftInputFromWindow(token, 0);
	}
}
