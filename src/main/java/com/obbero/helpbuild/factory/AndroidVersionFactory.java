package com.obbero.helpbuild.factory;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The newest app version: "apk" holds the URL of its APK, or is empty when the app is current.
 */
public class AndroidVersionFactory {
	public static Bundle parseResult(String data) throws JSONException {
		JSONObject jObject = new JSONObject(data);
		Bundle bundle = new Bundle();
		if (jObject.has("state")) {
			bundle.putInt("state", jObject.getInt("state"));
		}
		if (jObject.has("message")) {
			bundle.putString("message", jObject.getString("message"));
		}
		// An empty "apk" is kept as an empty string, so callers must test for emptiness as well as
		// for a missing key.
		if (jObject.has("apk")) {
			bundle.putString("apk", jObject.getString("apk"));
		}
		return bundle;
	}
}
