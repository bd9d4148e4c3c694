/*
 * Thin wrappers over the system NotificationManager that post or remove notifications by integer
 * id.
 */
package com.pelvaro.remote.util.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

public class NotificationUtil {

	/**
	 * Calling notify with an id that is already showing replaces that notification in place.
	 */
	public static void send(Context context, Notification notification, int id) {
		NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.notify(id, notification);
	}

	public static void cancel(Context context, int id) {
		NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.cancel(id);
	}

	/**
	 * Cancels each id in turn; the system ignores any id that is not currently shown.
	 */
	public static void cancel(Context context, int[] ids) {
		NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		for (int id : ids) {
			mNotificationManager.cancel(id);
		}
	}

}
