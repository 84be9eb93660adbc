/*
 * Feeds a grid of search keywords. Each item is a HashMap whose "name" value becomes the text of
 * one cell. The list uses raw types, so an element that isn't a HashMap throws ClassCastException
 * in getView.
 */
package com.obbero.helpbuild.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obbero.helpbuild.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 搜索界面的关键词格子，每项是含有"name"的HashMap。
 */
public class SearchGridviewAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private ArrayList list;

	public SearchGridviewAdapter(Context context, ArrayList list) {
		inflater = LayoutInflater.from(context);
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list gives an empty grid instead of a crash.
		return list == null ? 0 : list.size();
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
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Passing the parent with attachToRoot false lets the grid's layout params apply
			// without adding the view twice.
			convertView = inflater.inflate(R.layout.search_gridview_item, parent, false);
		}
		// The item layout's root is the TextView tv_name.
		TextView tv_name = (TextView) convertView.findViewById(R.id.tv_name);
		HashMap map = (HashMap) list.get(position);
		// Appending "" shows a missing "name" as the text "null" instead of throwing.
		tv_name.setText(map.get("name") + "");
		return convertView;
	}
}
