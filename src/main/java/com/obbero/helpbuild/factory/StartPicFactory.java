/*
 * Reads the splash reply into a Bundle with "state", "message" and up to three picture URLs keyed
 * by screen size.
 */
package com.obbero.helpbuild.factory;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The splash picture URLs for small, middle and big screens.
 */
public class StartPicFactory {
	public static Bundle parseResult(String data) throws JSONException {
		JSONObject jObject = new JSONObject(data);
		Bundle bundle = new Bundle();
		if (jObject.has("state")) {
			bundle.putInt("state", jObject.getInt("state"));
		}
		if (jObject.has("message")) {
			bundle.putString("message", jObject.getString("message"));
		}
		// Each size is copied on its own, so the Bundle may hold only some of the three URLs.
		// Callers reading a missing one get null and must choose another size.
		if (jObject.has("android_small")) {
			bundle.putString("android_small", jObject.getString("android_small"));
		}
		if (jObject.has("android_middle")) {
			bundle.putString("android_middle", jObject.getString("android_middle"));
		}
		if (jObject.has("android_big")) {
			bundle.putString("android_big", jObject.getString("android_big"));
		}
		return bundle;
	}
}
