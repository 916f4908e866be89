/*
 * Registers one fetch target (a novel) as background WorkManager work. doWork reads the target id
 * and the caller from the input data, loads the FetchTarget row and drives a ListUpdateDialog set
 * up for one non-async registration, with a ProgressManager keeping the notification current. A
 * cancel broadcast, a WorkManager stop or the time limit all feed isCancelled, which the progress
 * manager polls. reigst turns the dialog's outcome into the result field and deletes or keeps
 * partial data; doWork then reports it, and onFinish removes the notification and receiver on
 * every exit. A timed-out maho.jp registration is enqueued again to continue.
 */
package com.solleto.novel.job;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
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
import com.google.firebase.analytics.FirebaseAnalytics;
import com.solleto.novel.NgUrlKicker;
import com.solleto.novel.WebNovelApplication;
import com.solleto.novel.db.DatabaseHelper;
import com.solleto.novel.db.FetchTarget;
import com.solleto.novel.dialog.ListUpdateDialog;
import com.solleto.novel.dialog.ListUpdateDialogForLoop;
import com.solleto.novel.ui.FetchActivity;
import com.solleto.novel.util.BroadcastUtil;
import com.solleto.novel.util.DevelopUtil;
import com.solleto.novel.util.NotificationHelper;
import com.solleto.novel.util.PreferenceUtils;
import com.solleto.novel.util.ProgressManager;
import com.solleto.novel.util.StringUtil;
import com.solleto.novel.util.TimeUtil;
import com.solleto.novel.util.UrlFixUtil;
import com.solleto.novel.util.WorkerProgressManager;

import java.util.Date;

public class RegistWorker extends Worker {

    private static final String TAG = "RegistWorker";
    public static final String WORKER_TAG = "com.solleto.novel.RegistWorker";
    static final String PARAM_FT_ID = "FT_ID";
    static final String PARAM_CALL_FROM = "CALL_FROM";
    public static final String CANCEL_ACTION = "com.solleto.novel.CANCEL_FETCH";
    /**
     * Serves as the progress notification id and as the tag on cancel broadcasts; the result
     * notification uses the next id, 1601.
     */
    public static final int NOTIFY_ID = 1600;
    private static final String PROGRESS = "PROGRESS";

    private long ftId;
    private String callFromName;
    private FetchTarget ft;
    private String exParam;
    private String fetchCondition;
    CallFrom callFrom;
    ProgressManager progressManager;

    private Date startTime;
    private Date limitTime;

    BroadcastReceiver receiver;

    ListUpdateDialog listUpdateDialog;

    final String starting = "準備中...";
    int notifyId = NOTIFY_ID;
    /**
     * A separate id keeps the result notification visible after onFinish cancels the progress
     * notification.
     */
    int notifyIdResult = notifyId + 1;
    String title = "登録";

    boolean isCancelled = false;

    /**
     * Codes set here: 0 success, 1 not logged in, 2 forbidden, 3 and 4 copied from the dialog, 5
     * for dialog code 200, 9 cancelled or timed out, 99 stopped. The value goes out in the
     * registration result broadcast.
     */
    public int result = 0;
    /**
     * Holds newline-joined labels appended by addErrMsg2; null until the first one.
     */
    private String errMsg2 = null;

    /**
     * @param context                  The application's context
     * @param workerParams             Parameters to setup the internal state of this worker
     */
    public RegistWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    /**
     * Requires a connected network and asks for expedited running, falling back to ordinary work
     * when quota runs out. The WORKER_TAG lets the whole group be cancelled, and the caller is
     * stored by enum name so doWork can parse it back with CallFrom.valueOf.
     */
    public static WorkRequest getRequest(long ftId, CallFrom callFrom) {
        Constraints constraints = new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build();
        return new OneTimeWorkRequest.Builder(RegistWorker.class)
                .setExpedited(OutOfQuotaPolicy.RUN_AS_NON_EXPEDITED_WORK_REQUEST)
                .setInputData(
                        new Data.Builder()
                                .putLong(PARAM_FT_ID, ftId)
                                .putString(PARAM_CALL_FROM, callFrom.name()).build()
                )
                .addTag(WORKER_TAG)
                .setConstraints(constraints)
                .build();
    }

