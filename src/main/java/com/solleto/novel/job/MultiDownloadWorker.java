/*
 * Runs a bulk download as a WorkManager job, handing the fetching to MultiFetchDialogForLoop and
 * showing progress in a notification with a cancel button. exec starts a fresh run unless one is
 * still pending. doWork sets a deadline, listens for the cancel broadcast, runs downloadAll, and
 * then either finishes the run or saves the partial result as JSON in preferences. When the
 * deadline passes without a stop, execContinue queues a follow-up run that merges that saved
 * result. isCancelled is polled through ProgressManager, and onFinish removes the notification and
 * receiver when doWork ends.
 */
package com.solleto.novel.job;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.ForegroundInfo;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.OutOfQuotaPolicy;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.SettableFuture;
import com.google.gson.Gson;
import com.solleto.novel.PreferenceValues;
import com.solleto.novel.WebNovelApplication;
import com.solleto.novel.db.DatabaseHelper;
import com.solleto.novel.dialog.ListUpdateDialog;
import com.solleto.novel.dialog.ListUpdateDialogForLoop;
import com.solleto.novel.dialog.MultiFetchDialog;
import com.solleto.novel.dialog.MultiFetchDialogForLoop;
import com.solleto.novel.util.BroadcastUtil;
import com.solleto.novel.util.NotificationHelper;
import com.solleto.novel.util.ProgressManager;
import com.solleto.novel.util.StringUtil;
import com.solleto.novel.util.TimeUtil;

import java.util.ArrayList;
import java.util.Date;

public class MultiDownloadWorker extends Worker {

    private static final String TAG = "MultiDownloadWorker";

    /**
     * doWork cancels the notification with this id and resets the BG_UPD_MSG_NEED_DOWNLOAD flag,
     * because the run performs the download that notice asks for.
     */
    public static final int NOTIFY_ID_NEED_DL = 1201;

    public enum CallFrom {
        NovelList,
        Notification,
    }

    /**
     * Both dates are set at the start of doWork; isTimeout compares against limitTime, so
     * isTimeout and isCancelled must not be called before doWork has assigned it.
     */
    private Date startTime;
    private Date limitTime;

    /**
     * The receiver matches this action and then also checks the NOTIFY_ID extra against notifyId.
     */
    private static final String CANCEL_ACTION = MultiFetchDialogForLoop.RECEIVER_ACTION;
    private static final String UNIQUE_WORK_NAME = "MULTI_DL";

    final String starting = "準備中...";

    ListUpdateDialog listUpdateDialog;
    BroadcastReceiver receiver;

    ProgressManager progressManager;

    int notifyId = MultiFetchDialogForLoop.NOTIFY_ID_LOOP;
    /**
     * The id is one above the progress id, so onFinish can cancel the progress notification
     * without touching the result notification.
     */
    int notifyIdResult = notifyId + 1;
    String title = "ダウンロード";
    CallFrom callFrom;
    boolean isCancelled = false;

    public MultiDownloadWorker(
            Context context,
            WorkerParameters workerParams) {
        super(context, workerParams);
    }

    /**
     * The cancel PendingIntent comes from WorkManager for this work's id, so using it stops the
     * work and makes isStopped true.
     */
    private ForegroundInfo createForegroundInfo(String progress) {
        Context context = getApplicationContext();
        PendingIntent intent = WorkManager.getInstance(context).createCancelPendingIntent(getId());
        Notification noti = NotificationHelper.getNotifyWithCancelBtn(context,
                notifyId, title, progress, CANCEL_ACTION, intent);
        ForegroundInfo foregroundInfo = new ForegroundInfo(notifyId, noti);
        return foregroundInfo;
    }

