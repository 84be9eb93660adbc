/*
 * Runs one conversation, either one-to-one or group, on the app's own socket chat. Messages are
 * read from DBUtils one page at a time, with the newest page first and older pages prepended as
 * the user scrolls up. Sending goes through EmitUtils, and only a successful emit is saved, shown
 * and written to recent contacts. An "update_chat_list" broadcast keeps the conversation list in
 * step, and the same broadcast carrying this conversation's receiveId makes the screen reload and
 * mark itself read. MessageAdapter draws text with expressions, base64 images and group notices.
 */
package com.obbero.helpbuild.chatuidemo.activity;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.obbero.chat.EmitUtils;
import com.obbero.chat.ExpressionUtil;
import com.obbero.chat.Expressions;
import com.obbero.chat.db.DBUtils;
import com.obbero.chat.db.GroupChatMessages;
import com.obbero.chat.db.NoticeContacts;
import com.obbero.chat.db.PrivateChatMessagesEntity;
import com.obbero.chat.db.RecentlyContacts;
import com.obbero.chat.util.ComplexOperation;
import com.obbero.helpbuild.R;
import com.obbero.helpbuild.chatuidemo.DemoApplication;
import com.obbero.helpbuild.util.BitmapUtil;
import com.obbero.helpbuild.util.ImageOperate;
import com.obbero.helpbuild.util.StringUtil;
import com.obbero.helpbuild.util.TimeUtils;
import com.obbero.helpbuild.view.contacts.ChatSettingActivity;
import com.obbero.helpbuild.view.model.UserInfoBean;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import net.tsz.afinal.FinalBitmap;

/**
 * 聊天界面（单聊、群聊），走自己的聊天服务器：消息经EmitUtils发出，存在本地数据库里
 */
