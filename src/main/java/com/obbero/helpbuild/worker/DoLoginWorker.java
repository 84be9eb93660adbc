/*
 * Gathers seven login fields from the Intent, sends them to "default/login/doLogin" and returns
 * the Bundle that DoLoginFactory parses from the reply. Unlike the contacts workers, it reads no
 * token.
 */
package com.obbero.helpbuild.worker;

import android.content.Intent;
import android.os.Bundle;

import com.obbero.cm.restfull.exception.RestClientException;
import com.obbero.cm.restfull.network.NetworkConnection;
import com.obbero.helpbuild.factory.DoLoginFactory;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.LinkedHashMap;

import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;

public class DoLoginWorker {

	public static Bundle start(Intent mIntent)
			throws IllegalStateException, IOException, URISyntaxException,
			RestClientException, ParserConfigurationException, JSONException {
		String root_address="http://api.service.example/index.php?r=";
		String url = root_address + "default/login/doLogin";
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		// Keys are case-sensitive. This one is "ID" in both the extra name and the parameter, so a
		// caller that stored "id" would send null here.
		params.put("ID", mIntent.getStringExtra("ID"));
		params.put("pwd", mIntent.getStringExtra("pwd"));
		params.put("type", mIntent.getStringExtra("type"));
		params.put("name", mIntent.getStringExtra("name"));
		params.put("picture", mIntent.getStringExtra("picture"));
		params.put("lat", mIntent.getStringExtra("lat"));
		params.put("lng", mIntent.getStringExtra("lng"));
		NetworkConnection.NetworkConnectionResult urlResult = NetworkConnection
				.retrieveResponseFromService(url, 0, params);
		// Any IOException, JSONException or other declared exception from the call or the parser
		// passes straight to the caller.
		return DoLoginFactory.parseResult(urlResult.wsResponse);
	}
}
