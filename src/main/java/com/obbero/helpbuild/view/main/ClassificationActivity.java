/*
 * Lists the articles of one category, chosen by the tag extra, with pull-to-refresh and
 * page-by-page loading. Each request sends the app's stored latitude and longitude, a page number
 * and the tag. Its id goes into mRequestId for a first page or mLoadMoreRequestId for a further
 * page, and onRequestFinished uses those ids to either replace the list and adapter or append to
 * them. The page field is raised before a load-more request and lowered again when that page fails
 * or comes back empty, so the next load asks for the same page. A spinner dialog is shown when the
 * screen opens, refreshes or loads more, and is dismissed when a reply arrives.
 */
package com.obbero.helpbuild.view.main;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.obbero.helpbuild.R;
import com.obbero.helpbuild.chatuidemo.DemoApplication;
import com.obbero.helpbuild.datadroid.manager.PoCRequestManager;
import com.obbero.helpbuild.netError.NetworkErrorLog;
import com.obbero.helpbuild.util.LogUtil;
import com.obbero.helpbuild.view.adapter.ClassificationAdapter;
import com.obbero.helpbuild.view.myview.XListView;

import java.util.ArrayList;
import java.util.HashMap;

import net.tsz.afinal.FinalBitmap;

public class ClassificationActivity extends FragmentActivity implements View.OnClickListener, AdapterView.OnItemClickListener, PoCRequestManager.OnRequestFinishedListener, XListView.IXListViewListener{
	private ImageView search_btn;
	private RelativeLayout rl_black;
	private XListView listview;
	private ClassificationAdapter adapter;
	private String tag;
	private Intent bigIntent;
	private PoCRequestManager mRequestManager;
	private int mRequestId;
	private ArrayList list;
	/**
	 * Id of the latest load-more request, used both to append its results and to undo the page
	 * increment when it fails.
	 */
	private int mLoadMoreRequestId;
	/**
	 * Number of the last page requested, starting at 1; it is sent as a string.
	 */
	private int page;
	private ImageView iv_title;
	private FinalBitmap fb;
	protected ProgressDialog waitDialog;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DemoApplication.getInstance().addActivity(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.classification);
		initView();
	}

	private void initView(){
		fb = FinalBitmap.create(this);
		bigIntent = getIntent();
		if(bigIntent.hasExtra("tag")){
			tag = bigIntent.getStringExtra("tag");
		}
		mRequestManager = PoCRequestManager.from(this);
		listview = (XListView) findViewById(R.id.listView1);
		search_btn = (ImageView) findViewById(R.id.search_btn);
		rl_black = (RelativeLayout) findViewById(R.id.rl_black);
		iv_title=(ImageView)findViewById(R.id.iv_title);
		search_btn.setOnClickListener(this);
		rl_black.setOnClickListener(this);
		// Comparing from the literal side means a missing tag simply matches nothing, and an
		// unmatched tag keeps the title image from the layout.
		if("标".equals(tag)){
			iv_title.setImageResource(R.drawable.zhaobiao);			
		}else if("材".equals(tag)){
			iv_title.setImageResource(R.drawable.zhaojiancai);
		}else if("工".equals(tag)){
			iv_title.setImageResource(R.drawable.zhaogongren);
		}else if("才".equals(tag)){
			iv_title.setImageResource(R.drawable.job);
		}else if("展".equals(tag)){
			iv_title.setImageResource(R.drawable.zhaohuodong);
		}else if("钱".equals(tag)){
			iv_title.setImageResource(R.drawable.zhaogongcheng);
		}else if("盘".equals(tag)){
			iv_title.setImageResource(R.drawable.zhaoloupan);
		}else if("活".equals(tag)){
			iv_title.setImageResource(R.drawable.wodeqianbao);
		}else if("讯".equals(tag)){
			iv_title.setImageResource(R.drawable.news);
		}else if("企".equals(tag)){
			iv_title.setImageResource(R.drawable.zhaogongsi);
		}else if("需".equals(tag)){
			iv_title.setImageResource(R.drawable.need);
		}else if("问".equals(tag)){
			iv_title.setImageResource(R.drawable.bangzhuba);
		}
		
		// The first page is requested at once, with the spinner shown until its reply arrives.
		page = 1;
		showWaitDialog();
		mRequestId = mRequestManager.classNewsList(DemoApplication.lat, DemoApplication.lng, page+"", tag);

		listview.setOnItemClickListener(this);
		listview.setXListViewListener(this);
		// 加载更多
		listview.setPullLoadEnable(true);
		// 刷新
		listview.setPullRefreshEnable(true);
	}
	
	@Override
	public void onClick(View v) {
		int vid = v.getId();
		switch (vid) {
		case R.id.search_btn:
			Intent intent = new Intent(ClassificationActivity.this, SearchActivity.class);
			intent.putExtra("tag", tag);
			startActivity(intent);
			break;
		case R.id.rl_black:
			finish();
			break;
		default:
			break;
		}
		
		
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		Intent intent = new Intent(ClassificationActivity.this, ArticleDetailActivity.class);
		// Position 0 is the XListView header, so item position n maps to list index n-1. Tapping
		// the header still opens the detail screen, but without newpp_idd1, news_id or add_time.
		if(arg2>0){
			// Items are HashMaps from the parcelled list; id, add_time and creator_id become
			// strings by appending empty text, so a missing key arrives as the text null.
			HashMap map = (HashMap)list.get(arg2-1);
			String news_id = map.get("id")+"";
			String add_time = map.get("add_time")+"";
			intent.putExtra("add_time", add_time);
			intent.putExtra("newpp_idd1", news_id);
			// The extra named news_id carries the item's creator_id, while the item's own id goes
			// in newpp_idd1.
			intent.putExtra("news_id", map.get("creator_id")+"");
		}
		startActivityForResult(intent, 100);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Returning from the detail screen with result data reloads page 1 without the spinner;
		// returning without data leaves the list as it was.
		if(data!=null){
			switch (requestCode) {
			case 100:
				page = 1;
				mRequestId = mRequestManager.classNewsList(DemoApplication.lat, DemoApplication.lng, page+"", tag);
				break;

			default:
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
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
	
	@SuppressWarnings("unchecked")
	@Override
	public void onRequestFinished(int requestId, int resultCode, Bundle payload) {
		if (resultCode == -1) {
			stopXlistview();
			// A failed load-more takes back its page increment: if page 2 fails, page goes from 2
			// back to 1, so the next pull asks for page 2 again.
			if (requestId == mLoadMoreRequestId) {
				page--;
			}
			if (payload != null) {
				int errorType = payload.getInt("com.foxykeep.datadroid.extras.error", -1);
				NetworkErrorLog.networkErrorOperate(getApplicationContext(),
						errorType);
				dismissDialog();
			} else {
				dismissDialog();
				Toast.makeText(ClassificationActivity.this, "服务器出错！",
						Toast.LENGTH_SHORT).show();
			}
		} else {
			if (mRequestId == requestId) {
				int state = payload.getInt("state");
				stopXlistview();
				if (state == 1) {
					dismissDialog();
					// A first-page reply replaces both the list and the adapter, which drops any
					// pages appended before it.
					list = payload.getParcelableArrayList("list");
					adapter = new ClassificationAdapter(this, list,fb);
					listview.setAdapter(adapter);
				} else {
					dismissDialog();
					Toast.makeText(ClassificationActivity.this, "网络连接超时，请检查网络",
							Toast.LENGTH_SHORT).show();
				}
			}
			if (mLoadMoreRequestId == requestId) {
				int state = payload.getInt("state");
				stopXlistview();
				if (state == 1) {
					dismissDialog();
					ArrayList newlist = payload.getParcelableArrayList("list");
					// An empty or missing further page means there is nothing more; page is
					// lowered so a later pull asks for the same page number again.
					if (newlist != null && newlist.size() > 0) {
						list.addAll(newlist);
						adapter.notifyDataSetChanged();
					} else {
						page--;
						Toast.makeText(ClassificationActivity.this, "没有更多数据了",
								Toast.LENGTH_SHORT).show();
					}
				} else {
					page--;
					dismissDialog();
					Toast.makeText(ClassificationActivity.this, "网络连接超时，请检查网络",
							Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	/**
	 * Ends both pull states; it runs on every reply, whichever gesture started the request.
	 */
	public void stopXlistview() {
		listview.stopLoadMore();
		listview.stopRefresh();
	}
	
	@Override
	public void onRefresh() {
		// A refresh goes back to page 1 and reuses mRequestId, so its reply replaces the whole
		// list.
		page = 1;
		showWaitDialog();
		mRequestId = mRequestManager.classNewsList(DemoApplication.lat, DemoApplication.lng, page+"", tag);
	}

	@Override
	public void onLoadMore() {
		// Without a first page there is nothing to add to, so the first page is loaded instead.
		if (list == null) {
			onRefresh();
			return;
		}
		page++;
		showWaitDialog();
		mLoadMoreRequestId = mRequestManager.classNewsList(DemoApplication.lat, DemoApplication.lng, page+"", tag);
	}
	/**
	 * A new spinner dialog is built only when none is showing, so repeated calls while a request
	 * runs keep a single dialog; the work is posted to the UI thread, so callers need not be on
	 * it.
	 */
	public void showWaitDialog() {
		runOnUiThread(new Runnable() {
			public void run() {
				if (waitDialog == null || !waitDialog.isShowing()) {
					waitDialog=new ProgressDialog(ClassificationActivity.this);
					waitDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					waitDialog.setCanceledOnTouchOutside(false);
					
					ImageView imgView = new ImageView(ClassificationActivity.this);
					imgView.setLayoutParams(new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT));
					Animation anim = AnimationUtils.loadAnimation(
							ClassificationActivity.this, R.anim.rotate);
					imgView.startAnimation(anim);
					anim.start();
					imgView.setImageResource(R.drawable.loading);
					waitDialog.show();
					waitDialog.setContentView(imgView);
					LogUtil.i("waitDialong.......");
				}
			}
		});
	}

	public void dismissDialog() {
		runOnUiThread(new Runnable() {
			public void run() {
				// Clearing the field after dismissing lets the next showWaitDialog build a fresh
				// dialog.
				if (waitDialog != null && waitDialog.isShowing()) {
					waitDialog.dismiss();
					waitDialog=null;
				}
			}
		});
	}
}
