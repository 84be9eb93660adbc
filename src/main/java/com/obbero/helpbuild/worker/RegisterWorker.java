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
		LinkedHashMap<String, String> linkedHashMap = new LinkedHashMap<>();
		linkedHashMap.put("city", intent.getStringExtra("city"));
		linkedHashMap.put("company", intent.getStringExtra("company"));
		linkedHashMap.put("duty", intent.getStringExtra("duty"));
		linkedHashMap.put("ID", intent.getStringExtra("ID"));
		linkedHashMap.put("is_visible", intent.getStringExtra("is_visible"));
		linkedHashMap.put("lat", intent.getStringExtra("lat"));
		linkedHashMap.put("lng", intent.getStringExtra("lng"));
		linkedHashMap.put("name", intent.getStringExtra("name"));
		linkedHashMap.put("nickname", intent.getStringExtra("nickname"));
		linkedHashMap.put("password", intent.getStringExtra("password"));
		linkedHashMap.put("phone", intent.getStringExtra("phone"));
		linkedHashMap.put("picture", intent.getStringExtra("picture"));
		linkedHashMap.put("type", intent.getStringExtra("type"));
		linkedHashMap.put("call_phone", intent.getStringExtra("call_phone"));
		
		NetworkConnection.NetworkConnectionResult connectionResult = NetworkConnection
				.retrieveResponseFromService(
						"http://service.example/index.php?r=default/login/register",
						0, linkedHashMap);
		
		return RegisterFactory.parseResult(connectionResult.wsResponse);
	}
}
