package com.briveno.qiekenao.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import com.briveno.qiekenao.ui.MainActivity;
import com.briveno.qiekenao.ui.common.account.LoginRegSelectActivity;
import com.briveno.qiekenao.ui.common.account.NewFeaturesGuideActivity;
import com.briveno.qkn.floatwidget.util.Util;

import java.io.File;
import java.util.List;

public class ClientUtil {

	private static final String WECHAT_PACKAGE = "com.tencent.mm";

	/**
	 * Where the start screen goes. The first start of each app version shows the new-features
	 * guide, which then leads on by itself; later starts go straight on: logged in to the main
	 * screen at tab, else to the login/register choice.
	 */
	public static void toGuideActivity(Context context, boolean isLogin, int tab) {
		UserHelper helper = UserHelper.getInstance(context);
		int versionCode = getVersionCode(context);
		if (UserHelper.mUser.currentVersionCode != versionCode) {
			helper.setCurrentVersionCode(versionCode);
			NewFeaturesGuideActivity.actionLaunch(context, isLogin, tab);
		} else if (isLogin) {
			MainActivity.actionLaunch(context, tab);
		} else {
			LoginRegSelectActivity.launch(context);
		}
	}

	/**
	 * True when the app's sign-in has run out and the user must log in again: there is no token,
	 * or its expires_in seconds have passed since the last login (the rule IndexActivity applies
	 * at start). The user's token is read as a login and the start both leave it.
	 */
	public static boolean isQkNOauthExpiresIn() {
		if (TextUtils.isEmpty(UserHelper.mUser.access_token)) {
			return true;
		}
		try {
			long expiresAt = UserHelper.mUser.lastLoginTime + Long.parseLong(UserHelper.mUser.expires_in) * 1000;
			return expiresAt < System.currentTimeMillis();
		} catch (NumberFormatException e) {
			return true;
		}
	}

	/** True when WeChat is installed, so sharing to it can be offered. */
	public static boolean checkApkExist(Context context) {
		return Util.isInstallApp(context, WECHAT_PACKAGE);
	}

	/** True when the app with this package name (a game's "scheme") is installed. */
	public static boolean isInstallApp(Context context, String packageName) {
		return !TextUtils.isEmpty(packageName) && Util.isInstallApp(context, packageName);
	}

	/** True when any of a game's package names is installed. */
	public static boolean isInstallApp(Context context, List<String> packageNames) {
		if (packageNames != null) {
			for (String packageName : packageNames) {
				if (isInstallApp(context, packageName)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Starts the installed app with this package name the way its launcher icon does: an app
	 * already running in the background comes back where it was.
	 */
	public static void openOtherAPK_isBackground(Context context, String packageName) {
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
		if (intent != null) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			context.startActivity(intent);
		}
	}

	/** Hands the APK file at path to the system installer. */
	public static void install(String path, Context context) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("apk_from", "briveno");
		intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
		context.startActivity(intent);
	}

	/**
	 * True when the app's process is listed below foreground importance (no screen of it is in
	 * front); false when it is in front or not listed.
	 */
	public static boolean isBackground(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		if (processes != null) {
			for (ActivityManager.RunningAppProcessInfo process : processes) {
				if (process.processName.equals(context.getPackageName())) {
					return process.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
				}
			}
		}
		return false;
	}

	public static int getVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}

	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}
}
