/*
 * Sets up process-wide state at app start: it moves and prepares storage, creates the IDataManager
 * returned by getDataManager, loads parameters and installs a push message handler. For custom
 * messages the handler saves the message, posts a notification whose tap target depends on
 * isActivityOpen, and broadcasts pushMsgReceiverAction so a resumed MainActivity refreshes. For
 * standard notifications it lets the default handling run, then saves and broadcasts. MainActivity
 * sets and clears isActivityOpen through openActivity and closeActivity.
 */
package com.telnonor.mycc;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.telnonor.mycc.data.bean.PushMessage;
import com.telnonor.mycc.data.manager.DBDataManager;
import com.telnonor.mycc.data.manager.IDataManager;
import com.telnonor.mycc.resource.MyccFileManager;
import com.telnonor.mycc.resource.MyccParamManager;
import com.telnonor.mycc.resource.PushMessageHandler;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.entity.UMessage;

public class MyccApplication extends Application {
	/**
	 * Set by MainActivity.onCreate and cleared in its finish; while true, a tapped custom
	 * notification does not start MainActivity.
	 */
	private boolean isActivityOpen;

	@Override
	public void onCreate() {
		super.onCreate();
		// Assigned first, so getInstance returns this application from here on.
		mInstance = this;

		// 处理数据库文件
		MyccFileManager.moveDBFileToSDCard(this);
		// 初始化app数据
		MyccFileManager.initDirectorys();
		// Static, so every caller of getDataManager shares this one instance; it stays null until
		// this line runs.
		dataManager = new DBDataManager(this);
		// 读取应用参数信息库
		MyccParamManager.initApplicationParams();

		// 设置自定义消息打开App处理
		UmengMessageHandler messageHandler = new UmengMessageHandler() {
			@Override
			public void dealWithCustomMessage(Context context, UMessage msg) {
				// 保存秒拍消息到数据库
				PushMessage pmsg = PushMessageHandler.decodeAndSaveMessage(msg, context);
				// A null result means nothing was saved, so no notification or broadcast follows.
				if (pmsg != null) {
					PendingIntent contentIntent = null;
					if (isActivityOpen) {
						// While MainActivity is flagged open, the notification carries an empty
						// intent instead of a MainActivity launch.
						contentIntent = PendingIntent.getActivity(context, 0, new Intent(), PendingIntent.FLAG_UPDATE_CURRENT);
					} else {
						Intent startIntent = new Intent(context, MainActivity.class);
						startIntent.putExtra(MainActivity.openKeyFormCustomNotice, true);
						// FLAG_UPDATE_CURRENT with request code 0 reuses one PendingIntent and
						// replaces its extras each time.
						contentIntent = PendingIntent.getActivity(context, 0, startIntent, PendingIntent.FLAG_UPDATE_CURRENT);
					}
					NotificationManager mNotificationManager = (NotificationManager) context
							.getSystemService(Context.NOTIFICATION_SERVICE);
					long when = System.currentTimeMillis();
					Notification notification = null;
					// Notification.Builder exists from Honeycomb on; older devices use the
					// constructor with setLatestEventInfo.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
						Notification.Builder builder = new Notification.Builder(MyccApplication.this);
						builder.setWhen(when);
						builder.setSmallIcon(context.getApplicationInfo().icon);
						builder.setContentTitle(pmsg.theme);
						builder.setContentText(pmsg.intro);
						builder.setAutoCancel(true);
						builder.setContentIntent(contentIntent);
						notification = builder.getNotification();
					} else {
						notification = new Notification(context.getApplicationInfo().icon, pmsg.theme, when);
						notification.setLatestEventInfo(context, pmsg.theme, pmsg.intro, contentIntent);
					}

					// The fixed id 1 makes each new message replace the previous notification
					// instead of stacking.
					mNotificationManager.notify(1, notification);
					// 广播消息唤醒更新推送消息主页面
					MobclickAgent.onEvent(MyccApplication.this, MyccConstants.eventPushMsgOpenAppFromNotification);
					Intent intent = new Intent();
					intent.setAction(MainActivity.pushMsgReceiverAction);
					sendBroadcast(intent);
				}
			}

			@Override
			public void dealWithNotificationMessage(Context context, UMessage msg) {
				// The default handling runs first, then the message is stored and broadcast like a
				// custom one, but no extra notification is built here.
				super.dealWithNotificationMessage(context, msg);

				// 保存秒拍消息到数据库
				PushMessageHandler.decodeAndSaveMessage(msg, context);
				// 广播消息唤醒更新推送消息主页面
				MobclickAgent.onEvent(MyccApplication.this, MyccConstants.eventPushMsgOpenAppFromNotification);
				Intent intent = new Intent();
				intent.setAction(MainActivity.pushMsgReceiverAction);
				sendBroadcast(intent);
			}
		};
		PushAgent.getInstance(this).setMessageHandler(messageHandler);
	}

	private static MyccApplication mInstance = null;
	private static IDataManager dataManager = null;

	public static IDataManager getDataManager() {
		return dataManager;
	}

	public static MyccApplication getInstance() {
		return mInstance;
	}

	public void openActivity() {
		isActivityOpen = true;
	}

	public void closeActivity() {
		isActivityOpen = false;
	}
}
