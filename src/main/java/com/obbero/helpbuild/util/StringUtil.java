/*
 * Holds small standalone static helpers: text checks, number parsing, network state, the package
 * version, dp-to-pixel conversion, array joining and a toast.
 */
package com.obbero.helpbuild.util;

import android.content.Context;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

/**
 * function:字符串、网络、尺寸等常用方法
 */
public class StringUtil {

	/** null、空串或只有空白都算空 */
	public static boolean isEmpty(String str) {
		// trim removes only characters up to U+0020, so text made only of full-width spaces
		// (U+3000) does not count as empty.
		return str == null || str.trim().length() == 0;
	}

	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo gives null when no network is active, which is treated as not
		// connected.
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** 含有任一汉字即为true */
	public static boolean isChinese(String str) {
		// Each char is checked as one UTF-16 unit, so characters outside the Basic Multilingual
		// Plane never match these blocks. Empty text returns false, and null throws.
		for (int i = 0; i < str.length(); i++) {
			Character.UnicodeBlock ub = Character.UnicodeBlock.of(str.charAt(i));
			if (ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
					|| ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
					|| ub == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS) {
				return true;
			}
		}
		return false;
	}

	/** 11位手机号 */
	public static boolean isPhoneNumberValid(String phone) {
		// "13812345678" matches: a 1, then a digit 3-9, then nine more digits, 11 in all.
		// "12812345678" fails on its second digit.
		return phone != null && phone.matches("^1[3-9]\\d{9}$");
	}

	/** 15位或18位身份证号 */
	public static boolean isCard(String card) {
		// Only the shape is checked, 15 digits or 17 digits plus a digit or X/x; the check digit
		// is not verified.
		return card != null && card.matches("^(\\d{15}|\\d{17}[\\dXx])$");
	}

	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionName;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
			// If the package isn't found, the result is an empty string, not null.
			return "";
		}
	}

	/** 取url最后一个"/"之后的文件名 */
	public static String getNameByUrl(String url) {
		// Without any "/", lastIndexOf gives -1 and the whole string is returned. A trailing "/"
		// gives "".
		return url.substring(url.lastIndexOf("/") + 1);
	}

	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 rounds positive values to the nearest pixel: 3 dp at density 1.5 gives 4.5,
		// then 5.0, then 5.
		return (int) (dpValue * scale + 0.5f);
	}

	/** 不是数字时返回0 */
	public static int strToInt(String str) {
		try {
			// " 42 " gives 42. Null, non-numeric text and values beyond int range all give 0.
			return Integer.parseInt(str.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	public static String[] concatAll(String[] first, String[]... rest) {
		// Lengths are summed first so the result is allocated once. Arrays of 2, 3 and 1 give 6,
		// with the second copied at offset 2 and the third at offset 5.
		int length = first.length;
		for (String[] array : rest) {
			length += array.length;
		}
		String[] result = new String[length];
		System.arraycopy(first, 0, result, 0, first.length);
		int offset = first.length;
		for (String[] array : rest) {
			System.arraycopy(array, 0, result, offset, array.length);
			offset += array.length;
		}
		return result;
	}

	public static String removeAllSpace(String str) {
		return str.replaceAll("\\s", "");
	}

	public static void ToastTool(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}
}
