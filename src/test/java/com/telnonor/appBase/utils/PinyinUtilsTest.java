package com.telnonor.appBase.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PinyinUtilsTest {

	// rule: upper-case full pinyin without spaces; '#' before a name not starting with a letter; never empty
	@Test
	public void toPinyin() {
		assertEquals("ZHANGSAN", PinyinUtils.toPinyin("张三"));
		assertEquals("LISIAB", PinyinUtils.toPinyin(" 李 四ab"));
		assertEquals("LV", PinyinUtils.toPinyin("绿"));
		assertEquals("#8HAO", PinyinUtils.toPinyin("8号"));
		assertEquals("#@ZHAO", PinyinUtils.toPinyin("@赵"));
		assertEquals("#", PinyinUtils.toPinyin(""));
		assertEquals("#", PinyinUtils.toPinyin(null));
	}
}
