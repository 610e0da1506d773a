/*
 * Holds fixed lists of drawable resource names for avatar sets and record tag icons, and turns any
 * such name into a resource ID at run time. Names are stored as plain strings and only resolved,
 * through the calling app's package, when an image is needed.
 */
package com.telnonor.mycc.resource;

import android.content.Context;
import android.content.res.Resources;

/**
 * The head arrays and tag icon names are only strings, and each must match a drawable file name in
 * the app. Nothing here checks them until getHeadIconResourceId resolves one.
 */
public class AppImageResource {
	// 古典人物头像
	public static final String[] jingjuHeads = new String[] { "jj_dongzhuo", "jj_hongniang", "jj_lianpo", "jj_liubei","jj_luzhishen", "jj_muguiying", "jj_sunshangxiang", "jj_tangse",
		"jj_wangjinlong", "jj_yangpaifeng", "jj_yayi", "jj_zhangfei", "jj_zhaoyun", "jj_zhouyu", "jj_zhugeliang" };

	// 现代人物头像
	public static final String[] xiandaiHeads = new String[] { "xd_male", "xd_male2", "xd_male3", "xd_male4","xd_female", "xd_female2", "xd_female3", "xd_female4",
		"xd_1", "xd_2", "xd_3", "xd_4","xd_5", "xd_6", "xd_7", "xd_8",
		"xd_9", "xd_10", "xd_11", "xd_12","xd_13", "xd_14", "xd_15", "xd_16","xd_17", "xd_18", "xd_19", "xd_20" };

	// 水浒人物头像
	public static final String[] shuihuHeads = new String[] { "sh_1", "sh_2", "sh_3", "sh_4","sh_5", "sh_6", "sh_7", "sh_8","sh_9", "sh_10", "sh_11", "sh_12","sh_13", "sh_14", "sh_15"};
	
	/**
	 * 根据传入的头像名称，获取该头像在应用程序中的resoureceID
	 * 
	 * @param iconName
	 * @param context
	 * @return
	 */
	public static int getHeadIconResourceId(String iconName,Context context){
		Resources resource = context.getResources();
		// getIdentifier searches the drawable type in the caller's own package and returns 0 when
		// no resource has that name, so callers should treat 0 as a missing image. Any drawable
		// name works here, including recordTagIcons entries, not only the head arrays.
		return resource.getIdentifier(iconName, "drawable", context.getPackageName());
	}
	
	/**
	 * 录音标签默认的图标名称
	 */
	public static final String recordDefaultTagIcon = "record_tag_text";
	/**
	 * 电话标签的图标名称
	 */
	public static final String recordCallTagIcon = "record_tag_call";
	/**
	 * 短信标签的图标名称
	 */
	public static final String recordSmsTagIcon = "record_tag_msn";
	/**
	 * 取消标签的图标名称
	 */
	public static final String recordCancelTagIcon = "record_tag_close";
	
	
	/**
	 * 可选标签图标数组
	 */
	public static final String[] recordTagIcons = new String[] {  
		"record_tag_dine", "record_tag_text", "record_tag_call", "record_tag_msn", "record_tag_bday", "record_tag_train",
		"record_tag_plane", "record_tag_drink", "record_tag_sms", "record_tag_business", "record_tag_sing", "record_tag_close" };
}