    // 処理を継続させる
    private void execContinue() {
        Constraints constraints = new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build();
        // Same shape as getRequest, but reuses the caller name read from this run's input, so the
        // follow-up job resumes the same target for the same caller.
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(RegistWorker.class)
                .setExpedited(OutOfQuotaPolicy.RUN_AS_NON_EXPEDITED_WORK_REQUEST)
                .setInputData(
                        new Data.Builder()
                                .putLong(PARAM_FT_ID, ftId)
                                .putString(PARAM_CALL_FROM, callFromName).build()
                )
                .addTag(WORKER_TAG)
                .setConstraints(constraints)
                .build();

        WorkManager.
                getInstance(getApplicationContext())
                .enqueue(request);
        Log.d(TAG, "exec continue.");
    }

    // WorkerManager処理の中断リクエスト
    public static void sendCancel(Context context) {
        Intent intent = new Intent();
        intent.setAction(CANCEL_ACTION);
        intent.putExtra("NOTIFY_ID", NOTIFY_ID);
        BroadcastUtil.send(context, intent);
    }

    // 終了処理
    private void onFinish() {
        // キャンセル通知の解除
        NotificationHelper.cancel(getApplicationContext(), notifyId);
        // Cancel update
        if(listUpdateDialog != null) {
            listUpdateDialog.setCancel();
        }
        if(receiver != null) {
            Log.d(TAG, "unregister receiver");
            BroadcastUtil.unregisterReceiver(getApplicationContext(), receiver);
            receiver = null;
        }
    }

