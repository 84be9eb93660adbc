/*
 * Lays out the group list as a fixed header row, one row per group, and a trailing "创建群聊" row, on
 * top of an ArrayAdapter that holds only the groups. Row positions are shifted by one from group
 * indices. The three view types stop header, group and create rows from recycling into each other.
 */
package com.obbero.helpbuild.chatuidemo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.easemob.chat.EMGroup;
import com.obbero.helpbuild.R;

import java.util.List;

/**
 * 群组列表：第0行是标题，最后一行是"创建群聊"，中间每行一个群。
 * getItem(i)是第i个群，也就是第i+1行。
 */
public class GroupAdapter extends ArrayAdapter<EMGroup> {

	private static final int TYPE_HEADER = 0;
	private static final int TYPE_GROUP = 1;
	private static final int TYPE_ADD = 2;

	private LayoutInflater inflater;

	public GroupAdapter(Context context, int res, List<EMGroup> groups) {
		super(context, res, groups);
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// Two extra rows. For example, 3 groups give 5 rows: 0 is the header, 1 to 3 are the
		// groups, and 4 is the create row. With no groups there are just the header and the create
		// row.
		return super.getCount() + 2;
	}

	@Override
	public int getViewTypeCount() {
		return 3;
	}

	@Override
	public int getItemViewType(int position) {
		if (position == 0) {
			return TYPE_HEADER;
		} else if (position == getCount() - 1) {
			return TYPE_ADD;
		}
		return TYPE_GROUP;
	}

	/**
	 * 标题行不能点
	 */
	@Override
	public boolean isEnabled(int position) {
		return position != 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);
		// Group rows read getItem(position - 1), which undoes the header offset.
		if (type == TYPE_GROUP) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.row_group, null);
			}
			((TextView) convertView.findViewById(R.id.tv_groupName)).setText(getItem(
					position - 1).getGroupName());
		} else {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.row_add_group, null);
			}
			TextView name = (TextView) convertView.findViewById(R.id.name);
			// Header and create rows share one layout and differ only in their text.
			if (type == TYPE_HEADER) {
				name.setText("我的群聊");
			} else {
				name.setText("创建群聊");
			}
		}
		return convertView;
	}
}
