/*
 * Runs a batch table-of-contents update over a list of FetchTarget rows, can follow it with a
 * download pass, and reports the outcome through notifications, broadcasts and shared preferences.
 * Two static timestamps, guarded by one lock, stop this batch work, a multi-update mode and
 * MultiFetchDialogForLoop from overlapping, and a hold older than six hours counts as released.
 * updateAll walks the targets, saves each finished id in preferences so an interrupted run can
 * resume, and collects per-title new-page counts. finishProcess turns those counts into a
 * notification, a logger entry and a saved result message, while updateByNarouAPI refreshes page
 * totals, unread counts, writer and update date from API batches.
 */
package com.solleto.novel.dialog;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.solleto.novel.PreferenceValues;
import com.solleto.novel.R;
import com.solleto.novel.WebNovelApplication;
import com.solleto.novel.data.ResultData;
import com.solleto.novel.db.DatabaseHelper;
import com.solleto.novel.db.Episode;
import com.solleto.novel.db.FetchTarget;
import com.solleto.novel.db.NarouBookmark;
import com.solleto.novel.db.SQLiteDate;
import com.solleto.novel.job.BackgroundUpdate;
import com.solleto.novel.job.MultiDownloadWorker;
import com.solleto.novel.logic.Fetch;
import com.solleto.novel.logic.NarouApi;
import com.solleto.novel.ui.NovelListActivity;
import com.solleto.novel.ui.NovelListAdapter;
import com.solleto.novel.util.BroadcastUtil;
import com.solleto.novel.util.DevelopUtil;
import com.solleto.novel.util.NotificationHelper;
import com.solleto.novel.util.PreferenceUtils;
import com.solleto.novel.util.StopWatch;
import com.solleto.novel.util.StringUtil;
import com.solleto.novel.util.WorkerProgressManager;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class ListUpdateDialogForLoop extends ListUpdateDialog {
    /**
     * Start time in epoch milliseconds of the batch-update hold, or null when free; checkBegin
     * reads it and begin, beginBackup and destroyBegin change it, always under sLock except inside
     * the check helpers, which callers invoke while holding it.
     */
    private static Long begin = null;
    /**
     * Start time in epoch milliseconds of the multi-update hold, or null when free; set by
     * beginMultiUpdate and setBeginMulitiUpdateForce, cleared by destroyBeginMultiUpdate.
     */
    private static Long beginMulitiUpdate = null;

    /**
     * Notification id for the running progress notice; result notices are posted under this id
     * plus one, so 901 by default.
     */
    public static int NOTIFY_ID_LOOP = 900;

    public static final String RECEIVER_ACTION = "com.solleto.novel.CANCEL_MULTI_UPD";

    /**
     * Targets processed in list order by both the update loop and the download loop of updateAll.
     */
    protected ArrayList<FetchTarget> allNovel;

    NovelListAdapter adapter;

    /**
     * One entry per title with new pages, each a two-element array of title and a count text such
     * as "3件" or "2件以上"; filled by addResultMsg.
     */
    public ArrayList<String[]> resultMsg = new ArrayList<String[]>();
    /**
     * Running total of new pages over all titles, added to by the update loop, the download loop
     * and updateByNarouAPI.
     */
    public int newPageCountSummary = 0;
    /**
     * Becomes true once any title's count was reported with the 以上 suffix; it is only ever OR-ed,
     * never cleared here.
     */
    public boolean newPageCountSummaryGreaterThanFlag = false;

    /**
     * Set by the caller to resume an interrupted run: while true, updateAll skips targets up to
     * and including the id saved in PREF_UPDATE_PROGRESS.
     */
    public boolean isProgressContinue = false;
    /**
     * True once the update loop has covered every target, or when preferences show the previous
     * run already finished; the loop stops at the top of its next pass when this is set.
     */
    public boolean isFinishUpdate = false;
    /**
     * Set by the error handlers of updateAll; finishProcess then posts an error result instead of
     * a normal one.
     */
    public boolean isCrashed = false;

    /**
     * Set by finishProcess after the result message has been written to preferences.
     */
    public boolean updatedBgUpdResultMsg = false;

    /**
     * Optional callbacks; each stays null until its setter is called, and every call site checks
     * for null before using it.
     */
    private FtProgressListener fpl = null;
    private OnUpdateFinished ouf = null;
    private OnAddResultMsg oarm = null;

    /**
     * Marks this task as a multi-novel job and gives it its own notification id; doDownload
     * controls whether updateAll runs the download loop after the update loop.
     */
    public ListUpdateDialogForLoop(Activity activity, String userAgent, ArrayList<FetchTarget> allNovel, NovelListAdapter adapter, boolean doDownload, Context context) {
        super(activity, userAgent, null, context, false);
        Log.d("jobtest", "ListUpdateDialogForLoop");
        this.allNovel = allNovel;
        this.adapter = adapter;
        this.doDownload = doDownload;

        hasMultiNovels = true;
        notifyId = NOTIFY_ID_LOOP;

        isSingleTarget = false;
    }

    /**
     * Single monitor shared by all begin and destroy methods, so reading and setting the two
     * timestamps happen as one step.
     */
    private static final Object sLock = new Object();

    /**
     * 複数クラス間で排他（処理中チェック）を行う。
     * 処理途中で例外が発生した場合等は、destroyBegin()で明示的にロックを解除する必要がある
     * @return true=実行可能、false=排他による実行不可
     */
    public static boolean begin(Context context){
        //大量更新＆大量DL処理の2重実行を防止（実行中ならskip）
        synchronized (sLock) {

            // checkCanDo and the timestamp write below happen under the same lock, so two callers
            // cannot both pass the check before either has recorded its start.
            if(!checkCanDo(context)){
                return false;
            }
            // Recording the current time, not a flag, lets checkBegin treat a hold as abandoned
            // once it is older than six hours.
            begin = new Date().getTime();
            Log.d("ロック", "開始");
        }
        return true;
    }


    /**
     * Unlike begin, this always checks all three holds and ignores the double-task preference,
     * then takes the same begin hold; destroyBeginBackup releases it.
     */
    public static boolean beginBackup(){
        //他の処理が実行中なら開始しない
        synchronized (sLock) {
            if(!checkBegin()){
                return false;
            }
            if(!checkBeginMulitiUpdate()){
                return false;
            }
            if(!MultiFetchDialogForLoop.checkBegin()){
                return false;
            }

            begin = new Date().getTime();
            Log.d("ロック", "開始");
        }
        return true;
    }

    /**
     * When the double-task preference is enabled, no check is made and the multi-update hold is
     * always taken, so it can overlap with the batch hold and with MultiFetchDialogForLoop.
     */
    public static boolean beginMultiUpdate(Context context){
        //他処理（各種DL）が実行中なら処理しない・排他
        //重複実行が許可されていればチェックしない
        synchronized (sLock) {
            boolean flg = PreferenceValues.getInstance(context).getEnableDoubleTask();
            if(!flg) {
                if (!checkBeginMulitiUpdate()) {
                    Log.d("Mロック", "不可");
                    return false;
                }

                if(!checkBegin()) {
                    Log.d("Mロック", "一括更新系処理中のため不可");
                    return false;
                }

                if(!MultiFetchDialogForLoop.checkBegin()){
                    Log.d("Mロック", "一括DL処理中のため不可");
                    return false;
                }
            }
            beginMulitiUpdate = new Date().getTime();
            Log.d("Mロック", "開始");
        }
        return true;
    }

    /**
     * Same test as begin but takes no hold, so the answer can be out of date by the time the
     * caller acts on it.
     */
    public static boolean canDo(Context context){
        synchronized (sLock) {
            return checkCanDo(context);
        }
    }

    /**
     * Callers must hold sLock. The batch hold always blocks; the multi-update hold and the
     * MultiFetchDialogForLoop hold block only while the double-task preference is off.
     */
    private static boolean checkCanDo(Context context){
        if(!checkBegin()){
            Log.d("ロック", "不可");
            return false;
        }

        boolean flg = PreferenceValues.getInstance(context).getEnableDoubleTask();
        if(!flg){
            if(!checkBeginMulitiUpdate()){
                Log.d("ロック", "大量更新処理中のため不可");
                return false;
            }
            if(!MultiFetchDialogForLoop.checkBegin()){
                Log.d("ロック", "一括DL処理中のため不可");
                return false;
            }
        }

        return true;
    }

    /**
     * 開始から一定時間が経過していればロックは解除されたものとみなす
     * @return true=実行可能、false=処理中
     */
    protected static boolean checkBegin(){
        // A null start time means nothing holds the batch lock.
        if(begin == null){
            return true;
        }

        // Example: begin at 10:00, check at 15:59 gives a cutoff of 09:59, begin is not older, so
        // the hold is still active; at 16:01 the cutoff is 10:01 and the hold counts as expired.
        long now = new Date().getTime();
        now = now - TimeUnit.HOURS.toMillis(6);  //6時間前以前ならkillされたと判断
        if(begin >= now) {
            return false;
        }
        return true;
    }

    /**
     * Same six-hour expiry rule as checkBegin, applied to the multi-update timestamp; callers are
     * expected to hold sLock.
     */
    public static boolean checkBeginMulitiUpdate(){
        if(beginMulitiUpdate == null){
            return true;
        }

        long now = new Date().getTime();
        now = now - TimeUnit.HOURS.toMillis(6);  //6時間前以前ならkillされたと判断
        if(beginMulitiUpdate >= now) {
            return false;
        }
        return true;
    }

    /**
     * Must be called after every successful begin or beginBackup, including when the work fails,
     * or other batch work stays blocked for up to six hours.
     */
    public static void destroyBegin(){
        synchronized (sLock) {
            begin = null;
            Log.d("ロック", "開放");
        }
    }

    /**
     * Releases only the multi-update hold; the batch hold set by begin is unaffected.
     */
    public static void destroyBeginMultiUpdate(){
        synchronized (sLock) {
            beginMulitiUpdate = null;
            Log.d("Mロック", "開放");
        }
    }

    /**
     * Overwrites the multi-update timestamp without checking the other holds and without taking
     * sLock.
     */
    public static void setBeginMulitiUpdateForce(){
        beginMulitiUpdate = new Date().getTime();
        Log.d("Mロック", "開始(強制)");
    }

    /**
     * Releases the hold taken by beginBackup, which shares the begin timestamp.
     */
    public static void destroyBeginBackup(){
        destroyBegin();
    }

    /**
     * Receives each title and count text as soon as it is added to resultMsg, so a listener can
     * show results while the run is still going.
     */
    public interface OnAddResultMsg{
        void onAddResultMsg(String title, String newPageCount);
    }

    /**
     * Every result entry goes through here, so the local list and the optional listener always see
     * the same entries in the same order.
     */
    private void addResultMsg(String title, String newPageCount){
        resultMsg.add(new String[] {title, newPageCount});

        if(oarm != null){
            oarm.onAddResultMsg(title, newPageCount);
        }
    }

    /**
     * Called once by updateAll after the update loop finishes and before any download starts; not
     * called when the run is cancelled or fails.
     */
    public interface OnUpdateFinished{
        void onUpdateFinished();
    }

    /**
     * Called with the id of each target right after its update succeeded and its progress was
     * saved.
     */
    public interface FtProgressListener{
        void onFtFinished(long ft_id);
    }

    /**
     * Makes up to 120 page fetches, each followed by a sleep of about 4.9 seconds, so a full run
     * lasts roughly ten minutes. Returns true and posts a notice if cancelled or a fetch fails;
     * returns false after all rounds; progress is reported against a fixed maximum of 9999.
     */
    private boolean dummyDl(Context context) {
        for (int i = 0; i < 120; i++) {
            if (isCancel()) {
                NotificationHelper.notify(context, notifyId, "ダウンロード", "キャンセル");
                return true;
            }
            boolean success;
            try {
                success = StringUtil.isNotEmpty(Fetch.fetchPageSync("https://www.google.co.jp/",
                        WebNovelApplication.getUA(), context));
            } catch (Exception e) {
                e.printStackTrace();
                success = false;
            }
            DevelopUtil.sleep(4900L);
            Log.d("worker", "progress " + i);
            if (!success) {
                NotificationHelper.notify(context, notifyId, "ダウンロード", "エラー");
                return true;
            }
            progressManager.notifyDownload(context, i, 9999);
        }
        return false;
    }

    /**
     * バックグラウンド更新の結果メッセージを保存する
     * 未表示のメッセージが残っていれば同じ小説の件数を合算する
     */
    public static void setBgUpdResultMsg(Context context, ArrayList<String[]> newResultMsg, String message1, String message2, boolean needDownload) {
        // Only when an earlier message is still marked for display (BG_UPD_MSG_DISPLAY) are the
        // new entries merged into it; otherwise the saved message is replaced.
        SharedPreferences preferences = PreferenceUtils.getPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        Gson gson = new Gson();
        ArrayList<String[]> data;
        if (preferences.getBoolean("BG_UPD_MSG_DISPLAY", false)) {
            String saved = preferences.getString("BG_UPD_MSG", "");
            boolean savedNeedDownload = preferences.getBoolean("BG_UPD_MSG_NEED_DOWNLOAD", false);
            if (saved.length() > 0) {
                data = ((ResultData) gson.fromJson(saved, ResultData.class)).getData();
                // The label lets a new entry that matched a saved title skip the append at the
                // end, so each title stays as one entry.
                nextMsg:
                for (String[] msg : newResultMsg) {
                    String title = msg[0];
                    for (String[] savedMsg : data) {
                        if (title.equals(savedMsg[0])) {
                            // Example: saved "3件" plus new "2件" becomes "5件"; if either text
                            // carries 以上 the exact total is unknown and the entry becomes "1件以上".
                            if (!msg[1].contains("以上") && !savedMsg[1].contains("以上")) {
                                int count = parseCountFromUpdMsg(msg[1]);
                                savedMsg[1] = Integer.toString(parseCountFromUpdMsg(savedMsg[1]) + count) + "件";
                            } else {
                                savedMsg[1] = "1件以上";
                            }
                            continue nextMsg;
                        }
                    }
                    // A title not in the saved list is appended after the saved entries.
                    data.add(msg);
                }
            } else {
                data = newResultMsg;
            }
            // Once a pending message needs a download, that need is kept even if this batch alone
            // would not need one.
            needDownload = needDownload || savedNeedDownload;
        } else {
            data = newResultMsg;
        }
        // message1 and message2 are stored in the JSON with the merged list; BG_UPD_MSG_DISPLAY is
        // set to true so the next call merges into this message.
        String json = gson.toJson(new ResultData(data, message1, message2));
        editor.putString("BG_UPD_MSG", json);
        editor.putBoolean("BG_UPD_MSG_DISPLAY", true);
        if (needDownload) {
            editor.putBoolean("BG_UPD_MSG_NEED_DOWNLOAD", true);
        } else {
            editor.putBoolean("BG_UPD_MSG_NEED_DOWNLOAD", false);
        }
        editor.apply();
        if (DevelopUtil.isDeveloper()) {
            Log.d("目次更新MSG", json);
        }
    }

    //進捗ダイアログの表示を更新
    private void updateMsg(final String msg, final int progress, final int max) {
        // The activity reference may already be cleared; then no UI work is queued.
        Activity activity = this.activity.get();
        if (activity != null && waitDialog != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ProgressDialog dialog = waitDialog;
                    // waitDialog is checked again on the UI thread because finishProcess can set
                    // it to null after this Runnable was queued.
                    if (dialog == null) {
                        return;
                    }
                    dialog.setIndeterminate(false);
                    waitDialog.setTitle(msg);
                    waitDialog.setMessage("しばらくお待ち下さい");
                    // The maximum is set only when it changes; max 0 is used by the download
                    // phase.
                    if (waitDialog.getMax() != max) {
                        waitDialog.setMax(max);
                    }
                    waitDialog.setProgress(progress);
                }
            });
        }
    }

    @Override
    protected FetchTarget doInBackground(String... params) {
        return null;
    }

    /**
     * Returns true when cancelled and false when done or after a general error; SQLiteException
     * and IllegalStateException are rethrown. Requires the context reference to still be set,
     * otherwise returns false at once. Runs the update loop and then, if doDownload is set, the
     * download loop, using one database handle that the finally block closes.
     */
    public boolean updateAll() {
        Log.d("debug", "★doDownload=" + doDownload + " continue=" + isProgressContinue + " 小説=" + allNovel.size());
        Context context = this.context.get();
        if(context == null){
            return false;
        }
        Activity activity = this.activity.get();

        showNotification(context);
        DevelopUtil.isDeveloper();
        FirebaseCrashlytics.getInstance().log("ListUpdateDialogForLoop:" + notifyId);

        DatabaseHelper manager = DatabaseHelper.getInstance(context.getApplicationContext());
        SQLiteDatabase db = null;
        StringBuilder time = new StringBuilder();
        String ft_url = null;

        try {
            db = manager.getWritableDatabase();
            Episode.getMaxId(db);

            if (waitDialog != null && activity != null){
                // The progress dialog maximum is the number of targets, matching the counter i
                // used by the loop.
                updateMsg(activity.getString(R.string.kaiseki), 0, allNovel.size());
            }

            //本処理（更新）
            int i = 0;
            time.append("start:" + StringUtil.getNowDate() + "\n");
            StopWatch stopWatch = new StopWatch();

            SharedPreferences pref = PreferenceUtils.getPreferences(context);
            // PREF_UPDATE_PROGRESS holds -1 when no checkpoint exists, -2 once a run has finished,
            // or else the id of the last target updated.
            long lastId = pref.getLong("PREF_UPDATE_PROGRESS", -1);
            if(lastId == -2) {
                // With -2 the loop below breaks at once, so a finished run is not repeated until
                // the value is reset.
                isFinishUpdate = true;  // process finished.
            }else if(lastId == -1){
                isProgressContinue = false;
            }
            //処理開始時刻をリセット
            pref.edit().putLong("PREF_UPDATE_PROGRESS_START", new Date().getTime()).apply();

            boolean isFirst = true;
            // Resume example: saved id 42 and ids 10, 42, 7 in order; 10 is skipped, 42 clears the
            // flag but is also skipped, and 7 is the first target updated.
            for (FetchTarget ft : allNovel) {
                if (isFinishUpdate) {
                    break;
                }

                // The counter grows for skipped targets too, so progress shows the position in the
                // full list, not the number updated.
                i++;
                if (isProgressContinue) {
                    if (ft.id == lastId) {
                        isProgressContinue = false;
                    }
                    continue;
                }

                StopWatch tmp = new StopWatch();
                String watchName = i + "/" + allNovel.size() + " " + ft.getTitle();
                tmp.start(watchName);

                int pre_unread = ft.unread;

                progressManager.setFtProgress(i, allNovel.size());
                progressManager.setFtTitle(ft.getTitle());
                progressManager.notifyUpdate(context);

                // These counters are reset per target so the message and totals below count only
                // this target's pages.
                newPageCount = 0;
                matchPageCount = 0;
                isDetectNewEpiode = false;
                // The wait comes before each target except the first processed in this call,
                // spacing requests to the same site.
                if (!isFirst) {
                    DevelopUtil.sleepAvoidAccessError(ft.url);   //アクセス制限回避のため待機
                }
                boolean cancel;
                try {
                    update(ft, db);
                    // The checkpoint is written only after update returned, so a run killed
                    // mid-target redoes that target on resume.
                    pref.edit().putLong("PREF_UPDATE_PROGRESS", ft.id)
                            .putLong("PREF_UPDATE_PROGRESS_RUNNING", new Date().getTime()).apply();
                    if(fpl != null){
                        fpl.onFtFinished(ft.id);
                    }
                    cancel = isCancel();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                    // IllegalStateException is rethrown after the finally block records this
                    // target's timing; the outer handler reports it.
                    throw e;
                } finally {
                    tmp.stop(watchName);
                    time.append(tmp.getOutput());
                }

                //キャンセルされていれば終了
                if(cancel){
                    // On cancel the run returns right away; the checkpoint stays at the last
                    // finished id so a resumed run continues after it.
                    return true;
                }

                if (newPageCount > 0) {
                    // Example: 3 new pages with isDetectNewEpiode set gives "3件以上"; without it,
                    // "3件".
                    addResultMsg(ft.getTitle(), newPageCount + "件" + (isDetectNewEpiode ? "以上" : ""));
                    newPageCountSummary += newPageCount;
                    newPageCountSummaryGreaterThanFlag = newPageCountSummaryGreaterThanFlag | isDetectNewEpiode;
                }

                // The unread count is broadcast only when the inherited result field is 0 after
                // update.
                if (result == 0) {
                    sendMessage(ft, pre_unread);
                }
                Log.d("DEBUG", "ListUpdateDialogForLoop:" + newPageCount + ":" + matchPageCount + ":" + existsPageCount);
                isFirst = false;
            }
            // -2 is written only after every target was handled, telling the next call to this
            // method the run finished.
            pref.edit().putLong("PREF_UPDATE_PROGRESS", -2).apply();
            isFinishUpdate = true;

            if(ouf != null) ouf.onUpdateFinished();
            // The list refresh is sent before the download loop so users see new counts while
            // downloads continue.
            NovelListActivity.sendBroadcastRefreshList(context);

            if (doDownload) {
                stopWatch.start("DL");

                updateMsg("ダウンロード", 0, 0);
                progressManager.changeProcessName("ダウンロード");
                progressManager.notifyOther(context, "準備中...", null);

                //ダウンロード開始
                int j = 0;
                // Downloads run over every target in the list, including those skipped on resume;
                // a cancel is checked before each one.
                for (FetchTarget ft : allNovel) {
                    if (isCancel()) {
                        return true;
                    }
                    j++;
                    progressManager.setFtProgress(j, allNovel.size());
                    progressManager.setFtTitle(ft.getTitle());

                    int dlResult = doDownload(db, ft, "ダウンロード " + j + "/" + allNovel.size() + " " + ft.getTitle());
                    // A download result of 4 with newPageCount above zero adds a result entry
                    // without the 以上 suffix and adds to the total.
                    if(dlResult == 4 && newPageCount > 0){
                        addResultMsg(ft.getTitle(), newPageCount + "件");
                        newPageCountSummary += newPageCount;
                    }
                }
                stopWatch.stop("DL");
                time.append(stopWatch.getOutput());
            }
            // Reached only on normal completion of both loops; cancel and error paths return
            // before this.
            DevelopUtil.refreshDownloadCount(context, db);
            return false;

        } catch (SQLiteException e) {
            //異常終了を通知
            NotificationHelper.notifyResult(context, notifyId + 1, "目次更新", "異常終了しました");

            // ft_url is never assigned in this method, so it is always null in these log and error
            // texts.
            Log.e("error", "一括取得で1" + e.getClass().getName() + " : " + ft_url);

            e.printStackTrace();

            isCrashed = true;
            // errorLogMsg grows with each error; finishProcess later reads errors through
            // getHasErrMsg.
            errorLogMsg = errorLogMsg + ft_url + " : " + e.getClass() + " : " + e.getMessage();
            throw e;
        } catch (IllegalStateException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            throw e;
        } catch (Exception e) {
            NotificationHelper.notifyResult(context, notifyId + 1, "目次更新", "異常終了しました");
            Log.e("error", "一括取得で2" + e.getClass().getName() + " : " + ft_url);
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);

            isCrashed = true;
            errorLogMsg = errorLogMsg + ft_url + " : " + e.getClass() + " : " + e.getMessage();
            // General exceptions are not rethrown: the run reports a failure notice and returns
            // false, with isCrashed telling finishProcess to post an error result.
            return false;
        } finally {
            // The database is closed only if getWritableDatabase succeeded; it is closed on every
            // path, including cancel and rethrow.
            if(db != null){
                DatabaseHelper.closeInstance(manager);
            }

            if(DevelopUtil.isDeveloper()){
                time.append("end:" + StringUtil.getNowDate());
                PreferenceUtils.getPreferences(context).edit()
                        .putString("timeLog", time.toString()).apply();
            }
        }
    }

    /**
     * Needs the context reference; if it was cleared, nothing is recorded. Otherwise it saves a
     * stop time, closes the dialog, then chooses between an error result, a no-update result or a
     * new-page result.
     */
    public void finishProcess(FetchTarget param) {
        Context context = this.context.get();
        if(context == null){
            return;
        }

        SharedPreferences preferences = PreferenceUtils.getPreferences(context);
        preferences.edit().putLong("PREF_UPDATE_PROGRESS_STOP", new Date().getTime()).apply();

        if (waitDialog != null) {
            try {
                // Any exception while closing the dialog is ignored so the result is still
                // recorded.
                waitDialog.dismiss();
            }catch (Exception e){ }
        }
        waitDialog = null;
        if (isCancel()) {
            Log.d("debug", "★キャンセルされました");
        }

        String msgErr = getHasErrMsg();
        if(isCrashed){
            // Notices are posted only when showNotice is set and a notification id exists; the
            // logger entry is written either way.
            if(showNotice && notifyId != null){
                NotificationHelper.cancel(context, notifyId);
                NotificationHelper.notifyResult(context, notifyId + 1, "目次更新", "エラーにより処理が完了できませんでした");
            }
            //実行履歴記録
            BackgroundUpdate.logger.add(context, "完了 " + StringUtil.getNowDateYMDHMS() + " - エラー - " + msgErr);
        }else {
            if (resultMsg.size() == 0) {
                if (showNotice && notifyId != null) {
                    NotificationHelper.cancel(context, notifyId);
                    NotificationHelper.notifyResult(context, notifyId + 1, "目次更新", "更新はありませんでした" + msgErr);
                }

                Log.d("debug", "★resultMsg.size=0 " + showNotice + " " + notifyId);

                //実行履歴記録
                BackgroundUpdate.logger.add(context, "完了 " + StringUtil.getNowDateYMDHMS() + " - 更新無し");
            } else {
                // Equals isAutoUpdate or not doDownload: a manual run that already downloaded
                // needs no later download.
                boolean NEED_DOWNLOAD = !(!isAutoUpdate && doDownload);
                // Example: 5 new pages, all 5 counted by updateByNarouAPI, gives 0, so there is
                // nothing to download and no download button.
                boolean hasDownloadFile = (newPageCountSummary-newPageCountOfOnlineMode) > 0;  //オンラインモードを除いた件数
                NEED_DOWNLOAD = NEED_DOWNLOAD && hasDownloadFile;
                // Only job runs post a result notice here; other runs only save the message and
                // write to the logger.
                if (isJob) {
                    stopNotification(context);

                    if(isAutoUpdate){
                        String body = String.format("新着ページを検出しました(%s件%s)", newPageCountSummary, (newPageCountSummaryGreaterThanFlag ? "以上" : ""));
                        if(hasDownloadFile) {
                            // The download button notice uses its own id from MultiDownloadWorker
                            // after the running notice is cancelled.
                            String title = StringUtil.isNotEmpty(msgErr) ? "今すぐダウンロードしますか？\n" + msgErr : "今すぐダウンロードしますか？";

                            NotificationHelper.cancel(context, notifyId);
                            NotificationHelper.notifyWithDownloadBtn(context, MultiDownloadWorker.NOTIFY_ID_NEED_DL, body, title);
                        }else{
                            body = StringUtil.isNotEmpty(msgErr) ? body += "\n" + msgErr : body;
                            NotificationHelper.cancel(context, notifyId);
                            NotificationHelper.notifyResult(context, notifyId + 1, "目次更新", body);
                        }
                    }else {
                        NotificationHelper.cancel(context, notifyId);
                        NotificationHelper.notifyResult(context, notifyId + 1, "目次更新", "小説の目次を更新しました(" + newPageCountSummary + "件)" + msgErr);
                    }
                }

                // The merge keeps a download need saved earlier, and the editor below writes the
                // flag only when it becomes true, so nothing here clears it.
                setBgUpdResultMsg(context, resultMsg, null, null, NEED_DOWNLOAD);
                String endTime = "\n処理終了時刻=" + StringUtil.getNowDateYMDHMS();
                SharedPreferences.Editor editor = preferences.edit();
                // This editor is a separate commit after setBgUpdResultMsg; it writes the end time
                // next to the message.
                if(NEED_DOWNLOAD || preferences.getBoolean("BG_UPD_MSG_NEED_DOWNLOAD", false)){
                    editor.putBoolean("BG_UPD_MSG_NEED_DOWNLOAD", true);
                }
                editor.putBoolean("BG_UPD_MSG_DISPLAY", true);  //メッセージ表示を有効
                editor.putString("BG_UPD_MSG_END_TIME", endTime);
                editor.apply();

                //実行履歴記録
                String msg = debugBgUpdResultMsgToText(resultMsg);
                BackgroundUpdate.logger.add(context, "完了 " + StringUtil.getNowDateYMDHMS() + " - " + msg);
                if(DevelopUtil.isDeveloper()) {
                    Log.d("logger", "show " + BackgroundUpdate.logger.get(context));
                }
                updatedBgUpdResultMsg = true;

                Log.d("debug", "★更新結果保存2");

            }
        }
    }

    /**
     * Joins at most five entries as "title count - ", each followed by the separator, so the text
     * always ends with " - " unless the list is empty.
     */
    public String debugBgUpdResultMsgToText(ArrayList<String[]> resultMsg){
        String ret = "";
        int i = 0;
        for(String[] msg : resultMsg){
            ret += msg[0] + " " + msg[1];
            ret += " - ";
            if(++i >= 5) return ret;
        }
        return ret;
    }

    /**
     * Value holder for passing one run's results to another instance; see mergeResultInfo.
     */
    public static class ResultInfo{
        public String errorLogMsg = "";
        public ArrayList<String[]> resultMsg = new ArrayList<String[]>();
        public boolean isFinishUpdate = false;
        public int newPageCountSummary;
        public boolean newPageCountSummaryGreaterThanFlag;
    }

    /**
     * 更新結果をまとめて返す
     */
    public ResultInfo getResultInfo(){
        // resultMsg is handed over as the same list object, so later additions to this instance
        // also appear in the returned info.
        ResultInfo r = new ResultInfo();
        r.errorLogMsg = errorLogMsg;
        r.resultMsg = resultMsg;
        r.isFinishUpdate = isFinishUpdate;
        r.newPageCountSummary = newPageCountSummary;
        r.newPageCountSummaryGreaterThanFlag = newPageCountSummaryGreaterThanFlag;
        return r;
    }

    /**
     * The earlier results in r come first in both the error text and the message list; totals add,
     * and either finished flag makes the merged one true.
     */
    public void mergeResultInfo(ResultInfo r){
        this.errorLogMsg = r.errorLogMsg + this.errorLogMsg;
        ArrayList<String[]> ret = new ArrayList<String[]>();
        ret.addAll(r.resultMsg);
        ret.addAll(this.resultMsg);
        this.resultMsg = ret;
        this.isFinishUpdate = this.isFinishUpdate | r.isFinishUpdate;
        this.newPageCountSummary = this.newPageCountSummary + r.newPageCountSummary;
        this.newPageCountSummaryGreaterThanFlag = this.newPageCountSummaryGreaterThanFlag | r.newPageCountSummaryGreaterThanFlag;
    }

    //同じタイトルの結果を1件にまとめる
    public static ArrayList<String[]> mergeDuplicateResultMsg(ArrayList<String[]> resultMsg){
        // LinkedHashMap keeps titles in order of first appearance. Example: A "2件", B "1件", A "3件"
        // gives A "5件", B "1件"; if any A entry had 以上 it becomes "1件以上".
        Map<String, String> msg = new LinkedHashMap<>();
        for (String[] s : resultMsg) {
            String key = s[0];
            String val = s[1];
            if (msg.containsKey(key)) {
                String valKey = msg.get(key);

                if (valKey.contains("以上") || val.contains("以上")) {
                    msg.put(key, "1件以上");
                } else {
                    int valNum = parseCountFromUpdMsg(val);
                    int valKeyNum = parseCountFromUpdMsg(valKey);
                    msg.put(key, (valNum + valKeyNum) + "件");
                }
            } else {
                msg.put(key, val);
            }
        }
        ArrayList<String[]> newResult = new ArrayList<String[]>();
        Iterator<Map.Entry<String, String>> it = msg.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, String> e = it.next();
            newResult.add(new String[] {e.getKey(), e.getValue()});
        }
        resultMsg = newResult;
        return resultMsg;
    }

    /**
     * When WorkerProgressManager.sendUpdateUnreadCount returns true the broadcast below is
     * skipped; otherwise an UPD_UNREAD broadcast carries id, unread, previous unread, group and
     * update date.
     */
    protected void sendMessage(FetchTarget ft, int pre_unread) {
        Log.d("debug200", "sendMsg = " + ft.getTitle() + "/" + ft.id + "/" + ft.unread);
        Context context = this.context.get();
        if(context == null){
            return;
        }

        if(WorkerProgressManager.sendUpdateUnreadCount(this.progressManager, ft, pre_unread)){
            return;
        }

        Date d = ft.getUpdate_date();
        // A missing update date is sent as -1 so the receiver always gets a long.
        long updDate = d != null ? d.getTime() : -1;
        Intent i = new Intent();
        i.putExtra("id", ft.id);
        i.putExtra("unread", ft.unread);
        i.putExtra("pre_unread", pre_unread);   //更新前の未読数
        i.putExtra("group", ft.group);
        i.putExtra("update_date", updDate);
        i.setAction("com.solleto.novel.UPD_UNREAD");
        BroadcastUtil.send(context.getApplicationContext(), i);
        Log.d("BroadcastUtil", "未読件数");
    }



    /**
     * Sends the same UPD_UNREAD action as sendMessage but with only show_upd_msg set, telling
     * receivers to show the saved result message.
     */
    public void sendMessageUpdResult(boolean hasError) {
        Context context = this.context.get();
        if(context == null){
            return;
        }
        Intent i = new Intent();
        i.putExtra("show_upd_msg", true);
        i.setAction("com.solleto.novel.UPD_UNREAD");
        BroadcastUtil.send(context.getApplicationContext(), i);
        Log.d("BroadcastUtil", "sendMessageUpdResult");
    }

    public void setFtProgressListener(FtProgressListener fpl){
        this.fpl = fpl;
    }

    public void setOnUpdateFinished(OnUpdateFinished ouf){
        this.ouf = ouf;
    }

    public void setOnAddResultMsg(OnAddResultMsg oarm){
        this.oarm = oarm;
    }

    /**
     * The background step returns null, so finishProcess receives null here.
     */
    @Override
    protected void onPostExecute(FetchTarget fetchTarget) {
        finishProcess(fetchTarget);
    }

    @Override
    protected void onCancelled() {
    }

    /**
     * なろうＡＰＩを使って更新処理を行う
     * @param context
     * @param sql
     * @param onlyNarou
     */
    public void updateByNarouAPI(Context context, String sql, boolean onlyNarou) {
        // Loads matching targets, queries the API in batches, then writes back only the fields
        // that changed and broadcasts per-target unread changes. Counts found here are added to
        // newPageCountOfOnlineMode so finishProcess does not ask for a download for them.
        PreferenceValues pref = PreferenceValues.getInstance(context);
        boolean oldData = pref.getEnableNarouAPIForOldData();

        NarouApi narouApi = new NarouApi();
        DatabaseHelper manager = DatabaseHelper.getInstance(context);
        SQLiteDatabase db = null;
		// The finally block closes the database only if it was opened, even when an API call or a
		// query throws.
		try {
            db = manager.getWritableDatabase();
            List<FetchTarget> targetNovels = FetchTarget.searchNarouData(db, sql, oldData, onlyNarou);

            List<String> ncodes = new ArrayList<String>();
            List<String> ncodesR18 = new ArrayList<String>();


            //ncodeを通常用とR18用に振り分ける
            for (FetchTarget ft : targetNovels) {
                // Targets whose URL yields no code are left out of the requests and skipped again
                // in the loop below.
                String ncode = StringUtil.getNarouCode(ft.url);
                if(ncode != null) {
                    if (ft.url.contains("novel18")) {
                        //R18向けnarouAPIへリクエストするためにリスト格納
                        ncodesR18.add(ncode);
                    } else {
                        //narouAPIへリクエストするためにリスト格納
                        ncodes.add(ncode);
                    }
                }
            }

            //結果を一つのマップにまとめる
            Map<String, NarouApi.NarouResponseItem> mapNarouResult = new HashMap<>();

            //narouAPIからデータ取得（通常用とR18用）
            List<List<String>> ncodesList = DevelopUtil.splitList(ncodes, NarouApi.MAX_COUNT);
            // Codes are sent in batches of at most NarouApi.MAX_COUNT per request, first the
            // normal batches and then the R18 ones.
            for(List<String> splitNcodes : ncodesList) {
                List<NarouApi.NarouResponseItem> results = narouApi.fetchData(NarouApi.TargetType.NORMAL, splitNcodes);
                for (NarouApi.NarouResponseItem res : results) {
                    // Keys are uppercased so a lookup matches whatever case the URL and the
                    // response use.
                    mapNarouResult.put(res.ncode.toUpperCase(), res);
                }
            }

            ncodesList = DevelopUtil.splitList(ncodesR18, NarouApi.MAX_COUNT);
            for(List<String> splitNcodes : ncodesList) {
                List<NarouApi.NarouResponseItem> results = narouApi.fetchData(NarouApi.TargetType.R18, splitNcodes);
                for (NarouApi.NarouResponseItem res : results) {
                    mapNarouResult.put(res.ncode.toUpperCase(), res);
                }
            }

            boolean isFinished = false;
            for (FetchTarget ft : targetNovels) {
                // The stored row is read again by id; size, unread, writer and date changes go to
                // this copy while short-novel changes go to ft.
                FetchTarget current = FetchTarget.findById(db, ft.id);
                String ncode = StringUtil.getNarouCode(ft.url);
                if(ncode == null){
                    continue;
                }
                NarouApi.NarouResponseItem yomu = mapNarouResult.get(ncode.toUpperCase());

                if(yomu == null){
                    Log.d("debug", "no res : " + ncode);
                    continue;
                }
                //短編小説の場合、短編フラグを立てる
                if(yomu.isShortNovel()){
                    boolean save = false;
                    if(ft.sort == null || !ft.sort.contains("S")){
                        Log.d("debug", "short novel : set S " + ncode);
                        ft.sort = "S";
                        save = true;
                    }
                    if(ft.getLastOpen() != null && ft.unread > 0){
                        Log.d("debug", "short novel : set unread 0 by lastOpen" + ncode);
                        ft.unread = 0;
                        save = true;
                    }
                    if(save){
                        ft.update(db);  //shortの場合はこれで更新して次へ
                        isFinished = true;
                    }
                    continue;
                }

                //ブックマークがあればその話数、なければ最後に読んだ話の話数を既読位置とする
                NarouBookmark bm = NarouBookmark.findFromUrl(db, ft.url);
                int latestEpNo = 0;

                if(bm == null){
                    Episode ep = Episode.findLatestReadEpisode(db, ft.id);
                    if(ep != null){
                        latestEpNo = StringUtil.getNarouEpNo(ep.url);
                    }
                } else {
                    latestEpNo = bm.ep_no;
                }

                Log.d("napi", "ncode = " + ncode + " : " + yomu.title + " : " + yomu.general_all_no + " : " + latestEpNo);

                //総話数チェック
                int apiSize = yomu.general_all_no;

                // Example: stored size 10, API count 13 gives a "3件" entry, and 3 is added to both
                // the page total and the online-mode count.
                if(current.size < apiSize){
                    Log.d("napi", "update by api " + current.getTitle() );
                    int count = apiSize - current.size;
                    addResultMsg(current.getTitle(), count + "件");
                    newPageCountSummary += count;
                    // isDetectNewEpiode is not set by this method, so this only keeps whatever
                    // value the last update left.
                    newPageCountSummaryGreaterThanFlag = newPageCountSummaryGreaterThanFlag | isDetectNewEpiode;
                    newPageCountOfOnlineMode += count;
                }
                //以前の未読数を取得
                int preUnread = current.unread;

                boolean isUpdateFT = false;
                //総話数修正
                if(current.size != apiSize){
                    current.size = apiSize;
                    isUpdateFT = true;
                }

                //未読数修正
                int unread = apiSize - latestEpNo;
                if(current.unread != unread){
                    current.unread = unread;
                    isUpdateFT = true;
                }
                //ユーザー名の追加・訂正
                if(current.userName == null || !current.userName.equals(yomu.writer)){
                    current.userName = yomu.writer;
                    isUpdateFT = true;
                }
                //最終更新日
                SQLiteDate update_date = new SQLiteDate(yomu.getLastUpdate());
                SQLiteDate ftupdate_date = current.getUpdate_date();
                if(ftupdate_date == null || !ftupdate_date.equals(update_date)) {
                    current.setUpdate_date(update_date);
                    isUpdateFT = true;
                }
                // The row is saved and its unread change broadcast only when a field differs, so
                // unchanged novels cause no write.
                if(isUpdateFT){
                    current.update(db);
                    sendMessage(current, preUnread);
                    isFinished = true;
                }

            }

            // One list refresh is sent at the end, and only if some row was saved.
            if(isFinished){
                NovelListActivity.sendBroadcastRefreshList(context);
            }
		} finally {
            if (db != null) {
                DatabaseHelper.closeInstance(manager);
            }
		}
    }

    /**
     * Drops every non-digit and parses the rest: "12件以上" gives 12. The text must contain a digit,
     * or Integer.parseInt throws NumberFormatException.
     */
    private static int parseCountFromUpdMsg(String val){
        String num = val.replaceAll("[^0-9]+", "");

        int num2int = Integer.parseInt(num);
        return num2int;
    }
}
