/*
 * Runs one background download for a single fetch target, driven by the target id, caller name and
 * target type in its input data. doWork sets a time limit, registers a cancel receiver and loads
 * the target. It then either downloads only updated episodes (type 1), does that and then a full
 * download through ListUpdateDialog.doDownload (type 2), or does the full download alone (type 0).
 * Cancel, stop and timeout all feed isCancelled, which ProgressManager polls to end its loops. On
 * stop or timeout the partial result is saved as JSON in preferences. On timeout only,
 * execContinue enqueues a new request with the same input, and that run merges the saved result.
 * onFinish runs on every exit to clear the progress notification and the receiver.
 */
package com.solleto.novel.job;

import android.accounts.NetworkErrorException;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.ForegroundInfo;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.OutOfQuotaPolicy;
import androidx.work.WorkManager;
import androidx.work.WorkRequest;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.SettableFuture;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.solleto.novel.PreferenceValues;
import com.solleto.novel.WebNovelApplication;
import com.solleto.novel.db.DatabaseHelper;
import com.solleto.novel.db.Episode;
import com.solleto.novel.db.FetchTarget;
import com.solleto.novel.dialog.ListUpdateDialog;
import com.solleto.novel.dialog.ListUpdateDialogForLoop;
import com.solleto.novel.dialog.MultiFetchDialog;
import com.solleto.novel.logic.Fetch;
import com.solleto.novel.ui.EpisodeListActivity;
import com.solleto.novel.util.BroadcastUtil;
import com.solleto.novel.util.DevelopUtil;
import com.solleto.novel.util.NotificationHelper;
import com.solleto.novel.util.ProgressManager;
import com.solleto.novel.util.StringUtil;
import com.solleto.novel.util.TimeUtil;

import java.util.ArrayList;
import java.util.Date;
import lombok.SneakyThrows;

public class DownloadWorker extends Worker {
    private static final String TAG = "DownloadWorker";

    /**
     * Input data keys, shared by the static request builders and execContinue so a continuation
     * run reads the same values.
     */
    static final String PARAM_FT_ID = "FT_ID";
    static final String PARAM_CALL_FROM = "CALL_FROM";
    static final String PARAM_TARGET_TYPE = "TARGET_TYPE";
    /**
     * Serves both as the action given to the notification's cancel button and as the filter of the
     * receiver set up in setReceiver.
     */
    private static final String CANCEL_ACTION = "com.solleto.novel.CANCEL_DL";
    private static final String PROGRESS = "PROGRESS";

    /**
     * Stays -1 when the input lacks the key, which doWork treats as invalid input.
     */
    long ftId;
    String callFromName;
    CallFrom callFrom;
    /**
     * 0 means full download only, 1 means updated episodes only with an in-app broadcast as the
     * result, and 2 means updated episodes and then a full download, with the count of the first
     * pass added to the message.
     */
    int targetType;
    final String starting = "準備中...";
    FetchTarget ft;
    int notifyId = MultiFetchDialog.NOTIFY_ID;
    /**
     * Kept one above the progress id so the result notification is not removed when onFinish
     * cancels notifyId.
     */
    int notifyIdResult = notifyId + 1;
    ListUpdateDialog listUpdateDialog;
    String title = "ダウンロード";
    ProgressManager progressManager;
    /**
     * Set only by the receiver, when a cancel broadcast carries this worker's notifyId.
     */
    boolean isCancelled = false;

    BroadcastReceiver receiver;
    private Date startTime;
    /**
     * Set at the start of doWork, before setReceiver or any progress loop can call isTimeout.
     */
    private Date limitTime;

    public DownloadWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    /**
     * The notification carries two cancel paths: a WorkManager PendingIntent that cancels this
     * work id, and CANCEL_ACTION for the worker's own receiver.
     */
    private ForegroundInfo createForegroundInfo(String progress) {
        Context context = getApplicationContext();
        // This PendingIntent can be used to cancel the worker
        PendingIntent intent = WorkManager.getInstance(context)
                .createCancelPendingIntent(getId());
        Notification notification = NotificationHelper.getNotifyWithCancelBtn(context, notifyId, title,
                progress, CANCEL_ACTION, intent);
        return new ForegroundInfo(notifyId, notification);
    }

