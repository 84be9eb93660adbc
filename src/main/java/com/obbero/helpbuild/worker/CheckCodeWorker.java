/*
 * Checks a verification code. The start method copies the code and phone extras from the Intent
 * into an ordered map and passes it to NetworkConnection. It returns the Bundle that
 * CheckCodeFactory parses from the raw response, and exceptions go to the caller.
 */
package com.obbero.helpbuild.worker;

import android.content.Intent;
import android.os.Bundle;

import com.obbero.cm.restfull.exception.RestClientException;
import com.obbero.cm.restfull.network.NetworkConnection;
import com.obbero.helpbuild.factory.CheckCodeFactory;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.LinkedHashMap;

import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;

public class CheckCodeWorker {

    /**
     * phone 手机号 code 验证码
     */
    public static Bundle start(Intent intent)
            throws IllegalStateException, IOException, URISyntaxException,
            RestClientException, ParserConfigurationException, JSONException {

        final LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();

        // No id or token is sent, so this request does not depend on a saved session.
        params.put("code", intent.getStringExtra("code"));
        params.put("phone", intent.getStringExtra("phone"));

        final NetworkConnection.NetworkConnectionResult wsResult = NetworkConnection
                .retrieveResponseFromService("http://api.service.example/index.php?r=default/login/checkCode",
                        0, params);

        return CheckCodeFactory.parseResult(wsResult.wsResponse);

    }

}
