/*
 * Stand-in for ShareSDK's cn.sharesdk.framework.Platform (the sign-in and share service no registry
 * serves). showUser signs in a user whose id and name come from the platform's name and the device
 * (its ANDROID_ID and model), and share reports completion; both answer the listener on the main
 * thread.
 */
package cn.sharesdk.framework;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.HashMap;

public class Platform {

	public static final int ACTION_USER_INFOR = 1;
	public static final int SHARE_WEBPAGE = 1;
	private static final int ACTION_SHARE = 2;

	public static class ShareParams {
		public String imagePath;
		final HashMap<String, Object> params = new HashMap<String, Object>();

		public void setShareType(int shareType) {
			params.put("shareType", shareType);
		}

		public void setText(String text) {
			params.put("text", text);
		}

		public void setTitle(String title) {
			params.put("title", title);
		}

		public void setTitleUrl(String titleUrl) {
			params.put("titleUrl", titleUrl);
		}

		public void setSite(String site) {
			params.put("site", site);
		}

		public void setSiteUrl(String siteUrl) {
			params.put("siteUrl", siteUrl);
		}

		public void setUrl(String url) {
			params.put("url", url);
		}

		public void setImageData(Bitmap imageData) {
			params.put("imageData", imageData);
		}
	}

	private final Context context;
	private final String name;
	private final PlatformDb db = new PlatformDb();
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private PlatformActionListener listener;

	protected Platform(Context context, String name) {
		this.context = context;
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public PlatformDb getDb() {
		return db;
	}

	public boolean isValid() {
		return !TextUtils.isEmpty(db.userId);
	}

	public void removeAccount() {
		db.userId = null;
		db.userName = null;
		db.userIcon = null;
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	/**
	 * The flag is ignored and nothing happens, whereas ShareSDK's SSOSetting(true) turns off
	 * signing in through the platform's installed client.
	 */
	public void SSOSetting(boolean disableSSO) {
	}

	public void showUser(String account) {
		String device = Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID) + Build.MODEL;
		db.userId = name + "_" + Integer.toHexString(device.hashCode());
		db.userName = name + "@" + Build.MODEL;
		db.userIcon = "";
		HashMap<String, Object> res = new HashMap<String, Object>();
		res.put("id", db.userId);
		res.put("nickname", db.userName);
		complete(ACTION_USER_INFOR, res);
	}

	public void share(ShareParams sp) {
		// Nothing is posted, and the share cannot fail; the listener just gets back a copy of the
		// parameters that were set, unlike ShareSDK, which publishes to the platform.
		complete(ACTION_SHARE, new HashMap<String, Object>(sp.params));
	}

	private void complete(final int action, final HashMap<String, Object> res) {
		final PlatformActionListener l = listener;
		if (l == null) {
			return;
		}
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				l.onComplete(Platform.this, action, res);
			}
		});
	}
}
