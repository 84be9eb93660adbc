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
		LinkedHashMap<String, String> linkedHashMap = new LinkedHashMap<>();
		linkedHashMap.put("city", intent.getStringExtra("city"));
		linkedHashMap.put("content", intent.getStringExtra("content"));
		linkedHashMap.put("days", intent.getStringExtra("days"));
		linkedHashMap.put("id", intent.getStringExtra("id"));
		linkedHashMap.put("pic_id", intent.getStringExtra("pic_id"));
		linkedHashMap.put("lat", intent.getStringExtra("lat"));
		linkedHashMap.put("lng", intent.getStringExtra("lng"));
		linkedHashMap.put("tag", intent.getStringExtra("tag"));
		linkedHashMap.put("token", intent.getStringExtra("token"));
		
		NetworkConnection.NetworkConnectionResult connectionResult = NetworkConnection
				.retrieveResponseFromService(
						"http://service.example/index.php?r=default/publish/setNews",
						1, linkedHashMap);
		
		return SetNewsFactory.parseResult(connectionResult.wsResponse);
	}
}
