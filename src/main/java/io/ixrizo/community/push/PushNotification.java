/*
 * Wraps the application context to register the app's two notification channels and post
 * notifications. On Android O and later the constructor creates a minimum-importance download
 * channel without vibration and a high-importance notify channel with vibration. Both channels
 * have lights on and show publicly on the lock screen. getInstance builds the single instance
 * lazily. showNotification posts by id, so reusing an id replaces the earlier notification.
 */
package io.ixrizo.community.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Build;

import cn.melsania.base.BaseApplication;

/**
* Handles Notifications class
 */
public final class PushNotification extends ContextWrapper {

	private static PushNotification INSTANCE;
	/**
	 * Each channel id also serves as its user-visible name.
	 */
	public static final String NOTIFY_CHANNEL = "通知";
	public static final String DOWNLOAD_CHANNEL = "下载";

	private PushNotification(Context base) {
		super(base);
		// Channels exist only from Android O; older versions post without them.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationManager manager = (NotificationManager) base.getSystemService(NOTIFICATION_SERVICE);
			if (manager != null) {
				NotificationChannel downloadChannel = new NotificationChannel(DOWNLOAD_CHANNEL, DOWNLOAD_CHANNEL, NotificationManager.IMPORTANCE_MIN);
				downloadChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
				downloadChannel.enableVibration(false);
				downloadChannel.enableLights(true);
				manager.createNotificationChannel(downloadChannel);

				NotificationChannel notifyChannel = new NotificationChannel(NOTIFY_CHANNEL, NOTIFY_CHANNEL, NotificationManager.IMPORTANCE_HIGH);
				notifyChannel.enableVibration(true);
				notifyChannel.enableLights(true);
				notifyChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
				manager.createNotificationChannel(notifyChannel);
			}
		}
	}
	
	public static PushNotification getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new PushNotification(BaseApplication.getAppContext());
		}
		return INSTANCE;
	}
	
	public void showNotification(int id, Notification notification) {
		NotificationManager manager = (NotificationManager) BaseApplication.getAppContext()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		if (manager != null) {
			manager.notify(id, notification);
		}
	}
}
