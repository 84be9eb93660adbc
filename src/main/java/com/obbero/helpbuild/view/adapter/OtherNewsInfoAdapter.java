/*
 * Renders HashMap rows with a picture, title, creator name, add time, a distance in km and two
 * badge icons; each row is inflated once per position and cached in viewMap. Most values become
 * text by concatenation with an empty string, so a null value shows as "null" rather than
 * throwing; the two badge flags use toString instead. The only interaction is a click on rl_one,
 * which sends the view, tagged with the row map, and action 1 to MyClicker.
 * notifyDataSetChanged(ArrayList) clears the cache and then refreshes, and it is the call that
 * makes edited data appear.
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
public class OtherNewsInfoAdapter extends BaseAdapter {

    private MyClicker myClicker;
    private LayoutInflater inflater;
    /**
     * Finished rows keyed by position; getView hands back a cached row as it is and does not use
     * convertView.
     */
    protected Map<Integer, View> viewMap = new HashMap<Integer, View>();

    public OtherNewsInfoAdapter(Context context, ArrayList list, FinalBitmap fb, MyClicker myClicker) {
        inflater = LayoutInflater.from(context);
        this.list = list;
        this.fb = fb;
        this.myClicker = myClicker;
    }

    /**
     * Each element is cast to HashMap in getView, so the list must hold only maps.
     */
    private ArrayList list;
    private FinalBitmap fb;

    public void notifyDataSetChanged(ArrayList arrayList) {
        //这一步是非常重要的，
        //因为它是从map里面拿的数据，所以如果list里面添加了一条数据，
        //这里面并不会同步更新，所以每次返回getView()，都会重新创建一次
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
        // The id equals the position, so it follows the slot and not the item.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View pv = null;
        // Only a position with no cached row is read from list; data changed at a cached position
        // is not read again until the cache is cleared.
        if (viewMap.get(position) == null) {
            pv = inflater.inflate(R.layout.other_news_item, null);
            final ViewHolder holder = new ViewHolder();
            holder.pic_iv = (ImageView) pv.findViewById(R.id.pic_iv);
            holder.title_tv = (TextView) pv.findViewById(R.id.title_tv);
            holder.creator_name_tv = (TextView) pv.findViewById(R.id.creator_name_tv);
            holder.add_time_tv = (TextView) pv.findViewById(R.id.add_time_tv);
            holder.rl_one = (RelativeLayout) pv.findViewById(R.id.rl_one);
            holder.km_tv = (TextView) pv.findViewById(R.id.km_tv);
            holder.iv_qi_icon = (ImageView) pv.findViewById(R.id.iv_qi_icon);
            holder.iv_xin_icon = (ImageView) pv.findViewById(R.id.iv_xin_icon);
            HashMap item = (HashMap) list.get(position);
            if (item.containsKey("title")) {
                String title = "" + item.get("title");
                holder.title_tv.setText(title);
            }
            if (item.containsKey("add_time")) {
                String add_time = "" + item.get("add_time");
                holder.add_time_tv.setText(add_time);
            }
            if (item.containsKey("km")) {
                String km = "" + item.get("km");
                // Every minus sign is removed, not just a leading one: "-3.2" becomes "3.2" and
                // the view shows "3.2km".
                if (km.contains("-")) {
                    km = km.replace("-", "");
                }
                holder.km_tv.setText(km + "km");
            }
            if (item.containsKey("creator_name")) {
                String creator_name = "" + item.get("creator_name");
                holder.creator_name_tv.setText(creator_name);
            }
            if (item.containsKey("pic")) {
                String pic = "" + item.get("pic");
                fb.display(holder.pic_iv, pic);
            }
            //判断是否是vip
            if (item.containsKey("is_vip")) {
                String is_vip = item.get("is_vip").toString();
                // Only the exact string "1" shows the badge; "0", "true" or "1.0" hide it with
                // INVISIBLE, which keeps its space. Without the key, the icon keeps the visibility
                // set in the layout.
                if ("1".equals(is_vip)) {
                    holder.iv_xin_icon.setVisibility(View.VISIBLE);
                } else {
                    holder.iv_xin_icon.setVisibility(View.INVISIBLE);
                }
            }
            if (item.containsKey("is_business_vip")) {
                // Same rule as is_vip: only "1" shows iv_qi_icon, and a null value here throws at
                // toString.
                String is_business_vip = item.get("is_business_vip").toString();
                if ("1".equals(is_business_vip)) {
                    holder.iv_qi_icon.setVisibility(View.VISIBLE);
                } else {
                    holder.iv_qi_icon.setVisibility(View.INVISIBLE);
                }
            }
            // Tagging rl_one with the row map lets the click handler get the data from v, because
            // myClick receives no position.
            holder.rl_one.setTag(item);
            holder.rl_one.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    myClicker.myClick(v, 1);
                }
            });
            pv.setTag(holder);
            viewMap.put(position, pv);
        } else {
            pv = viewMap.get(position);
        }
        return pv;
    }

    class ViewHolder {
        ImageView pic_iv;
        TextView title_tv;
        TextView creator_name_tv;
        TextView km_tv;
        TextView add_time_tv;
        RelativeLayout rl_one;
        ImageView iv_xin_icon;
        ImageView iv_qi_icon;
    }

    /**
     * Click callback; the code here calls it only with action 1, and v is rl_one carrying the row
     * HashMap as its tag.
     */
    public interface MyClicker {
        void myClick(View v, int action);
    }

}
