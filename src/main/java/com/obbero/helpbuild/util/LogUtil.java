/*
 * Sends info-level log messages under the single tag "HelpBuild".
 */
package com.obbero.helpbuild.util;

import android.util.Log;

public class LogUtil {

	private static final String TAG = "HelpBuild";

	public static void i(String msg) {
		Log.i(TAG, msg);
	}
}
