/*
 * Replaces emoticon codes in a string with inline images. getExpressionString compiles the given
 * regex case-insensitively and hands it to dealExpression. dealExpression maps each match through
 * the parallel Expressions arrays to a drawable name, looks up its id by reflection on R.drawable,
 * and covers the match with a 25dp-square ImageSpan. After placing one span it recurses from the
 * end of that match and then breaks, so each call places at most one image. Any exception, such as
 * a name with no matching field, stops the work. The string is still returned with the spans
 * placed so far.
 */
package com.obbero.chat;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.util.Log;

import com.obbero.helpbuild.R;
import com.obbero.helpbuild.util.StringUtil;

import java.lang.reflect.Field;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 表情转换工具类
 * 
 */
public class ExpressionUtil {

	/**
	 * 对spanableString进行正则判断，如果符合要求，则以表情图片代替
	 * 
	 * @throws Exception
	 */
	public static void dealExpression(Context context,
			SpannableString spannableString, Pattern patten, int start)
			throws Exception {
		Matcher matcher = patten.matcher(spannableString);
		while (matcher.find()) {
			String key = matcher.group();
			// A match found in expressionCodes is swapped for the name at the same index in
			// expressionImgNames; both arrays are assumed to be the same length and order.
			for (int i = 0; i < Expressions.expressionCodes.length; i++) {
				// If the match is not in expressionCodes, the matched text itself is used as the
				// field name.
				if (key.equals(Expressions.expressionCodes[i])) {
					key = Expressions.expressionImgNames[i];
				}
			}
			Log.d("Key", key);
			// 跳过起始位置之前的匹配
			if (matcher.start() < start) {
				// Each recursive call restarts the matcher from index 0, so earlier matches are
				// found again and skipped here. For example, with start 8, a match at 1 is passed
				// over.
				continue;
			}
			// R.drawable fields are static, so field.get(null) reads the int resource id.
			Field field = R.drawable.class.getDeclaredField(key);
			int resId = Integer.parseInt(field.get(null).toString());
			// A resource id of 0 places no span, and the loop moves on to the next match.
			if (resId != 0) {
				Drawable drawable = context.getResources().getDrawable(resId);
				drawable.setBounds(0, 0, StringUtil.dip2px(context, 25f),
						StringUtil.dip2px(context, 25f));
				// 通过图片资源id得到Drawable，用一个ImageSpan来包装
				ImageSpan imageSpan = new ImageSpan(drawable,
						ImageSpan.ALIGN_BOTTOM);
				// 匹配到的文字的末尾，也就是要替换的字符串的结束位置
				int end = matcher.end();
				// 将该图片替换字符串中规定的位置中
				spannableString.setSpan(imageSpan, matcher.start(), end,
						Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
				// Example: in "a[smile]b[cry]" the first call spans 1..8 and recurses with start
				// 8. That call skips the match at 1, spans 9..14, and stops because 14 equals the
				// length.
				if (end < spannableString.length()) {
					// 如果整个字符串还未验证完，则继续。。
					dealExpression(context, spannableString, patten, end);
				}
				// The break keeps this call from handling matches that the recursive call has
				// already handled.
				break;
			}
		}
	}

	/**
	 * 
	 * @param zhengze
	 *            正则表达式
	 */
	public static SpannableString getExpressionString(Context context,
			String str, String zhengze) {
		System.out.println("进来的内容 = " + str);

		SpannableString spannableString = new SpannableString(str);
		// 正则表达式比较flag:忽略大小写
		Pattern pattern = Pattern.compile(zhengze, Pattern.CASE_INSENSITIVE);
		try {
			dealExpression(context, spannableString, pattern, 0);

		} catch (Exception e) {
			Log.e("dealExpression", e.getMessage());
		}
		// Spans placed before an exception stay in the returned string.
		return spannableString;
	}
}
