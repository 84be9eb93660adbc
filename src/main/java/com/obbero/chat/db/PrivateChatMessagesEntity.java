/*
 * One stored private message for the signed-in user. toJSONObject writes the fields that
 * receiveChat reads back: user_id as the sender, content and message_date.
 */
package com.obbero.chat.db;

import org.json.JSONException;
import org.json.JSONObject;

import org.litepal.crud.DataSupport;

/**
 * One message between two users, stored per signed-in user (userId).
 */
public class PrivateChatMessagesEntity extends DataSupport {

	/**
	 * The row's owner, which for a received message equals receiveId.
	 */
	private String userId;
	private String sendedId;
	private String receiveId;
	private String messageContent;
	/**
	 * Together with the sender and the receiver, this value is how receiveChat recognises a
	 * duplicate.
	 */
	private String messageDate;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getSendedId() {
		return sendedId;
	}

	public void setSendedId(String sendedId) {
		this.sendedId = sendedId;
	}

	public String getReceiveId() {
		return receiveId;
	}

	public void setReceiveId(String receiveId) {
		this.receiveId = receiveId;
	}

	public String getMessageContent() {
		return messageContent;
	}

	public void setMessageContent(String messageContent) {
		this.messageContent = messageContent;
	}

	public String getMessageDate() {
		return messageDate;
	}

	public void setMessageDate(String messageDate) {
		this.messageDate = messageDate;
	}

	/**
	 * The message as the sendChat event carries it: user_id is the sender's, target_id the
	 * receiver's.
	 */
	public JSONObject toJSONObject() throws JSONException {
		// A null field is dropped from the object by put, and userId is never sent.
		JSONObject json = new JSONObject();
		json.put("user_id", sendedId);
		json.put("target_id", receiveId);
		json.put("content", messageContent);
		json.put("message_date", messageDate);
		return json;
	}
}
