/*
 * Holds process-wide state for the app. On startup it keeps the single instance, a main-thread
 * Handler, the LitePal setup, one SocketIOClient to CHAT_SERVER and the last known device
 * location, and it stores incoming friend invitations through InviteMessgeDao. Screens register
 * with addActivity so that exit can finish them all at once, and showAlertDialog uses this to log
 * out, close every registered screen and open LoginActivity. Login data, coordinates and flags
 * live in public static fields that any class reads and writes directly, so each value is whatever
 * its last writer set.
 */
package com.obbero.helpbuild.chatuidemo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.easemob.EMCallBack;
import com.easemob.chat.EMContactListener;
import com.easemob.chat.EMContactManager;
import com.obbero.chat.SocketIOClient;
import com.obbero.helpbuild.chatuidemo.db.InviteMessgeDao;
import com.obbero.helpbuild.chatuidemo.domain.InviteMessage;
import com.obbero.helpbuild.chatuidemo.domain.InviteMessage.InviteMesageStatus;
import com.obbero.helpbuild.chatuidemo.domain.User;
import com.obbero.helpbuild.view.login.LoginActivity;
import com.obbero.helpbuild.view.model.UserInfoBean;

import org.litepal.LitePalApplication;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 应用入口：保存全局状态、聊天 socket、打开的界面
 */
public class DemoApplication extends Application {

	/** 聊天服务器地址 */
	public static final String CHAT_SERVER = "http://chat.example:3000";

	/**
	 * Set in onCreate, so getInstance returns null until the Application has been created.
	 */
	private static DemoApplication instance;
	/**
	 * Screens added by addActivity, kept in the order they were added; exit finishes them and
	 * empties the list.
	 */
	private List<Activity> activityList = new LinkedList<Activity>();
	private static Map<String, User> contactList;

	public static SharedPreferences login_sp;
	public static String id = "";
	public static String token = "";
	public static String user = "";
	public static String pws = "";
	/** "denglu" 表示已登录环信 */
	public static String dlhx = "";
	public static String currentUserNick = "";
	/**
	 * Latitude and longitude as decimal strings, filled by getLocation; they stay empty when no
	 * provider has a last known fix.
	 */
	public static String lat = "";
	public static String lng = "";
	public static String[] photoaddres;
	public static String onetitile = "";
	public static String onecontent = "";
	public static String twotitile = "";
	public static String twocontent = "";
	public static String threetitile = "";
	public static String threecontent = "";
	public static String ishaoyoua = "";
	public static boolean isFristLogin;
	public static int pp;
	public static int pxsc;

	public static boolean isConnect;
	public static boolean isAddMe;
	public static SocketIOClient client;
	public static Handler handler;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		// Bound to the main looper, so posted work runs on the UI thread whichever thread posts
		// it.
		handler = new Handler(Looper.getMainLooper());
		// LitePal is initialized before the socket client or the invite DAO can touch the
		// database.
		LitePalApplication.initialize(this);
		client = new SocketIOClient(this, CHAT_SERVER);
		getLocation();
		// 好友邀请存进邀请表，新的朋友界面(NewFriendsMsgActivity)读它
		EMContactManager.getInstance().setContactListener(new EMContactListener() {

			@Override
			public void onContactInvited(String username, String reason) {
				// Each invitation becomes a record stamped with the current time and marked
				// BEINVITEED; NewFriendsMsgAdapter later switches it to AGREED.
				InviteMessage msg = new InviteMessage();
				msg.setFrom(username);
				msg.setTime(System.currentTimeMillis());
				msg.setReason(reason);
				msg.setStatus(InviteMesageStatus.BEINVITEED);
				new InviteMessgeDao(DemoApplication.this).saveMessage(msg);
			}
		});
	}

	public static DemoApplication getInstance() {
		return instance;
	}

	/** 取设备最近一次的位置 */
	private void getLocation() {
		try {
			LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			// Only enabled providers are asked; the first one with a cached fix wins and the loop
			// returns, so a later provider can't overwrite it.
			for (String provider : lm.getProviders(true)) {
				Location location = lm.getLastKnownLocation(provider);
				if (location != null) {
					lat = location.getLatitude() + "";
					lng = location.getLongitude() + "";
					return;
				}
			}
		} catch (SecurityException e) {
			// Thrown when the location permission is missing; lat and lng then keep their old
			// values.
			e.printStackTrace();
		}
	}

	public void addActivity(Activity activity) {
		activityList.add(activity);
	}

	/** 关闭所有打开的界面 */
	public void exit() {
		// Every registered screen is finished, then the list is cleared, so a second exit does
		// nothing.
		for (Activity activity : activityList) {
			activity.finish();
		}
		activityList.clear();
	}

	public static void setContactList(Map<String, User> contactList) {
		DemoApplication.contactList = contactList;
	}

	/** 退出环信登录 */
	public void logout(EMCallBack callback) {
		// Only local state is reset here; the callback's onSuccess runs synchronously before this
		// method returns, and onError is never called.
		dlhx = "";
		setContactList(null);
		if (callback != null) {
			callback.onSuccess();
		}
	}

	/** 退出登录确认 */
	public static void showAlertDialog(final Activity activity) {
		new AlertDialog.Builder(activity).setTitle("退出登录")
				.setMessage("确认退出登录？")
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// SettingActivity turns auto-login off before asking: staying logged in turns it back on
						UserInfoBean.setAutoLogin(activity.getSharedPreferences("login_sp", MODE_PRIVATE), true);
					}
				})
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// Logout order: clear the user data, finish every screen registered
						// through addActivity, then start the login screen from the activity that
						// showed the dialog.
						UserInfoBean.userLogout();
						getInstance().exit();
						activity.startActivity(new Intent(activity, LoginActivity.class));
					}
				}).show();
	}
}
