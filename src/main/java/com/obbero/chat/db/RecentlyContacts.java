package com.obbero.chat.db;

import org.litepal.crud.DataSupport;

/**
 * A row of the recent chats list for the signed-in user (userId): the other side (a user or a
 * group), when the last message came and how many are unread.
 */
public class RecentlyContacts extends DataSupport {

	private String userId;
	/**
	 * This holds a user id for one-to-one chats and a group id for group chats. Updates find the
	 * row by it.
	 */
	private String receiveId;
	/**
	 * This may stay null until the name request for a new chat returns.
	 */
	private String receiveName;
	private String receiveLogo;
	/**
	 * This holds ChatActivity.RECENTLY_TYPE_GROUP for group chats; any other value is shown as
	 * one-to-one.
	 */
	private String messageChatType;
	/**
	 * TimeComparator sorts this as text, newest first.
	 */
	private String messageDate;
	/**
	 * The count is stored as text. The adapter hides the badge unless it parses above zero.
	 */
	private String unReadNumber;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getReceiveId() {
		return receiveId;
	}

	public void setReceiveId(String receiveId) {
		this.receiveId = receiveId;
	}

	public String getReceiveName() {
		return receiveName;
	}

	public void setReceiveName(String receiveName) {
		this.receiveName = receiveName;
	}

	public String getReceiveLogo() {
		return receiveLogo;
	}

	public void setReceiveLogo(String receiveLogo) {
		this.receiveLogo = receiveLogo;
	}

	public String getMessageChatType() {
		return messageChatType;
	}

	public void setMessageChatType(String messageChatType) {
		this.messageChatType = messageChatType;
	}

	public String getMessageDate() {
		return messageDate;
	}

	public void setMessageDate(String messageDate) {
		this.messageDate = messageDate;
	}

	public String getUnReadNumber() {
		return unReadNumber;
	}

	public void setUnReadNumber(String unReadNumber) {
		this.unReadNumber = unReadNumber;
	}
}
