package com.obbero.helpbuild;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.os.Bundle;

import com.obbero.helpbuild.datadroid.manager.PoCRequestManager;
import com.obbero.helpbuild.view.model.UserInfoBean;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.function.Function;

import org.robolectric.RuntimeEnvironment;

import standin.StandIn;

/** Test users on the server stand-in, made through the app's own request chain (tests run with StandInRunner). */
public class Users {

	public static String phone() {
		// "138" plus eight digits from 10000000 to 99999998, 11 digits in total. Random, so every
		// run registers new numbers.
		return "138" + (10000000 + new Random().nextInt(89999999));
	}

	/** Sends one request through PoCRequestManager and returns its successful reply. */
	public static Bundle call(Function<PoCRequestManager, Integer> request) throws Exception {
		final Map<Integer, Bundle> replies = new HashMap<Integer, Bundle>();
		PoCRequestManager rm = PoCRequestManager.from(RuntimeEnvironment.getApplication());
		// Every finished request is kept by its id. Only the reply to the request made here is
		// returned.
		PoCRequestManager.OnRequestFinishedListener listener = (id, code, payload) -> replies.put(id, payload);
		rm.addOnRequestFinishedListener(listener);
		int id = request.apply(rm);
		Host.until(() -> replies.containsKey(id));
		rm.removeOnRequestFinishedListener(listener);
		return replies.get(id);
	}

	/** Registers a new user with password "secret1"; returns the register reply (id, token, ...). */
	public static Bundle register(String phone, String name) throws Exception {
		// Order matters: getCode makes StandIn issue a code, checkCode passes that code, and only
		// then does register succeed.
		call(rm -> rm.getCode(phone));
		call(rm -> rm.checkCode(phone, StandIn.code(phone)));
		Bundle b = call(rm -> rm.register(phone, "1", name, "", "建工公司", "经理", "杭州", "120.1", "30.2", "", "1",
				phone, "secret1", phone));
		// state 1 is required. Otherwise the server's message becomes the failure text.
		assertEquals(b.getString("message"), 1, b.getInt("state"));
		return b;
	}

	/** Keeps a user as signed in with auto-login, as LoginActivity does after a successful login. */
	public static void storeLogin(Bundle u) {
		Context c = RuntimeEnvironment.getApplication();
		// the statics keep an earlier test's user, and getUserInfo reads the store only when they are empty
		UserInfoBean.userLogout();
		UserInfoBean.saveUserinfo(c.getSharedPreferences("login_sp", Context.MODE_PRIVATE), u.getString("id"),
				u.getString("token"), u.getString("logo_id"), u.getString("phone"), u.getString("logo"),
				u.getString("name"), u.getString("nickname"), u.getString("company"), u.getString("duty"),
				u.getString("city"), u.getString("lng"), u.getString("lat"), u.getString("is_vip"),
				u.getString("is_visible"), u.getString("rnumber"));
		// Both calls write "login_sp". getUserInfo then fills the statics from it.
		UserInfoBean.setAutoLogin(c.getSharedPreferences("login_sp", Context.MODE_PRIVATE), true);
		UserInfoBean.getUserInfo(c);
	}
}
