/*
 * Binds a list of NewsItem records to rows of the tab_main_list_item layout and loads each row's
 * picture through FinalBitmap. setList swaps the backing list and triggers a redraw. getView
 * reuses recycled rows through a ViewHolder stored as the view's tag, then fills in the creator
 * name, content, add time, a two-decimal distance and three status icons taken from the item's
 * string flags.
 */
package com.obbero.helpbuild.view.adapter;

import android.content.Context;
import android.media.ExifInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obbero.helpbuild.R;
import com.obbero.helpbuild.view.main.db.NewsItem;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;

import net.tsz.afinal.FinalBitmap;

public class TabMainAdapter extends BaseAdapter {
	private ArrayList<NewsItem> list;
	private LayoutInflater inflater;
	/**
	 * Image loader supplied by the caller; getView passes it each row's ImageView and picture
	 * value.
	 */
	private FinalBitmap fb;

	public TabMainAdapter(Context context, ArrayList<NewsItem> list,
			FinalBitmap fb) {
		this.inflater = LayoutInflater.from(context);
		this.list = list;
		this.fb = fb;
	}

	/**
	 * Replaces the list by reference and calls notifyDataSetChanged, so the ListView asks getCount
	 * and getView again; a null list shows zero rows.
	 */
	public void setList(ArrayList<NewsItem> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	public int getCount() {
		return list == null ? 0 : list.size();
	}

	public Object getItem(int position) {
		return list == null ? null : list.get(position);
	}

	public long getItemId(int position) {

		// The position doubles as the id, so an id stays tied to an item only while the list order
		// is unchanged.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// No recycled row is available, so inflate one, look up its eight children once and keep
		// them in a ViewHolder tag; later reuses of this row skip findViewById.
		if (null == convertView) {
			convertView = inflater.inflate(R.layout.tab_main_list_item, null);
			holder = new ViewHolder();
			holder.content_tv = (TextView) convertView
					.findViewById(R.id.content_tv);

			holder.creator_name_tv = (TextView) convertView
					.findViewById(R.id.creator_name_tv);

			holder.add_time_tv = (TextView) convertView
					.findViewById(R.id.add_time_tv);

			holder.km_tv = (TextView) convertView.findViewById(R.id.km_tv);

			holder.pic_iv = (ImageView) convertView.findViewById(R.id.pic_iv);

			holder.iv_time_icon = (ImageView) convertView
					.findViewById(R.id.iv_time_icon);

			holder.iv_qi_icon = (ImageView) convertView
					.findViewById(R.id.iv_qi_icon);

			holder.iv_xin_icon = (ImageView) convertView
					.findViewById(R.id.iv_xin_icon);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		NewsItem newsitem = list.get(position);
		holder.creator_name_tv.setText(newsitem.getCreator_name());

		 fb.display(holder.pic_iv, newsitem.getPic());

		// 获得图片的exif属性
		try {
			ExifInterface exif = new ExifInterface(newsitem.getPic());
			if (exif != null) {
				// 读取图片中相机方向信息
				int ori = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
						-1);
				if (ori != -1) {
					switch (ori) {
					default:
						break;
					}
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		holder.content_tv.setText(newsitem.getContent());

		// 发布时间
		holder.add_time_tv.setText(newsitem.getAdd_time());
		// The km string is parsed as a float, and a non-numeric value makes parseFloat throw. The
		// pattern keeps two decimals, so 3.456 formats as "3.46 " (trailing space included) and is
		// shown as "3.46 km".
		double km = Float.parseFloat(newsitem.getKm());
		DecimalFormat df = new DecimalFormat("0.00 ");

		String kmText = df.format(km);
		
		// A negative distance formats with a minus sign, so -2.5 would give "-2.50 ". Such rows
		// show the fixed text "0.01km" instead.
		if (kmText.contains("-")) {

			kmText=kmText.replace("-", "");
			// 距离
			holder.km_tv.setText("0.01" + "km");
		} else {
			holder.km_tv.setText(kmText + "km");
		}

		String is_out = newsitem.getIs_out();
		// Only the exact string "1" selects the gray clock; any other value, including null,
		// selects main_sj1paixu, and the constant-first equals never throws on null.
		if ("1".equals(is_out)) {

			holder.iv_time_icon.setBackgroundResource(R.drawable.gray_clock);

		} else {

			holder.iv_time_icon.setBackgroundResource(R.drawable.main_sj1paixu);

		}

		// 是否是vip即信用达人 1-有 0-没有

		String is_vip = newsitem.getIs_vip();

		// Both branches set visibility because a recycled row may still carry the previous item's
		// icon state; INVISIBLE keeps the icon's space in the layout.
		if ("1".equals(is_vip)) {
			holder.iv_xin_icon.setVisibility(View.VISIBLE);
		} else {
			holder.iv_xin_icon.setVisibility(View.INVISIBLE);
		}

		// 是否是企业用户：1-有 0-没有

		String is_business_vip = newsitem.getIs_business_vip();
		if ("1".equals(is_business_vip)) {

			holder.iv_qi_icon.setVisibility(View.VISIBLE);
		} else {

			holder.iv_qi_icon.setVisibility(View.INVISIBLE);
		}

		return convertView;
	}
	/**
	 * Holds the eight child views of one row; one instance lives in each inflated row's tag.
	 */
	class ViewHolder {
		TextView content_tv, creator_name_tv, add_time_tv, km_tv;
		ImageView pic_iv, iv_time_icon, iv_qi_icon, iv_xin_icon;
	}
}
