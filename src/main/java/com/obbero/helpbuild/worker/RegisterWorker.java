/*
 * Submits a registration form. Fourteen intent extras, from city to call_phone, are copied under
 * the same keys into an ordered map and sent to the login register route, and RegisterFactory
 * converts the response into the returned Bundle. No field is checked or filled in here, so
 * missing or empty values are forwarded as they come.
 */
package com.obbero.helpbuild.worker;

import android.content.Intent;
import android.os.Bundle;

import com.obbero.cm.restfull.exception.RestClientException;
import com.obbero.cm.restfull.network.NetworkConnection;
import com.obbero.helpbuild.factory.RegisterFactory;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.LinkedHashMap;

import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;

public class RegisterWorker
{
	public static Bundle start(Intent intent) throws IllegalStateException,
			IOException, URISyntaxException, RestClientException,
			ParserConfigurationException, JSONException
	{
		LinkedHashMap<String, String> params = new LinkedHashMap<>();
		params.put("city", intent.getStringExtra("city"));
		params.put("company", intent.getStringExtra("company"));
		params.put("duty", intent.getStringExtra("duty"));
		// The key is uppercase ID. Extra names are case-sensitive, so the caller must store the
		// extra as ID for getStringExtra to find it.
		params.put("ID", intent.getStringExtra("ID"));
		// is_visible and type are read as strings. getStringExtra returns null if the caller
		// stored them as another type, such as an int or a boolean.
		params.put("is_visible", intent.getStringExtra("is_visible"));
		params.put("lat", intent.getStringExtra("lat"));
		params.put("lng", intent.getStringExtra("lng"));
		params.put("name", intent.getStringExtra("name"));
		params.put("nickname", intent.getStringExtra("nickname"));
		params.put("password", intent.getStringExtra("password"));
		params.put("phone", intent.getStringExtra("phone"));
		// picture is forwarded as whatever string the caller put in the intent, unchanged.
		params.put("picture", intent.getStringExtra("picture"));
		params.put("type", intent.getStringExtra("type"));
		params.put("call_phone", intent.getStringExtra("call_phone"));
		
		NetworkConnection.NetworkConnectionResult connectionResult = NetworkConnection
				.retrieveResponseFromService(
						"http://service.example/index.php?r=default/login/register",
						0, params);
		
		// The parsed Bundle is returned directly. Exceptions from the network call or the factory
		// are not caught.
		return RegisterFactory.parseResult(connectionResult.wsResponse);
	}
}
