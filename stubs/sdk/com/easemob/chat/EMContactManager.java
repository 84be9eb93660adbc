/*
 * Stand-in for the EaseMob SDK's com.easemob.chat.EMContactManager: the contact list, the black
 * list and the invitations sent are kept in memory.
 */
package com.easemob.chat;

import com.easemob.exceptions.EaseMobException;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class EMContactManager {

	private static EMContactManager instance;

	private final List<String> contacts = new ArrayList<String>();
	private final List<String> blackList = new ArrayList<String>();
	/** user name invited -> the reason sent with the invitation */
	private final Map<String, String> invitations = new LinkedHashMap<String, String>();

	public static synchronized EMContactManager getInstance() {
		if (instance == null) {
			instance = new EMContactManager();
		}
		return instance;
	}

	public synchronized void addContact(String username, String reason) throws EaseMobException {
		invitations.put(username, reason);
	}

	public synchronized List<String> getContactUserNames() throws EaseMobException {
		return new ArrayList<String>(contacts);
	}

	public synchronized List<String> getBlackListUsernamesFromServer() throws EaseMobException {
		return new ArrayList<String>(blackList);
	}

	public synchronized void saveBlackList(List<String> names) {
		blackList.clear();
		blackList.addAll(names);
	}

	/** For EMChatManager.acceptInvitation: the inviter becomes a contact. */
	synchronized void addAcceptedContact(String username) {
		if (!contacts.contains(username)) {
			contacts.add(username);
		}
	}
}
