/*
 * Binds a list of HashMap rows to item views showing a title, creator, distance, time, picture and
 * two badges, plus a right-hand panel whose visibility comes from a parallel list of booleans.
 * Each position's view is built once and kept in viewMap, so a row's data is read only on its
 * first build. Taps, long presses and the delete button go to the ListItemClickHelp callback with
 * the row position and an action code, and notifyDataSetChanged(list, state_list) empties the
 * cache so every row is rebuilt.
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
public class MyCollectAdapter extends BaseAdapter
{
	/**
	 * Built row views keyed by position; a view stays here with the data it was built from until
	 * the two-argument notifyDataSetChanged clears it.
	 */
	protected Map<Integer, View> viewMap = new HashMap<Integer, View>();
	private LayoutInflater inflater; // 动态布局映射
	private ArrayList list;
	private FinalBitmap fb;
	private ListItemClickHelp callback;
	/**
	 * Parallel to list: entry i decides whether row i's right_layout is visible, so it must hold
	 * at least as many entries as list or getView throws.
	 */
	private ArrayList<Boolean> state_list;
	
 	public MyCollectAdapter(Context context, ArrayList list, ArrayList<Boolean> state_list, FinalBitmap fb, ListItemClickHelp callback)
	{
		this.inflater = LayoutInflater.from(context);
		this.list = list;
		this.fb = fb;
		this.state_list = state_list;
		this.callback = callback;
	}
 	
 	public void notifyDataSetChanged(ArrayList list, ArrayList<Boolean> state_list)
 	{
 		// Clearing first makes getView miss the cache for every position, so each row re-reads
 		// list and state_list.
 		viewMap.clear();
 		this.notifyDataSetChanged();
 	}
 	
	@Override
	public int getCount()
	{
		return list.size();
	}

	@Override
	public Object getItem(int position)
	{
		return list.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@SuppressWarnings("unchecked")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		View pv;
		
		// convertView is never used; a cache miss inflates a new row and a hit returns the stored
		// one unchanged.
		if (viewMap.get(position) == null)
		{
			pv = inflater.inflate(R.layout.my_collect_list_item, null);
			ViewHolder holder = new ViewHolder();
			holder.back_layout = (RelativeLayout) pv.findViewById(R.id.back_layout);
			
			holder.right_layout = (RelativeLayout) pv.findViewById(R.id.right_layout);
			holder.delete_btn = (TextView) pv.findViewById(R.id.delete_btn);
			// This is read only when the row is built, so a change to state_list shows only after
			// the cache is cleared.
			if(state_list.get(position).booleanValue())
			{
				holder.right_layout.setVisibility(View.VISIBLE);
			}
			else
			{
				holder.right_layout.setVisibility(View.GONE);
			}
			holder.title_tv = (TextView) pv.findViewById(R.id.title_tv);
			holder.creator_name_tv = (TextView) pv.findViewById(R.id.creator_name_tv);
			holder.km_tv = (TextView) pv.findViewById(R.id.km_tv);
			holder.add_time_tv = (TextView) pv.findViewById(R.id.add_time_tv);
			holder.pic_iv = (ImageView) pv.findViewById(R.id.pic_iv);
			
			holder.iv_qi_icon = (ImageView) pv.findViewById(R.id.iv_qi_icon);
			holder.iv_xin_icon = (ImageView) pv.findViewById(R.id.iv_xin_icon);
			
			// Each key is optional; a missing key leaves the layout default for that field, while
			// a key mapped to null throws on toString.
			HashMap item = (HashMap) list.get(position);
			if(item.containsKey("title"))
			{
				String title = item.get("title").toString();
				holder.title_tv.setText(title);
			}
			if(item.containsKey("creator_name"))
			{
				String creator_name = item.get("creator_name").toString();
				holder.creator_name_tv.setText(creator_name);
			}
			if(item.containsKey("km"))
			{
				String km = item.get("km").toString();
				holder.km_tv.setText(km + "km");
			}
			if(item.containsKey("add_time"))
			{
				String add_time = item.get("add_time").toString();
				holder.add_time_tv.setText(add_time);
			}
			if(item.containsKey("pic"))
			{
				String pic = item.get("pic").toString();
				fb.display(holder.pic_iv, pic);
			}
			if (item.containsKey("is_vip")) 
			{
				String is_vip = item.get("is_vip").toString();
				// The badge shows only for the string "1"; any other value hides it but keeps its
				// space (INVISIBLE).
				if ("1".equals(is_vip)) 
				{
					holder.iv_xin_icon.setVisibility(View.VISIBLE);
				}else 
				{
					holder.iv_xin_icon.setVisibility(View.INVISIBLE);
				}
			}
			if (item.containsKey("is_business_vip")) 
			{
				String is_business_vip = item.get("is_business_vip").toString();
				if ("1".equals(is_business_vip)) 
				{
					holder.iv_qi_icon.setVisibility(View.VISIBLE);
				}else 
				{
					holder.iv_qi_icon.setVisibility(View.INVISIBLE);
				}
			}
			
			holder.back_layout.setOnLongClickListener(new View.OnLongClickListener()
			{
				
				@Override
				public boolean onLongClick(View v)
				{
					// Action codes: 0 for a long press on back_layout, 1 for the delete button, 2
					// for a tap on back_layout. Returning false leaves the long press unconsumed,
					// so the tap listener can also fire when the finger lifts.
					callback.onClick(position, 0);
					return false;
				}
			});
			
			holder.delete_btn.setOnClickListener(new View.OnClickListener()
			{
				
				@Override
				public void onClick(View v)
				{
					callback.onClick(position, 1);
				}
			});
			
			holder.back_layout.setOnClickListener(new View.OnClickListener()
			{
				
				@Override
				public void onClick(View v)
				{
					callback.onClick(position, 2);
				}
			});
			pv.setTag(holder);
			viewMap.put(position, pv);
		}
		else
		{
			pv = viewMap.get(position);
		}
		return pv;
	}
	
	class ViewHolder
	{
		
		TextView delete_btn;
		RelativeLayout right_layout;
		RelativeLayout back_layout;
		TextView title_tv;
		TextView creator_name_tv;
		TextView km_tv;
		TextView add_time_tv;
		ImageView pic_iv;
		ImageView iv_xin_icon;
		ImageView iv_qi_icon;
	}

}
