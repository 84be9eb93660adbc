/*
 * Parses the friend-request reply into a Bundle with "state", "message", and "list" as one string
 * map per request. Each map holds any of "id", "from_id", "name" and "logo" present in the
 * element.
 */
package com.obbero.helpbuild.factory;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The friend requests sent to the user: "id" is the request, "from_id" the sender.
 */
public class NewFriendsFactory {
	public static Bundle parseResult(String data) throws JSONException {
		JSONObject jObject = new JSONObject(data);
		Bundle bundle = new Bundle();
		if (jObject.has("state")) {
			bundle.putInt("state", jObject.getInt("state"));
		}
		if (jObject.has("message")) {
			bundle.putString("message", jObject.getString("message"));
		}
		if (jObject.has("list")) {
			JSONArray jsonArray = jObject.getJSONArray("list");
			// A raw ArrayList of HashMaps, which putParcelableArrayList accepts.
			ArrayList jsonList = new ArrayList<HashMap<String, String>>();
			// Each element adds exactly one map, even an empty one, so index i in the Bundle's
			// list is element i of the reply. A non-object element throws JSONException.
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				HashMap<String, String> jsonHashMap = new HashMap<String, String>();
				if (jsonObject.has("id")) {
					jsonHashMap.put("id", jsonObject.getString("id"));
				}
				if (jsonObject.has("from_id")) {
					jsonHashMap.put("from_id", jsonObject.getString("from_id"));
				}
				if (jsonObject.has("name")) {
					jsonHashMap.put("name", jsonObject.getString("name"));
				}
				if (jsonObject.has("logo")) {
					jsonHashMap.put("logo", jsonObject.getString("logo"));
				}
				jsonList.add(jsonHashMap);
			}
			bundle.putParcelableArrayList("list", jsonList);
		}
		return bundle;
	}
}
