/*
 * Matches the phone's address book against the server. initView starts MyTask on a background
 * thread, which reads every phone entry into SourceDateList and then signals the handler with code
 * 100. The handler joins the entries into one string and submits it with addressBook. A state-1
 * result sorts each returned map by flag into unAppUsers ("0"), appUsers ("1") or otherUsers
 * ("2"), then rebuilds SourceDateList in that order for a new MyPhoneContactsAdapter. The
 * adapter's myClick callback uses the row's flag to send a chat contact request, open a chat, or
 * draft an invitation SMS.
 */
package com.obbero.helpbuild.view.contacts;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.easemob.chat.EMContactManager;
import com.easemob.exceptions.EaseMobException;
import com.obbero.helpbuild.R;
import com.obbero.helpbuild.chatuidemo.DemoApplication;
import com.obbero.helpbuild.chatuidemo.activity.ChatActivity;
import com.obbero.helpbuild.datadroid.manager.PoCRequestManager;
import com.obbero.helpbuild.netError.NetworkErrorLog;
import com.obbero.helpbuild.util.StringUtil;
import com.obbero.helpbuild.view.adapter.MyPhoneContactsAdapter;
import com.obbero.helpbuild.view.model.UserInfoBean;
import com.obbero.helpbuild.view.sortlistview.CharacterParser;
import com.obbero.helpbuild.view.sortlistview.SortModel;
import com.obbero.helpbuild.view.splash.SplashScreenActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class PhoneContactsActivity extends Activity implements
		View.OnClickListener, PoCRequestManager.OnRequestFinishedListener, MyPhoneContactsAdapter.MyClicker {

	private CharacterParser characterParser;
	private ImageView back_btn;
	private Button search_bt;
	private ListView lv_content;
	private PoCRequestManager mRequestManager;
	private int mRequestId;
	private MyPhoneContactsAdapter adapter;
	/**
	 * Filled by MyTask on a background thread and read by the handler on the main thread; later
	 * cleared and refilled from the server result.
	 */
	private ArrayList<SortModel> SourceDateList;
	private ArrayList<SortModel> filterDateList;

	private Boolean isFilter = true;
	/**
	 * Upload string of "phone&name" pairs built by the handler.
	 */
	private String users;
	private int mSetfriendId;
	/**
	 * Rows with flag "0"; appUsers holds flag "1" and otherUsers flag "2", and all three are
	 * appended in that order.
	 */
	private ArrayList unAppUsers;
	private ArrayList appUsers;
	private String id;
	private String token;
	private ArrayList otherUsers;
	/**
	 * Text placed in the SMS draft for contacts with flag "0".
	 */
	private static final String SMS_BODY = "嘿，我正在用“帮筑”找建筑商讯。用帮筑，天底下没有难做的工程。一般人我不告诉他。www.app-site.example";
	/**
	 * Runs the contacts query off the main thread and then posts code 100 so the upload starts on
	 * the handler's thread.
	 */
	class MyTask implements Runnable{
		@Override
		public void run() {
			SourceDateList = getPersons();
			handler.sendEmptyMessage(100);
		}
		
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DemoApplication.getInstance().addActivity(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.my_phone_contacts);
		initView();
		addListener();
	}

	@SuppressWarnings("static-access")
	private void initView() {
		characterParser = CharacterParser.getInstance();
		mRequestManager = PoCRequestManager.from(this);

		unAppUsers = new ArrayList();
		appUsers = new ArrayList();
		otherUsers = new ArrayList();
	
		lv_content = (ListView) findViewById(R.id.lv_content);
		back_btn = (ImageView) findViewById(R.id.back_btn);
		new Thread(new MyTask()).start();
	}

	private void addListener() {
		back_btn.setOnClickListener(this);
	}

	/**
	 * Queries phone rows sorted by display name with localized collation and creates one SortModel
	 * per row. A contact with two numbers therefore gives two entries, and spaces are stripped
	 * from every number.
	 */
	public ArrayList getPersons() {
		ArrayList list = new ArrayList();
		Cursor cursor = null;
		Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI; // 联系人的Uri
		String[] projection = {
				ContactsContract.CommonDataKinds.Phone._ID,
				ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
				ContactsContract.CommonDataKinds.Phone.NUMBER }; // 查询的列
		String sortOrder = ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME
				+ " COLLATE LOCALIZED ASC"; // 按照名字排序
		// managedQuery ties the cursor to this activity's lifecycle.
		cursor = managedQuery(uri, projection, null, null, sortOrder);
		while (cursor.moveToNext()) {
			@SuppressWarnings("unused")
			String contactId = cursor.getString(cursor
					.getColumnIndex(ContactsContract.CommonDataKinds.Phone._ID)); // 获取联系人ID号
			String name = cursor
					.getString(cursor
							.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME)); // 获取联系人的名字

				String phoneNum =cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)); // 获取联系人的电话号码
				SortModel man = new SortModel();
				man.setName(name);
				man.setPhone(StringUtil.removeAllSpace(phoneNum));
				list.add(man);
		}
		// managedQuery 的游标在 API 14 以下需手动关闭
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			cursor.close();
		}
		return list;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		 
		}
	}
	
	/**
	 * 根据filterStr过滤数据并更新ListView
	 */
	private void filterData(String filterStr) {
		// An empty filter shows SourceDateList itself. Otherwise an entry is kept when its name
		// contains filterStr or its getSelling result starts with filterStr, and null or empty
		// names are skipped.
		filterDateList = new ArrayList<SortModel>();
		if (TextUtils.isEmpty(filterStr)) {
			filterDateList = SourceDateList;
		} else {
			filterDateList.clear();
			for (SortModel sortModel : SourceDateList) {
				String name = sortModel.getName();
				if (StringUtil.isEmpty(name)) {
					continue;
				}
				if (name.indexOf(filterStr.toString()) != -1
						|| characterParser.getSelling(name).startsWith(
								filterStr.toString())) {
					filterDateList.add(sortModel);
				}
			}
		}
		adapter.updateListView(filterDateList);
		isFilter = true;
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
			if (payload != null) {
				int errorType = payload
						.getInt("com.foxykeep.datadroid.extras.error",
								-1);
				NetworkErrorLog.networkErrorOperate(getApplicationContext(),
						errorType);

			} else {
				Toast.makeText(this, "服务器出错！", Toast.LENGTH_SHORT).show();
			}
		} else {
			// Maps without a "flag" key, or with a flag other than "0", "1" or "2", are dropped.
			if (mRequestId == requestId) {
				int state = payload.getInt("state");
				if (state == 1) {
					ArrayList arrayList = payload.getParcelableArrayList("list");
					for (int i = 0; i < arrayList.size(); i++) {
						HashMap map = (HashMap) arrayList.get(i);
						SortModel sm = new SortModel();
						
						if (map.containsKey("flag")) {
							String flag = ""+map.get("flag");
							String nickname = ""+map.get("nickname");
							String phone = ""+map.get("phone");
							 sm.setName(nickname);
							 sm.setFlag(flag);
							 sm.setPhone(phone);
							if ("1".equals(flag)) {
								String fid=""+map.get("id");
								sm.setUid(fid);
								appUsers.add(sm);
							}else if("2".equals(flag)){
								sm.setUid(""+map.get("id"));
								otherUsers.add(sm);
							}else if("0".equals(flag)) {
								unAppUsers.add(sm);
							}
						}
					}

					// The order is unAppUsers first, then appUsers, then otherUsers, so that is
					// the order of rows in the list.
					SourceDateList.clear();
					SourceDateList.addAll(unAppUsers);
					SourceDateList.addAll(appUsers);
					SourceDateList.addAll(otherUsers);
					
					adapter = new MyPhoneContactsAdapter(SourceDateList,this, this);
					lv_content.setAdapter(adapter);
				} else {
					Toast.makeText(this, "获取数据失败", Toast.LENGTH_SHORT).show();
				}
			}

			// Only shows a toast: "sent" on state 1, otherwise the server's message.
			if (mSetfriendId == requestId) {
				
				int state = payload.getInt("state");
				if (state == 1) {
					Toast.makeText(this, "已发送验证", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(this, payload.getString("message"),Toast.LENGTH_SHORT).show();
				}
			}

		}
	}
	private Handler handler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			
		super.handleMessage(msg);
		// For entries (p1, A) and (p2, B) the loop builds "p1&A,p2&B,", and the substring drops
		// the trailing comma; with no entries users becomes "".
		if(msg!=null&&msg.what==100){
		
			StringBuilder stringBuilder = new StringBuilder();
			for (int i = 0; i < SourceDateList.size(); i++) {
				stringBuilder.append(SourceDateList.get(i).getPhone()).append("&")
				.append(SourceDateList.get(i).getName()).append(",");
			}
			 if(stringBuilder.length()>0){
				 users = stringBuilder.substring(0, stringBuilder.length()-1);
			 }else{
				 users ="";
			 }
			
			
			// Called before the static id and token fields are read; the upload is skipped if
			// either is empty.
			UserInfoBean.getUserInfo(PhoneContactsActivity.this);
			id = UserInfoBean.id;
			token = UserInfoBean.token;
			if (!StringUtil.isEmpty(id)
					&& !StringUtil.isEmpty(token)) {
				mRequestId = mRequestManager.addressBook(id,
						token, users);
			}
		
		
		}
		}
	};
	@Override
	public void myClick(View v, int position) {
		// Case 1 reads the row's SortModel from the view tag and branches on its server flag.
		switch (position) {
		case 1:
			SortModel sm = (SortModel) v.getTag();
			String phone = sm.getPhone();
			String flag = sm.getFlag();
			
			// Flag "1" sends a chat contact request with the phone number as the user name. On
			// EaseMobException a failure toast is shown and SplashScreenActivity is started.
			if ("1".equals(flag)) {
				//添加好友
				try {
					EMContactManager.getInstance().addContact(sm.getPhone(), "加个好友呗");
					Toast.makeText(this, "已发送请求", Toast.LENGTH_LONG).show();
				} catch (EaseMobException e) {
					e.printStackTrace();
					Toast.makeText(this, "好友添加失败!!",Toast.LENGTH_SHORT).show();
					Intent intenttj=new Intent(this, SplashScreenActivity.class);
					startActivity(intenttj);
					
				}
				
			}else if("2".equals(flag)){
			// Flag "2" opens a one-to-one chat, passing the server uid as targetId and the phone
			// number as userId.
			Intent intochat = new Intent(this,ChatActivity.class);
			intochat.putExtra("targetId", sm.getUid());
			intochat.putExtra("tagetName", sm.getName());
			intochat.putExtra("userId", phone);
			intochat.putExtra("usernameee", sm.getName());
			intochat.putExtra("chatType", ChatActivity.CHATTYPE_SINGLE);
			intochat.putExtra("tagetPhoto", "");
			startActivity(intochat);
			}else if("0".equals(flag)){
				// Flag "0" checks the number and then opens an SMS draft through ACTION_SENDTO
				// with the invitation text; the user still has to send it.
				if(!StringUtil.isPhoneNumberValid(phone)||StringUtil.isEmpty(phone)){
					Toast.makeText(this, "好友添加失败!", Toast.LENGTH_SHORT).show();
				}else{
					Uri smsToUri = Uri.parse("smsto:"+phone);
					Intent intent = new Intent(android.content.Intent.ACTION_SENDTO, smsToUri);
					intent.putExtra("sms_body", SMS_BODY);
					startActivity(intent);
				}
			}
		}
	}
	
	
}
