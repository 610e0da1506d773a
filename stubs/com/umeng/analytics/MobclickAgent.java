package com.umeng.analytics;

import android.content.Context;

/** Stand-in for Umeng's analytics agent: events and page visits are taken and dropped. */
public class MobclickAgent {

	public static void onEvent(Context context, String eventId) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
