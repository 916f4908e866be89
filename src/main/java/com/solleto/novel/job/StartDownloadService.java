/*
 * Starts MultiDownloadWorker for each delivered intent; IntentService handles intents one at a
 * time on its worker thread.
 */
package com.solleto.novel.job;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

public class StartDownloadService extends IntentService {

    public StartDownloadService() {
        super("StartDownloadService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.d("StartDownloadService", "kick MultiDownloadWorker");
        MultiDownloadWorker.exec(this);
    }

}
