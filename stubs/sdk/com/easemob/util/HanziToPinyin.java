/*
 * Stand-in for the EaseMob SDK's com.easemob.util.HanziToPinyin: splits a text into tokens, each
 * Chinese character becoming one token whose target is its pinyin (upper case, no tone, from
 * pinyin4j) and each run of other characters one token whose target is the run itself.
 */
package com.easemob.util;

import java.util.ArrayList;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class HanziToPinyin {

	public static class Token {
		public String target;

		Token(String target) {
			this.target = target;
		}
	}

	private static HanziToPinyin instance;
	private final HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();

	private HanziToPinyin() {
		format.setCaseType(HanyuPinyinCaseType.UPPERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		format.setVCharType(HanyuPinyinVCharType.WITH_V);
	}

	public static synchronized HanziToPinyin getInstance() {
		if (instance == null) {
			instance = new HanziToPinyin();
		}
		return instance;
	}

	public ArrayList<Token> get(String input) {
		ArrayList<Token> tokens = new ArrayList<Token>();
		StringBuilder run = new StringBuilder();
		for (int i = 0; i < input.length(); i++) {
			char c = input.charAt(i);
			String[] pinyin = toPinyin(c);
			if (pinyin == null || pinyin.length == 0) {
				run.append(c);
				continue;
			}
			if (run.length() > 0) {
				tokens.add(new Token(run.toString()));
				run.setLength(0);
			}
			tokens.add(new Token(pinyin[0]));
		}
		if (run.length() > 0) {
			tokens.add(new Token(run.toString()));
		}
		return tokens;
	}

	private String[] toPinyin(char c) {
		try {
			return PinyinHelper.toHanyuPinyinStringArray(c, format);
		} catch (BadHanyuPinyinOutputFormatCombination e) {
			throw new IllegalStateException(e);
		}
	}
}
