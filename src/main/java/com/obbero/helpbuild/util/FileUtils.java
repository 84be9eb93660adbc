/*
 * Resolves an image directory under external storage, or under the app cache directory when no
 * external storage is mounted, and creates it if needed.
 */
package com.obbero.helpbuild.util;

import java.io.File;

import android.content.Context;
import android.os.Environment;

public class FileUtils {

	/** 图片缓存目录，与首页各图片页保存的位置相同 */
	private static final String CACHE = "/BangZhu/image";

	/**
	 * 返回存在的缓存目录(SD卡上的/BangZhu/image)；没有SD卡时用应用的缓存目录。
	 */
	public static String getExistsFilePath(Context context) {
		File dir;
		if (Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {
			// The File is concatenated as a string with CACHE, which uses its path text.
			dir = new File(Environment.getExternalStorageDirectory() + CACHE);
		} else {
			dir = new File(context.getCacheDir() + CACHE);
		}
		if (!dir.exists()) {
			// The result of mkdirs isn't checked, so the path is returned even if the directory
			// could not be created.
			dir.mkdirs();
		}
		return dir.getAbsolutePath();
	}
}
