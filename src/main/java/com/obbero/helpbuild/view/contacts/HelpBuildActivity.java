/*
 * Shows a customer-support chat whose history is a list of maps with "type", "content" and "time"
 * keys. The list is loaded from a per-user file in onCreate and written back under the same file
 * name in onDestroy. When no saved history exists, a single type "1" greeting is seeded, and its
 * wording depends on DemoApplication.isFristLogin. Send checks the text and the network, then
 * submits it with PoCRequestManager.addHelp. Only when onRequestFinished gets state 1 for that
 * request id is the text appended, and a fixed reply follows three seconds later through the
 * handler.
 */
package com.obbero.helpbuild.view.contacts;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.obbero.helpbuild.R;
import com.obbero.helpbuild.chatuidemo.DemoApplication;
import com.obbero.helpbuild.datadroid.manager.PoCRequestManager;
import com.obbero.helpbuild.netError.NetworkErrorLog;
import com.obbero.helpbuild.util.ObjectUtils;
import com.obbero.helpbuild.util.StringUtil;
import com.obbero.helpbuild.view.adapter.HelpBuildAdapter;
import com.obbero.helpbuild.view.model.UserInfoBean;

import java.util.ArrayList;
import java.util.HashMap;

public class HelpBuildActivity extends Activity implements PoCRequestManager.OnRequestFinishedListener {
	private EditText et_sendmessage;
	private TextView tv_send;
	private ListView listview;
	private String content;
	private ImageView back_btn;
	
	/**
	 * Holds the last automatic reply map that the handler received.
	 */
	private HashMap map02;
	private PoCRequestManager mRequestManager;
	/**
	 * Id of the last addHelp request; onRequestFinished ignores success results with any other id.
	 */
	private int mRequestId;
	/**
	 * Shared with the adapter; type "1" marks support-side entries, type "2" the user's own text,
	 * and time is epoch milliseconds.
	 */
	private ArrayList<HashMap> messages;
	private HelpBuildAdapter adapter;
	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		DemoApplication.getInstance().addActivity(this);
		setContentView(R.layout.helpbuild_chat);
		initView();
		addListener();
		String id2 = UserInfoBean.getUserInfo(this).getId();
		// For example, user id "42" gives "42addHelp.out"; onDestroy builds the same name from
		// UserInfoBean.id, so both must refer to the same user.
		String path2 = id2 + "addHelp" + ".out";
		// A null result means there is no saved history, so a new list is started with one
		// greeting.
		messages = (ArrayList<HashMap>) ObjectUtils.readObject(path2);
		if (messages == null) {
			messages = new ArrayList<HashMap>();
			HashMap map = new HashMap();
			map.put("type", "1");
			if (!DemoApplication.isFristLogin) {
				map.put("content", "欢迎再次使用帮筑，我是帮筑客服，帮筑app第一版正式上线啦，大家在使用过程中有任何问题或者建议都可以直接给我留言哦o(∩_∩)o");
			}else{
				map.put("content", "欢迎使用帮筑，我是帮筑客服，帮筑app第一版正式上线啦，大家在使用过程中有任何问题或者建议都可以直接给我留言哦o(∩_∩)o");
			}
			map.put("time",System.currentTimeMillis());
			messages.add(map);
		}
		adapter = new HelpBuildAdapter(this, messages);
		listview.setAdapter(adapter);
		// Scrolls to the newest entry; with the seeded list of one entry this is position 0.
		listview.setSelection(messages.size() - 1);
	}
	/**
	 * Appends the user's text as a type "2" entry at once; the caller refreshes the list. A
	 * background thread then waits 3000 ms and hands a type "1" reply to the handler.
	 */
	public void addMessage(String content) {
		new Thread() {
			public void run() {
				try {
					sleep(3000);
					HashMap map01 = new HashMap(); 
					map01.put("type", "1");
					map01.put("content", "谢谢你的反馈");
					map01.put("time",System.currentTimeMillis());
					Message msg = new Message();
					msg.obj = map01;
					msg.what = 200;
					// Passing the map through the handler moves the list change onto the thread
					// that created the handler, where the adapter and ListView may be touched.
					handler.sendMessage(msg);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}.start();
		HashMap mapp = new HashMap();
		mapp.put("type", "2");
		mapp.put("content", content);
		mapp.put("time",System.currentTimeMillis());
		messages.add(mapp);
	}
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// Code 200 carries the delayed reply; any other code only refreshes the adapter.
			if (200 == msg.what) {
				map02 = (HashMap) msg.obj;
				messages.add(map02);
				adapter.notifyDataSetChanged(messages);
				listview.setSelection(messages.size() - 1);
				
			} else {
				adapter.notifyDataSetChanged();
			}
			super.handleMessage(msg);
		}
	};
	private void initView() {
		mRequestManager=PoCRequestManager.from(this);
		et_sendmessage = (EditText) findViewById(R.id.et_sendmessage);
		tv_send = (TextView) findViewById(R.id.tv_send);
		listview = (ListView) findViewById(R.id.listview);
		back_btn = (ImageView)findViewById(R.id.back_btn);
	}
	private void addListener() {
		tv_send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
				inputMethodManager.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);
				// Kept in a field because onRequestFinished appends this text only after the
				// server accepts it.
				content = et_sendmessage.getText().toString();
				if(StringUtil.isEmpty(content)){
					StringUtil.ToastTool(HelpBuildActivity.this, "内容不能为空");
				}else{
					if(StringUtil.isNetworkConnected(HelpBuildActivity.this)){
						mRequestId = mRequestManager.addHelp(UserInfoBean.id, UserInfoBean.token, content);
					}else {
						StringUtil.ToastTool(HelpBuildActivity.this, "没有网络！！");
					}
				}
			}
		});
		back_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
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
		String id2 = UserInfoBean.id;
		String path2 = id2+"addHelp"+ ".out";
		// Saves the whole list, including the greeting and replies, so the next onCreate restores
		// the conversation.
		ObjectUtils.fileSave(HelpBuildActivity.this, messages, path2);
		mRequestManager.removeOnRequestFinishedListener(this);
		super.onDestroy();
	}
	@Override
	public void onRequestFinished(int requestId, int resultCode, Bundle payload) {
		// Result code -1 means the request failed; the error type under the datadroid extras key
		// is passed to NetworkErrorLog, and a missing payload produces a generic server-error
		// toast.
		if (resultCode == -1) {
			if(payload!=null){
				int errorType = payload.getInt("com.foxykeep.datadroid.extras.error", -1);
				NetworkErrorLog.networkErrorOperate(getApplicationContext(), errorType);
			}else{
				Toast.makeText(this, "服务器出错！", Toast.LENGTH_SHORT).show();
			}
			
		}else{
			 if(mRequestId==requestId){
				 int state = payload.getInt("state");
				 // The input is cleared only on state 1, so a refused message stays in the field
				 // for another try.
				 if(state==1){
					 addMessage(content);
					 adapter.notifyDataSetChanged(messages);
					 listview.setSelection(messages.size() - 1);
					 et_sendmessage.setText("");
				 }else{
					 Toast.makeText(this,payload.getString("message"), Toast.LENGTH_SHORT).show();
				 }
			 }
		 }
	}
}
