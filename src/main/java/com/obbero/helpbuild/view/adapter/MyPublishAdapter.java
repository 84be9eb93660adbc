/*
 * Binds a list of HashMap rows to a list item with a title, an add time and a picture, plus a
 * right-hand panel whose visibility comes from a parallel list of booleans. getView inflates each
 * row once per position and keeps it in viewMap, so later calls for the same position return that
 * same View instead of using convertView. Plain clicks, long presses and the delete button on a
 * row are all forwarded to one ListItemClickHelp with the row position and an action code. To
 * change the data, callers use the two-list notifyDataSetChanged so the cached rows are dropped
 * before the list redraws.
 */
package com.obbero.helpbuild.view.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obbero.helpbuild.R;
import com.obbero.helpbuild.interfac.ListItemClickHelp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.FinalBitmap;

@SuppressLint("UseSparseArrays")
public class MyPublishAdapter extends BaseAdapter {
	
	
	/**
	 * Rows already built, keyed by position; each entry stays until notifyDataSetChanged(list,
	 * state_list) clears the whole map.
	 */
	protected Map<Integer, View> viewMap = new HashMap<Integer,View>();
	
	private LayoutInflater inflater;
	private ArrayList list;
	/**
	 * Parallel to list: entry i decides whether row i shows right_layout, so it needs at least as
	 * many entries as list.
	 */
	private ArrayList<Boolean> state_list;
	private FinalBitmap fb;
	private ListItemClickHelp callback;
	
	/*
	 * 	在BaseAdapter中创建一个LayoutInflater变量。这里直接获取当前Activity的上下文构造Inflater
	 */
	public MyPublishAdapter(Context context, ArrayList list, ArrayList<Boolean> state_list,FinalBitmap fb, ListItemClickHelp callback) {
		inflater = LayoutInflater.from(context);
		this.list=list;
		this.fb=fb;
		this.state_list=state_list;
		this.callback=callback;
	}
	public void notifyDataSetChanged(ArrayList list, ArrayList<Boolean> state_list) {
		/*
		 * 这一步是非常重要的，
		 * 因为它是从map里面拿的数据，所以如果list里面添加了一条数据，
		 * 这里面并不会同步更新，所以每次返回getView()，都会重新创建一次
		 */
		this.viewMap.clear();
		// Runs after the clear, so every getView this refresh triggers inflates a new row from the
		// adapter's stored list and state_list.
		this.notifyDataSetChanged();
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
		// The position doubles as the id, so an id names a slot rather than a particular item, and
		// it shifts when rows are inserted or removed.
		return position;
	}
 
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View pv=null;
		if(viewMap.get(position) == null){
			pv = inflater.inflate(R.layout.my_publish_list_item, null);
			final ViewHolder holder = new ViewHolder();

			holder.back_layout=(RelativeLayout) pv.findViewById(R.id.back_layout);
			holder.right_layout=(RelativeLayout) pv.findViewById(R.id.right_layout);
			holder.delete_btn=(TextView) pv.findViewById(R.id.delete_btn);
			// Read only when the row is first built; a later change to state_list shows up only
			// after the cache is cleared.
			if(state_list.get(position)){
				holder.right_layout.setVisibility(View.VISIBLE);
			}else{
				holder.right_layout.setVisibility(View.GONE);
			}
			holder.title_tv=(TextView) pv.findViewById(R.id.title_tv);
			holder.add_time_tv=(TextView) pv.findViewById(R.id.add_time_tv);
			holder.pic_iv=(ImageView) pv.findViewById(R.id.pic_iv);

			// Each element must be a HashMap; an absent key leaves that view as the layout defines
			// it, while a key mapped to null throws NullPointerException at toString.
			HashMap item=(HashMap) list.get(position);
			
			if(item.containsKey("title")){
				String title=item.get("title").toString();
				holder.title_tv.setText(title);
			}
			if(item.containsKey("add_time")){
				String add_time=item.get("add_time").toString();
				holder.add_time_tv.setText(add_time);
			}

			if(item.containsKey("pic")){
				String pic=item.get("pic").toString();
				fb.display(holder.pic_iv, pic);
			}
			holder.back_layout.setOnLongClickListener(new View.OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View v) {
					// Action codes sent with the position: 0 for a long press, 1 for the delete
					// button, 2 for a plain click; position is the final parameter captured when
					// the row was built.
					callback.onClick(position, 0);
					// Returning false leaves the long press unconsumed, so when the finger lifts
					// the framework may also run the click listener below, sending action 2 after
					// action 0.
					return false;
				}
			});
			
			holder.delete_btn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					callback.onClick(position, 1);
				}
			});
			holder.back_layout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					callback.onClick(position, 2);
				}
			});
			pv.setTag(holder);
			viewMap.put(position, pv);
		}else{
			pv = viewMap.get(position);
		}
        return pv;
	}
 
	class ViewHolder {
		ImageView pic_iv;
		TextView title_tv;
		TextView add_time_tv;
		RelativeLayout back_layout,right_layout;
		TextView delete_btn;
	}
}
