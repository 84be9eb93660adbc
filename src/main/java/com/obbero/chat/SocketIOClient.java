/*
 * Keeps one socket.io connection to the chat server and turns incoming events into local state.
 * Events from the three receive listeners are posted to DemoApplication.handler, and receive
 * dispatches them. Private and group messages are deduplicated, saved, recorded in recent contacts
 * with the unread count raised, notified and broadcast; group notices are saved as read entries
 * without a notification. On each connect with isAddMe set, the client registers the user again
 * and asks for offline data, and each offline copy, marked by dataId, is then removed from the
 * server.
 */
package com.obbero.chat;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.obbero.chat.db.DBUtils;
import com.obbero.chat.db.GroupChatMessages;
import com.obbero.chat.db.NoticeContacts;
import com.obbero.chat.db.PrivateChatMessagesEntity;
import com.obbero.chat.db.RecentlyContacts;
import com.obbero.chat.util.PreferenceHelper;
import com.obbero.helpbuild.R;
import com.obbero.helpbuild.chatuidemo.DemoApplication;
import com.obbero.helpbuild.chatuidemo.activity.ChatActivity;
import com.obbero.helpbuild.datadroid.manager.PoCRequestManager;
import com.obbero.helpbuild.util.StringUtil;
import com.obbero.helpbuild.view.model.UserInfoBean;

import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.net.URISyntaxException;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 聊天 socket：连接聊天服务器，发送事件；收到的单聊、群聊消息和群通知存进本地数据库，
 * 更新最近联系人，按用户的设置发通知，并广播 com.im.message / update_chat_list（带会话id receiveId）
 */
public class SocketIOClient {

	private Context context;
	private Socket socket;
	/** 查新会话对方名字的请求：请求id → 对方id */
	private HashMap<Integer, String> nameRequests = new HashMap<Integer, String>();

	public SocketIOClient(Context context, String url) {
		// The application context is kept so that the client holds no Activity.
		this.context = context.getApplicationContext();
		try {
			socket = IO.socket(url);
		} catch (URISyntaxException e) {
			// A malformed URL fails at construction as an unchecked exception.
			throw new IllegalArgumentException(e);
		}
		socket.on(Socket.EVENT_CONNECT, new Emitter.Listener() {
			@Override
			public void call(Object... args) {
				DemoApplication.isConnect = true;
				// 重连后重新告诉服务器自己是谁，并取回不在线时服务器留着的消息和群通知
				if (DemoApplication.isAddMe) {
					UserInfoBean.addMe(SocketIOClient.this.context);
					EmitUtils.getOffline(SocketIOClient.this.context);
					EmitUtils.getEventOffline(SocketIOClient.this.context);
				}
			}
		});
		socket.on(Socket.EVENT_DISCONNECT, new Emitter.Listener() {
			@Override
			public void call(Object... args) {
				DemoApplication.isConnect = false;
			}
		});
		// Each Receiver carries its event name so receive can route it; any name other than the
		// first two is handled as a group notice.
		socket.on("receiveChat", new Receiver("receiveChat"));
		socket.on("receiveGroup", new Receiver("receiveGroup"));
		socket.on("receiveEvent", new Receiver("receiveEvent"));
	}

	public void connect() {
		socket.connect();
	}

	/** 发送事件，数组的每一项是一个参数 */
	public void emit(String event, JSONArray args) throws JSONException {
		// For example, [a, b] is sent as emit(event, a, b) rather than as a single array argument.
		Object[] objects = new Object[args.length()];
		for (int i = 0; i < args.length(); i++) {
			objects[i] = args.get(i);
		}
		socket.emit(event, objects);
	}

	/** 收到的事件交给主线程处理 */
	private class Receiver implements Emitter.Listener {
		private String event;

		Receiver(String event) {
			this.event = event;
		}

		@Override
		public void call(Object... args) {
			final JSONObject json = (JSONObject) args[0];
			// Posting to the handler runs the work of successive events one at a time on the
			// handler's thread, in the order they arrived.
			DemoApplication.handler.post(new Runnable() {
				@Override
				public void run() {
					receive(event, json);
				}
			});
		}
	}

