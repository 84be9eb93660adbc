/*
 * Screen for requesting personal and business certification. On creation it asks the server for
 * any certification already on file and fills the four inputs from the reply; the commit button
 * checks the inputs and sends them with setVip. Both requests go through the shared
 * PoCRequestManager, and onRequestFinished tells the replies apart by the ids kept in mRequestId
 * and mGetBIZBId.
 */
package com.obbero.helpbuild.view.mine;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obbero.helpbuild.R;
import com.obbero.helpbuild.chatuidemo.DemoApplication;
import com.obbero.helpbuild.datadroid.manager.PoCRequestManager;
import com.obbero.helpbuild.netError.NetworkErrorLog;
import com.obbero.helpbuild.util.StringUtil;
import com.obbero.helpbuild.view.model.UserInfoBean;

/**
 * 会员中心主界面
 */
public class MemberActivity extends Activity implements View.OnClickListener,PoCRequestManager.OnRequestFinishedListener {

	private ImageView back_btn;
	private TextView commit_btn;
	private PoCRequestManager mRequestManager;
	private String id;
	private String token;
	private int mRequestId;
	private EditText uid_et;
	private EditText content_et;
	private String content;
	private String UID,bid;
	private EditText uid_two_et;
	private EditText content_et_two;
	private String business_content;
	private int mGetBIZBId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DemoApplication.getInstance().addActivity(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.member_two);

		initView();

		// Loads the stored login into UserInfoBean's static id and token before they are read;
		// without both of them no prefill request is made.
		UserInfoBean.getUserInfo(this);
		id = UserInfoBean.id;
		token = UserInfoBean.token;
		if(!StringUtil.isEmpty(id) && !StringUtil.isEmpty(token)){
			mGetBIZBId = mRequestManager.getBIZB(id, token);
		}
	}

	private void initView() {
		mRequestManager = PoCRequestManager.from(this);
		content_et = (EditText) findViewById(R.id.content_et);
		uid_et = (EditText) findViewById(R.id.uid_et);
		back_btn = (ImageView) findViewById(R.id.back_btn);
		commit_btn = (TextView) findViewById(R.id.commit_btn);
		back_btn.setOnClickListener(this);
		commit_btn.setOnClickListener(this);
		uid_two_et = (EditText) findViewById(R.id.uid_two_et);
		content_et_two = (EditText) findViewById(R.id.content_et_two);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.commit_btn://提交按钮
			content = content_et.getText().toString();
			UID = uid_et.getText().toString();
			bid = uid_two_et.getText().toString();
			business_content = content_et_two.getText() + "";

			
			// These two checks reject the form only when both ID fields are blank or both
			// descriptions are blank; the pair checks below then require each filled half to have
			// its partner.
			if(StringUtil.isEmpty(UID) && StringUtil.isEmpty(bid)){
				Toast.makeText(this, "请输入内容", Toast.LENGTH_SHORT).show();
				return;
			}
			if(StringUtil.isEmpty(content) && StringUtil.isEmpty(business_content)){
				Toast.makeText(this, "请输入内容", Toast.LENGTH_SHORT).show();
				return;
			}
			
			//个人认证
			if(!StringUtil.isEmpty(UID)){
				// isCard decides whether the ID number is well formed; a filled but malformed
				// number is refused before the description is checked.
				if(!StringUtil.isCard(UID)){
					Toast.makeText(this, "身份证号格式不对", Toast.LENGTH_SHORT).show();
					return;
				}
				if(StringUtil.isEmpty(content)){
					Toast.makeText(this, "个人业务说明不能为空", Toast.LENGTH_SHORT).show();
					return;
				}
			}
			// For example, a valid UID with content, plus blank bid and business_content, passes
			// every check and submits the personal pair with blank business fields, while content
			// with a blank UID stops at the prompt for an ID number.
			if(!StringUtil.isEmpty(content)){
				if(StringUtil.isEmpty(UID)){
					Toast.makeText(this, "请输入身份证号", Toast.LENGTH_SHORT).show();
					return;
				}
				if(!StringUtil.isCard(UID)){
					Toast.makeText(this, "身份证号格式不对", Toast.LENGTH_SHORT).show();
					return;
				}
			}
			//企业认证
			if(!StringUtil.isEmpty(bid)){
				if(StringUtil.isEmpty(business_content)){
					Toast.makeText(this, "企业业务说明不能为空", Toast.LENGTH_SHORT).show();
					return;
				}
			}
			if(!StringUtil.isEmpty(business_content)){
				if(StringUtil.isEmpty(bid)){
					Toast.makeText(this, "请输入执照编码", Toast.LENGTH_SHORT).show();
					return;
				}
			}
			
			//上传
			UserInfoBean.getUserInfo(this);
			// The login is read again at submit time; if no id or token is stored, the click ends
			// here without sending anything.
			id = UserInfoBean.id;
			token = UserInfoBean.token;
			if(!StringUtil.isEmpty(id) && !StringUtil.isEmpty(token)){
				mRequestId = mRequestManager.setVip(id, token, content, UID, bid, business_content);
			}
			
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
	@Override
	public void onRequestFinished(int requestId, int resultCode, Bundle payload) {
		// -1 marks a failed request; the error code the request library puts in the payload goes
		// to NetworkErrorLog, and a missing payload gets a generic server-error toast instead.
		if (resultCode == -1) {

			if (payload != null) {
				int error = payload.getInt("com.foxykeep.datadroid.extras.error", -1);
				NetworkErrorLog.networkErrorOperate(
						getApplicationContext(), error);
			} else {
				Toast.makeText(this, "服务器出错！", Toast.LENGTH_SHORT).show();
			}
		} else {
			if(mRequestId == requestId){
				int state = payload.getInt("state");
				// State 1 means the submission was accepted: the caller gets RESULT_OK with VIP
				// set to true and this screen closes; otherwise the server's message is shown and
				// the form stays open.
				if(state == 1){
					Intent intent = new Intent();
					intent.putExtra("VIP" ,true);
					setResult(RESULT_OK, intent);
					finish();
				}else{
					Toast.makeText(this, payload.getString("message"), Toast.LENGTH_SHORT).show();
					
				}
			}
			if(mGetBIZBId == requestId){
				int state = payload.getInt("state");
				if(state == 1){
					// The stored values overwrite both the fields and the inputs, so anything
					// typed before this reply arrives is replaced.
					UID = payload.getString("ID_number");
					content = payload.getString("content");
					bid = payload.getString("business_license");
					business_content = payload.getString("business_content");
					content_et.setText(content);
					uid_et.setText(UID);
					uid_two_et.setText(bid);
					content_et_two.setText(business_content);
				}else{
					Toast.makeText(this, payload.getString("message"), Toast.LENGTH_SHORT).show();
					
				}
			}
		}
	}
}
