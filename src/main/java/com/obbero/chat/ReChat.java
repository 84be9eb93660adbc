/*
 * Fetches the body of one URL on a background thread and hands it to the listener on the main
 * thread, decoded as UTF-8. Any failure reaches the listener as null.
 */
package com.obbero.chat;

import android.content.Context;
import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * socket 断开时通知服务器，结果交给 DownLoadOKListener
 */
public class ReChat extends AsyncTask<String, Void, String> {

	private Context context;
	private DownLoadOKListener listener;

	public interface DownLoadOKListener {
		void getResponse(String result);
	}

	public ReChat(Context context) {
		this.context = context;
	}

	public void setOnDownLoadOKListener(DownLoadOKListener listener) {
		this.listener = listener;
	}

	@Override
	protected String doInBackground(String... urls) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(urls[0]).openConnection();
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			in.close();
			// Decoding only after every byte is collected keeps a multi-byte character intact when
			// it straddles two 1024-byte reads.
			return out.toString("UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	protected void onPostExecute(String result) {
		// If no listener is set by the time the task ends, the result is dropped.
		if (listener != null) {
			listener.getResponse(result);
		}
	}
}
