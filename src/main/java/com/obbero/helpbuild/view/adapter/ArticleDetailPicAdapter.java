/*
 * Shows a list of picture addresses as image tiles and opens a picture viewer on tap. getView
 * inflates one tile per position, loads its picture through FinalBitmap when the item's text is
 * not empty, and caches the tile in viewMap so later calls return it as is. A tap starts
 * ImagesActivity with the whole list and the tapped index. notifyDataSetChanged(ArrayList) empties
 * the cache so that tiles are rebuilt.
 */
package com.obbero.helpbuild.view.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.obbero.helpbuild.R;
import com.obbero.helpbuild.gester.ImagesActivity;
import com.obbero.helpbuild.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.FinalBitmap;

@SuppressLint("UseSparseArrays")
public class ArticleDetailPicAdapter extends BaseAdapter {
    protected Map<Integer, View> viewMap = new HashMap<Integer, View>();
    private LayoutInflater inflater;
    private ArrayList list;
    private FinalBitmap fb;
    /**
     * Kept so the click listener can start ImagesActivity.
     */
    private Context context;

    /**
     * Without clearing viewMap, the cached tiles would be returned unchanged after the notify.
     */
    public void notifyDataSetChanged(ArrayList list) {
        viewMap.clear();
        notifyDataSetChanged();
    }

    public ArticleDetailPicAdapter(Context context, ArrayList list, FinalBitmap fb) {
        inflater = LayoutInflater.from(context);
        this.list = list;
        this.fb = fb;
        this.context = context;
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
        View pv;
        // 如果viewMap没有这个值，将view转为View
        if (viewMap.get(position) == null) {
            pv = inflater.inflate(R.layout.article_detail_pic_item, null);
            // 定义一个holder临时模型
            ViewHolder holder = new ViewHolder();
            // 进行数据赋值，与定义的holder临时模型匹配组合成新的view
            holder.pic_iv = (ImageView) pv.findViewById(R.id.pic_iv);
            // 然后放在view中将text显示
            if (!StringUtil.isEmpty(list.get(position).toString())) {
                String pic = list.get(position).toString();
                fb.display(holder.pic_iv, pic);
            }
            // The position travels on the view's tag and is read back in onClick: tag 3 becomes
            // the string "3" and then the index 3.
            holder.pic_iv.setTag(position);
            holder.pic_iv.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    String pos = v.getTag() + "";
                    Intent intent = new Intent(context, ImagesActivity.class);
                    // The whole list is sent under "url_list" so the viewer gets every picture,
                    // and "position" says which one to show first.
                    intent.putParcelableArrayListExtra("url_list", list);
                    intent.putExtra("position", Integer.parseInt(pos));
                    context.startActivity(intent);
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
    }
}
