/*
 * Blank checks on strings, based on Character.isWhitespace.
 */
package com.telnonor.appBase.utils;

/**
 * 字符串工具
 */
public class StringUtils {

	/**
	 * null、空串和只含空白字符(含全角空格)的字符串都算空
	 */
	public static boolean isBlank(String str) {
		// For null or empty input the loop never runs, so true is returned.
		if (str != null) {
			for (int i = 0; i < str.length(); i++) {
				if (!Character.isWhitespace(str.charAt(i))) {
					return false;
				}
			}
		}
		return true;
	}

	public static boolean isNotBlank(String str) {
		return !isBlank(str);
	}
}
