/*
 * Fetches the comments of one news item. The start method copies the id, news_id and token extras
 * from the Intent into an ordered map and passes it to NetworkConnection. It returns the Bundle
 * that CommentListFactory parses from the raw response, and exceptions go to the caller.
 */
package com.obbero.helpbuild.worker;

import android.content.Intent;
import android.os.Bundle;

import com.obbero.cm.restfull.exception.RestClientException;
import com.obbero.cm.restfull.network.NetworkConnection;
import com.obbero.helpbuild.factory.CommentListFactory;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.LinkedHashMap;

import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;

public class CommentListWorker {

    //news_id新闻id  token令牌  id用户编号

    /**
     * 评论列表
     */
    public static Bundle start(Intent intent)
            throws IllegalStateException, IOException, URISyntaxException,
            RestClientException, ParserConfigurationException, JSONException {

        final LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();

        params.put("id", intent.getStringExtra("id"));
        params.put("news_id", intent.getStringExtra("news_id"));
        params.put("token", intent.getStringExtra("token"));

        // The map is sent in insertion order, id, news_id then token; any extra the caller left
        // out is sent as null.
        final NetworkConnection.NetworkConnectionResult wsResult = NetworkConnection
                .retrieveResponseFromService("http://api.service.example/index.php?r=default/firstpage/commentList",
                        0, params);

        return CommentListFactory.parseResult(wsResult.wsResponse);

    }

}