    @NonNull
    @Override
    public Result doWork() {
        try {
            Context context = getApplicationContext();

            startTime = new Date();
            // Below SDK 34 the worker runs in the foreground and gets 7 days (604800 seconds).
            // From 34 on it posts a plain notification with a cancel button and gets 9 minutes
            // (540 seconds).
            if(Build.VERSION.SDK_INT < 34){
                Log.d("SDK34", "SDK < 34");
                ForegroundInfo info = createForegroundInfo(starting);
                setForegroundAsync(info);
                limitTime = TimeUtil.getOffsetDateBySecond(startTime, 60 * 60 * 24 * 7);
            } else {
                // SDK 34 以上では通常の通知で表示
                Log.d("SDK34", "SDK >= 34");
                NotificationHelper.notifyWithCancelBtn(context, notifyId, title, starting, CANCEL_ACTION);
                limitTime = TimeUtil.getOffsetDateBySecond(startTime, 9 * 60);
            }
            // Registered before input is checked, so a cancel is caught during the whole run;
            // onFinish unregisters it even after an early return.
            setReceiver();

            Data wm =  getInputData();

            ftId = wm.getLong(PARAM_FT_ID, -1);
            callFromName = wm.getString(PARAM_CALL_FROM);
            // A missing id or caller is reported in the result notification, and the work still
            // ends as success.
            if(ftId == -1 || callFromName == null){
                showResultNotification("パラメータが不正です");
                return Result.success();
            }
            // valueOf throws IllegalArgumentException for a name outside CallFrom; the outer
            // finally still runs onFinish.
            callFrom = CallFrom.valueOf(callFromName);

            Context appContext = context.getApplicationContext();
            DatabaseHelper mDbHelper = DatabaseHelper.getInstance(appContext);
            SQLiteDatabase db = null;

            try {
                db = mDbHelper.getWritableDatabase();

                ft = FetchTarget.findById(db, ftId);
                // Unlike bad parameters, a missing row ends the work as failure.
                if(ft == null){
                    showResultNotification("データが見つかりません");
                    return Result.failure();
                }

                // Sharing notifyId lets the dialog's progress notifications replace the worker's
                // own.
                listUpdateDialog = new ListUpdateDialog(null, WebNovelApplication.getUA(), ft, context, false);
                listUpdateDialog.notifyId = notifyId;
                listUpdateDialog.isSingleTarget = true;
                listUpdateDialog.isAsync = false;
                listUpdateDialog.isRegist = true;
                // 進捗通知の管理
                progressManager = new ProgressManager(notifyId, CANCEL_ACTION, title) {

                    // 進捗をWorkerにも送る
                    @Override
                    public void progressUpdate(Context context, String title, String msg) {
                        super.progressUpdate(context, title, msg);
                        WorkerProgressManager.sendProgress(progressManager, msg);
                    }
                };
                // キャンセルステイタスのチェック
                progressManager.setCancelChecker(this::isCancelled);
                progressManager.setWorker(this);
                listUpdateDialog.setProgressManager(progressManager);

                // キャッシュ取得
                boolean cashSuccess = StringUtil.isNotEmpty(FetchActivity.indexPageHtml);
                if (cashSuccess) {
                    Log.d(TAG, "キャッシュ取得成功");
                    listUpdateDialog.indexPageHtml = FetchActivity.indexPageHtml;
                    FetchActivity.indexPageHtml = null;
                } else {
                    Log.d(TAG, "キャッシュ取得失敗");
                }
                ft.getTitle();

                reigst(db);

                // This field is set only by the cancel receiver; stops and timeouts are handled by
                // the next check.
                if(isCancelled) {
                    preCancel(db, "キャンセルしました");
                    return Result.success();
                }

                // A WorkManager stop skips this branch, so only a plain timeout leads to
                // continuation or the timeout message.
                if(!isStopped() && isTimeout()) {
                    // タイムアウトした際 : maho.jp に対応
                    if(ft.url.contains("maho.jp")) {
                        // This run ends as success while the new request carries the same target
                        // on; onFinish still clears this run's notification.
                        execContinue();
                    } else {
                        // 未対応サイトではエラーとする
                        preCancel(db, "制限時間内に完了しませんでした");
                    }
                    return Result.success();
                }

                Log.d(TAG, "res = " + result);
                DevelopUtil.refreshDownloadCount(context, db);
                String errMsgLog = listUpdateDialog.errorLogMsg;
                // A null or empty error log becomes an empty string before it is sent.
                if(!StringUtil.isNotEmpty(errMsgLog)) errMsgLog = "";

                // CallFrom has only FetchActivity, so any parsed caller takes the broadcast
                // branch; the notification branch covers any other value.
                if(CallFrom.FetchActivity == this.callFrom) {
                    Log.d(TAG, "fetch receiver send");
                    BroadcastUtil.sendRegistResult(context, "com.solleto.novel.FETCH_ACTIVITY", errMsgLog, ft.id, result);
                } else {
                    showResultNotification(errMsgLog);
                }
            }
            finally {
                // Always close the database when finished.
                if (db != null) {
                    // Closes through the helper's static closeInstance, only when a database was
                    // opened.
                    DatabaseHelper.closeInstance(mDbHelper);
                }
            }

            return Result.success();

        }
        finally {

            onFinish();

        }
    }

    /**
     * Counts the target's stored pages, leaving out the index page (no 0) that is inserted first.
     */
    private long countPages(SQLiteDatabase db) {
        return DatabaseUtils.longForQuery(db, "select count(1) from episode where fetch_target_id = ? and no > 0", new String[]{Long.toString(ft.id)});
    }

