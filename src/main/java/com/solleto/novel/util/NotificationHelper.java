/*
 * Builds and posts the app's notifications on four fixed channels. createChannel prepares those
 * channels on Android 8 and later and should run before anything is posted to them. Each public
 * helper ignores a null id, builds through the private createNotification overload that takes a
 * channel id, and posts through NotificationManagerCompat only when POST_NOTIFICATIONS is granted;
 * the get variants return the built Notification without posting it. Notices from the cancel and
 * no-cancel helpers stay pinned on the process channel, while results, auto-update results with a
 * download button, and important notices can be dismissed.
 */
package com.solleto.novel.util;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.solleto.novel.R;
import com.solleto.novel.job.StartDownloadService;
import com.solleto.novel.ui.EpisodeActivity;
import com.solleto.novel.ui.NovelListActivity;

import java.util.List;

public class NotificationHelper {
	/** 進行状況通知用 (1つだけ) */
	public static final String CHANNEL_ID_PROCESS = "bgproc";
	/** 自動更新で更新された小説通知用 */
	public static final String CHANNEL_ID_RESULT = "result";
	/** 各種結果通知用 */
	public static final String CHANNEL_ID_RESULT2 = "result2";
	/** 重要なお知らせ通知用 */
	public static final String CHANNEL_ID_IMPORTANT = "important";

	public static final String PARAM_NOTIFY_ID = "notifyId";

