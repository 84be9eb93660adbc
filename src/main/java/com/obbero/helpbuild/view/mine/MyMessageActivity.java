/*
 * Lists messages for the signed-in user and opens an article's detail or another user's page when
 * an item is tapped. initView reads the stored id and token and sends one newsInfo request.
 * initData then binds an adapter over an empty list together with the image loader.
 * onRequestFinished appends the returned items only when the result id matches mRequestId. The
 * adapter calls myClick with type 0 to open the article detail with its id and publish time, or
 * type 1 to open OtherInfoActivity.
 */
package com.obbero.helpbuild.view.mine;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.obbero.helpbuild.Myclick;
import com.obbero.helpbuild.R;
import com.obbero.helpbuild.chatuidemo.DemoApplication;
import com.obbero.helpbuild.datadroid.manager.PoCRequestManager;
import com.obbero.helpbuild.netError.NetworkErrorLog;
import com.obbero.helpbuild.util.StringUtil;
import com.obbero.helpbuild.view.adapter.MyMessageAdapter;
import com.obbero.helpbuild.view.main.ArticleDetailActivity;
import com.obbero.helpbuild.view.model.UserInfoBean;

import java.util.ArrayList;
import java.util.HashMap;

import net.tsz.afinal.FinalBitmap;

public class MyMessageActivity extends Activity implements View.OnClickListener,
		PoCRequestManager.OnRequestFinishedListener, Myclick {
	private ImageView back_btn;
	private ListView listview;
	private MyMessageAdapter adapter;
	private String id, token, lat, lng;
	private ArrayList list;
	private FinalBitmap fb;
	private PoCRequestManager mRequestManager;
	/**
	 * The only request id tracked; results for any other id are ignored in the success branch.
	 */
	private int mRequestId;
	private String add_time, new_id;
	private String fid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DemoApplication.getInstance().addActivity(MyMessageActivity.this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.my_message);
		initView();
		initData();
	}

	/**
	 * 初始化适配器数据
	 */
	private void initData() {
		list = new ArrayList();
		// fb is created in initView, which runs first, so the adapter receives a non-null image
		// loader.
		adapter = new MyMessageAdapter(MyMessageActivity.this, list, fb,this);
		listview.setAdapter(adapter);
	}

	private void initView() {
		fb = FinalBitmap.create(MyMessageActivity.this);
		mRequestManager = PoCRequestManager.from(this);
		listview = (ListView) findViewById(R.id.listView1);
		back_btn = (ImageView) findViewById(R.id.back_btn);
		back_btn.setOnClickListener(this);
		UserInfoBean.getUserInfo(this);
		id = UserInfoBean.id;
		token = UserInfoBean.token;
		// With an empty id or token no request is made and the list stays empty.
		if (!StringUtil.isEmpty(id) && !StringUtil.isEmpty(token)) {
			mRequestId = mRequestManager.newsInfo(id, token, DemoApplication.lat,
					DemoApplication.lng);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			// TODO 返回
			finish();
			break;

		default:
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
		// A result code of -1 marks failure; the error type is read from the payload, or is -1
		// when absent, and passed to NetworkErrorLog.
		if (resultCode == -1) {
			// There was an error during the request
			if (payload != null) {
				// We try to get the error if there is one, to notify it to the
				// user
				int errorType = payload.getInt("com.foxykeep.datadroid.extras.error", -1);
				NetworkErrorLog.networkErrorOperate(getApplicationContext(),
						errorType); // 错误处理
			} else {
				Toast.makeText(MyMessageActivity.this, "服务器出错！",
						Toast.LENGTH_SHORT).show();
			}
		} else {
			if (mRequestId == requestId) {
				int state = payload.getInt("state");
				if (state == 1) {
					ArrayList newlist = payload.getParcelableArrayList("list");
					if (newlist != null && newlist.size() > 0) {
						// New items are added after existing ones; a null or empty list leaves the
						// view as it is.
						list.addAll(newlist);
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(MyMessageActivity.this,
							payload.getString("message"), Toast.LENGTH_SHORT)
							.show();
				}
			}

		}
	}

	@Override
	public void myClick(View v, int type) {
		switch (type) {
		case 0:
			// TODO 跳转详情页
			Intent intent = new Intent(MyMessageActivity.this,
					ArticleDetailActivity.class);
			HashMap map = (HashMap) v.getTag();
			if (map.containsKey("id")) {
				// toString throws if the key is present but its value is null.
				new_id = map.get("id").toString();
				intent.putExtra("newpp_idd1", new_id);
			}
			if (map.containsKey("add_time")) {
				add_time = map.get("add_time").toString();
				intent.putExtra("add_time", add_time); // 发布时间
			}
			// Request code 100 is not handled by an onActivityResult here, so the detail screen's
			// result is ignored.
			startActivityForResult(intent, 100);

			break;
		case 1:
			// No extras are passed, so the same screen opens whichever item was tapped.
			Intent intent2 = new Intent(MyMessageActivity.this,
					OtherInfoActivity.class);
			startActivity(intent2);
			break;

		default:
			break;
		}

	}
}