    public static void exec(Context context) {
        WorkManager manager = WorkManager.getInstance(context);
        // KEEP drops this start while a run or its continuation is pending, and that continuation
        // still has to merge the stored result, so it is not cleared then.
        try {
            // get() blocks until WorkManager answers; if the query fails, the error is only logged
            // and a new run is started anyway.
            for (WorkInfo info : manager.getWorkInfosForUniqueWork(UNIQUE_WORK_NAME).get()) {
                if (!info.getState().isFinished()) {
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // pref clear
        PreferenceValues pref = PreferenceValues.getInstance(context);
        // Clears the partial result of an earlier stopped or timed-out run, so the new run does
        // not merge it.
        pref.setMultiDlResultInfo("");

        Constraints constraints = new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build();

        // Asked for as expedited work, falling back to regular work when out of quota, and only
        // while a network is connected.
        OneTimeWorkRequest workRequest = new OneTimeWorkRequest.Builder(MultiDownloadWorker.class)
                .setExpedited(OutOfQuotaPolicy.RUN_AS_NON_EXPEDITED_WORK_REQUEST)
                .setInputData(new Data.Builder().build())
                .setConstraints(constraints)
                .build();
        manager.enqueueUniqueWork(UNIQUE_WORK_NAME, ExistingWorkPolicy.KEEP, workRequest);

    }

    /**
     * Passed to ProgressManager as the cancel checker. The deadline counts as a cancel, so
     * downloadAll returns in time for doWork to save the result and continue.
     */
    public boolean isCancelled() {
        if(isCancelled) return true;
        if(isStopped()) return true;
        if(isTimeout()) return true;
        return false;
    }

    public boolean isTimeout() {
        Date curDate = new Date();
        if(curDate.after(limitTime)) return true;
        return false;
    }

    /**
     * Returns null when nothing is stored; otherwise it parses the JSON that doWork saved after an
     * earlier stopped or timed-out run.
     */
    private MultiFetchDialogForLoop.ResultInfo getResultInfo() {
        MultiFetchDialogForLoop.ResultInfo resultInfo = null;
        Context context = getApplicationContext();
        PreferenceValues pref = PreferenceValues.getInstance(context);
        String jsonStr = pref.getMultiDlResultInfo();
        if(StringUtil.isNotEmpty(jsonStr)) {
            Gson gson = new Gson();
            resultInfo = gson.fromJson(jsonStr, MultiFetchDialogForLoop.ResultInfo.class);
        }
        return resultInfo;
    }

    /**
     * Called from doWork's outer finally, so it runs after success or an exception. Failure to
     * unregister is only logged, and nulling the receiver makes a second call skip that step.
     */
    private void onFinish() {
        NotificationHelper.cancel(
                getApplicationContext(),
                notifyId
        );
        if(listUpdateDialog != null) {
            listUpdateDialog.setCancel();
        }
        if(receiver != null) {
            Log.d(TAG, "unregister receiver");
            try {
                BroadcastUtil.unregisterReceiver(getApplicationContext(), receiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
            receiver = null;
        }
    }

    @Override
    public void onStopped() {
        Log.d(TAG, "onStopped");
        super.onStopped();
    }

    /**
     * Only a broadcast whose NOTIFY_ID equals notifyId counts; a missing extra reads as -1 and is
     * ignored. A match sets the flag, cancels the progress manager and shows a stopping text in
     * the progress notification.
     */
    private void setReceiver() {
        receiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                Log.d("SDK34", "cancel action ");
                String action = intent.getAction();
                if(action.equals(CANCEL_ACTION)) {
                    int id = intent.getIntExtra("NOTIFY_ID", -1);
                    Log.d("SDK34", "cancel action " + id);
                    if(id == notifyId) {
                        isCancelled = true;
                        if (listUpdateDialog != null) {
                            listUpdateDialog.setCancel();
                        }
                        if (progressManager != null) {
                            progressManager.cancel();
                        }
                        NotificationHelper.notify(
                                context,
                                notifyId,
                                title,
                                "停止中..."
                        );
                    }
                }
            }
        };

        Context context = getApplicationContext();
        IntentFilter filter = new IntentFilter();
        filter.addAction(CANCEL_ACTION);
        BroadcastUtil.registerReceiver(context, receiver, filter);
    }

    private void showResultNotification(String infoText) {
        NotificationHelper.notifyResult(getApplicationContext(), notifyIdResult, title, infoText);
        Log.d(TAG, "notify " + notifyIdResult + " " + infoText);
    }

    /**
     * Does not clear the stored result, so the new run merges it. It is appended to the unique
     * MULTI_DL work because this is called while that work is still running, and KEEP would drop
     * the request.
     */
    public static void execContinue(Context context) {
        Constraints constraints = new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build();

        OneTimeWorkRequest workRequest = new OneTimeWorkRequest.Builder(MultiDownloadWorker.class)
                .setExpedited(OutOfQuotaPolicy.RUN_AS_NON_EXPEDITED_WORK_REQUEST)
                .setInputData(new Data.Builder().build())
                .setConstraints(constraints)
                .build();
        WorkManager manager = WorkManager.getInstance(context);
        manager.enqueueUniqueWork(UNIQUE_WORK_NAME, ExistingWorkPolicy.APPEND_OR_REPLACE, workRequest);
    }

    @NonNull
    @Override
    public Result doWork() {
        try {
            Context context = getApplicationContext();
            Log.d("SDK34", "doWork MultiDownloadWorker");
            startTime = new java.util.Date();
            // Below API 34 the work runs as a foreground service with a limit of 60*60*24*7 =
            // 604800 seconds (seven days). From API 34 it only posts an ordinary notification and
            // stops itself after 60*9 = 540 seconds, continuing in a new run.
            if (Build.VERSION.SDK_INT < 34) {
                Log.d("SDK34", "SDK < 34");
                setForegroundAsync(createForegroundInfo(starting));
                limitTime = TimeUtil.getOffsetDateBySecond(startTime, 60 * 60 * 24 * 7);
            } else {
                Log.d("SDK34", "SDK >= 34");
                NotificationHelper.notifyWithCancelBtn(
                        context,
                        notifyId,
                        title,
                        starting,
                        CANCEL_ACTION
                );
                limitTime = TimeUtil.getOffsetDateBySecond(startTime, 60 * 9);
            }

            // Registered before downloadAll so a cancel tapped during the loop takes effect.
            setReceiver();
            DatabaseHelper dbh = DatabaseHelper.getInstance(context.getApplicationContext());
            SQLiteDatabase db = null;
            try {
                // The database is closed in the finally block through
                // DatabaseHelper.closeInstance, but only when this open succeeded.
                db = dbh.getWritableDatabase();

                progressManager = new ProgressManager(
                        notifyId,
                        CANCEL_ACTION,
                        title
                );
                progressManager.setFtProgress(1, 1);
                // From here on, the loop stops as soon as isCancelled reports true.
                progressManager.setCancelChecker(this::isCancelled);

                PreferenceValues preferenceValues = PreferenceValues.getInstance(context);

                NotificationHelper.cancel(context, NOTIFY_ID_NEED_DL);
                SharedPreferences pref = preferenceValues.getPreferences();
                pref.edit().putBoolean("BG_UPD_MSG_NEED_DOWNLOAD", false).apply();

                boolean noUpdate = preferenceValues.disableUpdateForMulti;

                // The loop runs without a screen, using the application context and the
                // disableUpdateForMulti setting.
                MultiFetchDialogForLoop loopDialog = new MultiFetchDialogForLoop(null, WebNovelApplication.getUA(), new ArrayList(), null, noUpdate, context);
                loopDialog.notifyId = notifyId;
                loopDialog.setProgressManager(progressManager);
                loopDialog.downloadAll();

                // Adds the result saved by an earlier timed-out run, so counts add up across
                // continued runs.
                MultiFetchDialogForLoop.ResultInfo resultInfo = getResultInfo();
                if (resultInfo != null) {
                    loopDialog.mergeResultInfo(resultInfo);
                }

                // Stopped or timed out: the merged result is saved. Only a timeout without a stop
                // queues a continuation. Example on API 34: the deadline passes at 540 seconds,
                // the result is saved, execContinue queues a run, and that run merges it. A stop
                // by WorkManager saves the result but queues nothing. A cancel from the broadcast
                // matches neither case and goes to finishing.
                if (isStopped() || isTimeout()) {
                    MultiFetchDialogForLoop.ResultInfo result = loopDialog.getResultInfo();
                    Gson gson = new Gson();
                    preferenceValues.setMultiDlResultInfo(gson.toJson(result));
                    if(!isStopped() && isTimeout()) {
                        execContinue(context);
                    }
                } else {
                    loopDialog.finishing();

                    // Nothing is left to merge, so the stored result is emptied.
                    preferenceValues.setMultiDlResultInfo("");
                }
            } finally {
                if (db != null) {
                    DatabaseHelper.closeInstance(dbh);
                }
            }
            // Success is returned even after a stop or timeout; a continuation comes from
            // execContinue, not from a retry.
            return Result.success();
        } finally {
            onFinish();
        }
    }

    @NonNull
    @Override
    public ListenableFuture<ForegroundInfo> getForegroundInfoAsync() {
        // Returns the same starting notification whenever WorkManager asks for foreground info for
        // this work.
        SettableFuture<ForegroundInfo> future = SettableFuture.create();
        future.set(createForegroundInfo(starting));
        return future;
    }

}
