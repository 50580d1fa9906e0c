/*
 * Tests strings for Chinese characters, turns Chinese text into pinyin with pinyin4j, and takes an
 * upper-case first-letter key from pinyin for grouping.
 */
package com.welderen.frame.utils;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 判断是不是中文
 * 
 */
public class PinYinUtil {
	/**
	 * 正则，判断是否中文字符
	 */
	public static boolean isChinese(String str) {
		// find() returns true if any single character falls in U+4E00 to U+9FA5, even when the
		// rest is not Chinese.
		String regex = "[\\u4e00-\\u9fa5]";
		Pattern pattern = Pattern.compile(regex);
		Matcher matcher = pattern.matcher(str);
		return matcher.find();
	}

	/**
	 * 拼音格式
	 */
	private static HanyuPinyinOutputFormat spellFormat = new HanyuPinyinOutputFormat();

	/**
	 * 汉子转拼音
	 * 
	 * @param chineseStr
	 * @return
	 */
	public static String chineneToSpell(String chineseStr) {
		try {
			// Syllables are joined with an empty separator; on a format error the input comes back
			// unchanged.
			return PinyinHelper.toHanyuPinyinString(chineseStr, spellFormat, "");
		} catch (BadHanyuPinyinOutputFormatCombination e) {
			e.printStackTrace();
			return chineseStr;
		}
	}

	/**
	 * 获取首字母的大写
	 * 
	 * @param pinyin
	 * @return 拼音首字母大写
	 */
	public static String getPinYinKey(String pinyin) {
		// "zhang" gives "Z", "1abc" gives "#"; a null or empty string throws inside the try and
		// also yields "#".
		String key = "#";
		try {
			String strTemp = pinyin.substring(0, 1);
			if (Character.isLetter(strTemp.charAt(0))) {
				key = strTemp.toUpperCase(Locale.ENGLISH);
			} else {
				key = "#";
			}
		} catch (Exception e) {
		}

		return key;
	}
}
