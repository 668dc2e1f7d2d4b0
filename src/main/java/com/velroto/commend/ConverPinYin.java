/*
 * Converts a string to lowercase, toneless pinyin with pinyin4j, one char at a time, and keeps any
 * char that has no reading as it is.
 */
package com.velroto.commend;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 汉字转拼音
 */
public class ConverPinYin {

	/**
	 * 获取汉字全拼，小写无声调，如"北京" -> "beijing"；其他字符保持不变
	 */
	public static String getFullSpell(String chinese) {
		StringBuffer pybf = new StringBuffer();
		// A null argument throws NullPointerException here, and an empty string returns "".
		char[] arr = chinese.toCharArray();
		HanyuPinyinOutputFormat defaultFormat = new HanyuPinyinOutputFormat();
		defaultFormat.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		defaultFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		// WITH_V writes ü as v, so 绿 gives "lv".
		defaultFormat.setVCharType(HanyuPinyinVCharType.WITH_V);
		for (int i = 0; i < arr.length; i++) {
			String[] pinyins = null;
			try {
				pinyins = PinyinHelper.toHanyuPinyinStringArray(arr[i],
						defaultFormat);
			} catch (BadHanyuPinyinOutputFormatCombination e) {
				// A format error is only logged; pinyins stays null and the char is kept as it is.
				e.printStackTrace();
			}
			// 多音字取第一个读音
			if (pinyins != null && pinyins.length > 0) {
				pybf.append(pinyins[0]);
			} else {
				// Letters, digits and punctuation have no reading, so "A1北京" becomes "A1beijing".
				pybf.append(arr[i]);
			}
		}
		return pybf.toString();
	}
}
