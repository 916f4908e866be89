/*
 * Refreshes one novel's table of contents on a background thread, can then download the pages
 * still to fetch, and leaves the outcome in public counters and the result code for the caller to
 * read. doInBackground opens the shared database and calls update. It runs doDownload on the same
 * connection only when the doDownload flag is set and update left result at 0. update either uses
 * a site-specific getter from GetIndexSelector or falls back to getIndexByEpisodeManager. getIndex
 * turns each exception into a result code and a line in errorLogMsg. Afterwards getHasErrMsg,
 * sendMessageUpdResult and the mergeResultInfo methods read those counters, and mergeResultInfo
 * also folds in an earlier interrupted run.
 */
package com.solleto.novel.dialog;

import android.accounts.NetworkErrorException;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.AsyncTask;
import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.solleto.novel.db.DatabaseHelper;
import com.solleto.novel.db.Episode;
import com.solleto.novel.db.FetchTarget;
import com.solleto.novel.db.SQLiteDate;
import com.solleto.novel.exception.DetectNewEpisode;
import com.solleto.novel.exception.NoConnectionException;
import com.solleto.novel.exception.NoLoginException;
import com.solleto.novel.exception.NoRegistException;
import com.solleto.novel.exception.UserCancelException;
import com.solleto.novel.job.DownloadWorker;
import com.solleto.novel.job.UpdateWorker;
import com.solleto.novel.logic.EpisodeManager;
import com.solleto.novel.logic.ExtendableGetter;
import com.solleto.novel.logic.Fetch;
import com.solleto.novel.logic.GetIndexInterface;
import com.solleto.novel.logic.GetIndexSelector;
import com.solleto.novel.util.BroadcastUtil;
import com.solleto.novel.util.DevelopUtil;
import com.solleto.novel.util.NotificationHelper;
import com.solleto.novel.util.PreferenceUtils;
import com.solleto.novel.util.ProgressManager;
import com.solleto.novel.util.StringUtil;
import com.solleto.novel.util.WorkerProgressManager;

import org.jsoup.Jsoup;

import java.io.FileNotFoundException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 小説1件の目次更新とダウンロード
 * 目次はサイト別の取得クラス(GetIndexSelector)で、対応サイトでなければEpisodeManagerで取得する
 * result : 0=成功 1=未ログイン 2=登録禁止 3=接続エラー 4=ページなし 100=その他のエラー
 * 102=コンテキストなし 103=DBエラー 200=年齢確認
 */
public class ListUpdateDialog extends AsyncTask<String, Void, FetchTarget> {
    public static int NOTIFY_ID = 800;

    /**
     * Held weakly, so each method that needs the context reads it again and stops when it has been
     * collected.
     */
    protected WeakReference<Activity> activity;
    protected WeakReference<Context> context;
    protected ProgressDialog waitDialog;
    protected ProgressManager progressManager;
    protected String userAgent;
    protected FetchTarget target;
    /**
     * Stays null unless the caller sets it; it is passed on to EpisodeManager and
     * NotificationHelper.
     */
    public Integer notifyId = null;

    public boolean isJob = false;
    public boolean showNotice = false;
    public boolean isAutoUpdate = false;
    public boolean isSingleTarget = true;
    public boolean hasMultiNovels = false;
    public boolean doDownload;
    /**
     * Set when a getter throws DetectNewEpisode; newPageCount is then 1, meaning "at least one".
     */
    public boolean isDetectNewEpiode = false;
    public boolean forceCheckUpdatedEp = false;
    /**
     * When true, update clears ft's recorded checkedPage before choosing a getter.
     */
    public boolean forceAllIndexPage = false;
    public boolean isAsync = true;
    public boolean isRegist = false;

    public int result = 0;
    /**
     * getIndex never leaves this negative, and doDownload can replace it after a full re-read of
     * the index.
     */
    public int newPageCount = 0;
    public int matchPageCount = 0;
    public int existsPageCount = 0;
    public int newPageCountOfOnlineMode = 0;
    public int downloadCount = 0;
    public int updatedEpCount = 0;
    /**
     * Grows by one newline-terminated line per failure, each starting with the url concerned.
     */
    public String errorLogMsg = "";
    // 登録画面で取得済みの目次ページ
    public String indexPageHtml = null;

    /**
     * Set only by setCancel; isCancel() also honours a cancel from progressManager.
     */
    private boolean isCancel = false;

    /**
     * doDownload decides whether doInBackground fetches pages after a successful update.
     */
    public ListUpdateDialog(Activity activity, String userAgent, FetchTarget ft, Context context, boolean doDownload) {
        this.activity = new WeakReference<>(activity);
        this.userAgent = userAgent;
        this.target = ft;
        this.context = new WeakReference<>(context);
        this.doDownload = doDownload;
    }

