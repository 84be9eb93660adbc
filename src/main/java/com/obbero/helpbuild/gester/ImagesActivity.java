/*
 * Shows the image URLs passed in the launching intent as full-screen pages that can be swiped,
 * opening at a chosen index. initView reads the intent extras and then attaches a ViewPager whose
 * inner adapter inflates one page per URL and hands that page's GestureImageView to FinalBitmap
 * for loading. The activity and its adapter share the FinalBitmap instance and the URL list as
 * fields, so initView has to set both before the adapter is attached.
 */
package com.obbero.helpbuild.gester;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.obbero.helpbuild.R;
import com.obbero.helpbuild.chatuidemo.DemoApplication;

import java.util.ArrayList;

import net.tsz.afinal.FinalBitmap;

/**
 * 查看大图：url_list 中的图片左右翻页，每页可以缩放、拖动。
 */
public class ImagesActivity extends Activity {
	private ViewPager guidePages;
	private ArrayList<String> url_list;
	private int position;
	private FinalBitmap fb;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DemoApplication.getInstance().addActivity(this);
		// requestWindowFeature must run before setContentView, because the platform rejects a
		// window feature requested after the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.images);
		initView();
	}

	private void initView() {
		fb = FinalBitmap.create(this);
		url_list = getIntent().getStringArrayListExtra("url_list");
		// ArticleDetailPicAdapter sends the position as an int, the profile screens as the String "0".
		Object pos = getIntent().getExtras().get("position");
		if (pos != null) {
			// Appending "" turns either an Integer or a String into text, so one parseInt covers
			// both: 2 and "2" each give 2. Text that is not a number throws NumberFormatException
			// here.
			position = Integer.parseInt(pos + "");
		}
		guidePages = (ViewPager) findViewById(R.id.guidePages);
		guidePages.setAdapter(new ImagesPagerAdapter());
		// This is called after setAdapter so the index is in range. With no "position" extra the
		// field stays 0 and the first image shows.
		guidePages.setCurrentItem(position);
	}

	class ImagesPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			// A missing "url_list" extra leaves the list null, which gives zero pages instead of a
			// crash.
			return url_list == null ? 0 : url_list.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View view = LayoutInflater.from(ImagesActivity.this).inflate(R.layout.one_image_scan, container, false);
			GestureImageView imageView = (GestureImageView) view.findViewById(R.id.dsgfgft);
			// The pager creates pages only near the current one, so only those images start
			// loading.
			fb.display(imageView, url_list.get(position));
			container.addView(view);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// object is the view that instantiateItem returned, which matches the identity check
			// in isViewFromObject.
			container.removeView((View) object);
		}
	}
}
