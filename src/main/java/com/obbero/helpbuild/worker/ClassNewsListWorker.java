/*
 * Fetches one page of a news list. The start method copies the page, lat, lng and tag extras from
 * the Intent into an ordered map and passes it to NetworkConnection. It returns the Bundle that
 * ClassNewsListFactory parses from the raw response, and exceptions go to the caller.
 */
package com.obbero.helpbuild.worker;

import android.content.Intent;
import android.os.Bundle;

import com.obbero.cm.restfull.exception.RestClientException;
import com.obbero.cm.restfull.network.NetworkConnection;
import com.obbero.helpbuild.factory.ClassNewsListFactory;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.LinkedHashMap;

import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;

public class ClassNewsListWorker {

    /**
     *  分类新闻列表
     */
    public static Bundle start(Intent intent)
            throws IllegalStateException, IOException, URISyntaxException,
            RestClientException, ParserConfigurationException, JSONException {

        final LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();

        // All four values must be string extras; a page number or coordinate stored as a number
        // would be read as null.
        params.put("page", intent.getStringExtra("page"));
        params.put("lat", intent.getStringExtra("lat"));
        params.put("lng", intent.getStringExtra("lng"));
        params.put("tag", intent.getStringExtra("tag"));
        final NetworkConnection.NetworkConnectionResult wsResult = NetworkConnection
                .retrieveResponseFromService("http://api.service.example/index.php?r=default/firstpage/classNewsList",
                        0, params);
        return ClassNewsListFactory.parseResult(wsResult.wsResponse);

    }

}
