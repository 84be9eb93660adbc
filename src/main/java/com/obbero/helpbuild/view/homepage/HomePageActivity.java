package com.obbero.helpbuild.view.homepage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContactManager;
import com.easemob.chat.EMGroupManager;
import com.easemob.exceptions.EaseMobException;
import com.easemob.util.EMLog;
import com.easemob.util.HanziToPinyin;
import com.obbero.helpbuild.R;
import com.obbero.helpbuild.chatuidemo.DemoApplication;
import com.obbero.helpbuild.chatuidemo.activity.ChatActivity;
import com.obbero.helpbuild.chatuidemo.activity.MainActivity;
import com.obbero.helpbuild.chatuidemo.db.UserDao;
import com.obbero.helpbuild.chatuidemo.domain.User;
import com.obbero.helpbuild.datadroid.manager.PoCRequestManager;
import com.obbero.helpbuild.netError.NetworkErrorLog;
import com.obbero.helpbuild.util.MyAutoUpdate;
import com.obbero.helpbuild.util.StringUtil;
import com.obbero.helpbuild.view.main.TabMainActivity;
import com.obbero.helpbuild.view.mine.TabMineeActivity;
import com.obbero.helpbuild.view.model.UserInfoBean;
import com.obbero.helpbuild.view.publish.TabPublishActivity;
import com.obbero.helpbuild.view.splash.SplashScreenActivity;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页
 * 
 */
