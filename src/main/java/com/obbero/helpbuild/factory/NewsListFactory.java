/*
 * Parses a page of news items into a Bundle with "state", "message", "list" and "guanggao". "list"
 * becomes one string map per item, holding any of eleven item keys, including "content" and
 * "is_out". "guanggao" becomes a String array in the reply's order. Each part is added only when
 * the reply has its key, and a malformed part throws JSONException.
 */
package com.obbero.helpbuild.factory;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One page of news items under "list", and the banner picture URLs under "guanggao".
 */
public class NewsListFactory {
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
			// Every element adds a map, even one with none of the keys, keeping positions aligned
			// with the reply. Numeric values such as "km":2 are stored as the text "2".
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				HashMap<String, String> jsonHashMap = new HashMap<String, String>();
				if (jsonObject.has("id")) {
					jsonHashMap.put("id", jsonObject.getString("id"));
				}
				if (jsonObject.has("creator_id")) {
					jsonHashMap.put("creator_id", jsonObject.getString("creator_id"));
				}
				if (jsonObject.has("title")) {
					jsonHashMap.put("title", jsonObject.getString("title"));
				}
				if (jsonObject.has("content")) {
					jsonHashMap.put("content", jsonObject.getString("content"));
				}
				if (jsonObject.has("creator_name")) {
					jsonHashMap.put("creator_name", jsonObject.getString("creator_name"));
				}
				if (jsonObject.has("add_time")) {
					jsonHashMap.put("add_time", jsonObject.getString("add_time"));
				}
				if (jsonObject.has("km")) {
					jsonHashMap.put("km", jsonObject.getString("km"));
				}
				if (jsonObject.has("pic")) {
					jsonHashMap.put("pic", jsonObject.getString("pic"));
				}
				if (jsonObject.has("is_vip")) {
					jsonHashMap.put("is_vip", jsonObject.getString("is_vip"));
				}
				if (jsonObject.has("is_business_vip")) {
					jsonHashMap.put("is_business_vip", jsonObject.getString("is_business_vip"));
				}
				if (jsonObject.has("is_out")) {
					jsonHashMap.put("is_out", jsonObject.getString("is_out"));
				}
				jsonList.add(jsonHashMap);
			}
			bundle.putParcelableArrayList("list", jsonList);
		}
		// The array is sized from length() before filling, so every slot is set. For
		// ["a.jpg","b.jpg"] the Bundle holds a String[2] in that order. An empty array gives a
		// String[0] rather than an absent key, so callers can tell "no banners" from "no field".
		if (jObject.has("guanggao")) {
			JSONArray jsonArray = jObject.getJSONArray("guanggao");
			String[] guanggao = new String[jsonArray.length()];
			for (int i = 0; i < jsonArray.length(); i++) {
				guanggao[i] = jsonArray.getString(i);
			}
			bundle.putStringArray("guanggao", guanggao);
		}
		return bundle;
	}
}
