/*
 * Shows a text fetched from the server. onCreate requests it with getStatement right after the
 * views are found, and onRequestFinished puts the returned content into tv_content. When the state
 * is not 1, it shows the server's message instead. The title-bar back area closes the screen.
 */
package com.obbero.helpbuild.view.login;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obbero.helpbuild.R;
import com.obbero.helpbuild.chatuidemo.DemoApplication;
import com.obbero.helpbuild.datadroid.manager.PoCRequestManager;
import com.obbero.helpbuild.netError.NetworkErrorLog;

public class XieYiActivity extends Activity implements PoCRequestManager.OnRequestFinishedListener {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DemoApplication.getInstance().addActivity(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.xie_yi);
		initView();
		addListener();
		// Must run after initView, which creates mRequestManager; the listener itself is added
		// later, in onResume.
		mRequestId=mRequestManager.getStatement();
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initView() {
		mRequestManager = PoCRequestManager.from(this);
		rl_title_back = (RelativeLayout) findViewById(R.id.rl_title_back);
		tv_content = (TextView) findViewById(R.id.tv_content);
	}

	private void addListener() {
		rl_title_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	private RelativeLayout rl_title_back;
	private TextView tv_content;
	private PoCRequestManager mRequestManager;
	private int mRequestId;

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
				Toast.makeText(XieYiActivity.this, "服务器出错！",
						Toast.LENGTH_SHORT).show();
			}
			return;
		}
		// Only the result of the statement request is used; all others are ignored.
		if (mRequestId == requestId)

		{

			int state = payload.getInt("state");
			if (state == 1) {
				tv_content.setText(payload.getString("content"));
			} else {
				Toast.makeText(XieYiActivity.this, payload.getString("message"),
						Toast.LENGTH_SHORT).show();
			}

		}
		
	}
}
