/*
 * Schedules up to two daily update checks with AlarmManager at times stored in preferences, and
 * handles each alarm in this IntentService. The alarm targets this service with the slot number (1
 * or 2) as both an extra and the request code, so each slot has its own alarm and cancel can find
 * it. When an alarm fires, onHandleIntent waits a short random delay, queues the update work under
 * the unique name "MultiUpdate", and arms the same slot again for its next time.
 */
package com.solleto.novel.job;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.solleto.novel.PreferenceValues;
import com.solleto.novel.util.DevelopUtil;
import com.solleto.novel.util.PreferenceUtils;
import com.solleto.novel.util.StringUtil;

import java.util.Calendar;
import java.util.Date;

public class NarouUpdateReceiver extends IntentService {

    private static final String TAG = "NarouUpd";
    private static final String KEY_NUM = "num";
    private static final String KEY_TIME = "time";

    public NarouUpdateReceiver() {
        super("NarouUpdateReceiver");
    }

    /**
     * PendingIntent matching ignores extras, so the time 0 does not matter; the request code num
     * picks the slot's alarm.
     */
    public static void cancel(Context context, int num) {
        long taskSchedule = 0;

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pendingIntent = getPendingIntent(context, num, taskSchedule);
        alarmManager.cancel(pendingIntent);
    }

    /**
     * An empty time for a slot cancels that slot's alarm instead of arming it.
     */
    public static void startAlarm(Context context) {
        PreferenceValues pref = PreferenceValues.getInstance(context);
        String time = pref.getNarouCheckTime1();
        if(StringUtil.isNotEmpty(time)) {
            startAlarmOne(context, time, 1, false);
        } else {
            cancel(context, 1);
        }
        time = pref.getNarouCheckTime2();
        if(StringUtil.isNotEmpty(time)) {
            startAlarmOne(context, time, 2, false);
        } else {
            cancel(context, 2);
        }
    }

    /**
     * From API 31, without exact-alarm permission it only logs and returns, so the slot stays
     * unarmed. The alternate setting chooses a plain exact wakeup alarm; otherwise an alarm-clock
     * entry is used.
     */
    private static void startAlarmOne(Context context, String time, int num, boolean tommorow) {
        if(StringUtil.isEmpty(time)) return;
        Date dt = getNextTime(time, tommorow);
        long taskSchedule = dt.getTime();
        Log.d(TAG, "narou check " +num + " " + StringUtil.getDateString(dt.getTime()));

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pendingIntent = getPendingIntent(context, num, taskSchedule);

        SharedPreferences pref = PreferenceUtils.getPreferences(context);
        boolean alt = PreferenceValues.getInstance(context).isEnableAutoUpdateAlt();
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (!alarmManager.canScheduleExactAlarms()) {
                Log.d(TAG, "アラーム権限が無いので自動更新は実行されない");
                return;
            }
        }

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The alternate scheduling setting selects a plain exact wakeup alarm instead of an
            // alarm-clock entry.
            if(alt) {
                alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, taskSchedule, pendingIntent);
            } else {
                AlarmManager.AlarmClockInfo info = new AlarmManager.AlarmClockInfo(taskSchedule, null);
                alarmManager.setAlarmClock(info, pendingIntent);
            }
        } else {
            if(alt) {
                alarmManager.setExact(AlarmManager.RTC_WAKEUP, taskSchedule, pendingIntent);
            } else {
                AlarmManager.AlarmClockInfo info = new AlarmManager.AlarmClockInfo(taskSchedule, null);
                alarmManager.setAlarmClock(info, pendingIntent);
            }
        }
    }

    private static PendingIntent getPendingIntent(Context context, int num, long time) {
        Intent intent = new Intent(context, NarouUpdateReceiver.class);
        intent.putExtra(KEY_NUM, num);
        intent.putExtra(KEY_TIME, time);
        PendingIntent pendingIntent = PendingIntent.getService(context, num, intent, DevelopUtil.getPendingIntentFlag());
        return pendingIntent;
    }

    /**
     * Expects "H:mm". A malformed value throws NumberFormatException or
     * ArrayIndexOutOfBoundsException. The result is today at that minute, or tomorrow if that lies
     * before now (before now plus five minutes when tom is set). Example: at 08:58, "09:00" with
     * tom gives tomorrow 09:00, because 09:00 is before 09:03; without tom it gives today 09:00.
     * The margin stops a re-arm from an alarm that fired early from landing on the same day.
     */
    public static Date getNextTime(String time, boolean tom) {
        String[] aTime = time.split(":");
        int hour = Integer.parseInt(aTime[0]);
        int minute = Integer.parseInt(aTime[1]);

        Calendar cal = Calendar.getInstance();
        if(tom) {
            cal.add(Calendar.MINUTE, 5);
        }
        Calendar taskSchedule = Calendar.getInstance();     //カレンダーインスタンスを取得
        taskSchedule.set(Calendar.HOUR_OF_DAY, hour);
        taskSchedule.set(Calendar.MINUTE, minute);
        taskSchedule.set(Calendar.SECOND, 0);
        taskSchedule.set(Calendar.MILLISECOND, 0);
        if(taskSchedule.before(cal)) {
            taskSchedule.add(Calendar.DATE, 1);
        }

        return taskSchedule.getTime();
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        Log.d(TAG, "onReceive");
        Context context = getApplicationContext();
        if(intent.getExtras() != null) {
            int num = intent.getExtras().getInt(KEY_NUM, 0);
            long time = intent.getExtras().getLong(KEY_TIME, 0);
            // Shifts the start by 0 to 179 seconds. Example: scheduled 09:00:00 with rand 120
            // becomes 09:02:00; if the alarm fires at 09:00:05, the loop waits about 115 seconds.
            int rand = (int) (Math.random() * 180); // 0-179sec
            time += (rand * 1000L);
            long now0 = System.currentTimeMillis();
            if(time - now0 > 60 * 3 * 1000) {
                // 3分以上の設定の場合は無視
                time = now0;
            }
            Log.d(TAG, "delay " + ((time - now0) / 1000) + "sec");
            // Polls once a second on the service's worker thread; a missing time extra reads as 0,
            // which is already past, so there is no wait.
            while(time > System.currentTimeMillis()) {
                DevelopUtil.sleep(1000);
            }
            OneTimeWorkRequest workRequest =
                    UpdateWorker.getRequestForNarouAPI(UpdateWorker.CallFrom.AutoUpdate);
            // KEEP drops this request while an update under the same name is still pending.
            WorkManager.getInstance(context).enqueueUniqueWork(
                    "MultiUpdate",
                    ExistingWorkPolicy.KEEP,
                    workRequest);

            PreferenceValues pref = PreferenceValues.getInstance(context);
            String time_next;
            // Arms the slot again with the five-minute margin; any other num, such as the default
            // 0, is not armed again.
            if(num == 1) {
                time_next = pref.getNarouCheckTime1();
                startAlarmOne(context, time_next, num, true);
            } else if(num == 2) {
                time_next = pref.getNarouCheckTime2();
                startAlarmOne(context, time_next, num, true);
            }

        } else {
            // Without extras no update runs and no alarm is armed again.
            Log.d(TAG, "extras is null");
        }
    }
}
