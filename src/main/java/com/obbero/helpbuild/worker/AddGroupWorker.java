/*
 * Sends an add-group request. The start method copies the id, token, group_id and users extras
 * from the Intent into an ordered parameter map and passes it to NetworkConnection. It returns the
 * Bundle that AddGroupFactory parses from the raw response, and every checked exception from the
 * call or the parsing goes to the caller.
 */
package com.obbero.helpbuild.worker;

import android.content.Intent;
import android.os.Bundle;

import com.obbero.cm.restfull.exception.RestClientException;
import com.obbero.cm.restfull.network.NetworkConnection;
import com.obbero.helpbuild.factory.AddGroupFactory;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.LinkedHashMap;

import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;

public class AddGroupWorker {

    /**
     * token:令牌 id:用户编号
     */
    public static Bundle start(Intent intent)
            throws IllegalStateException, IOException, URISyntaxException,
            RestClientException, ParserConfigurationException, JSONException {

        // LinkedHashMap keeps the parameters in insertion order; an extra missing from the Intent
        // is stored as a null value.
        final LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();

        params.put("id", intent.getStringExtra("id"));
        params.put("token", intent.getStringExtra("token"));
        params.put("group_id", intent.getStringExtra("group_id"));
        params.put("users", intent.getStringExtra("users"));

        final NetworkConnection.NetworkConnectionResult wsResult = NetworkConnection
                .retrieveResponseFromService("http://api.service.example/index.php?r=default/contacts/addGroup",
                        0, params);

        return AddGroupFactory.parseResult(wsResult.wsResponse);

    }

}
