package com.obbero.helpbuild;

import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Host: Robolectric's package manager does not answer the SDK 35 sandbox check that
 * LocalActivityManager makes; a phone answers false for an ordinary app's activity.
 */
@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
public class ShadowSandbox {
	@Implementation
	protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
		// Always false, so every activity is handled as an ordinary app activity.
		return false;
	}
}