public class HomePageActivity extends AbstractTabHost implements
		PoCRequestManager.OnRequestFinishedListener {
	// 初始化四个标签
	private static final String CONTENT_ACTIVITY_NAME_0 = "TabMainActivity";
	private static final String CONTENT_ACTIVITY_NAME_1 = "TabPublishActivity";
	private static final String CONTENT_ACTIVITY_NAME_2 = "MainActivity";
	private static final String CONTENT_ACTIVITY_NAME_3 = "TabMineActivity";

	private PoCRequestManager requestManager;
	private int requestId;
	private ImageView tab1_iv;
	private ImageView tab2_iv;
	private ImageView tab3_iv;
	private ImageView tab4_iv;
	private ImageView tab3_iv_point;// 小红点
	private MyReceiver receiver;
	private boolean isShowNewMessage = true;
	private String reply;

	/**
	 * 检测版本
	 */

	private int serviceId_SJ;
	private MyAutoUpdate autoUpdate;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		DemoApplication.getInstance().addActivity(this);
		setContentView(R.layout.home_page);
		UserInfoBean.getUserInfo(this);
		super.onCreate(savedInstanceState);
		initView();
		receiver = new MyReceiver();// 注册广播
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.im.message");
		registerReceiver(receiver, filter);
		requestManager = PoCRequestManager.from(this);
		requestManager.addOnRequestFinishedListener(this);
		requestId = requestManager.getNoReadInfo(UserInfoBean.id, UserInfoBean.token);

		try {
			/**
			 * 检测版本信息
			 */
			if (StringUtil.isNetworkConnected(this)) {
				serviceId_SJ = requestManager.androidVersion(UserInfoBean.id,
						UserInfoBean.token, StringUtil.getVersionName(this)
								+ "");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	protected ViewGroup getContainer() {
		return (ViewGroup) findViewById(R.id.home_container_layout);
	}

	private void initView() {

		setContainerView(CONTENT_ACTIVITY_NAME_0, TabMainActivity.class);
		tab1_iv = (ImageView) findViewById(R.id.tab1_iv);
		tab2_iv = (ImageView) findViewById(R.id.tab2_iv);
		tab3_iv = (ImageView) findViewById(R.id.tab3_iv);
		tab4_iv = (ImageView) findViewById(R.id.tab4_iv);

		tab3_iv_point = (ImageView) findViewById(R.id.tab3_iv_point);
		tab1_iv.setImageResource(R.drawable.lsy);
		tab2_iv.setImageResource(R.drawable.hfb);
		tab3_iv.setImageResource(R.drawable.hrm);
		tab4_iv.setImageResource(R.drawable.hwo);

	}

	@Override
	protected void initRadioBtns() {
		initRadioBtn(R.id.tab1_layout);
		initRadioBtn(R.id.tab2_layout);
		initRadioBtn(R.id.tab3_layout);
		initRadioBtn(R.id.tab4_layout);

	}

	/**
	 * 底部菜单点击
	 */
	ProgressBar pb;
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tab1_layout:
			setContainerView(CONTENT_ACTIVITY_NAME_0, TabMainActivity.class);
			isShowNewMessage = true;
			tab1_iv.setImageResource(R.drawable.lsy);
			tab2_iv.setImageResource(R.drawable.hfb);
			tab3_iv.setImageResource(R.drawable.hrm);
			tab4_iv.setImageResource(R.drawable.hwo);
			break;
		case R.id.tab2_layout:
			setContainerView(CONTENT_ACTIVITY_NAME_1, TabPublishActivity.class);
			isShowNewMessage = true;
			tab1_iv.setImageResource(R.drawable.hsy);
			tab2_iv.setImageResource(R.drawable.lfb);
			tab3_iv.setImageResource(R.drawable.hrm);
			tab4_iv.setImageResource(R.drawable.hwo);
			break;
		case R.id.tab3_layout:
			if (StringUtil.isNetworkConnected(HomePageActivity.this)
					&& DemoApplication.dlhx.equals("denglu")) {
				setContainerView(CONTENT_ACTIVITY_NAME_2, MainActivity.class);
				isShowNewMessage = true;
				tab1_iv.setImageResource(R.drawable.hsy);
				tab2_iv.setImageResource(R.drawable.hfb);
				tab3_iv.setImageResource(R.drawable.lrm);
				tab4_iv.setImageResource(R.drawable.hwo);
			} else if (!StringUtil.isNetworkConnected(HomePageActivity.this)) {
				Toast.makeText(HomePageActivity.this, "请连接网络", Toast.LENGTH_LONG)
						.show();
			} else if (!DemoApplication.dlhx.equals("denglu")
					&& StringUtil.isNetworkConnected(HomePageActivity.this)) {
				Intent intent = new Intent(HomePageActivity.this,
						SplashScreenActivity.class);
				startActivity(intent);
			}

			break;
		case R.id.tab4_layout:
			setContainerView(CONTENT_ACTIVITY_NAME_3, TabMineeActivity.class);
			isShowNewMessage = true;
			tab1_iv.setImageResource(R.drawable.hsy);
			tab2_iv.setImageResource(R.drawable.hfb);
			tab3_iv.setImageResource(R.drawable.hrm);
			tab4_iv.setImageResource(R.drawable.lwo);
			break;
		}

	}

	// 按返回键时回到桌面
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_HOME);
			startActivity(intent);
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return true;
	}

	class MyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.im.message".equals(action)) {
				if (isShowNewMessage) {
					tab3_iv_point.setVisibility(View.VISIBLE);
				} else {
					tab3_iv_point.setVisibility(View.VISIBLE);
				}
			}
		}
	}
	private int position;

	// 线程，获得easemob账号
	class MyTask extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			String token = HomePageActivity.this
					.getSharedPreferences("login_sp", Context.MODE_PRIVATE)
					.getString("token", "");
			HttpPost httpPost = new HttpPost(
					"http://api.service.example/bz/index.php?r=index/reghx&token="
							+ token);
			DefaultHttpClient client = new DefaultHttpClient();
			List<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();
			try {
				UrlEncodedFormEntity entity = new UrlEncodedFormEntity(list,
						"UTF-8");
				httpPost.setEntity(entity);
				HttpResponse response = client.execute(httpPost);
				HttpEntity httpEntity = response.getEntity();
				InputStream is = httpEntity.getContent();
				reply = new String();
				BufferedReader br = new BufferedReader(new InputStreamReader(is));
				String line;
				while ((line = br.readLine()) != null) {
					reply += line;
				}

			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return reply;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			JSONObject obj;
			try {
				obj = new JSONObject(result);

				if (obj.getString("status").equals("0")
						|| obj.getString("status").equals("1")) {

					pb.setVisibility(View.INVISIBLE);

					long start = System.currentTimeMillis();
					// 调用sdk登陆方法
					EMChatManager.getInstance().login(obj.getString("phone"),
							obj.getString("password"), new EMCallBack() {

								@Override
								public void onSuccess() {
									DemoApplication.dlhx = "denglu";
									loginmes = "success";
									HomePageActivity.this
											.setResult(
													RESULT_OK,
													new Intent()
															.putExtra(
																	"position",
																	position)
															.putExtra(
																	"edittext",
																	"hjj"));
									if (position != -1) {
										ChatActivity.resendPos = position;
									}

									try {
										// ** 第一次登录或者之前logout后再登录，加载所有本地群和回话
										EMGroupManager.getInstance()
												.loadAllGroups();
										EMChatManager.getInstance()
												.loadAllConversations();
										// 处理好友和群组
										processContactsAndGroups();

									} catch (Exception e) {
										e.printStackTrace();
										// 取好友或者群聊失败，不让进入主页面
										runOnUiThread(new Runnable() {
											public void run() {
												DemoApplication.getInstance()
														.logout(null);
											}
										});
										return;
									}
									// 更新当前用户的nickname
									EMChatManager
											.getInstance()
											.updateCurrentUserNick(
													DemoApplication.currentUserNick
															.trim());
									Intent intent = new Intent(
											HomePageActivity.this,
											MainActivity.class);

									startActivity(intent);
								}

								@Override
								public void onProgress(int progress, String status) {
								}

								@Override
								public void onError(final int code,
										final String message) {
									loginFailure2Umeng(start, code, message);
								}
							});
				} else {
					
					pb.setVisibility(View.INVISIBLE);
					Toast.makeText(HomePageActivity.this, "登陆失败请重新登陆", Toast.LENGTH_LONG).show();
					
					finish();
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}

	}

	String toAddUsername;
	String loginmes;
	/**
	 * 请求网络接口（多个请求时）
	 */
	private int getBIZB_RequestId;

	@Override
	public void onRequestFinished(final int requestId, final int resultCode,
			final Bundle resultData) {
		if (resultCode == -1) {
			if (resultData != null) {
				int error = resultData.getInt(
						"com.foxykeep.datadroid.extras.error", -1);
				NetworkErrorLog.networkErrorOperate(
						getApplicationContext(), error);
			}
		} else {
			if (this.requestId == requestId) {
				int state = resultData.getInt("state");
				if (state == 1) {
					/**************** 取未读消息 **************/
					UserInfoBean.action_no_read_info = resultData
							.getString("action_no_read_info");
					UserInfoBean.friend_no_read_info = resultData
							.getString("friend_no_read_info");
					if ("0".equals(UserInfoBean.action_no_read_info)
							&& "0".equals(UserInfoBean.friend_no_read_info)) {
						tab3_iv_point.setVisibility(View.INVISIBLE);
					} else {
						tab3_iv_point.setVisibility(View.VISIBLE);
					
						Intent broadcast = new Intent("new_message");
						sendBroadcast(broadcast);
					}
					/**************** 取未读消息 **************/
				} else {
					String message = resultData.getString("message");
					Toast.makeText(HomePageActivity.this, message,
							Toast.LENGTH_SHORT).show();
				}
			}

			if (getBIZB_RequestId == requestId) {
				int state = resultData.getInt("state");
				if (state == 1) {
					UserInfoBean.is_vip = resultData.getString("is_vip");
					UserInfoBean.is_business_vip = resultData
							.getString("is_business_vip");
					UserInfoBean.saveVip(UserInfoBean.getSP(
							HomePageActivity.this, UserInfoBean.typeone_sp),
							UserInfoBean.is_vip,
							UserInfoBean.is_business_vip);

				} else {
					String mes = resultData.getString("message");
					Toast.makeText(HomePageActivity.this, mes,
							Toast.LENGTH_SHORT).show();
				}
			}

			if (serviceId_SJ == requestId) {
				int state = resultData.getInt("state");
				if (state == 1) {
					String apk = resultData.getString("apk");
					if (apk.endsWith(".apk")) {
						autoUpdate = new MyAutoUpdate(HomePageActivity.this,
								apk);
						autoUpdate.check();
					}
				}
			}
		}

	}

	@Override
	public void onResume() {
		super.onResume();

		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();

		MobclickAgent.onPause(this);
	}

	private void loginSuccess2Umeng(final long start) {
		this.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				long costTime = System.currentTimeMillis() - start;
				Map<String, String> params = new HashMap<String, String>();
				params.put("status", "success");
				MobclickAgent.onEventValue(HomePageActivity.this, "login1",
						params, (int) costTime);
				MobclickAgent.onEventDuration(HomePageActivity.this, "login1",
						(int) costTime);
			}
		});
	}

	private void loginFailure2Umeng(final long start, final int errorCode,
			final String errorDescription) {
		this.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				long costTime = System.currentTimeMillis() - start;
				Map<String, String> params = new HashMap<String, String>();
				params.put("status", "failure");
				params.put("error_code", errorCode + "");
				params.put("error_description", errorDescription);
				MobclickAgent.onEventValue(HomePageActivity.this, "login1",
						params, (int) costTime);
				MobclickAgent.onEventDuration(HomePageActivity.this, "login1",
						(int) costTime);
			}
		});
	}

	/**
	 * easemob获取朋友列表和群组列表
	 * 
	 * @throws EaseMobException
	 */
	private void processContactsAndGroups() throws EaseMobException {
		// 每次登陆都去获取好友username
		List<String> usernames = EMContactManager.getInstance()
				.getContactUserNames();
		System.out.println("----------------" + usernames.toString());
		EMLog.d("roster", "contacts size: " + usernames.size());
		Map<String, User> userlist = new HashMap<String, User>();
		for (String username : usernames) {
			User user = new User();
			user.setUsername(username);
			setUserHearder(username, user);
			userlist.put(username, user);
		}
		// 添加user"申请与通知"
		User newFriends = new User();
		newFriends.setUsername("item_new_friends");
		String strChat = getResources().getString(
				R.string.Application_and_notify);
		newFriends.setNick(strChat);

		userlist.put("item_new_friends", newFriends);
		// 添加"群聊"
		User groupUser = new User();
		String strGroup = getResources().getString(R.string.group_chat);
		groupUser.setUsername("item_groups");
		groupUser.setNick(strGroup);
		groupUser.setHeader("");
		userlist.put("item_groups", groupUser);

		// 存入内存
		DemoApplication.getInstance().setContactList(userlist);
		// 存入db
		UserDao dao = new UserDao(HomePageActivity.this);
		List<User> users = new ArrayList<User>(userlist.values());
		dao.saveContactList(users);

		// 获取黑名单列表
		List<String> blackList = EMContactManager.getInstance()
				.getBlackListUsernamesFromServer();
		// 保存黑名单
		EMContactManager.getInstance().saveBlackList(blackList);

		EMGroupManager.getInstance().getGroupsFromServer();
	}

	/**
	 * 设置hearder属性，方便通讯中对联系人按header分类显示，以及通过右侧ABCD...字母栏快速定位联系人
	 * 
	 * @param username
	 * @param user
	 */
	protected void setUserHearder(String username, User user) {
		String headerName = null;
		if (!TextUtils.isEmpty(user.getNick())) {
			headerName = user.getNick();
		} else {
			headerName = user.getUsername();
		}
		if (username.equals("item_new_friends")) {
			user.setHeader("");
		} else if (Character.isDigit(headerName.charAt(0))) {
			user.setHeader("#");
		} else {
			user.setHeader(HanziToPinyin.getInstance()
					.get(headerName.substring(0, 1)).get(0).target.substring(0,
					1).toUpperCase());
			char header = user.getHeader().toLowerCase().charAt(0);
			if (header < 'a' || header > 'z') {
				user.setHeader("#");
			}
		}
	}
}
