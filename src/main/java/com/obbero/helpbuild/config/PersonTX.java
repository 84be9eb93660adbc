/*
 * Sends a blocking POST to a fixed getinfo endpoint, with the phone number in the query string,
 * and returns the response body as one string. It returns "" after any network or I/O failure that
 * it catches.
 */
package com.obbero.helpbuild.config;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;

public class PersonTX {
	// 根据手机号获取用户信息，返回服务器原始响应，出错时返回空字符串
	public static String getPersonTx(String phone){
			// The phone value is joined to the URL without encoding. A value that makes an invalid
			// URI causes this constructor to throw IllegalArgumentException before the try, so
			// that exception reaches the caller instead of becoming "".
			HttpPost httpPost = new HttpPost("http://legacy.service.example/bz/index.php?r=index/getinfo&phone=" + phone);	
			
			HttpClient httpClient = new DefaultHttpClient();
			List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			try
			{
				// The entity is built from the empty params list, so the request body carries no
				// form fields and all input rides in the URL.
				UrlEncodedFormEntity p_entity = new UrlEncodedFormEntity(
						params, HTTP.UTF_8);

				httpPost.setEntity(p_entity);
				HttpResponse httpResponse = null;
					
					httpResponse = httpClient.execute(httpPost);

					HttpEntity entity = httpResponse.getEntity();
					InputStream is = entity.getContent();

					String result = new String();
					// The reader uses the platform default charset, not UTF-8; the connection
					// manager's shutdown below closes the stream.
					BufferedReader reader = new BufferedReader(
							new InputStreamReader(is));
					String line = null;
					// readLine drops line breaks, so a body of "a\nb" comes back as "ab".
					while ((line = reader.readLine()) != null)
						result += line;
					return result;

			} catch (UnsupportedEncodingException e)
			{
				e.printStackTrace();
			} catch (ClientProtocolException e)
			{
				e.printStackTrace();
			} catch (IOException e)
			{
				e.printStackTrace();
			} finally
			{
				// This finally block also runs after the return above, so each call's client is
				// shut down on success and on failure alike.
				httpClient.getConnectionManager().shutdown();
			}
			
			return "";
		
	}

}
