/*
 * Sends id, lat, lng, token and page to "default/ucenter/IRelease" and returns the Bundle that
 * IReleaseFactory builds. Only the route and the factory differ from IEnshrineWorker.
 */
package com.obbero.helpbuild.worker;

import android.content.Intent;
import android.os.Bundle;

import com.obbero.cm.restfull.exception.RestClientException;
import com.obbero.cm.restfull.network.NetworkConnection;
import com.obbero.helpbuild.factory.IReleaseFactory;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.LinkedHashMap;

import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;

public class IReleaseWorker {

	public static Bundle start(Intent mIntent)
			throws IllegalStateException, IOException, URISyntaxException,
			RestClientException, ParserConfigurationException, JSONException {
		String root_address="http://api.service.example/index.php?r=";
		String url = root_address + "default/ucenter/IRelease";
		// The map is filled as id, lat, lng, token, page, and that order is kept when it is handed
		// to NetworkConnection.
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		params.put("id", mIntent.getStringExtra("id"));
		params.put("lat", mIntent.getStringExtra("lat"));
		params.put("lng", mIntent.getStringExtra("lng"));
		params.put("token", mIntent.getStringExtra("token"));
		params.put("page", mIntent.getStringExtra("page"));
		NetworkConnection.NetworkConnectionResult urlResult = NetworkConnection
				.retrieveResponseFromService(url, 0, params);
		// The reply text in wsResponse goes straight to the parser, and no exception is caught on
		// the way.
		return IReleaseFactory.parseResult(urlResult.wsResponse);
	}
}
