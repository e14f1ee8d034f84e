/*
 * Sends debug messages to Logcat under the tag "shca", printing null as "null".
 */
package util;

import android.util.Log;

public class LogUtils {
	private static final String TAG = "shca";

	public static void log(String msg) {
		Log.d(TAG, String.valueOf(msg));
	}
}
