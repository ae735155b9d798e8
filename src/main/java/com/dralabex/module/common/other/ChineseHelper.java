/*
 * Converts between Chinese characters and the values stored in a shared pinyin dictionary, which
 * is loaded from the default asset when the class initializes. Lookups go through pinyinMap, keyed
 * by single-character strings. loadDefaultDict and loadDict merge more entries into it, and
 * clearDict empties it, after which every conversion returns its input unchanged.
 */
package com.dralabex.module.common.other;

import java.util.Map;

/**
 * 中文辅助工具类
 */
public final class ChineseHelper {

	/**
	 * 判断中文的正则表达式
	 */
	public static final String CHINESE_REGEX = "[\\u4e00-\\u9fa5]";

	/**
	 * 拼音字典
	 */
	public static final Map<String, String> pinyinMap;

	static {
		pinyinMap = PinyinResource.loadDefault();
	}

	public static void loadDefaultDict() {
		pinyinMap.putAll(PinyinResource.loadDefault());
	}

	public static void loadDict(String path) {
		pinyinMap.putAll(PinyinResource.parse(PinyinResource.openAsset(path)));
	}

	public static void clearDict() {
		pinyinMap.clear();
	}

	/**
	 * 判断字符串是否包含中文
	 */
	public static boolean containsChinese(String str) {
		int charCount = str.length();

		for (int i = 0; i < charCount; i++) {
			if (isChineseChar(str.charAt(i))) {
				return true;
			}
		}

		return false;
	}

	/**
	 * 查询字典，将字符转换为拼音首字符
	 */
	public static char convertChar(char ch) {
		String s = String.valueOf(ch);
		s = pinyinMap.get(s);
		// Only the first character of the mapped value is kept, so a value such as "zhong" yields
		// 'z'. Unmapped characters pass through as they are.
		return s != null ? s.charAt(0) : ch;
	}

	/**
	 * 查询字典，将字符串转换为拼音
	 */
	public static String toPinyin(String str) {
		StringBuilder strBuilder = new StringBuilder();

		int charCount = str.length();

		for (int i = 0; i < charCount; i++) {
			strBuilder.append(convertChar(str.charAt(i)));
		}

		return strBuilder.toString();
	}

	/**
	 * Reverse lookup scans the whole map and matches only values exactly equal to the
	 * one-character string, returning the key of the first match in iteration order.
	 */
	public static char fromPinyinChar(char ch) {
		String s = String.valueOf(ch);
		for (Map.Entry<String, String> entry : pinyinMap.entrySet()) {
			if (entry.getValue().equals(s)) {
				return entry.getKey().charAt(0);
			}
		}
		return ch;
	}

	public static String fromPinyin(String str) {
		StringBuilder strBuilder = new StringBuilder();

		int charCount = str.length();

		for (int i = 0; i < charCount; i++) {
			strBuilder.append(fromPinyinChar(str.charAt(i)));
		}

		return strBuilder.toString();
	}

	/**
	 * 判断字符是否是中文
	 */
	public static boolean isChineseChar(char ch) {
		// Accepts U+4E00 to U+9FA5 through the regex and U+3007 by a separate check. matches
		// requires the whole one-character string to fit the class.
		return '\u3007' == ch || String.valueOf(ch).matches(CHINESE_REGEX);
	}

	public static boolean hasPinyin(char ch) {
		return pinyinMap.containsKey(String.valueOf(ch));
	}
}
