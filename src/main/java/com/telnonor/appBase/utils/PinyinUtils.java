/*
 * Builds an uppercase pinyin key with no tones for a piece of text, using pinyin4j with one shared
 * output format.
 */
package com.telnonor.appBase.utils;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 汉字转拼音
 */
public class PinyinUtils {

	/**
	 * Set up once in the static block; toPinyin only reads it.
	 */
	private static final HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();

	static {
		format.setCaseType(HanyuPinyinCaseType.UPPERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		format.setVCharType(HanyuPinyinVCharType.WITH_V);
	}

	/**
	 * 全拼，大写，无声调和分隔(张三 -> ZHANGSAN)；多音字取第一个读音，其它字符原样(字母转大写)，
	 * 空白去掉。结果不以A-Z开头(数字、符号、空名)时前面加“#”，所以结果不会为空。
	 */
	public static String toPinyin(String text) {
		StringBuilder sb = new StringBuilder();
		if (text != null) {
			for (char c : text.toCharArray()) {
				String[] pinyins = null;
				try {
					// If the format is rejected, the error is logged and the character is treated
					// like one with no reading.
					pinyins = PinyinHelper.toHanyuPinyinStringArray(c, format);
				} catch (BadHanyuPinyinOutputFormatCombination e) {
					MLog.e("拼音格式错误", e);
				}
				if (pinyins != null && pinyins.length > 0) {
					sb.append(pinyins[0]);
				} else if (!Character.isWhitespace(c)) {
					sb.append(Character.toUpperCase(c));
				}
			}
		}
		// The check is made on the first character after conversion: "123" gives "#123" and null
		// gives "#". Because '#' sorts before 'A', these keys order ahead of keys that start with
		// a letter.
		if (sb.length() == 0 || sb.charAt(0) < 'A' || sb.charAt(0) > 'Z') {
			sb.insert(0, '#');
		}
		return sb.toString();
	}
}
