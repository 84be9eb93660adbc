/*
 * Lists pending friend requests. initView reads the user id and token and, if both are non-empty,
 * starts a newFriends request; its result builds a NewFriendAdapter over the returned list of
 * maps. The adapter calls myClick back with code 1 to accept a request (beVerify) or code 2 to
 * delete it (delVerify). onRequestFinished tells results apart by request id, and an accepted
 * request opens OtherInfoActivity for the sender. Leaving through the back button or the back key
 * sets result code 100.
 */
package com.obbero.helpbuild.view.contacts;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.obbero.helpbuild.R;
import com.obbero.helpbuild.chatuidemo.DemoApplication;
import com.obbero.helpbuild.datadroid.manager.PoCRequestManager;
import com.obbero.helpbuild.netError.NetworkErrorLog;
import com.obbero.helpbuild.util.StringUtil;
import com.obbero.helpbuild.view.adapter.NewFriendAdapter;
import com.obbero.helpbuild.view.mine.OtherInfoActivity;
import com.obbero.helpbuild.view.model.UserInfoBean;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 新的朋友
 *
 */
public class NewFriendActivity extends Activity implements View.OnClickListener ,PoCRequestManager.OnRequestFinishedListener,NewFriendAdapter.MyClicker{
	
	private ListView lv_content;
	private ImageView back_btn;
	private PoCRequestManager mRequestManager;
	/**
	 * Id of the newFriends request whose result fills the list.
	 */
	private int mRequestId;
	private String token;
	private String id;
	private NewFriendAdapter adapter;
	/**
	 * List of request maps from the server, shared with the adapter; myClick removes rows from it.
	 */
	private ArrayList arrayList;
	/**
	 * The "from_id" of the last accepted request, kept so the beVerify result can open that user's
	 * profile.
	 */
	private String fid;
	private int mDelVerifyId;
	private int mBeVerifyId;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DemoApplication.getInstance().addActivity(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.new_friend);
		initView();
		addListener();
	}
	private void initView() {
		mRequestManager = PoCRequestManager.from(this);
		lv_content = (ListView) findViewById(R.id.lv_content);
		back_btn = (ImageView) findViewById(R.id.back_btn);
		UserInfoBean.getUserInfo(this);
		id = UserInfoBean.id;
		token= UserInfoBean.token;
		// With no id or token no request is sent, so no adapter is set and the list stays empty.
		if(!StringUtil.isEmpty(id)&&!StringUtil.isEmpty(token)){
			mRequestId = mRequestManager.newFriends(id, token);
		}
	}

	private void addListener() {
		back_btn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			Intent data=new Intent();
			// Result code 100 with an empty intent tells the caller that this screen was left.
			setResult(100,data);
			finish();
			break;
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key sets the same result as the back button; super.onKeyDown then performs the
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent data=new Intent();
			setResult(100,data);
			finish();
		}
		return super.onKeyDown(keyCode, event);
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
		if (resultCode == -1) {
			if(payload!=null){
				int errorType = payload.getInt("com.foxykeep.datadroid.extras.error", -1);
				NetworkErrorLog.networkErrorOperate(getApplicationContext(), errorType);
			}else{
				Toast.makeText(this, "服务器出错！", Toast.LENGTH_SHORT).show();
			}
		} else {
			// Each request id is checked separately, so one result is compared against both the
			// list request and the accept request.
			if (mRequestId == requestId) {
				int state = payload.getInt("state");
				if (state == 1) {
					// A new adapter is built over the received list, which replaces any earlier
					// one.
					arrayList = payload.getParcelableArrayList("list");
					adapter = new NewFriendAdapter(this, arrayList,this);
					lv_content.setAdapter(adapter);
				} else {
					Toast.makeText(this, payload.getString("message"), Toast.LENGTH_SHORT).show();
				}
			} 
			if (mBeVerifyId == requestId){
				int state = payload.getInt("state");
				if (state == 1) {
					Toast.makeText(this,"已添加", Toast.LENGTH_SHORT).show();
					Intent intent = new Intent(this,OtherInfoActivity.class);
					intent.putExtra("fid",fid);
					startActivity(intent);
				} else {
					Toast.makeText(this, payload.getString("message"), Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
	@Override
	public void myClick(View v, int position) {
		// The position argument serves as an action code from the adapter: 1 accepts and 2
		// deletes.
		switch (position) {
		case 1: {
			// The row's map is stored in the view tag, and rows without an "id" key are ignored.
			HashMap map1 = (HashMap)v.getTag();	
			if(map1.containsKey("id")){
				// Concatenating with "" turns any stored value into a string, for example Integer
				// 7 becomes "7".
				fid = ""+map1.get("from_id");				
				String tid=""+map1.get("id");
				// The row is removed before the server answers, so the list updates at once
				// whatever the outcome.
				arrayList.remove(map1);
				mBeVerifyId = mRequestManager.beVerify(id, token, tid);
				adapter.notifyDataSetChanged(arrayList);
			}
			break;
		}
		case 2: {
			HashMap map2 = (HashMap)v.getTag();	
			if(map2.containsKey("id")){
				String tid=""+map2.get("id");
				arrayList.remove(map2);
				mDelVerifyId = mRequestManager.delVerify(id, token, tid);
				adapter.notifyDataSetChanged(arrayList);
			}
			break;
		}
		}
		
	}	
}
