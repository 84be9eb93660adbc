/*
 * Shows the signed-in user's comments in a list and lets the user open the article a comment
 * belongs to or delete a comment. Setup reads the stored user id and token, sends one comment-list
 * request through the shared request manager and binds an adapter over an initially empty list.
 * Results come back through onRequestFinished, which tells requests apart by comparing the
 * returned id with mRequestId and mUnSetCommentId. The adapter calls myClick with a type code: 0
 * opens the article detail, and 2 asks for confirmation and then sends the delete.
 */
package com.obbero.helpbuild.view.mine;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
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
import com.obbero.helpbuild.view.adapter.MyCommentAdapter;
import com.obbero.helpbuild.view.main.ArticleDetailActivity;
import com.obbero.helpbuild.view.model.UserInfoBean;

import java.util.ArrayList;
import java.util.HashMap;

import net.tsz.afinal.FinalBitmap;

public class MyCommentActivity extends Activity implements View.OnClickListener,
		PoCRequestManager.OnRequestFinishedListener, Myclick {
	private ImageView back_btn;
	private ListView listview;
	private MyCommentAdapter adapter;
	private String id, token, lat, lng;
	private ArrayList list;
	private FinalBitmap fb;
	private PoCRequestManager mRequestManager;
	/**
	 * Ids returned by the request manager, kept so each finished result can be matched to the call
	 * that started it.
	 */
	private int mRequestId, mUnSetCommentId;
	private String add_time, news_id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DemoApplication.getInstance().addActivity(MyCommentActivity.this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.my_comment);
		// initView sends the request before initData creates list and adapter; onRequestFinished
		// uses both, and it only receives results once onResume has added the listener.
		initView();
		initData();
	}

	/**
	 * 初始化适配器数据
	 */
	private void initData() {
		list = new ArrayList();
		adapter = new MyCommentAdapter(MyCommentActivity.this, list,this);
		listview.setAdapter(adapter);
	}

	private void initView() {
		fb = FinalBitmap.create(MyCommentActivity.this);
		mRequestManager = PoCRequestManager.from(this);
		listview = (ListView) findViewById(R.id.listView1);
		back_btn = (ImageView) findViewById(R.id.back_btn);
		back_btn.setOnClickListener(this);
		// Fills UserInfoBean's static fields, which are read on the next two lines.
		UserInfoBean.getUserInfo(this);
		id = UserInfoBean.id;
		token = UserInfoBean.token;
		// Without both an id and a token no request is sent, and the list stays empty.
		if (!StringUtil.isEmpty(id) && !StringUtil.isEmpty(token)) {
			mRequestId = mRequestManager.IComments(id, token, DemoApplication.lat,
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
		// Added on every resume but removed only in onDestroy, so results still reach the activity
		// while it is paused.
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
		// A result code of -1 marks a failed request; the error type comes from the payload, or is
		// -1 when the key is absent, and NetworkErrorLog handles it.
		if (resultCode == -1) {
			// There was an error during the request
			if (payload != null) {
				// We try to get the error if there is one, to notify it to the
				// user
				int errorType = payload.getInt("com.foxykeep.datadroid.extras.error", -1);
				NetworkErrorLog.networkErrorOperate(getApplicationContext(),
						errorType); // 错误处理
			} else {
				Toast.makeText(MyCommentActivity.this, "服务器出错！", Toast.LENGTH_SHORT)
						.show();
			}
		} else {
			// Both ids start at 0, so until a delete is sent a result matching mRequestId also
			// matches mUnSetCommentId.
			if (mRequestId == requestId) {
				int state = payload.getInt("state");
				// A state of 1 means success; any other state shows the server's message instead.
				if (state == 1) {
					ArrayList newlist = payload.getParcelableArrayList("list");
					if (newlist != null && newlist.size() > 0) {
						// Items are appended, not replacing earlier ones; a missing or empty list
						// changes nothing.
						list.addAll(newlist);
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(MyCommentActivity.this,
							payload.getString("message"), Toast.LENGTH_SHORT)
							.show();
				}
			}
			if (mUnSetCommentId == requestId) {
				int state = payload.getInt("state");
				if (state == 1) {
					Toast.makeText(MyCommentActivity.this, "删除成功",
							Toast.LENGTH_LONG).show();
					// A successful delete closes the screen instead of reloading the list.
					finish();
				} else {
					Toast.makeText(MyCommentActivity.this, "删除失败",
							Toast.LENGTH_LONG).show();
				}
			}

		}
	}

	@Override
	public void myClick(View v, int type) {
		switch (type) {
		case 0:
			// TODO 跳转详情页
			Intent intent = new Intent(MyCommentActivity.this,
					ArticleDetailActivity.class);
			// The clicked view's tag is cast to HashMap, so any other tag type throws
			// ClassCastException here.
			HashMap map = (HashMap) v.getTag();
			Log.i("000000", map + "");
			if (map.containsKey("id")) {
				// String concatenation turns a null value into the text "null" rather than
				// throwing.
				news_id = map.get("id") + "";
				intent.putExtra("newpp_idd1", news_id);
				intent.putExtra("news_id", map.get("creator_id") + "");
				intent.putExtra("newpp_idd1", news_id);
				intent.putExtra("fid", news_id);
			}
			if (map.containsKey("add_time")) {
				intent.putExtra("isfriend", "no");
				intent.putExtra("userlog", "");
				Log.i("4564654645", map.get("user_id") + "");
			}
			// This activity does not override onActivityResult, so request code 100 has no effect
			// here.
			startActivityForResult(intent, 100);
			break;
		case 2:
			// TODO 删除
			final HashMap mapdel = (HashMap) v.getTag();
			new AlertDialog.Builder(MyCommentActivity.this)
					.setTitle("删除")
					.setMessage("确定删除吗？")
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {

								}
							})
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {

									// The comment id to delete is the "id" of the first entry in
									// the item's "comments" list; an empty list throws, and a
									// missing key means no request is sent.
									if (mapdel.containsKey("comments")) {
										String delid = ((HashMap) ((ArrayList) mapdel
												.get("comments")).get(0)).get("id") + "";

										mUnSetCommentId = mRequestManager
												.unSetComment(id, token,
														delid);

									}
								}
							}).show();
			break;

		default:
			break;
		}
	}
}
