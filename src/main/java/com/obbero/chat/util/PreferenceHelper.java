/*
 * Reads and writes a boolean in a private SharedPreferences file chosen by name, such as the
 * per-user notification settings file.
 */
package com.obbero.chat.util;

import android.content.Context;

/**
 * function:按名字存取SharedPreferences文件里的开关
 */
public class PreferenceHelper {

	public static boolean readBoolean(Context context, String fileName,
			String key, boolean defValue) {
		return context.getSharedPreferences(fileName, Context.MODE_PRIVATE)
				.getBoolean(key, defValue);
	}

	public static void write(Context context, String fileName, String key,
			boolean value) {
		// commit writes to disk on the calling thread before it returns.
		context.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit()
				.putBoolean(key, value).commit();
	}
}
