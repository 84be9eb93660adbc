/*
 * Stand-in for the EaseMob SDK's com.easemob.chat.EMGroup: a chat group, known by its id.
 */
package com.easemob.chat;

public class EMGroup {

	private final String groupId;

	public EMGroup(String groupId) {
		this.groupId = groupId;
	}

	public String getGroupId() {
		return groupId;
	}
}
