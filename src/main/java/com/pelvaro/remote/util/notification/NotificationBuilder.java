/*
 * Builds three kinds of remote-control notification (full, media-only and sound-only). Each one
 * pairs a compact RemoteViews layout with an expanded layout that all three share, and the
 * expanded layout is attached only on API 16 and up. Every button fires a PendingIntent that
 * starts a service with a command string. Each public build method creates a tap intent and a
 * dismiss intent, takes common settings from buildMain, attaches its own compact view and builds,
 * and only then attaches the expanded view. Every PendingIntent takes its request code from its
 * notification's id block, and the server status from PreferenceUtil fills the ticker, content
 * info and status texts.
 */
package com.pelvaro.remote.util.notification;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.pelvaro.remote.R;
import com.pelvaro.remote.util.PreferenceUtil;
import com.pelvaro.remote.util.ShortcutUtil;

public class NotificationBuilder {

	/**
	 * These ids are both the NotificationManager ids and the bases for request codes, which add
	 * offsets of +1 to +10. The bases sit far apart so the blocks cannot overlap. For example,
	 * ID_FULL + 10 = 300001991, still far below ID_BIG.
	 */
	public final static int ID_FULL = 300001981;
	/**
	 * ID_MEDIA's block uses offsets +1 to +5 for the five playback buttons and +6 for the dismiss
	 * intent.
	 */
	public final static int ID_MEDIA = 100001981;
	/**
	 * ID_SOUND's block uses +1 to +3 for the volume buttons and +6 for the dismiss intent, so +4
	 * and +5 stay unused.
	 */
	public final static int ID_SOUND = 200001981;

	/**
	 * Lists the ids the build methods' request-code blocks belong to, in the array form
	 * NotificationUtil.cancel(Context, int[]) accepts, so all three can be removed in one call.
	 */
	public final static int[] IDS = { ID_FULL, ID_MEDIA, ID_SOUND };

	/**
	 * Request codes for the expanded view start from ID_BIG + 1. That view is the same for all
	 * three notifications and reuses ID_BIG + 1 to + 9, so building any of them updates the same
	 * nine PendingIntents instead of adding new ones. It is not in IDS, and nothing here posts a
	 * notification under it.
	 */
	private final static int ID_BIG = 1000001981;

	public static Notification buildFull(Context context) {
		// The tap intent is built with -1, as in buildSound, while buildMedia passes 1.
		Intent resultIntent = ShortcutUtil.getNotificationIntent(context, -1);
		// Request code ID_FULL keeps this activity PendingIntent apart from the other
		// notifications' tap intents. FLAG_UPDATE_CURRENT replaces the extras of an existing
		// match, so a rebuilt notification carries the current intent.
		PendingIntent resultPendingIntent = PendingIntent.getActivity(context, ID_FULL, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		// Dismissing the notification starts a service with the "disconnect" command. Offset +10
		// sits above the +1 to +8 used by getFullRemoteViews, so the two cannot clash.
		PendingIntent deletePendingIntent = PendingIntent.getService(context, ID_FULL + 10, ShortcutUtil.getBroadcastCommandIntent(context, "disconnect"),
				PendingIntent.FLAG_UPDATE_CURRENT);

		NotificationCompat.Builder mBuilder = buildMain(context, Notification.PRIORITY_HIGH);

		// With setOngoing(false) the user can swipe the notification away, which is what fires the
		// delete intent. The status string goes into both the ticker and the content info.
		mBuilder.setPriority(Notification.PRIORITY_HIGH).setTicker(context.getString(R.string.app_name) + " " + PreferenceUtil.getServerStatus(context))
				.setContentInfo(PreferenceUtil.getServerStatus(context)).setContent(getFullRemoteViews(context)).setLocalOnly(true).setOngoing(false)
				.setContentIntent(resultPendingIntent).setDeleteIntent(deletePendingIntent);

		// The build has to come before setBigContentView, because the expanded view is assigned to
		// the built Notification's field, not through the builder.
		Notification notification = mBuilder.build();

		// bigContentView exists only from API 16 (JELLY_BEAN), so older devices show just the
		// compact view.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			setBigContentView(context, notification);
		}

		return notification;
	}

