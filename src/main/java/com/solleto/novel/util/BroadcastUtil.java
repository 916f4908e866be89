package com.solleto.novel.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

/**
 * Broadcasts between the workers, services and screens of this app. They are real broadcasts kept
 * to this package, because the cancel buttons of the notifications also send theirs through the
 * system (NotificationHelper).
 */
public class BroadcastUtil {
    public static final String EXTRA_TEXT = "com.solleto.novel.TEXT";
    public static final String EXTRA_FT_ID = "com.solleto.novel.FT_ID";
    public static final String EXTRA_RESULT_CD = "com.solleto.novel.RESULT_CD";

    public static void send(Context context, Intent intent) {
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    public static void sendResult(Context context, String action, String message) {
        Intent intent = new Intent(action);
        intent.putExtra(EXTRA_TEXT, message);
        send(context, intent);
    }

    /**
     * The result of a registration, as FetchActivity.UpdateReceiver reads it.
     */
    public static void sendRegistResult(Context context, String action, String message, long ftId, int resultCd) {
        Intent intent = new Intent(action);
        intent.putExtra(EXTRA_TEXT, message);
        intent.putExtra(EXTRA_FT_ID, ftId);
        intent.putExtra(EXTRA_RESULT_CD, resultCd);
        send(context, intent);
    }

    /**
     * Only this app's own broadcasts reach the receiver.
     */
    public static void registerReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }

    public static void unregisterReceiver(Context context, BroadcastReceiver receiver) {
        context.unregisterReceiver(receiver);
    }
}
