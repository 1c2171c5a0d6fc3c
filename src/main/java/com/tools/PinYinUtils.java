/*
 * Converts Chinese text to pinyin with pinyin4j, one character at a time through toPinyin. A
 * shared output format is set once in the static block. getPingYin joins the full readings, and
 * getPinYinHeadChar takes the first letter of each reading. Characters with no reading pass
 * through unchanged.
 */
package com.tools;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * Pinyin of Chinese names (lower case, no tones, by pinyin4j); other characters stay as they are.
 */
public class PinYinUtils {

	/**
	 * Shared by every call; the static block sets it up before any method can use it.
	 */
	private static final HanyuPinyinOutputFormat FORMAT = new HanyuPinyinOutputFormat();

	static {
		FORMAT.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		FORMAT.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		// WITH_V writes ü as v, e.g. 女 becomes "nv".
		FORMAT.setVCharType(HanyuPinyinVCharType.WITH_V);
	}

	/**
	 * The full pinyin, e.g. "张三" gives "zhangsan".
	 */
	public static String getPingYin(String src) {
		StringBuilder builder = new StringBuilder();
		if (src != null) {
			for (char c : src.toCharArray()) {
				String pinyin = toPinyin(c);
				// e.g. "张a" gives "zhanga": the letter has no reading and is kept as it is.
				builder.append(pinyin != null ? pinyin : String.valueOf(c));
			}
		}
		return builder.toString();
	}

	/**
	 * The first letter of each character's pinyin, e.g. "张三" gives "zs".
	 */
	public static String getPinYinHeadChar(String src) {
		StringBuilder builder = new StringBuilder();
		if (src != null) {
			for (char c : src.toCharArray()) {
				String pinyin = toPinyin(c);
				// A char is appended, either the reading's first letter or the character itself.
				builder.append(pinyin != null ? pinyin.charAt(0) : c);
			}
		}
		return builder.toString();
	}

	/**
	 * The first reading of a Chinese character, or null for any other character.
	 */
	private static String toPinyin(char c) {
		try {
			String[] readings = PinyinHelper.toHanyuPinyinStringArray(c, FORMAT);
			// pinyin4j gives null for a character that is not Chinese. Only the first of several
			// readings is used.
			return readings != null && readings.length > 0 ? readings[0] : null;
		} catch (BadHanyuPinyinOutputFormatCombination e) {
			// Thrown only for tone marks without the Unicode ü, and this format asks for neither.
			return null;
		}
	}
}
