/*
 * Shows paged results of a user search for the keyword from the launching Intent, and opens a
 * profile screen for a tapped row. initView reads the stored id and token and sends a page-1
 * searchUser request. onRequestFinished matches the returned request id to decide whether the
 * reply replaces the list or is appended to it. Pull-to-refresh and load-more reuse the same call,
 * and page is rolled back when a load-more fails.
 */
package com.obbero.helpbuild.view.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.obbero.helpbuild.R;
import com.obbero.helpbuild.chatuidemo.DemoApplication;
import com.obbero.helpbuild.datadroid.manager.PoCRequestManager;
import com.obbero.helpbuild.datadroid.manager.PoCRequestManager.OnRequestFinishedListener;
import com.obbero.helpbuild.netError.NetworkErrorLog;
import com.obbero.helpbuild.util.StringUtil;
import com.obbero.helpbuild.view.adapter.SearchResultUserListAdapter;
import com.obbero.helpbuild.view.mine.OtherInfoActivity;
import com.obbero.helpbuild.view.model.UserInfoBean;
import com.obbero.helpbuild.view.myview.XListView;
import com.obbero.helpbuild.view.myview.XListView.IXListViewListener;

import java.util.ArrayList;
import java.util.HashMap;

import net.tsz.afinal.FinalBitmap;

public class SearchResultUserActivity extends Activity implements
		OnClickListener, OnItemClickListener,OnRequestFinishedListener,IXListViewListener{
	private RelativeLayout rl_black;
	/**
	 * Holds the payload rows, read as HashMaps by onItemClick; it stays null until a first-page
	 * reply succeeds, which onLoadMore checks.
	 */
	private ArrayList list;
	private SearchResultUserListAdapter adapter;
	private LayoutInflater inflater;
	private FinalBitmap fb;
	private XListView listview;
	private String content;
	/**
	 * page is the last page requested; mRequestId marks a replacing page-1 load, and
	 * mLoadMoreRequestId marks an append.
	 */
	private int page,mLoadMoreRequestId,mRequestId;
	private Intent bigIntent;
	private PoCRequestManager mRequestManager;
	private String id,token;
	private String key;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		DemoApplication.getInstance().addActivity(this);
		setContentView(R.layout.search_user);
		initView();
	}

	private void initView() {
		fb = FinalBitmap.create(this);
		bigIntent = getIntent();
		mRequestManager = PoCRequestManager.from(this);
		if (bigIntent.hasExtra("key")) {
			key = bigIntent.getStringExtra("key");
		}
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		rl_black = (RelativeLayout) findViewById(R.id.rl_black);
		listview = (XListView) findViewById(R.id.listView1);
		page = 1;
        UserInfoBean.getUserInfo(this);
        id = UserInfoBean.id;
        token = UserInfoBean.token;
        if (!StringUtil.isEmpty(id)&&!StringUtil.isEmpty(token)) {
			// searchUser takes the page after the coordinates and the token last; it is skipped
			// when the id or token is empty.
			mRequestId = mRequestManager.searchUser(id,key,DemoApplication.lat,DemoApplication.lng,page+"",token);
		}
		rl_black.setOnClickListener(this);
		listview.setOnItemClickListener(this);
		listview.setXListViewListener(this);
		listview.setPullLoadEnable(true);
		listview.setPullRefreshEnable(true);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.rl_black:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(this ,OtherInfoActivity.class);
		String user_id="",add_time="",phone="";
		// position 0 is the list header
		if (position > 0) {
			// The header shift maps tapped position 1 to list index 0; each value goes through
			// +"", so a missing key sends the text "null".
			HashMap map = (HashMap) list.get(position -1);
			Log.i("fdfddd",map+"");
			String index = "";
			user_id = map.get("user_id")+"";
			if (map.containsKey("flag")) {
				index = map.get("flag")+"";
			}
			intent.putExtra("fid", user_id);
			intent.putExtra("add_time", map.get("add_time")+"");
			intent.putExtra("newpp_idd1", user_id);
			intent.putExtra("personal", "");
			intent.putExtra("news_id", user_id);
			intent.putExtra("userlog", "");
			phone = map.get("phone")+"";
			intent.putExtra("phone", phone);
		}
		
		// Started without a request code, so returning from the profile never reloads this list.
		startActivity(intent);
	}
	
	
	
	@Override
	protected void onResume() {
		// Replies arrive only while this activity is registered, which lasts until onDestroy.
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
		// -1 is the failure path: the indicators stop, and a failed load-more decrements page so
		// the same page is retried.
		if (resultCode==-1) {
			stopXlistview();
			if (requestId==mLoadMoreRequestId) {
				page--;
			}
			if (payload!=null) {
	             int errorType = payload.getInt("com.foxykeep.datadroid.extras.error", -1);
	             NetworkErrorLog.networkErrorOperate(getApplicationContext(), errorType);
			}else{
				Toast.makeText(SearchResultUserActivity.this, "服务器出错！", Toast.LENGTH_SHORT).show();
			}
		}else{
			// A first-page reply replaces list and its adapter, dropping any appended pages; a
			// state other than 1 shows the server message and keeps the old rows.
			if (mRequestId==requestId) {
				int state = payload.getInt("state");
				stopXlistview();
				if (state == 1) {
					list = payload.getParcelableArrayList("list");
					adapter = new SearchResultUserListAdapter(this, list, fb);
					listview.setAdapter(adapter);
					if (list.size()==0) {
						Toast.makeText(SearchResultUserActivity.this, "暂无数据", Toast.LENGTH_SHORT).show();
					}
				}else{
					Toast.makeText(SearchResultUserActivity.this, payload.getString("message"), Toast.LENGTH_SHORT).show();
				}
			}
			// Checked on its own, so a reply matching neither id changes nothing.
			if (mLoadMoreRequestId==requestId) {
				int state = payload.getInt("state");
				stopXlistview();
				if (state == 1) {
					ArrayList newlist = payload.getParcelableArrayList("list");
					// Example: if page 4 was requested and the reply is empty, page returns to 3
					// and the next pull asks for page 4 again.
					if (newlist!=null&&newlist.size()>0) {
						list.addAll(newlist);
						adapter.notifyDataSetChanged();
					}else{
						page--;
						Toast.makeText(SearchResultUserActivity.this, "没有更多数据了", Toast.LENGTH_SHORT).show();
					}
				}else{
					page--;
					Toast.makeText(SearchResultUserActivity.this, payload.getString("message"), Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
	public void stopXlistview(){
		listview.stopLoadMore();
		listview.stopRefresh();
	}
	@Override
	public void onRefresh() {
		page = 1;
		if (!StringUtil.isEmpty(id)&&!StringUtil.isEmpty(token)) {
			mRequestId = mRequestManager.searchUser(id,key,DemoApplication.lat,DemoApplication.lng,page+"",token);
		}
	}
	@Override
	public void onLoadMore() {
		// Without a first page there is nothing to add to, so the first page is loaded instead.
		if (list==null) {
			onRefresh();
			return;
		}
		// Raised before sending, so the request names the next page.
		page++;
		if (!StringUtil.isEmpty(id)&&!StringUtil.isEmpty(token)) {
			mLoadMoreRequestId = mRequestManager.searchUser(id,key,DemoApplication.lat,DemoApplication.lng,page+"",token);
		}
	}

}
