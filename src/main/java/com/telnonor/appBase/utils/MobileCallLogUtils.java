/*
 * Reads the device call log through the content resolver into MCallLog objects, oldest first. Both
 * public readers go through read(): one filters by date in the query, the other by number in Java
 * through matchPhone, which MobileSmsUtils also uses. Numbers are normalised with
 * MobileContactUtils.cleanPhone before they are filtered and stored.
 */
package com.telnonor.appBase.utils;

import android.content.Context;
import android.database.Cursor;
import android.provider.CallLog.Calls;

import java.util.ArrayList;

/**
 * 读取手机通话记录(需要READ_CALL_LOG权限)，号码为空的记录不返回
 */
public class MobileCallLogUtils {

	public static class MCallLog {
		public String phone;
		/** 通话时间，毫秒 */
		public long time;
		/** 通话时长，秒 */
		public long duration;
		/** 1来电，2去电，3未接等 */
		public int type;
	}

	/**
	 * 时间晚于beginTime(不含)的全部通话记录
	 */
	public static ArrayList<MCallLog> readCallLogForMobile(Context context, long beginTime) {
		// beginTime is bound as a string parameter against the date column.
		return read(context, Calls.DATE + " > ?", new String[] { String.valueOf(beginTime) }, null);
	}

	/**
	 * 号码与mobileList之一相符的全部通话记录
	 */
	public static ArrayList<MCallLog> readCallLogForMobile(Context context, ArrayList<String> mobileList) {
		return read(context, null, null, mobileList);
	}

	private static ArrayList<MCallLog> read(Context context, String selection, String[] args,
			ArrayList<String> mobileList) {
		ArrayList<MCallLog> list = new ArrayList<MCallLog>();
		String[] projection = new String[] { Calls.NUMBER, Calls.DATE, Calls.DURATION, Calls.TYPE };
		Cursor cursor = context.getContentResolver().query(Calls.CONTENT_URI, projection, selection, args,
				Calls.DATE + " ASC");
		if (cursor != null) {
			try {
				while (cursor.moveToNext()) {
					// cleanPhone turns a null number into null. isBlank is tested first, so
					// startsWith below only runs on a non-null number.
					String phone = MobileContactUtils.cleanPhone(cursor.getString(0));
					// Older phones keep a hidden or unknown caller as "-1", "-2" or "-3": no number.
					if (StringUtils.isBlank(phone) || cursor.getString(0).startsWith("-")) {
						continue;
					}
					// The number filter runs after the query, so every call-log row is read and
					// tested.
					if (mobileList != null && !matchPhone(phone, mobileList)) {
						continue;
					}
					MCallLog callLog = new MCallLog();
					callLog.phone = phone;
					callLog.time = cursor.getLong(1);
					callLog.duration = cursor.getLong(2);
					callLog.type = cursor.getInt(3);
					list.add(callLog);
				}
			} finally {
				cursor.close();
			}
		}
		return list;
	}

	/**
	 * 与ReadCstRecordForMobileHandler相同的规则：客户号码包含该号码，或该号码以客户号码结尾
	 * (如"+8613900002222"与"13900002222")
	 */
	static boolean matchPhone(String phone, ArrayList<String> mobileList) {
		for (String mobile : mobileList) {
			mobile = MobileContactUtils.cleanPhone(mobile);
			// The blank check matters because endsWith("") is true for any number, so an empty
			// entry would match every call. Entry "13900002222" also matches the shorter phone
			// "00002222" through contains.
			if (StringUtils.isNotBlank(mobile) && (mobile.contains(phone) || phone.endsWith(mobile))) {
				return true;
			}
		}
		return false;
	}
}
