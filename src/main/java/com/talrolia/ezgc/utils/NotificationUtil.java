/*
 * Posts one sync-status notification with the app's label as title and the given text. Each call
 * builds it on a low-importance channel where the platform needs one, and posts it under a fixed
 * id, so a newer text replaces the older one.
 */
package com.talrolia.ezgc.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

/**
 * The notification that tells how a data sync goes.
 */
public class NotificationUtil {

	private static final int SYNC_NOTIFICATION = 0x5C;
	private static final String SYNC_CHANNEL = "sync";

	/**
	 * Shows text as the sync notification, replacing the one shown before.
	 */
	public static void showSyncNotification(Context context, String text) {
		NotificationManager manager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Without a notification manager nothing is shown.
		if (manager == null) {
			return;
		}
		Notification.Builder builder;
		// From Android O a notification must name a channel; creating the same channel id on each
		// call keeps one channel.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			manager.createNotificationChannel(new NotificationChannel(SYNC_CHANNEL, SYNC_CHANNEL,
					NotificationManager.IMPORTANCE_LOW));
			builder = new Notification.Builder(context, SYNC_CHANNEL);
		} else {
			builder = new Notification.Builder(context);
		}
		Notification notification = builder
				.setSmallIcon(android.R.drawable.stat_notify_sync)
				.setContentTitle(context.getApplicationInfo().loadLabel(context.getPackageManager()))
				.setContentText(text)
				.setAutoCancel(true)
				.build();
		manager.notify(SYNC_NOTIFICATION, notification);
	}
}
