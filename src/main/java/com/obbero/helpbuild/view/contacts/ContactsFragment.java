/*
 * Shows the user's friend list sorted by the pinyin of each name. A letter side bar jumps through
 * the list and a search box filters it. On creation it reads the stored user id and token and
 * requests the friend list. onRequestFinished turns the reply into sorted SortModel entries
 * through filledData and installs a fresh adapter. Deleting a friend through the adapter callback
 * sends an unfriend request, and a successful reply starts another friend-list fetch. Replies are
 * matched against mRequestId and mSetFriendRequestId to tell the two request kinds apart.
 */
package com.obbero.helpbuild.view.contacts;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obbero.chat.db.DBUtils;
import com.obbero.helpbuild.R;
import com.obbero.helpbuild.datadroid.manager.PoCRequestManager;
import com.obbero.helpbuild.netError.NetworkErrorLog;
import com.obbero.helpbuild.util.StringUtil;
import com.obbero.helpbuild.view.adapter.ContactsAdapter;
import com.obbero.helpbuild.view.mine.OtherInfoActivity;
import com.obbero.helpbuild.view.model.UserInfoBean;
import com.obbero.helpbuild.view.sortlistview.CharacterParser;
import com.obbero.helpbuild.view.sortlistview.PinyinComparator;
import com.obbero.helpbuild.view.sortlistview.SideBar;
import com.obbero.helpbuild.view.sortlistview.SortModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

