/*
 * Displays HashMap rows with a user name, duty, company, a formatted distance, a logo loaded
 * through FinalBitmap and two badge icons. Rows have no click listeners. Each is built once per
 * position and cached in viewMap until notifyDataSetChanged(ArrayList) clears the map before
 * refreshing. The distance is the one value that is computed rather than copied: it is parsed as a
 * float, offset and formatted to one decimal.
 */
package com.obbero.helpbuild.view.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obbero.helpbuild.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.FinalBitmap;

@SuppressLint("UseSparseArrays")
public class SearchResultUserListAdapter extends BaseAdapter {
	
	/**
	 * Rows already built, keyed by position; a cached row is returned as it is, without reading
	 * list again.
	 */
	protected Map<Integer, View> viewMap = new HashMap<Integer,View>();
	
	private LayoutInflater inflater;
	private ArrayList list;
	private FinalBitmap fb;

	public SearchResultUserListAdapter(Context context, ArrayList list, FinalBitmap fb) {
		inflater = LayoutInflater.from(context);
		this.list=list;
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
		// The id is the position, so it names a slot in the results rather than a user.
		return position;
	}
 
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View pv=null;
		if(viewMap.get(position) == null){
			pv = inflater.inflate(R.layout.search_user_item, null);
			final ViewHolder holder = new ViewHolder();
			holder.tv_user_name=(TextView) pv.findViewById(R.id.tv_user_name);
			holder.tv_km=(TextView) pv.findViewById(R.id.tv_km);
			holder.tv_duty=(TextView) pv.findViewById(R.id.tv_duty);
			holder.tv_company=(TextView) pv.findViewById(R.id.tv_company);
			holder.iv_user_logo=(ImageView) pv.findViewById(R.id.iv_user_logo);
			holder.iv_qi_icon=(ImageView) pv.findViewById(R.id.iv_qi_icon);
			holder.iv_xin_icon=(ImageView) pv.findViewById(R.id.iv_xin_icon);

			// Each element must be a HashMap; an absent key leaves that view as the layout defines
			// it, while a key whose value is null throws at toString.
			HashMap item=(HashMap) list.get(position);
			
			if(item.containsKey("user_name")){
				String user_name=item.get("user_name").toString();
				holder.tv_user_name.setText(user_name);
			}
			if(item.containsKey("duty")){
				String duty=item.get("duty").toString();
				holder.tv_duty.setText(duty);
			}
			if(item.containsKey("company")){
				String company=item.get("company").toString();
				holder.tv_company.setText(company);
			}
			if(item.containsKey("km")){
				String km=item.get("km").toString();
				// km must parse as a number, or Float.parseFloat throws NumberFormatException; the
				// 1.5 is added after the float is widened to double. Example: "2.3" gives about
				// 3.8.
				double kms=((Float.parseFloat(km))+1.5);
				// The pattern keeps one decimal followed by a space and rounds half-even: "2.3"
				// displays as "3.8 km", and "0" as "1.5 km".
				DecimalFormat df =  new DecimalFormat("0.0 ");  
				holder.tv_km.setText(df.format(kms)+"km");
			}
			if(item.containsKey("user_logo")){
				String user_logo=item.get("user_logo").toString();
				
				fb.display(holder.iv_user_logo, user_logo);
			}
			//判断是否是vip
			if(item.containsKey("is_vip")){
				String is_vip=item.get("is_vip").toString();
				// Only the string "1" shows the badge; any other value hides it with INVISIBLE,
				// which keeps its space in the row.
				if ("1".equals(is_vip)) {
					holder.iv_xin_icon.setVisibility(View.VISIBLE);
				} else {
					holder.iv_xin_icon.setVisibility(View.INVISIBLE);
				}
			}
			if(item.containsKey("is_business_vip")){
				String is_business_vip=item.get("is_business_vip").toString();
				// Same rule for iv_qi_icon: "1" shows it, any other value hides it, and without
				// the key the layout's visibility stays.
				if ("1".equals(is_business_vip)) {
					holder.iv_qi_icon.setVisibility(View.VISIBLE);
				} else {
					holder.iv_qi_icon.setVisibility(View.INVISIBLE);
				}
			}
			pv.setTag(holder);
			viewMap.put(position, pv);
		}else{
			pv = viewMap.get(position);
		}
        return pv;
	}
 
	class ViewHolder {
		ImageView iv_user_logo,iv_qi_icon,iv_xin_icon;
		TextView tv_user_name;
		TextView tv_km;
		TextView tv_duty;
		TextView tv_company;
	}
}
