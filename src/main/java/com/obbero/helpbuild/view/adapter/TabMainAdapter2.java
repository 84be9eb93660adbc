/*
 * Binds NewsItem records to tab_main_list_item rows, loads pictures with Universal Image Loader
 * and formats distance to one decimal. The constructor builds one DisplayImageOptions object that
 * every row shares, and it initialises the global ImageLoader through ImageUtils if that has not
 * happened yet. getView reuses rows through a ViewHolder tag and fills in text and icons from the
 * item's string fields. When asked for a position past the end of the list, it shows a "no more
 * data" toast instead.
 */
package com.obbero.helpbuild.view.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obbero.helpbuild.R;
import com.obbero.helpbuild.util.ImageUtils;
import com.obbero.helpbuild.view.main.db.NewsItem;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class TabMainAdapter2 extends BaseAdapter {

	private LayoutInflater inflater;
	private ArrayList<NewsItem> list;
	/**
	 * Process-wide loader singleton; it must be initialised before displayImage is called, which
	 * the constructor ensures.
	 */
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;
	private Context mContext;
	/**
	 * Held as a field rather than a local, so it refers to whichever row getView bound last;
	 * nothing else in the class reads it.
	 */
	private ViewHolder holder;

	public TabMainAdapter2(Context context, ArrayList<NewsItem> list) {
		super();
		this.inflater = LayoutInflater.from(context);
		this.list = list;
		mContext = context;
		
		// Memory and disk caching let rows scrolled back into view reuse earlier loads. appicon is
		// shown while loading, for an empty URI and on failure. RGB_565 uses two bytes per pixel
		// instead of ARGB_8888's four, and considerExifParams makes the loader honour the photo's
		// EXIF orientation.
		options = new DisplayImageOptions.Builder()
		.cacheInMemory(true) // 是否緩存都內存中
		.cacheOnDisc(true) // 是否緩存到sd卡上
		.showStubImage(R.drawable.appicon)
		.showImageForEmptyUri(R.drawable.appicon)
		.showImageOnFail(R.drawable.appicon).considerExifParams(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.imageScaleType(ImageScaleType.EXACTLY).build();
		
		// The isInited check avoids initialising the singleton twice; the application context is
		// passed so the loader does not keep this adapter's context alive.
		if (!imageLoader.isInited()) {
			ImageUtils.initImageLoader(mContext.getApplicationContext());
		}
		
		
	}

	@Override
	public int getCount() {
	
		// Yields list.size() for a non-empty list and 0 otherwise; the list itself must be
		// non-null here.
		return list.size() <= 0 ? 0 : list.size();
	}

	@Override
	public Object getItem(int arg0) {

		return list.get(arg0) == null ? null : list.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		// The row position is used as the id.
		return arg0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {

		// Inflate a row and cache its children in a ViewHolder tag only when no recycled view is
		// offered.
		if (convertView == null) {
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

		// A position outside the list takes the toast branch, and the view is returned unchanged,
		// so a recycled row keeps its previous contents.
		if (list != null && position < list.size()) {
			System.out.println(position + "---position~~~~list 的长度--"
					+ list.size());
			NewsItem newsitem = list.get(position);

			if (newsitem == null) {

				System.out.println("nulll---------item is null");
			}
			
			// toString is called on each getter's result, so every field used below must be
			// non-null.
			String creator_name = newsitem.getCreator_name().toString();

			holder.creator_name_tv.setText(creator_name);

			String content = newsitem.getContent().toString();

			holder.content_tv.setText(content);

			String add_time = newsitem.getAdd_time().toString();

			holder.add_time_tv.setText(add_time);

			String km = newsitem.getKm().toString();

			// One decimal with half-even rounding: a km of "3.46" shows as "3.5 km". Negative
			// values keep their minus sign here.
			double kms = Float.parseFloat(km);
			DecimalFormat df = new DecimalFormat("0.0 ");
			holder.km_tv.setText(df.format(kms) + "km");

			String is_out = newsitem.getIs_out().toString();

			// Only "1" selects the gray clock; any other value selects main_sj1paixu.
			if ("1".equals(is_out)) {

				holder.iv_time_icon
						.setBackgroundResource(R.drawable.gray_clock);

			} else {

				holder.iv_time_icon
						.setBackgroundResource(R.drawable.main_sj1paixu);
			}

			String is_vip = newsitem.getIs_vip().toString();

			// Each flag sets visibility in both branches so a recycled row drops the previous
			// item's icons.
			if ("1".equals(is_vip)) {

				holder.iv_xin_icon.setVisibility(View.VISIBLE);

			} else {

				holder.iv_xin_icon.setVisibility(View.INVISIBLE);
			}

			String is_business_vip = newsitem.getIs_business_vip().toString();

			if ("1".equals(is_business_vip)) {

				holder.iv_qi_icon.setVisibility(View.VISIBLE);

			} else {

				holder.iv_qi_icon.setVisibility(View.INVISIBLE);
			}

			String pic = newsitem.getPic().toString();

			// Loads pic into the row's image with the shared options; an empty or failed URI shows
			// appicon.
			imageLoader.displayImage(pic, holder.pic_iv, options);

		} else {

			Toast.makeText(mContext, "没有更多数据", Toast.LENGTH_SHORT).show();
		}

		return convertView;
	}

	/**
	 * Caches one row's eight child views; stored as that row's tag.
	 */
	class ViewHolder {

		TextView content_tv, creator_name_tv, add_time_tv, km_tv;
		ImageView pic_iv, iv_time_icon, iv_qi_icon, iv_xin_icon;

	}
}
