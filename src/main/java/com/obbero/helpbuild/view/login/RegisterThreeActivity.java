/*
 * Last registration step: fills in the profile and sends the register request with the phone and
 * password handed over by the earlier screen, and on success logs the new user in. initView reads
 * the intent extras and tracks the visibility switch in is_visible, and onClick validates the
 * fields and calls register. onRequestFinished stores the returned user data, starts the chat
 * connection and the device-token upload, and closes LoginActivity and the earlier register
 * screens through their static instance fields. It then restarts LoginActivity. Results are
 * matched by mRequestId and mSetDeviceTokenRequestId.
 */
package com.obbero.helpbuild.view.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obbero.helpbuild.R;
import com.obbero.helpbuild.chatuidemo.DemoApplication;
import com.obbero.helpbuild.datadroid.manager.PoCRequestManager;
import com.obbero.helpbuild.netError.NetworkErrorLog;
import com.obbero.helpbuild.util.StringUtil;
import com.obbero.helpbuild.util.ToastUtil;
import com.obbero.helpbuild.view.model.UserInfoBean;
import com.obbero.helpbuild.view.myview.SlipButton;

public class RegisterThreeActivity extends Activity implements View.OnClickListener,
		PoCRequestManager.OnRequestFinishedListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DemoApplication.getInstance().addActivity(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.register_three);
		initView();
	}

	public static RegisterThreeActivity instance;
	private EditText phone_et;
	private TextView tv_xieyi;
	private int mRequestId;
	private PoCRequestManager mRequestManager;
	private Button commit_btn;
	private RelativeLayout rl_black;
	private String password;
	private Intent bigIntent;
	private TextView call_tv;
	private String phone;
	private EditText name_et, nickname_et, company_et, duty_et, city_et;
	private SlipButton select_sbt;
	/**
	 * Profile visibility flag sent with the registration: "1" while the SlipButton is on, "0" when
	 * off, and "0" until the switch first changes.
	 */
	private String is_visible;

	private void initView() {
		bigIntent=getIntent();
		// Both extras are optional; a missing one leaves its field null.
		if (bigIntent.hasExtra("password")) {
			password=bigIntent.getStringExtra("password");
		}
		if (bigIntent.hasExtra("phone")) {
			phone=bigIntent.getStringExtra("phone");
		}
		mRequestManager = PoCRequestManager.from(this);
		instance = this;
		commit_btn = (Button) findViewById(R.id.commit_btn);
		rl_black = (RelativeLayout) findViewById(R.id.rl_black);
		name_et = (EditText) findViewById(R.id.name_et);
		nickname_et = (EditText) findViewById(R.id.nickname_et);
		company_et = (EditText) findViewById(R.id.company_et);
		duty_et = (EditText) findViewById(R.id.duty_et);
		city_et = (EditText) findViewById(R.id.city_et);
		phone_et = (EditText) findViewById(R.id.phone_et);
		call_tv = (TextView) findViewById(R.id.call_tv);
		select_sbt = (SlipButton) findViewById(R.id.select_sbt);
		// Prefilled with the number from the previous screen, but editable; onClick validates and
		// registers whatever the field holds at click time.
		phone_et.setText(phone);
		commit_btn.setOnClickListener(this);
		rl_black.setOnClickListener(this);
		tv_xieyi = (TextView) findViewById(R.id.tv_xieyi);
		tv_xieyi.setOnClickListener(this);
		is_visible = "0";
		select_sbt.SetOnChangedListener(new SlipButton.OnChangedListener() {
			@Override
			public void OnChanged(boolean CheckState) {
				if (CheckState) {
					is_visible = "1";
				} else {
					is_visible = "0";
				}
			}
		});
	}

	private String city;
	private String company;
	private String duty;
	private String name, nickname, ID, type;
	private String picture;
	private String lng;
	private String lat;

	@Override
	public void onClick(View v) {
		int vid = v.getId();
		switch (vid) {
		case R.id.rl_black:
			finish();
			break;
		case R.id.commit_btn:

			// The fields are read fresh on each click into member fields, which then feed the
			// register call.
			name = name_et.getText().toString();
			nickname = nickname_et.getText().toString();
			company = company_et.getText().toString();
			duty = duty_et.getText().toString();
			city = city_et.getText().toString();
			phone = phone_et.getText().toString();
			// Checks run in order: phone present, phone valid, name present, name at most six
			// characters. Each failure shows its own toast and stops there.
			if (!StringUtil.isEmpty(phone)) {
				if (StringUtil.isPhoneNumberValid(phone)) {
					if (!StringUtil.isEmpty(name)) {
						if (name.length() >= 0 && name.length() <= 6) {
							// Blank optional fields become empty strings before sending.
							if (StringUtil.isEmpty(nickname)) {
								nickname = "";
							}
							if (StringUtil.isEmpty(duty)) {
								duty = "";
							}
							if (StringUtil.isEmpty(city)) {
								city = "";
							}
							// When isEmpty reports the password empty, no request is sent and no
							// message is shown.
							if (!StringUtil.isEmpty(password)) {
								// The phone number serves as the account ID and is also passed in
								// two later positions. Type is fixed at "1", and location and
								// picture are sent empty.
								ID = phone;
								type = "1";
								lng = "";
								lat = "";
								picture = "";
								mRequestId = mRequestManager
										.register(ID, type, name, nickname,
												company, duty, city, lng, lat,
												picture, is_visible, phone,
												password, phone);

							}
						} else {
							ToastUtil.makeShortText(
									RegisterThreeActivity.this, "姓名不能大于6个字");
						}
					} else {
						Toast.makeText(RegisterThreeActivity.this, "请输入姓名",
								Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(RegisterThreeActivity.this, "手机号不合法",
							Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(RegisterThreeActivity.this, "手机号不合法",
						Toast.LENGTH_SHORT).show();
			}

			break;

		case R.id.tv_xieyi:
			Intent intent = new Intent(RegisterThreeActivity.this,
					XieYiActivity.class);
			startActivity(intent);
			break;

		}

	}

	@Override
	protected void onResume() {
		mRequestManager.addOnRequestFinishedListener(this);
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		mRequestManager.removeOnRequestFinishedListener(this);

		super.onDestroy();
	}

	/**
	 * Id of the device-token upload, compared against later results; it stays 0 until a
	 * registration succeeds.
	 */
	private int mSetDeviceTokenRequestId;

	@Override
	public void onRequestFinished(int requestId, int resultCode, Bundle payload) {
		// A resultCode of -1 marks a failed request: the payload's error type goes to
		// NetworkErrorLog, or a generic server-error toast shows when there is no payload.
		if (resultCode == -1) {
			if (payload != null) {
				int errorType = payload
						.getInt("com.foxykeep.datadroid.extras.error", -1);
				NetworkErrorLog.networkErrorOperate(
						getApplicationContext(), errorType);
			} else {
				Toast.makeText(RegisterThreeActivity.this, "服务器出错！",
						Toast.LENGTH_SHORT).show();
			}
			return;
		}
		if (mRequestId == requestId) {
			int state = payload.getInt("state");
			if (state == 1) {
				// Each user field comes back in the payload as a string under its own key.
				String data_id = payload.getString("id");
				String data_phone = payload.getString("phone");
				String data_logo_id = payload.getString("logo_id");
				String data_logo = payload.getString("logo");
				String data_token = payload.getString("token");
				String data_name = payload.getString("name");
				String data_nickname = payload.getString("nickname");
				String data_company = payload.getString("company");
				String data_duty = payload.getString("duty");
				String data_city = payload.getString("city");
				String data_lng = payload.getString("lng");
				String data_lat = payload.getString("lat");
				String data_is_vip = payload.getString("is_vip");
				String data_is_visible = payload.getString("is_visible");
				String data_rnumber = payload.getString("rnumber");
				// The user is kept twice: in memory through userSuccessLogin, and through
				// saveUserinfo into the preferences that getSP returns for typeone_sp.
				UserInfoBean.userSuccessLogin(data_id, data_token,
						data_logo_id, data_phone, data_logo, data_name,
						data_nickname, data_company, data_duty, data_city,
						data_lng, data_lat, data_is_vip, data_is_visible,
						data_rnumber);
				UserInfoBean.saveUserinfo(
						UserInfoBean.getSP(RegisterThreeActivity.this,
								UserInfoBean.typeone_sp), data_id, data_token,
						data_logo_id, data_phone, data_logo, data_name,
						data_nickname, data_company, data_duty, data_city,
						data_lng, data_lat, data_is_vip, data_is_visible,
						data_rnumber);
				DemoApplication.isAddMe = true;
				// Connects the client only when DemoApplication reports that it is not already
				// connected.
				if (!DemoApplication.isConnect) {
					DemoApplication.client.connect();
				}
				UserInfoBean.addMe(RegisterThreeActivity.this);
				// The activity finishes immediately below, so this token result may arrive after
				// the screen has gone, and the second branch may never run: the first login is
				// marked here.
				mSetDeviceTokenRequestId = mRequestManager.setDeviceToken(
						data_id, data_token, "");
				DemoApplication.isFristLogin = true;
				// Closes each earlier login or register screen still referenced by its static
				// field, then this one, and starts a fresh LoginActivity; null fields are skipped.
				if (LoginActivity.instance != null) {
					LoginActivity.instance.finish();
				}
				if (RegisterActivity.instance != null) {
					RegisterActivity.instance.finish();
				}
				if (RegisterTwoActivity.instance != null) {
					RegisterTwoActivity.instance.finish();
				}
				finish();
				Intent intent = new Intent(RegisterThreeActivity.this,
						LoginActivity.class);
				startActivity(intent);
			} else {
				// Shows the server's own message for a rejected registration.
				Toast.makeText(RegisterThreeActivity.this,
						payload.getString("message"), Toast.LENGTH_SHORT)
						.show();
			}
		}

		// Repeats the teardown from the register branch when the token result still reaches this
		// listener.
		if (mSetDeviceTokenRequestId == requestId) {

			int state = payload.getInt("state");
			if (state == 1) {
				if (LoginActivity.instance != null) {
					LoginActivity.instance.finish();
				}
				if (RegisterActivity.instance != null) {
					RegisterActivity.instance.finish();
				}
				if (RegisterTwoActivity.instance != null) {
					RegisterTwoActivity.instance.finish();
				}
				finish();
				Intent intent = new Intent(RegisterThreeActivity.this,
						LoginActivity.class);
				startActivity(intent);
				DemoApplication.isFristLogin = true;

			} else {
				Toast.makeText(RegisterThreeActivity.this,
						payload.getString("message"), Toast.LENGTH_SHORT)
						.show();
			}
		}

	}

}