    /*
     * 更新のみDL(BG)
     */
    @SneakyThrows
    public static int downloadUpdatedEp(Context context, SQLiteDatabase db,
            ProgressManager progressManager, FetchTarget ft) throws NetworkErrorException {
        // Walks the updated episodes in order, fetching each one synchronously and stopping early
        // once the progress manager reports a cancel. For example, with 5 updated episodes and a
        // cancel after the third, it returns 3. Progress is reported before each fetch, so it
        // shows the count already finished. A read episode gets is_updated 2 and an unread one
        // gets 0, and each is saved right after its fetch. @SneakyThrows lets checked exceptions
        // from the fetch escape to the caller.
        ArrayList<Episode> upEpList = Episode.findAllUpdatedEp(db, ft.id);
        int total = upEpList.size();
        int downloadCount = 0;
        for (Episode ep : upEpList) {
            if (progressManager.isCanceled()) {
                break;
            }

            progressManager.notifyDownload(context, downloadCount, total);
            Fetch.fetchPageSync(db, ep, WebNovelApplication.getUA(), context);
            if (ep.is_read == 1) {
                ep.is_updated = 2;
            } else {
                ep.is_updated = 0;
            }
            ep.update(db);
            downloadCount++;
        }
        return downloadCount;
    }

    /**
     * Carries the error log and revision-download count from one run to its timeout continuation,
     * through preferences as JSON.
     */
    public static class ResultInfo {
        public String errorLogMsg = "";
        public int kaikoCnt;
    }

    /**
     * Returns the result saved by an earlier stopped or timed-out run. It returns null when none
     * is stored, including after a normal finish clears the value to an empty string.
     */
    private DownloadWorker.ResultInfo getResultInfo() {
        PreferenceValues pref = PreferenceValues.getInstance(getApplicationContext());
        String selJson = pref.getDlResultInfo();
        if (StringUtil.isNotEmpty(selJson)) {
            Gson gson = new Gson();
            DownloadWorker.ResultInfo info = gson.fromJson(selJson, ResultInfo.class);
            return info;
        }
        return null;
    }

