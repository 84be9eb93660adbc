/*
 * Stand-in for the EaseMob SDK's com.easemob.chat.EMChatManager (the IM cloud no registry serves).
 * Sign-in succeeds for any non-empty user name and password and makes that user the current one
 * (one user at a time, as on a phone); every callback runs on the main thread. After the sign-in
 * the contact invitations kept for that user reach the contact listener, as the SDK delivered them
 * once the user was online. Nothing is kept on the device, so loading conversations has nothing to
 * load, and the nick name has nowhere to go.
 */
package com.easemob.chat;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.easemob.EMCallBack;
import com.easemob.exceptions.EaseMobException;

public class EMChatManager {

	private static final int ERROR_EMPTY_CREDENTIALS = -1;
	private static EMChatManager instance;

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private String currentUser;

	public static synchronized EMChatManager getInstance() {
		if (instance == null) {
			instance = new EMChatManager();
		}
		return instance;
	}

	public void login(final String username, final String password, final EMCallBack callback) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
					callback.onError(ERROR_EMPTY_CREDENTIALS, "username or password is empty");
				} else {
					currentUser = username;
					callback.onSuccess();
					EMContactManager.getInstance().deliverInvitations(username);
				}
			}
		});
	}

	public String getCurrentUser() {
		return currentUser;
	}

	public void loadAllConversations() {
	}

	public String getOfflineMessageBroadcastAction() {
		return "easemob.offlinemsg";
	}

	public boolean updateCurrentUserNick(String nick) {
		return true;
	}

	public void endCall() {
	}

	/** Accepts a contact invitation: the inviter joins EMContactManager's contacts. */
	public void acceptInvitation(String username) throws EaseMobException {
		EMContactManager.getInstance().addAcceptedContact(username);
	}
}