    /**
     * Keeps the target, marked unread, if any episode beyond the index was stored, and deletes it
     * otherwise. Then it sets result 9, broadcasts msg to the fetch screen whatever the caller,
     * and clears the result notification.
     */
    private void preCancel(SQLiteDatabase db, String msg) {
        // 空データの削除
        if(ft != null) {
            long count = countPages(db);
            if(count == 0) {
                FetchTarget.deleteById(db, ft.id);
            } else {
                FetchTarget.updateUnread(db, ft.id);
            }
        }
        result = 9;
        BroadcastUtil.sendRegistResult(getApplicationContext(), "com.solleto.novel.FETCH_ACTIVITY", msg, ft.id, result);
        dismissResultNotification();
    }

    // 1サイトの登録
    // return : 失敗時に false
    private boolean reigst(SQLiteDatabase db) {

        Context context = getApplicationContext();

        // Normalizing first means the rule check and the update both see the same URL.
        ft.url = UrlFixUtil.fixIndexPage(ft.url);

        // 規約チェック
        boolean isEnable = NgUrlKicker.checkTargetUrl(ft.url);
        if(!isEnable) {
            result = 2;
            cleanFailedNovelData(db);
            addErrMsg2("登録禁止");
            return false;
        }

        // 解析イベントの送信
        SharedPreferences preferences = PreferenceUtils.getPreferences(context);
        // Analytics is on unless the preference is false; each registration is logged as an
        // add-to-cart event with one item at price 1 USD.
        if (preferences.getBoolean("enableGoogleAnalytics", true)) {
            // Obtain the FirebaseAnalytics instance.
            FirebaseAnalytics mFirebaseAnalytics = WebNovelApplication.getFirebase(context);
            Bundle items1 = new Bundle();
            items1.putString(FirebaseAnalytics.Param.ITEM_NAME, ft.getTitle());
            items1.putString(FirebaseAnalytics.Param.ITEM_ID, ft.url);
            items1.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, ft.getUrlPrefixDomain());
            items1.putDouble(FirebaseAnalytics.Param.PRICE, 1);
            items1.putString(FirebaseAnalytics.Param.CURRENCY, "USD");
            items1.putLong(FirebaseAnalytics.Param.QUANTITY, 1);
            items1.putString("domain", ft.getUrlPrefixDomain());

            Bundle params = new Bundle();
            params.putBundle(FirebaseAnalytics.Param.ITEMS, items1);
            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.ADD_TO_CART, params);
        }

        // update画面表示を変更
        progressManager.setFtProgress(1, 1);
        String novelName = ft.getTitle();
        if(StringUtil.isNotEmpty(novelName)) {
            progressManager.setFtTitle(novelName);
        } else {
            progressManager.setFtTitle(ft.url);
        }
        progressManager.notifyUpdate(context);
        // リスト更新
        listUpdateDialog.update(ft, db);

        Log.d("result", "result = " + listUpdateDialog.result);

        // 停止されたら中断する
        if(isStopped()) {
            WorkManager.getInstance(context).cancelAllWorkByTag(WORKER_TAG);
            result = 99;
            return false;
        }

        // Codes 1 to 4 delete the target outright. Codes 5, 6, 100, 101 and 200 delete it only
        // when no episode pages were stored. Codes 102 and 103 only add a message. For example,
        // dialog code 200 becomes result 5.
        switch (listUpdateDialog.result) {
            // 成功
            case 0:
                result = 0;
                return true;

            //未ログイン
            case 1:
                result = 1;
                cleanFailedNovelData(db);
                addErrMsg2("未ログイン");
                return false;

            // 登録禁止
            case 2:
                result = 2;
                cleanFailedNovelData(db);
                addErrMsg2("登録禁止");
                return false;

            case 3:
                result = 3;
                cleanFailedNovelData(db);
                return false;

            case 4:
                result = 4;
                cleanFailedNovelData(db);
                return false;

            case 5:
            case 6:
                cleanInvalidData(db);
                return false;

            case 100:
            case 101:
                cleanInvalidData(db);
                return false;

            case 102:
                addErrMsg2("アクティビティエラー");
                return false;

            case 103:
                addErrMsg2("データベースエラー");
                return false;

            case 200:
                result = 5;
                cleanInvalidData(db);
                return false;

        }

        return true;
    }

    /**
     * "未ログイン" then "登録禁止" gives "未ログイン\n登録禁止".
     */
    private void addErrMsg2(String msg) {
        if(errMsg2 == null) errMsg2 = msg;
        else errMsg2 += "\n" + msg;
    }

    // 小説登録に失敗した場合のデータクリーナー
    private void cleanFailedNovelData(SQLiteDatabase db) {
        Log.d("debug", "cleanFailedNovelData");
        FetchTarget.deleteById(db, ft.id);
    }

    // 小説登録に何らかの異常があった場合のデータクリーナー
    private void cleanInvalidData(SQLiteDatabase db) {
        Log.d("debug", "cleanInvalidData");

        // 件数が0の場合は削除
        long episodeCnt = countPages(db);
        if(episodeCnt == 0) {
            FetchTarget.deleteById(db, ft.id);
        }

    }

    private void setReceiver() {
        // サービス停止レシーバー
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent argIntent) {
                // The filter holds only CANCEL_ACTION, so this check passes for every broadcast
                // received.
                if (argIntent.getAction().equals(CANCEL_ACTION)) {
                    // 自分の通知IDなのか
                    int notifyId = argIntent.getIntExtra("NOTIFY_ID", -1);
                    // Compares against this worker's notifyId, so cancels aimed at another id are
                    // ignored.
                    if(notifyId == RegistWorker.this.notifyId) {
                        isCancelled = true;
                        if(listUpdateDialog != null) {
                            listUpdateDialog.setCancel();
                        }
                        // 即時通知
                        NotificationHelper.notify(context, RegistWorker.this.notifyId, title, "停止中...");
                    }
                }
            }
        };
        Context context = getApplicationContext();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(CANCEL_ACTION);
        BroadcastUtil.registerReceiver(context, receiver, intentFilter);
    }

    @NonNull
    @Override
    public ListenableFuture<ForegroundInfo> getForegroundInfoAsync() {
        SettableFuture<ForegroundInfo> future = SettableFuture.create();
        final ForegroundInfo info = createForegroundInfo("準備中...");
        future.set(info);
        return future;
    }

    private ForegroundInfo createForegroundInfo(String progress) {
        Context context = getApplicationContext();

        // This PendingIntent can be used to cancel the Worker.
        PendingIntent intent = WorkManager.getInstance(context)
                .createCancelPendingIntent(getId());
        Notification notification
                = NotificationHelper.getNotifyWithCancelBtn(
                        context,
                        notifyId,
                        title,
                        progress,
                        RegistWorker.CANCEL_ACTION,
                        intent);

        return new ForegroundInfo(notifyId, notification);

    }

    private void showResultNotification(String msg) {
        // 結果通知
        NotificationHelper.notifyResult(getApplicationContext(), notifyIdResult, title, msg);
        Log.d(TAG, "notify " + notifyIdResult + " " + msg);
    }

    private void dismissResultNotification() {
        NotificationHelper.cancel(getApplicationContext(), notifyIdResult);
    }

    // キャンセルが要求されたかどうかを返します。
    public boolean isCancelled() {
        if(isCancelled)         return true;
        if(isStopped())         return true;
        if(isTimeout())         return true;
        return false;
    }

    /**
     * limitTime is set at the start of doWork, so this may only run after that.
     */
    public boolean isTimeout() {
        Date now = new Date();
        if(now.after(limitTime)) return true;
        return false;
    }

    @Override
    public void onStopped() {
        Log.d(TAG, "onStopped");
        super.onStopped();
    }

    /**
     * Request input stores these names, so renaming a constant breaks the valueOf parse of
     * requests already queued.
     */
    public enum CallFrom {
        FetchActivity
    }
}
