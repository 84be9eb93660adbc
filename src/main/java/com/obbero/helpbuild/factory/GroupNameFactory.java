/*
 * Copies "state" as an int and "message" from the rename reply into a Bundle, leaving out absent
 * keys. Malformed input throws JSONException.
 */
package com.obbero.helpbuild.factory;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reply to renaming a group.
 */
public class GroupNameFactory {
	public static Bundle parseResult(String data) throws JSONException {
		JSONObject jObject = new JSONObject(data);
		Bundle bundle = new Bundle();
		if (jObject.has("state")) {
			bundle.putInt("state", jObject.getInt("state"));
		}
		if (jObject.has("message")) {
			bundle.putString("message", jObject.getString("message"));
		}
		return bundle;
	}
}
