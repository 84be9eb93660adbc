/*
 * Lets the user pick friends from a list sorted by the first letter of each name's pinyin and
 * returns the chosen ones to the caller. onCreate builds the views, registers a count broadcast
 * receiver and, when a user id and token exist, requests the friend list through
 * PoCRequestManager. onRequestFinished turns the returned maps into sorted SortModel rows and
 * creates AddMembersAdapter. The side bar jumps to a letter, and search filters by substring or
 * pinyin prefix. The select-all button and the broadcast read or write the adapter's checked
 * states, and ok_btn returns the adapter's selection under the "list" extra.
 */
package com.obbero.helpbuild.view.contacts;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.obbero.helpbuild.R;
import com.obbero.helpbuild.chatuidemo.DemoApplication;
import com.obbero.helpbuild.datadroid.manager.PoCRequestManager;
import com.obbero.helpbuild.netError.NetworkErrorLog;
import com.obbero.helpbuild.util.StringUtil;
import com.obbero.helpbuild.view.adapter.AddMembersAdapter;
import com.obbero.helpbuild.view.model.UserInfoBean;
import com.obbero.helpbuild.view.sortlistview.CharacterParser;
import com.obbero.helpbuild.view.sortlistview.PinyinComparator;
import com.obbero.helpbuild.view.sortlistview.SideBar;
import com.obbero.helpbuild.view.sortlistview.SortModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * 选择好友
 */
