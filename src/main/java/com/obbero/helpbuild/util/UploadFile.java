/*
 * Uploads one image file as a multipart POST on a new background thread and reports the parsed
 * server reply to an optional listener. uploadImg first turns a Bitmap into PNG bytes and saves
 * them to a file through ImageOperate and FileOperation, while uploadBg sends a file it is given.
 * Both end in upload, which builds a fresh HTTP client, sends the id and token from UserInfoBean
 * with the file, reads the body on HTTP 200 and hands it to doWorkResult. doWorkResult extracts
 * state, pic_id, message and logo and calls the listener, so the callback runs on the upload
 * thread. The timeouts are static and shared by every instance.
 */
package com.obbero.helpbuild.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.obbero.helpbuild.view.model.UserInfoBean;

import java.io.File;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URI;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.CharArrayBuffer;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @描述 上传文件
 */

public class UploadFile {
	/**
	 * Read on the upload thread each time a result is delivered; while it is null, results are
	 * dropped.
	 */
	private OnUploadFileForResultListener listener;
	/**
	 * Static, so setTimeOut on any instance changes the values used by all later uploads; both are
	 * in milliseconds, 30 * 1000 = 30,000.
	 */
	private static int CONNECTION_TIME_OUT = 30 * 1000;
	private static int SOCKET_TIME_OUT = 30 * 1000;
	private static final String UPLOAD_FILE_TAG = "upload_file_info";

	/**
	 * 设置上传时间.
	 * 
	 * @param CONNECTION_TIME_OUT
	 *            连接时间
	 * @param SOCKET_TIME_OUT
	 *            网络访问超时设置
	 */
	public void setTimeOut(int CONNECTION_TIME_OUT, int SOCKET_TIME_OUT) {
		UploadFile.CONNECTION_TIME_OUT = CONNECTION_TIME_OUT;
		UploadFile.SOCKET_TIME_OUT = SOCKET_TIME_OUT;
	}

	/**
	 * 头像上传.
	 * 
	 * @param context
	 *            上下文
	 * @param bitmap
	 *            图片
	 */
	public void uploadImg(final Context context, final Bitmap bitmap) {
		new Thread(new Runnable() {
			public void run() {
				// The PNG bytes from ImageOperate.getBitmapByte are written by
				// FileOperation.saveImg, and the returned file is sent as the pic part, all on the
				// new thread, so the caller returns at once.
				File file = FileOperation.saveImg(context, ImageOperate
						.getBitmapByte(bitmap, "png"));
				upload(file);
			}
		}).start();
	}

	/**
	 * 背景图上传.
	 * 
	 * @param file
	 *            文件
	 */
	public void uploadBg(final File file) {
		new Thread(new Runnable() {
			public void run() {
				upload(file);
			}
		}).start();
	}

