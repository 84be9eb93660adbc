/*
 * One stored group-chat row for the signed-in user, used for both real messages and group notices.
 * As a LitePal DataSupport model, its fields are stored as table columns.
 */
package com.obbero.chat.db;

import org.json.JSONException;
import org.json.JSONObject;

import org.litepal.crud.DataSupport;

/**
 * One group chat message, or a group notice (otherType create, add, exit, delete, edit,
 * delete_member), stored per signed-in user (userId).
 */
public class GroupChatMessages extends DataSupport {

	/**
	 * The signed-in user's id; the row belongs to that user.
	 */
	private String userId;
	private String groupId;
	private String groupName;
	private String creatorId;
	private String creatorName;
	/**
	 * For notices, the target_id of the event.
	 */
	private String otherId;
	/**
	 * The message's "type" field, or for a notice one of create, add, exit, delete, delete_member
	 * or edit.
	 */
	private String otherType;
	private String messageContent;
	private String sendedId;
	private String sendedName;
	/**
	 * For notices this holds target_name instead of a length.
	 */
	private String voicelength;
	private String path;
	/**
	 * Kept as text; notices store System.currentTimeMillis() here.
	 */
	private String messageDate;
	/**
	 * "0" for received messages and "1" for notices.
	 */
	private String isRead;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public String getCreatorId() {
		return creatorId;
	}

	public void setCreatorId(String creatorId) {
		this.creatorId = creatorId;
	}

	public String getCreatorName() {
		return creatorName;
	}

	public void setCreatorName(String creatorName) {
		this.creatorName = creatorName;
	}

	public String getOtherId() {
		return otherId;
	}

	public void setOtherId(String otherId) {
		this.otherId = otherId;
	}

	public String getOtherType() {
		return otherType;
	}

	public void setOtherType(String otherType) {
		this.otherType = otherType;
	}

	public String getMessageContent() {
		return messageContent;
	}

	public void setMessageContent(String messageContent) {
		this.messageContent = messageContent;
	}

	public String getSendedId() {
		return sendedId;
	}

	public void setSendedId(String sendedId) {
		this.sendedId = sendedId;
	}

	public String getSendedName() {
		return sendedName;
	}

	public void setSendedName(String sendedName) {
		this.sendedName = sendedName;
	}

	public String getVoicelength() {
		return voicelength;
	}

	public void setVoicelength(String voicelength) {
		this.voicelength = voicelength;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getMessageDate() {
		return messageDate;
	}

	public void setMessageDate(String messageDate) {
		this.messageDate = messageDate;
	}

	public String getIsRead() {
		return isRead;
	}

	public void setIsRead(String isRead) {
		this.isRead = isRead;
	}

	/**
	 * The message as the sendGroup event carries it: user_id/user_name are the sender's.
	 */
	public JSONObject toJSONObject() throws JSONException {
		// A null field is left out, because org.json's put drops the key for a null value, and
		// when receiveGroup parses the object, optString reads such a field as "". userId,
		// creator, otherId and isRead are not sent.
		JSONObject json = new JSONObject();
		json.put("user_id", sendedId);
		json.put("user_name", sendedName);
		json.put("group_id", groupId);
		json.put("group_name", groupName);
		json.put("content", messageContent);
		json.put("type", otherType);
		json.put("path", path);
		json.put("voicelength", voicelength);
		json.put("message_date", messageDate);
		return json;
	}
}
