/*
 * Copies a single news-detail JSON object into a flat Bundle. state is stored as an int and "pic"
 * becomes an ArrayList of strings; every other field is stored as a string, each only when its key
 * is present. Missing keys are simply absent from the Bundle.
 */
package com.obbero.helpbuild.factory;

import android.os.Bundle;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsDetailFactory {

	public static Bundle parseResult(String data) throws JSONException {
		JSONObject jObject = new JSONObject(data);
		Bundle bundle = new Bundle();
		// getInt also accepts a numeric string, so "1" is stored as 1; non-numeric text throws
		// JSONException.
		if (jObject.has("state")) {
			bundle.putInt("state", jObject.getInt("state"));
		}
		if (jObject.has("message")) {
			bundle.putString("message", jObject.getString("message"));
		}
		if (jObject.has("flag")) {
			bundle.putString("flag", jObject.getString("flag"));
		}
		if (jObject.has("creator_id")) {
			bundle.putString("creator_id", jObject.getString("creator_id"));
		}
		if (jObject.has("user_logo")) {
			bundle.putString("user_logo", jObject.getString("user_logo"));
		}
		if (jObject.has("user_name")) {
			bundle.putString("user_name", jObject.getString("user_name"));
		}
		if (jObject.has("km")) {
			bundle.putString("km", jObject.getString("km"));
		}
		if (jObject.has("user_city")) {
			bundle.putString("user_city", jObject.getString("user_city"));
		}
		if (jObject.has("user_company")) {
			bundle.putString("user_company", jObject.getString("user_company"));
		}
		if (jObject.has("hx_phone")) {
			bundle.putString("hx_phone", jObject.getString("hx_phone"));
		}
		if (jObject.has("duty")) {
			bundle.putString("duty", jObject.getString("duty"));
		}
		// Without a "pic" key no list is stored, while an empty array stores an empty list. A
		// non-array value throws.
		if (jObject.has("pic")) {
			ArrayList picas = new ArrayList<String>();
			JSONArray picjs = jObject.getJSONArray("pic");
			for (int i = 0; i < picjs.length(); i++) {
				// Each element is turned into text by concatenation, so 7 gives "7", a JSON null
				// gives "null" and a nested object gives its JSON text.
				picas.add(picjs.get(i) + "");
			}
			bundle.putParcelableArrayList("pic", picas);
		}
		if (jObject.has("content")) {
			bundle.putString("content", jObject.getString("content"));
		}
		if (jObject.has("title")) {
			bundle.putString("title", jObject.getString("title"));
		}
		if (jObject.has("is_out")) {
			bundle.putString("is_out", jObject.getString("is_out"));
		}
		if (jObject.has("out_time")) {
			bundle.putString("out_time", jObject.getString("out_time"));
		}
		if (jObject.has("is_enshrine")) {
			bundle.putString("is_enshrine", jObject.getString("is_enshrine"));
		}
		if (jObject.has("is_vip")) {
			bundle.putString("is_vip", jObject.getString("is_vip"));
		}
		if (jObject.has("is_business_vip")) {
			bundle.putString("is_business_vip",
					jObject.getString("is_business_vip"));
		}
		return bundle;
	}
}
