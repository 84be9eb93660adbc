/*
 * Shows another user's profile page: the header is filled first from intent extras and then from
 * the server's profile reply, and below it a pull-to-refresh list of that user's posts is loaded
 * page by page. onCreate reads the signed-in user's id and token and the profile's fid, then sends
 * a profile request and a first-page list request through the request manager. onRequestFinished
 * tells replies apart by the three stored request ids. page, list and adapter are shared by
 * onRefresh, onLoadMore and the reply handler, and list must be set by a first-page reply before
 * load more can append to it. The buttons open the chat screen, a confirmed phone call, the avatar
 * viewer, or a post detail whose return reloads the list.
 */
package com.obbero.helpbuild.view.mine;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chat.EMContactManager;
import com.easemob.exceptions.EaseMobException;
import com.obbero.helpbuild.R;
import com.obbero.helpbuild.chatuidemo.DemoApplication;
import com.obbero.helpbuild.chatuidemo.activity.ChatActivity;
import com.obbero.helpbuild.chatuidemo.domain.User;
import com.obbero.helpbuild.datadroid.manager.PoCRequestManager;
import com.obbero.helpbuild.gester.ImagesActivity;
import com.obbero.helpbuild.netError.NetworkErrorLog;
import com.obbero.helpbuild.util.StringUtil;
import com.obbero.helpbuild.view.adapter.OtherNewsInfoAdapter;
import com.obbero.helpbuild.view.main.ArticleDetailActivity;
import com.obbero.helpbuild.view.main.db.NewsItem;
import com.obbero.helpbuild.view.model.UserInfoBean;
import com.obbero.helpbuild.view.myview.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalBitmap;

