/*
 * Shows a list of SortModel contacts, each row either a plain row or one under a sort-letter
 * header, with an action label chosen from the model's flag. Rows are recycled through a
 * ViewHolder kept in the view tag, and taps on the action label go to the MyClicker callback with
 * code 1. setData and updateListView replace the backing list, and a null list becomes an empty
 * one.
 */
package com.obbero.helpbuild.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obbero.helpbuild.R;
import com.obbero.helpbuild.util.StringUtil;
import com.obbero.helpbuild.view.sortlistview.SortModel;

import java.util.ArrayList;

public class MyPhoneContactsAdapter extends BaseAdapter {

	private ArrayList array;
	private Context context;
	private LayoutInflater inflater;
	/**
	 * Stored but never read.
	 */
	private int currentPosition;
	private MyClicker myClicker;
	

	public void setData(ArrayList array) {
		// Swapping null for an empty list means getCount never reads a null field.
		if (array != null) {
			this.array = array;
		} else {
			this.array = new ArrayList<SortModel>();
		}
	}

	public MyPhoneContactsAdapter(ArrayList array, Context context,MyClicker myClicker) {
		setData(array);
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.myClicker = myClicker;
	}

	public void setCurrentPosition(int currentPosition) {
		this.currentPosition = currentPosition;
	}

	public void updateListView(ArrayList list) {
		this.setData(list);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return array.size();
	}

	@Override
	public Object getItem(int position) {
		return array.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private class ViewHolder {
		TextView tv_name;
		TextView tv_do;
		TextView letter_tv;
		RelativeLayout rl_one;
		RelativeLayout rl_two;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = new ViewHolder();

		if (convertView == null) {

			convertView = inflater.inflate(R.layout.my_phone_contacts_item,
					null);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_do = (TextView) convertView.findViewById(R.id.tv_do);
			holder.rl_one = (RelativeLayout) convertView
					.findViewById(R.id.rl_one);
			holder.rl_two = (RelativeLayout) convertView
					.findViewById(R.id.rl_two);
			holder.letter_tv = (TextView) convertView
					.findViewById(R.id.letter_tv);

			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		SortModel p = (SortModel) array.get(position);

		// An empty sort letter shows rl_one; otherwise rl_two is shown and carries the letter as a
		// header.
		if (StringUtil.isEmpty(p.getSortLetters())) {
			holder.rl_one.setVisibility(View.VISIBLE);
			holder.rl_two.setVisibility(View.GONE);
		} else {
			holder.rl_one.setVisibility(View.GONE);
			holder.rl_two.setVisibility(View.VISIBLE);
			holder.letter_tv.setText(p.getSortLetters());
		}

		if (!StringUtil.isEmpty(p.getFlag())) {
			// Flags "1", "2" and "0" pick the add, chat and invite labels; any other or empty flag
			// leaves the text as it was.
			if ("1".equals(p.getFlag())) {
				holder.tv_do.setText("添加");
			} else if ("2".equals(p.getFlag())) {
				holder.tv_do.setText("聊天");
			}else if ("0".equals(p.getFlag())) {
				holder.tv_do.setText("邀请");
			}
		}
		// The model rides on the tag, so the listener, rebuilt on every bind, reads the model of
		// the row that was clicked.
		holder.tv_do.setTag(p);
		holder.tv_do.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// For flag "1" the label switches to the sent text before the callback runs.
				if("1".equals(((SortModel) v.getTag()).getFlag())){
					((TextView)v).setText("已发送");
				}
				myClicker.myClick(v,1);
			}
		});
		
		holder.tv_name.setText(p.getName());
		return convertView;

	}
	
	public interface MyClicker{
		/**
		 * whichOne tells which control was clicked; this adapter only sends 1.
		 */
		void myClick(View v,int whichOne);
	}

}
