/*
 * Lists the user's favourited posts in a pull-to-refresh XListView, paged from the server through
 * IEnshrine with the app-wide coordinates. list holds the rows as HashMaps, and state_list holds
 * one Boolean per row marking whether that row is expanded. Both lists are replaced on a refresh,
 * grown together on load more and shrunk together on unfavourite, and the adapter is told after
 * each change. onRequestFinished matches replies against mRequestId and mMoreLoadId, and page
 * holds the last page requested.
 */
package com.obbero.helpbuild.view.mine;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.Toast;

import com.obbero.helpbuild.R;
import com.obbero.helpbuild.chatuidemo.DemoApplication;
import com.obbero.helpbuild.datadroid.manager.PoCRequestManager;
import com.obbero.helpbuild.interfac.ListItemClickHelp;
import com.obbero.helpbuild.netError.NetworkErrorLog;
import com.obbero.helpbuild.util.StringUtil;
import com.obbero.helpbuild.view.adapter.MyCollectAdapter;
import com.obbero.helpbuild.view.main.ArticleDetailActivity;
import com.obbero.helpbuild.view.model.UserInfoBean;
import com.obbero.helpbuild.view.myview.XListView;

import java.util.ArrayList;
import java.util.HashMap;

import net.tsz.afinal.FinalBitmap;

public class MyCollectActivity extends Activity implements ListItemClickHelp, View.OnClickListener, PoCRequestManager.OnRequestFinishedListener, XListView.IXListViewListener{

	private PoCRequestManager mRequestManager;
	private ImageView back_btn;
	private FinalBitmap fb;
	private XListView listview;
	/**
	 * Stays null until the first page arrives; onLoadMore checks this and falls back to a refresh.
	 */
	private ArrayList list;
	private MyCollectAdapter adapter;
	private String id,token;
	private int mRequestId;
	private int page;
	private int mMoreLoadId;
	/**
	 * Parallel to list: index i says whether row i is expanded, and after an expand click only one
	 * entry is true.
	 */
	private ArrayList<Boolean> state_list;
	private int mUnIEnshrineId;
	private String lng;
	private String lat;
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DemoApplication.getInstance().addActivity(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.my_collect);
		