public class ChatActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * chatType holds one of these two values; any value other than CHATTYPE_SINGLE is handled as a
	 * group.
	 */
	public static final int CHATTYPE_SINGLE = 1;
	public static final int CHATTYPE_GROUP = 2;
	/** 最近联系人里单聊、群聊的类型 */
	public static final String RECENTLY_TYPE_SINGLE = "privateChat";
	public static final String RECENTLY_TYPE_GROUP = "transmitChat";
	/** 图片消息的内容是这个前缀加图片的base64 */
	public static final String IMAGE_PREFIX = "[img]";
	/** 消息文字里的表情（Expressions.expressionCodes） */
	public static final String EXPRESSION_PATTERN = "\\[f0([01]\\d|2[0-3])\\]";

	private static final int REQUEST_CODE_PICTURE = 1;
	private static final int REQUEST_CODE_SETTING = 2;
	/** 每次从数据库取的消息条数 */
	private static final int PAGE_SIZE = 20;

	/** 重新登录后要重发的消息位置 */
	public static int resendPos;

	private TextView name;
	private ImageView iv_chatsetting;
	private ListView listView;
	private ImageView iv_emoticons_normal;
	private EditText et_sendmessage;
	private Button btn_more;
	private Button btn_send;
	private Button btn_picture;
	private View more;
	private View ll_face_container;
	private View ll_btn_container;
	private GridView gridview;

	/**
	 * Fixed by initData before any view or query reads it.
	 */
	private int chatType;
	private String myId;
	/** 单聊是对方的id，群聊是群id；也是最近联系人的receiveId */
	private String toChatId;
	private String tagetName;
	private String tagetPhoto;
	private DBUtils db;
	private FinalBitmap fb;
	/** 按时间从旧到新 */
	private ArrayList<PrivateChatMessagesEntity> privateMessages = new ArrayList<PrivateChatMessagesEntity>();
	/**
	 * Only one of the two message lists is used, chosen by chatType.
	 */
	private ArrayList<GroupChatMessages> groupMessages = new ArrayList<GroupChatMessages>();
	private MessageAdapter adapter;
	/**
	 * Stays true while the last page came back full; scrolling to the top loads more only while it
	 * is true.
	 */
	private boolean haveMoreData = true;
	/** 群聊是否显示成员名字（群设置里的开关） */
	private boolean showNickName = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat);
		// Registered so that DemoApplication.exit can finish this screen on logout.
		DemoApplication.getInstance().addActivity(this);
		db = DBUtils.getInstance(this);
		fb = FinalBitmap.create(this);
		myId = UserInfoBean.getUserInfo(this).getId();
		// initData runs first because initView reads chatType and tagetName, and initView must
		// create the adapter before loadMessages notifies it.
		initData();
		initView();
		loadMessages();
		listView.setSelection(adapter.getCount() - 1);
		// 打开会话即已读
		db.clearUnReadNumber(toChatId);
		// The conversation list re-reads unread counts. This broadcast goes out before the
		// receiver below is registered, so this screen doesn't react to it.
		sendBroadcast(new Intent("update_chat_list"));
		registerReceiver(receiver, new IntentFilter("update_chat_list"));
	}

	/**
	 * 这个会话收到了消息或群通知（SocketIOClient的广播带receiveId）：重新取最新的一页，记为已读
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Only broadcasts carrying this conversation's receiveId count. The plain
			// "update_chat_list" intents this screen sends have no receiveId, so getStringExtra
			// gives null, equals is false, and its own broadcasts don't loop back here.
			if (toChatId.equals(intent.getStringExtra("receiveId"))) {
				// Both lists are emptied so loadMessages starts again at offset 0; pages loaded
				// earlier by scrolling are dropped, and only the newest PAGE_SIZE messages remain.
				privateMessages.clear();
				groupMessages.clear();
				loadMessages();
				listView.setSelection(adapter.getCount() - 1);
				db.clearUnReadNumber(toChatId);
				sendBroadcast(new Intent("update_chat_list"));
			}
		}
	};

	@Override
	protected void onDestroy() {
		// Pairs with registerReceiver in onCreate.
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	private void initData() {
		Intent intent = getIntent();
		// 最近联系人进来时不带chatType，它打开的是单聊
		chatType = intent.getIntExtra("chatType", CHATTYPE_SINGLE);
		tagetName = intent.getStringExtra("tagetName");
		tagetPhoto = intent.getStringExtra("tagetPhoto");
		if (chatType == CHATTYPE_SINGLE) {
			toChatId = intent.getStringExtra("targetId");
		} else {
			toChatId = intent.getStringExtra("groupId");
			// Group screens accept the id under "groupId" and fall back to "targetId".
			if (StringUtil.isEmpty(toChatId)) {
				toChatId = intent.getStringExtra("targetId");
			}
			// 群组列表进来时只带群id
			if (StringUtil.isEmpty(tagetName)) {
				// Every joined group is checked by id; if none matches, the title stays empty.
				for (EMGroup group : EMGroupManager.getInstance().getAllGroups()) {
					if (group.getGroupId().equals(toChatId)) {
						tagetName = group.getGroupName();
					}
				}
			}
			// 群设置界面要读这个群的提醒设置
			if (db.queryNoticeContacts(toChatId) == null) {
				// The default row turns both new-message reminders and member names on ("1"). It
				// must exist before readShowNickName reads it.
				NoticeContacts nc = new NoticeContacts();
				nc.setUserId(myId);
				nc.setGid(toChatId);
				nc.setN_newMsgRemind("1");
				nc.setShowNikeName("1");
				db.save(nc);
			}
			readShowNickName();
		}
	}

	/** 群设置里“显示群成员昵称”的开关 */
	private void readShowNickName() {
		// Any value other than "0", including null, leaves member names shown.
		showNickName = !"0".equals(db.queryNoticeContacts(toChatId).getShowNikeName());
	}

	private void initView() {
		name = (TextView) findViewById(R.id.name);
		iv_chatsetting = (ImageView) findViewById(R.id.iv_chatsetting);
		listView = (ListView) findViewById(R.id.list);
		iv_emoticons_normal = (ImageView) findViewById(R.id.iv_emoticons_normal);
		et_sendmessage = (EditText) findViewById(R.id.et_sendmessage);
		btn_more = (Button) findViewById(R.id.btn_more);
		btn_send = (Button) findViewById(R.id.btn_send);
		btn_picture = (Button) findViewById(R.id.btn_picture);
		more = findViewById(R.id.more);
		ll_face_container = findViewById(R.id.ll_face_container);
		ll_btn_container = findViewById(R.id.ll_btn_container);
		gridview = (GridView) findViewById(R.id.gridview);

		name.setText(tagetName);
		// Only groups get the settings button; it stays hidden for one-to-one chats.
		if (chatType == CHATTYPE_GROUP) {
			iv_chatsetting.setVisibility(View.VISIBLE);
			iv_chatsetting.setOnClickListener(this);
		}
		iv_emoticons_normal.setOnClickListener(this);
		btn_more.setOnClickListener(this);
		btn_send.setOnClickListener(this);
		btn_picture.setOnClickListener(this);

		adapter = new MessageAdapter(this);
		listView.setAdapter(adapter);
		// 滑到顶部时取更早的消息
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Fires once scrolling stops with the first row visible.
				if (scrollState == SCROLL_STATE_IDLE && view.getFirstVisiblePosition() == 0
						&& haveMoreData) {
					int count = loadMessages();
					if (count > 0) {
						// Example: with 20 messages shown and 20 older ones prepended, selecting
						// position 20 keeps the message that was on top in place instead of
						// jumping to the oldest.
						listView.setSelection(count);
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});

		gridview.setAdapter(new ExpressionAdapter(this));
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				SpannableString expression = ExpressionUtil.getExpressionString(
						ChatActivity.this, Expressions.expressionCodes[position],
						EXPRESSION_PATTERN);
				Editable edit = et_sendmessage.getEditableText();
				int index = et_sendmessage.getSelectionStart();
				// With no cursor, or a cursor at the very end (index equal to length), the
				// expression is appended. Otherwise it is inserted at the cursor, and a selected
				// range is not replaced.
				if (index < 0 || index >= edit.length()) {
					edit.append(expression);
				} else {
					edit.insert(index, expression);
				}
			}
		});
	}

	/**
	 * 从数据库取下一页更早的消息，放到列表前面
	 * 
	 * @return 取到的条数
	 */
	private int loadMessages() {
		int count;
		if (chatType == CHATTYPE_SINGLE) {
			// 新的在前
			ArrayList<PrivateChatMessagesEntity> page = db.queryPrivateChatRecord(myId,
					toChatId, privateMessages.size(), PAGE_SIZE);
			// The offset is the number of messages already loaded, so each call fetches the next
			// older block.
			count = page.size();
			for (PrivateChatMessagesEntity pentity : page) {
				// The page arrives newest first, and putting each item at index 0 reverses it, so
				// the list stays oldest to newest. Example: a page [m40, m39 … m21] ends up as m21
				// … m40 ahead of what was already there.
				privateMessages.add(0, pentity);
			}
		} else {
			ArrayList<GroupChatMessages> page = db.queryGroupChatRecord(toChatId,
					groupMessages.size(), PAGE_SIZE);
			count = page.size();
			for (GroupChatMessages gentity : page) {
				groupMessages.add(0, gentity);
			}
		}
		// A short page means the start of the history has been reached. A history that ends on an
		// exactly full page costs one more empty query before this turns false.
		haveMoreData = count == PAGE_SIZE;
		adapter.notifyDataSetChanged();
		return count;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_chatsetting:
			Intent intent = new Intent(this, ChatSettingActivity.class);
			intent.putExtra("targetId", toChatId);
			intent.putExtra("tagetName", tagetName);
			startActivityForResult(intent, REQUEST_CODE_SETTING);
			break;
		case R.id.iv_emoticons_normal:
			toggle(ll_face_container, ll_btn_container);
			break;
		case R.id.btn_more:
			toggle(ll_btn_container, ll_face_container);
			break;
		case R.id.btn_send:
			String content = et_sendmessage.getText().toString();
			if (StringUtil.isEmpty(content)) {
				return;
			}
			// The input is cleared only when the emit succeeded, so a failed send leaves the text
			// in place for another try.
			if (sendMessage(content)) {
				et_sendmessage.setText("");
			}
			break;
		case R.id.btn_picture:
			startActivityForResult(new Intent(Intent.ACTION_PICK,
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI), REQUEST_CODE_PICTURE);
			break;
		}
	}

	/**
	 * 显示或收起底部的一块（表情或更多），另一块收起
	 */
	private void toggle(View show, View other) {
		// Pressing the button of an open panel closes it along with the outer container; otherwise
		// the other panel is hidden first, so the two never show together.
		if (show.getVisibility() == View.VISIBLE) {
			show.setVisibility(View.GONE);
			more.setVisibility(View.GONE);
		} else {
			other.setVisibility(View.GONE);
			show.setVisibility(View.VISIBLE);
			more.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 发出一条消息；发出去了才存到数据库、更新最近联系人、显示出来
	 * 
	 * @return 是否发出
	 */
	private boolean sendMessage(String content) {
		// Epoch milliseconds as text; MessageAdapter parses it back with Long.parseLong for the
		// time label.
		String messageDate = System.currentTimeMillis() + "";
		if (chatType == CHATTYPE_SINGLE) {
			PrivateChatMessagesEntity pentity = new PrivateChatMessagesEntity();
			pentity.setUserId(myId);
			pentity.setSendedId(myId);
			pentity.setReceiveId(toChatId);
			pentity.setMessageContent(content);
			pentity.setMessageDate(messageDate);
			// Nothing is saved or shown before the emit succeeds, so a failed send leaves no row
			// in the database or the list.
			if (!EmitUtils.sendChat(this, pentity)) {
				return false;
			}
			db.save(pentity);
			privateMessages.add(pentity);
		} else {
			GroupChatMessages gentity = new GroupChatMessages();
			gentity.setUserId(myId);
			gentity.setGroupId(toChatId);
			gentity.setGroupName(tagetName);
			gentity.setSendedId(myId);
			gentity.setSendedName(UserInfoBean.getUserInfo(this).getName());
			// Messages sent here are typed "chat", so the adapter draws them as bubbles and not as
			// group notices.
			gentity.setOtherType("chat");
			gentity.setMessageContent(content);
			gentity.setMessageDate(messageDate);
			// Marked read because it is this user's own message.
			gentity.setIsRead("1");
			if (!EmitUtils.sendGroup(this, gentity)) {
				return false;
			}
			db.save(gentity);
			groupMessages.add(gentity);
		}
		updateRecently(messageDate);
		adapter.notifyDataSetChanged();
		listView.setSelection(adapter.getCount() - 1);
		return true;
	}

	/**
	 * 把这个会话放到最近联系人里
	 */
	private void updateRecently(String messageDate) {
		// queryRecently reports whether a row exists for this conversation. An existing row only
		// gets its date and name refreshed and keeps its logo, type and unread count.
		if (db.queryRecently(toChatId)) {
			ContentValues cv = new ContentValues();
			cv.put("messageDate", messageDate);
			cv.put("receiveName", tagetName);
			db.updateRecentlyContacts(cv, toChatId);
		} else {
			RecentlyContacts rc = new RecentlyContacts();
			rc.setUserId(myId);
			rc.setReceiveId(toChatId);
			rc.setReceiveName(tagetName);
			rc.setReceiveLogo(tagetPhoto);
			rc.setMessageChatType(chatType == CHATTYPE_SINGLE ? RECENTLY_TYPE_SINGLE
					: RECENTLY_TYPE_GROUP);
			rc.setMessageDate(messageDate);
			// A new row starts with no unread messages, since this user sent the latest one.
			rc.setUnReadNumber("0");
			db.save(rc);
		}
		sendBroadcast(new Intent("update_chat_list"));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled picker or settings screen changes nothing.
		if (resultCode != RESULT_OK || data == null) {
			return;
		}
		if (requestCode == REQUEST_CODE_PICTURE) {
			Uri uri = data.getData();
			if (uri != null) {
				try {
					InputStream is = getContentResolver().openInputStream(uri);
					// The full-size image is decoded first; CompressionBigBitmap then shrinks it
					// before it is JPEG-encoded, base64-encoded and prefixed with IMAGE_PREFIX.
					Bitmap bitmap = BitmapFactory.decodeStream(is);
					is.close();
					if (bitmap != null) {
						bitmap = BitmapUtil.CompressionBigBitmap(bitmap);
						// The result of sendMessage is ignored here, so a failed emit just drops
						// the picture.
						sendMessage(IMAGE_PREFIX
								+ ComplexOperation.encodeBase64Img(ImageOperate
										.getBitmapByte(bitmap, "jpg")));
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		} else if (requestCode == REQUEST_CODE_SETTING) {
			// 群设置里清空了聊天记录、改了群名或开关
			readShowNickName();
			// Redrawn so a changed member-name setting shows at once.
			adapter.notifyDataSetChanged();
			if (data.getBooleanExtra("delete", false)) {
				groupMessages.clear();
				// With the history deleted there is nothing left to page in, so scrolling to the
				// top stops querying.
				haveMoreData = false;
				adapter.notifyDataSetChanged();
			}
			if (data.hasExtra("groupName")) {
				// Keeps the new name for the title and for later recent-contact updates, which
				// store tagetName.
				tagetName = data.getStringExtra("groupName");
				name.setText(tagetName);
			}
		}
	}

	/**
	 * 消息列表：别人的消息在左（chat_left_from），自己的在右（chat_right_to）
	 */
	private class MessageAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private Context context;

		public MessageAdapter(Context context) {
			this.context = context;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// The count and the items follow the same chatType switch, so both come from the same
			// list.
			return chatType == CHATTYPE_SINGLE ? privateMessages.size() : groupMessages.size();
		}

		@Override
		public Object getItem(int position) {
			return chatType == CHATTYPE_SINGLE ? privateMessages.get(position) : groupMessages
					.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		private String getSendedId(int position) {
			return chatType == CHATTYPE_SINGLE ? privateMessages.get(position).getSendedId()
					: groupMessages.get(position).getSendedId();
		}

		@Override
		public int getViewTypeCount() {
			// Three view types let the ListView recycle a view only into rows with the same
			// layout, so a left bubble is never reused as a right bubble or a notice.
			return 3;
		}

		/** 0 别人的消息，1 自己的，2 群通知（建群、加人、退群、改名等） */
		@Override
		public int getItemViewType(int position) {
			// Group rows whose otherType isn't "chat" are notices; messages sent from this screen
			// always carry "chat".
			if (chatType == CHATTYPE_GROUP && !"chat".equals(groupMessages.get(position).getOtherType())) {
				return 2;
			}
			// A message counts as the user's own when its sender id equals the logged-in user's
			// id.
			return myId.equals(getSendedId(position)) ? 1 : 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (getItemViewType(position) == 2) {
				if (convertView == null) {
					// Notice rows show only a time and the text.
					convertView = inflater.inflate(R.layout.chat_other_msg, null);
				}
				GroupChatMessages notice = groupMessages.get(position);
				((TextView) convertView.findViewById(R.id.tv_chat_time)).setText(TimeUtils
						.showTime(Long.parseLong(notice.getMessageDate())));
				((TextView) convertView.findViewById(R.id.tv_chat_content)).setText(notice
						.getMessageContent());
				return convertView;
			}
			boolean isMine = getItemViewType(position) == 1;
			if (convertView == null) {
				convertView = inflater.inflate(isMine ? R.layout.chat_right_to
						: R.layout.chat_left_from, null);
			}
			ImageView chat_photo = (ImageView) convertView.findViewById(R.id.chat_photo);
			TextView tv_chat_time = (TextView) convertView.findViewById(R.id.tv_chat_time);
			TextView tv_chat_name = (TextView) convertView.findViewById(R.id.tv_chat_name);
			TextView tv_chat_voice_length = (TextView) convertView
					.findViewById(R.id.tv_chat_voice_length);
			TextView tv_chat_content = (TextView) convertView.findViewById(R.id.tv_chat_content);
			ImageView iv_chat_content = (ImageView) convertView
					.findViewById(R.id.iv_chat_content);
			ImageView iv_chat_voice = (ImageView) convertView.findViewById(R.id.iv_chat_voice);
			tv_chat_voice_length.setVisibility(View.GONE);
			iv_chat_voice.setVisibility(View.GONE);

			String content;
			String messageDate;
			String photo;
			if (chatType == CHATTYPE_SINGLE) {
				PrivateChatMessagesEntity pentity = privateMessages.get(position);
				content = pentity.getMessageContent();
				messageDate = pentity.getMessageDate();
				// One-to-one rows use the user's own logo or the photo passed in the intent; group
				// rows get no photo for other members.
				photo = isMine ? UserInfoBean.logo : tagetPhoto;
				tv_chat_name.setVisibility(View.GONE);
			} else {
				GroupChatMessages gentity = groupMessages.get(position);
				content = gentity.getMessageContent();
				messageDate = gentity.getMessageDate();
				photo = isMine ? UserInfoBean.logo : null;
				// 群里别人的消息显示发送人，群设置里可以关掉
				if (isMine || !showNickName) {
					tv_chat_name.setVisibility(View.GONE);
				} else {
					tv_chat_name.setVisibility(View.VISIBLE);
					tv_chat_name.setText(gentity.getSendedName());
				}
			}

			// messageDate must be numeric text; sendMessage stores epoch milliseconds.
			tv_chat_time.setText(TimeUtils.showTime(Long.parseLong(messageDate)));
			if (StringUtil.isEmpty(photo)) {
				// Clearing the image stops a recycled view from showing the previous row's avatar.
				chat_photo.setImageDrawable(null);
			} else {
				fb.display(chat_photo, photo);
			}
			// Images are stored inline: the content after IMAGE_PREFIX is the base64 JPEG built in
			// onActivityResult.
			if (content.startsWith(IMAGE_PREFIX)) {
				tv_chat_content.setVisibility(View.GONE);
				iv_chat_content.setVisibility(View.VISIBLE);
				iv_chat_content.setImageBitmap(ComplexOperation.decodeBase64Img(content
						.substring(IMAGE_PREFIX.length())));
			} else {
				iv_chat_content.setVisibility(View.GONE);
				tv_chat_content.setVisibility(View.VISIBLE);
				// EXPRESSION_PATTERN matches [f000] through [f023]. For example "[f007]" and
				// "[f023]" are replaced by images, while "[f024]" stays as literal text.
				tv_chat_content.setText(ExpressionUtil.getExpressionString(context, content,
						EXPRESSION_PATTERN));
			}
			return convertView;
		}
	}

	/**
	 * 表情格子：每格一个表情图片
	 */
	private class ExpressionAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		public ExpressionAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// The count comes from the image-name array, while clicks index expressionCodes, so
			// both arrays are read at the same position.
			return Expressions.expressionImgNames.length;
		}

		@Override
		public Object getItem(int position) {
			return Expressions.expressionCodes[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.row_expression, null);
			}
			ImageView iv_expression = (ImageView) convertView.findViewById(R.id.iv_expression);
			// The drawable is resolved by name at runtime; getIdentifier returns 0 when no
			// drawable has that name.
			iv_expression.setImageResource(getResources().getIdentifier(
					Expressions.expressionImgNames[position], "drawable", getPackageName()));
			return convertView;
		}
	}
}
