/*
 * Shows the text from the "msg" extra in a dialog-styled screen, and the OK button just finishes
 * it. A missing extra gives null, so the message view shows nothing.
 */
package com.obbero.helpbuild.chatuidemo.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.obbero.helpbuild.R;

/**
 * 对话框样式的提示界面，显示传入的msg
 */
public class AlertDialog extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alert_dialog);
		TextView alert_message = (TextView) findViewById(R.id.alert_message);
		alert_message.setText(getIntent().getStringExtra("msg"));
		Button btn_ok = (Button) findViewById(R.id.btn_ok);
		btn_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
