package com.obbero.chat;

/**
 * 聊天表情：消息文字里的表情写法和对应的图片名
 */
public class Expressions {

	/** 消息文字里的表情写法 */
	public static String[] expressionCodes = new String[] { "[f000]",
			"[f001]", "[f002]", "[f003]", "[f004]", "[f005]", "[f006]",
			"[f007]", "[f008]", "[f009]", "[f010]", "[f011]", "[f012]",
			"[f013]", "[f014]", "[f015]", "[f016]", "[f017]", "[f018]",
			"[f019]", "[f020]", "[f021]", "[f022]", "[f023]" };

	/** 同一位置的表情图片（R.drawable的名字） */
	public static String[] expressionImgNames = new String[] { "f000", "f001",
			"f002", "f003", "f004", "f005", "f006", "f007", "f008", "f009",
			"f010", "f011", "f012", "f013", "f014", "f015", "f016", "f017",
			"f018", "f019", "f020", "f021", "f022", "f023" };
}
