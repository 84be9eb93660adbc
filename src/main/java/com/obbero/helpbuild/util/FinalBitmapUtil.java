/*
 * Each create call builds a new wrapper holding its own FinalBitmap instance. The two display
 * methods differ only in the placeholder drawable set before the load.
 */
package com.obbero.helpbuild.util;

import net.tsz.afinal.FinalBitmap;
import android.content.Context;
import android.widget.ImageView;

import com.obbero.helpbuild.R;

/**
 * function:afinal的FinalBitmap加载网络图片，先放上默认图，复用的列表项不会显示上一条的图片
 */
public class FinalBitmapUtil {

	private FinalBitmap fb;

	private FinalBitmapUtil(Context context) {
		fb = FinalBitmap.create(context);
	}

	public static FinalBitmapUtil create(Context context) {
		return new FinalBitmapUtil(context);
	}

	/** 头像 */
	public void displayForHeader(ImageView view, String url) {
		// The placeholder is set first so a recycled view shows it right away; the loaded image
		// replaces it when it arrives.
		view.setImageResource(R.drawable.default_header);
		fb.display(view, url);
	}

	/** 内容图片 */
	public void displayForPicture(ImageView view, String url) {
		view.setImageResource(R.drawable.default_image);
		fb.display(view, url);
	}
}
