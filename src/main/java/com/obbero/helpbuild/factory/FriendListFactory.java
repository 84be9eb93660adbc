/*
 * Turns a JSON friend-list reply into a Bundle, copying state, message and friend_no_read_info
 * when present. "list" is an object keyed by group letter, each key holding an array of friends.
 * It is flattened into one ArrayList in which each non-empty group gives a header map, holding
 * only "lettor", followed by one map per friend. Malformed JSON or wrongly typed fields throw
 * JSONException to the caller.
 */
package com.obbero.helpbuild.factory;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FriendListFactory {
	public static Bundle parseResult(String data) throws JSONException {
		JSONObject jObject = new JSONObject(data);
		Bundle bundle = new Bundle();
		if (jObject.has("state")) {
			bundle.putInt("state", jObject.getInt("state"));
		}
		if (jObject.has("list")) {
			ArrayList jsonList = new ArrayList<HashMap<String, String>>();
			// An empty list sent as "[]" is caught by this text comparison and yields an empty
			// ArrayList. Without it, getJSONObject would throw on an array.
			if (!jObject.getString("list").equals("[]")) {
				JSONObject jsonlist = jObject.getJSONObject("list");
				Iterator<?> it = jsonlist.keys();
				while (it.hasNext()) {
					String key = it.next().toString();
					JSONArray jsonArray = jsonlist.getJSONArray(key);
					// Groups whose array is empty add nothing, not even a header.
					if (jsonArray.length() > 0) {
						// 字母分组标题项
						HashMap<String, String> header = new HashMap<String, String>();
						// The letter is upper-cased, so a key of "b" gives "B". Friend maps never
						// carry "lettor", so the presence of that key marks a header row.
						header.put("lettor", key.toUpperCase());
						jsonList.add(header);
						for (int i = 0; i < jsonArray.length(); i++) {
							HashMap<String, String> jsonHashMap = new HashMap<String, String>();
							// Each field is copied only if present, as text; an id of 12 becomes
							// "12". Missing fields are absent from the map, so lookups for them
							// return null.
							if (jsonArray.getJSONObject(i).has("str")) {
								jsonHashMap.put("str",
										jsonArray.getJSONObject(i).getString("str"));
							}
							if (jsonArray.getJSONObject(i).has("id")) {
								jsonHashMap.put("id",
										jsonArray.getJSONObject(i).getString("id"));
							}
							if (jsonArray.getJSONObject(i).has("name")) {
								jsonHashMap.put("name",
										jsonArray.getJSONObject(i).getString("name"));
							}
							if (jsonArray.getJSONObject(i).has("logo")) {
								jsonHashMap.put("logo",
										jsonArray.getJSONObject(i).getString("logo"));
							}
							if (jsonArray.getJSONObject(i).has("phonename")) {
								jsonHashMap.put("phonename",
										jsonArray.getJSONObject(i).getString("phonename"));
							}
							if (jsonArray.getJSONObject(i).has("signature")) {
								jsonHashMap.put("signature",
										jsonArray.getJSONObject(i).getString("signature"));
							}
							jsonList.add(jsonHashMap);
						}
					}
				}
			}
			// The list is stored even when empty, so "list" exists in the Bundle exactly when it
			// existed in the JSON.
			bundle.putParcelableArrayList("list", jsonList);
		}
		if (jObject.has("message")) {
			bundle.putString("message", jObject.getString("message"));
		}
		if (jObject.has("friend_no_read_info")) {
			bundle.putString("friend_no_read_info",
					jObject.getString("friend_no_read_info"));
		}
		return bundle;
	}
}
