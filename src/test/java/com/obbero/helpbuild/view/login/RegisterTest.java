/*
 * Drives the registration screens under Robolectric with StandInRunner, checking each validation
 * toast in turn as fields are filled. The server is reached through Users and StandIn. Each test
 * taps through the activities and takes the next started screen from Host.next or Host.nextAfter.
 * tap resets the toast shadow before clicking, so it returns only the toast that click produced.
 * online swaps the connectivity shadow's active network to null and back, keeping the first
 * NetworkInfo it sees so a later call can restore it.
 */
package com.obbero.helpbuild.view.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.obbero.helpbuild.Host;
import com.obbero.helpbuild.R;
import com.obbero.helpbuild.StandInRunner;
import com.obbero.helpbuild.Users;
import com.obbero.helpbuild.chatuidemo.DemoApplication;
import com.obbero.helpbuild.view.homepage.HomePageActivity;
import com.obbero.helpbuild.view.model.UserInfoBean;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import standin.StandIn;

/** J6-J10: get a code, verify it, fill the profile, register, back to login; RegisterTwo; the terms. */
@RunWith(StandInRunner.class)
public class RegisterTest {

	private NetworkInfo network;

	/** A fresh process: no user or login_sp kept in statics by an earlier test. */
	@Before
	public void freshProcess() {
		DemoApplication.login_sp = null;
		DemoApplication.isFristLogin = false;
		UserInfoBean.userLogout();
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Taps the view and returns the toast it shows at once (or null). */
	static String tap(Activity a, int id) {
		// Clearing first means a click that shows no toast returns null rather than text left over
		// from an earlier tap.
		ShadowToast.reset();
		a.findViewById(id).performClick();
		return ShadowToast.getTextOfLatestToast();
	}

	private void online(Activity a, boolean on) {
		ConnectivityManager cm = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Captured once, while the shadow still reports its default network, so turning the
		// network off and on again restores the same object.
		if (network == null) {
			network = cm.getActiveNetworkInfo();
		}
		shadowOf(cm).setActiveNetworkInfo(on ? network : null);
	}

	@Test
	public void aNewUserGetsACodeVerifiesItFillsTheProfileAndLogsInWithTheNewAccount() throws Exception {
		String phone = Users.phone();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.register_btn).performClick();
		RegisterActivity reg = Host.next();

		online(reg, false);
		assertEquals("请连接网络", tap(reg, R.id.get_code_btn));
		online(reg, true);
		assertEquals("手机号不合法", tap(reg, R.id.get_code_btn));
		type(reg, R.id.phone_et, "1234567");
		assertEquals("手机号不合法", tap(reg, R.id.get_code_btn));
		type(reg, R.id.phone_et, phone);
		tap(reg, R.id.get_code_btn);
		// The code request answers later, so the test waits for the success toast instead of
		// reading the toast right after the tap.
		Host.until(() -> "发送成功".equals(ShadowToast.getTextOfLatestToast()));
		Button get = (Button) reg.findViewById(R.id.get_code_btn);
		// While the countdown runs the button stays disabled, and its text counts down from 59
		// seconds.
		assertFalse(get.isEnabled());
		Host.until(() -> "59秒".equals(get.getText().toString()));
		ReflectionHelpers.setField(reg, "cur", 0); // skip ahead to the last second
		// Once the countdown ends, the button shows its prompt text again and is enabled.
		Host.until(() -> "获取验证码".equals(get.getText().toString()));
		assertTrue(get.isEnabled());

		// Submitting with the code and password empty is refused before any network check.
		assertEquals("请核对您的信息", tap(reg, R.id.register_submit));
		// Picks a code sure to differ from the one StandIn holds for this phone: 111111 if that
		// code is 000000, otherwise 000000.
		type(reg, R.id.code_et, "000000".equals(StandIn.code(phone)) ? "111111" : "000000");
		type(reg, R.id.password_et, "secret2");
		online(reg, false);
		// The network check comes after the field check, which is why the fields are filled before
		// going offline.
		assertEquals("请检查网络连接", tap(reg, R.id.register_submit));
		online(reg, true);
		tap(reg, R.id.register_submit);
		Host.until(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		type(reg, R.id.code_et, StandIn.code(phone));
		tap(reg, R.id.register_submit);
		// Only the code StandIn issued gets through to the profile step; nextAfter is given 10000
		// for this slower hand-over.
		RegisterThreeActivity three = Host.nextAfter(10000);

		// The profile screen is prefilled with the phone from registration. The next steps empty
		// it, then change its first digit to 2 while keeping its length, then restore it; each
		// rejection shows as a toast.
		assertEquals(phone, ((EditText) three.findViewById(R.id.phone_et)).getText().toString());
		type(three, R.id.phone_et, "");
		assertEquals("手机号不合法", tap(three, R.id.commit_btn));
		type(three, R.id.phone_et, "2" + phone.substring(1));
		assertEquals("手机号不合法", tap(three, R.id.commit_btn));
		type(three, R.id.phone_et, phone);
		assertEquals("请输入姓名", tap(three, R.id.commit_btn));
		// Seven characters, one over the limit of six that the toast states; the four-character
		// name after it passes.
		type(three, R.id.name_et, "欧阳建国建设者");
		assertEquals("姓名不能大于6个字", tap(three, R.id.commit_btn));
		type(three, R.id.name_et, "欧阳建国");
		type(three, R.id.company_et, "筑城公司");
		type(three, R.id.city_et, "宁波");
		three.findViewById(R.id.select_sbt).performClick();
		tap(three, R.id.commit_btn);
		LoginActivity back = Host.nextAfter(10000);
		// Finishing the profile closes all three earlier screens, the first login screen included,
		// and starts a new LoginActivity with isFristLogin set.
		assertTrue(login.isFinishing() && reg.isFinishing() && three.isFinishing());
		assertTrue(DemoApplication.isFristLogin);

		// The password typed at the register step opens the home page, and the profile's name and
		// visibility flag end up in login_sp.
		LoginTest.login(back, phone, "secret2");
		assertTrue(Host.nextAfter(10000) instanceof HomePageActivity);
		assertEquals("欧阳建国", DemoApplication.getInstance().getSharedPreferences("login_sp", 0)
				.getString("name", null));
		assertEquals("1", DemoApplication.getInstance().getSharedPreferences("login_sp", 0)
				.getString("is_visible", null));
	}

	@Test
	public void registerTwoChecksTheCodeAndBothPasswordsThenOpensTheProfile() throws Exception {
		String phone = Users.phone();
		// A code is requested through Users first, so StandIn.code(phone) has one to type.
		Users.call(rm -> rm.getCode(phone));
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), RegisterTwoActivity.class);
		RegisterTwoActivity two = Robolectric.buildActivity(RegisterTwoActivity.class,
				intent.putExtra("phone", phone)).setup().get();
		// In RegisterTwoActivity get_code_btn submits. Each check below fires before the next
		// field is filled: code, password, length under 6 (five characters), Chinese characters,
		// mismatch, then network.
		assertEquals("验证码不能为空", tap(two, R.id.get_code_btn));
		type(two, R.id.code_et, StandIn.code(phone));
		assertEquals("请输入密码", tap(two, R.id.get_code_btn));
		type(two, R.id.password_et, "abc12");
		assertEquals("密码不能小于6位", tap(two, R.id.get_code_btn));
		type(two, R.id.password_et, "密码密码密码");
		assertEquals("密码不能是中文!", tap(two, R.id.get_code_btn));
		type(two, R.id.password_et, "secret3");
		type(two, R.id.passwordtwo_et, "secret4");
		assertEquals("两次密码不一致", tap(two, R.id.get_code_btn));
		type(two, R.id.passwordtwo_et, "secret3");
		online(two, false);
		assertEquals("请连接网络", tap(two, R.id.get_code_btn));
		online(two, true);
		// A passing submit shows no toast and opens RegisterThreeActivity with the password in its
		// intent.
		assertNull(tap(two, R.id.get_code_btn));
		Activity three = Host.nextAfter(10000);
		assertTrue(three instanceof RegisterThreeActivity);
		assertEquals("secret3", three.getIntent().getStringExtra("password"));
		assertEquals(phone, ((EditText) three.findViewById(R.id.phone_et)).getText().toString());
	}

	@Test
	public void theTermsShowTheStatementTheServerHolds() throws Exception {
		RegisterThreeActivity three = Robolectric.buildActivity(RegisterThreeActivity.class).setup().get();
		three.findViewById(R.id.tv_xieyi).performClick();
		XieYiActivity terms = Host.next();
		TextView content = (TextView) terms.findViewById(R.id.tv_content);
		// The file is read relative to the working directory and trimmed, so the screen must show
		// the text without surrounding whitespace.
		String statement = new String(Files.readAllBytes(Paths.get("stubs/server/standin/data/statement.txt")),
				StandardCharsets.UTF_8).trim();
		Host.until(() -> content.getText().toString().equals(statement));
		// The title's back view closes the terms screen.
		terms.findViewById(R.id.rl_title_back).performClick();
		assertTrue(terms.isFinishing());
	}
}
