/*
 * Shows stored friend invitations, one row each with the inviter's name, avatar, reason and an
 * accept button. Names and avatars come from an optional lookup map keyed by the inviter's id.
 * Pressing accept calls the chat SDK, and only after that succeeds is the invitation marked
 * AGREED, saved through InviteMessgeDao and its button switched to the done state.
 */
package com.obbero.helpbuild.chatuidemo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chat.EMChatManager;
import com.easemob.exceptions.EaseMobException;
import com.obbero.helpbuild.R;
import com.obbero.helpbuild.chatuidemo.db.InviteMessgeDao;
import com.obbero.helpbuild.chatuidemo.domain.InviteMessage;
import com.obbero.helpbuild.chatuidemo.domain.InviteMessage.InviteMesageStatus;
import com.obbero.helpbuild.util.StringUtil;

import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

/**
 * 好友邀请列表：邀请人、附言，"同意"按钮
 */
public class NewFriendsMsgAdapter extends ArrayAdapter<InviteMessage> {

	private Context context;
	private LayoutInflater inflater;
	private InviteMessgeDao messgeDao;
	/** 手机号 -> 头像地址，手机号+"name" -> 名字；没有时显示手机号 */
	private HashMap<String, String> usermessage;
	private FinalBitmap fb;

	public NewFriendsMsgAdapter(Context context, int textViewResourceId,
			List<InviteMessage> objects) {
		// Without a lookup map, every row falls back to the inviter id and the default avatar.
		this(context, textViewResourceId, objects, new HashMap<String, String>());
	}

	public NewFriendsMsgAdapter(Context context, int textViewResourceId,
			List<InviteMessage> objects, HashMap<String, String> usermessage) {
		super(context, textViewResourceId, objects);
		this.context = context;
		this.usermessage = usermessage;
		inflater = LayoutInflater.from(context);
		messgeDao = new InviteMessgeDao(context);
		fb = FinalBitmap.create(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.row_invite_msg, null);
		}
		ImageView avatar = (ImageView) convertView.findViewById(R.id.avatar);
		TextView name = (TextView) convertView.findViewById(R.id.name);
		TextView message = (TextView) convertView.findViewById(R.id.message);
		final Button user_state = (Button) convertView.findViewById(R.id.user_state);

		final InviteMessage msg = getItem(position);
		// Example: for inviter "abc", the name is looked up under "abcname" and the avatar under
		// "abc"; an empty name shows "abc" itself.
		String nick = usermessage.get(msg.getFrom() + "name");
		name.setText(StringUtil.isEmpty(nick) ? msg.getFrom() : nick);
		message.setText(msg.getReason());
		String photo = usermessage.get(msg.getFrom());
		if (StringUtil.isEmpty(photo)) {
			avatar.setImageResource(R.drawable.default_header);
		} else {
			fb.display(avatar, photo);
		}

		// Each branch sets the text, the enabled state and the listener, because rows are
		// recycled; leaving one out would carry an old row's state over.
		if (msg.getStatus() == InviteMesageStatus.AGREED) {
			user_state.setText("已同意");
			user_state.setEnabled(false);
			user_state.setOnClickListener(null);
		} else {
			user_state.setText("同意");
			user_state.setEnabled(true);
			user_state.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// user_state and msg are final, so the listener acts on this row's button and
					// invitation.
					acceptInvitation(user_state, msg);
				}
			});
		}
		return convertView;
	}

	/**
	 * 同意好友邀请，并记下已同意
	 */
	private void acceptInvitation(Button button, InviteMessage msg) {
		try {
			// If the SDK call throws, the status and button stay as they were, and the user can
			// press again.
			EMChatManager.getInstance().acceptInvitation(msg.getFrom());
			// The InviteMessage in the adapter's list is changed in place, so rebinding this row
			// later also shows 已同意.
			msg.setStatus(InviteMesageStatus.AGREED);
			messgeDao.saveMessage(msg);
			button.setText("已同意");
			button.setEnabled(false);
		} catch (EaseMobException e) {
			e.printStackTrace();
			Toast.makeText(context, "同意失败", Toast.LENGTH_SHORT).show();
		}
	}
}