    @Override
    protected FetchTarget doInBackground(String... params) {
        // Returns null and leaves result unchanged, so callers must check for null as well as the
        // code.
        Context context = this.context.get();
        if (context == null || target == null) {
            return null;
        }
        DatabaseHelper manager = DatabaseHelper.getInstance(context.getApplicationContext());
        SQLiteDatabase db = null;
        try {
            db = manager.getWritableDatabase();
            update(target, db);
            // Any non-zero result skips the download, including 200 for the age-check page and 3
            // for a connection error.
            if (doDownload && result == 0) {
                doDownload(db, target, target.getTitle());
            }
            return target;
        } finally {
            if (db != null) {
                DatabaseHelper.closeInstance(manager);
            }
        }
    }

    /**
     * 目次を更新して新しいページを登録する
     */
    public void update(FetchTarget ft, SQLiteDatabase db) {
        // result is reset first, so each call reports only its own outcome.
        Context context = this.context.get();
        result = 0;
        if (context == null) {
            result = 102;
            return;
        }
        // オンライン専用データはなろう小説APIで更新する(updateByNarouAPI)
        if (ft.isOnlineMode()) {
            return;
        }
        if (forceAllIndexPage) {
            ft.getExtraData().checkedPage = null;
        }
        // isCallFromUpdate is true here and false for the re-check in doDownload.
        GetIndexInterface getter = getGetter(ft, true);
        getIndex(context, getter, ft, db);
    }

    /**
     * Returns null when no site-specific getter applies, which sends getIndex to the
     * EpisodeManager path.
     */
    private GetIndexInterface getGetter(FetchTarget ft, boolean isCallFromUpdate) {
        return GetIndexSelector.getGetter(ft.url, userAgent, isRegist, isCallFromUpdate, progressManager,
                isAutoUpdate, isAsync, forceCheckUpdatedEp);
    }

    private void getIndex(Context context, GetIndexInterface getter, FetchTarget ft, SQLiteDatabase db) {
        try {
            int count;
            if (getter != null) {
                // The getter receives this task before it runs.
                if (getter instanceof ExtendableGetter) {
                    ((ExtendableGetter) getter).setListUpdateDialog(this);
                }
                count = getter.getIndex(context, ft);
                updatedEpCount = getter.getUpdatedEpCount();
                existsPageCount = getter.getExistsCount();
                if (getter.hasError()) {
                    errorLogMsg += ft.url + " : 目次の一部を取得できませんでした\n";
                }
            } else {
                count = getIndexByEpisodeManager(context, ft, db);
            }
            // A negative count from a getter is stored as 0.
            newPageCount = Math.max(count, 0);
        } catch (DetectNewEpisode e) {
            // 新しいページがあるところで止めた（件数は「以上」で表示）
            isDetectNewEpiode = true;
            newPageCount = 1;
            // The WAIT_DL status is saved so that doDownload later re-reads the whole index;
            // result stays 0, so the download still runs.
            ft.updateStatus = FetchTarget.UPDATE_STATUS_WAIT_DL;
            ft.update(db);
        } catch (UserCancelException e) {
            // A cancel is not an error: result and newPageCount keep their earlier values.
            Log.d("update", "cancel " + ft.url);
        } catch (NoRegistException e) {
            result = 2;
        } catch (FileNotFoundException e) {
            result = 4;
            errorLogMsg += ft.url + " : " + e.getMessage() + "\n";
        } catch (NoLoginException e) {
            result = 1;
            errorLogMsg += ft.url + " : 未ログイン\n";
        } catch (NoConnectionException | NetworkErrorException e) {
            result = 3;
            errorLogMsg += ft.url + " : " + e.getClass().getSimpleName() + " : " + e.getMessage() + "\n";
        } catch (SQLiteException e) {
            result = 103;
            FirebaseCrashlytics.getInstance().recordException(e);
            errorLogMsg += ft.url + " : " + e.getClass().getSimpleName() + " : " + e.getMessage() + "\n";
        } catch (IllegalStateException e) {
            // 一括更新(ListUpdateDialogForLoop)はこれで処理を止める
            throw e;
        } catch (Exception e) {
            // Reached only by exceptions the catches above did not match; IllegalStateException is
            // rethrown earlier, so it never becomes result 100.
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
            result = 100;
            errorLogMsg += ft.url + " : " + e.getClass().getSimpleName() + " : " + e.getMessage() + "\n";
        }
    }