    @Override
    public Result doWork() {
        try {
            Context context = getApplicationContext();

            startTime = new Date();
            // Below SDK 34 the work runs in the foreground with a 604800-second (7-day) limit.
            // From 34 on, it posts a plain notification and allows 540 seconds, after which it
            // saves its state and re-enqueues itself.
            if(Build.VERSION.SDK_INT < 34) {
                Log.d("SDK34", "SDK < 34");
                //7日制限
                setForegroundAsync(createForegroundInfo(starting));
                limitTime = TimeUtil.getOffsetDateBySecond(startTime, 604800L);
            } else {
                Log.d("SDK34", "SDK >= 34");
                //9分制限とする
                NotificationHelper.notifyWithCancelBtn(context, notifyId, title, starting, CANCEL_ACTION);
                limitTime = TimeUtil.getOffsetDateBySecond(startTime, 540L);
            }

            // Registered before the input checks, so the early returns below still reach onFinish,
            // which unregisters it.
            setReceiver();
            Data data = getInputData();
            ftId = data.getLong(PARAM_FT_ID, -1);
            callFromName = data.getString(PARAM_CALL_FROM);
            // Bad input ends with success rather than failure, so WorkManager does not retry a
            // request that cannot succeed.
            if (ftId == -1 || callFromName == null) {
                showResultNotification("パラメータが不正です");
                return Result.success();
            }
            // valueOf throws IllegalArgumentException for a name that is not a CallFrom constant.
            callFrom = CallFrom.valueOf(callFromName);
            int updatedCount = 0;
            targetType = data.getInt(PARAM_TARGET_TYPE, 0);

            DatabaseHelper helper = DatabaseHelper.getInstance(context.getApplicationContext());
            SQLiteDatabase db = null;
            try {
                db = helper.getWritableDatabase();
                ft = FetchTarget.findById(db, ftId);
                if (ft == null) {
                    showResultNotification("データが見つかりません");
                    return Result.success();
                }

                // A single target, so progress is fixed at 1 of 1. The cancel checker ties every
                // progress loop to isCancelled.
                progressManager = new ProgressManager(notifyId, CANCEL_ACTION, title);
                progressManager.setFtProgress(1, 1);
                progressManager.setFtTitle(ft.getTitle());
                progressManager.setCancelChecker(this::isCancelled);

                PreferenceValues pref = PreferenceValues.getInstance(context);
                // The dialog object performs the full download and reports through the same
                // notification id and progress manager as this worker.
                listUpdateDialog = new ListUpdateDialog(null, WebNovelApplication.getUA(), ft, context, true);
                listUpdateDialog.notifyId = notifyId;
                listUpdateDialog.isSingleTarget = true;
                listUpdateDialog.setProgressManager(progressManager);
                // Types 1 and 2 first fetch updated episodes. Any exception here is recorded,
                // broadcast as an error message and ends the run with success.
                if (targetType != 0) {
                    try {
                        updatedCount = downloadUpdatedEp(context, db, progressManager, ft);
                    } catch (Exception e) {
                        e.printStackTrace();
                        FirebaseCrashlytics.getInstance().recordException(e);
                        BroadcastUtil.sendResult(context, "com.solleto.novel.UPD_FETCH"
                                , "エラーが発生しました");
                        return Result.success();
                    }
                }

                int res;

                // Doing work.
                if (targetType == 1) {
                    // Type 1 ends here and only broadcasts, so no result notification is shown.
                    if (updatedCount > 0) {
                        BroadcastUtil.sendResult(context, "com.solleto.novel.UPD_FETCH"
                                , "完了しました");
                    } else {
                        BroadcastUtil.sendResult(context, "com.solleto.novel.UPD_FETCH"
                                , "対象がありませんでした");
                    }
                    return Result.success(); //通知しない
                } else {
                    String notification_title = "ダウンロード " + ft.getTitle();
                    res = listUpdateDialog.doDownload(db, ft, notification_title);
                }
                Log.d(TAG, "res = " + res);

                DevelopUtil.refreshDownloadCount(context, db);

                // Adds a previous timed-out run's result to this one. For example, 4 revisions
                // downloaded earlier plus 2 now gives updatedCount 6.
                DownloadWorker.ResultInfo logInfo = getResultInfo();
                if (logInfo != null) {
                    listUpdateDialog.mergeResultInfo(logInfo);
                    updatedCount += logInfo.kaikoCnt;
                }
                String statusMsg = listUpdateDialog.errorLogMsg;
                // Both a stop and a timeout save the accumulated log and count. Only a timeout
                // without a stop enqueues a continuation; a WorkManager cancel makes isStopped
                // true, so none is enqueued.
                if (isStopped() || isTimeout()) {
                    ResultInfo info = new ResultInfo();
                    info.errorLogMsg = statusMsg;
                    info.kaikoCnt = updatedCount;
                    Gson gson = new Gson();
                    String json = gson.toJson(info);
                    pref.setDlResultInfo(json);
                    if (!isStopped() && isTimeout()) {
                        //タイムアウトの場合のみ継続処理する
                        execContinue(context);
                    }
                    return Result.success();
                }

                String mergeMsg;
                // An error log takes priority. Otherwise, a res other than 0 or 4 leaves the
                // message empty so nothing is shown; any other res reports completion.
                if (StringUtil.isNotEmpty(statusMsg)) {
                    mergeMsg = statusMsg;
                } else if (res != 0 && res != 4) {
                    mergeMsg = "";
                } else {
                    mergeMsg = "完了しました";
                }
                // For example, 3 revised episodes add a line with the count 3 to the message.
                if (targetType == 2 && updatedCount > 0) {
                    mergeMsg += "\n(改稿DL " + updatedCount + "件)";
                }
                if (StringUtil.isNotEmpty(mergeMsg)) {
                    // Broadcasts in the app only when the run came from the episode list and that
                    // screen is showing; otherwise it posts a notification.
                    if (CallFrom.EpisodeList.equals(callFrom) && EpisodeListActivity.isShowing) {
                        BroadcastUtil.sendResult(context, "com.solleto.novel.UPD_FETCH", mergeMsg);
                    } else {
                        showResultNotification(mergeMsg);
                    }
                }
                //処理完了
                pref.setDlResultInfo("");
                return Result.success();
            } finally {
                if (db != null) {
                    DatabaseHelper.closeInstance(helper);
                }
            }
        } finally {
            // Runs after every return and exception, including the early parameter and lookup
            // failures.
            onFinish();
        }
    }

