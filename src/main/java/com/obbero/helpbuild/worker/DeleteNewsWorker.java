/*
 * Sends the news_id extra, alongside id and token, to the "default/firstpage/deleteNews" route and
 * returns the Bundle that DeleteNewsFactory builds from the raw reply.
 */
package com.obbero.helpbuild.worker;

import android.content.Intent;
import android.os.Bundle;

import com.obbero.cm.restfull.exception.RestClientException;
import com.obbero.cm.restfull.network.NetworkConnection;
import com.obbero.helpbuild.factory.DeleteNewsFactory;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.LinkedHashMap;

import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;

public class DeleteNewsWorker {

	public static Bundle start(Intent mIntent)
			throws IllegalStateException, IOException, URISyntaxException,
			RestClientException, ParserConfigurationException, JSONException {
		String root_address="http://api.service.example/index.php?r=";
		// This route sits under "firstpage" rather than "contacts", so the URL ends in
		// ?r=default/firstpage/deleteNews.
		String url = root_address + "default/firstpage/deleteNews";
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		params.put("id", mIntent.getStringExtra("id"));
		params.put("token", mIntent.getStringExtra("token"));
		params.put("news_id", mIntent.getStringExtra("news_id"));
		NetworkConnection.NetworkConnectionResult urlResult = NetworkConnection
				.retrieveResponseFromService(url, 0, params);
		// Declared exceptions from the request or the parser are not handled here and surface to
		// the caller.
		return DeleteNewsFactory.parseResult(urlResult.wsResponse);
	}
}
