/*
 * Publishes progress Data from a background Worker reached through a ProgressManager. Each sender
 * builds a small Data object and passes it to setProgressAsync. WorkManager keeps only the latest
 * progress, so each call replaces the earlier keys rather than adding to them. When there is no
 * worker nothing is sent, and the boolean senders return false.
 */
package com.solleto.novel.util;

import android.util.Log;

import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.Worker;

import com.solleto.novel.db.FetchTarget;

import java.util.Date;

public class WorkerProgressManager {

    /**
     * Key for the fetch target's size in the Data built by sendUpdateUnreadCount.
     */
    public static final String SIZE = "SIZE";

    private static Worker getWorker(ProgressManager pm) {
        if (pm == null) {
            return null;
        }
        Worker worker = pm.getWorker();
        return worker;
    }

    public static boolean sendProgress(ProgressManager pm, String text) {
        final ListenableWorker worker = getWorker(pm);
        if (worker == null) {
            return false;
        }
        final Data progressValue = new Data.Builder()
                .putString("com.solleto.novel.PROGRESS", text)
                .build();
        worker.setProgressAsync(progressValue);

        return true;
    }

    public static boolean sendResult(ProgressManager pm, String text) {
        final ListenableWorker worker = getWorker(pm);
        if (worker == null) {
            return false;
        }
        final Data progressValue = new Data.Builder()
                .putString("com.solleto.novel.TEXT", text)
                .build();
        worker.setProgressAsync(progressValue);
        Log.d("WorkerProgress", "sendResult");
        return true;
    }

    public static void sendUpdateDownloadCount(ProgressManager pm, long downloadCount) {
        final ListenableWorker worker = getWorker(pm);
        if (worker == null) {
            return;
        }
        final Data progressValue = new Data.Builder()
                .putLong("DOWNLOAD_COUNT", downloadCount)
                .build();
        worker.setProgressAsync(progressValue);

    }

    /**
     * Packs the target's id, its unread count, the caller's previous unread count, its size and
     * its group into one Data, so an observer can see how the unread count changed in this update.
     */
    public static boolean sendUpdateUnreadCount(ProgressManager pm, FetchTarget ft, int pre_unread) {

        final ListenableWorker worker = getWorker(pm);
        if (worker == null) {
            return false;
        }
        // update_date stays -1 when the fetch target has no update date, since putLong cannot
        // store a null.
        Date date = ft.getUpdate_date();
        long update_date = -1;
        if (date != null) {
            update_date = date.getTime();
        }
        final Data progressValue = new Data.Builder()
                .putLong("id", ft.id)
                .putInt("unread", ft.unread)
                .putInt("pre_unread", pre_unread)
                .putInt(SIZE, ft.size)
                .putString("group", ft.group)
                .putLong("update_date", update_date)
                .build();
        worker.setProgressAsync(progressValue);
        Log.d("WorkerProgress", "sendUpdateUnreadCount");
        return true;

    }

}
