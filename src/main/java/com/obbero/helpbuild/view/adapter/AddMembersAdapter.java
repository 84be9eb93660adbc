/*
 * Backs a friend-picker list whose rows are grouped under first-letter headers, each with a name,
 * an avatar and a check box. checkedState is a list of flags running parallel to list: getView
 * reads it, the check box click writes it, and updateListView rebuilds it for a new list. Each
 * change in selection sends the "com.bz.addmembers.count" broadcast, so a receiver can recount
 * through getSelects.
 */
package com.obbero.helpbuild.view.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.obbero.helpbuild.R;
import com.obbero.helpbuild.util.FinalBitmapUtil;
import com.obbero.helpbuild.view.sortlistview.SortModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择好友：按首字母分组，每行一个勾选框；勾选变化时发广播让界面更新已选人数
 */
public class AddMembersAdapter extends BaseAdapter {

	private Context context;
	private List<SortModel> list;
	/** 与 list 一一对应的勾选状态 */
	private ArrayList<Boolean> checkedState;
	private LayoutInflater inflater;
	private FinalBitmapUtil fb;

	public AddMembersAdapter(Context context, List<SortModel> list) {
		this.context = context;
		this.list = list;
		inflater = LayoutInflater.from(context);
		fb = FinalBitmapUtil.create(context);
		// Rule: checkedState.size() always equals list.size(), because getView and getSelects
		// index both lists by the same position.
		checkedState = new ArrayList<Boolean>();
		for (int i = 0; i < list.size(); i++) {
			checkedState.add(false);
		}
	}

	/** 搜索后更新列表，仍在列表中的好友保持勾选 */
	public void updateListView(List<SortModel> newList) {
		// The selection is read from the old list before the list is replaced.
		ArrayList<SortModel> selects = getSelects();
		ArrayList<Boolean> states = new ArrayList<Boolean>();
		for (SortModel sm : newList) {
			// contains goes by SortModel.equals, which is identity unless overridden, so a friend
			// stays checked only if the new list holds an equal object. Checked friends missing
			// from newList drop out of the selection.
			states.add(selects.contains(sm));
		}
		list = newList;
		checkedState = states;
		notifyDataSetChanged();
		// The broadcast goes out even when the filter changed nothing, so the shown count always
		// follows the new list.
		context.sendBroadcast(new Intent("com.bz.addmembers.count"));
	}

	/**
	 * This is the live list, not a copy, so writes to it change which rows show as checked.
	 */
	public ArrayList<Boolean> getCheckedState() {
		return checkedState;
	}

	/** 已勾选的好友 */
	public ArrayList<SortModel> getSelects() {
		ArrayList<SortModel> selects = new ArrayList<SortModel>();
		for (int i = 0; i < list.size(); i++) {
			if (checkedState.get(i)) {
				selects.add(list.get(i));
			}
		}
		return selects;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// Inflating with a null parent ignores the root layout params of the item layout.
			convertView = inflater.inflate(R.layout.add_members_item, null);
			holder = new ViewHolder();
			holder.catalog = (TextView) convertView.findViewById(R.id.catalog);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.myphoto = (ImageView) convertView.findViewById(R.id.myphoto);
			holder.checkbox = (CheckBox) convertView.findViewById(R.id.checkbox);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		SortModel sm = list.get(position);
		// 该字母第一次出现的行显示字母
		if (position == getPositionForSection(sm.getSortLetters().charAt(0))) {
			holder.catalog.setVisibility(View.VISIBLE);
			holder.catalog.setText(sm.getSortLetters());
		} else {
			holder.catalog.setVisibility(View.GONE);
		}
		holder.title.setText(sm.getName());
		fb.displayForHeader(holder.myphoto, sm.getPic());

		// This is set on every bind, because a recycled check box still holds the previous row's
		// state.
		holder.checkbox.setChecked(checkedState.get(position));
		// The listener is replaced on each bind so that it captures this row's position and not
		// the one the recycled view last showed.
		holder.checkbox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// When onClick runs, the check box has already toggled, so isChecked is the new
				// state.
				checkedState.set(position, ((CheckBox) v).isChecked());
				context.sendBroadcast(new Intent("com.bz.addmembers.count"));
			}
		});
		return convertView;
	}

	/** 首字母为 section 的第一行，没有则 -1 */
	public int getPositionForSection(int section) {
		// This is a linear scan, so each header check costs one pass over the list. For letters A,
		// A, B, section 'B' returns 2, so only row 2 shows a "B" header.
		for (int i = 0; i < getCount(); i++) {
			String sortStr = list.get(i).getSortLetters();
			char firstChar = sortStr.toUpperCase().charAt(0);
			if (firstChar == section) {
				return i;
			}
		}
		return -1;
	}

	class ViewHolder {
		TextView catalog;
		TextView title;
		ImageView myphoto;
		CheckBox checkbox;
	}
}
