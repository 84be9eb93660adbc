/*
 * Makes bitmaps smaller in two ways: it re-encodes them as JPEG at falling quality, or scales them
 * so the longer side fits MAX_SIDE. It also decodes raw resources with a smaller pixel format.
 * Each static method stands alone and no state is shared.
 */
package com.obbero.helpbuild.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

public class BitmapUtil {

	/** 大图的最长边压到这么多像素 */
	private static final int MAX_SIDE = 800;

	/**
	 * 质量压缩：降低jpg质量直到不超过100KB。
	 */
	public static Bitmap compressImage(Bitmap image) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int options = 100;
		image.compress(Bitmap.CompressFormat.JPEG, options, baos);
		// Size is in whole KB, so anything under 101*1024 bytes passes. Quality goes 100, 90, ...
		// down to 10 and stops at the first small enough result, or at 10 even if the result is
		// still larger.
		while (baos.toByteArray().length / 1024 > 100 && options > 10) {
			// Without reset the next attempt would be appended to the bytes of the last one.
			baos.reset();
			options -= 10;
			image.compress(Bitmap.CompressFormat.JPEG, options, baos);
		}
		ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
		// The result is a new bitmap with the same pixel size as the input; only the JPEG detail
		// is lost.
		return BitmapFactory.decodeStream(isBm, null, null);
	}

	/**
	 * 尺寸压缩：最长边大于MAX_SIDE时按比例缩小。
	 */
	public static Bitmap CompressionBigBitmap(Bitmap bitmap) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int max = Math.max(width, height);
		// The same object is returned when no side is over 800 px, so callers can't assume they
		// get a copy.
		if (max <= MAX_SIDE) {
			return bitmap;
		}
		// For example, 1600x1200 gives max 1600 and scale 0.5, so the result is 800x600.
		float scale = (float) MAX_SIDE / max;
		Matrix matrix = new Matrix();
		matrix.postScale(scale, scale);
		// filter=true smooths the pixels while they are scaled down.
		return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
	}

	/**
	 * 以省内存的方式读取本地资源图片
	 */
	public static Bitmap readBitMap(Context context, int resId) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		// RGB_565 takes 2 bytes per pixel instead of 4 for ARGB_8888, but it drops alpha.
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		InputStream is = context.getResources().openRawResource(resId);
		return BitmapFactory.decodeStream(is, null, opt);
	}
}
