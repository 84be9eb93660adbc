/*
 * Saves any object with Java serialization to a named file under /BangZhu/data on external storage
 * and reads it back by the same name. Both methods build the path through getFile, so the name
 * alone selects the file. Errors are printed and swallowed, so fileSave gives no sign of failure
 * and readObject returns null.
 */
package com.obbero.helpbuild.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import android.content.Context;
import android.os.Environment;

/**
 * function:把可序列化的对象存到SD卡的/BangZhu/data下，按文件名读回
 */
public class ObjectUtils {

	private static final String DIR = "/BangZhu/data";

	private static File getFile(String name) {
		// name is used as a file name relative to DIR.
		return new File(Environment.getExternalStorageDirectory() + DIR, name);
	}

	public static void fileSave(Context context, Object obj, String name) {
		File file = getFile(name);
		// The /BangZhu/data directory is created before the stream opens. Without it,
		// FileOutputStream would fail on a first save.
		file.getParentFile().mkdirs();
		ObjectOutputStream out = null;
		try {
			// The object and everything it references must be Serializable. Otherwise writeObject
			// throws, and the exception is caught after the file has already been created.
			out = new ObjectOutputStream(new FileOutputStream(file));
			// A save replaces any earlier file with the same name.
			out.writeObject(obj);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (out != null) {
					out.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/** 文件不存在或读不出时返回null */
	public static Object readObject(String name) {
		File file = getFile(name);
		if (!file.exists()) {
			return null;
		}
		ObjectInputStream in = null;
		try {
			in = new ObjectInputStream(new FileInputStream(file));
			// The caller casts to the saved type, and a class that has changed since it was saved
			// can fail here and give null.
			return in.readObject();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			try {
				if (in != null) {
					in.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
