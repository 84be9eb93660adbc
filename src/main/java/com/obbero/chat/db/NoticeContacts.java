package com.obbero.chat.db;

import org.litepal.crud.DataSupport;

/**
 * A group's notice settings for the signed-in user (userId): new-message reminder and showing
 * nicknames, each "1" on and "0" off.
 */
public class NoticeContacts extends DataSupport {

	private String userId;
	private String Gid;
	/**
	 * SocketIOClient treats only "0" as off. Null or any other value leaves reminders on.
	 */
	private String N_newMsgRemind;
	/**
	 * Like the reminder, this is "1" for on and "0" for off.
	 */
	private String showNikeName;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getGid() {
		return Gid;
	}

	public void setGid(String Gid) {
		this.Gid = Gid;
	}

	public String getN_newMsgRemind() {
		return N_newMsgRemind;
	}

	public void setN_newMsgRemind(String N_newMsgRemind) {
		this.N_newMsgRemind = N_newMsgRemind;
	}

	public String getShowNikeName() {
		return showNikeName;
	}

	public void setShowNikeName(String showNikeName) {
		this.showNikeName = showNikeName;
	}
}
