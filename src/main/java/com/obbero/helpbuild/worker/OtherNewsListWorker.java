package com.obbero.helpbuild.worker;

import android.content.Intent;
import android.os.Bundle;

import com.obbero.cm.restfull.exception.RestClientException;
import com.obbero.cm.restfull.network.NetworkConnection;
import com.obbero.helpbuild.factory.OtherNewsListFactory;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.LinkedHashMap;

import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;

public class OtherNewsListWorker
{
	public static Bundle start(Intent intent) throws IllegalStateException,
			IOException, URISyntaxException, RestClientException,
			ParserConfigurationException, JSONException
	{
		LinkedHashMap<String, String> linkedHashMap = new LinkedHashMap<>();
		linkedHashMap.put("id", intent.getStringExtra("id"));
		linkedHashMap.put("lat", intent.getStringExtra("lat"));
		linkedHashMap.put("lng", intent.getStringExtra("lng"));
		linkedHashMap.put("token", intent.getStringExtra("token"));
		linkedHashMap.put("fid", intent.getStringExtra("fid"));
		linkedHashMap.put("page", intent.getStringExtra("page"));
		
		NetworkConnection.NetworkConnectionResult connectionResult = NetworkConnection
				.retrieveResponseFromService(
						"http://service.example/index.php?r=default/ucenter/otherNewsList",
						0, linkedHashMap);
		
		return OtherNewsListFactory.parseResult(connectionResult.wsResponse);
	}
}
