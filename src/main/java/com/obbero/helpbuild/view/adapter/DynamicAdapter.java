/*
 * Binds post items, each a HashMap<String, Object>, to rows showing title, time, distance,
 * creator, picture, expiry clock and membership icons. Unlike the cached adapters, getView follows
 * the usual recycling pattern. It inflates and wires a row only when convertView is null, then
 * rebinds the fields from the item on every call. A tap on a row's rl_one area is reported to the
 * MyClicker passed in. The item's map rides on rl_one's tag so the receiver can tell which item
 * was tapped.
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
import com.obbero.helpbuild.util.FinalBitmapUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

@SuppressLint("UseSparseArrays")
public class DynamicAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private ArrayList list;
    private FinalBitmapUtil fb;
    /**
     * Receives rl_one taps; the listener calls it with no null check, so it must be set.
     */
    private MyClicker myClicker;

    /**
     * Callback for row taps. The view passed is rl_one, whose tag holds the tapped item's map, and
     * this adapter always passes 1 as the index.
     */
    public interface MyClicker {
        void myClick(View v, int index);
    }

    public DynamicAdapter(Context context, ArrayList list, MyClicker myClicker) {
        inflater = LayoutInflater.from(context);
        this.list = list;
        this.myClicker = myClicker;
        // The bitmap helper is made here from the context rather than passed in by the caller.
        fb = FinalBitmapUtil.create(context);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);// 返回对应的值
    }

    @Override
    public long getItemId(int position) {
        return position;// 获得ID
    }

    @SuppressWarnings("unchecked")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Only a fresh row needs inflating, child lookups and the click listener; a recycled row
        // brings its holder back through its tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.contacts_dynamic_item, null);
            holder = new ViewHolder();
            holder.pic_iv = (ImageView) convertView.findViewById(R.id.pic_iv);
            holder.title_tv = (TextView) convertView.findViewById(R.id.title_tv);
            holder.creator_name_tv = (TextView) convertView.findViewById(R.id.creator_name_tv);
            holder.add_time_tv = (TextView) convertView.findViewById(R.id.add_time_tv);
            holder.rl_one = (RelativeLayout) convertView.findViewById(R.id.rl_one);
            holder.km_tv = (TextView) convertView.findViewById(R.id.km_tv);
            holder.iv_time_icon = (ImageView) convertView.findViewById(R.id.iv_time_icon);
            holder.iv_qi_icon = (ImageView) convertView.findViewById(R.id.iv_qi_icon);
            holder.iv_xin_icon = (ImageView) convertView.findViewById(R.id.iv_xin_icon);
            // The listener is set once per inflated row, so it cannot rely on position. The item
            // is read from rl_one's tag, which is refreshed at the end of every bind.
            holder.rl_one.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    myClicker.myClick(v, 1);
                }
            });
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        HashMap<String, Object> item = (HashMap<String, Object>) list.get(position);
        // 然后放在view中将text显示
        if (item.containsKey("title")) {
            // Joining with "" turns a null value into the text "null" instead of throwing, unlike
            // the toString calls used for km and the flags.
            String title = item.get("title") + "";
            holder.title_tv.setText(title);
        }
        if (item.containsKey("add_time")) {
            String add_time = item.get("add_time") + "";
            holder.add_time_tv.setText(add_time);
        }
        // km must parse as a float. The minus sign is removed after formatting: "-3.26" formats to
        // "-3.3 " and is shown as "3.3 km".
        if (item.containsKey("km")) {
            String km = item.get("km").toString();
            double kms = Float.parseFloat(km);
            DecimalFormat df = new DecimalFormat("0.0 ");
            holder.km_tv.setText(df.format(kms) + "km");
            if (holder.km_tv.getText().toString().contains("-")) {
                holder.km_tv.setText(holder.km_tv.getText().toString().replace("-", ""));
            }
        }
        if (item.containsKey("creator_name")) {
            String creator_name = item.get("creator_name") + "";
            holder.creator_name_tv.setText(creator_name);
        }
        if (item.containsKey("pic")) {
            String pic = item.get("pic") + "";
            fb.displayForPicture(holder.pic_iv, pic);
        }
        // An is_out of "1" gives the gray clock; any other value gives the other clock.
        if (item.containsKey("is_out")) {
            String is_out = item.get("is_out").toString();
            if ("1".equals(is_out)) {
                holder.iv_time_icon.setBackgroundResource(R.drawable.gray_clock);// 过期
            } else {
                holder.iv_time_icon.setBackgroundResource(R.drawable.main_sj1paixu);// 有效
            }
        }
        // Each icon shows only for the exact string "1"; other values hide it with INVISIBLE,
        // which keeps its space.
        if (item.containsKey("is_vip")) {
            String is_vip = item.get("is_vip").toString();
            if ("1".equals(is_vip)) {
                holder.iv_xin_icon.setVisibility(View.VISIBLE);
            } else {
                holder.iv_xin_icon.setVisibility(View.INVISIBLE);
            }
        }
        if (item.containsKey("is_business_vip")) {
            String is_business_vip = item.get("is_business_vip").toString();
            if ("1".equals(is_business_vip)) {
                holder.iv_qi_icon.setVisibility(View.VISIBLE);
            } else {
                holder.iv_qi_icon.setVisibility(View.INVISIBLE);
            }
        }
        // The tag is refreshed on every bind so that a recycled row's listener reports the item
        // now shown, not the one the row was inflated for.
        holder.rl_one.setTag(item);
        return convertView;
    }

    class ViewHolder {
        ImageView pic_iv;
        TextView title_tv;
        TextView add_time_tv;
        TextView creator_name_tv;
        TextView km_tv;
        RelativeLayout rl_one;
        ImageView iv_xin_icon;
        ImageView iv_qi_icon;
        ImageView iv_time_icon;
    }
}
