/*
 * Backs the friend list, with rows under first-letter headers, each showing an avatar, a name and
 * a delete button that appears on at most one row. deletePosition holds that row: a long press
 * sets it and redraws, updateListView clears it, and setDeletePosition sets it from outside. Taps
 * go to MyClicker, action 1 for the row and action 2 for the delete button. Each tapped view's tag
 * holds the row's SortModel.
 */
package com.obbero.helpbuild.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obbero.helpbuild.R;
import com.obbero.helpbuild.util.FinalBitmapUtil;
import com.obbero.helpbuild.view.sortlistview.SortModel;

import java.util.List;

/**
 * 好友列表：按首字母分组，点击打开资料，长按后显示删除
 */
public class ContactsAdapter extends BaseAdapter {

	private List<SortModel> list;
	private LayoutInflater inflater;
	private FinalBitmapUtil fb;
	private MyClicker myClicker;
	/** 显示删除按钮的行，-1 表示没有 */
	private int deletePosition = -1;

	public ContactsAdapter(Context context, List<SortModel> list, MyClicker myClicker) {
		this.list = list;
		this.myClicker = myClicker;
		inflater = LayoutInflater.from(context);
		fb = FinalBitmapUtil.create(context);
	}

	/** 数据变化时（如搜索）更新列表 */
	public void updateListView(List<SortModel> list) {
		this.list = list;
		// This is cleared because the old index could point at a different friend in the new list.
		deletePosition = -1;
		notifyDataSetChanged();
	}

	/** 设置显示删除按钮的行，-1 全部隐藏 */
	public void setDeletePosition(int position) {
		// This doesn't call notifyDataSetChanged, so the caller has to refresh the list for the
		// change to show.
		deletePosition = position;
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
			convertView = inflater.inflate(R.layout.contacts_item, null);
			holder = new ViewHolder();
			holder.catalog = (TextView) convertView.findViewById(R.id.catalog);
			holder.rl_one = (RelativeLayout) convertView.findViewById(R.id.rl_one);
			holder.pic_iv = (ImageView) convertView.findViewById(R.id.pic_iv);
			holder.name_tv = (TextView) convertView.findViewById(R.id.name_tv);
			holder.delete_tv = (TextView) convertView.findViewById(R.id.delete_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		SortModel sm = list.get(position);
		// 该字母第一次出现的行显示字母
		if (position == getPositionForSection(getSectionForPosition(position))) {
			holder.catalog.setVisibility(View.VISIBLE);
			holder.catalog.setText(sm.getSortLetters());
		} else {
			holder.catalog.setVisibility(View.GONE);
		}
		holder.name_tv.setText(sm.getName());
		fb.displayForHeader(holder.pic_iv, sm.getPic());
		// Visibility is set on every bind, since a recycled view may still show the delete button
		// from another row.
		holder.delete_tv.setVisibility(position == deletePosition ? View.VISIBLE : View.GONE);

		// The handler gets the friend back through v.getTag().
		holder.rl_one.setTag(sm);
		holder.rl_one.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				myClicker.myClick(v, 1);
			}
		});
		holder.rl_one.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// The long press moves the delete button to this row, and the redraw hides it on
				// any other row.
				deletePosition = position;
				notifyDataSetChanged();
				// Returning true consumes the long press, so the click listener doesn't also fire.
				return true;
			}
		});
		holder.delete_tv.setTag(sm);
		holder.delete_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				myClicker.myClick(v, 2);
			}
		});
		return convertView;
	}

	/** 该行所在分组的首字母 */
	public int getSectionForPosition(int position) {
		// The char comes back as its int code, which getPositionForSection compares against.
		return list.get(position).getSortLetters().charAt(0);
	}

	/** 首字母为 section 的第一行，没有则 -1 */
	public int getPositionForSection(int section) {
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
		RelativeLayout rl_one;
		ImageView pic_iv;
		TextView name_tv;
		TextView delete_tv;
	}

	/**
	 * action is 1 for a tap on the row and 2 for a tap on the delete button, and the view's tag
	 * holds the SortModel.
	 */
	public interface MyClicker {
		public void myClick(View v, int action);
	}
}