@SuppressLint("DefaultLocale")
public class ContactsFragment extends Fragment implements View.OnClickListener,
		PoCRequestManager.OnRequestFinishedListener, ContactsAdapter.MyClicker {
	private View view;
	private SideBar sideBar;
	public TextView dialog;
	private ListView lv_content;
	private ContactsAdapter adapter;
	private EditText content_et;
	private Button seach_bt;

	/**
	 * 汉字转换成拼音的类
	 */
	private CharacterParser characterParser;
	/**
	 * Full sorted list from the latest successful friend-list reply; filterData searches it. It
	 * stays null until that first reply arrives.
	 */
	private List<SortModel> SourceDateList;

	/**
	 * 根据拼音来排列ListView里面的数据类
	 */
	private PinyinComparator pinyinComparator;
	private Boolean isFilter;
	private List<SortModel> filterDateList;
	private int mRequestId;
	private int mSetFriendRequestId;
	private PoCRequestManager mRequestManager;
	private String id, token;
	private FrameLayout fl_content;
	private RelativeLayout rl_two, rl_three;
	private ImageView new_friend_point;
	private SortModel smdelete;
	/**
	 * Public flag, true from onCreateView until onDestroy.
	 */
	public boolean isOpen;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.my_contacts, null);
		fl_content = (FrameLayout) view.findViewById(R.id.fl_content);
		characterParser = CharacterParser.getInstance();
		pinyinComparator = new PinyinComparator();
		
		mRequestManager = PoCRequestManager.from(getActivity());
		// The listener is added here and again in onResume, and removed in onDestroy.
		mRequestManager.addOnRequestFinishedListener(this);
		sideBar = (SideBar) view.findViewById(R.id.sidrbar);
		dialog = (TextView) view.findViewById(R.id.dialog);
		seach_bt = (Button) view.findViewById(R.id.seach_bt);
		content_et = (EditText) view.findViewById(R.id.content_et);
		new_friend_point=(ImageView) view.findViewById(R.id.new_friend_point);
		sideBar.setTextView(dialog);
		seach_bt.setOnClickListener(this);
		// 设置右侧触摸监听
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

			@Override
			public void onTouchingLetterChanged(String s) {
				// 该字母首次出现的位置
				if (adapter != null) {
					// The adapter maps the touched letter's first character to the first row in
					// that section. A result of -1 means no friend has that letter, so the list is
					// not moved.
					int position = adapter.getPositionForSection(s.charAt(0));
					if (position != -1) {
						lv_content.setSelection(position);
					}
				}
			}
		});

		lv_content = (ListView) view.findViewById(R.id.lv_content);
		// 在列表底部增加一个透明的item
		View viewtwo = LayoutInflater.from(getActivity()).inflate(R.layout.transparent_layout, null);
		// The footer is added here, before onRequestFinished first sets an adapter on this list.
		lv_content.addFooterView(viewtwo);

		content_et.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

			}

			@Override
			public void afterTextChanged(Editable arg0) {
				// Typing alone never filters; only the search button calls filterData. Emptying
				// the box reloads the whole list from the server instead of reusing
				// SourceDateList.
				String c = content_et.getText() + "";
				if (StringUtil.isEmpty(c)) {
					if ((!StringUtil.isEmpty(id)) && (!StringUtil.isEmpty(token))) {
						mRequestId = mRequestManager.friendList(id, token);
					}
				}
			}
		});
		rl_two = (RelativeLayout) view.findViewById(R.id.rl_two);
		rl_three = (RelativeLayout) view.findViewById(R.id.rl_three);
		rl_two.setOnClickListener(this);
		rl_three.setOnClickListener(this);
		UserInfoBean.getUserInfo(getActivity());
		id = UserInfoBean.id;
		token = UserInfoBean.token;
		// The friend list is requested only when both id and token are non-empty; otherwise the
		// list area keeps whatever the layout shows.
		if ((!StringUtil.isEmpty(id)) && (!StringUtil.isEmpty(token))) {
			mRequestId = mRequestManager.friendList(id, token);
		}
		isOpen = true;
		setNoRead();
		return view;

	}

	/**
	 * 为ListView填充数据
	 * 
	 * @param arraylist
	 * @return 按拼音排序后的列表
	 */
	private List<SortModel> filledData(ArrayList arraylist) {
		// Map entries lacking a "name" key are skipped. The name, logo and id values are copied as
		// strings into each SortModel.
		List<SortModel> mSortList = new ArrayList<SortModel>();
		for (int i = 0; i < arraylist.size(); i++) {
			if (((HashMap) arraylist.get(i)).containsKey("name")) {
				SortModel sortModel = new SortModel();
				HashMap map = ((HashMap) arraylist.get(i));
				sortModel.setName(map.get("name").toString());
				sortModel.setPic(map.get("logo").toString());
				sortModel.setUid(map.get("id").toString());
				// 汉字转换成拼音
				String pinyin = characterParser.getSelling(map.get("name").toString());
				// A name whose pinyin comes back empty is dropped from the list entirely.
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
		Collections.sort(mSortList, pinyinComparator);
		return mSortList;

	}

	/**
	 * 根据输入框中的值过滤数据并更新ListView
	 * 
	 * @param filterStr
	 */
	private void filterData(String filterStr) {
		// Searching before the first list has loaded does nothing.
		if (adapter == null) return;
		filterDateList = new ArrayList<SortModel>();
		if (TextUtils.isEmpty(filterStr)) {
			// With an empty filter, filterDateList becomes the SourceDateList object itself, so
			// the following sort reorders that same list.
			filterDateList = SourceDateList;
		} else {
			filterDateList.clear();
			for (SortModel sortModel : SourceDateList) {
				String name = sortModel.getName();
				// Matching is case-sensitive. It accepts a substring of the name or a prefix of
				// its pinyin; for example "zh" matches a name whose pinyin is "zhang".
				if (name.indexOf(filterStr.toString()) != -1 || characterParser.getSelling(name).startsWith(filterStr.toString())) {
					filterDateList.add(sortModel);
				}
			}
		}
		Collections.sort(filterDateList, pinyinComparator);
		adapter.updateListView(filterDateList);
		isFilter = true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_two:
			Intent intent = new Intent(getActivity(), NewFriendActivity.class);
			// Request code 100 is handled in onActivityResult. Opening this screen also clears the
			// new-friend unread flag and hides its dot.
			startActivityForResult(intent, 100);
			((TabContactsActivity) getActivity()).setHidecontacts();
			 UserInfoBean.friend_no_read_info="0";
			 setNoRead();
			break;
		case R.id.rl_three:
			Intent intent1 = new Intent(getActivity(), PhoneContactsActivity.class);
			startActivity(intent1);
			break;
		case R.id.seach_bt:
			String str = content_et.getText() + "";
			filterData(str);
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The list is reloaded only when the returned intent is non-null.
		if (data != null) {
			switch (requestCode) {
			case 100:
				mRequestId = mRequestManager.friendList(id, token);
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onResume() {
		mRequestManager.addOnRequestFinishedListener(this);
		super.onResume();
	}

	@Override
	public void onDestroy() {
		mRequestManager.removeOnRequestFinishedListener(this);
		isOpen=false;
		super.onDestroy();
	}

	@Override
	public void onRequestFinished(int requestId, int resultCode, Bundle payload) {
		// Result code -1 marks a failed request. The error type is read from the payload extras
		// and handed to NetworkErrorLog.
		if (resultCode == -1) {
			if (payload != null) {
				int errorType = payload.getInt("com.foxykeep.datadroid.extras.error", -1);
				NetworkErrorLog.networkErrorOperate(getActivity(), errorType);
			} else {
				Toast.makeText(getActivity(), "服务器出错！", Toast.LENGTH_SHORT).show();
			}
		} else {
			// State 1 means success. Each reply builds a new adapter, so the side bar and filter
			// always work on the latest list; an empty list hides fl_content.
			if (mRequestId == requestId) {// 获取好友列表
				int state = payload.getInt("state");
				if (state == 1) {
					ArrayList arrayList = payload.getParcelableArrayList("list");
					if (arrayList != null && arrayList.size() > 0) {
						SourceDateList = filledData(arrayList);
						adapter = new ContactsAdapter(getActivity(), SourceDateList, this);
						lv_content.setAdapter(adapter);
						fl_content.setVisibility(View.VISIBLE);
					} else {
						fl_content.setVisibility(View.GONE);
					}
				} else {
					Toast.makeText(getActivity(), payload.getString("message"), Toast.LENGTH_SHORT).show();
				}
			}else if (mSetFriendRequestId == requestId) {
				int state = payload.getInt("state");
					if (state == 1) {
						Toast.makeText(getActivity(), "删除成功", Toast.LENGTH_SHORT).show();
						if ((!StringUtil.isEmpty(id)) && (!StringUtil.isEmpty(token))) {
							mRequestId = mRequestManager.friendList(id, token);
						}
					}else{
						Toast.makeText(getActivity(), payload.getString("message"), Toast.LENGTH_SHORT).show();
					}
				}
		}
	}
	/**
	 * The dot is hidden only when the flag is exactly "0"; null or any other value shows it.
	 */
	public void setNoRead(){
		if ("0".equals(UserInfoBean.friend_no_read_info)) {
			new_friend_point.setVisibility(View.INVISIBLE);
		} else {
			new_friend_point.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void myClick(View v, int position) {
		// The position here is an action code from the adapter, not a row index: 1 opens the
		// friend's profile and 2 deletes the friend. The view's tag holds the row's SortModel.
		switch (position) {
		case 1:
			SortModel sm = (SortModel) v.getTag();
			String fid = sm.getUid();
			Intent intent = new Intent(getActivity(), OtherInfoActivity.class);
			intent.putExtra("fid", fid);
			intent.putExtra("userlog", sm.getPic());
			intent.putExtra("isFriend", "true");
			startActivity(intent);
			adapter.setDeletePosition(-1);
			adapter.notifyDataSetChanged();
			break;
		case 2:

			smdelete = (SortModel) v.getTag();
			String fidd = smdelete.getUid();
			mSetFriendRequestId = mRequestManager.unSetFriend(id, token, fidd);
			// The local recent-chat record is removed and "update_chat_list" is broadcast
			// immediately, without waiting for the server's answer to the unfriend request.
			DBUtils.getInstance(getActivity()).deleteRecentlyRecord(fidd);
			Intent br = new Intent("update_chat_list");
			getActivity().sendBroadcast(br);
			break;
		}

	}

}
