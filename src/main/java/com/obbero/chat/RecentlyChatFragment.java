/*
 * Lists recent conversations and starts group chats. initData and updateList read the records from
 * DBUtils, sort them with TimeComparator and fill arrayList, which the adapter shares, then notify
 * the adapter. The adapter calls back through MyClicker to delete a conversation with its history
 * or to open ChatActivity. To create a group, the result of AddMembersActivity (request 100) is
 * turned into comma-joined id and name lists and passed to createGroup. When onRequestFinished
 * matches that request id, it emits one pushOne "create" event per member. rootView is kept
 * between onCreateView calls, so setup runs only once.
 */
package com.obbero.chat;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.obbero.chat.db.DBUtils;
import com.obbero.chat.db.GroupChatMessages;
import com.obbero.chat.db.RecentlyContacts;
import com.obbero.helpbuild.R;
import com.obbero.helpbuild.chatuidemo.activity.ChatActivity;
import com.obbero.helpbuild.datadroid.manager.PoCRequestManager;
import com.obbero.helpbuild.util.ToastUtil;
import com.obbero.helpbuild.view.contacts.AddMembersActivity;
import com.obbero.helpbuild.view.contacts.HelpBuildActivity;
import com.obbero.helpbuild.view.model.UserInfoBean;
import com.obbero.helpbuild.view.sortlistview.SortModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 最近联系人
 * 
 */