	public static Notification buildMedia(Context context) {
		Intent resultIntent = ShortcutUtil.getNotificationIntent(context, 1);
		PendingIntent resultPendingIntent = PendingIntent.getActivity(context, ID_MEDIA, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		// Offset +6 is free because getMediaRemoteViews stops at +5.
		PendingIntent deletePendingIntent = PendingIntent.getService(context, ID_MEDIA + 6, ShortcutUtil.getBroadcastCommandIntent(context, "disconnect"),
				PendingIntent.FLAG_UPDATE_CURRENT);

		// Media uses default priority, while the full and sound notifications use high.
		NotificationCompat.Builder mBuilder = buildMain(context, Notification.PRIORITY_DEFAULT);

		mBuilder.setPriority(Notification.PRIORITY_DEFAULT).setTicker(context.getString(R.string.app_name) + " " + PreferenceUtil.getServerStatus(context))
				.setContentInfo(PreferenceUtil.getServerStatus(context)).setContent(getMediaRemoteViews(context)).setLocalOnly(true).setOngoing(false)
				.setContentIntent(resultPendingIntent).setDeleteIntent(deletePendingIntent);

		Notification notification = mBuilder.build();

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			setBigContentView(context, notification);
		}

		return notification;
	}

	public static Notification buildSound(Context context) {
		Intent resultIntent = ShortcutUtil.getNotificationIntent(context, -1);
		PendingIntent resultPendingIntent = PendingIntent.getActivity(context, ID_SOUND, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		// Offset +6 is used here too; the sound view only takes +1 to +3 from this block.
		PendingIntent deletePendingIntent = PendingIntent.getService(context, ID_SOUND + 6, ShortcutUtil.getBroadcastCommandIntent(context, "disconnect"),
				PendingIntent.FLAG_UPDATE_CURRENT);

		NotificationCompat.Builder mBuilder = buildMain(context, Notification.PRIORITY_HIGH);

		mBuilder.setPriority(Notification.PRIORITY_HIGH).setTicker(context.getString(R.string.app_name) + " " + PreferenceUtil.getServerStatus(context))
				.setContentInfo(PreferenceUtil.getServerStatus(context)).setContent(getSoundRemoteViews(context)).setLocalOnly(true).setOngoing(false)
				.setContentIntent(resultPendingIntent).setDeleteIntent(deletePendingIntent);

		Notification notification = mBuilder.build();

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			setBigContentView(context, notification);
		}

		return notification;
	}

	/**
	 * Compact layout with five playback and three volume buttons, each tied to one command string
	 * and one request code from ID_FULL + 1 to + 8. PendingIntent matching ignores extras, so the
	 * distinct request codes keep the buttons from merging into one PendingIntent if the command
	 * intents differ only in extras.
	 */
	private static RemoteViews getFullRemoteViews(Context context) {
		PendingIntent previousPendingIntent = PendingIntent.getService(context, ID_FULL + 1, ShortcutUtil.getBroadcastCommandSendIntent(context, "media.previous"),
				PendingIntent.FLAG_UPDATE_CURRENT);
		PendingIntent stopPendingIntent = PendingIntent.getService(context, ID_FULL + 2, ShortcutUtil.getBroadcastCommandSendIntent(context, "media.stop"),
				PendingIntent.FLAG_UPDATE_CURRENT);
		PendingIntent pausePendingIntent = PendingIntent.getService(context, ID_FULL + 3, ShortcutUtil.getBroadcastCommandSendIntent(context, "media.pause"),
				PendingIntent.FLAG_UPDATE_CURRENT);
		PendingIntent playPendingIntent = PendingIntent.getService(context, ID_FULL + 4, ShortcutUtil.getBroadcastCommandSendIntent(context, "media.play"),
				PendingIntent.FLAG_UPDATE_CURRENT);
		PendingIntent nextPendingIntent = PendingIntent.getService(context, ID_FULL + 5, ShortcutUtil.getBroadcastCommandSendIntent(context, "media.next"),
				PendingIntent.FLAG_UPDATE_CURRENT);
		PendingIntent volumeDownPendingIntent = PendingIntent.getService(context, ID_FULL + 6, ShortcutUtil.getBroadcastCommandSendIntent(context, "sound.decrease"),
				PendingIntent.FLAG_UPDATE_CURRENT);
		PendingIntent muteVolumePendingIntent = PendingIntent.getService(context, ID_FULL + 7, ShortcutUtil.getBroadcastCommandSendIntent(context, "sound.mute"),
				PendingIntent.FLAG_UPDATE_CURRENT);
		PendingIntent volumeUpPendingIntent = PendingIntent.getService(context, ID_FULL + 8, ShortcutUtil.getBroadcastCommandSendIntent(context, "sound.increase"),
				PendingIntent.FLAG_UPDATE_CURRENT);

		RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.notification_full);