    /**
     * 対応サイト以外の目次: 目次ページのリンクを登録し、次ページリンクを辿る
     */
    private int getIndexByEpisodeManager(Context context, FetchTarget ft, SQLiteDatabase db) throws Exception {
        // This path mirrors the getter path's flags so that EpisodeManager behaves the same for
        // auto-update and forced checks.
        EpisodeManager em = new EpisodeManager(progressManager, notifyId);
        em.isAutoUpdate = isAutoUpdate;
        em.isCallFromUpdate = true;
        em.forceCheckUpdatedEp = forceCheckUpdatedEp;

        ArrayList<Episode> existsEpisodes = Episode.findAllEpisode(db, ft.id);
        // The first stored episode is treated as the table-of-contents page; for a new novel it is
        // created at ft.url, marked read.
        if (existsEpisodes.isEmpty()) {
            Episode toc = new Episode(ft.id, 0, ft.url);
            toc.is_read = 1;
            Episode.insert(db, toc);
            existsEpisodes.add(toc);
        }
        Episode toc = existsEpisodes.get(0);
        // HTML already fetched on the registration screen is saved instead of fetched again, then
        // cleared so the next call fetches fresh.
        if (StringUtil.isNotEmpty(indexPageHtml)) {
            toc.setPage_data(indexPageHtml);
            toc.setCache_date(new SQLiteDate());
            toc.update(db);
            indexPageHtml = null;
        } else {
            Fetch.fetchPage(isAsync, db, toc, userAgent, context);
        }
        String html = toc.getPage_data();
        // On the age-confirmation page nothing is saved and ft is not updated; the method returns
        // 0 with result 200.
        if (html.contains("あなたは18歳以上")) {
            result = 200;
            return 0;
        }
        // The title comes from the page's <title> only when ft has none yet, and the TOC episode
        // gets the same title.
        if (StringUtil.isEmpty(ft.getTitle())) {
            ft.setInitTitle(Jsoup.parse(html).title());
            toc.setTitle(ft.getTitle());
            toc.update(db);
        }

        // Keyed by normalized url, so two stored episodes that normalize to the same url collapse
        // into one entry holding the later one's flag.
        Map<String, Boolean> map = new HashMap<>();
        for (Episode e : existsEpisodes) {
            map.put(StringUtil.getNormalizedUrl(e.url), e.is_link_found == 1);
        }
        int count;
        if (ft.url.contains(".syosetu.com")) {
            count = em.saveEpisodeListByTitle2(db, ft, EpisodeManager.getLinksForNarou(ft, Jsoup.parse(html)), existsEpisodes, map, context);
            EpisodeManager.setExtraDataAsChapterData(db, ft, EpisodeManager.analyzeChapterDataNaro(db, ft, toc));
        } else {
            count = em.saveEpisodeList(db, ft, EpisodeManager.getLinks(ft, html), map, context);
            // Pages found by following next-page links are added to the count, e.g. 3 from the
            // list plus 2 from next links gives 5.
            count += em.updateNextLink(db, ft, context, map);
            if (ft.url.contains("syosetu.org")) {
                EpisodeManager.setExtraDataAsChapterData(db, ft, EpisodeManager.analyzeChapterDataHameln(db, ft, toc));
            } else if (ft.url.contains("tugikuru.jp")) {
                EpisodeManager.setExtraDataAsChapterData(db, ft, EpisodeManager.analyzeChapterDataTugikuru(db, ft, toc));
            }
        }
        updatedEpCount = em.updatedEpCount;
        matchPageCount = em.getMatchPageCount();
        // Counts the episodes that existed before this run, including a TOC page inserted just
        // above.
        existsPageCount = existsEpisodes.size();
        ft.checkUpdatedFt(db);
        ft.setPageCountAndUpdateDate(db, count, updatedEpCount);
        // Written last so that the changes from checkUpdatedFt and setPageCountAndUpdateDate are
        // saved together.
        ft.update(db);
        return count;
    }

