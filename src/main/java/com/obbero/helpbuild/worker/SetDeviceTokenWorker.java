/*
 * Sends the id, device_token and token extras to the login setDeviceToken route and returns the
 * Bundle that SetDeviceTokenFactory builds from the reply. Each call is one request with no stored
 * state.
 */
package com.obbero.helpbuild.worker;

import android.content.Intent;
import android.os.Bundle;

import com.obbero.cm.restfull.exception.RestClientException;
import com.obbero.cm.restfull.network.NetworkConnection;
import com.obbero.helpbuild.factory.SetDeviceTokenFactory;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.LinkedHashMap;

import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;

public class SetDeviceTokenWorker
{
	public static Bundle start(Intent intent) throws IllegalStateException,
			IOException, URISyntaxException, RestClientException,
			ParserConfigurationException, JSONException
	{
		// token and device_token are separate keys, and both are read from the intent as given.
		LinkedHashMap<String, String> params = new LinkedHashMap<>();
		params.put("id", intent.getStringExtra("id"));
		// If the device_token extra is absent, its key is still put with a null value, and what
		// NetworkConnection sends for it is decided there.
		params.put("device_token", intent.getStringExtra("device_token"));
		params.put("token", intent.getStringExtra("token"));
		
		NetworkConnection.NetworkConnectionResult connectionResult = NetworkConnection
				.retrieveResponseFromService(
						"http://service.example/index.php?r=default/login/setDeviceToken",
						0, params);
		
		// Only wsResponse is parsed, and exceptions propagate.
		return SetDeviceTokenFactory.parseResult(connectionResult.wsResponse);
	}
}
