/*
 * Robolectric tests, run with native graphics so bitmaps really encode and decode, cover the
 * settings screen: editing and checking the profile, the camera and album avatar paths with their
 * upload, per-user sound and vibration switches, and logout. Each test starts with the statics
 * cleared and stores a freshly registered login. It then reaches SettingActivity from the mine
 * tab's setting button or builds it directly. Results are read back from the login_sp preferences,
 * and from the mine tab once the settings result is delivered to it.
 */
package com.obbero.helpbuild.view.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.TextView;

import com.obbero.helpbuild.Host;
import com.obbero.helpbuild.R;
import com.obbero.helpbuild.StandInRunner;
import com.obbero.helpbuild.Users;
import com.obbero.helpbuild.chatuidemo.DemoApplication;
import com.obbero.helpbuild.view.login.LoginActivity;
import com.obbero.helpbuild.view.model.UserInfoBean;
import com.obbero.helpbuild.view.splash.SplashScreenActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandIn;

/** J18-J21: the profile edited and saved (seen on the mine tab), the avatar, the notification switches, logout. */
@RunWith(StandInRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingTest {

	/** A fresh process: no user or login_sp kept in statics by an earlier test. */
	@Before
	public void freshProcess() {
		DemoApplication.login_sp = null;
		UserInfoBean.userLogout();
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	static String tap(Activity a, int id) {
		// Resetting first makes a tap that shows no toast return null rather than an older toast's
		// text.
		ShadowToast.reset();
		a.findViewById(id).performClick();
		return ShadowToast.getTextOfLatestToast();
	}

	private static SettingActivity settings(TabMineeActivity mine) throws Exception {
		mine.findViewById(R.id.setting_btn).performClick();
		return Host.next();
	}

	/** Taps save and waits for the screen to leave edit mode. */
	private static void save(SettingActivity s) throws Exception {
		tap(s, R.id.save_btn);
		TextView save = (TextView) s.findViewById(R.id.save_btn);
		Host.until(() -> "编辑".equals(save.getText().toString()));
	}

	@Test
	public void theProfileIsEditedWithACameraAvatarSavedAndSeenOnTheMineTab() throws Exception {
		Users.storeLogin(Users.register(Users.phone(), "设置者"));
		TabMineeActivity mine = Robolectric.buildActivity(TabMineeActivity.class).setup().get();
		TextView name = (TextView) mine.findViewById(R.id.mine_name_tv);
		Host.until(() -> "设置者".equals(name.getText().toString()));

		SettingActivity s = settings(mine);
		// Fields start read-only; the first tap on save_btn only switches to edit mode and
		// relabels the button.
		assertFalse(s.findViewById(R.id.name_et).isEnabled());
		tap(s, R.id.save_btn);
		assertTrue(s.findViewById(R.id.name_et).isEnabled());
		assertEquals("保存", ((TextView) s.findViewById(R.id.save_btn)).getText().toString());
		type(s, R.id.name_et, "");
		assertEquals("请输入姓名", tap(s, R.id.save_btn));
		type(s, R.id.name_et, "欧阳建国建设者");
		// Seven characters, one over the limit the toast names.
		assertEquals("姓名不能大于6个字", tap(s, R.id.save_btn));
		type(s, R.id.name_et, "新名字");
		type(s, R.id.city_et, "");
		assertEquals("请输入城市", tap(s, R.id.save_btn));
		type(s, R.id.city_et, "苏州");

		// the camera writes its picture where it was asked to, the crop returns 296 x 296
		ShadowActivity shadow = shadowOf(s);
		s.findViewById(R.id.take_photo_btn).performClick();
		Intent camera = shadow.getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The camera intent names its output file; the test writes a 640 x 480 JPEG there in the
		// camera's place.
		File shot = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		Bitmap picture = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
		picture.eraseColor(Color.rgb(200, 40, 40));
		try (FileOutputStream out = new FileOutputStream(shot)) {
			picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		shadow.receiveResult(camera, Activity.RESULT_OK, null);
		Intent crop = shadow.getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		// The crop intent points at that shot; its bytes are decoded and scaled to 296 x 296 and
		// returned as the data extra, as a crop would.
		byte[] shotBytes = Files.readAllBytes(Paths.get(crop.getData().getPath()));
		Bitmap cropped = Bitmap.createScaledBitmap(BitmapFactory.decodeByteArray(shotBytes, 0, shotBytes.length),
				296, 296, true);
		shadow.receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
		// Receiving the crop starts the upload behind a dialog, which must be showing at once and
		// closed when the upload ends.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		Host.until(() -> !ShadowDialog.getLatestDialog().isShowing());
		// Toggling one-touch dial from on makes is_visible "0" in the saved profile.
		s.findViewById(R.id.one_touch_dial_sp).performClick();
		save(s);

		SharedPreferences sp = s.getSharedPreferences("login_sp", 0);
		assertEquals("新名字", sp.getString("name", null));
		assertEquals("0", sp.getString("is_visible", null));
		assertEquals("30.2", sp.getString("lat", null));
		assertEquals("120.1", sp.getString("lng", null));
		String logoId = sp.getString("logo_id", "");
		// The logo URL is built from the upload's logo_id; fetching it returns the 296-pixel-wide
		// upload.
		assertEquals("https://upload.example/uploads/" + logoId + ".png", sp.getString("logo", null));
		try (InputStream in = new URL(sp.getString("logo", null)).openStream()) {
			assertEquals(296, BitmapFactory.decodeStream(in).getWidth());
		}

		// Robolectric does not route results between activities, so the settings result is handed
		// to the mine tab by hand, which then shows the new name and city.
		shadowOf(mine).receiveResult(s.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
		Host.until(() -> "新名字".equals(name.getText().toString()));
		assertEquals("苏州", ((TextView) mine.findViewById(R.id.mine_tity_tv)).getText().toString());

		// another visit saves without a new avatar: the stored one stays
		s = settings(mine);
		// Edit mode again with no avatar picked, so logo_id must keep the first upload's id.
		tap(s, R.id.save_btn);
		type(s, R.id.nickname_et, "小新");
		save(s);
		assertEquals("小新", sp.getString("nickname", null));
		assertEquals(logoId, sp.getString("logo_id", null));
		assertEquals("30.2", sp.getString("lat", null));
	}

	@Test
	public void theAlbumPictureIsUploadedAsTheAvatar() throws Exception {
		Users.storeLogin(Users.register(Users.phone(), "相册者"));
		SettingActivity s = settings(Robolectric.buildActivity(TabMineeActivity.class).setup().get());
		s.findViewById(R.id.album_btn).performClick();
		Intent pick = shadowOf(s).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// The album intent asks for a 296-pixel output, matching the bitmap the test returns.
		assertEquals(296, pick.getIntExtra("outputX", 0));
		Bitmap cropped = Bitmap.createBitmap(296, 296, Bitmap.Config.ARGB_8888);
		cropped.eraseColor(Color.BLUE);
		// an upload that fails closes its dialog too
		StandIn.stop();
		try {
			shadowOf(s).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
			Host.until(() -> !ShadowDialog.getLatestDialog().isShowing());
		} finally {
			StandIn.start();
		}
		// Delivered again with the server back, this upload succeeds, and the save stores its
		// logo_id.
		shadowOf(s).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
		Host.until(() -> !ShadowDialog.getLatestDialog().isShowing());
		save(s);
		assertFalse(s.getSharedPreferences("login_sp", 0).getString("logo_id", "").isEmpty());
		// the one-touch dial switch, on as the profile says, was not touched: it stays on
		assertEquals("1", s.getSharedPreferences("login_sp", 0).getString("is_visible", null));
	}

	@Test
	public void soundAndVibrationSwitchesAreKeptForEachUser() throws Exception {
		Bundle first = Users.register(Users.phone(), "甲");
		Users.storeLogin(first);
		SettingActivity s = Robolectric.buildActivity(SettingActivity.class).setup().get();
		// Each first tap turns a switch off and its toast names the new state. A second user's
		// switches start on. When the first user returns, the same taps turn them on again, so
		// each user's choice was kept.
		assertEquals("声音关", tap(s, R.id.voice_sp));
		assertEquals("震动关", tap(s, R.id.vibration_sp));

		UserInfoBean.userLogout();
		Users.storeLogin(Users.register(Users.phone(), "乙"));
		s = Robolectric.buildActivity(SettingActivity.class).setup().get();
		assertEquals("声音关", tap(s, R.id.voice_sp));
		assertEquals("震动关", tap(s, R.id.vibration_sp));

		UserInfoBean.userLogout();
		Users.storeLogin(first);
		s = Robolectric.buildActivity(SettingActivity.class).setup().get();
		assertEquals("声音开", tap(s, R.id.voice_sp));
		assertEquals("震动开", tap(s, R.id.vibration_sp));
	}

	@Test
	public void logoutAsksFirstAndAfterItTheAppStartsAtLogin() throws Exception {
		Users.storeLogin(Users.register(Users.phone(), "退出者"));
		SettingActivity s = Robolectric.buildActivity(SettingActivity.class).setup().get();
		SharedPreferences sp = s.getSharedPreferences("login_sp", 0);
		s.findViewById(R.id.exit_btn).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确认退出登录？", shadowOf(ask).getMessage().toString());
		// Cancelling leaves auto-login on.
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(sp.getBoolean("isAutoLogin", false));

		s.findViewById(R.id.exit_btn).performClick();
		// Confirming finishes settings and opens login; a splash started later also reaches login
		// after its 5000 ms wait, so auto-login is off.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(s.isFinishing());
		assertTrue(Host.next() instanceof LoginActivity);
		Robolectric.buildActivity(SplashScreenActivity.class).setup();
		assertTrue(Host.nextAfter(5000) instanceof LoginActivity);
	}
}
