package com.obbero.cm.restfull.network;

import com.obbero.cm.restfull.exception.RestClientException;
import com.obbero.cm.restfull.resource.NewLocation;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Sends one request to the server and returns its body. The workers' URLs already hold "?r=", so
 * the parameters are joined to them with "&" (GET) or sent as a form (POST).
 */
public class NetworkConnection {

	/** The workers pass 0 for GET and 1 for POST. */
	private static final int METHOD_POST = 1;

	/**
	 * These are milliseconds: 10 s to connect and 30 s between reads.
	 */
	private static final int CONNECT_TIMEOUT = 10000;
	private static final int READ_TIMEOUT = 30000;

	public static class NetworkConnectionResult {
		public String wsResponse;
	}

	public static NetworkConnectionResult retrieveResponseFromService(String url, int method,
			LinkedHashMap<String, String> parameters) throws IOException, URISyntaxException,
			RestClientException {
		// Each pair is prefixed with '&', so a=1 and b="x y" give "&a=1&b=x+y".
		StringBuilder params = new StringBuilder();
		for (Map.Entry<String, String> entry : parameters.entrySet()) {
			// An extra that was never set goes as an empty value.
			String value = entry.getValue() == null ? "" : entry.getValue();
			params.append('&').append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
					.append(URLEncoder.encode(value, "UTF-8"));
		}
		// GET joins the pairs to the "?r=" already in the URL, for example "?r=x&a=1".
		String requestUrl = method == METHOD_POST ? url : url + params;

		// new URI throws URISyntaxException for a malformed address.
		HttpURLConnection connection = (HttpURLConnection) new URI(requestUrl).toURL()
				.openConnection();
		try {
			connection.setConnectTimeout(CONNECT_TIMEOUT);
			connection.setReadTimeout(READ_TIMEOUT);
			if (method == METHOD_POST) {
				// The body drops the leading '&', giving "a=1&b=2". With no parameters, the body
				// is empty.
				byte[] body = (params.length() > 0 ? params.substring(1) : "").getBytes("UTF-8");
				connection.setRequestMethod("POST");
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type",
						"application/x-www-form-urlencoded; charset=UTF-8");
				// A fixed length streams the body without buffering it and sets Content-Length.
				connection.setFixedLengthStreamingMode(body.length);
				OutputStream out = connection.getOutputStream();
				out.write(body);
				out.close();
			}
			// This call sends the request and follows redirects, so the URL below is the final
			// one.
			int status = connection.getResponseCode();
			// The connection follows redirects itself; the new address is told to NewLocation.
			String finalUrl = connection.getURL().toString();
			if (!finalUrl.equals(requestUrl)) {
				NewLocation.noticeNewLocation(finalUrl, requestUrl);
			}
			// Any status but 200 is an error, including the other 2xx codes.
			if (status != HttpURLConnection.HTTP_OK) {
				throw new RestClientException("Invalid response from server: " + status, status);
			}

			NetworkConnectionResult result = new NetworkConnectionResult();
			result.wsResponse = read(connection.getInputStream());
			return result;
		} finally {
			// This runs on every path, including thrown errors.
			connection.disconnect();
		}
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
		in.close();
		return out.toString("UTF-8");
	}
}
