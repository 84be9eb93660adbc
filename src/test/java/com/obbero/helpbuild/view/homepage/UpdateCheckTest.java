package com.obbero.helpbuild.view.homepage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.obbero.helpbuild.Host;
import com.obbero.helpbuild.StandInRunner;
import com.obbero.helpbuild.Users;
import com.obbero.helpbuild.chatuidemo.DemoApplication;
import com.obbero.helpbuild.view.model.UserInfoBean;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** J14: the home page asks the server for a newer version; MyAutoUpdate offers it and downloads the apk. */
@RunWith(StandInRunner.class)
public class UpdateCheckTest {

	@Test
	public void theHomePageOffersTheServersNewerVersionAndHandsItsDownloadedApkToTheInstaller() throws Exception {
		// Nulling login_sp and logging out clears statics left by earlier tests in the same JVM,
		// so the home page starts with no cached user before the new login is stored.
		DemoApplication.login_sp = null; // a fresh process
		UserInfoBean.userLogout();
		Users.storeLogin(Users.register(Users.phone(), "更新者"));
		Robolectric.buildActivity(HomePageActivity.class).setup();
		// The version check answers asynchronously, so the test polls until some alert dialog
		// exists rather than asserting at once.
		Host.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("发现新版本，是否更新？", shadowOf(offer).getMessage().toString());
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		// A one-element array lets the lambda hand the found intent back out, since a lambda can
		// only capture effectively final locals.
		final Intent[] install = new Intent[1];
		// getNextStartedActivity removes the intent it returns, so the assignment inside the
		// condition is the only place the intent is kept.
		Host.until(() -> (install[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		assertEquals(Intent.ACTION_VIEW, install[0].getAction());
		assertEquals("application/vnd.android.package-archive", install[0].getType());
		// Byte equality shows that the downloaded file, which the intent's data path points at,
		// holds the server's apk unchanged.
		assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/standin/data/apk/helpbuild-1.1.apk")),
				Files.readAllBytes(new File(install[0].getData().getPath()).toPath()));
	}
}
