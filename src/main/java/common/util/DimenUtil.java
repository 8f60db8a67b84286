/*
 * Converts dp, sp and pixels with the display metrics of CommonLib.sAppContext, which must be set
 * before any call.
 */
package common.util;

import android.util.TypedValue;

import common.CommonLib;

public class DimenUtil {
	public static int dp2px(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, CommonLib.sAppContext.getResources().getDisplayMetrics());
	}
	public static int sp2px(int sp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, CommonLib.sAppContext.getResources().getDisplayMetrics());
	}
	public static int px2dip(int px) {
		float scale = CommonLib.sAppContext.getResources().getDisplayMetrics().density;
		// Adding 0.5 rounds to nearest: 3 px at density 2 gives 2.
		return (int) (px / scale + 0.5f);
	}
}
