/*
 * Wraps one progress update for the conversion step as a Runnable, capturing the bar, the count,
 * the info label and the total, so DataFixTool.updateConvertProgress can be run later by anything
 * that runs Runnables.
 */
package com.solleto.novel.logic;

import android.widget.ProgressBar;
import android.widget.TextView;

public final class DataFixTaskB implements Runnable {
    public final ProgressBar progressBar;
    public final long count;
    public final TextView infoView;
    public final long totalCount;

    public DataFixTaskB(ProgressBar progressBar, long count, TextView infoView, long totalCount) {
        this.progressBar = progressBar;
        this.count = count;
        this.infoView = infoView;
        this.totalCount = totalCount;
    }

    /**
     * The fields are final, so each instance reports one fixed count and a new task is needed for
     * every update.
     */
    @Override
    public final void run() {
        DataFixTool.updateConvertProgress(progressBar, count, infoView, totalCount);
    }
}
