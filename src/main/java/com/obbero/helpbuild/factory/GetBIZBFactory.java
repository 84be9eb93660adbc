/*
 * Copies a flat JSON reply into a Bundle: state as an int and seven other fields as strings, each
 * only when its key exists. Absent keys stay absent, so Bundle.getString returns null for them.
 */
package com.obbero.helpbuild.factory;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

public class GetBIZBFactory {
	public static Bundle parseResult(String data) throws JSONException {
		JSONObject jObject = new JSONObject(data);
		Bundle bundle = new Bundle();
		if (jObject.has("state")) {
			bundle.putInt("state", jObject.getInt("state"));
		}
		if (jObject.has("message")) {
			bundle.putString("message", jObject.getString("message"));
		}
		// getString renders non-string values as text, so 1 becomes "1" and true becomes "true".
		if (jObject.has("is_vip")) {
			bundle.putString("is_vip", jObject.getString("is_vip"));
		}
		if (jObject.has("is_business_vip")) {
			bundle.putString("is_business_vip",
					jObject.getString("is_business_vip"));
		}
		if (jObject.has("ID_number")) {
			bundle.putString("ID_number", jObject.getString("ID_number"));
		}
		if (jObject.has("content")) {
			bundle.putString("content", jObject.getString("content"));
		}
		if (jObject.has("business_license")) {
			bundle.putString("business_license",
					jObject.getString("business_license"));
		}
		if (jObject.has("business_content")) {
			bundle.putString("business_content",
					jObject.getString("business_content"));
		}
		return bundle;
	}
}
