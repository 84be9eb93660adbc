/*
 * Builds the rows of a list of posts from an ArrayList of HashMaps. Each row shows the creator, a
 * picture, the text, the time, a distance, membership icons and an expiry clock. getView inflates
 * and fills a row once per position and keeps it in viewMap; later calls for that position return
 * the cached row without reading the map again. notifyDataSetChanged(ArrayList) empties viewMap so
 * the following pass rebuilds every row.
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
public class ClassificationAdapter extends BaseAdapter {
    /**
     * Rows cached by position until notifyDataSetChanged(ArrayList) clears them. Changes to an
     * item's map do not show in a row that is already cached.
     */
    protected Map<Integer, View> viewMap = new HashMap<Integer, View>();
    private LayoutInflater inflater;
    private ArrayList list;
    private FinalBitmap fb;

    /**
     * Clearing viewMap before notifying is what makes the next getView calls rebuild rows instead
     * of returning the cached ones.
     */
    public void notifyDataSetChanged(ArrayList list) {
        viewMap.clear();
        notifyDataSetChanged();
    }

    /**
     * Every element of the list must be a HashMap<String, Object>, because getView casts each one.
     */
    public ClassificationAdapter(Context context, ArrayList list, FinalBitmap fb) {
        inflater = LayoutInflater.from(context);
        this.list = list;
        this.fb = fb;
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
    public View getView(int position, View convertView, ViewGroup parent) {
        View pv;
        // 如果viewMap没有这个值，将view转为View
        if (viewMap.get(position) == null) {
            pv = inflater.inflate(R.layout.classification_list_item, null);
            // 定义一个holder临时模型
            ViewHolder holder = new ViewHolder();
            // 进行数据赋值，与定义的holder临时模型匹配组合成新的view
            holder.content_tv = (TextView) pv.findViewById(R.id.content_tv);
            holder.creator_name_tv = (TextView) pv.findViewById(R.id.creator_name_tv);
            holder.add_time_tv = (TextView) pv.findViewById(R.id.add_time_tv);
            holder.km_tv = (TextView) pv.findViewById(R.id.km_tv);
            holder.pic_iv = (ImageView) pv.findViewById(R.id.pic_iv);
            holder.iv_time_icon = (ImageView) pv.findViewById(R.id.iv_time_icon);
            holder.iv_qi_icon = (ImageView) pv.findViewById(R.id.iv_qi_icon);
            holder.iv_xin_icon = (ImageView) pv.findViewById(R.id.iv_xin_icon);
            // 从list中取出当前项的map
            HashMap<String, Object> item = (HashMap<String, Object>) list.get(position);
            // 然后放在view中将text显示
            if (item.containsKey("creator_name")) {
                String name = item.get("creator_name").toString();
                holder.creator_name_tv.setText(name);
            }
            // The pic string is handed to FinalBitmap.display for pic_iv.
            if (item.containsKey("pic")) {
                String pic = item.get("pic").toString();
                fb.display(holder.pic_iv, pic);
            }
            if (item.containsKey("content")) {
                String content = item.get("content").toString();
                holder.content_tv.setText(content);
            }
            if (item.containsKey("add_time")) {
                String add_time = item.get("add_time").toString();
                holder.add_time_tv.setText(add_time);
            }
            // km must be text that Float.parseFloat accepts, or this throws NumberFormatException.
            // The code adds 1.5 before formatting to one decimal with a literal trailing space:
            // "2.34" gives 3.84, which is shown as "3.8 km".
            if (item.containsKey("km")) {
                String km = item.get("km").toString();
                double kms = Float.parseFloat(km);
                DecimalFormat df = new DecimalFormat("0.0 ");
                holder.km_tv.setText(df.format(kms + 1.5) + "km");
            }
            // The icon shows only for the exact string "1"; any other value hides it with
            // INVISIBLE, which keeps its space in the layout.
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
            // An is_out of "1" sets the gray clock as the background, and any other value sets the
            // other clock. Without the key the layout's own background stays.
            if (item.containsKey("is_out")) {
                String is_out = item.get("is_out").toString();
                if ("1".equals(is_out)) {
                    holder.iv_time_icon.setBackgroundResource(R.drawable.gray_clock);// 过期
                } else {
                    holder.iv_time_icon.setBackgroundResource(R.drawable.main_sj1paixu);// 有效
                }
            }
            pv.setTag(holder);
            // This cached row is what later getView calls return for the position.
            viewMap.put(position, pv);
        } else {
            pv = viewMap.get(position);
        }
        return pv;
    }

    class ViewHolder {
        TextView creator_name_tv;
        TextView add_time_tv;
        TextView km_tv;
        TextView content_tv;
        ImageView pic_iv;
        ImageView iv_xin_icon;
        ImageView iv_qi_icon;
        ImageView iv_time_icon;
    }
}