    /**
     * 未取得のページを取得して保存する
     * @return 0=完了 2=中断（以降の処理も止める） 4=目次に新しいページがあった
     */
    public int doDownload(SQLiteDatabase db, FetchTarget ft, String notificationTitle) {
        Context context = this.context.get();
        // A missing context counts as an interruption (2), like a cancel.
        if (context == null) {
            return 2;
        }
        int ret = 0;
        // 新着検知で止めたサイトは、ここで目次を全部取得する（新しいページがあれば件数を置き換える）
        if (ft.updateStatus == FetchTarget.UPDATE_STATUS_WAIT_DL && !ft.isOnlineMode()) {
            GetIndexInterface getter = getGetter(ft, false);
            if (getter != null && getter.isStopIfDetectNewEpisode()) {
                // If update stopped at a new episode with newPageCount 1 and the full re-read
                // finds 5, newPageCount becomes 5 and ret becomes 4. If it finds none, the saved 1
                // is restored. Errors from the re-read set result but do not stop the download.
                int updateCount = newPageCount;
                newPageCount = 0;
                getIndex(context, getter, ft, db);
                if (newPageCount > 0) {
                    ret = 4;
                } else {
                    newPageCount = updateCount;
                }
            }
        }

        // Runs once before the loop; fetching a page does not change this list.
        ArrayList<Episode> list = Episode.findAllDLTargetEpisode(db, ft, false);
        for (int i = 0; i < list.size(); i++) {
            // Checked before each page; a cancel returns 2 without marking ft finished.
            if (isCancel()) {
                return 2;
            }
            // i counts pages already processed, so the first notice reads "0/3" for three pages.
            if (progressManager != null) {
                progressManager.notifyDownload(context, i, list.size());
            } else {
                NotificationHelper.notify(context, notifyId, notificationTitle, i + "/" + list.size());
            }
            Episode ep = list.get(i);
            try {
                Fetch.fetchPage(isAsync, db, ep, userAgent, context);
                downloadCount++;
            } catch (FileNotFoundException e) {
                // A missing page is skipped without being counted, and the loop continues.
                Log.d("download", "not found " + ep.url);
            } catch (NoConnectionException e) {
                // A lost connection stops the whole download and tells the caller to stop too.
                errorLogMsg += ep.url + " : 接続エラー\n";
                return 2;
            } catch (NoLoginException e) {
                // Not being logged in ends the loop but returns ret (0 or 4), not the interruption
                // code.
                errorLogMsg += ep.url + " : 未ログイン\n";
                return ret;
            } catch (NetworkErrorException e) {
                // Other network errors are logged and the next page is tried.
                errorLogMsg += ep.url + " : " + e.getMessage() + "\n";
            }
        }
        // A fresh query decides completion; if any target remains, the status stays as it was,
        // such as WAIT_DL.
        if (Episode.findAllDLTargetEpisode(db, ft, false).isEmpty()) {
            ft.updateStatus = FetchTarget.UPDATE_STATUS_FINISH;
            ft.update(db);
        }
        return ret;
    }

    public boolean isCancel() {
        return isCancel || (progressManager != null && progressManager.isCanceled());
    }

    public void setCancel() {
        isCancel = true;
    }

    public void setProgressManager(ProgressManager progressManager) {
        this.progressManager = progressManager;
    }

    public void showNotification(Context context) {
        // The "preparing" notice is shown only when showNotice is set and a progress manager
        // exists.
        if (showNotice && progressManager != null) {
            progressManager.notifyOther(context, "準備中...", null);
        }
    }

    public void stopNotification(Context context) {
        NotificationHelper.cancel(context, notifyId);
    }

    /**
     * エラーログがあれば保存して、通知に付ける文字列を返す
     */
    public String getHasErrMsg() {
        Context context = this.context.get();
        if (context == null || errorLogMsg.isEmpty()) {
            return "";
        }
        // Overwrites any log saved earlier under PREF_ERR_LOG; an empty string means no error or
        // no context.
        SharedPreferences.Editor editor = PreferenceUtils.getPreferences(context).edit();
        editor.putString("PREF_ERR_LOG", DevelopUtil.getErrorLogMessage(errorLogMsg));
        editor.apply();
        return "(エラー有)";
    }

    /**
     * 目次更新の結果（未読数）を一覧へ送る
     */
    public void sendMessageUpdResult(FetchTarget ft) {
        Context context = this.context.get();
        if (context == null) {
            return;
        }
        // Unread count before this update, e.g. unread 12 with newPageCount 3 gives 9.
        int preUnread = ft.unread - newPageCount;
        // When WorkerProgressManager reports that it delivered the counts, no broadcast is sent.
        if (WorkerProgressManager.sendUpdateUnreadCount(progressManager, ft, preUnread)) {
            return;
        }
        Date d = ft.getUpdate_date();
        Intent i = new Intent();
        i.putExtra("id", ft.id);
        i.putExtra("unread", ft.unread);
        i.putExtra("pre_unread", preUnread);
        i.putExtra("group", ft.group);
        // -1 marks a novel without an update date.
        i.putExtra("update_date", d != null ? d.getTime() : -1);
        i.setAction("com.solleto.novel.UPD_UNREAD");
        BroadcastUtil.send(context.getApplicationContext(), i);
    }

    /**
     * 前回（時間切れで中断）の結果を合算する
     */
    public void mergeResultInfo(UpdateWorker.ResultInfo r) {
        // The earlier log goes first, so the lines stay in run order. Counts are summed, but
        // result is replaced by the earlier run's update result.
        errorLogMsg = r.errorLogMsg + errorLogMsg;
        updatedEpCount += r.updatedEpCount;
        newPageCount += r.newPageCount;
        downloadCount += r.downloadCount;
        result = r.updateResult;
    }

    public void mergeResultInfo(DownloadWorker.ResultInfo r) {
        // Only the error log is carried over from a download run.
        errorLogMsg = r.errorLogMsg + errorLogMsg;
    }
}
