/*
 * Home screen: a list header holds ad pages and a grid of category buttons, and below it is a
 * paged list of posts. On start the screen either requests page one from PoCRequestManager or,
 * when offline, fills the list from the NewsDbMange cache. Pull-to-refresh, the updatemain
 * broadcast and a result from the detail screen all go back to page one, and load-more asks for
 * the next page. onRequestFinished matches the reply id against mRequestId or mLoadMoreRequestId.
 * Page one replaces both the list and the cache, and later pages are appended to both.
 */
package com.obbero.helpbuild.view.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.obbero.helpbuild.R;
import com.obbero.helpbuild.chatuidemo.DemoApplication;
import com.obbero.helpbuild.datadroid.manager.PoCRequestManager;
import com.obbero.helpbuild.netError.NetworkErrorLog;
import com.obbero.helpbuild.util.StringUtil;
import com.obbero.helpbuild.view.adapter.MainFragmentPagerAdapter;
import com.obbero.helpbuild.view.adapter.TabMainAdapter;
import com.obbero.helpbuild.view.adapter.TabMainAdapter2;
import com.obbero.helpbuild.view.main.db.NewsDbMange;
import com.obbero.helpbuild.view.main.db.NewsItem;
import com.obbero.helpbuild.view.model.UserInfoBean;
import com.obbero.helpbuild.view.myview.MyGridView;
import com.obbero.helpbuild.view.myview.XListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import net.tsz.afinal.FinalBitmap;

/**
 * 首页（第一个标签）：广告图（地址来自帖子列表的回复）、12个分类、本城市的帖子列表（下拉刷新、加载更多）。
 * The last page-one list is kept in NewsDbMange and shown through TabMainAdapter2 when there is no
 * network.
 */