	private void receive(String event, JSONObject json) {
		String myId = UserInfoBean.getUserInfo(context).getId();
		// With no signed-in user the event is dropped before any write, and its offline copy is
		// not acknowledged either.
		if (StringUtil.isEmpty(myId)) {
			return;
		}
		if ("receiveChat".equals(event)) {
			receiveChat(myId, json);
		} else if ("receiveGroup".equals(event)) {
			receiveGroup(myId, json);
		} else {
			receiveEvent(myId, json);
		}
		// 服务器重发的离线消息带dataId，存好后让服务器删掉
		if (json.has("dataId")) {
			// This runs even when a handler returned early for a duplicate or an unknown notice,
			// so repeats are still cleared from the server.
			EmitUtils.removeOffline(context, json.optString("dataId"));
		}
	}

	/** 单聊消息：user_id 发送人，target_id 自己 */
	private void receiveChat(String myId, JSONObject json) {
		DBUtils db = DBUtils.getInstance(context);
		String sendedId = json.optString("user_id");
		String messageDate = json.optString("message_date");
		// A message is matched by sender, receiver and message_date, so a resend of a message
		// already saved stops here.
		if (db.isPrivateMsgExist(sendedId, myId, messageDate)) {
			return;
		}
		PrivateChatMessagesEntity pentity = new PrivateChatMessagesEntity();
		pentity.setUserId(myId);
		pentity.setSendedId(sendedId);
		pentity.setReceiveId(myId);
		pentity.setMessageContent(json.optString("content"));
		pentity.setMessageDate(messageDate);
		db.save(pentity);
		// This must be checked before updateRecently, which creates the row; asked afterwards, it
		// would always find the row.
		boolean isNew = !db.queryRecently(sendedId);
		updateRecently(myId, sendedId, null, ChatActivity.RECENTLY_TYPE_SINGLE, messageDate, true);
		if (isNew) {
			// 消息里没有发送人的名字：向服务器要他的名字和头像
			PoCRequestManager rm = PoCRequestManager.from(context);
			rm.addOnRequestFinishedListener(nameListener);
			// The request id maps to the sender so nameListener knows which row to fill. Until the
			// reply comes, the row has a null name, recentlyName returns null, and the
			// notification title falls back to "新消息".
			nameRequests.put(rm.otherInfo(myId, UserInfoBean.token, sendedId), sendedId);
		}
		String name = recentlyName(sendedId);
		Intent open = new Intent(context, ChatActivity.class);
		open.putExtra("chatType", ChatActivity.CHATTYPE_SINGLE);
		open.putExtra("targetId", sendedId);
		open.putExtra("tagetName", name);
		notice(myId, sendedId, StringUtil.isEmpty(name) ? "新消息" : name, pentity.getMessageContent(), open);
		broadcast(sendedId, true);
	}

	/** 群聊消息：发给群里除发送人外的每个人 */
	private void receiveGroup(String myId, JSONObject json) {
		DBUtils db = DBUtils.getInstance(context);
		String groupId = json.optString("group_id");
		String sendedId = json.optString("user_id");
		String messageDate = json.optString("message_date");
		// Deduplicated by group, sender and message_date. The message is saved as unread ("0"),
		// unlike notices.
		if (db.isGroupMsgExist(groupId, sendedId, messageDate)) {
			return;
		}
		GroupChatMessages gentity = new GroupChatMessages();
		gentity.setUserId(myId);
		gentity.setGroupId(groupId);
		gentity.setGroupName(json.optString("group_name"));
		gentity.setSendedId(sendedId);
		gentity.setSendedName(json.optString("user_name"));
		gentity.setOtherType(json.optString("type"));
		gentity.setMessageContent(json.optString("content"));
		gentity.setPath(json.optString("path"));
		gentity.setVoicelength(json.optString("voicelength"));
		gentity.setMessageDate(messageDate);
		gentity.setIsRead("0");
		db.save(gentity);
		updateRecently(myId, groupId, gentity.getGroupName(), ChatActivity.RECENTLY_TYPE_GROUP,
				messageDate, true);
		// 群设置里关了新消息提醒的群不发通知
		NoticeContacts nc = db.queryNoticeContacts(groupId);
		// Only an explicit "0" silences the group: no settings row, or "1", still notifies. The
		// broadcast below goes out either way.
		if (nc == null || !"0".equals(nc.getN_newMsgRemind())) {
			Intent open = new Intent(context, ChatActivity.class);
			open.putExtra("chatType", ChatActivity.CHATTYPE_GROUP);
			open.putExtra("groupId", groupId);
			open.putExtra("tagetName", gentity.getGroupName());
			notice(myId, groupId, gentity.getGroupName(), gentity.getSendedName() + "："
					+ gentity.getMessageContent(), open);
		}
		broadcast(groupId, true);
	}

