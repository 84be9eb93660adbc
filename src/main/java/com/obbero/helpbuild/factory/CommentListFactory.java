/*
 * Parses a news item and its comments. The item's text, author and time go at the top level of the
 * Bundle beside "state" and "message", and each comment becomes a string map in the "comments"
 * list. Only keys present in the JSON are copied, at both levels.
 */
package com.obbero.helpbuild.factory;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A news item with its comments: the comments come under "comments", not "list".
 */
public class CommentListFactory {
	public static Bundle parseResult(String data) throws JSONException {
		JSONObject jObject = new JSONObject(data);
		Bundle bundle = new Bundle();
		if (jObject.has("state")) {
			bundle.putInt("state", jObject.getInt("state"));
		}
		if (jObject.has("message")) {
			bundle.putString("message", jObject.getString("message"));
		}
		if (jObject.has("news_content")) {
			bundle.putString("news_content", jObject.getString("news_content"));
		}
		if (jObject.has("creator_name")) {
			bundle.putString("creator_name", jObject.getString("creator_name"));
		}
		// news_time is stored as a string whatever JSON type the server uses, since getString
		// converts numbers.
		if (jObject.has("news_time")) {
			bundle.putString("news_time", jObject.getString("news_time"));
		}
		// A missing "comments" key leaves no list in the Bundle. That differs from an item with
		// zero comments, where an empty list is stored.
		if (jObject.has("comments")) {
			JSONArray jsonArray = jObject.getJSONArray("comments");
			// A raw ArrayList of HashMaps, which putParcelableArrayList accepts.
			ArrayList jsonList = new ArrayList<HashMap<String, String>>();
			for (int i = 0; i < jsonArray.length(); i++) {
				// A comment element that is not a JSON object throws JSONException, so the item
				// and all its comments are lost together.
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				HashMap<String, String> jsonHashMap = new HashMap<String, String>();
				if (jsonObject.has("id")) {
					jsonHashMap.put("id", jsonObject.getString("id"));
				}
				if (jsonObject.has("user_id")) {
					jsonHashMap.put("user_id", jsonObject.getString("user_id"));
				}
				if (jsonObject.has("user_name")) {
					jsonHashMap.put("user_name", jsonObject.getString("user_name"));
				}
				if (jsonObject.has("user_logo")) {
					jsonHashMap.put("user_logo", jsonObject.getString("user_logo"));
				}
				if (jsonObject.has("content")) {
					jsonHashMap.put("content", jsonObject.getString("content"));
				}
				if (jsonObject.has("add_time")) {
					jsonHashMap.put("add_time", jsonObject.getString("add_time"));
				}
				if (jsonObject.has("is_vip")) {
					jsonHashMap.put("is_vip", jsonObject.getString("is_vip"));
				}
				if (jsonObject.has("is_business_vip")) {
					jsonHashMap.put("is_business_vip", jsonObject.getString("is_business_vip"));
				}
				// The map is added even when it is empty, so the list length always equals the
				// array length.
				jsonList.add(jsonHashMap);
			}
			bundle.putParcelableArrayList("comments", jsonList);
		}
		return bundle;
	}
}
