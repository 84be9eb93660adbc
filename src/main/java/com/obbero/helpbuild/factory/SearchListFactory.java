package com.obbero.helpbuild.factory;

import android.os.Bundle;

import org.json.JSONException;

/**
 * One page of the news items that match a search under "list", as ContactsNewsListFactory.
 */
public class SearchListFactory {
	public static Bundle parseResult(String data) throws JSONException {
		// Search items therefore also carry "is_out", unlike favourites lists.
		return ContactsNewsListFactory.parseResult(data);
	}
}
