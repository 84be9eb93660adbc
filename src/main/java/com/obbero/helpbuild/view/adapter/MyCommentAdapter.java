/*
 * Binds a list of HashMap rows, each with an optional title and an optional list of comment maps,
 * to recycled row views. getView reuses a row and its ViewHolder when the list hands one back,
 * then rebinds the title and rebuilds the comment block on every call. addComment empties the
 * block and adds one view per comment from initCommentModel, which hides the separator on the last
 * one. Row taps and long presses go to the Myclick callback with codes 0 and 2, and a long press
 * also stores the row's position in DemoApplication.pxsc.
 */
package com.obbero.helpbuild.view.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obbero.helpbuild.Myclick;
import com.obbero.helpbuild.R;
import com.obbero.helpbuild.chatuidemo.DemoApplication;
import com.obbero.helpbuild.interfac.ListItemClickHelp2;
import com.obbero.helpbuild.util.FinalBitmapUtil;
import com.obbero.helpbuild.view.myview.RoundImageView;

import java.util.ArrayList;
import java.util.HashMap;

@SuppressLint("UseSparseArrays")
public class MyCommentAdapter extends BaseAdapter {

	private LayoutInflater inflater; // 动态布局映射
	private ArrayList list;
	/**
	 * Image loader built from the context in the constructor and used for each comment's
	 * user_logo.
	 */
	private FinalBitmapUtil fb;
	private ListItemClickHelp2 callback; // 行内部控件点击接口
	private Myclick myclick;
	private Context context;

	public MyCommentAdapter(Context context, ArrayList list, Myclick myclick) {
		this.inflater = LayoutInflater.from(context);
		this.list = list;
		this.fb = FinalBitmapUtil.create(context);
		this.context = context;
		this.myclick = myclick;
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

	 

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder;

		if (convertView == null) {

			convertView = inflater.inflate(R.layout.my_comment_list_item, null);
			holder = new ViewHolder();
			// Final alias so the anonymous listener below can reach this holder.
			final ViewHolder rowHolder = holder;
			holder.comment_title_tv = (TextView) convertView
					.findViewById(R.id.comment_title_tv);
			holder.comment_comments_layout = (LinearLayout) convertView
					.findViewById(R.id.comment_comments_layout);
			holder.ll_All = (LinearLayout) convertView
					.findViewById(R.id.comment_ll_All);
			// Listeners are attached only when a row is first inflated, so anything they read must
			// come from the holder or the view tag, which are refreshed on every bind below.
			holder.ll_All.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							myclick.myClick(v, 0);
						}
					});
			holder.ll_All
					.setOnLongClickListener(new View.OnLongClickListener() {

						@Override
						public boolean onLongClick(View arg0) {
							myclick.myClick(arg0, 2);
							// the row may have been recycled, so use the position it is bound to now
							DemoApplication.pxsc = rowHolder.position;
							// Returning true consumes the long press, so the tap listener does not
							// also fire.
							return true;
						}
					});

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Rewritten on every bind, recycled or not, so the long-press handler sees the row's
		// current position.
		holder.position = position;
		HashMap item = (HashMap) list.get(position);

		// The tag is reset on each bind, so the callback can read the bound item with v.getTag().
		holder.ll_All.setTag(item);
		// When "title" is absent the title is hidden, so a recycled row does not show the previous
		// row's title.
		if (item.containsKey("title")) {
			holder.comment_title_tv.setVisibility(View.VISIBLE);
			String title = item.get("title").toString();
			holder.comment_title_tv.setText(title);
		} else {
			holder.comment_title_tv.setVisibility(View.GONE);
		}

		// The comment block is hidden when the key is missing or the list is empty; the value must
		// be an ArrayList of HashMaps or the casts throw.
		if (item.containsKey("comments")) {
			ArrayList comments_list = (ArrayList) item.get("comments");

			if (comments_list.size() > 0) {
				holder.comment_comments_layout.setVisibility(View.VISIBLE);
				addComment(comments_list, holder, position);
			} else {
				holder.comment_comments_layout.setVisibility(View.GONE);
			}
		} else {
			holder.comment_comments_layout.setVisibility(View.GONE);
		}

		return convertView;
	}

	private void addComment(ArrayList comment_list, ViewHolder viewholder,
			int position) {

		// Rows are recycled, so the previous row's comment views must be removed before this row's
		// are added, or they would pile up.
		viewholder.comment_comments_layout.removeAllViews(); // remove quickly

		View view;

		for (int i = 0; i < comment_list.size(); i++) {

			HashMap comment_item_map = (HashMap) comment_list.get(i);

			// Only the final comment is flagged: with 3 comments, index 2 gets isLast = true and
			// no separator line.
			if (i == comment_list.size() - 1) {
				view = initCommentModel(comment_item_map, position, i, true);
			} else {
				view = initCommentModel(comment_item_map, position, i, false);
			}

			viewholder.comment_comments_layout.addView(view);
		}
	}

	private View initCommentModel(HashMap comment_item_map, final int position1,
			final int position2, boolean isLast) {

		// A fresh view is inflated for every comment on every bind; none of these views is reused.
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View view = inflater.inflate(R.layout.my_comment_list_item_comment_model, null);

		RoundImageView pic_iv = (RoundImageView) view.findViewById(R.id.pic_iv);
		TextView name_tv = (TextView) view.findViewById(R.id.name_tv);
		TextView add_time_tv = (TextView) view.findViewById(R.id.add_time_tv);
		TextView content_tv = (TextView) view.findViewById(R.id.content_tv);
		ImageView line_iv = (ImageView) view.findViewById(R.id.line_iv);
		ImageView iv_qi_icon = (ImageView) view.findViewById(R.id.iv_qi_icon);
		ImageView iv_xin_icon = (ImageView) view.findViewById(R.id.iv_xin_icon);
		RelativeLayout right_layout = (RelativeLayout) view
				.findViewById(R.id.right_layout);
		RelativeLayout layout = (RelativeLayout) view
				.findViewById(R.id.back_layout);
		TextView view1 = (TextView) view.findViewById(R.id.delete_btn);

		if (isLast) {
			line_iv.setVisibility(View.GONE);
		} else {
			line_iv.setVisibility(View.VISIBLE);
		}

		Boolean state = false;

		if (comment_item_map.containsKey("user_logo")) {
			String user_logo = comment_item_map.get("user_logo").toString();
			fb.displayForHeader(pic_iv, user_logo);
		}

		// The value is cast straight to Boolean, so it must be a Boolean; when the key is absent,
		// right_layout keeps its layout default.
		if (comment_item_map.containsKey("state")) {
			state = (Boolean) comment_item_map.get("state");
			if (state) {
				right_layout.setVisibility(View.VISIBLE);
			} else {
				right_layout.setVisibility(View.GONE);
			}
		}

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
			// Badges show only for the string "1"; other values hide them but keep their space.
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

		TextView comment_title_tv;
		LinearLayout comment_comments_layout;
		LinearLayout ll_All;
		/**
		 * Position this row view is currently bound to, rewritten in getView.
		 */
		int position;
	}

}