    private void onFinish() {
        // Only the progress notification is removed; results posted with notifyIdResult remain.
        NotificationHelper.cancel(getApplicationContext(), notifyId);
        if (listUpdateDialog != null) {
            listUpdateDialog.setCancel();
        }
        if (receiver != null) {
            Log.d(TAG, "unregister receiver");
            try {
                BroadcastUtil.unregisterReceiver(getApplicationContext(), receiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Cleared so that a second call does not try to unregister the same receiver again.
            receiver = null;
        }
        ListUpdateDialogForLoop.destroyBeginMultiUpdate();
    }

    /**
     * The continuation starts doWork from the top with the same three inputs, so for type 2 the
     * updated-episode pass runs again before doDownload. It picks up the saved ResultInfo through
     * getResultInfo.
     */
    public void execContinue(Context context) {
        Constraints constraints = new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build();
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(DownloadWorker.class)
                .setExpedited(OutOfQuotaPolicy.RUN_AS_NON_EXPEDITED_WORK_REQUEST)
                .setInputData(
                        new Data.Builder()
                                .putLong(PARAM_FT_ID, ftId)
                                .putString(PARAM_CALL_FROM, callFromName)
                                .putInt(PARAM_TARGET_TYPE, targetType)
                                .build()
                )
                .setConstraints(constraints)
                .build();
        WorkManager
                .getInstance(context)
                .enqueue(request);
    }

    @NonNull
    @Override
    public ListenableFuture<ForegroundInfo> getForegroundInfoAsync() {
        // Returns an already completed future holding the starting notification, for when
        // WorkManager asks for foreground info for this expedited work.
        SettableFuture future = SettableFuture.create();
        future.set(createForegroundInfo(starting));
        return future;
    }

    /**
     * No target type is stored, so doWork reads the default 0 and does a full download only.
     */
    public static WorkRequest getRequest(long ftId, CallFrom callFrom) {
        Constraints constraints = new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build();
        WorkRequest request = new OneTimeWorkRequest.Builder(DownloadWorker.class)
                .setExpedited(OutOfQuotaPolicy.RUN_AS_NON_EXPEDITED_WORK_REQUEST)
                .setInputData(
                        new Data.Builder()
                                .putLong(PARAM_FT_ID, ftId)
                                .putString(PARAM_CALL_FROM, callFrom.name())
                                .build()
                )
                .setConstraints(constraints)
                .build();
        return request;
    }

    /**
     * Stores target type 1: updated episodes only, with the result sent by broadcast.
     */
    public static WorkRequest getRequestDownloadUpdatedEp(long ftId, CallFrom callFrom) {
        Constraints constraints = new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build();
        WorkRequest request = new OneTimeWorkRequest.Builder(DownloadWorker.class)
                .setExpedited(OutOfQuotaPolicy.RUN_AS_NON_EXPEDITED_WORK_REQUEST)
                .setInputData(
                        new Data.Builder()
                                .putLong(PARAM_FT_ID, ftId)
                                .putString(PARAM_CALL_FROM, callFrom.name())
                                .putInt(PARAM_TARGET_TYPE, 1)
                                .build()
                )
                .setConstraints(constraints)
                .build();
        return request;
    }

    /**
     * Stores target type 2: updated episodes first, then a full download.
     */
    public static WorkRequest getRequestDownloadNotDlAndUpdated(long ftId, CallFrom callFrom) {
        Constraints constraints = new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build();
        WorkRequest request = new OneTimeWorkRequest.Builder(DownloadWorker.class)
                .setExpedited(OutOfQuotaPolicy.RUN_AS_NON_EXPEDITED_WORK_REQUEST)
                .setInputData(
                        new Data.Builder()
                                .putLong(PARAM_FT_ID, ftId)
                                .putString(PARAM_CALL_FROM, callFrom.name())
                                .putInt(PARAM_TARGET_TYPE, 2)
                                .build()
                )
                .setConstraints(constraints)
                .build();
        return request;
    }

    /**
     * The receiver ignores cancel broadcasts for other notification ids. On a match it only sets
     * flags and shows a stopping message; the running loops end when they next poll isCancelled.
     */
    private void setReceiver() {
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals(CANCEL_ACTION)) {
                    int receiveNotifyId = intent.getIntExtra("NOTIFY_ID", -1);
                    if (receiveNotifyId == notifyId) {
                        isCancelled = true;
                        if (listUpdateDialog != null) {
                            listUpdateDialog.setCancel();
                        }
                        if (progressManager != null) {
                            progressManager.cancel();
                        }
                        NotificationHelper.notify(context, notifyId, title, "停止中...");
                    }
                }
            }
        };
        Context context = getApplicationContext();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(CANCEL_ACTION);
        BroadcastUtil.registerReceiver(context, receiver, intentFilter);
    }

    private void showResultNotification(String text) {
        // Uses notifyIdResult, so this notification outlives the progress notification that
        // onFinish cancels.
        NotificationHelper.notifyResult(getApplicationContext(), notifyIdResult, title, text);
        Log.d(TAG, "notify " + notifyIdResult + " " + text);
    }

    /**
     * True after a user cancel broadcast, a WorkManager stop, or the passing of limitTime, checked
     * in that order.
     */
    public boolean isCancelled() {
        if (isCancelled) {
            return true;
        }
        if (isStopped()) {
            return true;
        }
        if (isTimeout()) {
            return true;
        }
        return false;
    }

    public boolean isTimeout() {
        Date nowTime = new Date();
        // True only once the current time is strictly after the limit.
        if (nowTime.after(limitTime)) {
            return true;
        }
        return false;
    }

    @Override
    public void onStopped() {
        Log.d(TAG, "onStopped");
        super.onStopped();
    }

    /**
     * The name is passed through input data and parsed back with valueOf. EpisodeList decides
     * whether the result may go to the screen by broadcast.
     */
    public enum CallFrom {
        EpisodeList
        , FetchActivity
    }
}
