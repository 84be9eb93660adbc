/*
 * Collects a phone number, asks the server to send a verification code to it, then on submit
 * checks the typed code with the server and, when it passes, opens RegisterThreeActivity with the
 * password and phone. Each click in onClick starts a request through the shared PoCRequestManager.
 * The results come back to onRequestFinished, which tells them apart by the ids stored in
 * mRequestId (code sent) and mRequestIdyzm (code checked). A successful send starts a one-second
 * Timer whose ticks post update_thread to the main thread to count the button label down from 60.
 */
package com.obbero.helpbuild.view.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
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

import java.util.Timer;
import java.util.TimerTask;

/**
 * 注册第一次进入的界面
 */
public class RegisterActivity extends Activity implements View.OnClickListener,
		PoCRequestManager.OnRequestFinishedListener {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DemoApplication.getInstance().addActivity(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.register);
		initView();
	}

	/**
	 * Set in initView so RegisterThreeActivity can finish this screen once registration succeeds;
	 * cleared in onDestroy.
	 */
	public static RegisterActivity instance;
	private EditText phone_et;
	private Button get_code_btn;
	/**
	 * Id returned by getCode, compared in onRequestFinished to recognise the code-sent result.
	 */
	private int mRequestId;
	/**
	 * Id returned by checkCode, compared in onRequestFinished to recognise the code-check result.
	 */
	private int mRequestIdyzm;
	private PoCRequestManager mRequestManager;
	/**
	 * Number captured when the code is requested; this value, not the field text at submit time,
	 * is what gets passed to RegisterThreeActivity.
	 */
	private String phone;
	private EditText code_et;
	private Timer mTimer;
	private EditText password_et;
	private Button submit;
	private Intent intent;
	private RelativeLayout rl_black;

	private void initView() {
		instance = this;
		mRequestManager = PoCRequestManager.from(this);
		phone_et = (EditText) findViewById(R.id.phone_et);
		code_et = (EditText) findViewById(R.id.code_et);
		submit = (Button) findViewById(R.id.register_submit);
		password_et = (EditText) findViewById(R.id.password_et);
		get_code_btn = (Button) findViewById(R.id.get_code_btn);
		rl_black = (RelativeLayout) findViewById(R.id.rl_black);

		get_code_btn.setOnClickListener(this);
		rl_black.setOnClickListener(this);

		submit.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		int vid = v.getId();
		switch (vid) {

		case R.id.rl_black:
			finish();
			break;
		case R.id.register_submit:
			Toast.makeText(RegisterActivity.this, "正在加载请稍后", Toast.LENGTH_LONG)
					.show();
			if (!StringUtil.isEmpty(phone_et.getText().toString())
					&& !StringUtil.isEmpty(code_et.getText().toString())
					&& !StringUtil.isEmpty(password_et.getText().toString())) {
				if (StringUtil.isNetworkConnected(RegisterActivity.this)) {
					Toast.makeText(RegisterActivity.this, "正在加载请稍后",
							Toast.LENGTH_LONG).show();
					// Disabled so the check cannot be sent twice while waiting; onRequestFinished
					// enables it again when any result arrives.
					submit.setEnabled(false);
					mRequestIdyzm = mRequestManager.checkCode(phone_et.getText()
							.toString(), code_et.getText().toString());
				} else {
					Toast.makeText(RegisterActivity.this, "请检查网络连接",
							Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(RegisterActivity.this, "请核对您的信息",
						Toast.LENGTH_SHORT).show();
			}

			break;

		case R.id.get_code_btn:
			if (StringUtil.isNetworkConnected(RegisterActivity.this)) {
				phone = phone_et.getText().toString();
				if (!StringUtil.isEmpty(phone)) {
					if (StringUtil.isPhoneNumberValid(phone)) {
						// Only a non-empty number that passes isPhoneNumberValid reaches the
						// server; both failures show the same message.
						mRequestId = mRequestManager.getCode(phone);
					} else {
						Toast.makeText(RegisterActivity.this, "手机号不合法",
								Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(RegisterActivity.this, "手机号不合法",
							Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(RegisterActivity.this, "请连接网络",
						Toast.LENGTH_SHORT).show();
			}

			break;
		}

	}

	@Override
	protected void onResume() {
		// Added on resume but removed only in onDestroy, so results still arrive while the next
		// screen covers this one.
		mRequestManager.addOnRequestFinishedListener(this);
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		mRequestManager.removeOnRequestFinishedListener(this);
		// The timer exists only if a code was sent successfully at least once.
		if (mTimer != null) {
			mTimer.cancel();
		}
		// Clears the static reference only if no newer instance has replaced it.
		if (instance == this) {
			instance = null;
		}

		super.onDestroy();
	}

	/**
	 * Seconds left in the resend countdown; the timer thread decrements it, and update_thread
	 * reads and resets it on the main thread.
	 */
	private int cur = 60;
	/**
	 * Created on the main thread, so runnables posted from the Timer thread run where views may be
	 * touched.
	 */
	private Handler handler = new Handler();

	@Override
	public void onRequestFinished(int requestId, int resultCode, Bundle payload) {
		// Runs for every result, so the submit button comes back whether the check passed, failed
		// or errored.
		submit.setEnabled(true);
		// A resultCode of -1 marks a failed request: the payload's error type goes to
		// NetworkErrorLog, and a missing payload gets a generic server-error toast.
		if (resultCode == -1) {
			if (payload != null) {
				int errorType = payload
						.getInt("com.foxykeep.datadroid.extras.error", -1);
				NetworkErrorLog.networkErrorOperate(
						getApplicationContext(), errorType);
			} else {
				Toast.makeText(RegisterActivity.this, "服务器出错！",
						Toast.LENGTH_SHORT).show();
			}
			return;
		}

		// The two id checks are independent, and a result matching neither is ignored.
		if (mRequestId == requestId) {

			int state = payload.getInt("state");
			if (state == 1) {
				// Example: the label reads 60 and the button is locked; the first timer tick comes
				// one second later and then one each second.
				get_code_btn.setText(cur + "");

				Toast.makeText(RegisterActivity.this, "发送成功",
						Toast.LENGTH_SHORT).show();
				get_code_btn.setEnabled(false);
				mTimer = new Timer();
				// count down once per second on the UI thread
				mTimer.schedule(new TimerTask() {

					@Override
					public void run() {
						handler.post(update_thread);
						cur--;
					}
				}, 1000, 1000);
			} else {
				Toast.makeText(RegisterActivity.this,
						payload.getString("message"), Toast.LENGTH_SHORT)
						.show();
			}
		}
		if (mRequestIdyzm == requestId) {

			int state = payload.getInt("state");
			if (state == 1) {
				intent = new Intent(RegisterActivity.this,
						RegisterThreeActivity.class);
				intent.putExtra("password", password_et.getText().toString());
				intent.putExtra("phone", phone);
				startActivity(intent);
			} else {
				Toast.makeText(RegisterActivity.this,
						payload.getString("message"), Toast.LENGTH_SHORT)
						.show();
			}
		}

	}

	Runnable update_thread = new Runnable() {

		public void run() {
			// Once cur drops below zero, the timer stops, the button is unlocked and relabelled,
			// and cur goes back to 60 so the next send starts counting from 60 again.
			if (cur < 0) {
				mTimer.cancel();
				get_code_btn.setText("获取验证码");
				get_code_btn.setEnabled(true);
				cur = 60;
			} else {
				get_code_btn.setText(cur + "秒");
			}

		}
	};
}
