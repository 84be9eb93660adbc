/*
 * Shows the settings screen for one group chat. It lists the members in a grid, stores two
 * per-group switches locally, clears local history, renames the group, adds or removes members,
 * and leaves the group. Each server call goes through PoCRequestManager and returns an int id kept
 * in a field. onRequestFinished matches the returned id against those fields to pick the success
 * handling: pushing a group event through EmitUtils, updating DBUtils tables, or reloading the
 * member list. The result Intent `data` collects the "delete" and "groupName" extras and is
 * returned to the caller whenever the screen closes.
 */
package com.obbero.helpbuild.view.contacts;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obbero.chat.EmitUtils;
import com.obbero.chat.db.DBUtils;
import com.obbero.chat.db.GroupChatMessages;
import com.obbero.chat.db.NoticeContacts;
import com.obbero.helpbuild.R;
import com.obbero.helpbuild.chatuidemo.DemoApplication;
import com.obbero.helpbuild.datadroid.manager.PoCRequestManager;
import com.obbero.helpbuild.netError.NetworkErrorLog;
import com.obbero.helpbuild.util.StringUtil;
import com.obbero.helpbuild.util.ToastUtil;
import com.obbero.helpbuild.view.adapter.ImageViewGridViewThreeAdapter;
import com.obbero.helpbuild.view.mine.OtherInfoActivity;
import com.obbero.helpbuild.view.mine.SettingActivity;
import com.obbero.helpbuild.view.model.UserInfoBean;
import com.obbero.helpbuild.view.myview.MyDialog;
import com.obbero.helpbuild.view.myview.SlipButton;
import com.obbero.helpbuild.view.sortlistview.SortModel;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatSettingActivity extends Activity implements View.OnClickListener,PoCRequestManager.OnRequestFinishedListener {
	private DBUtils db;
	private RelativeLayout clear_message_layout;
	private SlipButton newMessageBtn, groupRemarkBtn;
	private RelativeLayout edit_remark_layout;
	private Intent intent;
	private String groupId, groupName;
	private HashMap deleMap;
	private TextView tv_chat_message_groupname;
	private GridView gv_chat_message_content;
	private ImageViewGridViewThreeAdapter adapter;
	private Button cancel, confirm;
	private ImageView accomplist_setting_back_btn;
	private TextView register_btn;
	private PoCRequestManager mRequestManager;
	/**
	 * Ids returned by PoCRequestManager calls; onRequestFinished compares each finished request
	 * against these to decide which branch handles it. mRequestId is reassigned every time the
	 * member list is reloaded.
	 */
	private int mRequestId, mAddGroupId, mExitGroupId,mDeleteGroupId;
	private boolean isTiXing;
	private boolean isShowName;
	private String is_creator;
	private Button exit_btn;
	private String id, token;
	private String creator,creator_name, deleteId, deleteName;
	/**
	 * Result Intent handed back through setResult on back navigation and after leaving the group;
	 * extras are added to it as actions succeed.
	 */
	private Intent data;
	private boolean isDelete;
	private String userids, usernames;
	private MyDialog dialog;
	private EditText et_groupName;
	private int mGroupNameId;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		DemoApplication.getInstance().addActivity(this);
		setContentView(R.layout.chat_setting);
		// initView must run before addListener, because addListener dereferences the views and
		// dialog buttons that initView looks up.
		initView();
		addListener();
		// Each switch is off only when its stored value is exactly "0"; any other value turns it
		// on.
		NoticeContacts nc = db.queryNoticeContacts(groupId);
		if("0".equals(nc.getN_newMsgRemind())){
			isTiXing = false;
		}else{
			isTiXing = true;
		}
		if("0".equals(nc.getShowNikeName())){
			isShowName = false;
		}else{
			isShowName = true;
		}
		newMessageBtn.setCheck(isTiXing);
		groupRemarkBtn.setCheck(isShowName);
		// Created after the views are set up and filled in later by the clear-history and rename
		// handlers.
		data = new Intent();
	}

	private void initView() {
		db = DBUtils.getInstance(this);
		mRequestManager = PoCRequestManager.from(this);
		// Registered here and removed in onDestroy, so results arriving after the activity is
		// destroyed are not delivered to it.
		mRequestManager.addOnRequestFinishedListener(this);
		intent = this.getIntent();
		register_btn = (TextView) findViewById(R.id.register_btn);
		clear_message_layout = (RelativeLayout) findViewById(R.id.clear_message_layout);
		edit_remark_layout = (RelativeLayout) findViewById(R.id.group_remark_layout);
		accomplist_setting_back_btn = (ImageView) findViewById(R.id.accomplist_setting_back_btn);
		exit_btn = (Button) findViewById(R.id.chat_message_exit_group_btn);
		tv_chat_message_groupname = (TextView) findViewById(R.id.tv_chat_message_groupname);
		gv_chat_message_content = (GridView) findViewById(R.id.gv_chat_message_content);
		if (intent.hasExtra("tagetName")) {
			groupName = intent.getStringExtra("tagetName");
			tv_chat_message_groupname.setText(groupName);
		}

		if (intent.hasExtra("targetId")) {
			groupId = intent.getStringExtra("targetId");
		}
		newMessageBtn = (SlipButton) findViewById(R.id.switch1);
		groupRemarkBtn = (SlipButton) findViewById(R.id.switch2);
		// getUserInfo is called before the static id and token fields are read, and those values
		// are then used for every request on this screen.
		UserInfoBean.getUserInfo(this);
		id = UserInfoBean.id;
		token = UserInfoBean.token;
		// The member list is requested only when id, token and group id are all non-empty;
		// otherwise the grid stays without an adapter.
		if (!StringUtil.isEmpty(id) && !StringUtil.isEmpty(token)
				&& !StringUtil.isEmpty(groupId)) {
			mRequestId = mRequestManager.getGroupUsers(id, token, groupId);
		}
		// The rename dialog is built once here so that its EditText and buttons exist when
		// addListener attaches this activity as their click listener.
		dialog = new MyDialog(this, 240, 150, R.layout.item_dialog_group_name, R.style.Theme_dialog);
		et_groupName = (EditText) dialog.findViewById(R.id.et_groudName);
		confirm = (Button) dialog.findViewById(R.id.btn_ok);
		cancel = (Button) dialog.findViewById(R.id.btn_cancel);
	}

	/**
	 * Grid rows: member maps first, then one "helpbuildadd" sentinel and, for the creator only, a
	 * "helpbuilddelete" sentinel. The click handler and the id-string builders both depend on this
	 * layout.
	 */
	private ArrayList arrayList = new ArrayList();

	private void addListener() {
		confirm.setOnClickListener(this);
		cancel.setOnClickListener(this);
		accomplist_setting_back_btn.setOnClickListener(this);
		edit_remark_layout.setOnClickListener(this);
		clear_message_layout.setOnClickListener(this);
		exit_btn.setOnClickListener(this);
		register_btn.setOnClickListener(this);
		gv_chat_message_content.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,int arg2, long arg3) {
						// Position maps straight into arrayList, so the grid adapter must be built
						// from this same list.
						HashMap map = (HashMap) arrayList.get(arg2);
						if (map.containsKey("user_name")) {
							String user_name = map.get("user_name").toString();
							// The add sentinel opens AddMembersActivity with the current
							// comma-joined member ids; its result comes back through
							// onActivityResult with request code 200.
							if ("helpbuildadd".equals(user_name)) {
								Intent intent = new Intent(ChatSettingActivity.this, AddMembersActivity.class);
								if (!StringUtil.isEmpty(groupId)) {
									intent.putExtra("groupId", groupId);
									intent.putExtra("userIdss", userids);
									startActivityForResult(intent, 200);
								}
							} else if ("helpbuilddelete".equals(user_name)) {
								// The delete sentinel flips delete mode and redraws the grid
								// through the adapter, so that member taps start a removal instead
								// of opening a profile.
								if (isDelete) {
									isDelete = false;
								} else {
									isDelete = true;
								}
								adapter.setIsDelete(isDelete);
								adapter.notifyDataSetChanged();
							} else {
								if (!isDelete) {
									if (map.containsKey("user_id")) {
										String fid = map.get("user_id") + "";
										if (!StringUtil.isEmpty(fid)) {
											// Tapping your own entry opens your settings, and
											// tapping anyone else opens their profile with their
											// id as "fid".
											if (UserInfoBean.id.equals(fid)) {
												Intent intent = new Intent(ChatSettingActivity.this, SettingActivity.class);
												startActivity(intent);
											} else {
												Intent intent = new Intent(ChatSettingActivity.this, OtherInfoActivity.class);
												intent.putExtra("fid", fid);
												startActivity(intent);
											}
										}
									}
								} else {
									if (map.containsKey("user_id")) {
										deleteId = map.get("user_id") + "";
										deleteName = map.get("user_name") + "";
										if (!StringUtil.isEmpty(deleteId)) {
											// Removal reuses exitGroup with the chosen member's
											// id; deleteId and deleteName are kept so the success
											// branch can build the "delete_member" event.
											mDeleteGroupId = mRequestManager.exitGroup(id, token, groupId,deleteId);
										}
									}
								}
							}
						}
					}
				});

		newMessageBtn.SetOnChangedListener(new SlipButton.OnChangedListener() {

			@Override
			public void OnChanged(boolean CheckState) {
				// Each toggle writes "1" or "0" into the group's notice-contacts row right away,
				// matching the "0" check done in onCreate.
				isTiXing = CheckState;
				ContentValues cv = new ContentValues();
				if(isTiXing){
					cv.put("N_newMsgRemind", "1");
				}else{
					cv.put("N_newMsgRemind", "0");
				}
				db.updateNoticeContacts(cv, groupId);
			}
		});

		groupRemarkBtn.SetOnChangedListener(new SlipButton.OnChangedListener() {

			@Override
			public void OnChanged(boolean CheckState) {
				isShowName = CheckState;
				ContentValues cv = new ContentValues();
				if(isShowName){
					cv.put("showNikeName", "1");
				}else{
					cv.put("showNikeName", "0");
				}
				db.updateNoticeContacts(cv, groupId);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_cancel:
			dialog.dismiss();
			break;
		case R.id.accomplist_setting_back_btn:
		    // Returns the accumulated result Intent, so the caller learns about a history clear or
		    // a rename.
		    this.setResult(RESULT_OK, data);
			finish();
			break;
		case R.id.group_remark_layout:
			dialog.show();
			break;
		case R.id.clear_message_layout:
			new AlertDialog.Builder(this)
				    .setTitle("警告")
				    .setMessage("删除聊天记录将无法恢复，请谨慎操作")
				    .setNegativeButton("取消",new DialogInterface.OnClickListener() {
				    @Override
				    public void onClick(DialogInterface dialog,int which) {
				    }
				    })
				    .setPositiveButton("确定",new DialogInterface.OnClickListener() {
				    public void onClick(DialogInterface dialog,int whichButton) {
				    	// Clearing deletes local rows only, with no server call. The "delete" flag
				    	// is set even when nothing was deleted; the toast appears only when count
				    	// is positive.
				    	int count = db.deleteGroupChat(groupId);
				    	data.putExtra("delete", true);
						if (count > 0) {
							ToastUtil.makeLongText(ChatSettingActivity.this,"删除成功");
						}
				    }
				    }).show();
			break;
		case R.id.chat_message_exit_group_btn:
			new AlertDialog.Builder(this)
			    .setTitle("警告")
			    .setMessage("即将退出群，请谨慎操作")
			    .setNegativeButton("取消",new DialogInterface.OnClickListener() {
			    @Override
			    public void onClick(DialogInterface dialog,int which) {
			    }
			    })
			    .setPositiveButton("确定",new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog,
			    int whichButton) {
			    // A creator sends their own id as the member to remove; any other user sends an
			    // empty string. The success branch labels the event "delete" or "exit" the same
			    // way.
			    if("1".equals(is_creator)){
			    	mExitGroupId = mRequestManager.exitGroup(id, token, groupId, id);
			    }else{
			    	mExitGroupId = mRequestManager.exitGroup(id, token, groupId, "");
			    }
			    }
			    }).show();
			break;
		case R.id.btn_ok:
			// The title changes right away, but the dialog closes only after the server confirms
			// in onRequestFinished. An empty name keeps the dialog open with a prompt.
			groupName = et_groupName.getText().toString();
			if(StringUtil.isEmpty(groupName)){
				ToastUtil.makeShortText(this, "请输入请新的群名");
				return;
			}
			tv_chat_message_groupname.setText(groupName);
			mGroupNameId = mRequestManager.groupName(groupId, groupName);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data != null) {
			switch (requestCode) {
			case 200:
				if (!StringUtil.isEmpty(id) && !StringUtil.isEmpty(token)
						&& !StringUtil.isEmpty(groupId)) {

					// AddMembersActivity returns the chosen contacts as a serializable SortModel
					// list under "list"; an empty selection stops here without any request.
					ArrayList<SortModel> sorts = (ArrayList) data.getExtras()
							.getSerializable("list");
					if (sorts.isEmpty()) break;
					StringBuilder sbnames = new StringBuilder();
					StringBuilder sbids = new StringBuilder();
					for (int i = 0; i < sorts.size(); i++) {
						sbnames.append(sorts.get(i).getName() + ",");
					}
					for (int i = 0; i < sorts.size(); i++) {
						sbids.append(sorts.get(i).getUid() + ",");
					}
					// Each builder ends with a trailing comma that is dropped here, for example
					// names "A," and "B," become "A,B". These fields are read again when the add
					// request succeeds.
					newusernames = sbnames.deleteCharAt(sbnames.length() - 1).toString();
					newuserids = sbids.deleteCharAt(sbids.length() - 1).toString();
					mAddGroupId = mRequestManager.addGroup(id, token, groupId,newuserids);
				}
				break;
			default:
				break;
			}
		}
	}
	private String newuserids,newusernames;
	@Override
	protected void onResume() {
		super.onResume();
	}
	@Override
	public void onBackPressed() {
	    this.setResult(RESULT_OK, data);
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		mRequestManager.removeOnRequestFinishedListener(this);
		super.onDestroy();
	}

	@Override
	public void onRequestFinished(int requestId, int resultCode, Bundle resultData) {
		// A resultCode of -1 is treated as a failed request; the DataDroid error code, or -1 if
		// absent, is passed to NetworkErrorLog. No branch below runs in that case.
		if(resultCode == -1){
			if(resultData!=null){
				int code = resultData.getInt("com.foxykeep.datadroid.extras.error", -1);
				NetworkErrorLog.networkErrorOperate(getApplicationContext(), code);
			}else{
				Toast.makeText(ChatSettingActivity.this, "服务器出错！",Toast.LENGTH_SHORT).show();
			}
			return;
		}
		// Member-list response. The list is rebuilt from scratch each time, so repeated reloads
		// after an add or a removal do not duplicate entries.
		if (mRequestId == requestId) {
			int state = resultData.getInt("state");
			if (state == 1) {
				arrayList.clear();
				is_creator = resultData.getString("is_creator");
				// Trailing grid entries act as the add and delete member buttons
				HashMap map2 = new HashMap();
				map2.put("user_name", "helpbuildadd");
				arrayList.add(map2);
				if ("1".equals(is_creator)) {
					HashMap map1 = new HashMap();
					map1.put("user_name", "helpbuilddelete");
					arrayList.add(map1);
				}
				ArrayList newList = resultData.getParcelableArrayList("list");
				if (newList != null && newList.size() > 0) {
					// Members are inserted at index 0 so the sentinels stay at the end. A fresh
					// adapter is set only when the server returned at least one member.
					arrayList.addAll(0, newList);
					adapter = new ImageViewGridViewThreeAdapter(ChatSettingActivity.this, arrayList);
					gv_chat_message_content.setAdapter(adapter);
				}
				StringBuilder sb = new StringBuilder();
				StringBuilder sbName = new StringBuilder();
				if ("1".equals(is_creator)) {
					// The loop stops before the trailing sentinels: two for a creator, one
					// otherwise. For example, with three members and a creator, size is 5 and i
					// runs 0 to 2.
					for (int i = 0; i < arrayList.size() - 2; i++) {
						
						HashMap map = (HashMap) arrayList.get(i);
						sb.append(map.get("user_id") + ",");
						sbName.append(map.get("user_name") + ",");
					}
				} else {
					for (int i = 0; i < arrayList.size() - 1; i++) {
						
						HashMap map = (HashMap) arrayList.get(i);
						sb.append(map.get("user_id") + ",");
						sbName.append(map.get("user_name") + ",");
					}
				}
				// The substring keeps the whole text, trailing comma included, such as "3,7,".
				// String.split in the add branch drops the resulting empty last element.
				userids = sb.substring(0, sb.length());
				usernames = sbName.substring(0, sbName.length());
				if("1".equals(is_creator)){
					exit_btn.setText("删除并退出");
				}else{
					exit_btn.setText("退出");
				}
			} else {
				Toast.makeText(ChatSettingActivity.this,
						resultData.getString("message"),
						Toast.LENGTH_SHORT).show();
			}

		} else if (mAddGroupId == requestId) {
			int state = resultData.getInt("state");
			if (state == 1) {
				// After a successful add, one event per id in biids (new ids joined with existing
				// ids) is pushed with pushOne, and the message body lists only the new names under
				// "user".
				String[] strids = newuserids.split(",");
				String[] strnames = newusernames.split(",");
				String[] oneids = userids.split(",");
				String[] biids = StringUtil.concatAll(strids, oneids);
				JSONArray ja = new JSONArray();
				JSONObject jo = new JSONObject();
				try {
					for(int i=0;i<strnames.length;i++){
						ja.put(i, strnames[i]);
					}
					jo.put("user", ja);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				for(int i=0;i<biids.length;i++){
					GroupChatMessages gm = new GroupChatMessages();
					gm.setUserId(UserInfoBean.getUserInfo(this).getId());
					gm.setGroupId(groupId);
					gm.setGroupName(groupName);
					gm.setSendedId(UserInfoBean.getUserInfo(this).getId());
					gm.setCreatorId("");
					gm.setCreatorName(UserInfoBean.getUserInfo(this).getName());
					gm.setOtherId(biids[i]);
					gm.setOtherType("add");
					gm.setMessageContent(jo.toString());
					gm.setSendedName(UserInfoBean.getUserInfo(this).getName());
					try {
						// strnames holds only the new names, so an index past its length throws;
						// the exception is caught and that event keeps no voicelength value.
						gm.setVoicelength(strnames[i]);
					} catch (Exception e) {
						e.printStackTrace();
					}
					EmitUtils.pushOne(this,gm);
				}
				// Reloads the grid, and mRequestId now holds the id of this new request.
				mRequestId = mRequestManager.getGroupUsers(id, token, groupId);
			} else {
				Toast.makeText(ChatSettingActivity.this,resultData.getString("message"),Toast.LENGTH_SHORT).show();
			}
		} else if (mExitGroupId == requestId) {
			int state = resultData.getInt("state");
			if (state == 1) {
				JSONArray ja = new JSONArray();
				JSONObject jo = new JSONObject();
				try {
					ja.put(0,UserInfoBean.getUserInfo(this).getName());
					jo.put("user", ja);
				} catch (JSONException e) {
					e.printStackTrace();
				}
					// The leave event is pushed with pushAll, and afterwards the group's local
					// chat and recent-list rows are deleted. The "update_chat_list" broadcast lets
					// chat-list screens refresh before this screen finishes.
					GroupChatMessages gm = new GroupChatMessages();
					gm.setUserId(UserInfoBean.getUserInfo(this).getId());
					gm.setGroupId(groupId);
					gm.setGroupName(groupName);
					gm.setCreatorId("");
					gm.setSendedId(UserInfoBean.getUserInfo(this).getId());
					gm.setCreatorName(UserInfoBean.getUserInfo(this).getName());
					gm.setOtherId(UserInfoBean.getUserInfo(this).getId());
					if("1".equals(is_creator)){
						gm.setOtherType("delete");
					}else{
						gm.setOtherType("exit");
					}
					gm.setMessageContent(jo.toString());
					gm.setVoicelength(UserInfoBean.getUserInfo(this).getName());
					gm.setSendedName(UserInfoBean.getUserInfo(this).getName());
					EmitUtils.pushAll(this,gm);
					db.deleteGroupChat(groupId);
					db.deleteRecentlyRecord(groupId);
					Intent br = new Intent("update_chat_list");
					sendBroadcast(br);
				Toast.makeText(ChatSettingActivity.this, "退出成功",Toast.LENGTH_SHORT).show();
				this.setResult(RESULT_OK, data);
				finish();
			} else {
				Toast.makeText(ChatSettingActivity.this,resultData.getString("message"),Toast.LENGTH_SHORT).show();
			}
		}else if(mGroupNameId == requestId){
			int state = resultData.getInt("state");
			if (state == 1) {
				JSONArray ja = new JSONArray();
				JSONObject jo = new JSONObject();
				try {
					ja.put(0,UserInfoBean.getUserInfo(this).getName());
					jo.put("user", ja);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// The new name goes into the result Intent, and the recent-contacts row's
				// receiveName is updated, so both the caller and the chat list show it.
				data.putExtra("groupName", groupName);
				GroupChatMessages gm = new GroupChatMessages();
				gm.setUserId(UserInfoBean.getUserInfo(this).getId());
				gm.setGroupId(groupId);
				gm.setGroupName(groupName);
				gm.setCreatorId("");
				gm.setCreatorName("");
				gm.setSendedId(UserInfoBean.getUserInfo(this).getId());
				gm.setSendedName(UserInfoBean.getUserInfo(this).getName());
				gm.setOtherId(UserInfoBean.getUserInfo(this).getId());
				gm.setOtherType("edit");
				// Unlike the other events, the content here is plain text naming the editor, not a
				// JSON "user" array.
				gm.setMessageContent(UserInfoBean.getUserInfo(this).getName()+"编辑了群名");
				gm.setVoicelength("");
				EmitUtils.pushAll(this,gm);
				ContentValues values = new ContentValues();
				values.put("receiveName", groupName);
				db.updateRecentlyContacts(values, groupId);
				Intent br = new Intent("update_chat_list");
				sendBroadcast(br);
				dialog.dismiss();
			} else {
				Toast.makeText(ChatSettingActivity.this,resultData.getString("message"),Toast.LENGTH_SHORT).show();
			}
		}else if(mDeleteGroupId == requestId){
			int state = resultData.getInt("state");
			if (state == 1) {
				// The member list is reloaded first, and then a "delete_member" event carrying the
				// removed member's id and name is pushed to the group.
				mRequestId = mRequestManager.getGroupUsers(id, token, groupId);
				JSONArray ja = new JSONArray();
				JSONObject jo = new JSONObject();
				try {
					ja.put(0,deleteName);
					jo.put("user", ja);
				} catch (JSONException e) {
					e.printStackTrace();
				}
					GroupChatMessages gm = new GroupChatMessages();
					gm.setUserId(UserInfoBean.getUserInfo(this).getId());
					gm.setGroupId(groupId);
					gm.setGroupName(groupName);
					gm.setCreatorId("");
					gm.setSendedId(UserInfoBean.getUserInfo(this).getId());
					gm.setCreatorName(UserInfoBean.getUserInfo(this).getName());
					gm.setOtherId(deleteId);
					gm.setOtherType("delete_member");
					gm.setMessageContent(jo.toString());
					gm.setSendedName(UserInfoBean.getUserInfo(this).getName());
					gm.setVoicelength(deleteName);
					EmitUtils.pushAll(this,gm);
			} else {
				Toast.makeText(ChatSettingActivity.this,resultData.getString("message"),Toast.LENGTH_SHORT).show();
			}
		}
	}
}
