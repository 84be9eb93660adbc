/*
 * Sends the app's outgoing socket events. Each method wraps one JSONObject in a one-element
 * JSONArray and emits it on the shared DemoApplication.client under a fixed event name. Only
 * sendChat and sendGroup check that the client is non-null and that the DemoApplication.isConnect
 * flag is set, and only they report back, through their boolean result. Every method catches
 * JSONException, prints it and goes on, so a payload that can't be built sends nothing.
 */
package com.obbero.chat;

import android.content.Context;

import com.obbero.chat.db.GroupChatMessages;
import com.obbero.chat.db.PrivateChatMessagesEntity;
import com.obbero.helpbuild.chatuidemo.DemoApplication;
import com.obbero.helpbuild.util.ToastUtil;
import com.obbero.helpbuild.view.model.UserInfoBean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EmitUtils {
	/**
	 * 根据用户的id向服务器请求离线消息
	 */
	public static void getOffline(Context context) {
		// The payload is an array holding one object with the current user's id. addMe and
		// getEventOffline build the same shape, with a different event name.
		JSONArray ja = new JSONArray();
		JSONObject json = new JSONObject();
		try {
			json.put("user_id", UserInfoBean.getUserInfo(context).getId());
			ja.put(json);
			DemoApplication.client.emit("getOffline", ja);
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 单聊消息发送
	 * 
	 * @param pentity
	 *            需要发送数据的对象
	 */
	public static boolean sendChat(Context context,
			PrivateChatMessagesEntity pentity) {
		// isSent stays false when the client is null, when the flag is off, or when toJSONObject
		// throws. Only a finished emit sets it to true.
		boolean isSent = false;
		SocketIOClient client = DemoApplication.client;
		if (null != client) {
			JSONArray ja = new JSONArray();
			try {
				JSONObject json = pentity.toJSONObject();
				ja.put(json);

				// The flag is checked rather than the client itself. When it is off, the message
				// is not emitted. Instead a toast is shown and a ReChat HTTP request is made, and
				// its listener ignores the response.
				if (DemoApplication.isConnect) {
					client.emit("sendChat", ja);
					isSent = true;
				} else {
					ToastUtil.makeLongText(context, "系统繁忙请稍后....");
					ReChat rechat = new ReChat(context);
					rechat.setOnDownLoadOKListener(new ReChat.DownLoadOKListener() {

						@Override
						public void getResponse(String result) {
						}
					});
					rechat.execute(new String[] { "http://chat.example/test/app/index.php?r=index/nodejserr" });
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

		return isSent;
	}

	/**
	 * 群聊消息的发送
	 * 
	 * @param gentity
	 *            需要发送数据的对象
	 */
	public static boolean sendGroup(Context context, GroupChatMessages gentity) {
		boolean isSent = false;
		SocketIOClient client = DemoApplication.client;
		if (null != client) {
			JSONArray ja = new JSONArray();
			try {
				JSONObject json = gentity.toJSONObject();
				ja.put(json);
				// When the group send finds the flag off, it only shows a toast. Unlike sendChat,
				// it makes no HTTP call.
				if (DemoApplication.isConnect) {
					client.emit("sendGroup", ja);
					isSent = true;
				} else {
					ToastUtil.makeLongText(context, "无法连接服务器，请稍后再发");
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

		return isSent;
	}

	/**
	 * 将群消息数据以pushOne事件发送到服务器
	 */
	public static void pushOne(Context context, GroupChatMessages gentity) {
		try {
			// pushOne and pushAll differ only in the event name. Both build the payload through
			// toJSONArray and check neither the client nor the connection flag.
			JSONArray ja = toJSONArray(gentity);
			DemoApplication.client.emit("pushOne", ja);
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 将群消息数据以pushAll事件发送到服务器
	 */
	public static void pushAll(Context context, GroupChatMessages gentity) {
		try {
			JSONArray ja = toJSONArray(gentity);
			DemoApplication.client.emit("pushAll", ja);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The JSON keys don't follow the getter names. to_users comes from getMessageContent,
	 * group_users from getPath, target_name from getVoicelength, type from getOtherType, and
	 * target_id from getOtherId. RecentlyChatFragment fills these fields on that basis: a member
	 * name goes in voicelength and the members JSON goes in messageContent.
	 */
	public static JSONArray toJSONArray(GroupChatMessages gentity)
			throws JSONException {
		JSONArray ja = new JSONArray();
		JSONObject json = new JSONObject();
		json.put("user_id", gentity.getSendedId());
		json.put("group_id", gentity.getGroupId());
		json.put("group_name", gentity.getGroupName());
		json.put("creator_name", gentity.getCreatorName());
		json.put("creator", gentity.getCreatorId());

		json.put("to_users", gentity.getMessageContent());
		json.put("target_id", gentity.getOtherId());
		json.put("type", gentity.getOtherType());
		json.put("user_name", gentity.getSendedName());
		json.put("group_users", gentity.getPath());
		json.put("target_name", gentity.getVoicelength());
		ja.put(json);
		return ja;
	}

	/**
	 * 通知服务器当前用户上线
	 */
	public static void addMe(Context context) {
		JSONArray ja = new JSONArray();
		JSONObject json = new JSONObject();
		try {
			json.put("user_id", UserInfoBean.getUserInfo(context).getId());
			ja.put(json);
			DemoApplication.client.emit("addme", ja);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 从服务器中取出事件离线消息
	 */
	public static void getEventOffline(Context context) {
		JSONArray ja = new JSONArray();
		JSONObject json = new JSONObject();
		try {
			json.put("user_id", UserInfoBean.getUserInfo(context).getId());
			ja.put(json);
			DemoApplication.client.emit("getEventOffline", ja);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 将接收的离线消息从服务器删除
	 */
	public static void removeOffline(Context context, String msgId) {
		JSONArray ja = new JSONArray();
		JSONObject json = new JSONObject();
		try {
			// Removal is keyed by the message id under "dataId", not by the user id.
			json.put("dataId", msgId);
			ja.put(json);
			DemoApplication.client.emit("removeOffline", ja);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
