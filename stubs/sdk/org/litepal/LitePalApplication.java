/*
 * Stand-in for LitePal's org.litepal.LitePalApplication (no registry serves LitePal): holds the
 * Context the database lives in. The app's Application calls initialize(Context) at its start.
 */
package org.litepal;

import android.app.Application;
import android.content.Context;

public class LitePalApplication extends Application {

	private static Context context;

	public static void initialize(Context ctx) {
		context = ctx.getApplicationContext();
	}

	public static Context getContext() {
		if (context == null) {
			throw new IllegalStateException("LitePalApplication.initialize(Context) was not called");
		}
		return context;
	}
}