	/**
	 * 上传文件.
	 * 
	 * @param file
	 *            文件
	 */
	private void upload(File file) {
		// Each upload gets its own client, shut down in finally, so uploads share no connections.
		DefaultHttpClient httpClient = new DefaultHttpClient();
		httpClient.getParams().setIntParameter(
				HttpConnectionParams.CONNECTION_TIMEOUT, CONNECTION_TIME_OUT);
		httpClient.getParams().setIntParameter(HttpConnectionParams.SO_TIMEOUT,
				SOCKET_TIME_OUT);
		boolean isUploadSuccess = false;
		try {
			URI uri = new URI("https://upload.example/index.php?r=default/publish/setUpload");
			HttpPost request = new HttpPost(uri);
			MultipartEntity requestEntity = new MultipartEntity();
			@SuppressWarnings("unused")
			long fileLength = file.length();
			FileBody fileBody = new FileBody(file);
			// The id and token are read from UserInfoBean's static fields at send time, so they
			// must be set before upload runs.
			StringBody user_id = new StringBody(UserInfoBean.id);
			StringBody user_token = new StringBody(UserInfoBean.token);
			requestEntity.addPart("id", user_id);
			requestEntity.addPart("token", user_token);
			requestEntity.addPart("pic", fileBody);
			request.setEntity(requestEntity);
			HttpResponse response = httpClient.execute(request);
			int statusCode = response.getStatusLine().getStatusCode();
			HttpEntity httpEntity = response.getEntity();
			String content;
			Log.i(UPLOAD_FILE_TAG, String.valueOf(statusCode));

			if (statusCode == HttpStatus.SC_OK) {
				// getContentLength returns -1 when the length is unknown, and 4096 is then the
				// starting capacity; CharArrayBuffer grows past it as the loop appends chunks of
				// up to 1024 chars.
				int contentLength = (int) httpEntity.getContentLength();
				if (contentLength < 0)
					contentLength = 4096;
				// An InputStreamReader built without a charset decodes with the platform default.
				Reader reader = new InputStreamReader(httpEntity.getContent());
				CharArrayBuffer buffer = new CharArrayBuffer(contentLength);
				char[] tmp = new char[1024];
				int l;
				while ((l = reader.read(tmp)) != -1)
					buffer.append(tmp, 0, l);
				content = buffer.toString();
				isUploadSuccess = true;
				Log.e(UPLOAD_FILE_TAG, "content:" + content);
				doWorkResult(content, isUploadSuccess);
			} else {
				// Any status other than 200 skips reading the body and reports failure with the
				// default values.
				doWorkResult(null, false);
			}

		} catch (Exception e) {
			// URI, network and IO errors land here and also report failure; the client is still
			// shut down in finally.
			Log.e(UPLOAD_FILE_TAG, e.toString());
			doWorkResult(null, false);
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
	}

	/**
	 * @描述 处理结果
	 * @param result
	 *            结果
	 * @param isUploadSuccess
	 *            是否上传成功
	 */
	private void doWorkResult(String result, boolean isUploadSuccess) {
		try {
			// These defaults are what the listener receives for any field the reply lacks and on
			// every failure path.
			int status = 0;
			String pic_id = "";
			String message = "";
			String logo = "";
			if (isUploadSuccess) {
				// Missing fields keep their defaults; malformed JSON is reported as a failure below.
				JSONObject resultObject = new JSONObject(result);
				if (resultObject.has("state")) {
					// org.json getInt also accepts a numeric string such as "1"; a non-numeric
					// state throws JSONException, and the catch reports failure.
					status = resultObject.getInt("state");
				}
				if (resultObject.has("pic_id")) {
					pic_id = resultObject.getString("pic_id");
				}
				if (resultObject.has("message")) {
					message = resultObject.getString("message");
				}
				if (resultObject.has("logo")) {
					logo = resultObject.getString("logo");
				}
			}
			// When isUploadSuccess is false, parsing is skipped and the listener gets false, 0 and
			// three empty strings.
			if (listener != null) {
				listener.onResultListener(isUploadSuccess, status, pic_id,
						message, logo);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			if (listener != null) {
				listener.onResultListener(false, 0, "", "", "");
			}
		}
	}

	/**
	 * 监听事件.
	 * 
	 * @param listener
	 *            监听事件
	 */
	public void setListener(OnUploadFileForResultListener listener) {
		this.listener = listener;
	}

	/**
	 * Called on the upload thread rather than the main thread, so implementations that update
	 * views must post the work back to the main thread.
	 */
	public interface OnUploadFileForResultListener {
		/**
		 * 获取上传的结果，pic_id(图片id)，state（状态）， message（结果信息）.
		 * 
		 * @param isUploadSuccess
		 *            上传结果
		 * @param state
		 *            状态
		 * @param pic_id
		 *            图片id
		 * @param message
		 *            信息
		 * @param logo
		 *            头像
		 */
		void onResultListener(boolean isUploadSuccess, int state, String pic_id,
				String message, String logo);
	}

	/**
	 * 去除监听事件.
	 */
	public void removeListener() {
		// After this, results from uploads still in flight are dropped by the null check in
		// doWorkResult.
		listener = null;
	}
}
