/*
 * Signs the user in, either with phone and password or through QQ zone or Weibo via the sharing
 * SDK. Both paths send the same doLogin request, with type "1", "2" or "3". A successful login
 * reply fills the static fields of DemoApplication and UserInfoBean, saves them, turns on
 * auto-login and sends a device-token request. When that request also succeeds, MyhxTask fetches
 * chat credentials from the app server and signs in to the chat SDK, then opens the home page.
 * Replies are routed by comparing the request id with mRequestId and mSetDeviceTokenRequestId.
 * Platform callbacks become toasts through UIHandler and handleMessage.
 */
package com.obbero.helpbuild.view.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.framework.utils.UIHandler;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.obbero.helpbuild.R;
import com.obbero.helpbuild.chatuidemo.DemoApplication;
import com.obbero.helpbuild.chatuidemo.activity.ChatActivity;
import com.obbero.helpbuild.datadroid.manager.PoCRequestManager;
import com.obbero.helpbuild.netError.NetworkErrorLog;
import com.obbero.helpbuild.util.StringUtil;
import com.obbero.helpbuild.view.homepage.HomePageActivity;
import com.obbero.helpbuild.view.model.UserInfoBean;
import com.obbero.helpbuild.view.myview.LoginDialog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener, Handler.Callback, PlatformActionListener,
		PoCRequestManager.OnRequestFinishedListener {
	/**
	 * Message codes posted through UIHandler; handleMessage turns each one into a single toast.
	 */
	private static final int MSG_USERID_FOUND = 1;
	private static final int MSG_LOGIN = 2;
	private static final int MSG_AUTH_CANCEL = 3;
	private static final int MSG_AUTH_ERROR = 4;
	private static final int MSG_AUTH_COMPLETE = 5;
	private TextView register_btn, find_password_btn;
	private ImageView weibo_iv, qq_iv;
	private Button login_btn;
	private RelativeLayout rl_black;
	private EditText phone_et, password_et;
	private String phone, password;
	private CheckBox remeber_password_cb;
	/**
	 * Mirrors the checkbox. It is loaded from saved preferences in initView and passed to
	 * savePassword after a successful login, so stored credentials follow the user's choice.
	 */
	private boolean is_rember_password;
	private LoginDialog myDialog;
	/**
	 * For password login this is the phone number; for platform login it is the platform's user
	 * id.
	 */
	private String ID;
	/**
	 * "1" for phone and password, "2" for QQ zone, "3" for Weibo. It is set before each path calls
	 * doLogin.
	 */
	private String type;
	private String name;
	private String picture;
	private String lng;
	private String lat;
	/**
	 * Static handle to the running activity, assigned in initView.
	 */
	public static LoginActivity instance;
	private PoCRequestManager mRequestManager;
	/**
	 * Both the password path and the platform paths overwrite this id, so only the reply to the
	 * most recent doLogin is handled as a login.
	 */
	private int mRequestId;
	String loginmes;
	private int mSetDeviceTokenRequestId;
	private boolean isTest = true;
	/**
	 * Sent back as the "position" result extra. When it is not -1 it is copied to
	 * ChatActivity.resendPos after chat login.
	 */
	private int position;
	/**
	 * Filled by MyhxTask.doInBackground and returned from it.
	 */
	private String reply;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DemoApplication.getInstance().addActivity(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.login);
		initView();

	}

	private void initView() {
		// The SDK is initialised before authorize creates any Platform object; stopSDK in
		// onDestroy pairs with it.
		ShareSDK.initSDK(this);
		LoginActivity.instance = this;
		mRequestManager = PoCRequestManager.from(this);
		login_btn = (Button) findViewById(R.id.login_btn);
		rl_black = (RelativeLayout) findViewById(R.id.rl_black);
		register_btn = (TextView) findViewById(R.id.register_btn);
		find_password_btn = (TextView) findViewById(R.id.find_password_btn);
		phone_et = (EditText) findViewById(R.id.phone_et);
		password_et = (EditText) findViewById(R.id.password_et);
		remeber_password_cb = (CheckBox) findViewById(R.id.remeber_password_cb);
		weibo_iv = (ImageView) findViewById(R.id.weibo_iv);
		qq_iv = (ImageView) findViewById(R.id.qq_iv);

		// When remembering is on, the saved phone and password prefill the two fields.
		is_rember_password = UserInfoBean.getIsRemberPassword(this);
		remeber_password_cb.setChecked(is_rember_password);
		if (is_rember_password) {
			phone = UserInfoBean.getPhone(this);
			password = UserInfoBean.getPassword(this);
			phone_et.setText(phone);
			password_et.setText(password);
		}
		login_btn.setOnClickListener(this);
		rl_black.setOnClickListener(this);
		register_btn.setOnClickListener(this);
		find_password_btn.setOnClickListener(this);
		weibo_iv.setOnClickListener(this);
		qq_iv.setOnClickListener(this);
		remeber_password_cb.setOnCheckedChangeListener(this);

	}

	@Override
	protected void onDestroy() {
		ShareSDK.stopSDK(this);
		mRequestManager.removeOnRequestFinishedListener(this);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_black:
			finish();
			break;
		case R.id.register_btn:
			Intent intent = new Intent(this, RegisterActivity.class);
			startActivity(intent);
			break;
		case R.id.find_password_btn:
			intent = new Intent(this, FindPasswordActivity.class);
			startActivity(intent);
			break;
		case R.id.login_btn:
			// No network means no validation and no request, only a toast.
			if (!StringUtil.isNetworkConnected(this)) {
				Toast.makeText(this, "请检查当前网络", Toast.LENGTH_LONG).show();
				return;
			}
			phone = phone_et.getText().toString();
			password = password_et.getText().toString();
			// Credentials are copied to the DemoApplication statics before validation, so they are
			// set even when a check below rejects the input.
			DemoApplication.user = phone;
			DemoApplication.pws = password;
			if (StringUtil.isEmpty(phone))
				Toast.makeText(this, "请输入手机号!", Toast.LENGTH_SHORT).show();
			else if (StringUtil.isEmpty(password))
				Toast.makeText(this, "请输入密码!", Toast.LENGTH_SHORT).show();
			else if (password.length() < 6)
				Toast.makeText(this, "请输入6位以上密码!", Toast.LENGTH_SHORT).show();
			else if (StringUtil.isChinese(password))
				Toast.makeText(this, "密码不能是中文!", Toast.LENGTH_SHORT).show();
			else {
				// The loading dialog appears only once a request is actually sent. It is dismissed
				// by a failure reply, by a rejected login, or by MyhxTask.
				showDialog();

				type = "1";
				ID = phone;
				// The four trailing arguments are empty strings on the phone path; the platform
				// paths fill the picture and name slots instead.
				mRequestId = mRequestManager.doLogin(ID, type, password, "",
						"", "", "");
			}
			break;
		case R.id.qq_iv:
			// type must be set before authorize, because the later callbacks read it when calling
			// doLogin.
			type = "2";
			authorize(new QZone(this));
			break;
		case R.id.weibo_iv:
			type = "3";
			authorize(new SinaWeibo(this));
			break;
		default:
			break;
		}

	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		is_rember_password = isChecked;
		remeber_password_cb.setChecked(is_rember_password);
	}

	/**
	 * A platform that already holds a valid session with a user id logs in right away with the
	 * cached id, name and icon. Otherwise this activity becomes the listener and showUser starts
	 * authorisation, whose result comes back in onComplete, onError or onCancel.
	 */
	private void authorize(Platform plat) {
		if (plat == null) {
			return;
		}
		if (plat.isValid()) {
			String userId = plat.getDb().getUserId();
			if (!TextUtils.isEmpty(userId)) {
				// Queues the "user id found" toast and, through login(), the "logging in" toast
				// before the request is sent.
				UIHandler.sendEmptyMessage(MSG_USERID_FOUND, this);
				login(plat.getName(), userId, null);
				ID = userId;
				name = plat.getDb().getUserName();
				picture = plat.getDb().getUserIcon();
				mRequestId = mRequestManager.doLogin(ID, type, "", picture,
						name, "", "");
				plat.removeAccount();
				return;
			}
		}
		plat.setPlatformActionListener(this);
		// true不使用SSO授权，false使用SSO授权
		plat.SSOSetting(true);
		plat.showUser(null);
	}

	@Override
	public void onComplete(Platform platform, int action,
			HashMap<String, Object> res) {
		// Toasts are posted only for ACTION_USER_INFOR, but the doLogin below runs for any action
		// this callback reports.
		if (action == Platform.ACTION_USER_INFOR) {
			UIHandler.sendEmptyMessage(MSG_AUTH_COMPLETE, this);
			login(platform.getName(), platform.getDb().getUserId(), res);
		}
		ID = platform.getDb().getUserId();
		name = platform.getDb().getUserName();
		picture = platform.getDb().getUserIcon();

		mRequestId = mRequestManager.doLogin(ID, type, "", picture, name, "",
				"");
		platform.removeAccount();
		System.out.println(res);
	}

	@Override
	public void onError(Platform platform, int action, Throwable t) {
		if (action == Platform.ACTION_USER_INFOR) {
			UIHandler.sendEmptyMessage(MSG_AUTH_ERROR, this);
		}
		t.printStackTrace();
	}

	@Override
	public void onCancel(Platform platform, int action) {
		if (action == Platform.ACTION_USER_INFOR) {
			UIHandler.sendEmptyMessage(MSG_AUTH_CANCEL, this);
		}
	}

	// 执行登录
	private void login(String plat, String userId,
			HashMap<String, Object> userInfo) {
		// userId and userInfo are not used. Only the platform name is posted with MSG_LOGIN, and
		// handleMessage formats it into the logining string.
		Message msg = new Message();
		msg.what = MSG_LOGIN;
		msg.obj = plat;
		UIHandler.sendMessage(msg, this);
	}

	public boolean handleMessage(Message msg) {
		String text = null;
		switch (msg.what) {
		case MSG_USERID_FOUND: {
			text = getString(R.string.userid_found);
			Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
		}
			break;
		case MSG_LOGIN: {
			text = getString(R.string.logining, msg.obj);
			Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
		}
			break;
		case MSG_AUTH_CANCEL: {
			text = this.getString(R.string.auth_cancel);
			Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
		}
			break;
		case MSG_AUTH_ERROR: {
			text = this.getString(R.string.auth_error);
			Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
		}
			break;
		case MSG_AUTH_COMPLETE: {
			text = this.getString(R.string.auth_complete);
			Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
		}
			break;
		}
		// Returns false for every message, including the ones handled above.
		return false;
	}

	public void showDialog() {

		// Built on the application context with a 200 by 140 size, the loading layout and the
		// dialog theme.
		myDialog = new LoginDialog(
				getApplicationContext(),
				200,
				140,
				R.layout.loading, R.style.Theme_dialog// 设置布局
		);
		// A dialog built on the application context has no activity window token, so its window
		// type is switched to system alert before show().
		myDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		myDialog.show();
	}

	@Override
	protected void onResume() {
		mRequestManager.addOnRequestFinishedListener(this);
		super.onResume();
	}

	@Override
	public void onRequestFinished(int requestId, int resultCode, Bundle payload) {
		if (resultCode == -1) {
			// The dialog is dismissed first, so it closes whether or not a payload follows.
			if (myDialog != null) myDialog.dismiss();
			if (null != payload) {
				int errorCode = payload.getInt("com.foxykeep.datadroid.extras.error",
						-1);
				NetworkErrorLog.networkErrorOperate(getApplicationContext(),
						errorCode);
				return;
			} else
				Toast.makeText(LoginActivity.this, "服务器出错！",
						Toast.LENGTH_SHORT).show();

		} else {
			if (mRequestId == requestId) {

				// A state of 1 means the server accepted the login; each profile field is then
				// read from the payload.
				int state = payload.getInt("state");
				if (state == 1) {
					String id = payload.getString("id");
					String phone = payload.getString("phone");
					String logo_id = payload.getString("logo_id");
					String logo = payload.getString("logo");
					String token = payload.getString("token");
					String name = payload.getString("name");
					String nickname = payload.getString("nickname");
					String company = payload.getString("company");
					String duty = payload.getString("duty");
					String city = payload.getString("city");
					String lng = payload.getString("lng");
					String lat = payload.getString("lat");
					String is_vip = payload.getString("is_vip");
					String is_visible = payload.getString("is_visible");
					String rnumber = payload.getString("rnumber");

					DemoApplication.id = id;
					DemoApplication.token = token;
					UserInfoBean.id = id;
					UserInfoBean.token = token;
					UserInfoBean.phone = phone;
					UserInfoBean.logo_id = logo_id;
					UserInfoBean.logo = logo;
					UserInfoBean.name = name;
					UserInfoBean.nickname = nickname;
					UserInfoBean.company = company;
					UserInfoBean.duty = duty;
					UserInfoBean.city = city;
					UserInfoBean.lng = lng;
					UserInfoBean.lat = lat;
					UserInfoBean.is_vip = is_vip;
					UserInfoBean.is_visible = is_visible;
					UserInfoBean.rnumber = rnumber;

					// The local phone from the payload shadows the field, so savePassword stores
					// the server's phone together with the password field typed by the user.
					UserInfoBean.saveUserinfo(this);
					UserInfoBean.savePassword(this, is_rember_password, phone,
							password);

					// Creates the login preferences when DemoApplication has not yet done so, so
					// setAutoLogin always gets a non-null object.
					if (DemoApplication.login_sp == null)
						DemoApplication.login_sp = getSharedPreferences(
								"login_sp", Context.MODE_PRIVATE);
					UserInfoBean.setAutoLogin(DemoApplication.login_sp, true);
					// The dialog stays open across this request; on success MyhxTask or the chat
					// callbacks close it.
					mSetDeviceTokenRequestId = mRequestManager.setDeviceToken(
							UserInfoBean.id, UserInfoBean.token, "");
				} else {
					if (myDialog != null) myDialog.dismiss();
					Toast.makeText(this, payload.getString("message"),
							Toast.LENGTH_SHORT).show();
				}
			}
			if (mSetDeviceTokenRequestId == requestId) {
				int state = payload.getInt("state");
				if (state == 1) {
					DemoApplication.isAddMe = true;
					// With a network, MyhxTask does the chat login and opens the home page from
					// its callback. Without one, the home page opens directly and chat login is
					// skipped.
					if (StringUtil.isNetworkConnected(this)) {
						MyhxTask hxtask = new MyhxTask();
						hxtask.execute();
					} else {
						Intent intent = new Intent(this, HomePageActivity.class);
						startActivity(intent);
					}
					// Connects the shared client only if it is not already marked as connected.
					if (!DemoApplication.isConnect)
						DemoApplication.client.connect();
					UserInfoBean.addMe(this);
				} else {
					String message = payload.getString("message");
					Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
				}
			}
		}

	}

	/**
	 * Posts to the app server with the current token in the query string and collects the reply
	 * text. onPostExecute then parses it as JSON and uses the returned phone and password to sign
	 * in to the chat SDK.
	 */
	class MyhxTask extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... arg0) {
			//创建一个httpclient请求
	    	HttpPost httppost = new HttpPost("http://app-server.example/bz/index.php?r=index/reghx&token="+UserInfoBean.token);

	    	//创建一个httpclient对象
	    	DefaultHttpClient httpclient = new DefaultHttpClient(); 

	    	//封装数据
	    	List<BasicNameValuePair> parameters = new ArrayList<BasicNameValuePair>();
	    	// The parameter list stays empty, so the form body is empty and the token travels only
	    	// in the URL.
	    	UrlEncodedFormEntity entity;
			
			try {
				entity = new UrlEncodedFormEntity(parameters, "UTF-8");
				httppost.setEntity(entity);
				HttpResponse response = httpclient.execute(httppost);
				
				//获取数据
				HttpEntity myHttpEntity= response.getEntity();
                InputStream is =myHttpEntity.getContent();
	            // readLine strips line breaks, so the lines are joined with no separator.
	            reply= new String();
	            BufferedReader br = new BufferedReader(new InputStreamReader(is));
	            String inputLine = null;
	            while((inputLine = br.readLine())!=null){
	            	reply+=inputLine;
	            }
	            
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// If an exception is thrown before the body is read, this returns whatever reply
			// already held, which is null on the first run.
			return reply;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Turning null into "" makes the JSONObject constructor throw, so the catch below
			// shows the failure toast.
			if (result == null) result = "";
			Log.i("hhh", result);
			try {
				JSONObject obj = new JSONObject(result);
				// Status "0" and "1" both continue to chat login. Any other value shows the
				// failure toast, and a missing status key lands in the JSONException catch.
				if (obj.getString("status").equals("0")
						|| obj.getString("status").equals("1")) {
					Log.i("hhh", "2");
					// 调用sdk登陆方法登陆聊天服务器
					EMChatManager.getInstance().login(obj.getString("phone"),
							obj.getString("password"), new EMCallBack() {

								@Override
								public void onSuccess() {
									Log.i("dd", "成");
									// dlhx becomes "denglu" on success and "" on error.
									DemoApplication.dlhx = "denglu";
									loginmes = "success";
									if (myDialog != null && myDialog.isShowing()) {
										myDialog.dismiss();
									}
									Intent intent = new Intent(
											LoginActivity.this,
											HomePageActivity.class);
									startActivity(intent);
									// The result is set after the home page starts; this activity
									// is not finished here.
									LoginActivity.this.setResult(
											RESULT_OK,
											new Intent().putExtra("position",
													position).putExtra(
													"edittext", "hjj"));
									if (position != -1)
										ChatActivity.resendPos = position;

									// If loading groups or conversations throws, logout is posted
									// to the UI thread through runOnUiThread.
									try {
										// 从本地数据库加载之前的聊天会话
										EMGroupManager.getInstance()
												.loadAllGroups();
										EMChatManager.getInstance()
												.loadAllConversations();
									} catch (Exception e) {
										// 加载群组或会话失败时退出登录
										e.printStackTrace();
										runOnUiThread(new Runnable() {
											@Override
											public void run() {
												DemoApplication.getInstance()
														.logout(null);
											}
										});
									}
								}

								@Override
								public void onProgress(int progress,
										String status) {
								}

								@Override
								public void onError(int code, String message) {
									// A failed chat login still opens the home page, just without
									// the chat session.
									DemoApplication.dlhx = "";
									if (myDialog != null && myDialog.isShowing()) {
										myDialog.dismiss();
									}
									Intent inttent = new Intent(
											LoginActivity.this,
											HomePageActivity.class);
									startActivity(inttent);
								}
							});
				} else {
					if (myDialog != null) myDialog.dismiss();
					Toast.makeText(LoginActivity.this, "登陆失败请重新登陆",
							Toast.LENGTH_LONG).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				if (myDialog != null) myDialog.dismiss();
				Toast.makeText(LoginActivity.this, "登陆失败请重新登陆",
						Toast.LENGTH_LONG).show();
			}
			
		}
	}
}
