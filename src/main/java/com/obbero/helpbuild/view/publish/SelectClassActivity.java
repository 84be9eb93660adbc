/*
 * Shows a list of twelve fixed category labels and hands the tapped label back to the screen that
 * started it. A tap returns the label in the "content" extra with result code 100 and closes the
 * screen. The back button closes without a result. A listener on the shared request manager stays
 * registered from onResume until onDestroy. A successful response carrying this screen's request
 * id appends each returned name to the list and rebuilds the adapter.
 */
package com.obbero.helpbuild.view.publish;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.obbero.helpbuild.R;
import com.obbero.helpbuild.chatuidemo.DemoApplication;
import com.obbero.helpbuild.datadroid.manager.PoCRequestManager;
import com.obbero.helpbuild.netError.NetworkErrorLog;
import com.obbero.helpbuild.view.model.UserInfoBean;

import java.util.ArrayList;
import java.util.HashMap;

public class SelectClassActivity extends Activity implements PoCRequestManager.OnRequestFinishedListener{

	
	private ImageView back_btn;
	private ListView lv_content;
	private PoCRequestManager mRequestManager;
	/**
	 * Holds the labels behind the adapter, so its order decides which label each tapped position
	 * returns.
	 */
	private ArrayList arrayList;
	private String id;
	private String token;
	private ArrayAdapter<String> adapter;
	/**
	 * Compared with the id of each finished request; only a matching id is handled in
	 * onRequestFinished.
	 */
	private int mRequestId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DemoApplication.getInstance().addActivity(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.publish_select_class);
		initView();
		addListener();
	}

	private void initView() {
		mRequestManager = PoCRequestManager.from(this);
		lv_content = (ListView) findViewById(R.id.lv_content);
		back_btn = (ImageView) findViewById(R.id.back_btn);
		// Loads the stored user into UserInfoBean's static fields, which must happen before id and
		// token are read below.
		UserInfoBean.getUserInfo(SelectClassActivity.this);
		id = UserInfoBean.id;
		token = UserInfoBean.token;
		arrayList = new ArrayList<String>();
		arrayList.add("标");
		arrayList.add("材");
		arrayList.add("工");
		arrayList.add("才");
		arrayList.add("展");
		arrayList.add("钱");
		arrayList.add("盘");
		arrayList.add("活");
		arrayList.add("讯");
		arrayList.add("企");
		arrayList.add("需");
		arrayList.add("问");
		adapter = new ArrayAdapter<String>(SelectClassActivity.this,R.layout.select_class_item,R.id.tv_name,arrayList);
		lv_content.setAdapter(adapter);
	}
	private void addListener(){
		lv_content.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position indexes arrayList directly, so tapping the third row returns the third
				// label.
				String content = arrayList.get(position).toString();
				Intent data = new Intent();
				data.putExtra("content", content);
				// The caller reads the label from the "content" extra; TabPublishActivity keeps it
				// as the post's category.
				setResult(100, data);
				finish();
			}
		});
		back_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// No result is set here, so the caller gets no data and keeps its previous
				// category.
				finish();
			}
		});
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
		// A result code of -1 marks a failed request; the error type is read from the payload when
		// one is present. Failures of requests this screen did not start are left to their screens.
		if(resultCode == -1 && mRequestId == requestId){	
			if(payload != null){
				int errorType = payload.getInt("com.foxykeep.datadroid.extras.error", -1);
				NetworkErrorLog.networkErrorOperate(getApplicationContext(), errorType);
			}else{
				Toast.makeText(this, "服务器出错！", Toast.LENGTH_SHORT).show();
			}
			return;
		}
		// A success (state 1) appends each map's "name" after the fixed labels and rebuilds the
		// adapter; any other state shows the server's message.
		if(mRequestId == requestId)
		{
			int state = payload.getInt("state");
			if(state == 1){
				ArrayList list = payload.getParcelableArrayList("list");
				for (int i = 0; i < list.size(); i++) {
					HashMap map = (HashMap) list.get(i);
					// Concatenating with an empty string turns a missing name into the text "null"
					// instead of throwing.
					arrayList.add(""+map.get("name"));
				}
				adapter = new ArrayAdapter<String>(SelectClassActivity.this,R.layout.select_class_item,R.id.tv_name,arrayList);
				lv_content.setAdapter(adapter);
			}else{
				Toast.makeText(this, payload.getString("message"), Toast.LENGTH_SHORT).show();
			}
		}
	}
	

}
