/*
 * Runs the daily automatic update as an IntentService started by an exact alarm. On each run it
 * first schedules the next day's alarm. It then clears the previous result and progress
 * preferences and enqueues the update as unique work. startAlarm works out the next fire time from
 * the configured hour and minute and the time saved in "PREF_AUTO_UPDATE_TIME". It stores that
 * time and registers it with AlarmManager. stopAlarm cancels the same PendingIntent. LoggerBox
 * keeps the latest job log lines in preferences.
 */
package com.solleto.novel.job;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.SystemClock;
import android.util.Log;
import android.widget.Toast;

import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.solleto.novel.PreferenceValues;
import com.solleto.novel.util.DevelopUtil;
import com.solleto.novel.util.PreferenceUtils;
import com.solleto.novel.util.StringUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * バックグランドで実行される自動更新サービス
 */
public class BackgroundUpdate extends IntentService {
    private static final String TAG = "BackgroundUpdate";
    /**
     * startAlarm and stopAlarm build the PendingIntent with this same code and intent, so the
     * cancel matches the registered alarm.
     */
    private static final int REQUEST_CD = 0;
    private static int NOTIFY_ID = 300;
    public static final String UNIQUE_WORK_NAME = "AutoUpdate";
    public static LoggerBox logger = new LoggerBox();

    /**
     * Set when a run starts.
     */
    private Date jobStart;

    /**
     * ジョブ実行のログ(最新10件)
     */
    public static class LoggerBox {

        final String LOG_KEY = "joblog2";

        final String SEP = "■";

        List<String> log = null;

        /**
         * Splitting an empty stored string yields one empty entry, which then counts toward the
         * ten-line limit.
         */
        private void init(SharedPreferences pref) {
            String stored = pref.getString(LOG_KEY, "");
            // Copied into an ArrayList because the list from Arrays.asList is fixed-size and
            // add/remove would fail.
            log = new ArrayList<>(Arrays.asList(stored.split(SEP)));
        }

        public void add(Context context, String line) {
            Log.d("logger", "add " + line);
            if (StringUtil.isEmpty(line)) {
                return;
            }
            SharedPreferences pref = PreferenceUtils.getPreferences(context);
            if (log == null) {
                init(pref);
            }

            try {
                log.add(line);
                // Drops the oldest entries first; with 11 entries, index 0 is removed once,
                // leaving 10.
                while (log.size() > 10) {
                    log.remove(0);
                }
                // Persists the joined text; any failure is swallowed so logging never breaks the
                // caller.
                pref.edit().putString(LOG_KEY, get(context)).apply();
            } catch (Exception e) {
                // 例外は無視する
            }
        }

        public String get(Context context) {
            if (log == null) {
                init(PreferenceUtils.getPreferences(context));
            }
            // Joins with the same separator that init splits on, so a stored value round-trips.
            return StringUtil.join(log.toArray(new String[0]), SEP);
        }

    }

    public BackgroundUpdate() {
        super("BackgroundUpdate");
    }

