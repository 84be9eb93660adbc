/*
 * Lets the user reset a forgotten password by phone in two requests sent through the shared
 * request manager: one asks for a verification code and one submits phone, code and new password.
 * Both replies arrive in onRequestFinished, which matches the returned request id against the id
 * saved when each request was sent. A successful code reply starts a 30-second countdown that
 * locks the code button and shows the seconds left. A successful reset closes the screen. The
 * listener is added in onResume and removed in onDestroy, where the countdown is also cancelled.
 */
package com.obbero.helpbuild.view.login;

import android.app.Activity;
import android.os.Bundle;
import android.os.CountDownTimer;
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

public class FindPasswordActivity extends Activity implements View.OnClickListener,
		PoCRequestManager.OnRequestFinishedListener {
	private RelativeLayout rl_black;
	private Button commit_btn, get_code_btn;
	/**
	 * Created once in initView and started only when the server confirms that a code was sent.
	 */
	private TimeCount timeCount;
	private String phone;
	private EditText phone_et;
	private EditText code_et;
	private EditText password_et;
	private String code;
	private String password;
	private PoCRequestManager mRequestManager;
	/**
	 * Request ids used to route replies. Both start at 0 until a request is sent.
	 */
	private int mRequestId, mGetNewPwdRequestId;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DemoApplication.getInstance().addActivity(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.find_password);
		initView();

	}

	private void initView() {
		mRequestManager = PoCRequestManager.from(this);
		commit_btn = (Button) findViewById(R.id.commit_btn);
		rl_black = (RelativeLayout) findViewById(R.id.rl_black);
		// Runs 30000 ms with a tick every 1000 ms. onTick divides by 1000 with integer division,
		// so a tick at 29950 ms left shows 29.
		timeCount = new TimeCount(30000, 1000);
		get_code_btn = (Button) findViewById(R.id.get_code_btn);
		phone_et = (EditText) findViewById(R.id.phone_et);
		code_et = (EditText) findViewById(R.id.code_et);
		password_et = (EditText) findViewById(R.id.password_et);
		rl_black.setOnClickListener(this);
		commit_btn.setOnClickListener(this);
		get_code_btn.setOnClickListener(this);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_black:
			finish();
			break;
		case R.id.get_code_btn:
			phone = phone_et.getText().toString();
			// An empty or malformed number only shows a toast and sends nothing.
			if (StringUtil.isEmpty(phone)
					|| !StringUtil.isPhoneNumberValid(phone))
				Toast.makeText(this, "手机号码不合法", Toast.LENGTH_SHORT).show();
			else {
				// The id is kept so the reply can be recognised later. The countdown waits for the
				// server's success state rather than starting on this click.
				mRequestId = mRequestManager.getPwdCode(phone);
			}
			break;
		case R.id.commit_btn:
			code= code_et.getText().toString();
			phone = phone_et.getText().toString();
			password = password_et.getText().toString();
			// Checks run in order and stop at the first failure: code present, valid phone,
			// password present, at least 6 characters, not Chinese. With a valid code and phone,
			// the password "abc12" fails the length check.
			if(StringUtil.isEmpty(code))
				Toast.makeText(this, "请输入验证码", Toast.LENGTH_SHORT).show();
			else if (StringUtil.isEmpty(phone)
					|| !StringUtil.isPhoneNumberValid(phone))
				Toast.makeText(this, "手机号码不合法", Toast.LENGTH_SHORT).show();
			else if(StringUtil.isEmpty(password))
				Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
			else if(password.length()<6)
				Toast.makeText(this, "密码不能小于6位", Toast.LENGTH_SHORT).show();
			else if(StringUtil.isChinese(password))
				Toast.makeText(this, "密码不能是中文!", Toast.LENGTH_SHORT).show();
			else{
				mGetNewPwdRequestId = mRequestManager.getNewPwd(phone,code, password);
			}
		default:
			break;
		}

	}

	@Override
	protected void onResume() {
		// Registration happens on every resume; removal happens only in onDestroy.
		mRequestManager.addOnRequestFinishedListener(this);
		super.onResume();
	}

	protected void onDestroy() {
		mRequestManager.removeOnRequestFinishedListener(this);
		timeCount.cancel();
		super.onDestroy();

	}

	@Override
	public void onRequestFinished(int requestId, int resultCode, Bundle payload) {
		// A resultCode of -1 means the request failed. With a payload, the error code stored under
		// the datadroid error key (default -1) goes to the network error handler; without one, a
		// generic server-error toast is shown.
		if (resultCode == -1) {
			if (null != payload) {
				int errorCode = payload.getInt("com.foxykeep.datadroid.extras.error",
						-1);
				NetworkErrorLog.networkErrorOperate(getApplicationContext(),
						errorCode);
				return;
			} else
				Toast.makeText(FindPasswordActivity.this, "服务器出错！",
						Toast.LENGTH_SHORT).show();

		} else {
			// Two independent ifs, so each reply is tested against both stored ids. A state of 1
			// means success; otherwise the server's message is shown.
			if (mRequestId == requestId) {
				int state = payload.getInt("state");
				if (state == 1) {
					timeCount.start();
					Toast.makeText(this, "已发送", Toast.LENGTH_SHORT).show();
				} else
					Toast.makeText(this, payload.getString("message"),
							Toast.LENGTH_SHORT).show();
			}
			if(mGetNewPwdRequestId == requestId){
				int state = payload.getInt("state");
				if (state == 1) {
					Toast.makeText(this, "修改成功", Toast.LENGTH_SHORT).show();
						finish();
				} else
					Toast.makeText(this, payload.getString("message"),
							Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * An inner, non-static class, so its callbacks can reach get_code_btn directly.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			get_code_btn.setText("重新发送");
			get_code_btn.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			// The button stays unclickable until onFinish restores it with retry text.
			get_code_btn.setClickable(false);
			get_code_btn.setText(millisUntilFinished / 1000 + "秒后");
		}
	}
}
