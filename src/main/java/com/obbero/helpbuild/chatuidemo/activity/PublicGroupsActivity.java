/*
 * Lists the public groups fetched from the server when the screen opens, one group name per row.
 * The fetch runs once in onCreate; if it throws, a toast is shown and the list gets no adapter, so
 * it stays empty.
 */
package com.obbero.helpbuild.chatuidemo.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.exceptions.EaseMobException;
import com.obbero.helpbuild.R;

import java.util.List;

/**
 * 公开群列表
 */
public class PublicGroupsActivity extends BaseActivity {
	private ListView listView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_public_groups);
		listView = (ListView) findViewById(R.id.list);
		try {
			// The list comes back directly from the call, so the rows are in place once onCreate
			// finishes.
			List<EMGroup> groups = EMGroupManager.getInstance().getAllPublicGroupsFromServer();
			listView.setAdapter(new GroupsAdapter(this, groups));
		} catch (EaseMobException e) {
			e.printStackTrace();
			Toast.makeText(this, "加载公开群失败", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 每个群一行：群名
	 */
	private class GroupsAdapter extends ArrayAdapter<EMGroup> {
		private LayoutInflater inflater;

		public GroupsAdapter(Context context, List<EMGroup> groups) {
			super(context, 1, groups);
			inflater = LayoutInflater.from(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused, and only their name text is replaced.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.row_group, null);
			}
			((TextView) convertView.findViewById(R.id.tv_groupName)).setText(getItem(position)
					.getGroupName());
			return convertView;
		}
	}
}