	/** 群通知（pushOne/pushAll）：存成群里的一条提示 */
	private void receiveEvent(String myId, JSONObject json) {
		String type = json.optString("type");
		String groupName = json.optString("group_name");
		String userName = json.optString("user_name");
		String content;
		if ("create".equals(type) || "add".equals(type)) {
			// For example, user A with to_users {"user":["B","C"]} gives "A邀请B、C加入了群聊".
			content = userName + "邀请" + userNames(json.optString("to_users")) + "加入了群聊";
		} else if ("exit".equals(type)) {
			content = userName + "退出了群聊";
		} else if ("delete".equals(type)) {
			content = userName + "解散了群聊";
		} else if ("delete_member".equals(type)) {
			content = (myId.equals(json.optString("target_id")) ? "你" : json.optString("target_name"))
					+ "被" + userName + "移出了群聊";
		} else if ("edit".equals(type)) {
			content = userName + "把群名改为“" + groupName + "”";
		} else {
			// A notice of unknown type is neither saved nor broadcast.
			return;
		}
		// Notices are stamped with the device clock in milliseconds, and target_name is kept in
		// the voicelength column.
		String messageDate = System.currentTimeMillis() + "";
		GroupChatMessages gentity = new GroupChatMessages();
		gentity.setUserId(myId);
		gentity.setGroupId(json.optString("group_id"));
		gentity.setGroupName(groupName);
		gentity.setCreatorId(json.optString("creator"));
		gentity.setCreatorName(json.optString("creator_name"));
		gentity.setOtherId(json.optString("target_id"));
		gentity.setOtherType(type);
		gentity.setMessageContent(content);
		gentity.setSendedId(json.optString("user_id"));
		gentity.setSendedName(userName);
		gentity.setVoicelength(json.optString("target_name"));
		gentity.setMessageDate(messageDate);
		// Stored as read and passed with isMessage false, so the unread count stays as it was, no
		// notification is shown, and only update_chat_list goes out.
		gentity.setIsRead("1");
		DBUtils.getInstance(context).save(gentity);
		updateRecently(myId, gentity.getGroupId(), groupName, ChatActivity.RECENTLY_TYPE_GROUP,
				messageDate, false);
		broadcast(gentity.getGroupId(), false);
	}

