/*
 * Builds and posts one notification that cancels itself on click, first registering its channel on
 * API 26 and above, where builders need a channel id.
 */
package com.taldavia.ext.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;

public class NotificationUtils {

	private static final String CHANNEL_ID = "hall";

	/**
	 * Posts a notification under tag and id; intent (opened on click) and largeIcon may be null.
	 */
	public static void showNotification(Context context, Intent intent, Bitmap largeIcon, int smallIcon,
			String title, String text, String tag, int id) {
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= 26) {
			// The channel is named after the app label; creating a channel that already exists
			// does not fail, so this runs on every post.
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, context.getApplicationInfo()
					.loadLabel(context.getPackageManager()), NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(context, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(context);
		}
		builder.setSmallIcon(smallIcon).setContentTitle(title).setContentText(text).setAutoCancel(true);
		if (largeIcon != null) {
			builder.setLargeIcon(largeIcon);
		}
		if (intent != null) {
			// The id doubles as the request code, so each id keeps its own PendingIntent, and
			// FLAG_UPDATE_CURRENT puts the new intent's extras into an existing one for a repeated
			// id.
			builder.setContentIntent(PendingIntent.getActivity(context, id, intent,
					PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
		}
		// A call with the same tag and id replaces the notification already shown.
		manager.notify(tag, id, builder.build());
	}
}
