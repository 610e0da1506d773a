/*
 * Writes log lines under one tag, replacing each {} in the message with the next argument in turn.
 */
package com.telnonor.appBase.utils;

import android.util.Log;

import com.telnonor.appBase.AppConstants;

/**
 * 日志，TAG为AppConstants.LOG_TAG；消息中的{}依次替换为参数
 */
public class MLog {

	public static void d(String msg, Object... args) {
		Log.d(AppConstants.LOG_TAG, format(msg, args));
	}

	public static void i(String msg, Object... args) {
		Log.i(AppConstants.LOG_TAG, format(msg, args));
	}

	public static void w(String msg, Object... args) {
		Log.w(AppConstants.LOG_TAG, format(msg, args));
	}

	public static void e(String msg, Object... args) {
		Log.e(AppConstants.LOG_TAG, format(msg, args));
	}

	/**
	 * Passes the throwable to Log.e so its stack trace is logged; msg is not scanned for {}.
	 */
	public static void e(String msg, Throwable t) {
		Log.e(AppConstants.LOG_TAG, msg, t);
	}

	/**
	 * Extra arguments are dropped and unmatched {} stay as text: format("a{}b{}", 1) gives
	 * "a1b{}", and with no arguments the message comes back unchanged.
	 */
	private static String format(String msg, Object[] args) {
		StringBuilder sb = new StringBuilder();
		int from = 0;
		for (Object arg : args) {
			int index = msg.indexOf("{}", from);
			if (index < 0) {
				break;
			}
			sb.append(msg, from, index).append(arg);
			from = index + 2;
		}
		return sb.append(msg.substring(from)).toString();
	}
}
