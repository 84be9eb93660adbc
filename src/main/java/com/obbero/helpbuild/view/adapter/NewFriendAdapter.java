/*
 * Renders each HashMap row as a name, a logo and two text buttons, of which one is shown at a
 * time. Each row is inflated once and cached by position in viewMap, and
 * notifyDataSetChanged(ArrayList) empties that cache before the redraw. A long press on the row
 * swaps do_tv for delete_tv, and a plain click swaps them back. A tap on either button goes to
 * MyClicker, with the row map attached as the view's tag and an action code.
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.FinalBitmap;

@SuppressLint("UseSparseArrays")
public class NewFriendAdapter extends BaseAdapter {
	
	private MyClicker myClicker;
	
	protected Map<Integer, View> viewMap = new HashMap<Integer,View>();
	
	private LayoutInflater inflater;
	private ArrayList list;
	private FinalBitmap fb;
	private Context context;
	
	/*
	 * 	在BaseAdapter中创建一个LayoutInflater变量。这里直接获取当前Activity的上下文构造Inflater
	 */
	public NewFriendAdapter(Context context, ArrayList list,MyClicker myClicker) {
		inflater = LayoutInflater.from(context);
		this.list=list;
		this.context=context;
		// This adapter creates its own bitmap loader from the context instead of taking one from
		// the caller.
		fb = FinalBitmap.create(context);
		this.myClicker=myClicker;
	}
	 /**
	  * Clears the cached rows first, so the redraw that follows inflates every visible row again
	  * from list.
	  */
	 public void notifyDataSetChanged(ArrayList arrayList) {
		 this.viewMap.clear();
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
		return position;
	}
 
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View pv=null;
		// Only a position with no cached row is built here; a cached row is returned as it is,
		// with its button swap state kept.
		if(viewMap.get(position) == null){
			pv = inflater.inflate(R.layout.new_friend_item, null);
			final ViewHolder holder = new ViewHolder();
			
			holder.do_tv=(TextView) pv.findViewById(R.id.do_tv);
			holder.delete_tv=(TextView) pv.findViewById(R.id.delete_tv);
			holder.name_tv=(TextView) pv.findViewById(R.id.name_tv);
			holder.rl_one=(RelativeLayout) pv.findViewById(R.id.rl_one);
			holder.pic_iv=(ImageView) pv.findViewById(R.id.pic_iv);
			
			HashMap<String, Object> map=(HashMap<String, Object>) list.get(position);
			if(map.containsKey("name")){
				// Concatenating with an empty string turns a null value into the text "null"
				// instead of throwing.
				holder.name_tv.setText(""+map.get("name"));
			}
			if(map.containsKey("logo")){
				String logo=""+map.get("logo");
				fb.display(holder.pic_iv, logo);
			}
			// The receiver reads the row's data back with v.getTag(), because myClick is given the
			// view but not the position.
			holder.do_tv.setTag(map);
			holder.do_tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Action 1 comes from do_tv and action 2 from delete_tv.
					myClicker.myClick(v, 1);
				}
			});
			//点击隐藏删除，显示操作
			holder.rl_one.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					holder.delete_tv.setVisibility(View.GONE);
					holder.do_tv.setVisibility(View.VISIBLE);
				}
			});
			holder.rl_one.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					holder.delete_tv.setVisibility(View.VISIBLE);
					holder.do_tv.setVisibility(View.GONE);
					// Returning true consumes the long press, so the rl_one click listener does
					// not also fire on release and undo the swap.
					return true;
				}
			});
			
			holder.delete_tv.setTag(map);
			holder.delete_tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					myClicker.myClick(v, 2);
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
		TextView name_tv;
		TextView do_tv, delete_tv;
		RelativeLayout rl_one;
		ImageView pic_iv;
	}
	
	/**
	 * Button callback: v carries the row HashMap as its tag, and action is 1 or 2.
	 */
	public interface MyClicker{
		public void myClick(View v ,int action);
	}
}
