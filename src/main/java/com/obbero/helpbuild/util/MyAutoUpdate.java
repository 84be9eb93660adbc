/*
 * Asks whether to update, downloads an APK on a background thread into a BangZhu folder on
 * external storage, and then opens the system installer. check shows the question, and its
 * positive button calls showDownloadDialog. That method creates the progress dialog and the target
 * file before starting the thread, because download and mHandler both use them. download reports
 * through mHandler, which updates or dismisses the dialog on the thread that built this object and
 * then installs or shows a toast.
 */
package com.obbero.helpbuild.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

/**
 * function:提示有新版本，下载apk(显示进度)，下载完交给系统安装
 */
public class MyAutoUpdate {

	/**
	 * These codes travel in msg.what from the download thread to mHandler.
	 */
	private static final int DOWN_UPDATE = 1;
	private static final int DOWN_OVER = 2;
	private static final int DOWN_ERROR = 3;

	private Context mContext;
	private String apkUrl;
	private File apkFile;
	private ProgressDialog progressDialog;

	/**
	 * A Handler built without a Looper binds to the constructing thread, so MyAutoUpdate must be
	 * created on a thread with a Looper, normally the UI thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWN_UPDATE:
				// arg1 holds a percent from 0 to 100, matching setMax(100).
				progressDialog.setProgress(msg.arg1);
				break;
			case DOWN_OVER:
				progressDialog.dismiss();
				// Installing happens only after a download that finished without an exception.
				installApk();
				break;
			case DOWN_ERROR:
				progressDialog.dismiss();
				Toast.makeText(mContext, "下载失败", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	public MyAutoUpdate(Context context, String apkUrl) {
		this.mContext = context;
		this.apkUrl = apkUrl;
	}

	/** 询问是否更新 */
	public void check() {
		new AlertDialog.Builder(mContext).setTitle("软件更新")
				.setMessage("发现新版本，是否更新？")
				.setPositiveButton("更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						showDownloadDialog();
					}
				}).setNegativeButton("以后再说", null).show();
	}

	private void showDownloadDialog() {
		progressDialog = new ProgressDialog(mContext);
		progressDialog.setTitle("正在下载");
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setMax(100);
		// The dialog can't be cancelled, so it stays until DOWN_OVER or DOWN_ERROR dismisses it.
		progressDialog.setCancelable(false);
		progressDialog.show();
		File dir = new File(Environment.getExternalStorageDirectory(), "BangZhu");
		dir.mkdirs();
		// The file name is the last path segment of the URL: a URL ending in /b.apk saves as
		// b.apk, and an existing file of that name is overwritten.
		apkFile = new File(dir, StringUtil.getNameByUrl(apkUrl));
		new Thread(new Runnable() {
			@Override
			public void run() {
				download();
			}
		}).start();
	}

	private void download() {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(apkUrl)
					.openConnection();
			conn.setConnectTimeout(30000);
			conn.setReadTimeout(30000);
			// getContentLength gives -1 when the server sends no length, and then progress stays
			// at 0.
			int length = conn.getContentLength();
			InputStream is = conn.getInputStream();
			FileOutputStream fos = new FileOutputStream(apkFile);
			byte[] buf = new byte[4096];
			int count = 0;
			int numread;
			int lastProgress = -1;
			while ((numread = is.read(buf)) != -1) {
				fos.write(buf, 0, numread);
				count += numread;
				// The long multiply avoids int overflow past about 21 MB. For example, 500000 of
				// 2000000 bytes gives 25.
				int progress = length > 0 ? (int) (count * 100L / length) : 0;
				// A message is posted only when the percent changes, so there are at most about
				// 101 messages instead of one per 4 KB buffer.
				if (progress != lastProgress) {
					lastProgress = progress;
					mHandler.obtainMessage(DOWN_UPDATE, progress, 0).sendToTarget();
				}
			}
			fos.close();
			is.close();
			conn.disconnect();
			// This is sent after the streams close, so the installer sees a complete file.
			mHandler.sendEmptyMessage(DOWN_OVER);
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure lands here, including opening the connection or creating the file.
			mHandler.sendEmptyMessage(DOWN_ERROR);
		}
	}

	private void installApk() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apkFile),
				"application/vnd.android.package-archive");
		// NEW_TASK lets startActivity work when mContext is not an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent);
	}
}
