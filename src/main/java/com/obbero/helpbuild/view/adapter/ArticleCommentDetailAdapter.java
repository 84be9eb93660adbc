/*
 * Builds the rows of a comment list from an ArrayList of HashMaps keyed by field name, with one
 * inflated row per position. getView fills a row's name, time, text, avatar and two membership
 * icons from its map, stores the row in viewMap, and on later calls for that position returns the
 * stored row untouched. notifyDataSetChanged(ArrayList) empties viewMap so the next pass rebuilds
 * every row from the adapter's list.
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.FinalBitmap;

@SuppressLint("UseSparseArrays")
public class ArticleCommentDetailAdapter extends BaseAdapter {
    /**
     * Cache of finished rows keyed by list position. An entry lives until
     * notifyDataSetChanged(ArrayList) clears it, so edits to an item's map do not reach a row that
     * is already cached.
     */
    protected Map<Integer, View> viewMap = new HashMap<Integer, View>();
    private LayoutInflater inflater;
    private ArrayList list;
    private FinalBitmap fb;

    /**
     * Clearing viewMap first matters: the plain notifyDataSetChanged makes the list ask for rows
     * again, but without the clear getView would hand back the old cached ones.
     */
    public void notifyDataSetChanged(ArrayList list) {
        viewMap.clear();
        notifyDataSetChanged();
    }

    /**
     * The list is kept by reference, so items the caller adds count toward getCount on its next
     * call. Each element must be a HashMap<String, Object> for getView's cast.
     */
    public ArticleCommentDetailAdapter(Context context, ArrayList list, FinalBitmap fb) {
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
        // The position doubles as the id, so an item's id shifts when items before it are inserted
        // or removed.
        return position;// 获得ID
    }

    @SuppressWarnings("unchecked")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View pv;
        // 如果viewMap没有这个值，将view转为View
        if (viewMap.get(position) == null) {
            pv = inflater.inflate(R.layout.article_comment_detail_list_item, null);
            // 定义一个holder临时模型
            ViewHolder holder = new ViewHolder();
            // 进行数据赋值，与定义的holder临时模型匹配组合成新的view
            holder.user_name_tv = (TextView) pv.findViewById(R.id.user_name_tv);
            holder.add_time_tv = (TextView) pv.findViewById(R.id.add_time_tv);
            holder.content_tv = (TextView) pv.findViewById(R.id.content_tv);
            holder.user_logo_iv = (ImageView) pv.findViewById(R.id.user_logo_iv);
            holder.iv_qi_icon = (ImageView) pv.findViewById(R.id.iv_qi_icon);
            holder.iv_xin_icon = (ImageView) pv.findViewById(R.id.iv_xin_icon);
            // 从list中取出当前项的map
            HashMap<String, Object> item = (HashMap<String, Object>) list.get(position);
            // 然后放在view中将text显示
            if (item.containsKey("user_name")) {
                String name = item.get("user_name").toString();
                holder.user_name_tv.setText(name);
            }
            if (item.containsKey("add_time")) {
                String add_time = item.get("add_time").toString();
                holder.add_time_tv.setText(add_time);
            }
            if (item.containsKey("content")) {
                String content = item.get("content").toString();
                holder.content_tv.setText(content);
            }
            // The user_logo string is handed to FinalBitmap.display for user_logo_iv.
            if (item.containsKey("user_logo")) {
                String pic = item.get("user_logo").toString();
                fb.display(holder.user_logo_iv, pic);
            }
            // Only the exact string "1" shows the icon; "0", "true" or any other value hides it
            // with INVISIBLE, which keeps its space in the layout. Without the key the icon keeps
            // the layout's default visibility.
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
            pv.setTag(holder);
            // Storing the row under its position is what lets later calls skip the inflation and
            // binding above.
            viewMap.put(position, pv);
        } else {
            pv = viewMap.get(position);
        }
        return pv;
    }

    /**
     * Holds direct references to a row's child views, looked up once when the row is inflated.
     */
    class ViewHolder {
        TextView user_name_tv;
        TextView add_time_tv;
        TextView content_tv;
        ImageView user_logo_iv;
        ImageView iv_qi_icon;// 企业会员图标
        ImageView iv_xin_icon;// 会员图标
    }
}
