/*
 * Robolectric tests of the splash screen on a 360 x 640 dp xhdpi screen. A new user sees the start
 * image that fits the screen, then login. A stored login leads to the home page and finishes the
 * splash. When the server is stopped, a stored login still ends at login.
 */
package com.obbero.helpbuild.view.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.obbero.helpbuild.Host;
import com.obbero.helpbuild.R;
import com.obbero.helpbuild.StandInRunner;
import com.obbero.helpbuild.Users;
import com.obbero.helpbuild.chatuidemo.DemoApplication;
import com.obbero.helpbuild.view.homepage.HomePageActivity;
import com.obbero.helpbuild.view.login.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import standin.StandIn;

/** The start: the splash shows the server's start image, then login or, for a stored login, the home page. */
@RunWith(StandInRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LaunchTest {

	@Test
	public void newUserSeesTheStartImageForTheScreenSizeThenLogin() throws Exception {
		// 360 x 640 dp at xhdpi, twice mdpi, gives the 720 x 1280 pixels on which the image choice
		// depends.
		Activity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
		ImageView iv = (ImageView) splash.findViewById(R.id.imageView1);
		Host.until(() -> iv.getDrawable() instanceof BitmapDrawable);
		// 720 x 1280 takes android_middle, the stand-in's 72 x 128 image
		assertEquals(128, ((BitmapDrawable) iv.getDrawable()).getBitmap().getHeight());
		assertTrue(Host.nextAfter(5000) instanceof LoginActivity);
	}

	@Test
	public void returningUserReachesTheHomePageThroughReghxAndTheImLogin() throws Exception {
		Users.storeLogin(Users.register(Users.phone(), "老用户"));
		Activity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
		assertTrue(Host.nextAfter(10000) instanceof HomePageActivity);
		// After the IM sign-in, DemoApplication.dlhx holds "denglu".
		assertEquals("denglu", DemoApplication.dlhx);
		assertTrue(splash.isFinishing());
	}

	@Test
	public void returningUserWhoseServerCannotBeReachedGetsTheLogin() throws Exception {
		Users.storeLogin(Users.register(Users.phone(), "断线者"));
		StandIn.stop();
		try {
			Robolectric.buildActivity(SplashScreenActivity.class).setup();
			assertTrue(Host.nextAfter(10000) instanceof LoginActivity);
		} finally {
			// Restarted in finally, so later tests have the server back even when the assertion
			// fails.
			StandIn.start();
		}
	}
}
