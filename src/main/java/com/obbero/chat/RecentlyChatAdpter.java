/*
 * Binds each recent-chat row. Avatar, name, unread badge and time come from the RecentlyContacts
 * item, and the preview is the latest message stored locally for that conversation. Taps on the
 * row and on its delete button go to MyClicker, with the contact as the view's tag. Rows are
 * reused through a ViewHolder kept as the convert view's tag.
 */
package com.obbero.chat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obbero.chat.db.DBUtils;
import com.obbero.chat.db.GroupChatMessages;
import com.obbero.chat.db.PrivateChatMessagesEntity;
import com.obbero.chat.db.RecentlyContacts;
import com.obbero.helpbuild.R;
import com.obbero.helpbuild.chatuidemo.activity.ChatActivity;
import com.obbero.helpbuild.util.FinalBitmapUtil;
import com.obbero.helpbuild.util.StringUtil;
import com.obbero.helpbuild.util.TimeUtils;
import com.obbero.helpbuild.view.model.UserInfoBean;

import java.util.ArrayList;

/**
 * 最近联系人列表：头像、未读数、名字（群聊带标记）、时间、最后一条消息；点击打开，删除按钮删除
 */
public class RecentlyChatAdpter extends BaseAdapter {

	private Context context;
	private ArrayList<RecentlyContacts> list;
	private MyClicker myClicker;
	private LayoutInflater inflater;
	private FinalBitmapUtil fb;

	public RecentlyChatAdpter(Context context, ArrayList<RecentlyContacts> list,
			MyClicker myClicker) {
		this.context = context;
		this.list = list;
		this.myClicker = myClicker;
		inflater = LayoutInflater.from(context);
		fb = FinalBitmapUtil.create(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	/**
	 * The position itself serves as the id, so an id does not follow its contact when the list
	 * changes.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new row is inflated and its subviews are looked up once. Recycled rows get them back
		// from the tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_recentchat, null);
			holder = new ViewHolder();
			holder.ll_two = (LinearLayout) convertView.findViewById(R.id.ll_two);
			holder.riv_chat_photo = (ImageView) convertView.findViewById(R.id.riv_chat_photo);
			holder.iv_chat_list_iem_group = (ImageView) convertView
					.findViewById(R.id.iv_chat_list_iem_group);
			holder.tv_chat_list_item_nums = (TextView) convertView
					.findViewById(R.id.tv_chat_list_item_nums);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
			holder.tv_delete = (TextView) convertView.findViewById(R.id.tv_delete);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		RecentlyContacts rc = list.get(position);
		fb.displayForHeader(holder.riv_chat_photo, rc.getReceiveLogo());
		holder.tv_name.setText(rc.getReceiveName());

		// The badge is hidden again for zero unread, because a recycled row may still show an
		// earlier count.
		int nums = StringUtil.strToInt(rc.getUnReadNumber());
		if (nums > 0) {
			holder.tv_chat_list_item_nums.setVisibility(View.VISIBLE);
			holder.tv_chat_list_item_nums.setText(nums + "");
		} else {
			holder.tv_chat_list_item_nums.setVisibility(View.GONE);
		}

		if (StringUtil.isEmpty(rc.getMessageDate())) {
			holder.tv_time.setText("");
		} else {
			// A non-empty messageDate must hold a whole number, since Long.parseLong throws
			// NumberFormatException on other text.
			holder.tv_time.setText(TimeUtils.showTime(Long.parseLong(rc.getMessageDate())));
		}

		// transmitChat 是群聊，其余是一对一；最后一条消息从本地聊天记录取
		DBUtils db = DBUtils.getInstance(context);
		String content = "";
		// Only the group type shows the group marker. Both branches set its visibility because the
		// row may be recycled from the other kind. Each preview is the first row of a one-record
		// query and stays empty when there is none.
		if (ChatActivity.RECENTLY_TYPE_GROUP.equals(rc.getMessageChatType())) {
			holder.iv_chat_list_iem_group.setVisibility(View.VISIBLE);
			ArrayList<GroupChatMessages> last = db.queryGroupChatRecord(rc.getReceiveId(), 0, 1);
			if (last.size() > 0) {
				content = last.get(0).getMessageContent();
			}
		} else {
			holder.iv_chat_list_iem_group.setVisibility(View.GONE);
			ArrayList<PrivateChatMessagesEntity> last = db.queryPrivateChatRecord(
					UserInfoBean.getUserInfo(context).getId(), rc.getReceiveId(), 0, 1);
			if (last.size() > 0) {
				content = last.get(0).getMessageContent();
			}
		}
		// 图片显示为[图片]，表情显示成图
		holder.tv_content.setText(content.startsWith(ChatActivity.IMAGE_PREFIX) ? "[图片]" : ExpressionUtil
				.getExpressionString(context, content, ChatActivity.EXPRESSION_PATTERN));

		// The contact rides on the view's tag so the click handler can tell which row was tapped;
		// 1 means open and 0 means delete. Listeners are set on every bind because the row may
		// have shown another contact before.
		holder.ll_two.setTag(rc);
		holder.ll_two.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				myClicker.myClick(v, 1);
			}
		});
		holder.tv_delete.setTag(rc);
		holder.tv_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				myClicker.myClick(v, 0);
			}
		});
		return convertView;
	}

	class ViewHolder {
		LinearLayout ll_two;
		ImageView riv_chat_photo, iv_chat_list_iem_group;
		TextView tv_chat_list_item_nums, tv_name, tv_time, tv_content, tv_delete;
	}
}
