/*
 * Static helpers that pass a tag and message to android.util.Log at info, debug or error level.
 */
package common.util;

import android.util.Log;

/**
 * The app's log calls, written to android.util.Log.
 */
public class Logger {
	
	public static void i(String tag,String msg){
		// String.valueOf turns a null message into the text "null".
		Log.i(tag, String.valueOf(msg));
	}
	
	public static void d(String tag,String msg){
		Log.d(tag, String.valueOf(msg));
	}
	
	public static void e(String tag,String msg){
		Log.e(tag, String.valueOf(msg));
	}
}
