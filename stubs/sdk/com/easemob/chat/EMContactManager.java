/*
 * Stand-in for the EaseMob SDK's com.easemob.chat.EMContactManager: the contact list, the black
 * list and the invitations sent are kept in memory. An invitation is kept for the user invited,
 * from the signed-in user, until that user signs in (EMChatManager.login) and the contact listener
 * gets it.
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
	/** user name invited -> (user name of the inviter -> the reason sent with the invitation) */
	private final Map<String, Map<String, String>> invitations = new LinkedHashMap<String, Map<String, String>>();
	private EMContactListener contactListener;

	public static synchronized EMContactManager getInstance() {
		if (instance == null) {
			instance = new EMContactManager();
		}
		return instance;
	}

	public synchronized void addContact(String username, String reason) throws EaseMobException {
		if (!invitations.containsKey(username)) {
			invitations.put(username, new LinkedHashMap<String, String>());
		}
		invitations.get(username).put(EMChatManager.getInstance().getCurrentUser(), reason);
	}

	public synchronized void setContactListener(EMContactListener listener) {
		contactListener = listener;
	}

	/** For EMChatManager.login: the invitations kept for the user now signed in reach the listener. */
	synchronized void deliverInvitations(String username) {
		if (contactListener == null || !invitations.containsKey(username)) {
			return;
		}
		for (Map.Entry<String, String> invitation : invitations.remove(username).entrySet()) {
			contactListener.onContactInvited(invitation.getKey(), invitation.getValue());
		}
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