public class OtherInfoActivity extends Activity implements
		PoCRequestManager.OnRequestFinishedListener, XListView.IXListViewListener,
		OtherNewsInfoAdapter.MyClicker, View.OnClickListener {
	private ImageView logo_iv, iv_logo_one, iv_logo_two;
	private Button  ivhoumohu;
	private TextView name_tv, company_tv, city_tv, duty_tv, phone_tv, addfriend;
	private String token, id, fid;
	private String logo;
	private ImageView send_msg_bt, one_call_bt;
	private TextView tv_yewushuoming;
	private FinalBitmap fb;
	private PoCRequestManager mRequestManager;
	/**
	 * Ids returned by the request manager for the profile request, the latest first-page list
	 * request and the latest load-more request; each new request overwrites its id, so an older
	 * reply of the same kind no longer matches.
	 */
	private int mRequestId, mOtherNewListId, mLoadMoreRequestId;
	private String name,phone,city,company,duty,register_num,is_visible,is_vip,is_business_vip,business_content,content;
	private ArrayList list;
	/**
	 * Page number starting at 1, sent as a string; refresh and detail returns set it back to 1 and
	 * load more raises it.
	 */
	private int page;
	private XListView listview;
	private OtherNewsInfoAdapter adapter;
	private NewsItem item;
	private Intent bigIntent;
	private ImageView back_btn;
	String friendPhone;
	private ArrayList<String> arrayList;// 头像地址列表，用于查看大图

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DemoApplication.getInstance().addActivity(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.other_info);
		// initView must run first: it creates the request manager and reads fid from the intent,
		// and both are used by the check and requests below; setLinstener also needs the views
		// that initView finds.
		initView();// 初始化UI
		setLinstener();// 监听器
		UserInfoBean.getUserInfo(this);
		id = UserInfoBean.id;
		token = UserInfoBean.token;
		page = 1;
		// When any of id, token or fid is empty, no request is sent, so the page keeps only the
		// name and avatar from the intent and the list stays empty.
		if (StringUtil.isEmpty(id) || StringUtil.isEmpty(token)
				|| StringUtil.isEmpty(fid)) {
		} else {
			mRequestId = mRequestManager.otherInfo(id, token, fid);// 获取好友信息（个人主页）
			mOtherNewListId = mRequestManager.otherNewsList(id, token, fid,
					DemoApplication.lat, DemoApplication.lng, "" + page);
		}
		initData();
		// A failure to read the contact list only shows a toast; the profile screen stays open.
		try {
			loadContacts();
		} catch (EaseMobException e) {
			Toast.makeText(OtherInfoActivity.this, "获取好友失败,请重新登录",
					Toast.LENGTH_LONG).show();
			e.printStackTrace();
		}
	}

	// 获取好友列表
	private void loadContacts() throws EaseMobException {
		// Each username becomes a User with only its username set, keyed by that name; the map
		// replaces the application's contact list, and no contacts gives an empty map.
		List<String> usernames = EMContactManager.getInstance()
				.getContactUserNames();
		Map<String, User> userlist = new HashMap<String, User>();
		for (String username : usernames) {
			User user = new User();
			user.setUsername(username);
			userlist.put(username, user);
		}
		DemoApplication.setContactList(userlist);
	}
	private void initData(){
		// The intent's avatar url becomes entry 0; the profile reply later appends the server's
		// logo, and an avatar tap hands this whole list to the image viewer.
		arrayList = new ArrayList<String>();
		arrayList.add(getIntent().getStringExtra("userlog"));
	}

	private void initView() {
		mRequestManager = PoCRequestManager.from(OtherInfoActivity.this);
		fb = FinalBitmap.create(OtherInfoActivity.this);
		bigIntent = getIntent();
		fid = bigIntent.getStringExtra("fid");
		logo_iv = (ImageView) findViewById(R.id.grzx_pic_ivv);
		ivhoumohu = (Button) findViewById(R.id.grzx_iv_bgmohuu);
		fb.display(logo_iv, getIntent().getStringExtra("userlog"));//设置头像
		fb.display(ivhoumohu, getIntent().getStringExtra("userlog"));//设置模糊头像
		listview = (XListView) findViewById(R.id.listview);
		back_btn = (ImageView) findViewById(R.id.back_btn);
		name_tv = (TextView) findViewById(R.id.mine_name_tv);
		name_tv.setText(getIntent().getStringExtra("name"));
		company_tv = (TextView) findViewById(R.id.grzx_compay_tv);
		city_tv = (TextView) findViewById(R.id.grzx_tity_tv);
		duty_tv = (TextView) findViewById(R.id.duty_tv);
		send_msg_bt = (ImageView) findViewById(R.id.send_msg_bt);//在线聊天
		one_call_bt = (ImageView) findViewById(R.id.one_call_bt);//一键拨号
		tv_yewushuoming = (TextView) findViewById(R.id.grzx_tv_ywsm);
	}

	private void setLinstener() {
		listview.setXListViewListener(this);
		listview.setPullLoadEnable(true);
		listview.setPullRefreshEnable(true);
		back_btn.setOnClickListener(this);
		send_msg_bt.setOnClickListener(this);
		one_call_bt.setOnClickListener(this);
		logo_iv.setOnClickListener(this);
	}

	/**
	 * Both indicators are stopped because replies do not say whether a refresh or a load more
	 * started them.
	 */
	public void stopXlistview() {
		listview.stopLoadMore();
		listview.stopRefresh();
	}
	
	
	/**
	 * 下拉刷新
	 */
	@Override
	public void onRefresh() {
		// The reply is matched by mOtherNewListId, which replaces list and adapter instead of
		// appending to them.
		page = 1;
		mOtherNewListId = mRequestManager.otherNewsList(id, token, fid,
				DemoApplication.lat, DemoApplication.lng, "" + page);
	}

	/**
	 * 加载更多
	 */
	@Override
	public void onLoadMore() {
		// Without a first page there is nothing to add to, so the first page is loaded instead.
		if (list == null) {
			onRefresh();
			return;
		}
		// page is raised before the request is sent and lowered again when it fails, so an empty
		// page is skipped on the next pull.
		page++;
		mLoadMoreRequestId = mRequestManager.otherNewsList(id, token, fid,
				DemoApplication.lat, DemoApplication.lng, "" + page);
	}

	@Override
	protected void onResume() {

		// The listener is added on every resume and removed only in onDestroy.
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
		// A -1 result returns before any id check; it ends the pull-to-refresh or load-more
		// spinner, and a failed load more is asked again on the next pull.
		if (resultCode == -1) {// 服务器反馈错误
			stopXlistview();
			if (mLoadMoreRequestId == requestId) {
				page--;
			}
			if (payload != null) {
				int errorType = payload.getInt(
						"com.foxykeep.datadroid.extras.error",
						-1);
				NetworkErrorLog.networkErrorOperate(getApplicationContext(),
						errorType);
			} else {
				Toast.makeText(OtherInfoActivity.this, "服务器出错！",
						Toast.LENGTH_SHORT).show();
			}
			return;
		}
		if (mRequestId == requestId) {
			// Profile values are kept in fields because the chat button later sends name and logo;
			// until this reply arrives they are null.
			int state = payload.getInt("state");
			if (state == 1) {
				logo = payload.getString("logo");
				arrayList.add(logo);
				name=payload.getString("name");
				company=payload.getString("company");
				company_tv.setText(company);
				duty=payload.getString("duty");
				register_num=payload.getString("register_num");
				city=payload.getString("city");
				city_tv.setText(city);
				is_visible=payload.getString("is_visible");
				is_vip=payload.getString("is_vip");
				is_business_vip=payload.getString("is_business_vip");
				business_content=payload.getString("business_content");
				content=payload.getString("content");
				fb.display(logo_iv, logo);
				fb.display(ivhoumohu, logo);
				// friendPhone is set whether or not is_visible is "1"; only the call button is hidden,
				// and the chat intent still gets this value as userId.
				friendPhone = payload.getString("phone");
				// With is_visible equal to "1", both chat and call are shown; any other value,
				// null included, hides only the call button.
				if ("1".equals(is_visible)) {
					friendPhone=payload.getString("phone");
					send_msg_bt.setVisibility(View.VISIBLE);
					one_call_bt.setVisibility(View.VISIBLE);
				} else {
					phone="";
					send_msg_bt.setVisibility(View.VISIBLE);
					one_call_bt.setVisibility(View.GONE);
				}
				if (!StringUtil.isEmpty(duty)) {
					tv_yewushuoming.setText(duty);
				} else {
					tv_yewushuoming.setText("");
				}
				if (name == null || name.equals("")) {
					name_tv.setText("");
				} else {
					name_tv.setText(name);
				}
				if ((company == null || company.equals(""))) {
					company_tv.setText("");
				} else {
					if (city == null || city.equals("")) {
						city_tv.setText("");
					}
				}
			} else {
				Toast.makeText(OtherInfoActivity.this,
						payload.getString("message"),
						Toast.LENGTH_SHORT).show();
			}
		}
		if (mOtherNewListId == requestId) {
			Log.i("1", "11");
			int state = payload.getInt("state");
			stopXlistview();
			if (state == 1) {
				// A new adapter is built for every first-page reply, so pages appended earlier by
				// load more are dropped.
				list = payload.getParcelableArrayList("list");
				adapter = new OtherNewsInfoAdapter(OtherInfoActivity.this, list,
						fb, OtherInfoActivity.this);
				listview.setAdapter(adapter);
			} else {
				Toast.makeText(OtherInfoActivity.this,
						payload.getString("message"),
						Toast.LENGTH_SHORT).show();
			}
		}
		// onLoadMore asks for more only once the first page is here, so list is set.
		if (mLoadMoreRequestId == requestId) {
			int state = payload.getInt("state");
			stopXlistview();
			if (state == 1) {
				ArrayList newlist = payload.getParcelableArrayList("list");
				if (newlist != null && newlist.size() > 0) {
					// New posts are added to the end of list, and the adapter is told to redraw.
					list.addAll(newlist);
					adapter.notifyDataSetChanged();
				} else {
					Toast.makeText(OtherInfoActivity.this, "没有更多数据了",
							Toast.LENGTH_SHORT).show();
				}
			} else {
				// Example: page was 2, load more sent 3, and the server answered with a state
				// other than 1, so page goes back to 2 and the next pull asks for 3 again.
				page--;
				Toast.makeText(OtherInfoActivity.this,
						payload.getString("message"),
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void myClick(View v, int action) {
		// 接口的方法里面处理自己点击的方法
		switch (action) {
		case 1:
			// The clicked view's tag is read as a HashMap; "" + map.get(...) turns a missing key
			// into the text "null" instead of failing.
			HashMap map = (HashMap) v.getTag();
			Intent intent = new Intent(OtherInfoActivity.this,
					ArticleDetailActivity.class);
			String add_time = "" + map.get("add_time");
			intent.putExtra("add_time", add_time);
			String news_id = "" + map.get("id");
			// 动态
			intent.putExtra("news_id", "" + map.get("creator_id"));
			intent.putExtra("newpp_idd1", news_id);
			intent.putExtra("isfriend", "no");
			intent.putExtra("userlog",
					getIntent().getStringExtra("userlog"));
			// Request code 100 ties this screen to onActivityResult, which reloads the first page
			// when the detail screen returns.
			startActivityForResult(intent, 100);
			break;
		default:
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a return that carries an Intent reloads; resultCode is not checked.
		if (data != null) {
			switch (requestCode) {
			case 100:
				page = 1;
				mOtherNewListId = mRequestManager.otherNewsList(id, token, fid,
						DemoApplication.lat, DemoApplication.lng, "" + page);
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
		// 返回
		case R.id.back_btn: {
			finish();
		}
			break;
		case R.id.grzx_pic_ivv:
		{	
			// The viewer opens only when the intent carried a non-empty avatar url; the position
			// goes as the string "0", so the first entry is shown first.
			if (getIntent().hasExtra("userlog")&&!getIntent().getStringExtra("userlog").equals("")) {
				Intent intent=new Intent(this,ImagesActivity.class);
				intent.putExtra("url_list", arrayList);
				intent.putExtra("position", "0");
				startActivity(intent);
			}
		}
			break;
		// 聊天
		case R.id.send_msg_bt: {
			// The self check runs before the empty check; a null fid fails this test and gets the
			// "please wait" toast below.
			if (fid != null && fid.equals(UserInfoBean.id)) {
				Toast.makeText(OtherInfoActivity.this, "不能和自己聊天", Toast.LENGTH_LONG)
						.show();
			} else {
				if (fid == null || fid.equals("")) {
					Toast.makeText(OtherInfoActivity.this, "请稍等",
							Toast.LENGTH_LONG).show();
				} else {
					Intent intent = new Intent(OtherInfoActivity.this,
							ChatActivity.class);
					// it is a single chat
					intent.putExtra("targetId", fid);
					
					intent.putExtra("tagetName", name);
					// userId carries friendPhone, which is null until the profile reply arrives.
					intent.putExtra("userId", friendPhone);
					intent.putExtra("usernameee", name);
					intent.putExtra("chatType", 1);
					// 传递目标用户头像
					intent.putExtra("tagetPhoto", logo);
					startActivity(intent);
				}
			}

		}
			break;
		// 一键拨号
		case R.id.one_call_bt: {
			// Dialing uses friendPhone, so a number the server sent is used even when is_visible hides
			// the call button.
			if (StringUtil.isPhoneNumberValid(friendPhone)) {
				new AlertDialog.Builder(this)
						.setTitle("拨打电话")
						.setMessage("呼叫" + friendPhone)
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {

									}
								})
						.setPositiveButton(
								"确定",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
										// ACTION_CALL dials at once instead of opening the dialer,
										// so the app needs the CALL_PHONE permission for this to
										// work.
										Intent phoneintent = new Intent(
												"android.intent.action.CALL",
												Uri.parse("tel:" + friendPhone));
										startActivity(phoneintent);
									}
								}).show();
			} else {
				StringUtil.ToastTool(OtherInfoActivity.this, "手机格式不对");
			}
		}
			break;
		default:
			break;
		}
	}


}