		initView();
	}
	
	
	
	private void initView() {
		mRequestManager = PoCRequestManager.from(this);
		fb =  FinalBitmap.create(this);
		listview = (XListView) findViewById(R.id.listView1);
		back_btn = (ImageView) findViewById(R.id.back_btn);
		back_btn.setOnClickListener(this);
		
		page = 1;
		//请求数据
		UserInfoBean.getUserInfo(this);
		id = UserInfoBean.id;
		token = UserInfoBean.token;
		if(!StringUtil.isEmpty(id) && !StringUtil.isEmpty(token)){
			// Without a stored id and token nothing is requested, and the list stays empty.
			mRequestId = mRequestManager.IEnshrine(id, token, DemoApplication.lat, DemoApplication.lng, page +"");
		}
		state_list = new ArrayList<Boolean>();
		
		listview.setXListViewListener(this);
		listview.setPullLoadEnable(true);
		listview.setPullRefreshEnable(true);
	
	}
	
	
	@Override
	public void onClick(int position, int id_btn) {
		switch (id_btn) {
		case 0:
			// Only the tapped row ends up true, so with three rows and position 1 the states
			// become false, true, false.
			for (int i = 0; i < state_list.size(); i++) {
				if(i != position){
					state_list.set(i, false);
				}else{
					state_list.set(i, true);
				}
			}
			adapter.notifyDataSetChanged(list, state_list);
			break;
		case 1:
			HashMap map = (HashMap) list.get(position);
			String news_id = map.get("id") + "";
			// The row is removed from both lists at once, before the server replies, so list and
			// state_list stay the same length.
			mUnIEnshrineId = mRequestManager.unSetEnshrine(id, token, news_id);
			list.remove(position);
			state_list.remove(position);
			adapter.notifyDataSetChanged(list, state_list);
			break;
		case 2:
			if(state_list.get(position)){
				state_list.set(position, false);
				adapter.notifyDataSetChanged(list, state_list);
			}else{
				HashMap map1 = (HashMap) list.get(position);
				Log.i("dsd", map1+"");
				 news_id = map1.get("id") + "";
				Intent intent = new Intent(this, ArticleDetailActivity.class);							
				String add_time = map1.get("add_time") + "";
				intent.putExtra("add_time", add_time);
				intent.putExtra("userlog", "no");
				// The post's creator_id is sent under the news_id extra, and the post id under
				// newpp_idd1.
				intent.putExtra("news_id", map1.get("creator_id") + "");
				intent.putExtra("newpp_idd1", news_id);
				intent.putExtra("isfriend", "no");
				
				// Request code 100 makes onActivityResult reload page 1 when the detail screen
				// returns with an Intent.
				startActivityForResult(intent,100);
			}
			break;

		default:
			break;
		}

	}

	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		
		// A return with no Intent triggers no reload.
		if(data != null){
			switch (requestCode) {
			case 100:
				page = 1;
				if(!StringUtil.isEmpty(id) && !StringUtil.isEmpty(token)){
					mRequestId = mRequestManager.IEnshrine(id, token, DemoApplication.lat, DemoApplication.lng, page +"");
				}
				break;

			default:
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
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
		if (resultCode == -1) {
			stopXlistview();
			// A failed load more is asked again on the next pull.
			if (mMoreLoadId == requestId) {
				page--;
			}
			if (payload != null) {
				int error = payload.getInt("com.foxykeep.datadroid.extras.error", -1);
				NetworkErrorLog.networkErrorOperate(
						getApplicationContext(), error);
			} else {
				Toast.makeText(this, "服务器出错！", Toast.LENGTH_SHORT).show();
			}
		} else {
			// A first-page reply rebuilds the adapter and resets state_list to one false per row,
			// which collapses every row.
			if (mRequestId == requestId) {
				int state = payload.getInt("state");
				stopXlistview();
				if (state == 1) {
					list = payload.getParcelableArrayList("list");
					state_list.clear();
					for (int i = 0; i < list.size(); i++) {
						state_list.add(false);
					}
					adapter = new MyCollectAdapter(this, list, state_list, fb, this);
					listview.setAdapter(adapter);
					
				} else {
					Toast.makeText(this, payload.getString("message"), Toast.LENGTH_SHORT).show();
				}
			}
			
			if(mMoreLoadId == requestId){
				int state = payload.getInt("state");
				stopXlistview();
				if(state == 1){
					ArrayList newlist = payload.getParcelableArrayList("list");
					// An empty page only shows a toast; page is not lowered, so the next pull asks
					// for the page after it.
					if(newlist.size() == 0){
						Toast.makeText(this, "没有更多数据", Toast.LENGTH_SHORT).show();
					}
					ArrayList<Boolean> newstate_list = new ArrayList<Boolean>();
					list.addAll(newlist);
					for (int i = 0; i < newlist.size(); i++) {
						newstate_list.add(false);
					}
					// New rows are appended to both lists with collapsed states, so existing rows
					// keep their index and expansion.
					state_list.addAll(newstate_list);
					adapter.notifyDataSetChanged();
					
				}else{
					// A refused load more is undone like a failed one: with page 3 requested, page
					// drops back to 2, so the next pull asks for 3 again.
					page--;
					Toast.makeText(this, payload.getString("message"), Toast.LENGTH_SHORT).show();
				}
			}
		}

	}


	
	
		
	/**
	 * Ends both indicators together, so each reply path can call it without knowing whether a
	 * refresh or a load more is showing.
	 */
	public void stopXlistview(){
		listview.stopLoadMore();
		listview.stopRefresh();
	}
	
	@Override
	public void onRefresh() {
		// A refresh always restarts at page 1 and uses mRequestId, so its reply replaces the whole
		// list.
		page = 1;
		if(!StringUtil.isEmpty(id) && !StringUtil.isEmpty(token)){
			mRequestId = mRequestManager.IEnshrine(id, token, DemoApplication.lat, DemoApplication.lng, page +"");
		}
	}
	
	@Override
	public void onLoadMore() {
		// Without a first page there is nothing to add to, so the first page is loaded instead.
		if (list == null) {
			onRefresh();
			return;
		}
		// Incremented before the request and lowered again when it fails.
		page ++;
		if(!StringUtil.isEmpty(id) && !StringUtil.isEmpty(token)){
			mMoreLoadId = mRequestManager.IEnshrine(id, token, DemoApplication.lat, DemoApplication.lng, page +"");
		}
	}

}
