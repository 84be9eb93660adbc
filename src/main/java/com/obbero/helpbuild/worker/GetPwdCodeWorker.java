/*
 * Sends the phone extra alone to "default/login/getPwdCode" and returns GetPwdCodeFactory's
 * Bundle. Apart from the route and the factory, it matches GetCodeWorker step for step.
 */
package com.obbero.helpbuild.worker;

import android.content.Intent;
import android.os.Bundle;

import com.obbero.cm.restfull.exception.RestClientException;
import com.obbero.cm.restfull.network.NetworkConnection;
import com.obbero.helpbuild.factory.GetPwdCodeFactory;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.LinkedHashMap;

import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;

public class GetPwdCodeWorker {

	public static Bundle start(Intent mIntent)
			throws IllegalStateException, IOException, URISyntaxException,
			RestClientException, ParserConfigurationException, JSONException {
		String root_address="http://api.service.example/index.php?r=";
		String url = root_address + "default/login/getPwdCode";
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		// With one key the map has a single entry, whose value is null if the Intent carries no
		// "phone" String.
		params.put("phone", mIntent.getStringExtra("phone"));
		NetworkConnection.NetworkConnectionResult urlResult = NetworkConnection
				.retrieveResponseFromService(url, 0, params);
		// Failures from the request or the parser are not caught here.
		return GetPwdCodeFactory.parseResult(urlResult.wsResponse);
	}
}
