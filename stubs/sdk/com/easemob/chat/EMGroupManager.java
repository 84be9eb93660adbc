/*
 * Stand-in for the EaseMob SDK's com.easemob.chat.EMGroupManager: the groups are kept in memory,
 * so the "server" calls answer from that list and loading the local groups has nothing to load.
 * It keeps one list and makes no public/private distinction: the public groups are all of them.
 */
package com.easemob.chat;

import com.easemob.exceptions.EaseMobException;

import java.util.ArrayList;
import java.util.List;

public class EMGroupManager {

	private static EMGroupManager instance;

	private final List<EMGroup> groups = new ArrayList<EMGroup>();
	/** Thirteen digits, as EaseMob's group ids have: none falls among the app server's ids, which share its chats. */
	private long nextGroupId = 1000000000001L;

	public static synchronized EMGroupManager getInstance() {
		if (instance == null) {
			instance = new EMGroupManager();
		}
		return instance;
	}

	public void loadAllGroups() {
	}

	public synchronized List<EMGroup> getAllGroups() {
		return new ArrayList<EMGroup>(groups);
	}

	public synchronized EMGroup getGroupFromServer(String groupId) throws EaseMobException {
		for (EMGroup group : groups) {
			if (group.getGroupId().equals(groupId)) {
				return group;
			}
		}
		throw new EaseMobException("group not found: " + groupId);
	}

	public synchronized List<EMGroup> getGroupsFromServer() throws EaseMobException {
		return new ArrayList<EMGroup>(groups);
	}

	/** The group gets the next id; the description and the members are not kept. */
	public synchronized EMGroup createPrivateGroup(String groupName, String desc, String[] members)
			throws EaseMobException {
		EMGroup group = new EMGroup(String.valueOf(nextGroupId++), groupName);
		groups.add(group);
		return group;
	}

	public synchronized List<EMGroup> getAllPublicGroupsFromServer() throws EaseMobException {
		return new ArrayList<EMGroup>(groups);
	}
}
