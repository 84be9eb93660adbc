/*
 * Reads the user's profile reply into a flat Bundle: "state" as an int, and "message", "name",
 * "company", "duty", "register_num", "city" and "logo" as strings, each only when present.
 */
package com.obbero.helpbuild.factory;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user's own profile as the mine tab shows it.
 */
public class UserInfoFactory {
	public static Bundle parseResult(String data) throws JSONException {
		JSONObject jObject = new JSONObject(data);
		Bundle bundle = new Bundle();
		if (jObject.has("state")) {
			bundle.putInt("state", jObject.getInt("state"));
		}
		if (jObject.has("message")) {
			bundle.putString("message", jObject.getString("message"));
		}
		if (jObject.has("name")) {
			bundle.putString("name", jObject.getString("name"));
		}
		if (jObject.has("company")) {
			bundle.putString("company", jObject.getString("company"));
		}
		if (jObject.has("duty")) {
			bundle.putString("duty", jObject.getString("duty"));
		}
		// This reply names the register number "register_num", while DoLoginFactory reads it as
		// "rnumber". The Bundle keeps each reply's own key, so callers must use the matching name.
		if (jObject.has("register_num")) {
			bundle.putString("register_num", jObject.getString("register_num"));
		}
		if (jObject.has("city")) {
			bundle.putString("city", jObject.getString("city"));
		}
		if (jObject.has("logo")) {
			bundle.putString("logo", jObject.getString("logo"));
		}
		return bundle;
	}
}
