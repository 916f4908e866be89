/*
 * Base AsyncTask for episode fetch work, whose background step does nothing, so subclasses or
 * callers drive the actual work. It holds the activity and context only through weak references.
 * Methods that need them return early once they have been collected. Shared state includes the
 * cancel flag, notification id and message, and an accumulated error log. The error log is
 * persisted by getHasErrMsg. The inner receiver turns a cancel broadcast for this task's
 * notification id into the isCanceled flag. A cancelled run ends by refreshing an
 * EpisodeListActivity's list.
 */
package com.solleto.novel.dialog;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.solleto.novel.db.Episode;
import com.solleto.novel.db.FetchTarget;
import com.solleto.novel.ui.EpisodeListActivity;
import com.solleto.novel.util.DevelopUtil;
import com.solleto.novel.util.NotificationHelper;
import com.solleto.novel.util.PreferenceUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class MultiFetchDialog  extends AsyncTask<Void, Void, Void> {
    public static final String RECEIVER_ACTION = "com.solleto.novel.CANCEL_DL";
    public static int NOTIFY_ID = 1300;
    protected WeakReference<Activity> activity;
    protected WeakReference<Context> context;
    /**
     * Set from the broadcast receiver. Work must poll it, because setting it does not interrupt
     * anything.
     */
    public boolean isCanceled = false;
    protected boolean isError = false;
    protected String userAgent;
    protected ArrayList<Episode> downloadList;
    public boolean showFinishDialog = true;
    protected ProgressDialog waitDialog;
    public String title = "ダウンロード";
    public boolean isJob = false;
    public Integer notifyId = null;
    public String notifyMsg = null;
    /**
     * An empty string means no error was recorded. Any non-empty text makes getHasErrMsg persist
     * it and mark the result as having errors.
     */
    public String errorLogMsg = "";
    public boolean hasMultiNovels = false;
    public FetchTarget updatetarget = null;
    public boolean connectionLost = false;

    public MultiFetchDialog(Activity act, String ua, ArrayList<Episode> list, Context context){
        this.activity = new WeakReference<>(act);
        this.userAgent = ua;
        this.downloadList = list;
        this.context = new WeakReference<>(context);
    }

    /**
     * Only an EpisodeListActivity is refreshed; any other activity is ignored. Exceptions are
     * printed and recorded with FirebaseCrashlytics.recordException instead of being thrown.
     */
    private void refreshView(){
        Activity act = activity.get();
        if(act == null)return;
        try{
            if(act instanceof EpisodeListActivity){
                ((EpisodeListActivity)act).refreshList(false);
            }
        }catch(Exception e){
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    @Override
    protected Void doInBackground(Void... voids) {
        return null;
    }

    /**
     * Returns an empty string when the context is gone or nothing was logged. Otherwise it stores
     * the formatted log under PREF_ERR_LOG and returns a short error marker that callers append to
     * result notification text.
     */
    protected String getHasErrMsg() {
        String msg = "";
        Context context = this.context.get();
        if (context == null){
            return "";
        }
        if (!errorLogMsg.isEmpty()) {
            Log.d("debug", "★エラーログ書き込み fetch");
            SharedPreferences pref = PreferenceUtils.getPreferences(context);
            SharedPreferences.Editor editor = pref.edit();
            editor.putString("PREF_ERR_LOG", DevelopUtil.getErrorLogMessage(errorLogMsg));
            // apply writes asynchronously, so the method returns before the preference is on disk.
            editor.apply();
            msg = "(エラー有)";
        }
        return msg;
    }

    @Override
    protected void onPreExecute() {
    }
    @Override
    protected void onPostExecute(Void result) {
    }

    protected void stopNotification(Context context){
        NotificationHelper.cancel(context, notifyId);
    }

    /**
     * Runs on the UI thread after a cancelled run, so the visible episode list is redrawn even
     * though no normal completion path ran.
     */
    @Override
    protected void onCancelled(Void result) {
        Log.d("debug","call: onCancelled(Void)");
        super.onCancelled(result);
        refreshView();
    }

    @Override
    protected void onCancelled() {
        Log.d("debug", "call: onCancelled()");
        super.onCancelled();
    }
    public void notifyDataSetChanged(){

    }

    /**
     * Broadcasts for another task are ignored when their NOTIFY_ID extra differs from notifyId; a
     * missing extra reads as -1. A matching one only raises the cancel flag and changes the
     * notification text to a stopping status.
     */
    BroadcastReceiver receiver = new BroadcastReceiver(){
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals(RECEIVER_ACTION)){
                int id = intent.getIntExtra("NOTIFY_ID", -1);
                if(id != notifyId){
                    return;
                }
                MultiFetchDialog.this.isCanceled = true;
                NotificationHelper.notify(context, notifyId, notifyMsg, "停止中...");
            }
        }
    };

}
