/*
 * Parses a reply whose "list" is an array of items, each with an id, a title and a nested
 * "comments" array, into a Bundle. Items become HashMap<String,Object> entries, with "comments"
 * holding an ArrayList of string maps. state and message are copied when present, and any type
 * mismatch throws JSONException.
 */
package com.obbero.helpbuild.factory;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ICommentsFactory {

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
			// getJSONArray throws if "list" is an empty string, an object or null. Unlike
			// FriendListFactory, there is no special handling for an empty reply.
			JSONArray jsonArray = jObject.getJSONArray("list");
			ArrayList jsonList = new ArrayList<HashMap<String, Object>>();
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				HashMap<String, Object> jsonHashMap = new HashMap<String, Object>();
				if (jsonObject.has("id")) {
					jsonHashMap.put("id", jsonObject.getString("id"));
				}
				if (jsonObject.has("title")) {
					jsonHashMap.put("title", jsonObject.getString("title"));
				}
				// An item without "comments" gets no such key at all, while an empty comments
				// array gives an empty list, so readers must handle both null and empty.
				if (jsonObject.has("comments")) {
					ArrayList<HashMap<String, String>> commentsal = new ArrayList<HashMap<String, String>>();
					JSONArray commentsja = jsonObject.getJSONArray("comments");
					for(int j = 0; j < commentsja.length(); j++){
						JSONObject commentsjo = commentsja.getJSONObject(j);
						// Up to nine fields are copied per comment, each as text and only when
						// present; a numeric km of 3.5 is stored as "3.5".
						HashMap<String, String> commentsmap = new HashMap<String, String>();
						if (commentsjo.has("user_logo")) {
							commentsmap.put("user_logo",commentsjo.getString("user_logo"));
						}
						if (commentsjo.has("user_name")) {
							commentsmap.put("user_name", commentsjo.getString("user_name"));
						}
						if (commentsjo.has("add_time")) {
							commentsmap.put("add_time", commentsjo.getString("add_time"));
						}
						if (commentsjo.has("content")) {
							commentsmap.put("content", commentsjo.getString("content"));
						}
						if (commentsjo.has("id")) {
							commentsmap.put("id",commentsjo.getString("id"));
						}
						if (commentsjo.has("user_id")) {
							commentsmap.put("user_id",commentsjo.getString("user_id"));
						}
						if (commentsjo.has("km")) {
							commentsmap.put("km", commentsjo.getString("km"));
						}
						if (commentsjo.has("is_vip")) {
							commentsmap.put("is_vip",commentsjo.getString("is_vip"));
						}
						if (commentsjo.has("is_business_vip")) {
							commentsmap.put("is_business_vip", commentsjo.getString("is_business_vip"));
						}
						commentsal.add(commentsmap);
					}
					jsonHashMap.put("comments", commentsal);
				}
				// Items keep the array order of the reply, and comments keep theirs within each
				// item.
				jsonList.add(jsonHashMap);
			}
			bundle.putParcelableArrayList("list", jsonList);
		}
		return bundle;
	}
}
