/*
 * Lays out a chat conversation from an ArrayList of maps, where each message is a map with type,
 * time and content. getView uses the incoming layout for type "1" or the outgoing one for type
 * "2", places the bubble beside the photo, and fills in the formatted time and the text. Name and
 * voice parts are hidden, so each row is a plain text message. Each row is built once per position
 * and cached in viewMap until notifyDataSetChanged(ArrayList) clears it.
 */
package com.obbero.helpbuild.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obbero.helpbuild.R;
import com.obbero.helpbuild.util.TimeUtils;
import com.obbero.helpbuild.view.model.UserInfoBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.FinalBitmap;

public class HelpBuildAdapter extends BaseAdapter {
    /**
     * Rows cached by position; once a row is built, later changes to its map are not shown until
     * the cache is cleared.
     */
    protected Map<Integer, View> viewMap = new HashMap<Integer, View>();
    private LayoutInflater inflater;
    private ArrayList list;
    private FinalBitmap fb;

    /**
     * Clearing viewMap before notifying makes every row be rebuilt on the next pass instead of
     * returned from the cache.
     */
    public void notifyDataSetChanged(ArrayList list) {
        viewMap.clear();
        notifyDataSetChanged();
    }

    public HelpBuildAdapter(Context context, ArrayList list) {
        inflater = LayoutInflater.from(context);
        this.list = list;
        // FinalBitmap is created here from the context and is used only for the outgoing photo.
        fb = FinalBitmap.create(context);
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

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // 如果viewMap没有这个值，将view转为View
        View pv = null;
        // Only the first request for a position builds a row; convertView is not reused.
        if (viewMap.get(position) == null) {
            // 定义一个holder临时模型
            ViewHolder holder = new ViewHolder();
            // 从list中取出当前项的map
            Map<String, Object> map = (Map<String, Object>) list.get(position);
            // 然后放在view中将text显示
            if (map.containsKey("type")) {
                String type = map.get("type").toString();
                // These params are built fresh for each row and given to rl_chat, replacing the
                // layout's own params for the bubble.
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                if (type.equals("1")) {
                    pv = inflater.inflate(R.layout.chat_left_from, null);
                    holder.rl_chat = (RelativeLayout) pv.findViewById(R.id.rl_chat);
                    // Incoming: the bubble sits right of the photo with 10 px on its left and 130
                    // px on its right, so long text stops short of the far edge.
                    lp.addRule(RelativeLayout.RIGHT_OF, R.id.chat_photo);
                    lp.setMargins(10, 0, 130, 0);
                    holder.iv_chat_photo = (ImageView) pv.findViewById(R.id.chat_photo);
                    holder.iv_chat_photo.setImageResource(R.drawable.bangzhutuandui); // 设置点对点头像
                } else if (type.equals("2")) {
                    pv = inflater.inflate(R.layout.chat_right_to, null);
                    holder.rl_chat = (RelativeLayout) pv.findViewById(R.id.rl_chat);
                    // Outgoing mirrors the incoming case: the bubble sits left of the photo with
                    // margins of 130 px on the left and 10 px on the right.
                    lp.addRule(RelativeLayout.LEFT_OF, R.id.chat_photo);
                    lp.setMargins(130, 0, 10, 0);
                    holder.iv_chat_photo = (ImageView) pv.findViewById(R.id.chat_photo);
                    // The outgoing photo comes from the static UserInfoBean.logo, read when the
                    // row is built, so rows already cached keep the photo they were built with.
                    fb.display(holder.iv_chat_photo, UserInfoBean.logo);
                }
                // On both sides the bubble's top is aligned with the photo's top.
                lp.addRule(RelativeLayout.ALIGN_TOP, R.id.chat_photo);
                holder.rl_chat.setLayoutParams(lp);
            }
            holder.tv_chat_time = (TextView) pv.findViewById(R.id.tv_chat_time);
            holder.tv_chat_name = (TextView) pv.findViewById(R.id.tv_chat_name);
            holder.tv_chat_voice_length = (TextView) pv.findViewById(R.id.tv_chat_voice_length);
            holder.tv_chat_voice_length.setText("");
            holder.tv_chat_content = (TextView) pv.findViewById(R.id.tv_chat_content);
            holder.iv_chat_content = (ImageView) pv.findViewById(R.id.iv_chat_content);
            holder.iv_chat_voice = (ImageView) pv.findViewById(R.id.iv_chat_voice);
            // The name is hidden, the voice icon made invisible and the voice length cleared, so
            // rows show text only.
            holder.tv_chat_name.setVisibility(View.GONE);
            holder.iv_chat_voice.setVisibility(View.INVISIBLE);
            // Joining with "" lets either a Long or a String value reach parseLong; the text must
            // be a whole number.
            long time = Long.parseLong("" + map.get("time"));// 时间戳
            holder.tv_chat_time.setText(TimeUtils.showTime(time));// 显示时间
            holder.tv_chat_content.setText("" + map.get("content"));// 消息内容
            pv.setTag(holder);
            viewMap.put(position, pv);
        } else {
            pv = viewMap.get(position);
        }
        return pv;
    }

    class ViewHolder {
        RelativeLayout rl_chat;
        ImageView iv_chat_photo;
        TextView tv_chat_time;
        TextView tv_chat_name;
        TextView tv_chat_voice_length;
        TextView tv_chat_content;
        ImageView iv_chat_content;
        ImageView iv_chat_voice;
        ImageView chat_photo;
    }
}