		contentView.setOnClickPendingIntent(R.id.media_previous, previousPendingIntent);
		contentView.setOnClickPendingIntent(R.id.media_stop, stopPendingIntent);
		contentView.setOnClickPendingIntent(R.id.media_pause, pausePendingIntent);
		contentView.setOnClickPendingIntent(R.id.media_play, playPendingIntent);
		contentView.setOnClickPendingIntent(R.id.media_next, nextPendingIntent);
		contentView.setOnClickPendingIntent(R.id.media_volume_down, volumeDownPendingIntent);
		contentView.setOnClickPendingIntent(R.id.media_volume_mute, muteVolumePendingIntent);
		contentView.setOnClickPendingIntent(R.id.media_volume_up, volumeUpPendingIntent);

		// Unlike the other layouts, this title view shows the server status rather than the app
		// name.
		contentView.setTextViewText(R.id.title, PreferenceUtil.getServerStatus(context));

		return contentView;
	}

	/**
	 * Expanded layout with the same eight buttons as the full view plus shutdown at ID_BIG + 9.
	 * The app name is the title and the status goes in a separate view.
	 */
	private static RemoteViews getBigRemoteViews(Context context) {
		PendingIntent previousPendingIntent = PendingIntent.getService(context, ID_BIG + 1, ShortcutUtil.getBroadcastCommandSendIntent(context, "media.previous"),
				PendingIntent.FLAG_UPDATE_CURRENT);
		PendingIntent stopPendingIntent = PendingIntent.getService(context, ID_BIG + 2, ShortcutUtil.getBroadcastCommandSendIntent(context, "media.stop"),
				PendingIntent.FLAG_UPDATE_CURRENT);
		PendingIntent pausePendingIntent = PendingIntent.getService(context, ID_BIG + 3, ShortcutUtil.getBroadcastCommandSendIntent(context, "media.pause"),
				PendingIntent.FLAG_UPDATE_CURRENT);
		PendingIntent playPendingIntent = PendingIntent.getService(context, ID_BIG + 4, ShortcutUtil.getBroadcastCommandSendIntent(context, "media.play"),
				PendingIntent.FLAG_UPDATE_CURRENT);
		PendingIntent nextPendingIntent = PendingIntent.getService(context, ID_BIG + 5, ShortcutUtil.getBroadcastCommandSendIntent(context, "media.next"),
				PendingIntent.FLAG_UPDATE_CURRENT);
		PendingIntent volumeDownPendingIntent = PendingIntent.getService(context, ID_BIG + 6, ShortcutUtil.getBroadcastCommandSendIntent(context, "sound.decrease"),
				PendingIntent.FLAG_UPDATE_CURRENT);
		PendingIntent muteVolumePendingIntent = PendingIntent.getService(context, ID_BIG + 7, ShortcutUtil.getBroadcastCommandSendIntent(context, "sound.mute"),
				PendingIntent.FLAG_UPDATE_CURRENT);
		PendingIntent volumeUpPendingIntent = PendingIntent.getService(context, ID_BIG + 8, ShortcutUtil.getBroadcastCommandSendIntent(context, "sound.increase"),
				PendingIntent.FLAG_UPDATE_CURRENT);
		PendingIntent shutdownPendingIntent = PendingIntent.getService(context, ID_BIG + 9, ShortcutUtil.getBroadcastCommandSendIntent(context, "system.shutdown"),
				PendingIntent.FLAG_UPDATE_CURRENT);

		RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.notification_big);

		contentView.setOnClickPendingIntent(R.id.media_previous, previousPendingIntent);
		contentView.setOnClickPendingIntent(R.id.media_stop, stopPendingIntent);
		contentView.setOnClickPendingIntent(R.id.media_pause, pausePendingIntent);
		contentView.setOnClickPendingIntent(R.id.media_play, playPendingIntent);
		contentView.setOnClickPendingIntent(R.id.media_next, nextPendingIntent);
		contentView.setOnClickPendingIntent(R.id.media_volume_down, volumeDownPendingIntent);
		contentView.setOnClickPendingIntent(R.id.media_volume_mute, muteVolumePendingIntent);
		contentView.setOnClickPendingIntent(R.id.media_volume_up, volumeUpPendingIntent);
		contentView.setOnClickPendingIntent(R.id.shutdown, shutdownPendingIntent);

		contentView.setTextViewText(R.id.title, context.getString(R.string.app_name));
		contentView.setTextViewText(R.id.status, PreferenceUtil.getServerStatus(context));

		return contentView;
	}

	/**
	 * Playback-only layout using offsets +1 to +5 from ID_MEDIA.
	 */
	private static RemoteViews getMediaRemoteViews(Context context) {
		PendingIntent previousPendingIntent = PendingIntent.getService(context, ID_MEDIA + 1, ShortcutUtil.getBroadcastCommandSendIntent(context, "media.previous"),
				PendingIntent.FLAG_UPDATE_CURRENT);
		PendingIntent stopPendingIntent = PendingIntent.getService(context, ID_MEDIA + 2, ShortcutUtil.getBroadcastCommandSendIntent(context, "media.stop"),
				PendingIntent.FLAG_UPDATE_CURRENT);
		PendingIntent pausePendingIntent = PendingIntent.getService(context, ID_MEDIA + 3, ShortcutUtil.getBroadcastCommandSendIntent(context, "media.pause"),
				PendingIntent.FLAG_UPDATE_CURRENT);
		PendingIntent playPendingIntent = PendingIntent.getService(context, ID_MEDIA + 4, ShortcutUtil.getBroadcastCommandSendIntent(context, "media.play"),
				PendingIntent.FLAG_UPDATE_CURRENT);
		PendingIntent nextPendingIntent = PendingIntent.getService(context, ID_MEDIA + 5, ShortcutUtil.getBroadcastCommandSendIntent(context, "media.next"),
				PendingIntent.FLAG_UPDATE_CURRENT);

		RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.notification_media);

		contentView.setOnClickPendingIntent(R.id.media_previous, previousPendingIntent);
		contentView.setOnClickPendingIntent(R.id.media_stop, stopPendingIntent);
		contentView.setOnClickPendingIntent(R.id.media_pause, pausePendingIntent);
		contentView.setOnClickPendingIntent(R.id.media_play, playPendingIntent);
		contentView.setOnClickPendingIntent(R.id.media_next, nextPendingIntent);

		contentView.setTextViewText(R.id.title, context.getString(R.string.app_name));
		contentView.setTextViewText(R.id.status, PreferenceUtil.getServerStatus(context));

		return contentView;
	}

	/**
	 * Volume-only layout using offsets +1 to +3 from ID_SOUND.
	 */
	private static RemoteViews getSoundRemoteViews(Context context) {
		PendingIntent volumeDownPendingIntent = PendingIntent.getService(context, ID_SOUND + 1, ShortcutUtil.getBroadcastCommandSendIntent(context, "sound.decrease"),
				PendingIntent.FLAG_UPDATE_CURRENT);
		PendingIntent muteVolumePendingIntent = PendingIntent.getService(context, ID_SOUND + 2, ShortcutUtil.getBroadcastCommandSendIntent(context, "sound.mute"),
				PendingIntent.FLAG_UPDATE_CURRENT);
		PendingIntent volumeUpPendingIntent = PendingIntent.getService(context, ID_SOUND + 3, ShortcutUtil.getBroadcastCommandSendIntent(context, "sound.increase"),
				PendingIntent.FLAG_UPDATE_CURRENT);

		RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.notification_sound);

		contentView.setOnClickPendingIntent(R.id.media_volume_down, volumeDownPendingIntent);
		contentView.setOnClickPendingIntent(R.id.media_volume_mute, muteVolumePendingIntent);
		contentView.setOnClickPendingIntent(R.id.media_volume_up, volumeUpPendingIntent);

		contentView.setTextViewText(R.id.title, context.getString(R.string.app_name));
		contentView.setTextViewText(R.id.status, PreferenceUtil.getServerStatus(context));

		return contentView;
	}

	/**
	 * With setOnlyAlertOnce, reposting under the same id updates the notification without alerting
	 * again. setAutoCancel(false) keeps it shown after its content is tapped.
	 */
	private static NotificationCompat.Builder buildMain(Context context, int priority) {
		return new NotificationCompat.Builder(context).setPriority(priority).setOnlyAlertOnce(true).setAutoCancel(false)
				.setSmallIcon(R.drawable.ic_stat_remote).setContentTitle(context.getString(R.string.app_name));
	}

	@TargetApi(value = 16)
	private static void setBigContentView(Context context, Notification notification) {
		// Each call builds a fresh RemoteViews, so the status text is current at build time.
		notification.bigContentView = getBigRemoteViews(context);
	}

}
