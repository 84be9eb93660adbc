/*
 * Parses the unread-counts reply into a Bundle holding "state", "message" and the two counts, each
 * copied only when present.
 */
package com.obbero.helpbuild.factory;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Counts of unread comments ("action_no_read_info") and friend requests ("friend_no_read_info").
 */
public class GetNoReadInfoFactory {
	public static Bundle parseResult(String data) throws JSONException {
		JSONObject jObject = new JSONObject(data);
		Bundle bundle = new Bundle();
		if (jObject.has("state")) {
			bundle.putInt("state", jObject.getInt("state"));
		}
		if (jObject.has("message")) {
			bundle.putString("message", jObject.getString("message"));
		}
		// The counts are stored as strings even when the reply sends numbers: a reply of 3 arrives
		// as "3", and callers must parse it.
		if (jObject.has("action_no_read_info")) {
			bundle.putString("action_no_read_info", jObject.getString("action_no_read_info"));
		}
		if (jObject.has("friend_no_read_info")) {
			bundle.putString("friend_no_read_info", jObject.getString("friend_no_read_info"));
		}
		return bundle;
	}
}
