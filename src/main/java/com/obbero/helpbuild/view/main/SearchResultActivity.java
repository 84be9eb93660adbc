/*
 * Shows paged search results for a keyword and an optional tag taken from the launching Intent,
 * and opens an article screen for a tapped row. initView reads the stored user id and token and
 * asks PoCRequestManager for page 1. The manager later calls onRequestFinished with a request id,
 * which decides whether the reply replaces the list or is appended to it. Pull-to-refresh,
 * load-more and a return from the article screen with result data all reuse the same searchList
 * call, with page tracking the last page requested.
 */
package com.obbero.helpbuild.view.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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
import com.obbero.helpbuild.view.adapter.SearchResultListAdapter;
import com.obbero.helpbuild.view.model.UserInfoBean;
import com.obbero.helpbuild.view.myview.XListView;
import com.obbero.helpbuild.view.myview.XListView.IXListViewListener;

import java.util.ArrayList;
import java.util.HashMap;

import net.tsz.afinal.FinalBitmap;

public class SearchResultActivity extends Activity implements
		OnClickListener, OnItemClickListener,OnRequestFinishedListener,IXListViewListener{
	private RelativeLayout rl_black;
	/**
	 * Holds the payload rows, which onItemClick treats as HashMaps; it stays null until a
	 * first-page reply succeeds, and onLoadMore relies on that.
	 */
	private ArrayList list;
	private SearchResultListAdapter adapter;
	private LayoutInflater inflater;
	private FinalBitmap fb;
	private XListView listview;
	private String content;
	/**
	 * page is the last page requested. mRequestId marks a page-1 load whose reply replaces the
	 * list, and mLoadMoreRequestId marks an append.
	 */
	private int page,mLoadMoreRequestId,mRequestId;
	private Intent bigIntent;
	private PoCRequestManager mRequestManager;
	private String id,token;
	private String key,tag;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		DemoApplication.getInstance().addActivity(this);
		setContentView(R.layout.search_result);
		initView();
	}

	private void initView() {
		fb = FinalBitmap.create(this);
		bigIntent = getIntent();
		mRequestManager = PoCRequestManager.from(this);
		if (bigIntent.hasExtra("key")) {
			key = bigIntent.getStringExtra("key");
		}
		if (bigIntent.hasExtra("tag")) {
			tag = bigIntent.getStringExtra("tag");
		}
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		rl_black = (RelativeLayout) findViewById(R.id.rl_black);
		listview = (XListView) findViewById(R.id.listView1);
		page = 1;
        UserInfoBean.getUserInfo(this);
        id = UserInfoBean.id;
        token = UserInfoBean.token;
        // With no stored id or token, no request is sent and list stays null.
        if (!StringUtil.isEmpty(id)&&!StringUtil.isEmpty(token)) {
			mRequestId = mRequestManager.searchList(id,token,key,page+"",DemoApplication.lat,DemoApplication.lng,tag);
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
		Intent intent = new Intent(this ,ArticleDetailActivity.class);
		String news_id="",add_time="";
		// position 0 is the list header
		if (position > 0) {
			// The header shift maps tapped position 1 to list index 0; +"" turns a missing value
			// into the text "null" rather than a null extra.
			HashMap map = (HashMap) list.get(position -1);
			news_id = map.get("id")+"";
			add_time = map.get("add_time")+"";
			intent.putExtra("add_time", add_time+"");
			intent.putExtra("newpp_idd1", news_id+"");
			intent.putExtra("personal", "");
			intent.putExtra("news_id", map.get("creator_id")+"");
			intent.putExtra("fid", map.get("creator_id")+"");
			intent.putExtra("userlog", "");
		}
		// onActivityResult checks request code 100 to reload the results; a tap on the header
		// still opens the screen, only without extras.
		startActivityForResult(intent, 100);
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A return that carries no result Intent leaves the list as it is.
		if (data!=null) {
			switch (requestCode) {
			case 100:
				page = 1;
				if (!StringUtil.isEmpty(id)&&!StringUtil.isEmpty(token)) {
					mRequestId = mRequestManager.searchList(id,token,key,page+"",DemoApplication.lat,DemoApplication.lng,tag);
				}
				break;
			default:
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	protected void onResume() {
		// Replies reach this activity only while it is registered, which lasts until onDestroy.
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
		// -1 is the failure path: the indicators stop, and a failed load-more undoes its increment
		// so the same page is asked for next time.
		if (resultCode==-1) {
			stopXlistview();
			if (requestId==mLoadMoreRequestId) {
				page--;
			}
			if (payload!=null) {
	             // The error type defaults to -1 when the key is absent; with no payload at all, a
	             // generic server-error toast is shown.
	             int errorType = payload.getInt("com.foxykeep.datadroid.extras.error", -1);
	             NetworkErrorLog.networkErrorOperate(getApplicationContext(), errorType);
			}else{
				Toast.makeText(SearchResultActivity.this, "服务器出错！", Toast.LENGTH_SHORT).show();
			}
		}else{
			// A first-page reply replaces list and builds a new adapter, so a refresh drops the
			// appended pages; a state other than 1 shows the server message and keeps the old
			// list.
			if (mRequestId==requestId) {
				int state = payload.getInt("state");
				stopXlistview();
				if (state == 1) {
					list = payload.getParcelableArrayList("list");
					adapter = new SearchResultListAdapter(this, list, fb);
					listview.setAdapter(adapter);
					if (list.size()==0) {
						Toast.makeText(SearchResultActivity.this, "暂无数据", Toast.LENGTH_SHORT).show();
					}
				}else{
					Toast.makeText(SearchResultActivity.this, payload.getString("message"), Toast.LENGTH_SHORT).show();
				}
			}
			// Checked separately rather than with else; a reply whose id matches neither field is
			// ignored.
			if (mLoadMoreRequestId==requestId) {
				int state = payload.getInt("state");
				stopXlistview();
				if (state == 1) {
					ArrayList newlist = payload.getParcelableArrayList("list");
					// Example: after page 3 is requested, an empty or missing list sets page back
					// to 2, so the next pull asks for page 3 again.
					if (newlist!=null&&newlist.size()>0) {
						list.addAll(newlist);
						adapter.notifyDataSetChanged();
					}else{
						page--;
						Toast.makeText(SearchResultActivity.this, "没有更多数据了", Toast.LENGTH_SHORT).show();
					}
				}else{
					page--;
					Toast.makeText(SearchResultActivity.this, payload.getString("message"), Toast.LENGTH_SHORT).show();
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
			mRequestId = mRequestManager.searchList(id,token,key,page+"",DemoApplication.lat,DemoApplication.lng,tag);
		}
	}
	@Override
	public void onLoadMore() {
		// Without a first page there is nothing to add to, so the first page is loaded instead.
		if (list==null) {
			onRefresh();
			return;
		}
		// Incremented before sending, so the request carries the next page, e.g. 2 after the
		// first.
		page++;
		if (!StringUtil.isEmpty(id)&&!StringUtil.isEmpty(token)) {
			mLoadMoreRequestId = mRequestManager.searchList(id,token,key,page+"",DemoApplication.lat,DemoApplication.lng,tag);
		}
	}

}
