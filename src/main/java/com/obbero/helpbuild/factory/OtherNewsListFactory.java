package com.obbero.helpbuild.factory;

import android.os.Bundle;

import org.json.JSONException;

/**
 * One page of another user's news items under "list", as IEnshrineFactory.
 */
public class OtherNewsListFactory {
	public static Bundle parseResult(String data) throws JSONException {
		// Any change to IEnshrineFactory's item keys changes this reply too.
		return IEnshrineFactory.parseResult(data);
	}
}
