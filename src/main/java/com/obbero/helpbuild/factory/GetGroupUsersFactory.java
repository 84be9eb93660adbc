/*
 * Parses the group-members reply into a Bundle with "state", "message" and a top-level
 * "is_creator" flag. It also stores "list" as one map per member, holding any of "user_id",
 * "user_name" and "user_logo" that the element has.
 */
package com.obbero.helpbuild.factory;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The members of a group under "list"; "is_creator" is "1" for the group's creator.
 */
public class GetGroupUsersFactory {
	public static Bundle parseResult(String data) throws JSONException {
		JSONObject jObject = new JSONObject(data);
		Bundle bundle = new Bundle();
		if (jObject.has("state")) {
			bundle.putInt("state", jObject.getInt("state"));
		}
		if (jObject.has("message")) {
			bundle.putString("message", jObject.getString("message"));
		}
		// The flag is read once from the top level of the reply, not from each member, so the
		// Bundle carries a single value for the whole reply.
		if (jObject.has("is_creator")) {
			bundle.putString("is_creator", jObject.getString("is_creator"));
		}
		if (jObject.has("list")) {
			JSONArray jsonArray = jObject.getJSONArray("list");
			// A raw ArrayList of HashMaps, which putParcelableArrayList accepts.
			ArrayList jsonList = new ArrayList<HashMap<String, String>>();
			// A member element with none of the three keys still adds an empty map, so the list
			// length always equals the array length. A non-object element throws JSONException.
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				HashMap<String, String> jsonHashMap = new HashMap<String, String>();
				if (jsonObject.has("user_id")) {
					jsonHashMap.put("user_id", jsonObject.getString("user_id"));
				}
				if (jsonObject.has("user_name")) {
					jsonHashMap.put("user_name", jsonObject.getString("user_name"));
				}
				if (jsonObject.has("user_logo")) {
					jsonHashMap.put("user_logo", jsonObject.getString("user_logo"));
				}
				jsonList.add(jsonHashMap);
			}
			bundle.putParcelableArrayList("list", jsonList);
		}
		return bundle;
	}
}
