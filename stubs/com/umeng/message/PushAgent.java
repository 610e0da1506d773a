package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

/**
 * Stand-in for Umeng's push agent: there is no push server, so a message reaches the app only
 * through handleMessage, which passes it to the installed handler as a push would arrive.
 */
public class PushAgent {

	private static PushAgent instance;

	private Context context;
	private UmengMessageHandler handler;

	/** One instance per process; it keeps the latest caller's application context. */
	public static synchronized PushAgent getInstance(Context context) {
		if (instance == null) instance = new PushAgent();
		instance.context = context.getApplicationContext();
		return instance;
	}

	public void onAppStart() {
	}

	public void enable() {
	}

	public void setMessageHandler(UmengMessageHandler messageHandler) {
		handler = messageHandler;
	}

	/**
	 * Delivers msg on the calling thread: a message with a non-empty custom text is a pass-through
	 * message (dealWithCustomMessage), any other a notification (dealWithNotificationMessage).
	 */
	public void handleMessage(UMessage msg) {
		UmengMessageHandler h = handler;
		if (h == null) return;
		if (msg.custom != null && msg.custom.length() > 0) {
			h.dealWithCustomMessage(context, msg);
		} else {
			h.dealWithNotificationMessage(context, msg);
		}
	}
}
