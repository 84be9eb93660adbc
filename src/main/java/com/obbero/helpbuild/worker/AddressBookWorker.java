/*
 * Sends the user's address book. The start method copies the id, users and token extras from the
 * Intent into an ordered map and passes it to NetworkConnection. It returns the Bundle that
 * AddressBookFactory parses from the raw response, and exceptions go to the caller.
 */
package com.obbero.helpbuild.worker;

import android.content.Intent;
import android.os.Bundle;

import com.obbero.cm.restfull.exception.RestClientException;
import com.obbero.cm.restfull.network.NetworkConnection;
import com.obbero.helpbuild.factory.AddressBookFactory;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.LinkedHashMap;

import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;

public class AddressBookWorker {

    /**
     * id 用户编号 token:令牌
     */
    public static Bundle start(Intent intent)
            throws IllegalStateException, IOException, URISyntaxException,
            RestClientException, ParserConfigurationException, JSONException {

        final LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();

        params.put("id", intent.getStringExtra("id"));
        // The users extra is sent as well, between id and token; a missing extra becomes null.
        params.put("users", intent.getStringExtra("users"));
        params.put("token", intent.getStringExtra("token"));

        final NetworkConnection.NetworkConnectionResult wsResult = NetworkConnection
                .retrieveResponseFromService("http://api.service.example/index.php?r=default/contacts/addressBook",
                        1, params);

        return AddressBookFactory.parseResult(wsResult.wsResponse);

    }

}
