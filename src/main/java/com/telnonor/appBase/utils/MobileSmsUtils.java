package com.telnonor.appBase.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;

/**
 * 读取手机短信(需要READ_SMS权限)，号码为空的短信不返回
 */
public class MobileSmsUtils {

	private static final Uri smsUri = Uri.parse("content://sms");

	public static class MSms {
		/** 收件箱 */
		public static final int typeInbox = 1;
		/** 已发送 */
		public static final int typeSend = 2;

		public String phone;
		/** 短信时间，毫秒 */
		public long time;
		public String body;
		public int type;
	}

	/**
	 * 时间晚于beginTime(不含)的全部短信，各信箱都有
	 */
	public static ArrayList<MSms> readSmsFromMobile(Context context, long beginTime) {
		return read(context, "date > ?", new String[] { String.valueOf(beginTime) }, null);
	}

	/**
	 * 号码与mobileList之一相符的全部短信
	 */
	public static ArrayList<MSms> readSmsFromMobile(Context context, ArrayList<String> mobileList) {
		return read(context, null, null, mobileList);
	}

	private static ArrayList<MSms> read(Context context, String selection, String[] args,
			ArrayList<String> mobileList) {
		ArrayList<MSms> list = new ArrayList<MSms>();
		// Read back by index: 0 address, 1 date, 2 body, 3 type.
		String[] projection = new String[] { "address", "date", "body", "type" };
		Cursor cursor = context.getContentResolver().query(smsUri, projection, selection, args, "date ASC");
		if (cursor != null) {
			try {
				while (cursor.moveToNext()) {
					// Messages whose address is null or cleans to blank are skipped.
					String phone = MobileContactUtils.cleanPhone(cursor.getString(0));
					if (StringUtils.isBlank(phone)) {
						continue;
					}
					if (mobileList != null && !MobileCallLogUtils.matchPhone(phone, mobileList)) {
						continue;
					}
					MSms sms = new MSms();
					sms.phone = phone;
					sms.time = cursor.getLong(1);
					sms.body = cursor.getString(2);
					sms.type = cursor.getInt(3);
					list.add(sms);
				}
			} finally {
				cursor.close();
			}
		}
		return list;
	}
}