	/**
	 * Returns at once below API 26, where channels do not exist. Afterwards exactly these four ids
	 * remain; re-creating an existing channel updates its name and description but leaves
	 * importance and the user's other settings as they are.
	 */
	public static void createChannel(Context context) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) { return; }
		NotificationManagerCompat nm = NotificationManagerCompat.from(context);
		// チャンネル一覧取得
		List<NotificationChannel> channels = nm.getNotificationChannels();
		// Every id except the four listed reaches the call below.
		// The four channels are created again later in this method on every run.
		for (NotificationChannel channel : channels) {
			String id = channel.getId();
			Log.d("channel", "id = " + id);
			if (id.equals(CHANNEL_ID_PROCESS) || id.equals(CHANNEL_ID_RESULT)
				|| id.equals(CHANNEL_ID_RESULT2) || id.equals(CHANNEL_ID_IMPORTANT)) {
				continue;
			}
			// 不要なチャンネルを削除
			nm.deleteNotificationChannel(id);
		}

		// 進行状況
		NotificationChannel ch = new NotificationChannel(CHANNEL_ID_PROCESS, "\u5168\u822c",
				NotificationManager.IMPORTANCE_LOW);
		// The three low-importance channels share one silent setup: no vibration, lights or badge,
		// with full content shown on the lock screen.
		ch.setDescription("\u5404\u7a2e\u9032\u884c\u72b6\u6cc1");
		ch.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
		ch.enableVibration(false);
		ch.setShowBadge(false);
		ch.enableLights(false);

		NotificationChannel ch2 = new NotificationChannel(CHANNEL_ID_RESULT2, "\u51e6\u7406\u7d50\u679c",
				NotificationManager.IMPORTANCE_LOW);
		ch2.setDescription("\u51e6\u7406\u7d50\u679c\uff08\u81ea\u52d5\u66f4\u65b0\u4ee5\u5916\uff09");
		ch2.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
		ch2.enableVibration(false);
		ch2.setShowBadge(false);
		ch2.enableLights(false);

		NotificationChannel ch3 = new NotificationChannel(CHANNEL_ID_RESULT, "\u81ea\u52d5\u66f4\u65b0\u7d50\u679c",
				NotificationManager.IMPORTANCE_LOW);
		ch3.setDescription("\u81ea\u52d5\u66f4\u65b0\u306e\u51e6\u7406\u7d50\u679c");
		ch3.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
		ch3.enableVibration(false);
		ch3.setShowBadge(false);
		ch3.enableLights(false);

        // Only this channel uses default importance, so its notices can make sound, and it also
        // turns on vibration, lights and the app badge.
        NotificationChannel im = new NotificationChannel(CHANNEL_ID_IMPORTANT, "\u91cd\u8981\u306a\u304a\u77e5\u3089\u305b",
                NotificationManager.IMPORTANCE_DEFAULT);
        im.setDescription("\u904b\u55b6\u306b\u95a2\u308f\u308b\u91cd\u8981\u306a\u304a\u77e5\u3089\u305b\u7b49");
        im.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        im.enableVibration(true);
        im.enableLights(true);
        im.setShowBadge(true);

        nm.createNotificationChannel(im);
		nm.createNotificationChannel(ch);
		nm.createNotificationChannel(ch3);
		nm.createNotificationChannel(ch2);
	}

	/**
	 * フォアグランドサービス用の通知を生成する。
	 */
	public static Notification createForegroundServiceNotification(Context context,
			int notifyId, String tickerText, String contentTitle, String contentText, PendingIntent cancelPendingIntent, boolean contextIntent) {
		// tickerText becomes the title and contentTitle the body; BigTextStyle repeats the body so
		// it can expand beyond one line.
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID_PROCESS) //
				.setContentTitle(tickerText).setContentText(contentTitle).setStyle(new NotificationCompat.BigTextStyle().bigText(contentTitle))
				.setColor(ContextCompat.getColor(context, R.color.launcher_color)).setSmallIcon(R.drawable.ic_notify_app_v3);

		// Tapping opens EpisodeActivity, and SINGLE_TOP reuses it if it is already on top. Request
		// code 1 is also used for the list-screen intent, but the two PendingIntents stay apart
		// because their target classes differ.
		if (contextIntent) {
			builder.setContentIntent(
					PendingIntent.getActivity(context, 1,
							new Intent(context, EpisodeActivity.class).setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP),
							DevelopUtil.getPendingIntentFlag()));
		}
		// Ongoing without auto-cancel, so the user cannot swipe it away while the service it
		// belongs to is running.
		return builder //
				.setAutoCancel(false) //
				.setOngoing(true) //
				.build();
	}

	/**
	 * With no PendingIntent from the caller, a broadcast limited to this package is built carrying
	 * the action and the id under NOTIFY_ID. Extras take no part in PendingIntent matching, so
	 * buttons with the same action and request code 0 share one PendingIntent, and the flags from
	 * DevelopUtil decide which id it ends up carrying.
	 */
	private static void addCancelButton(Context context, NotificationCompat.Builder builder,
		int notifyId, PendingIntent cancelPendingIntent, String action) {
		if (cancelPendingIntent == null) {
			Intent cancel = new Intent();
			cancel.setPackage(context.getPackageName());
			cancel.setAction(action);
			cancel.putExtra("NOTIFY_ID", notifyId);
			cancelPendingIntent = PendingIntent.getBroadcast(context, 0, cancel,
				DevelopUtil.getPendingIntentFlag());
		}
		builder.addAction(new NotificationCompat.Action(R.drawable.ic_notify_cancel, "\u51e6\u7406\u3092\u4e2d\u6b62\u3059\u308b", cancelPendingIntent));
	}

	/**
	 * The button starts StartDownloadService through a service PendingIntent with request code 0.
	 */
	private static void addDownloadButton(Context context, NotificationCompat.Builder builder,
		int notifyId) {
		Intent intent = new Intent(context, StartDownloadService.class);
		intent.setPackage(context.getPackageName());
		PendingIntent startDownloadPendingIntent = PendingIntent.getService(context, 0, intent,
			DevelopUtil.getPendingIntentFlag());
		builder.addAction(
			new NotificationCompat.Action(R.drawable.ic_notify_download, "\u30c0\u30a6\u30f3\u30ed\u30fc\u30c9\u3059\u308b", startDownloadPendingIntent));
		Log.d("StartDownloadService", "DLBTN:notifyId:" + notifyId);
	}

	/**
	 * Shortcut for the process channel.
	 */
	private static Notification createNotification(Context context,
		int notifyId, String tickerText, String contentText, String cancelAction,
		PendingIntent cancelPendingIntent, boolean ongoing, boolean contentIntent, boolean withDownloadBtn) {
		return createNotification(context, notifyId, tickerText, contentText, cancelAction, cancelPendingIntent, ongoing, contentIntent, withDownloadBtn, CHANNEL_ID_PROCESS);
	}

	/**
	 * Shortcut for the general result channel, used by notifyResult.
	 */
	private static Notification createResultNotification(Context context,
		int notifyId, String tickerText, String contentText, String cancelAction,
		PendingIntent cancelPendingIntent, boolean ongoing, boolean contentIntent, boolean withDownloadBtn) {
		return createNotification(context, notifyId, tickerText, contentText, cancelAction, cancelPendingIntent, ongoing, contentIntent, withDownloadBtn, CHANNEL_ID_RESULT2);
	}

	/**
	 * Shared builder behind every helper except the foreground-service one: title, body and
	 * expanded body are set first, then the tap target, then the dismiss behaviour, then the
	 * optional buttons in a fixed order, cancel before download.
	 */
	private static Notification createNotification(Context context,
		int notifyId, String tickerText, String contentText, String cancelAction,
		PendingIntent cancelPendingIntent, boolean ongoing, boolean contentIntent, boolean withDownloadBtn, String channelId) {

		NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId) //
			.setContentTitle(tickerText).setContentText(contentText).setStyle(new NotificationCompat.BigTextStyle().bigText(contentText))
			.setColor(ContextCompat.getColor(context, R.color.launcher_color)).setSmallIcon(R.drawable.ic_notify_app_v3);

		// Tapping opens NovelListActivity, reusing it when it is already on top.
		if (contentIntent) {
			builder.setContentIntent(
				PendingIntent.getActivity(context, 1,
					new Intent(context, NovelListActivity.class).setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP),
					DevelopUtil.getPendingIntentFlag()
				));
		}

		// ongoing pins the notification; otherwise auto-cancel removes it once the user taps it.
		if (ongoing) {
			builder //
				.setAutoCancel(false) //
				.setOngoing(true) //
			;
		} else {
			builder //
				.setAutoCancel(true) //
			;
		}

		// The cancel button depends only on cancelAction: a PendingIntent passed with a null
		// action is never attached.
		if (cancelAction != null) {
			addCancelButton(context, builder, notifyId, cancelPendingIntent,
				cancelAction);
		}

		if (withDownloadBtn) {
			addDownloadButton(context, builder, notifyId);
		}

		return builder.build();
	}

	/**
	 * Returns null for a null id and otherwise a pinned notification with a cancel button and no
	 * tap target; a null cancelPendingIntent makes the button send the package broadcast built in
	 * addCancelButton.
	 */
	public static Notification getNotifyWithCancelBtn(Context context, Integer notifyId, String tickerText,
                                                      String contentText, String cancelAction, PendingIntent cancelPendingIntent) {
        if (notifyId == null) {
            return null;
        }
        Log.d("debug", "notify:" + notifyId + ":" + tickerText + ":" + contentText);
		return createNotification(context, notifyId, tickerText, contentText, cancelAction,
			cancelPendingIntent, true, false, false);
	}

	/**
	 * Always passes a null PendingIntent, so the cancel button here always sends the broadcast
	 * carrying cancelAction and the id.
	 */
	public static void notifyWithCancelBtn(Context context, Integer notifyId, String tickerText,
                                           String contentText, String cancelAction) {
		if (notifyId == null) {
			return;
		}
		Notification notification = getNotifyWithCancelBtn(context, notifyId, tickerText, contentText,
			cancelAction, null);
		notify(context, notifyId, notification);
	}

	/**
	 * Same pinned progress form as the cancel variant, but with no buttons; null for a null id.
	 */
	public static Notification getNotifyNoCancel(Context context, Integer notifyId, String tickerText,
                                                 String contentText) {
		if (notifyId == null) {
			return null;
		}
		Log.d("debug", "notify:" + notifyId + ":" + tickerText + ":" + contentText);
		return createNotification(context, notifyId, tickerText, contentText, null, null, true, false, false);
	}

	/**
	 * Builds via getNotifyNoCancel and posts through the permission-checked notify overload.
	 */
	public static void notifyNoCancel(Context context, Integer notifyId, String tickerText,
                                      String contentText) {
		if (notifyId == null) {
			return;
		}
		Notification notification = getNotifyNoCancel(context, notifyId, tickerText, contentText);
		notify(context, notifyId, notification);
	}

	/**
	 * Dismissable process-channel notice that opens the novel list when tapped; with the
	 * permission missing it is built and then dropped without any error to the caller.
	 */
	public static void notify(Context context, Integer notifyId, String tickerText,
                              String contentText) {
		if (notifyId == null) {
			return;
		}
		Notification notification = createNotification(context, notifyId, tickerText, contentText,
			null, null, false, true, false);
		if(ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
			return;
		}
		NotificationManagerCompat.from(context).notify(notifyId, notification);
	}

	/**
	 * Posts on the important channel; unlike the other helpers it checks the permission before
	 * building.
	 */
	public static void notifyImportant(Context context, Integer notifyId, String tickerText,
									   String contentText) {
		if (notifyId == null) {
			return;
		}
		if(ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
			return;
		}
		Notification notification = createNotification(context, notifyId, tickerText, contentText,
				null, null, false, true, false, CHANNEL_ID_IMPORTANT);

		NotificationManagerCompat.from(context).notify(notifyId, notification);
	}

	/**
	 * Posts a dismissable notice on the general result channel that opens the novel list; a denied
	 * permission is only logged.
	 */
	public static void notifyResult(Context context, Integer notifyId, String tickerText,
                                    String contentText) {
        if (notifyId == null) {
            return;
        }
		Notification notification = createResultNotification(context, notifyId, tickerText, contentText,
				null, null, false, true, false);
		if(ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
			Log.d("debug", "notify permission error:" + notifyId + ":" + tickerText + ":" + contentText);
			return;
		}
		NotificationManagerCompat.from(context).notify(notifyId, notification);
    }

	/**
	 * Posts on the auto-update result channel with a download button alongside the
	 * tap-to-open-list action.
	 */
	public static void notifyWithDownloadBtn(Context context, Integer notifyId, String tickerText,
                                             String contentText) {
		if (notifyId == null) {
			return;
		}
		Notification notification = createNotification(context, notifyId, tickerText, contentText,
			null, null, false, true, true, CHANNEL_ID_RESULT);
		if(ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
			return;
		}
		NotificationManagerCompat.from(context).notify(notifyId, notification);
	}

	/**
	 * Single permission gate for notifications built elsewhere; when POST_NOTIFICATIONS is not
	 * granted the call does nothing.
	 */
	public static void notify(Context context, int notifyId, Notification notification) {
		if(ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
			return;
		}
		NotificationManagerCompat.from(context).notify(notifyId, notification);
	}

	/**
	 * Removes the notification with this id if it is shown; a null id does nothing.
	 */
	public static void cancel(Context context, Integer notifyId) {
        if (notifyId == null) {
            return;
        }
        NotificationManagerCompat.from(context).cancel(notifyId);
    }
}
