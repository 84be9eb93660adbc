package com.obbero.helpbuild.view.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.EditText;

import com.obbero.helpbuild.Host;
import com.obbero.helpbuild.R;
import com.obbero.helpbuild.StandInRunner;
import com.obbero.helpbuild.Users;
import com.obbero.helpbuild.chatuidemo.DemoApplication;
import com.obbero.helpbuild.view.homepage.HomePageActivity;
import com.obbero.helpbuild.view.model.UserInfoBean;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import standin.StandIn;

/** J3-J5: phone login with its checks and remembered password, QQ and Weibo login, failed logins. */
@RunWith(StandInRunner.class)
public class LoginTest {

	/** Types phone and password, taps login and returns the toast it shows at once (or null). */
	static String login(Activity login, String phone, String password) {
		// Resetting first means the returned text comes from this click only, and is null when the
		// click shows no toast synchronously.
		ShadowToast.reset();
		((EditText) login.findViewById(R.id.phone_et)).setText(phone);
		((EditText) login.findViewById(R.id.password_et)).setText(password);
		login.findViewById(R.id.login_btn).performClick();
		// Server replies arrive later, so their toasts are not seen here; tests wait for them with
		// Host.until.
		return ShadowToast.getTextOfLatestToast();
	}

	/** A fresh process: no user or login_sp kept in statics by an earlier test. */
	@Before
	public void freshProcess() {
		DemoApplication.login_sp = null;
		UserInfoBean.userLogout();
	}

	/**
	 * The latest dialog may already have been dismissed, so it must be both present and still
	 * showing.
	 */
	static boolean dialogUp() {
		return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
	}

	@Test
	public void phoneLoginChecksItsFieldsShowsTheServersRefusalAndRemembersThePassword() throws Exception {
		String phone = Users.phone();
		Users.register(phone, "登录者");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		ConnectivityManager cm = (ConnectivityManager) login.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		// With no active network even valid input is refused with the network toast; the real info
		// is restored before the field checks.
		shadowOf(cm).setActiveNetworkInfo(null);
		assertEquals("请检查当前网络", login(login, phone, "secret1"));
		shadowOf(cm).setActiveNetworkInfo(network);
		assertEquals("请输入手机号!", login(login, "", "secret1"));
		assertEquals("请输入密码!", login(login, phone, ""));
		// "abc12" has five characters, one under the required six.
		assertEquals("请输入6位以上密码!", login(login, phone, "abc12"));
		assertEquals("密码不能是中文!", login(login, phone, "密码密码密码"));
		// None of the local refusals opened the progress dialog.
		assertFalse(dialogUp());

		// Valid input passes every local check, so no toast appears at once; instead the dialog
		// opens while the server call runs.
		assertNull(login(login, phone, "wrong12"));
		assertTrue(dialogUp());
		Host.until(() -> "手机号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(dialogUp());

		// Ticking remember-password before the successful login is what makes it store the phone,
		// token and auto-login flag checked below.
		login.findViewById(R.id.remeber_password_cb).performClick();
		login(login, phone, "secret1");
		assertTrue(Host.nextAfter(10000) instanceof HomePageActivity);
		// dlhx is set to "denglu" once the IM login succeeds; HomeTabsTest relies on this value.
		assertEquals("denglu", DemoApplication.dlhx);
		assertFalse(dialogUp());
		SharedPreferences sp = login.getSharedPreferences("login_sp", Context.MODE_PRIVATE);
		assertEquals(phone, sp.getString("phone", null));
		// The token saved in preferences matches the one DemoApplication holds in memory.
		assertEquals(DemoApplication.token, sp.getString("token", null));
		assertTrue(sp.getBoolean("isAutoLogin", false));

		// A new LoginActivity reads login_sp and refills both fields, including the password.
		LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals(phone, ((EditText) again.findViewById(R.id.phone_et)).getText().toString());
		assertEquals("secret1", ((EditText) again.findViewById(R.id.password_et)).getText().toString());
	}

	@Test
	public void aLoginWhoseServerOrImAccountCannotBeReachedEndsOnLoginWithoutTheDialog() throws Exception {
		String phone = Users.phone();
		Users.register(phone, "断网者");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// Stopping the server makes the login request itself fail; finally restarts it so later
		// tests have a server even if the wait times out.
		StandIn.stop();
		try {
			login(login, phone, "secret1");
			Host.until(() -> !dialogUp());
		} finally {
			StandIn.start();
		}

		// the login goes through, then the server is gone when the IM account (reghx) is fetched
		List<Runnable> held = new ArrayList<Runnable>();
		// The AsyncTask executor now only adds tasks to the list, so the test picks when the first
		// queued task runs, here only after the server is stopped.
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		login(login, phone, "secret1");
		Host.until(() -> !held.isEmpty());
		StandIn.stop();
		try {
			// Running the held task directly on the test thread makes it meet the stopped server.
			held.get(0).run();
		} finally {
			StandIn.start();
		}
		Host.until(() -> "登陆失败请重新登陆".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(dialogUp());
		// No activity was started, so the failed IM step leaves the user on the login screen.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void qqAndWeiboSignInsLogInToTheirOwnAccounts() throws Exception {
		String[] ids = new String[2];
		int[] buttons = { R.id.qq_iv, R.id.weibo_iv };
		String[] names = { "QZone", "SinaWeibo" };
		// Each pass builds a fresh login screen, so the second sign-in does not reuse the first
		// one's activity.
		for (int i = 0; i < 2; i++) {
			LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
			login.findViewById(buttons[i]).performClick();
			assertTrue(Host.nextAfter(10000) instanceof HomePageActivity);
			assertEquals("正在使用" + names[i] + "帐号登录…", ShadowToast.getTextOfLatestToast());
			ids[i] = login.getSharedPreferences("login_sp", Context.MODE_PRIVATE).getString("id", null);
			// The id saved in login_sp equals DemoApplication.id, so the stored account is the one
			// now in use.
			assertEquals(ids[i], DemoApplication.id);
		}
		// Different ids show that QQ and Weibo each log into a separate account.
		assertNotEquals(ids[0], ids[1]);
	}
}
