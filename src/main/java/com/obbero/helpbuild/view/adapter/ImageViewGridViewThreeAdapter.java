/*
 * Feeds a grid of member tiles, each with a picture, a name and an optional delete badge, from an
 * ArrayList of HashMaps. Two marker items, told apart by user_name, become the add and delete
 * tiles. setData and setIsDelete only change state, and getView reads both on each bind, so the
 * grid shows the changes once the caller makes it redraw. Tiles follow the usual recycling: child
 * views are found once per inflated tile and reused through its tag.
 */
package com.obbero.helpbuild.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obbero.helpbuild.R;
import com.obbero.helpbuild.util.FinalBitmapUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class ImageViewGridViewThreeAdapter extends BaseAdapter {
    private ArrayList arrayList;
    private LayoutInflater inflater;
    private FinalBitmapUtil fb;
    private boolean isDelete;
    private Context context;

    /**
     * 更新适配器中的数据
     */
    public void setData(ArrayList arrayList) {
        // A null list is swapped for an empty one, so getCount and getView never see null. A
        // non-null list is kept by reference, and the grid is not told to redraw here.
        if (arrayList == null) {
            this.arrayList = new ArrayList();
        } else {
            this.arrayList = arrayList;
        }
    }

    /**
     * Returns the list in use: either the caller's own list or the empty one created for null.
     */
    public ArrayList getData() {
        return arrayList;
    }

    public ImageViewGridViewThreeAdapter(Context context, ArrayList arrayList) {
        this.fb = FinalBitmapUtil.create(context);
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        setData(arrayList);
    }

    @Override
    public int getCount() {
        return arrayList.size();
    }

    @Override
    public Object getItem(int position) {
        // A position equal to the size is treated as a slot with no item and yields null.
        return position == arrayList.size() ? null : arrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * The flag is read only in getView, so the badges change on the next bind of each tile.
     */
    public void setIsDelete(boolean isDelete) {
        this.isDelete = isDelete;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Only a new tile is inflated and has its children looked up; a recycled tile gets its
        // holder back from its tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.imageview_gridview_item, null);
            holder.iv_item_logo = (ImageView) convertView.findViewById(R.id.iv_item_logo);
            holder.tv_item_name = (TextView) convertView.findViewById(R.id.tv_item_name);
            holder.iv_delete = (ImageView) convertView.findViewById(R.id.iv_delete);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // This is the same extra-slot guard as in getItem, and every position below getCount
        // passes it.
        if (position != arrayList.size()) {
            HashMap map = (HashMap) arrayList.get(position);
            if (map.containsKey("user_name")) {
                String user_name = map.get("user_name").toString();
                // These two names mark the add and delete tiles, not real users; their name text,
                // delete badge and any member picture a recycled tile held are hidden.
                if ("helpbuildadd".equals(user_name)) {
                    holder.iv_item_logo.setBackgroundResource(R.drawable.publish_add_img_icon);
                    holder.iv_item_logo.setImageDrawable(null);
                    holder.tv_item_name.setVisibility(View.INVISIBLE);
                    holder.iv_delete.setVisibility(View.INVISIBLE);
                } else if ("helpbuilddelete".equals(user_name)) {
                    holder.iv_item_logo.setBackgroundResource(R.drawable.chat_delete);
                    holder.iv_item_logo.setImageDrawable(null);
                    holder.tv_item_name.setVisibility(View.INVISIBLE);
                    holder.iv_delete.setVisibility(View.INVISIBLE);
                } else {
                    // The delete badge appears on member tiles only while isDelete is set.
                    if (isDelete) {
                        holder.iv_delete.setVisibility(View.VISIBLE);
                    } else {
                        holder.iv_delete.setVisibility(View.INVISIBLE);
                    }
                    holder.tv_item_name.setText(user_name);
                    holder.tv_item_name.setVisibility(View.VISIBLE);
                }
            }
            // Whenever the key is present, user_logo is passed to fb.displayForPicture for
            // iv_item_logo, whatever kind of tile the item is.
            if (map.containsKey("user_logo")) {
                String user_logo = map.get("user_logo").toString();
                fb.displayForPicture(holder.iv_item_logo, user_logo);
            }
        }
        return convertView;
    }

    class ViewHolder {
        ImageView iv_item_logo;
        TextView tv_item_name;
        ImageView iv_delete;
    }
}
