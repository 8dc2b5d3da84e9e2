/*
 * Writes a message to the Android log at a given priority, returning 0 without logging for
 * priorities below VERBOSE.
 */
package cn.belrotor.ioslikeui.util;

import android.util.Log;

public final class LogUtils {
	
	public static int debug(String tag, String msg){
		return println(Log.DEBUG, tag, msg);
	}
	
	public static int println(int priority, String tag, String msg) {
		return (priority>=Log.VERBOSE) ? Log.println(priority, tag, msg) : 0;
	}
}
