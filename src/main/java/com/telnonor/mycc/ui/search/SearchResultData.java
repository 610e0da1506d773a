/*
 * Holds one search result row: type picks the screen opened on tap, iconType decides whether
 * iconResId is drawn, and keyWord is matched when narrowing.
 */
package com.telnonor.mycc.ui.search;

public class SearchResultData {
	public String title;
	public long id;
	public int type; // 代表Business、Customer或者Note
	public String detail;
	public String keyWord;
	public String iconPhotoPath;
	public int iconResId;
	public int iconType;

	public static final int typeBiz = 1;
	public static final int typeCst = 2;
	public static final int typeNote = 3;

	public static final int iconTypeRes = 1;
	public static final int iconTypePhoto = 2;
}
