/*
 * Stand-in for the EaseMob SDK's com.easemob.chat.EMContactListener: the app's listener for contact
 * events, with the one event the app handles (an invitation from another user).
 */
package com.easemob.chat;

public interface EMContactListener {

	void onContactInvited(String username, String reason);
}
