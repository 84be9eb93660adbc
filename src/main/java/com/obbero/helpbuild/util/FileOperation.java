/*
 * Writes raw image bytes to a new file in the app cache directory, named from the current time in
 * milliseconds.
 */
package com.obbero.helpbuild.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import android.content.Context;

public class FileOperation {

	/**
	 * 把图片数据写到缓存目录下的新文件，失败时返回null。
	 */
	public static File saveImg(Context context, byte[] data) {
		// The name always ends in .png, whatever the data format. Two calls in the same
		// millisecond get the same name, and the second overwrites the first.
		File file = new File(context.getCacheDir(), "img_"
				+ System.currentTimeMillis() + ".png");
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(file);
			fos.write(data);
			// The finally block closes the stream before this file actually goes back to the
			// caller.
			return file;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