	/** to_users 是 {"user":[名字,…]}，连成“甲、乙” */
	private String userNames(String toUsers) {
		try {
			// A missing to_users reads as "", which fails to parse and comes back as "". Any other
			// text that cannot be parsed is returned as it came.
			JSONArray ja = new JSONObject(toUsers).getJSONArray("user");
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < ja.length(); i++) {
				sb.append(i > 0 ? "、" : "").append(ja.getString(i));
			}
			return sb.toString();
		} catch (JSONException e) {
			return toUsers;
		}
	}

	/**
	 * 会话放到最近联系人里（或更新它的时间和名字），消息时未读数加一
	 * 
	 * @param receiveName
	 *            为null时不改名字
	 */
	private void updateRecently(String myId, String receiveId, String receiveName, String type,
			String messageDate, boolean isMessage) {
		DBUtils db = DBUtils.getInstance(context);
		// For example, a stored count of 2 becomes 3 for a message and stays 2 for a notice.
		int unRead = db.queryRecentlyUnRead(receiveId) + (isMessage ? 1 : 0);
		// An existing row keeps its chat type and logo, and its name changes only when one is
		// given. A new row may be saved with a null name.
		if (db.queryRecently(receiveId)) {
			ContentValues cv = new ContentValues();
			cv.put("messageDate", messageDate);
			cv.put("unReadNumber", unRead + "");
			if (receiveName != null) {
				cv.put("receiveName", receiveName);
			}
			db.updateRecentlyContacts(cv, receiveId);
		} else {
			RecentlyContacts rc = new RecentlyContacts();
			rc.setUserId(myId);
			rc.setReceiveId(receiveId);
			rc.setReceiveName(receiveName);
			rc.setMessageChatType(type);
			rc.setMessageDate(messageDate);
			rc.setUnReadNumber(unRead + "");
			db.save(rc);
		}
	}

	private String recentlyName(String receiveId) {
		// Scans every recent-contacts row and returns the first matching name, or null when none
		// matches.
		for (RecentlyContacts rc : DBUtils.getInstance(context).queryRecentlyRecord()) {
			if (receiveId.equals(rc.getReceiveId())) {
				return rc.getReceiveName();
			}
		}
		return null;
	}

	/** 新消息通知：声音、震动按设置里的开关（文件 用户id+"notifystyle"） */
	private void notice(String myId, String receiveId, String title, String content, Intent open) {
		// Both switches default to on when the user has never set them.
		boolean sound = PreferenceHelper.readBoolean(context, myId + "notifystyle", "isLingsheng", true);
		boolean vibrate = PreferenceHelper.readBoolean(context, myId + "notifystyle", "iszhendong", true);
		NotificationManager nm = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// This flag is needed because the activity is started from the application context rather
		// than from an Activity.
		open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// receiveId.hashCode() is both the request code and the notification id, so a newer
		// message replaces the conversation's earlier notification, and FLAG_UPDATE_CURRENT puts
		// the new extras in place.
		Notification.Builder builder = new Notification.Builder(context)
				.setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle(title)
				.setContentText(content.startsWith(ChatActivity.IMAGE_PREFIX) ? "[图片]" : content)
				.setAutoCancel(true)
				.setDefaults((sound ? Notification.DEFAULT_SOUND : 0)
						| (vibrate ? Notification.DEFAULT_VIBRATE : 0))
				.setContentIntent(PendingIntent.getActivity(context, receiveId.hashCode(), open,
						PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// 8.0起声音和震动由通知渠道决定：每种开关组合一个渠道
			String channelId = "message" + (sound ? "_sound" : "") + (vibrate ? "_vibrate" : "");
			NotificationChannel channel = new NotificationChannel(channelId, "新消息",
					NotificationManager.IMPORTANCE_HIGH);
			if (!sound) {
				channel.setSound(null, null);
			}
			channel.enableVibration(vibrate);
			nm.createNotificationChannel(channel);
			builder.setChannelId(channelId);
		}
		nm.notify(receiveId.hashCode(), builder.build());
	}

	private void broadcast(String receiveId, boolean isMessage) {
		// com.im.message goes out only for real messages, while update_chat_list goes out for
		// notices too. Both carry the conversation id.
		if (isMessage) {
			context.sendBroadcast(new Intent("com.im.message").putExtra("receiveId", receiveId));
		}
		context.sendBroadcast(new Intent("update_chat_list").putExtra("receiveId", receiveId));
	}

	/** 新会话对方的名字和头像到了：写进最近联系人 */
	private PoCRequestManager.OnRequestFinishedListener nameListener = new PoCRequestManager.OnRequestFinishedListener() {

		@Override
		public void onRequestFinished(int requestId, int resultCode, Bundle payload) {
			// remove both looks the id up and forgets it, so each reply is handled once, and
			// replies to unrelated requests give null and are ignored.
			String fid = nameRequests.remove(requestId);
			// Only result code 0 with state 1 writes the name and logo. The refresh broadcast that
			// follows carries no receiveId.
			if (fid != null && resultCode == 0 && payload.getInt("state") == 1) {
				ContentValues cv = new ContentValues();
				cv.put("receiveName", payload.getString("name"));
				cv.put("receiveLogo", payload.getString("logo"));
				DBUtils.getInstance(context).updateRecentlyContacts(cv, fid);
				context.sendBroadcast(new Intent("update_chat_list"));
			}
		}
	};
}