    /**
     * 次の実行タイミングをセットする
     *
     * @param context
     * @param nextDay 翌日の処理(自動更新後に次の日のセットするために実行されているか)
     */
    public static String startAlarm(Context context, boolean nextDay, boolean isInit, boolean is5second) {
        // Returns a short status text: the next run time, or why nothing was scheduled.
        android.util.Log.d(TAG, "バックグラウンドジョブ指定: startAlarm");
        PreferenceValues pvalues = PreferenceValues.getInstance(context);
        if (!pvalues.isEnableAutoUpdate()) {
            android.util.Log.d(TAG, "バックグラウンドジョブ指定: 無効");
            stopAlarm(context);
            return "次回無し";
        }

        // Cancels before rescheduling so at most one alarm for this service is pending.
        stopAlarm(context);

        // 前回指定した実行時間を取得
        SharedPreferences pref = pvalues.getPreferences();
        long lastLong = pref.getLong("PREF_AUTO_UPDATE_TIME", -1);
        // isInit ignores the saved time and takes the "nothing saved" branch below.
        if (isInit) {
            lastLong = -1;
        }
        Log.d(TAG, "intent normal");
        // このIntentを指定して自動更新処理を起動させる
        Intent intent = new Intent(context, BackgroundUpdate.class);
        PendingIntent operation = PendingIntent.getService(context, REQUEST_CD, intent, DevelopUtil.getPendingIntentFlag());
        if (operation == null) {
            Toast.makeText(context, "自動更新のスケジュールに失敗しました", Toast.LENGTH_SHORT).show();
            return "自動更新のスケジュールに失敗しました";
        }

        Date now = null;
        Calendar autoUpdate = Calendar.getInstance();
        now = autoUpdate.getTime(); // 現在時間を確認

        // 設定された時刻にする
        autoUpdate.set(Calendar.HOUR_OF_DAY, pvalues.getAutoUpdateHour());
        // Only hour and minute are replaced, so seconds and milliseconds come from now: at
        // 05:12:34 with 06:00 configured, the target is 06:00:34.
        autoUpdate.set(Calendar.MINUTE, pvalues.getAutoUpdateMin());
        Date alarmTime = autoUpdate.getTime(); // アラーム時間

        android.util.Log.d("time", "★now=" + StringUtil.getDateString(now) + " alarm=" + StringUtil.getDateString(alarmTime) + " sa=" + alarmTime.compareTo(now) + " isInit=" + isInit);

        // After a run the alarm always goes to tomorrow at the configured time, e.g. a run at
        // 06:00 schedules 06:00 next day.
        if (nextDay) {
            autoUpdate.add(Calendar.DAY_OF_MONTH, 1); // 翌日
            alarmTime = autoUpdate.getTime();
            android.util.Log.d("time", "★翌日時間指定");

        } else if (lastLong == -1) {
            // 設定されてない場合、時刻を過ぎていれば翌日にする
            if (now.getTime() > alarmTime.getTime()) {
                // With nothing saved and the time passed (now 07:00, configured 06:30), tomorrow
                // 06:30 is used.
                autoUpdate.add(Calendar.DAY_OF_MONTH, 1); // 翌日
                alarmTime = autoUpdate.getTime();
                android.util.Log.d("time", "★翌日時間指定");
            }
        } else {

            // 保存済みの時間を使う
            alarmTime = new Date(lastLong);

            // 保存済みの時間から60分以上過ぎていれば設定時刻にする(時刻を過ぎていれば翌日)
            long kion = now.getTime() - alarmTime.getTime();
            // Within 60 minutes the saved time is kept even if already past, so the alarm fires at
            // once. For example, with 06:30 saved, now 07:10 keeps 06:30, while now 07:30 moves to
            // the configured time rather than the saved one: today's if still ahead, else tomorrow's.
            if (kion >= TimeUnit.MINUTES.toMillis(60)) {
                if (now.getTime() > autoUpdate.getTimeInMillis()) {
                    autoUpdate.add(Calendar.DAY_OF_MONTH, 1); // 翌日
                }
                alarmTime = autoUpdate.getTime();
                android.util.Log.d("time", "★翌日時間指定");
            }
        }

        // The five-second test time overrides every branch above and is saved like a normal time.
        if (is5second) {
            // テスト用
            Calendar cal = Calendar.getInstance();
            cal.add(Calendar.SECOND, 5);
            alarmTime = cal.getTime();
        }

        // The preference is written only when the time differs from what was read.
        if (alarmTime.getTime() != lastLong) {
            pref.edit()
                    .putLong("PREF_AUTO_UPDATE_TIME", alarmTime.getTime())
                    .apply();
        }

        // SDK 指定のdate(ミリ秒)で指定
        AlarmManager alarm = (AlarmManager) context.getSystemService(ALARM_SERVICE);

        // On API 31+ without exact-alarm permission, it returns after cancelling the old alarm and
        // saving the new time, but without registering anything.
        if (Build.VERSION.SDK_INT >= 31 && !alarm.canScheduleExactAlarms()) {
            // Android 12以降で権限が無ければアラーム設定できないので終わり
            Log.d("debug", "アラーム権限が無いので自動更新は実行されない");
            return "アラーム権限無し";
        }

        // 代替のスケジュール方法を使う場合
        boolean flag = pvalues.isEnableAutoUpdateAlt();

        // The alternate mode uses an exact wake-up alarm that may fire in Doze (setExact before
        // API 23); otherwise an alarm clock with no show intent is used.
        if (Build.VERSION.SDK_INT >= 23) {
            if (flag) {
                alarm.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, alarmTime.getTime(), operation);
            } else {
                alarm.setAlarmClock(
                        new AlarmManager.AlarmClockInfo(alarmTime.getTime(), null), operation);
            }
        } else {
            if (flag) {
                alarm.setExact(AlarmManager.RTC_WAKEUP, alarmTime.getTime(), operation);
            } else {
                alarm.setAlarmClock(
                        new AlarmManager.AlarmClockInfo(alarmTime.getTime(), null), operation);
            }
        }
        Log.d(TAG, "★バックグラウンドジョブ指定時間: " + StringUtil.getDateString(alarmTime) + " / now = " + StringUtil.getDateString(now));
        return "次回 " + StringUtil.getDateStringYMDHMS(alarmTime);
    }


    /**
     * すべて停止する
     *
     * @param context
     */
    public static void stopAlarm(Context context) {
        Log.d(TAG, "AutoUpdateストップ");
        Intent intent = new Intent(context, BackgroundUpdate.class);
        // Rebuilt with the same code, intent and flags so it matches the PendingIntent registered
        // by startAlarm.
        PendingIntent operation = PendingIntent.getService(context,
                REQUEST_CD, intent, DevelopUtil.getPendingIntentFlag());
        AlarmManager alarm = (AlarmManager) context.getSystemService(ALARM_SERVICE);

        // Cancels the PendingIntent itself as well as the AlarmManager entry.
        operation.cancel();
        alarm.cancel(operation);
    }

    /**
     * Intentが発行された時
     */
    @Override
    protected void onHandleIntent(Intent intent) {

        final Context context = getApplicationContext();
        jobStart = new Date();
        Log.d(TAG, "バックグラウンドジョブ BackgroundUpdate実行：バックグラウンド処理 開始時間:" + SystemClock.elapsedRealtime());
        // Rescheduling happens before any update work, so tomorrow's alarm exists even if the
        // update never finishes.
        Log.d(TAG, "★AutoUpdate_set_req サービス起動");
        // 翌日の更新時間をセットする
        // 再度このサービスが処理されるようにスケジュールしておく
        Log.d(TAG, startAlarm(context, true, false, false));

        // Clearing the previous result and progress lets the new run's state be read without
        // leftovers.
        PreferenceValues pv = PreferenceValues.getInstance(BackgroundUpdate.this);
        // 前回の結果情報をクリア
        pv.setMultiUpdateResultInfo("");

        // 進捗情報をクリア
        pv.getPreferences().edit().remove("PREF_UPDATE_PROGRESS").apply();

        // 自動更新実行
        OneTimeWorkRequest requestForAutoUpdate = UpdateWorker.getRequestForAutoUpdate();

        // With KEEP, this request is dropped while a "MultiUpdate" work is still pending or
        // running.
        WorkManager.getInstance(getApplicationContext())
                .enqueueUniqueWork("MultiUpdate", ExistingWorkPolicy.KEEP, requestForAutoUpdate);
    }

}
