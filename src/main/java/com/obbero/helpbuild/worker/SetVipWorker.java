/*
 * Sends the id, content, UID, token, BID and business_content extras to the user-centre setVip
 * route, passing 1 as the second argument. SetVipFactory converts the reply into the returned
 * Bundle. Each call is independent.
 */
package com.obbero.helpbuild.worker;

import android.content.Intent;
import android.os.Bundle;

import com.obbero.cm.restfull.exception.RestClientException;
import com.obbero.cm.restfull.network.NetworkConnection;
import com.obbero.helpbuild.factory.SetVipFactory;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.LinkedHashMap;

import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;

public class SetVipWorker
{
	public static Bundle start(Intent intent) throws IllegalStateException,
			IOException, URISyntaxException, RestClientException,
			ParserConfigurationException, JSONException
	{
		// UID and BID are uppercase keys distinct from id. Both the extra names and the map keys
		// are case-sensitive, so callers must match this spelling exactly.
		LinkedHashMap<String, String> params = new LinkedHashMap<>();
		params.put("id", intent.getStringExtra("id"));
		params.put("content", intent.getStringExtra("content"));
		params.put("UID", intent.getStringExtra("UID"));
		params.put("token", intent.getStringExtra("token"));
		params.put("BID", intent.getStringExtra("BID"));
		// content and business_content are separate parameters, and either may be null if its
		// extra is absent.
		params.put("business_content",
				intent.getStringExtra("business_content"));
		
		NetworkConnection.NetworkConnectionResult connectionResult = NetworkConnection
				.retrieveResponseFromService(
						"http://service.example/index.php?r=default/ucenter/setVip",
						1, params);
		
		// Only the response text is parsed, and nothing is caught here.
		return SetVipFactory.parseResult(connectionResult.wsResponse);
	}
}
