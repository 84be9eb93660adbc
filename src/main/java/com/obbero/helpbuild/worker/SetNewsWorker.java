/*
 * Publishes a news entry. Nine extras, from city through token, are placed into an ordered map and
 * sent to the publish setNews route, passing 1 as the second argument, and SetNewsFactory turns
 * the reply into the returned Bundle. Nothing is validated or stored locally.
 */
package com.obbero.helpbuild.worker;

import android.content.Intent;
import android.os.Bundle;

import com.obbero.cm.restfull.exception.RestClientException;
import com.obbero.cm.restfull.network.NetworkConnection;
import com.obbero.helpbuild.factory.SetNewsFactory;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.LinkedHashMap;

import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;

public class SetNewsWorker
{
	public static Bundle start(Intent intent) throws IllegalStateException,
			IOException, URISyntaxException, RestClientException,
			ParserConfigurationException, JSONException
	{
		// Keys go in this insertion order, which LinkedHashMap preserves: city, content, days, id,
		// pic_id, lat, lng, tag, token.
		LinkedHashMap<String, String> params = new LinkedHashMap<>();
		params.put("city", intent.getStringExtra("city"));
		params.put("content", intent.getStringExtra("content"));
		// days is forwarded as a raw string. A caller storing it as an int extra gets null here,
		// because getStringExtra returns null for non-String values.
		params.put("days", intent.getStringExtra("days"));
		params.put("id", intent.getStringExtra("id"));
		// pic_id is a string reference supplied by the caller. No image data is read or attached
		// by this method.
		params.put("pic_id", intent.getStringExtra("pic_id"));
		params.put("lat", intent.getStringExtra("lat"));
		params.put("lng", intent.getStringExtra("lng"));
		params.put("tag", intent.getStringExtra("tag"));
		params.put("token", intent.getStringExtra("token"));
		
		NetworkConnection.NetworkConnectionResult connectionResult = NetworkConnection
				.retrieveResponseFromService(
						"http://service.example/index.php?r=default/publish/setNews",
						1, params);
		
		// The Bundle from the factory is returned directly, and exceptions propagate.
		return SetNewsFactory.parseResult(connectionResult.wsResponse);
	}
}
