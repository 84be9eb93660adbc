/*
 * Reads the reply to creating a group into a Bundle: "state" as an int, and "message" and the new
 * "group_id" as strings, each only if the reply has it.
 */
package com.obbero.helpbuild.factory;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reply to creating a group: the new "group_id".
 */
public class CreateGroupFactory {
	public static Bundle parseResult(String data) throws JSONException {
		JSONObject jObject = new JSONObject(data);
		Bundle bundle = new Bundle();
		if (jObject.has("state")) {
			bundle.putInt("state", jObject.getInt("state"));
		}
		if (jObject.has("message")) {
			bundle.putString("message", jObject.getString("message"));
		}
		// The id is stored as text even when the reply sends a number.
		if (jObject.has("group_id")) {
			bundle.putString("group_id", jObject.getString("group_id"));
		}
		return bundle;
	}
}