public class AddMembersActivity extends Activity implements View.OnClickListener,
		PoCRequestManager.OnRequestFinishedListener {

	private ImageView back_btn;
	private EditText et_search;
	public TextView tv_slect_count;
	private ListView lv_content;
	private Button btShowCheckState;
	private Button btSelectAll;
	/**
	 * 汉字转换成拼音的类
	 */
	private CharacterParser characterParser;
	/**
	 * Full sorted friend list built from the server reply; filterData always filters from this
	 * list, never from the current view.
	 */
	private List<SortModel> SourceDateList;

	/**
	 * 根据拼音来排列ListView里面的数据类
	 */
	private PinyinComparator pinyinComparator;
	private Intent bigIntent;

	private PoCRequestManager mRequestManager;
	private int mRequestId;
	private String id;
	private String token;
	/**
	 * Taken from the launching intent's "userIdss" extra; it stays null when the extra is absent.
	 */
	public String userIdss;
	private Button bt_search;
	private inviteFriendReceiver inviteFriendReceiver;
	/**
	 * Points at the most recently created instance of this activity.
	 */
	public static AddMembersActivity instance;
	public TextView ok_btn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, otherwise the window feature request is rejected.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		DemoApplication.getInstance().addActivity(this);
		instance = this;
		setContentView(R.layout.add_members);

		initViews();
		// bigIntent is assigned inside initViews, so this read has to stay after that call.
		if (bigIntent.hasExtra("userIdss")) {
			userIdss = bigIntent.getStringExtra("userIdss");
		}
	}

	/**
	 * Positions of checked rows, stored as strings; the count button and the count broadcast each
	 * rebuild it from scratch.
	 */
	private ArrayList<String> checkedItems;

	private SideBar sideBar;
	public TextView dialog;
	private AddMembersAdapter adapter;

	private void initViews() {

		bigIntent = getIntent();
		// 实例化汉字转拼音类
		characterParser = CharacterParser.getInstance();

		pinyinComparator = new PinyinComparator();

		mRequestManager = PoCRequestManager.from(this);

		// The receiver registered here is unregistered in onDestroy, so the two calls must stay
		// paired.
		inviteFriendReceiver = new inviteFriendReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.bz.addmembers.count");
		registerReceiver(inviteFriendReceiver, filter);

		sideBar = (SideBar) findViewById(R.id.sidrbar);
		dialog = (TextView) findViewById(R.id.dialog);

		// 全选
		btSelectAll = (Button) findViewById(R.id.bt_all_select);

		btShowCheckState = (Button) findViewById(R.id.button2);
		ok_btn = (TextView) findViewById(R.id.ok_btn);
		ok_btn.setOnClickListener(this);

		bt_search = (Button) findViewById(R.id.bt_search);
		bt_search.setOnClickListener(this);
		// 数量：
		tv_slect_count = (TextView) findViewById(R.id.tv_slect_count);

		back_btn = (ImageView) findViewById(R.id.back_btn);
		back_btn.setOnClickListener(this);
		et_search = (EditText) findViewById(R.id.et_search);

		sideBar.setTextView(dialog);

		// 设置右侧触摸监听
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

			@Override
			public void onTouchingLetterChanged(String s) {
				// 获取字母首次出现的位置
				if ( adapter!=null) {
					// The touched letter's first character is mapped to the first row of that
					// section; -1 means no friend is sorted under it, so the list stays where it
					// is.
					int position = adapter.getPositionForSection(s
							.charAt(0));
					if (position != -1) {
						lv_content.setSelection(position);
					}
				}

			}
		});

		lv_content = (ListView) findViewById(R.id.lv_content);
		lv_content.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Tapping a row only toasts that friend's name.
				Toast.makeText(getApplication(),
						((SortModel) adapter.getItem(position)).getName(),
						Toast.LENGTH_SHORT).show();
			}
		});

		// id and token are read from UserInfoBean's static fields after getUserInfo. The request
		// is sent only when both are non-empty; otherwise nothing loads and adapter stays null.
		UserInfoBean.getUserInfo(AddMembersActivity.this);
		id = UserInfoBean.id;
		token = UserInfoBean.token;

		if (!StringUtil.isEmpty(id) && !StringUtil.isEmpty(token)) {
			// 查询好友列表
			mRequestId = mRequestManager.friendList(id, token);
		}

	}

	/**
	 * 为ListView填充数据
	 */
	private List<SortModel> filledData(String[] date) {
		List<SortModel> mSortList = new ArrayList<SortModel>();

		for (int i = 0; i < date.length; i++) {
			SortModel sortModel = new SortModel();
			sortModel.setName(date[i]);
			// 汉字转换成拼音
			String pinyin = characterParser.getSelling(date[i]);
			// Takes the first pinyin letter, uppercased: pinyin starting "li" gives "L", while a
			// first character such as a digit fails [A-Z] and is grouped under "#".
			String sortString = pinyin.substring(0, 1).toUpperCase();

			// 正则表达式，判断首字母是否是英文字母
			if (sortString.matches("[A-Z]")) {
				sortModel.setSortLetters(sortString.toUpperCase());
			} else {
				sortModel.setSortLetters("#");
			}

			mSortList.add(sortModel);
		}
		return mSortList;

	}

	/**
	 * 为ListView填充数据
	 */
	private List<SortModel> filledData(ArrayList arraylist) {
		List<SortModel> mSortList = new ArrayList<SortModel>();

		for (int i = 0; i < arraylist.size(); i++) {
			@SuppressWarnings({ "unchecked", "rawtypes" })
			HashMap<String, Object> map = (HashMap) arraylist.get(i);
			if (map.containsKey("name")) {
				SortModel sortModel = new SortModel();
				sortModel.setName(map.get("name").toString());
				sortModel.setPic(map.get("logo").toString());
				sortModel.setUid(map.get("id").toString());
				// 汉字转换成拼音
				String pinyin = characterParser.getSelling(map.get("name")
						.toString());
				// An empty pinyin is skipped here, before substring(0, 1), which would throw on an
				// empty string.
				if (StringUtil.isEmpty(pinyin)) {
					continue;
				}
				String sortString = pinyin.substring(0, 1).toUpperCase();

				// 正则表达式，判断首字母是否是英文字母
				if (sortString.matches("[A-Z]")) {
					sortModel.setSortLetters(sortString.toUpperCase());
				} else {
					sortModel.setSortLetters("#");
				}

				mSortList.add(sortModel);
			}

		}
		// Sorting by pinyinComparator groups rows by their sort letter, which the side bar's
		// section lookup relies on.
		Collections.sort(mSortList, pinyinComparator);

		return mSortList;

	}

	/**
	 * 根据输入框中的值来过滤数据并更新ListView
	 */
	private void filterData(String filterStr) {
		// Nothing is loaded yet, so there is nothing to filter.
		if (adapter == null) return;
		List<SortModel> filterDateList = new ArrayList<SortModel>();

		if (TextUtils.isEmpty(filterStr)) {
			// An empty search reuses SourceDateList itself, so the sort below reorders the source
			// list in place; filledData has already sorted it.
			filterDateList = SourceDateList;
		} else {
			filterDateList.clear();
			for (SortModel sortModel : SourceDateList) {
				String name = sortModel.getName();
				// A friend matches when the text occurs anywhere in the name or when the name's
				// pinyin starts with it: "zh" matches a name whose pinyin is "zhangsan". Both
				// tests are case-sensitive.
				if (name.indexOf(filterStr.toString()) != -1
						|| characterParser.getSelling(name).startsWith(
								filterStr.toString())) {
					filterDateList.add(sortModel);
				}
			}
		}

		// 根据a-z进行排序
		Collections.sort(filterDateList, pinyinComparator);
		adapter.updateListView(filterDateList);
	}

	@Override
	public void onStart() {
		super.onStart();

		// Listeners are set in onStart, so they are set again on every restart; both do nothing
		// until the list has loaded.
		btShowCheckState.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (adapter == null) return;
				// Collects the position of every true flag and toasts how many there are.
				checkedItems = new ArrayList<String>();
				ArrayList<Boolean> states = adapter.getCheckedState();
				for (int i = 0; i < states.size(); i++) {
					if (states.get(i)) {
						checkedItems.add(i + "");
					}
				}
				Toast.makeText(AddMembersActivity.this, String.valueOf(checkedItems.size()), Toast.LENGTH_SHORT).show();
			}
		});

		btSelectAll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (adapter == null) return;
				ArrayList<Boolean> states = adapter.getCheckedState();
				// The button's own label holds the state: if it reads 取消全选, every flag is cleared;
				// otherwise every flag is set. With 12 friends, tapping while it reads 全选 sets all
				// 12 and shows 已选择12人. The flags are written into the list from getCheckedState,
				// and notifyDataSetChanged redraws the rows.
				if((btSelectAll.getText()+"").contains("取消全选")){
					for (int i = 0, len = states.size(); i < len; i++) {
						states.set(i, false);
					}
				    btSelectAll.setText("全选");
				    tv_slect_count.setText("已选择0人");
				}else{
					for (int i = 0, len = states.size(); i < len; i++) {
						states.set(i, true);
					}
					tv_slect_count.setText("已选择" + states.size() + "人");
					btSelectAll.setText("取消全选");
				}
				adapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			this.finish();
			break;
		case R.id.ok_btn:
			Intent data = new Intent();
            Bundle dbundle= new Bundle();
            // Before the list has loaded, an empty ArrayList is sent so the result still carries a
            // "list" extra.
            dbundle.putSerializable("list", adapter == null ? new ArrayList<SortModel>() : adapter.getSelects());
            data.putExtras(dbundle);
            // The caller reads the selection from the "list" extra.
            setResult(RESULT_OK, data);
			finish();
			break;
		case R.id.bt_search:
			// Appending "" turns the Editable into a String.
			String search = et_search.getText()+ "";
			filterData(search);
			break;
		default:
			break;
		}
	}

	public void onResume() {
		// The listener is removed only in onDestroy, so replies that arrive while the activity is
		// paused are still delivered here.
		mRequestManager.addOnRequestFinishedListener(this);
		super.onResume();
	}

	protected void onDestroy() {
		mRequestManager.removeOnRequestFinishedListener(this);
		unregisterReceiver(inviteFriendReceiver);
		super.onDestroy();

	}

	@Override
	public void onRequestFinished(int requestId, int resultCode, Bundle payload) {
		// resultCode -1 marks a failed request: the error type under the datadroid error key goes
		// to NetworkErrorLog, and a missing payload shows a generic server-error toast.
		if (resultCode == -1) {
			if (payload != null) {
				int errorType = payload
						.getInt("com.foxykeep.datadroid.extras.error", -1);

				NetworkErrorLog.networkErrorOperate(this, errorType);

			} else {
				Toast.makeText(this, "服务器出错！", Toast.LENGTH_SHORT).show();
			}
		} else {

			// Replies to other request ids are ignored; this branch reads from payload without a
			// null check.
			if (mRequestId == requestId) {

				int state = payload.getInt("state");

				// state 1 carries the friend list; any other state carries a server message, which
				// is toasted.
				if (state == 1) {

					ArrayList arraylist = payload
							.getParcelableArrayList("list");

					// An empty list leaves adapter null, and the search, select and count actions
					// then do nothing.
					if (arraylist != null && arraylist.size() > 0) {

						// 初始化列表数据源
						SourceDateList = filledData(arraylist);
						adapter = new AddMembersAdapter(this,
								SourceDateList);
						lv_content.setAdapter(adapter);

					}

				} else {

					String message = payload.getString("message");
					Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
				}
			}

		}
	}

	/**
	 * Recounts the checked rows whenever a "com.bz.addmembers.count" broadcast arrives.
	 */
	class inviteFriendReceiver extends BroadcastReceiver {

		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if ("com.bz.addmembers.count".equals(action)) {

				checkedItems = new ArrayList<String>();
				ArrayList<Boolean> states = adapter.getCheckedState();
				for (int i = 0; i < states.size(); i++) {
					if (states.get(i)) {
						checkedItems.add(i + "");
					}
				}
				// For example, 3 checked out of 10 rows shows 已选择3人; the select-all button's label
				// is not changed here.
				tv_slect_count.setText("已选择" + checkedItems.size() + "人");
				return;
			}
		}
	}

}
