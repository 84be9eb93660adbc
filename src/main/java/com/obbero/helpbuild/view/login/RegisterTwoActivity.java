/*
 * Second registration step, started with a phone extra: takes a verification code and a password
 * typed twice, and checks the code against the server. On success it passes the phone and password
 * on to RegisterThreeActivity. onClick does all the validation before calling checkCode, and
 * onRequestFinished matches the result by mRequestId. The static instance lets
 * RegisterThreeActivity close this screen after registration.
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
import android.widget.Toast;

import com.obbero.helpbuild.R;
import com.obbero.helpbuild.chatuidemo.DemoApplication;
import com.obbero.helpbuild.datadroid.manager.PoCRequestManager;
import com.obbero.helpbuild.netError.NetworkErrorLog;
import com.obbero.helpbuild.util.StringUtil;

public class RegisterTwoActivity extends Activity implements View.OnClickListener,
		PoCRequestManager.OnRequestFinishedListener {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DemoApplication.getInstance().addActivity(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.register_two);
		initView();
	}

	public static RegisterTwoActivity instance;
	private Button get_code_btn;
	private int mRequestId;
	private PoCRequestManager mRequestManager;
	private String phone;
	private EditText code_et;
	private String password;
	private EditText password_et;
	private RelativeLayout rl_black;
	private Intent bigIntent;
	private EditText passwordtwo_et;
	/**
	 * Code as typed, captured again on each click.
	 */
	private String code;

	private void initView() {
		instance = this;
		bigIntent = getIntent();
		mRequestManager = PoCRequestManager.from(this);
		// Without the extra, phone stays null.
		if (bigIntent.hasExtra("phone")) {
			phone = bigIntent.getStringExtra("phone");
		}
		get_code_btn = (Button) findViewById(R.id.get_code_btn);
		rl_black = (RelativeLayout) findViewById(R.id.rl_black);
		code_et = (EditText) findViewById(R.id.code_et);
		password_et = (EditText) findViewById(R.id.password_et);
		passwordtwo_et = (EditText) findViewById(R.id.passwordtwo_et);

		get_code_btn.setOnClickListener(this);
		rl_black.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		int vid = v.getId();
		switch (vid) {

		case R.id.rl_black:
			finish();
			break;
		// This button sends checkCode for the typed code; no code is requested from this screen.
		case R.id.get_code_btn:
			if (StringUtil.isNetworkConnected(RegisterTwoActivity.this)) {
				// When phone is empty nothing happens and no message is shown.
				if (!StringUtil.isEmpty(phone)) {
					code = code_et.getText().toString();
					String firstPassword = password_et.getText().toString();
					// Holds the confirmation entry. It is used only after it has been found equal
					// to the first entry, so the value passed on is the confirmed password.
					password = passwordtwo_et.getText().toString();
					if (!StringUtil.isEmpty(code)) {
						if (!StringUtil.isEmpty(firstPassword)) {
							// Checks run in order: code present, password present, at least six
							// characters, no Chinese per StringUtil.isChinese, then both entries
							// equal. For example, "abc12" fails the length check before the
							// entries are compared.
							if (firstPassword.length() >= 6) {

								if (!StringUtil.isChinese(firstPassword)) {
									if (firstPassword.equals(password)) {
										mRequestId = mRequestManager
												.checkCode(phone, code);
									} else {
										Toast.makeText(
												RegisterTwoActivity.this,
												"两次密码不一致", Toast.LENGTH_SHORT)
												.show();
									}
								} else {
									Toast.makeText(RegisterTwoActivity.this,
											"密码不能是中文!", Toast.LENGTH_SHORT)
											.show();
								}

							} else {
								Toast.makeText(RegisterTwoActivity.this,
										"密码不能小于6位", Toast.LENGTH_SHORT).show();
							}

						} else {
							Toast.makeText(RegisterTwoActivity.this, "请输入密码",
									Toast.LENGTH_SHORT).show();
						}

					} else {
						Toast.makeText(RegisterTwoActivity.this, "验证码不能为空",
								Toast.LENGTH_SHORT).show();
					}
				}
			} else {
				Toast.makeText(RegisterTwoActivity.this, "请连接网络",
						Toast.LENGTH_SHORT).show();
			}

			break;
		}

	}

	@Override
	protected void onResume() {
		// Stays added until onDestroy, so this screen also receives results while
		// RegisterThreeActivity is on top; it ignores those whose id differs from mRequestId.
		mRequestManager.addOnRequestFinishedListener(this);
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		mRequestManager.removeOnRequestFinishedListener(this);

		super.onDestroy();
	}

	@Override
	public void onRequestFinished(int requestId, int resultCode, Bundle payload) {
		// A resultCode of -1 marks a failure: the payload's error type goes to NetworkErrorLog, or
		// a generic toast shows when there is no payload.
		if (resultCode == -1) {
			if (payload != null) {
				int errorType = payload
						.getInt("com.foxykeep.datadroid.extras.error", -1);
				NetworkErrorLog.networkErrorOperate(
						getApplicationContext(), errorType);
			} else {
				Toast.makeText(RegisterTwoActivity.this, "服务器出错！",
						Toast.LENGTH_SHORT).show();
			}
			return;
		}

		if (mRequestId == requestId)

		{

			int state = payload.getInt("state");
			// A state of 1 means the code was accepted; any other state shows the server's message
			// and keeps the user here.
			if (state == 1) {
				Intent intent = new Intent(RegisterTwoActivity.this,
						RegisterThreeActivity.class);
				intent.putExtra("password", password);
				intent.putExtra("phone", phone);
				startActivity(intent);
			} else {
				Toast.makeText(RegisterTwoActivity.this,
						payload.getString("message"), Toast.LENGTH_SHORT)
						.show();
			}
		}
	}
}
