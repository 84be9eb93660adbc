package com.obbero.helpbuild.factory;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reply to registering: the new user's profile and token, as DoLoginFactory.
 */
public class RegisterFactory {
	public static Bundle parseResult(String data) throws JSONException {
		JSONObject jObject = new JSONObject(data);
		Bundle bundle = new Bundle();
		if (jObject.has("state")) {
			bundle.putInt("state", jObject.getInt("state"));
		}
		if (jObject.has("message")) {
			bundle.putString("message", jObject.getString("message"));
		}
		if (jObject.has("id")) {
			bundle.putString("id", jObject.getString("id"));
		}
		if (jObject.has("phone")) {
			bundle.putString("phone", jObject.getString("phone"));
		}
		if (jObject.has("logo_id")) {
			bundle.putString("logo_id", jObject.getString("logo_id"));
		}
		if (jObject.has("logo")) {
			bundle.putString("logo", jObject.getString("logo"));
		}
		if (jObject.has("token")) {
			bundle.putString("token", jObject.getString("token"));
		}
		if (jObject.has("name")) {
			bundle.putString("name", jObject.getString("name"));
		}
		if (jObject.has("nickname")) {
			bundle.putString("nickname", jObject.getString("nickname"));
		}
		if (jObject.has("company")) {
			bundle.putString("company", jObject.getString("company"));
		}
		if (jObject.has("duty")) {
			bundle.putString("duty", jObject.getString("duty"));
		}
		if (jObject.has("city")) {
			bundle.putString("city", jObject.getString("city"));
		}
		if (jObject.has("lng")) {
			bundle.putString("lng", jObject.getString("lng"));
		}
		if (jObject.has("lat")) {
			bundle.putString("lat", jObject.getString("lat"));
		}
		if (jObject.has("is_vip")) {
			bundle.putString("is_vip", jObject.getString("is_vip"));
		}
		if (jObject.has("is_visible")) {
			bundle.putString("is_visible", jObject.getString("is_visible"));
		}
		if (jObject.has("rnumber")) {
			bundle.putString("rnumber", jObject.getString("rnumber"));
		}
		return bundle;
	}
}
