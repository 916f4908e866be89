/*
 * Wraps one progress update for the trash-cleaning step as a Runnable, capturing the bar, the
 * counter, the info label and the total, so DataFixTool.updateCleanTrashProgress can be run later
 * by anything that runs Runnables.
 */
package com.solleto.novel.logic;

import android.widget.ProgressBar;
import android.widget.TextView;

public final class DataFixTaskA implements Runnable {
    public final ProgressBar progressBar;
    public final long counter;
    public final TextView infoView;
    public final long totalCount;

    public DataFixTaskA(ProgressBar progressBar, long counter, TextView infoView, long totalCount) {
        this.progressBar = progressBar;
        this.counter = counter;
        this.infoView = infoView;
        this.totalCount = totalCount;
    }

    /**
     * The fields are final, so each instance reports one fixed counter value and a new task is
     * needed for every update.
     */
    @Override
    public final void run() {
        DataFixTool.updateCleanTrashProgress(progressBar, counter, infoView, totalCount);
    }
}
