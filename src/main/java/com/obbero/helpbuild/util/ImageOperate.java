/*
 * Converts between a Bitmap and encoded bytes. It encodes at quality 100 as PNG or JPEG and
 * decodes byte arrays back into a Bitmap.
 */
package com.obbero.helpbuild.util;

import java.io.ByteArrayOutputStream;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class ImageOperate {

	/**
	 * @param format "png"，其它按jpg压缩
	 */
	public static byte[] getBitmapByte(Bitmap bitmap, String format) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// With the literal first, a null format takes the JPEG branch instead of throwing.
		if ("png".equalsIgnoreCase(format)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} else {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		}
		return out.toByteArray();
	}

	public static Bitmap getBitmapFromByte(byte[] data) {
		if (data == null || data.length == 0) {
			return null;
		}
		// decodeByteArray gives null for bytes it can't decode, so callers must check for null in
		// both cases.
		return BitmapFactory.decodeByteArray(data, 0, data.length);
	}
}
