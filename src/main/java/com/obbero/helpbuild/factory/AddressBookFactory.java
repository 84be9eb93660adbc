package com.obbero.helpbuild.factory;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The phone book checked against the users: "flag" is "0" for a number not on the app, "1" for a user one can add, "2" for a friend.
 */
public class AddressBookFactory {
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
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				HashMap<String, String> jsonHashMap = new HashMap<String, String>();
				if (jsonObject.has("id")) {
					// getString turns numbers into text, so an id sent as 12 or as "12" arrives as
					// "12" either way.
					jsonHashMap.put("id", jsonObject.getString("id"));
				}
				if (jsonObject.has("phone")) {
					jsonHashMap.put("phone", jsonObject.getString("phone"));
				}
				if (jsonObject.has("nickname")) {
					jsonHashMap.put("nickname", jsonObject.getString("nickname"));
				}
				if (jsonObject.has("flag")) {
					// flag is kept as text, so screens compare it with "0", "1" and "2", not with
					// ints.
					jsonHashMap.put("flag", jsonObject.getString("flag"));
				}
				// An entry missing a key is still added, and that key then reads null from its
				// map.
				jsonList.add(jsonHashMap);
			}
			bundle.putParcelableArrayList("list", jsonList);
		}
		return bundle;
	}
}
