/*
 * Requests news info from the user-centre route by sending the id, lat, lng and token extras.
 * NewsInfoFactory turns the response string into the Bundle the method returns. Each call makes
 * one request and shares no state.
 */
package com.obbero.helpbuild.worker;

import android.content.Intent;
import android.os.Bundle;

import com.obbero.cm.restfull.exception.RestClientException;
import com.obbero.cm.restfull.network.NetworkConnection;
import com.obbero.helpbuild.factory.NewsInfoFactory;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.LinkedHashMap;

import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;

public class NewsInfoWorker
{
	public static Bundle start(Intent intent) throws IllegalStateException,
			IOException, URISyntaxException, RestClientException,
			ParserConfigurationException, JSONException
	{
		// The keys are those of NewsDetailWorker without news_id. An extra missing from the intent
		// still appears in the map, with a null value.
		LinkedHashMap<String, String> params = new LinkedHashMap<>();
		params.put("id", intent.getStringExtra("id"));
		params.put("lat", intent.getStringExtra("lat"));
		params.put("lng", intent.getStringExtra("lng"));
		params.put("token", intent.getStringExtra("token"));
		
		NetworkConnection.NetworkConnectionResult connectionResult = NetworkConnection
				.retrieveResponseFromService(
						"http://service.example/index.php?r=default/ucenter/newsInfo",
						0, params);
		
		// wsResponse is the only part of the connection result used. The declared exceptions pass
		// straight through.
		return NewsInfoFactory.parseResult(connectionResult.wsResponse);
	}
}
