/*
 * Stand-in for ShareSDK's cn.sharesdk.framework.ShareSDK (the sign-in and share service no
 * registry serves): keeps the application context and hands out platforms by name.
 */
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

	private static Context context;

	public static void initSDK(Context ctx) {
		context = ctx.getApplicationContext();
	}

	public static void stopSDK(Context ctx) {
	}

	public static Platform getPlatform(String name) {
		return new Platform(context, name);
	}
}
