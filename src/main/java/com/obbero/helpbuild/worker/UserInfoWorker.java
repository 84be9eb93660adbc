/*
 * Fetches user info for the id and token in the intent's extras by sending them through
 * NetworkConnection to the user-info URL. UserInfoFactory turns the response into the returned
 * Bundle.
 */
package com.obbero.helpbuild.worker;

import android.content.Intent;
import android.os.Bundle;

import com.obbero.cm.restfull.exception.RestClientException;
import com.obbero.cm.restfull.network.NetworkConnection;
import com.obbero.helpbuild.config.UrlConfig;
import com.obbero.helpbuild.factory.UserInfoFactory;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.LinkedHashMap;

import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;

public class UserInfoWorker
{
	/**
	 * Throws instead of catching, so the caller sees every network and parse failure.
	 */
	public static Bundle start(Intent intent) throws IllegalStateException,
			IOException, URISyntaxException, RestClientException,
			ParserConfigurationException, JSONException
	{
		// Insertion order puts id before token; absent extras go in as null.
		LinkedHashMap<String, String> params = new LinkedHashMap<>();
		params.put("id", intent.getStringExtra("id"));
		params.put("token", intent.getStringExtra("token"));
		
		NetworkConnection.NetworkConnectionResult connectionResult = NetworkConnection
				.retrieveResponseFromService(UrlConfig.HB_USERINFO_URL, 0, params);
		
		return UserInfoFactory.parseResult(connectionResult.wsResponse);
	}
}
