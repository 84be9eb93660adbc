/*
 * Stand-in for Umeng analytics' com.umeng.analytics.MobclickAgent (no registry serves it): the
 * app's page and event reports go nowhere.
 */
package com.umeng.analytics;

import android.content.Context;

import java.util.Map;

public class MobclickAgent {

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void onEventValue(Context context, String eventId, Map<String, String> params,
			int value) {
	}

	public static void onEventDuration(Context context, String eventId, long duration) {
	}
}