public class TabMainActivity extends FragmentActivity implements View.OnClickListener, AdapterView.OnItemClickListener, PoCRequestManager.OnRequestFinishedListener, XListView.IXListViewListener {
	private Button city_btn;
	private ImageView search_btn;
	private XListView listview;
	private ViewPager main_vp_all;
	private MyGridView gridview1;
	private MainFragmentPagerAdapter pagerAdapter;
	/**
	 * TabMainAdapter when online, TabMainAdapter2 for cached items; it is replaced each time page
	 * one arrives.
	 */
	private BaseAdapter adapter;
	/**
	 * This is the same object the adapter shows. Load-more appends to it in place, and page one
	 * swaps in a new list.
	 */
	private ArrayList<NewsItem> list;
	private ArrayList<String> classList;
	private PoCRequestManager mRequestManager;
	/**
	 * Ids returned by newsList. onRequestFinished uses them to drop replies to other requests and
	 * to tell page one from a later page. A new refresh overwrites this id, so a reply to an older
	 * refresh is then ignored.
	 */
	private int mRequestId;
	private int mLoadMoreRequestId;
	/**
	 * Page number starting at 1 and sent as a string; it is reset to 1 on refresh and incremented
	 * on load more.
	 */
	private int page;
	/**
	 * These are read once from UserInfoBean. No request is sent while id or token is empty.
	 */
	private String id, token, area;
	private FinalBitmap fb;
	private UpdateMainReceiver updateMainReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DemoApplication.getInstance().addActivity(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.tab_main);
		initView();
	}

	private void initView() {
		fb = FinalBitmap.create(this);
		mRequestManager = PoCRequestManager.from(this);
		// This is called before the static id, token and city fields are read below.
		UserInfoBean.getUserInfo(this);
		id = UserInfoBean.id;
		token = UserInfoBean.token;
		area = UserInfoBean.city;
		city_btn = (Button) findViewById(R.id.city_btn);
		search_btn = (ImageView) findViewById(R.id.search_btn);
		listview = (XListView) findViewById(R.id.listView_main_message);
		if (!StringUtil.isEmpty(area)) {
			city_btn.setText(area);
		}
		search_btn.setOnClickListener(this);

		// 头部：广告图和分类，要在setAdapter之前加
		View header = LayoutInflater.from(this).inflate(R.layout.tab_main_list_header, null);
		main_vp_all = (ViewPager) header.findViewById(R.id.main_vp_all);
		gridview1 = (MyGridView) header.findViewById(R.id.gridview1);
		pagerAdapter = new MainFragmentPagerAdapter(getSupportFragmentManager());
		main_vp_all.setAdapter(pagerAdapter);
		// Each label is also the tag ClassificationActivity filters by.
		classList = new ArrayList<String>();
		classList.add("标");
		classList.add("材");
		classList.add("工");
		classList.add("才");
		classList.add("展");
		classList.add("钱");
		classList.add("盘");
		classList.add("活");
		classList.add("讯");
		classList.add("企");
		classList.add("需");
		classList.add("问");
		gridview1.setAdapter(new ArrayAdapter<String>(this, R.layout.search_gridview_item, R.id.tv_name, classList));
		gridview1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long arg3) {
				Intent intent = new Intent(TabMainActivity.this, ClassificationActivity.class);
				// The grid has no header rows, so position indexes classList directly.
				intent.putExtra("tag", classList.get(position));
				startActivity(intent);
			}
		});
		// XListView added its own pull header in its constructor, so this becomes the second
		// header. Like the footer, it must be in place before setAdapter.
		listview.addHeaderView(header);

		page = 1;
		if (StringUtil.isNetworkConnected(this)) {
			// Online, the list starts empty and fills when page one arrives. If id or token is
			// empty, no request is sent and the list stays empty.
			list = new ArrayList<NewsItem>();
			adapter = new TabMainAdapter(this, list, fb);
			if (!StringUtil.isEmpty(id) && !StringUtil.isEmpty(token)) {
				mRequestId = mRequestManager.newsList(id, DemoApplication.lat, DemoApplication.lng, token, page + "", area);
			}
		} else {
			// 没有网络时显示上次保存的列表
			list = NewsDbMange.getInstence(this).queryAll();
			adapter = new TabMainAdapter2(this, list);
		}
		listview.setAdapter(adapter);

		listview.setOnItemClickListener(this);
		listview.setXListViewListener(this);
		// 加载更多
		listview.setPullLoadEnable(true);
		// 刷新
		listview.setPullRefreshEnable(true);

		updateMainReceiver = new UpdateMainReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.helpbuild.updatemain");
		// This receiver is unregistered in onDestroy, which pairs with this registration.
		registerReceiver(updateMainReceiver, filter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.search_btn:
			Intent intent = new Intent(TabMainActivity.this, SearchActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// The headers (XListView's pull header and ours) come first, the load-more footer last.
		int index = arg2 - listview.getHeaderViewsCount();
		// The bounds check drops taps on the headers (negative index) and on the load-more footer
		// (index equal to list.size()). For example, with two headers, position 2 maps to list
		// item 0.
		if (index >= 0 && index < list.size()) {
			NewsItem item = list.get(index);
			Intent intent = new Intent(TabMainActivity.this, ArticleDetailActivity.class);
			// The key "newpp_idd1" carries the post id and "news_id" carries the creator id. The
			// whole item also goes along as a Serializable.
			intent.putExtra("newpp_idd1", item.getNews_id());
			intent.putExtra("news_id", item.getCreator_id());
			intent.putExtra("add_time", item.getAdd_time());
			intent.putExtra("newsitem", item);
			// onActivityResult matches request code 100 to reload page one.
			startActivityForResult(intent, 100);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The list refreshes only when the detail screen returned data. A result with a null
		// Intent leaves the list as it is.
		if (data != null) {
			switch (requestCode) {
			case 100:
				onRefresh();
				break;

			default:
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onResume() {
		// The listener is detached in onDestroy.
		mRequestManager.addOnRequestFinishedListener(this);
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		mRequestManager.removeOnRequestFinishedListener(this);
		unregisterReceiver(updateMainReceiver);
		super.onDestroy();
	}

	@Override
	public void onRequestFinished(int requestId, int resultCode, Bundle payload) {
		// Replies to other requests made through the shared manager are ignored here.
		if (requestId != mRequestId && requestId != mLoadMoreRequestId) {
			return;
		}
		// Both indicators are stopped whichever request finished. Each stop call does nothing
		// unless its mode is active.
		stopXlistview();
		// A resultCode of -1 marks a failed request. The error type from the payload goes to
		// NetworkErrorLog; with no payload, a generic server-error toast is shown.
		if (resultCode == -1) {
			if (payload != null) {
				int errorType = payload.getInt("com.foxykeep.datadroid.extras.error", -1);
				NetworkErrorLog.networkErrorOperate(getApplicationContext(), errorType);
			} else {
				Toast.makeText(TabMainActivity.this, "服务器出错！", Toast.LENGTH_SHORT).show();
			}
		} else {
			int state = payload.getInt("state");
			// Any state other than 1 means the server rejected the request. Its message is shown
			// and the list, cache and ads stay unchanged.
			if (state != 1) {
				Toast.makeText(TabMainActivity.this, payload.getString("message"), Toast.LENGTH_SHORT).show();
				return;
			}
			ArrayList<NewsItem> newlist = getNewsItems(payload.getParcelableArrayList("list"));
			NewsDbMange dbMange = NewsDbMange.getInstence(this);
			if (mRequestId == requestId) {
				// 广告图地址随第一页一起返回；地址变了就让三个图片页重新加载
				String[] guanggao = payload.getStringArray("guanggao");
				// The ads reload only when at least three addresses arrive and they differ from
				// the current ones, so an identical reply does not reload the ad pages.
				if (guanggao != null && guanggao.length >= 3 && !Arrays.equals(guanggao, DemoApplication.photoaddres)) {
					UserInfoBean.setGuanggao(guanggao);
					DemoApplication.photoaddres = UserInfoBean.getGuanggao();
					pagerAdapter.notifyDataSetChanged();
				}
				// 第一页替换列表和缓存
				list = newlist;
				adapter = new TabMainAdapter(this, list, fb);
				listview.setAdapter(adapter);
				// The cache is cleared and then refilled, so after page one it holds only that
				// page. Later pages are added to it below.
				dbMange.clearTableData();
				for (NewsItem item : list) {
					dbMange.saveData(item);
				}
			} else {
				if (newlist.size() > 0) {
					list.addAll(newlist);
					adapter.notifyDataSetChanged();
					for (NewsItem item : newlist) {
						dbMange.saveData(item);
					}
				} else {
					// An empty later page means there are no more posts, and the list stays
					// unchanged.
					Toast.makeText(TabMainActivity.this, "没有更多数据了", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	/**
	 * 把回复中的帖子转成NewsItem；回复里没有的字段存""。
	 */
	private ArrayList<NewsItem> getNewsItems(ArrayList maps) {
		// Each element must be a HashMap. A key missing from a map becomes the text "null" through
		// string concatenation.
		ArrayList<NewsItem> items = new ArrayList<NewsItem>();
		for (int i = 0; i < maps.size(); i++) {
			HashMap map = (HashMap) maps.get(i);
			// Arguments follow NewsItem's constructor order. Name, avatar, lng, lat, city,
			// end_time and tag are not in the reply and get "".
			items.add(new NewsItem(map.get("id") + "", map.get("creator_id") + "", "", "", "", "", "",
					map.get("add_time") + "", "", map.get("content") + "", "", map.get("pic") + "",
					map.get("title") + "", map.get("is_out") + "", map.get("creator_name") + "",
					map.get("is_vip") + "", map.get("is_business_vip") + "", map.get("km") + ""));
		}
		return items;
	}

	/**
	 * This ends both the refresh and the load-more indicators of the list.
	 */
	public void stopXlistview() {
		listview.stopLoadMore();
		listview.stopRefresh();
	}

	@Override
	public void onRefresh() {
		page = 1;
		if (!StringUtil.isEmpty(id) && !StringUtil.isEmpty(token)) {
			// The new id replaces mRequestId, so this reply will replace the list and the cache.
			mRequestId = mRequestManager.newsList(id, DemoApplication.lat, DemoApplication.lng, token, page + "", area);
		}
	}

	@Override
	public void onLoadMore() {
		// The counter is incremented before the request is sent, so the reply is for the new page.
		page++;
		if (!StringUtil.isEmpty(id) && !StringUtil.isEmpty(token)) {
			mLoadMoreRequestId = mRequestManager.newsList(id, DemoApplication.lat, DemoApplication.lng, token, page + "", area);
		}
	}

	/**
	 * 发布、删除帖子后刷新首页
	 */
	class UpdateMainReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The action is checked again even though the filter registers only this one action.
			if ("com.helpbuild.updatemain".equals(intent.getAction())) {
				onRefresh();
			}
		}
	}
}
