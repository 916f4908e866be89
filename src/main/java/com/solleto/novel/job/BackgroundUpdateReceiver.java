/*
 * Rebuilds the automatic-update alarms when a broadcast arrives, and offers static helpers to
 * cancel or start them. onReceive ignores a package-replaced broadcast that names another package.
 * For every other broadcast it cancels the alarms, resets the schedule preferences and schedules
 * again. startAlarmAll starts or stops the BackgroundUpdate alarm according to the auto-update
 * setting. It always sets the NarouUpdateReceiver alarm too.
 */
package com.solleto.novel.job;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.solleto.novel.PreferenceValues;

/**
 * 自動更新のアラームを再設定するReceiver
 */
public class BackgroundUpdateReceiver extends BroadcastReceiver {
    private static String TAG = "BackgroundUpdateReceiver";

    /**
     * 更新系のJobをすべてキャンセルする
     */
    public static void cancelAll(Context context) {
        // Any failure is reported to Crashlytics instead of being thrown to the caller.
        try {
            BackgroundUpdate.stopAlarm(context);
            Log.d(TAG, "ジョブ全部消す");
            // 再開用のタイマをDBから消す
            PreferenceValues pv = PreferenceValues.getInstance(context);
            // -1 marks both the schedule time and the last auto-update as unset; saveAll persists
            // the change.
            pv.setScheduleTime(-1);
            pv.setLastAutoUpdate(-1);
            pv.saveAll();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * 自動更新のJobをキャンセルする
     */
    public static void cancelAutoUpdate(Context context, PreferenceValues pvalues) {
        // Only the BackgroundUpdate alarm is cancelled; no preference is changed.
        BackgroundUpdate.stopAlarm(context);
    }

    /**
     * すべて指定する
     *
     * @param context
     */
    public static void startAlarmAll(Context context) {
        // Normal scheduling: today's or saved time, no test delay.
        startAlarmAll(context, false, false);
    }

    /**
     * 5秒後に自動更新する(テスト用)
     *
     * @param context
     */
    public static void startAlarmAllTest(Context context) {
        // Passes isTest, which becomes startAlarm's five-second flag.
        startAlarmAll(context, false, true);
    }


    /**
     * アラームをすべて消してから再設定する
     *
     * @param context
     * @param intent
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "★onReceive");
        if ("android.intent.action.PACKAGE_REPLACED".equals(intent.getAction())) {
            // アップデート時のBroadcastReceive
            String packageName = intent.getDataString();
            // The data string has the form "package:<name>"; a missing data string falls through
            // to rescheduling.
            if (packageName != null && !packageName.equals("package:" + context.getPackageName())) {
                Log.d(TAG, "★onReceive > cancel");
                return;
            }
        }
        // Cancelling first clears the stored schedule values before new alarms are set.
        cancelAll(context);
        startAlarmAll(context);
    }

    /**
     * 自動更新情報を起動
     * - 定期的に自動更新処理が行われる。
     *
     * @param context
     */
    public static void startAlarmAll(Context context, boolean nextDay, boolean isTest) {
        // startAlarm repeats the enabled check itself; whichever branch runs, the
        // NarouUpdateReceiver alarm is still set afterwards.
        PreferenceValues pref = PreferenceValues.getInstance(context);
        if (!pref.isEnableAutoUpdate()) {
            BackgroundUpdate.stopAlarm(context);
        } else {
            BackgroundUpdate.startAlarm(context, nextDay, false, isTest);
        }
        // なろう側の更新アラームも設定
        NarouUpdateReceiver.startAlarm(context);
    }
}
