/*
 * Batch-downloads every FetchTarget waiting for download, or only auto-update targets, by passing
 * each one to a single ListUpdateDialog. That dialog shares this task's ProgressManager and
 * notification id. downloadAll does the work directly on the calling thread, since doInBackground
 * is empty. finishing then posts a result notification at notifyId + 1 with the summed download
 * count. Static begin, canDo and destroyBegin, guarded by sLock, form a process-wide lock that
 * expires after six hours. Unless double tasks are enabled, the lock is also refused while
 * ListUpdateDialogForLoop work holds its locks. ResultInfo carries counts and error logs between
 * instances.
 */
package com.solleto.novel.dialog;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.widget.BaseExpandableListAdapter;

import com.solleto.novel.PreferenceValues;
import com.solleto.novel.WebNovelApplication;
import com.solleto.novel.db.DatabaseHelper;
import com.solleto.novel.db.Episode;
import com.solleto.novel.db.FetchTarget;
import com.solleto.novel.logic.Fetch;
import com.solleto.novel.ui.NovelListAdapter;
import com.solleto.novel.util.BroadcastUtil;
import com.solleto.novel.util.DevelopUtil;
import com.solleto.novel.util.NotificationHelper;
import com.solleto.novel.util.ProgressManager;
import com.solleto.novel.util.StringUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class MultiFetchDialogForLoop extends MultiFetchDialog{
    public static final String RECEIVER_ACTION = "com.solleto.novel.CANCEL_MULTI_DL";
    public static int NOTIFY_ID_LOOP = 400;
    private static final Object sLock = new Object();
    /**
     * Start time in milliseconds of the current batch lock, or null when free. It is static, so
     * one value is shared by every instance in the process, and it is written only under sLock.
     */
    private static Long begin;
    private ProgressManager progressManager;
    private int downloadCount = 0;
    private BaseExpandableListAdapter adapter;
    private ArrayList<String[]> downloadedList = new ArrayList<String[]>();
    private boolean onlyAutoUpdate;

    public MultiFetchDialogForLoop(Activity act, String ua, ArrayList<Episode> list, NovelListAdapter ad, boolean onlyAutoUpdate, Context context) {
        super(act, ua, list, context);
        this.adapter = ad;
        this.onlyAutoUpdate = onlyAutoUpdate;
        // With NOTIFY_ID_LOOP at 400, progress uses id 400 and the final result notification uses
        // 401.
        this.notifyId = NOTIFY_ID_LOOP;
        this.hasMultiNovels = true;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        return null;
    }


    public void downloadAll() {
        Context context = this.context.get();
        if (context == null) return;
        // Created only when none was injected through setProgressManager. Its cancel action is
        // this class's RECEIVER_ACTION, which the receiver below listens for.
        if (progressManager == null)
            progressManager = new ProgressManager(notifyId, RECEIVER_ACTION, title);
        progressManager.notifyOther( context,"準備中...", null);
        DatabaseHelper dbh = DatabaseHelper.getInstance(context.getApplicationContext());
        SQLiteDatabase db = null;
        try{
            db = dbh.getWritableDatabase();
            ArrayList<FetchTarget> list;
            if(this.onlyAutoUpdate) {
                Log.d("dlall", "★自動更新のみ一括DL");
                list = FetchTarget.searchWaitDownloadOnlyAuto(db);
            }else{
                Log.d("dlall", "★すべて一括DL");
                list = FetchTarget.searchWaitDownload(db);
            }
            Log.d("dl","all="+list.size());
            // One instance is reused for every target, so its downloadCount and errorLogMsg
            // accumulate across the whole batch and are copied once after the loop.
            final ListUpdateDialog ldf = new ListUpdateDialog(null, this.userAgent,
                    this.updatetarget, context, true);
            ldf.notifyId = this.notifyId;
            ldf.isSingleTarget = false;
            ldf.setProgressManager(progressManager);
            // Replaces the inherited receiver so that a cancel also calls ldf.setCancel, stopping
            // the target in progress rather than only the loop between targets.
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent.getAction().equals(RECEIVER_ACTION)) {
                        int id = intent.getIntExtra("NOTIFY_ID", -1);
                        if (id != notifyId) {
                            return;
                        }
                        MultiFetchDialogForLoop.this.isCanceled = true;
                        ldf.setCancel();
                        NotificationHelper.notify(context, notifyId, notifyMsg, "停止中...");
                    }
                }
            };
            final IntentFilter filter = new IntentFilter();
            filter.addAction(RECEIVER_ACTION);
            // Registered on the application context and always unregistered in the finally block,
            // so it does not outlive this call.
            BroadcastUtil.registerReceiver(context.getApplicationContext(), receiver, filter);
            int i = 0;

            // Cancellation is checked before each target. i is 1-based, so the third of ten
            // targets reports progress 3 of 10.
            for (FetchTarget ft : list) {
                if( isCancel()) {
                    break;
                }

                String title =  "ダウンロード " + ft.getTitle();
                i++;
                progressManager.setFtProgress(i, list.size());
                progressManager.setFtTitle(ft.getTitle());
                int ret = ldf.doDownload(db, ft, title);
                // A return value of 2 from doDownload ends the whole batch; any other value moves
                // on to the next target.
                if( ret == 2) {
                    break;
                }
            }
            // These totals are merged even when the loop stopped early. An exception skips them,
            // so a failed run reports only counts from earlier merges.
            this.errorLogMsg += ldf.errorLogMsg;
            this.downloadCount += ldf.downloadCount;
            DevelopUtil.refreshDownloadCount(context, db);
        }catch(Exception e) {
            // Concatenating with an empty string turns a null message into text, so the contains
            // check cannot fail on null.
            String msg = "" + e.getMessage();
            // When episodes are stored outside internal storage and the write error text appears,
            // a crash reason suggesting internal storage is saved. commit writes synchronously
            // before the exception is rethrown.
            if( !WebNovelApplication.epDirIsInner && msg.contains("error at write ep data")){
                PreferenceValues prefV = PreferenceValues.getInstance(context);
                prefV.getPreferences().edit().putString("PREF_CRASH_REASON_MSG", "SDカード書込エラー\n頻繁に発生する場合、保存先を内部ストレージに変更する事も検討してください" ).commit();
            }
            throw e;
        } finally {
            if( receiver != null ) {
                Log.d("debug","unregister MFDFL");
                BroadcastUtil.unregisterReceiver(context.getApplicationContext(), receiver);
                // Cleared so a later call cannot unregister the same receiver twice.
                receiver = null;
            }
            if(db != null) {
                DatabaseHelper.closeInstance(dbh);
            }
        }
    }
    private boolean dummyDl(Context context, ListUpdateDialog ldf) {
        for(int i = 0; i < 120; i++) {
            if ( ldf.isCancel() ) {
                NotificationHelper.notify(context,
                        notifyId, "ダウンロード", "キャンセル");
                return true;
            }
            boolean r = false;
            try {
                String str = Fetch.fetchPageSync("https://www.google.co.jp/", WebNovelApplication.getUA(), context);
                r = StringUtil.isNotEmpty(str);
            }catch(Exception e) {
                e.printStackTrace();
            }
            DevelopUtil.sleep(4900);
            Log.d("worker","progress "+i);
            if( !r ) {
                NotificationHelper.notify(context,
                    notifyId, "ダウンロード", "エラー");
                return true;
            }
            NotificationHelper.notifyWithCancelBtn(context,
                notifyId, "ダウンロード", "小説X EP" + i, RECEIVER_ACTION);

        }
        return false;
    }

    /**
     * True if either the broadcast receiver set the flag or the shared ProgressManager reports a
     * cancel, such as one raised from another task sharing it.
     */
    private boolean isCancel(){
        if( isCanceled ) return true;
        return progressManager != null && progressManager.isCanceled();

    }
    /**
     * Does nothing if the context is gone. Otherwise it stops the running notification only for
     * jobs and dismisses the wait dialog, ignoring failures from an already-detached window. It
     * then refreshes the adapter and, when a notification id is set, replaces the progress
     * notification with a result one.
     */
    public void finishing() {
        Context context = this.context.get();
        if(context == null) return;
        if(isJob) {
            stopNotification(context);
        }
        if(this.waitDialog != null && this.waitDialog.isShowing()){
            try {
                this.waitDialog.dismiss();
            }catch(Exception e){}
        }
        this.waitDialog = null;
        if(adapter != null)
            adapter.notifyDataSetChanged();
        // Called before the notifications because it also persists the error log; its return is
        // empty or an error marker.
        String errMsg = getHasErrMsg();
        if(this.notifyId != null) {
            // A count of zero gives the no-targets text, even after a cancel or errors; the error
            // marker is appended in both branches.
            if( downloadCount > 0) {
                NotificationHelper.cancel(context, this.notifyId);
                NotificationHelper.notifyResult(context,
                        notifyId + 1, "一括ダウンロード", "完了(" + downloadCount + "件)" + errMsg);
            } else {
                NotificationHelper.cancel(context, this.notifyId);
                NotificationHelper.notifyResult(context,
                        notifyId + 1, "一括ダウンロード", "対象がありませんでした" + errMsg);
            }
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if(this.waitDialog != null) {
            this.waitDialog.setMax(0);
            this.waitDialog.setProgress(0);
        }

    }
    @Override
    protected void onPostExecute(Void result) {
        finishing();

    }

    /**
     * A snapshot of the count and log, which another instance can add to its own through
     * mergeResultInfo.
     */
    public ResultInfo getResultInfo(){
        ResultInfo r = new ResultInfo();
        r.downloadCount = this.downloadCount;
        r.errorLogMsg = this.errorLogMsg;
        return r;
    }

    public void mergeResultInfo(ResultInfo ret){
        this.downloadCount += ret.downloadCount;
        // The merged log is prepended, so the other instance's messages come before this one's.
        this.errorLogMsg = ret.errorLogMsg + this.errorLogMsg;
    }
    public void setProgressManager(ProgressManager progressManager){
        this.progressManager = progressManager;
    }
    /**
     * Checks availability without claiming the lock.
     */
    public static boolean canDo(Context context){
        synchronized(sLock){
            return checkCanDo(context);
        }
    }
    /**
     * Checks and stamps inside one synchronized block, so two callers cannot both get true for a
     * free lock.
     */
    public static boolean begin(Context context){
        synchronized(sLock){
            if( !checkCanDo(context) ) {
                return false;
            }
            begin = (new Date()).getTime();
            Log.d("Dロック", "開始");
        }
        return true;
    }

    private static boolean checkCanDo(Context context) {
        if( !checkBegin() ) {
            Log.d("Dロック", "不可");
            return false;
        }
        PreferenceValues prefV = PreferenceValues.getInstance(context);
        boolean doubleLoop = prefV.getEnableDoubleTask();
        // With double tasks disabled, a batch download is also refused while either of
        // ListUpdateDialogForLoop's locks is held.
        if(!doubleLoop) {
            if(!ListUpdateDialogForLoop.checkBeginMulitiUpdate()) {
                Log.d("Dロック","大量更新処理中のため不可");
                return false;
            }
            if(!ListUpdateDialogForLoop.checkBegin()) {
                Log.d("Dロック","目次更新処理中のため不可");
                return false;
            }
        }
        return true;

    }
    // A lock older than 6 hours is treated as released
    protected static boolean checkBegin() {
        if( begin == null) {
                return true;
        }
        // Six hours is 21,600,000 ms. At a current time of 30,000,000, limit is 8,400,000, so a
        // begin of 8,000,000 is expired and one of 9,000,000 still blocks.
        long limit = (new Date()).getTime() - TimeUnit.HOURS.toMillis(6);
        return begin < limit;

    }
    /**
     * Clears the lock unconditionally, whoever set it.
     */
    public static void destroyBegin() {
        synchronized(sLock){
            begin = null;
            Log.d("Dロック","開放");
        }
    }

    public static class ResultInfo {
        public int downloadCount;
        public String errorLogMsg  ="";
    }
}