public class RecentlyChatFragment extends BaseFragment implements
		View.OnClickListener, MyClicker {

	private ListView lv_content;
	private LinearLayout ll_title_back;
	private RelativeLayout rl_one;
	private RelativeLayout rl_two;

	/**
	 * The adapter holds the same arrayList reference. Updates must change that list in place and
	 * then notify, not replace it.
	 */
	private RecentlyChatAdpter adapter;
	private DBUtils db;
	private List<RecentlyContacts> rcList;
	private ArrayList<RecentlyContacts> arrayList;
	private String usernames;
	/**
	 * Holds the request id returned by createGroup. onRequestFinished ignores every other request
	 * id.
	 */
	private int mCreateGroupId;
	/**
	 * userids starts with the current user's id and usernames does not, so names lag ids by one
	 * index. Both are set in onActivityResult and read in onRequestFinished.
	 */
	private String userids;
	private String groupName;
	public boolean isOpened;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// A view that already has a parent can't be added again, so a reused rootView is first
		// detached from its old parent.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.layout_conversation, null);

			initView();
			initListener();
			initData();
		} else {
			// 移除 parent 中的已有的 View
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if (parent != null) {
				parent.removeView(rootView);
			}
		}
		return rootView;
	}

	private void initView() {
		isOpened = true;
		lv_content = (ListView) rootView.findViewById(R.id.lv_content);

		ll_title_back = (LinearLayout) rootView
				.findViewById(R.id.ll_title_back);
		rl_one = (RelativeLayout) rootView.findViewById(R.id.rl_one);
		rl_two = (RelativeLayout) rootView.findViewById(R.id.rl_two);
	}

	private void initData() {
		mRequestManager = PoCRequestManager.from(getActivity());
		if (null == db)
			db = DBUtils.getInstance(getActivity());
		if (null == arrayList)
			arrayList = new ArrayList<RecentlyContacts>();

		adapter = new RecentlyChatAdpter(getActivity(), arrayList, this);
		lv_content.setAdapter(adapter);

		// This local rcList shadows the field of the same name.
		ArrayList<RecentlyContacts> rcList = db.queryRecentlyRecord();

		Collections.sort(rcList, new TimeComparator());
		arrayList.addAll(rcList);

		adapter.notifyDataSetChanged();
	}

	private void initListener() {
		ll_title_back.setOnClickListener(this);
		rl_one.setOnClickListener(this);
		rl_two.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_one:// 发起群聊
			Intent intent = new Intent(getActivity(), AddMembersActivity.class);
			startActivityForResult(intent, 100);
			break;
		case R.id.rl_two:
			Intent intentt = new Intent(getActivity(), HelpBuildActivity.class);
			startActivity(intentt);
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data != null) {
			switch (requestCode) {
			case 100:
				// The "list" extra holds the picked members. An empty pick creates nothing.
				ArrayList<SortModel> sorts = (ArrayList<SortModel>) data.getExtras()
						.getSerializable("list");
				if (sorts.isEmpty()) break;
				StringBuilder sbnames = new StringBuilder();
				// Example: user 7 picks A (uid 3) and B (uid 5). This gives userids "7,3,5" and
				// usernames "A,B"; deleteCharAt removes the trailing comma.
				StringBuilder sbids = new StringBuilder(UserInfoBean
						.getUserInfo(getActivity()).getId() + ",");
				for (int i = 0; i < sorts.size(); i++) {
					sbnames.append(sorts.get(i).getName() + ",");
				}
				for (int i = 0; i < sorts.size(); i++) {
					sbids.append(sorts.get(i).getUid() + ",");
				}
				usernames = sbnames.deleteCharAt(sbnames.length() - 1)
						.toString();
				userids = sbids.deleteCharAt(sbids.length() - 1).toString();
				groupName = "群聊";
				// The listener is registered before the request is made, so the reply is not
				// missed. onStop removes it.
				mRequestManager.addOnRequestFinishedListener(this);
				mCreateGroupId = mRequestManager.createGroup(UserInfoBean
						.getUserInfo(getActivity()).getId(), UserInfoBean
						.getUserInfo(getActivity()).getToken(), groupName,
						userids);
				break;
			}
		}
	}

	/**
	 * 重新加载最近联系人列表
	 */
	public void updateList() {
		if (null == arrayList)
			arrayList = new ArrayList<RecentlyContacts>();
		// The list is cleared and then reloaded, so deleted rows vanish and no record appears
		// twice.
		arrayList.clear();
		if (null == db)
			db = DBUtils.getInstance(getActivity());
		ArrayList<RecentlyContacts> rcList = db.queryRecentlyRecord();
		Collections.sort(rcList, new TimeComparator());
		arrayList.addAll(rcList);
		adapter.notifyDataSetChanged();

	}

	@Override
	public void onDestroy() {
		isOpened = false;
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onStop() {
		super.onStop();
		mRequestManager.removeOnRequestFinishedListener(this);
	}

	@Override
	public void myClick(View v, int i) {
		// i is an action code from the adapter: 0 deletes the conversation, 1 opens it.
		switch (i) {
		case 0:
			RecentlyContacts rentity = (RecentlyContacts) v.getTag();
			// 根据点击的联系人id删除最近联系人记录
			db.deleteRecentlyRecord(rentity.getReceiveId());
			// The chat type decides which history table is cleared. Private history is keyed by
			// both the current user and the other id.
			if (ChatActivity.RECENTLY_TYPE_GROUP.equals(rentity.getMessageChatType())) {
				// 删除群聊聊天记录
				db.deleteGroupChat(rentity.getReceiveId());
			} else {
				// 删除一对一聊天记录
				db.deletePrivateChat(UserInfoBean.getUserInfo(getActivity())
						.getId(), rentity.getReceiveId());
			}

			updateList();
			break;
		case 1:
			RecentlyContacts rentitys = (RecentlyContacts) v.getTag();
			// transmitChat rows open the group chat, privateChat rows the chat with that user.
			if (ChatActivity.RECENTLY_TYPE_GROUP.equals(rentitys.getMessageChatType()) || ChatActivity.RECENTLY_TYPE_SINGLE.equals(rentitys.getMessageChatType())) {
				Intent intent = new Intent(getActivity(),
						ChatActivity.class);
				// groupId and targetId both carry receiveId, so ChatActivity can read whichever
				// key fits chatType. The "taget" keys are used as spelled.
				intent.putExtra("chatType", ChatActivity.RECENTLY_TYPE_GROUP.equals(rentitys.getMessageChatType())
						? ChatActivity.CHATTYPE_GROUP : ChatActivity.CHATTYPE_SINGLE);
				intent.putExtra("groupId", rentitys.getReceiveId());
				intent.putExtra("targetId", rentitys.getReceiveId());
				intent.putExtra("tagetName", rentitys.getReceiveName());
				intent.putExtra("tagetPhoto", rentitys.getReceiveLogo());
				startActivity(intent);
			}
			break;
		}

	}

	@Override
	public void onRequestFinished(int requestId, int resultCode, Bundle payload) {
		super.onRequestFinished(requestId, resultCode, payload);
		// Success needs both resultCode 0 and state 1. Any other state shows the server's message.
		if (resultCode == 0) {
			if (mCreateGroupId == requestId) {
				if (payload.getInt("state") == 1) {

					// 群id
					String group_id = payload.getString("group_id");
					String[] strids = userids.split(",");

					String[] strnames = usernames.split(",");

					// 将成员信息格式修改为jsonarray格式
					JSONArray ja = new JSONArray();
					JSONObject jo = new JSONObject();
					try {
						// ja holds member names only, without the current user. jo
						// ({"user":[...]}) becomes the to_users value of each event.
						for (int i = 0; i < strnames.length; i++) {
							ja.put(i, strnames[i]);
						}

						jo.put("user", ja);
					} catch (JSONException e) {
						e.printStackTrace();
					}

					// target_id 接收者用户id
					// type 建群的时候是create
					// user_name 群主用户昵称
					// group_id 群id
					// creator 群主用户id
					// creator_name 群主昵称
					// group_name 群名称
					// to_users 群成员的json数据
					for (int j = 0; j < strids.length; j++) {
						GroupChatMessages gm = new GroupChatMessages();
						gm.setUserId(UserInfoBean.getUserInfo(getActivity())
								.getId());
						gm.setGroupId(group_id);
						gm.setGroupName(groupName);
						gm.setCreatorId(UserInfoBean
								.getUserInfo(getActivity()).getId());
						gm.setCreatorName(UserInfoBean
								.getUserInfo(getActivity()).getName());
						gm.setOtherId(strids[j]);
						gm.setOtherType("create");
						gm.setMessageContent(jo.toString());
						gm.setSendedName(UserInfoBean
								.getUserInfo(getActivity()).getName());
						gm.setSendedId(UserInfoBean.getUserInfo(getActivity())
								.getId());
						try {
							gm.setVoicelength(j == 0 ? UserInfoBean.getUserInfo(getActivity()).getName() : strnames[j - 1]);
						} catch (Exception e) {
							e.printStackTrace();
						}

						// Each member gets a separate pushOne event built through toJSONArray,
						// with type "create".
						EmitUtils.pushOne(getActivity(), gm);
					}

				} else {
					String msg = payload.getString("message");
					ToastUtil.makeShortText(getActivity(), msg);
				}
			}
		}
	}

	@Override
	public void myLongClick(View view, int type) {

	}

}
