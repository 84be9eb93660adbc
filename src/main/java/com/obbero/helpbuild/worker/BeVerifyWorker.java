/*
 * Sends a verification request about another user. The start method copies the id, token and tid
 * extras from the Intent into an ordered map and passes it to NetworkConnection. It returns the
 * Bundle that BeVerifyFactory parses from the raw response, and exceptions go to the caller.
 */
package com.obbero.helpbuild.worker;

import android.content.Intent;
import android.os.Bundle;

import com.obbero.cm.restfull.exception.RestClientException;
import com.obbero.cm.restfull.network.NetworkConnection;
import com.obbero.helpbuild.factory.BeVerifyFactory;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.LinkedHashMap;

import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;

public class BeVerifyWorker {

    /**
     * id 用户id token 令牌 tid 验证用户id
     */
    public static Bundle start(Intent intent)
            throws IllegalStateException, IOException, URISyntaxException,
            RestClientException, ParserConfigurationException, JSONException {

        final LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();

        params.put("id", intent.getStringExtra("id"));
        params.put("token", intent.getStringExtra("token"));
        // tid is read with getStringExtra, so the caller must put it as a string, or null is sent.
        params.put("tid", intent.getStringExtra("tid"));

        final NetworkConnection.NetworkConnectionResult wsResult = NetworkConnection
                .retrieveResponseFromService("http://api.service.example/index.php?r=default/contacts/beVerify",
                        0, params);

        return BeVerifyFactory.parseResult(wsResult.wsResponse);

    }

}
