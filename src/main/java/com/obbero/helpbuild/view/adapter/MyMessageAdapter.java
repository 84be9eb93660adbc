/*
 * Binds a list of HashMap messages, each with an optional title and comment list, to row views
 * that are built once per position and then kept in viewMap. On first build the row's title is set
 * and its comments are inflated into comments_layout, one view per entry. Taps go to the Myclick
 * callback, code 0 for the message body and code 1 for the comment area, while tapping one comment
 * opens OtherInfoActivity with that commenter's user_id. notifyDataSetChanged(list) clears the
 * cache so every row is rebuilt on the next layout.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obbero.helpbuild.Myclick;
import com.obbero.helpbuild.R;
import com.obbero.helpbuild.view.mine.OtherInfoActivity;
import com.obbero.helpbuild.view.myview.RoundImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.FinalBitmap;

@SuppressLint("UseSparseArrays")
public class MyMessageAdapter extends BaseAdapter {

	/**
	 * Built row per position; a hit in getView returns the stored view without reading list again.
	 */
	protected Map<Integer, View> viewMap = new HashMap<Integer, View>();
	private LayoutInflater inflater; // 动态布局映射
	private ArrayList list;
	private FinalBitmap fb;
	private Myclick myclick;
	private Context context;

	public MyMessageAdapter(Context context, ArrayList list, FinalBitmap fb,
			Myclick myclick) {
		this.inflater = LayoutInflater.from(context);
		this.list = list;
		this.fb = fb;
		this.context = context;
		this.myclick = myclick;
	}

	public void notifyDataSetChanged(ArrayList list) {
		// Emptying the cache before notifying is what makes getView rebuild rows from the current
		// list.
		viewMap.clear();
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
		return position;
	}

	@SuppressWarnings("unchecked")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View pv;

		// convertView is ignored; rows are looked up only by position in viewMap.
		if (viewMap.get(position) == null) {

			pv = inflater.inflate(R.layout.my_message_list_item, null);
			ViewHolder holder = new ViewHolder();

			holder.title_tv = (TextView) pv.findViewById(R.id.title_tv);
			holder.comment_layout = (LinearLayout) pv
					.findViewById(R.id.comments_layout);

			// Taps on a comment view are taken by that view's own listener, so this one fires only
			// for taps on the block outside the comments.
			holder.comment_layout.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {

							myclick.myClick(v, 1);

						}
					});

			holder.ll_MyMessage = (LinearLayout) pv
					.findViewById(R.id.ll_MyMessage);
			holder.ll_MyMessage.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {

							myclick.myClick(v, 0);

						}
					});

			HashMap item = (HashMap) list.get(position);

			// The message body carries the item map as its tag, so the code-0 callback can read
			// the row's data from the clicked view.
			holder.ll_MyMessage.setTag(item);
			// title_tv is made visible only here; without the key it keeps its layout visibility
			// and text.
			if (item.containsKey("title")) {
				holder.title_tv.setVisibility(View.VISIBLE);
				String title = item.get("title").toString();
				holder.title_tv.setText(title);
			}

			if (item.containsKey("comments")) {
				ArrayList comments_list = (ArrayList) item.get("comments");

				if (comments_list.size() > 0) {
					holder.comment_layout.setVisibility(View.VISIBLE);
					addComment(comments_list, holder, position);
				} else {
					holder.comment_layout.setVisibility(View.GONE);
				}
			} else {
				holder.comment_layout.setVisibility(View.GONE);
			}

			pv.setTag(holder);
			viewMap.put(position, pv);
		} else {
			pv = viewMap.get(position);
		}
		return pv;
	}

	private void addComment(ArrayList comment_list, ViewHolder viewholder,
			int position) {

		viewholder.comment_layout.removeAllViews(); // remove quickly

		View view;

		for (int i = 0; i < comment_list.size(); i++) {

			HashMap comment_item_map = (HashMap) comment_list.get(i);

			// The last comment gets isLast = true and no separator: with two comments, that is
			// index 1.
			if (i == comment_list.size() - 1) {
				view = initCommentModel(comment_item_map, position, i, true);
			} else {
				view = initCommentModel(comment_item_map, position, i, false);
			}

			viewholder.comment_layout.addView(view);
		}
	}

	private View initCommentModel(HashMap comment_item_map, final int position1,
			final int position2, boolean isLast) {

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View view = inflater.inflate(R.layout.my_message_list_item_comment_model, null);

		RoundImageView pic_iv = (RoundImageView) view.findViewById(R.id.pic_iv);
		TextView name_tv = (TextView) view.findViewById(R.id.name_tv);
		TextView add_time_tv = (TextView) view.findViewById(R.id.add_time_tv);
		TextView content_tv = (TextView) view.findViewById(R.id.content_tv);
		ImageView line_iv = (ImageView) view.findViewById(R.id.line_iv);
		ImageView iv_qi_icon = (ImageView) view.findViewById(R.id.iv_qi_icon);
		ImageView iv_xin_icon = (ImageView) view.findViewById(R.id.iv_xin_icon);

		if (isLast) {
			line_iv.setVisibility(View.GONE);
		} else {
			line_iv.setVisibility(View.VISIBLE);
		}

		if (comment_item_map.containsKey("user_logo")) {
			String user_logo = comment_item_map.get("user_logo").toString();
			fb.display(pic_iv, user_logo);
		}

		// The commenter's user_id becomes the view's tag and is read back when the view is tapped.
		if (comment_item_map.containsKey("user_id")) {
			String id = comment_item_map.get("user_id").toString();
			view.setTag(id);
		}

		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Appending "" turns the tag into a String; a view with no user_id tag yields the
				// text "null".
				String fid = v.getTag() + "";
				Intent intent = new Intent(context, OtherInfoActivity.class);
				// OtherInfoActivity receives the id under the extra key "fid".
				intent.putExtra("fid", fid);
				context.startActivity(intent);
			}
		});

		if (comment_item_map.containsKey("user_name")) {
			String user_name = comment_item_map.get("user_name").toString();
			name_tv.setText(user_name);
		}
		if (comment_item_map.containsKey("add_time")) {
			String add_time = comment_item_map.get("add_time").toString();
			add_time_tv.setText(add_time);
		}
		if (comment_item_map.containsKey("content")) {
			String content = comment_item_map.get("content").toString();
			content_tv.setText(content);
		}

		if (comment_item_map.containsKey("is_vip")) {
			String is_vip = comment_item_map.get("is_vip").toString();
			// Badges appear only for "1"; other values hide them but keep their space.
			if ("1".equals(is_vip)) {
				iv_xin_icon.setVisibility(View.VISIBLE);
			} else {
				iv_xin_icon.setVisibility(View.INVISIBLE);
			}
		}
		if (comment_item_map.containsKey("is_business_vip")) {
			String is_business_vip = comment_item_map.get("is_business_vip")
					.toString();
			if ("1".equals(is_business_vip)) {
				iv_qi_icon.setVisibility(View.VISIBLE);
			} else {
				iv_qi_icon.setVisibility(View.INVISIBLE);
			}
		}
		return view;
	}

	// 动态布局元素类 对象
	class ViewHolder {

		TextView title_tv;
		LinearLayout comment_layout;
		LinearLayout ll_MyMessage;
	}

}
