package common.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The network the phone is on, as XMPPConnectionCreator picks its proxy from it:
 * 1 = China Mobile WAP (proxy 10.0.0.172), 2 = China Telecom WAP (proxy 10.0.0.200),
 * 3 = direct (Wi-Fi or a mobile net without a WAP proxy), 0 = no network.
 */
public class NetworkUtil {
	public static final int TYPE_NONE = 0;
	public static final int TYPE_CMWAP = 1;
	public static final int TYPE_CTWAP = 2;
	public static final int TYPE_DIRECT = 3;

	private static int sNetworkType = TYPE_NONE;

	/** Checks the active network, remembers and returns its type. */
	public static int checkNetworkType(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		int type = TYPE_NONE;
		if (info != null && info.isConnectedOrConnecting()) {
			String apn = info.getExtraInfo() == null ? "" : info.getExtraInfo().toLowerCase();
			if (info.getType() == ConnectivityManager.TYPE_MOBILE && apn.startsWith("cmwap")) {
				type = TYPE_CMWAP;
			} else if (info.getType() == ConnectivityManager.TYPE_MOBILE && apn.startsWith("ctwap")) {
				type = TYPE_CTWAP;
			} else {
				type = TYPE_DIRECT;
			}
		}
		sNetworkType = type;
		return type;
	}

	/** The type found by the last check. */
	public static int getNetworkType() {
		return sNetworkType;
	}
}
