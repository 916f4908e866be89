package com.solleto.novel.logic;

import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Captures its arguments at construction and passes them unchanged to updateCleanTrashProgress
 * when run.
 */
public final class DataFixTaskA implements Runnable {
    public final ProgressBar progressBar;
    public final long mul;
    public final TextView infoView;
    public final long start;

    public DataFixTaskA(ProgressBar progressBar, long mul, TextView infoView, long start) {
        this.progressBar = progressBar;
        this.mul = mul;
        this.infoView = infoView;
        this.start = start;
    }

    @Override
    public final void run() {
        DataFixTool.updateCleanTrashProgress(progressBar, mul, infoView, start);
    }
}
