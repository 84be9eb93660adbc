/*
 * Plain holder for one friend invitation as InviteMessgeDao writes and reads it: the inviter's
 * name, the time as a long, the attached note, and a status that is either BEINVITEED or AGREED.
 */
package com.obbero.helpbuild.chatuidemo.domain;

/**
 * 好友邀请：谁邀请的、什么时候、附言，以及是否已同意
 */
public class InviteMessage {

	private String from;
	private long time;
	private String reason;
	private InviteMesageStatus status;

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public InviteMesageStatus getStatus() {
		return status;
	}

	public void setStatus(InviteMesageStatus status) {
		this.status = status;
	}

	public enum InviteMesageStatus {
		/** 被邀请，还没处理 */
		BEINVITEED,
		/** 已同意 */
		AGREED
	}
}
