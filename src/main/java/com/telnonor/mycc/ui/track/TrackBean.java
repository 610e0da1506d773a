/*
 * Plain holder for one track list entry, a record or note by type, with "latitude,longitude" text.
 */
package com.telnonor.mycc.ui.track;

public class TrackBean {
	public String title;
	public int type;
	public long time;
	public String logo;
	public long id;
	public String address;
	public String latlng;
	public static final int typeRecord = 1;
	public static final int typeNote = 2;
}
