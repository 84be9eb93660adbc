/*
 * Shows image slots in which a non-null list entry is a picture address and a null entry is an add
 * slot showing publish_add_img_icon. Filled slots show a delete button that reports action 2 with
 * the position to ListItemClickHelp; tapping the add slot's image reports action 1. Slots are
 * inflated once per position and kept in viewMap until notifyDataSetChanged(ArrayList) clears
 * them.
 */
package com.obbero.helpbuild.view.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.obbero.helpbuild.R;
import com.obbero.helpbuild.interfac.ListItemClickHelp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.FinalBitmap;

@SuppressLint("UseSparseArrays")
public class PublishImagesAdapter extends BaseAdapter {
	
	
	protected Map<Integer, View> viewMap = new HashMap<Integer,View>();
	
	private LayoutInflater inflater;
	private ArrayList list;
	private ListItemClickHelp callback;
	private FinalBitmap fb;
	
	/*
	 * 	在BaseAdapter中创建一个LayoutInflater变量。这里直接获取当前Activity的上下文构造Inflater
	 */
	public PublishImagesAdapter(Context context, ArrayList list, ListItemClickHelp callback,FinalBitmap fb) {
		inflater = LayoutInflater.from(context);
		this.list=list;
		this.callback=callback;
		this.fb=fb;
	}
	public void notifyDataSetChanged(ArrayList arrayList) {
		/*
		 * 这一步是非常重要的，
		 * 因为它是从map里面拿的数据，所以如果list里面添加了一条数据，
		 * 这里面并不会同步更新，所以每次返回getView()，都会重新创建一次
		 */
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
		// The id is the position, so removing a picture shifts the ids of every later slot.
		return position;
	}
 
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View pv = null;
		// A cached slot keeps the mode it was built with; if an entry changes between null and an
		// address, the change appears only after the cache is cleared.
		if(viewMap.get(position) == null){
			pv = inflater.inflate(R.layout.publish_add_pic_model, null);
			final ViewHolder holder = new ViewHolder();
			holder.pic_iv=(ImageView) pv.findViewById(R.id.pic_iv);
			holder.delete_btn=(ImageView) pv.findViewById(R.id.delete_btn);
			
			// The element's toString() is passed to FinalBitmap as the address. For example,
			// ["a.jpg", null] gives one picture with a delete button, followed by one add slot.
			if(list.get(position)!=null){
				String pic=list.get(position).toString();
				fb.display(holder.pic_iv, pic);
				holder.delete_btn.setVisibility(View.VISIBLE);
				// In a filled slot only the delete button has a listener; tapping the picture
				// itself reports nothing.
				holder.delete_btn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						callback.onClick(position, 2);
					}
				});
			}else{
				// GONE removes the delete button from the layout entirely, so an add slot has no
				// space left for it.
				holder.delete_btn.setVisibility(View.GONE);
				holder.pic_iv.setImageResource(R.drawable.publish_add_img_icon);
				holder.pic_iv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						callback.onClick(position, 1);
					}
				});
			}
			
			pv.setTag(holder);
			viewMap.put(position, pv);
		}else{
			pv = viewMap.get(position);
		}
        return pv;
	}
 
	class ViewHolder {
		ImageView pic_iv,delete_btn;
	}
}
