/*
 * Parses the search-word reply into a Bundle with "state", "message", and "list" as one map per
 * element. Each map holds only the element's "name", if it has one.
 */
package com.obbero.helpbuild.factory;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The search words offered for a class, each item holding its "name".
 */
public class KeyListFactory {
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
			// An element without "name" still adds an empty map. For [{"name":"steel"},{}] the
			// list holds {name=steel} and then an empty map, so callers must allow a null name.
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				HashMap<String, String> jsonHashMap = new HashMap<String, String>();
				if (jsonObject.has("name")) {
					jsonHashMap.put("name", jsonObject.getString("name"));
				}
				jsonList.add(jsonHashMap);
			}
			bundle.putParcelableArrayList("list", jsonList);
		}
		return bundle;
	}
}
