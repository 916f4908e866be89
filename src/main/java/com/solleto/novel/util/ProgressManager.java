/*
 * Tracks a long-running job's progress and reports it to an optional ProgressDialog and a
 * notification. Callers set counters and a title with setFtProgress and setFtTitle, then call a
 * notify method, which builds a title from processName plus a count and passes title and message
 * to progressUpdate. Dialog updates are posted to the main looper; the notification is sent on the
 * calling thread. isCanceled combines the cancel flag with an optional CancelChecker.
 */
package com.solleto.novel.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import androidx.work.Worker;

public class ProgressManager {

    private static final String TAG = "ProgressManager";

    private ProgressDialog waitDialog;

    /**
     * Created lazily from the first usable context's main looper and reused for later posts.
     */
    private Handler mainHandler;
    private Integer notifyId; //null: 通知しない
    // cancel時に投げるアクション
    private String cancelAction;
    /**
     * Once set by cancel it stays true; no method here clears it.
     */
    private boolean isCanceled = false;

    String processName;

    private Worker worker;

    private CancelChecker cancelChecker;

    public interface CancelChecker {
        /**
         * 処理cancel判定
         */
        boolean isCanceled();
    }


    public ProgressManager(ProgressDialog waitDialog, int notifyId, String cancelAction, String processName) {
        super();
        this.waitDialog = waitDialog;
        this.notifyId = notifyId;
        this.cancelAction = cancelAction;
        this.processName = processName;
    }

    /**
     * 処理cancel
     */
    public void cancel() {
        this.isCanceled = true;
    }

    /**
     * プロセス名を更新する
     * @param processName 処理名
     */
    public void changeProcessName(String processName) {
        this.processName = processName;
    }

    public Worker getWorker() {
        return this.worker;
    }

    /**
     * 処理cancel判定
     */
    public boolean isCanceled() {
        // The checker is asked first, so either source reporting cancel yields true.
        if (this.cancelChecker != null) {
            if (this.cancelChecker.isCanceled()) {
                return true;
            }
        }

        return this.isCanceled;
    }

    /**
     * Until setFtProgress and setFtTitle run these stay 0, 0 and null, so titles read "name 0/0"
     * and messages "null".
     */
    int ftMax;
    int ftProgress;
    String ftTitle;

    /**
     * With processName "DL", progress 3 of 10 and title "Ch1", passing 512 and 2048 gives "DL
     * 3/10" and "Ch1 512/2048".
     */
    public void notifyDownload(Context context, int currentSize, int totalSize) {
        progressUpdate(context, processName + " " + ftProgress + "/" + ftMax, ftTitle + " " + currentSize + "/" + totalSize);
    }

    /**
     * 通知更新
     */
    public void notifyOther(Context context, String num, String strTitle) {
        progressUpdate(context, processName + " " + num, strTitle);
    }

    /**
     * 通知更新
     */
    public void notifyUpdate(Context context) {
        notifyUpdate(context, ftProgress, ftMax, ftTitle, null);
    }

    protected void progressUpdate(final Context context, final String title, final String message) {
        if (this.waitDialog != null && context != null) {
            if (this.mainHandler == null) {
                mainHandler = new Handler(context.getMainLooper());
            }
            // title and message are captured now, but waitDialog is read when the task runs, so a
            // dialog swapped in meanwhile gets the update.
            mainHandler.post(() -> {
                Log.d("getter", "★進捗 " + message);
                try {
                    if (title != null) {
                        waitDialog.setTitle(title);
                    }
                    if (message != null) {
                        waitDialog.setMessage(message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
        }
        // Runs whether or not the dialog path ran; cancelAction decides whether the notification
        // gets a cancel button.
        if (notifyId != null) {
            if (this.cancelAction != null) {
                Log.d(TAG, "notify with cancel : " + notifyId + " : " + title + " : " + message + " : " +this.cancelAction);
                NotificationHelper.notifyWithCancelBtn(context, notifyId, title,
                        message, this.cancelAction);
            } else {
                Log.d(TAG, "notify : " + notifyId + " : " + title + " : " + message);
                NotificationHelper.notify(context, notifyId, title, message);
            }
        }
    }

    public void setCancelChecker(CancelChecker checker) {
        this.cancelChecker = checker;
    }

    public void setFtProgress(int ftProgress, int ftMax) {
        this.ftProgress = ftProgress;
        this.ftMax = ftMax;
    }

    public void setFtTitle(String ftTitle) {
        this.ftTitle = ftTitle;

    }

    public void setNotifyId(int id) {
        this.notifyId = id;
    }

    public void setWaitDialog(ProgressDialog waitDialog) {
        this.waitDialog = waitDialog;
    }

    public void setWorker(Worker worker) {
        this.worker = worker;
    }

    /**
     * 通知更新
     */
    public void notifyUpdate(Context context, String category) {
        notifyUpdate(context, ftProgress, ftMax, ftTitle, category);
    }

    /**
     * Progress 3 of 10, title "Ch1", category "news" gives message "Ch1\nnews"; a null or empty
     * category leaves the title alone.
     */
    private void notifyUpdate(Context context, int currentSize, int totalSize, String strTitle, String strCategory) {
        if (StringUtil.isNotEmpty(strCategory)) {
            progressUpdate(context, processName + " " + currentSize + "/" + totalSize, strTitle + "\n" + strCategory);
        } else {
            progressUpdate(context, processName + " " + currentSize + "/" + totalSize, strTitle);
        }
    }

    /**
     * With no dialog, progress is reported only through the notification.
     */
    public ProgressManager(int id, String cancelAction, String processName) {
        super();
        this.waitDialog = null;
        this.notifyId = id;
        this.cancelAction = cancelAction;
        this.processName = processName;
    }

}
