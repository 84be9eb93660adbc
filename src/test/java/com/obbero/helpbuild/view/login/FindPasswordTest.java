package com.obbero.helpbuild.view.login;

import static com.obbero.helpbuild.view.login.RegisterTest.tap;
import static com.obbero.helpbuild.view.login.RegisterTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.Button;

import com.obbero.helpbuild.Host;
import com.obbero.helpbuild.R;
import com.obbero.helpbuild.StandInRunner;
import com.obbero.helpbuild.Users;
import com.obbero.helpbuild.chatuidemo.DemoApplication;
import com.obbero.helpbuild.view.homepage.HomePageActivity;
import com.obbero.helpbuild.view.model.UserInfoBean;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import standin.StandIn;

/** J11-J12: a code for a new password (30 s countdown), the new password with its checks, then login. */
@RunWith(StandInRunner.class)
public class FindPasswordTest {

	@Test
	public void aUserSetsANewPasswordThatLogsInWhereTheOldOneNoLongerDoes() throws Exception {
		DemoApplication.login_sp = null;
		UserInfoBean.userLogout();
		String phone = Users.phone();
		Users.register(phone, "忘记者");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.find_password_btn).performClick();
		// Host.next hands back the activity the click started, the find-password screen here.
		FindPasswordActivity find = Host.next();

		// An empty phone field gets the same refusal as a malformed number.
		assertEquals("手机号码不合法", tap(find, R.id.get_code_btn));
		type(find, R.id.phone_et, "139");
		// "139" is only three digits, so it is still refused as an invalid phone number.
		assertEquals("手机号码不合法", tap(find, R.id.get_code_btn));
		type(find, R.id.phone_et, phone);
		tap(find, R.id.get_code_btn);
		Host.until(() -> "已发送".equals(ShadowToast.getTextOfLatestToast()));
		Button get = (Button) find.findViewById(R.id.get_code_btn);
		assertFalse(get.isClickable());
		assertTrue(get.getText().toString().endsWith("秒后"));
		// Advancing the paused main looper by 30 seconds runs every scheduled countdown tick at
		// once, so the button resets without a real wait.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		assertEquals("重新发送", get.getText().toString());
		assertTrue(get.isClickable());

		// With the phone cleared and no code typed, the first error is the missing code, which
		// shows that commit checks the code before the phone.
		type(find, R.id.phone_et, "");
		assertEquals("请输入验证码", tap(find, R.id.commit_btn));
		// Picks a six-digit code that surely differs from the one the server issued for this
		// phone, so that every local check passes but the server refuses it.
		type(find, R.id.code_et, "000000".equals(StandIn.code(phone)) ? "111111" : "000000");
		assertEquals("手机号码不合法", tap(find, R.id.commit_btn));
		type(find, R.id.phone_et, phone);
		assertEquals("请输入密码", tap(find, R.id.commit_btn));
		type(find, R.id.password_et, "new12");
		// "new12" has five characters, one under the six-character minimum.
		assertEquals("密码不能小于6位", tap(find, R.id.commit_btn));
		// Six Chinese characters pass the length check and so reach the Chinese-character check.
		type(find, R.id.password_et, "新的密码新的");
		assertEquals("密码不能是中文!", tap(find, R.id.commit_btn));
		type(find, R.id.password_et, "newpass1");
		tap(find, R.id.commit_btn);
		// All local checks pass now, so this refusal comes from the server comparing the wrong
		// code.
		Host.until(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		type(find, R.id.code_et, StandIn.code(phone));
		tap(find, R.id.commit_btn);
		Host.until(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
		// isFinishing shows the screen closed itself after the server accepted the change.
		assertTrue(find.isFinishing());

		// The login activity built earlier is still usable, and the earlier password secret1 is
		// now refused by the server.
		LoginTest.login(login, phone, "secret1");
		Host.until(() -> "手机号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		LoginTest.login(login, phone, "newpass1");
		// Only the new password leads on to the home page.
		assertTrue(Host.nextAfter(10000) instanceof HomePageActivity);
	}
}
