/*
 * Checks which screen each bottom tab of the home page shows, for a user whose login is stored
 * before the home page is built. The helper clicks a tab view and reads the activity the page's
 * LocalActivityManager now reports as current. The contacts tab (tab 3) is gated twice. First by
 * the static DemoApplication.dlhx flag, and then by an active network. Each gate is opened in turn
 * while the test asserts where tab 3 lands.
 */
package com.obbero.helpbuild.view.homepage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.obbero.helpbuild.R;
import com.obbero.helpbuild.StandInRunner;
import com.obbero.helpbuild.Users;
import com.obbero.helpbuild.chatuidemo.DemoApplication;
import com.obbero.helpbuild.view.contacts.TabContactsActivity;
import com.obbero.helpbuild.view.main.TabMainActivity;
import com.obbero.helpbuild.view.mine.TabMineeActivity;
import com.obbero.helpbuild.view.publish.TabPublishActivity;
import com.obbero.helpbuild.view.splash.SplashScreenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(StandInRunner.class)
public class HomeTabsTest {

	/**
	 * A refused tab switch shows up here as the previously shown tab's activity, because the
	 * current activity is read back after the click.
	 */
	private static Activity tab(HomePageActivity home, int id) {
		home.findViewById(id).performClick();
		return home.getLocalActivityManager().getCurrentActivity();
	}

	@Test
	public void eachTabShowsItsScreenAndTheContactsTabOnlyAfterTheImLoginWithNetwork() throws Exception {
		Users.storeLogin(Users.register(Users.phone(), "用户甲"));
		// An empty dlhx makes the home page treat the user as not logged in to IM, whatever login
		// was stored above.
		DemoApplication.dlhx = "";
		HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
		assertTrue(home.getLocalActivityManager().getCurrentActivity() instanceof TabMainActivity);
		assertTrue(tab(home, R.id.tab2_layout) instanceof TabPublishActivity);
		assertTrue(tab(home, R.id.tab4_layout) instanceof TabMineeActivity);

		// not logged in to IM: tab 3 sends the user back to the start
		assertTrue(tab(home, R.id.tab3_layout) instanceof TabMineeActivity);
		assertEquals(SplashScreenActivity.class.getName(),
				shadowOf(home).getNextStartedActivity().getComponent().getClassName());

		// "denglu" is the value LoginTest sees in dlhx after a successful login, so setting it
		// passes the IM check and leaves only the network check.
		DemoApplication.dlhx = "denglu";
		ConnectivityManager cm = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The real network info is kept so it can be put back once the offline case has been
		// checked.
		NetworkInfo network = cm.getActiveNetworkInfo();
		// With no active network, tab 3 still refuses even though dlhx is set, so the Mine tab
		// stays current.
		shadowOf(cm).setActiveNetworkInfo(null);
		assertTrue(tab(home, R.id.tab3_layout) instanceof TabMineeActivity);

		shadowOf(cm).setActiveNetworkInfo(network);
		assertTrue(tab(home, R.id.tab3_layout) instanceof TabContactsActivity);
		// Going back to tab 1 afterwards shows that switching away from the contacts tab still
		// works.
		assertTrue(tab(home, R.id.tab1_layout) instanceof TabMainActivity);
	}
}
