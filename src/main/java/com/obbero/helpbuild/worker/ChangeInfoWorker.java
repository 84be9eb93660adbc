/*
 * Sends the user's profile changes. The start method copies eleven string extras from the Intent
 * into an ordered map and passes it to NetworkConnection. It returns the Bundle that
 * ChangeInfoFactory parses from the raw response; any network, REST or parsing exception goes to
 * the caller.
 */
package com.obbero.helpbuild.worker;

import android.content.Intent;
import android.os.Bundle;

import com.obbero.cm.restfull.exception.RestClientException;
import com.obbero.cm.restfull.network.NetworkConnection;
import com.obbero.helpbuild.factory.ChangeInfoFactory;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.LinkedHashMap;

import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;

public class ChangeInfoWorker {

    /**
     * city 城市 company 公司 duty 职责  is_visible 是否可见  lat 坐标   lng
     * name 真实姓名  nickname 昵称 id 用户id token 令牌
     */
    public static Bundle start(Intent intent)
            throws IllegalStateException, IOException, URISyntaxException,
            RestClientException, ParserConfigurationException, JSONException {

        final LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();

        params.put("city", intent.getStringExtra("city"));
        params.put("company", intent.getStringExtra("company"));
        params.put("duty", intent.getStringExtra("duty"));
        params.put("id", intent.getStringExtra("id"));
        params.put("is_visible", intent.getStringExtra("is_visible"));
        // getStringExtra gives null for an extra stored as a number, so lat, lng and is_visible
        // must be put into the Intent as strings.
        params.put("lat", intent.getStringExtra("lat"));
        params.put("lng", intent.getStringExtra("lng"));
        params.put("name", intent.getStringExtra("name"));
        params.put("nickname", intent.getStringExtra("nickname"));
        // logo_id is sent too, although the comment above does not list it.
        params.put("logo_id", intent.getStringExtra("logo_id"));
        params.put("token", intent.getStringExtra("token"));

        final NetworkConnection.NetworkConnectionResult wsResult = NetworkConnection
                .retrieveResponseFromService("http://api.service.example/index.php?r=default/ucenter/changeInfo",
                        0, params);

        return ChangeInfoFactory.parseResult(wsResult.wsResponse);

    }

}
