package com.obbero.helpbuild.factory;

import android.os.Bundle;

import org.json.JSONException;

/**
 * Reply to registering: the new user's profile and token, as DoLoginFactory.
 */
public class RegisterFactory {
	public static Bundle parseResult(String data) throws JSONException {
		// Shares DoLoginFactory's keys, so editing that parser changes registration too.
		return DoLoginFactory.parseResult(data);
	}
}
