/*
 * Repairs and migrates the stored data of fetch targets and their episodes: it resets download
 * status, removes or clears episodes that can never be shown, renumbers episode order from URLs or
 * a saved index page, fixes group names, and moves episode page text between database columns and
 * per-episode files. Most static helpers take an open SQLiteDatabase from the caller, while the
 * ones that take a Context open and close the shared DatabaseHelper themselves. The long
 * conversions walk episodes in id order through an ArrayDeque that is refilled from the last
 * processed id, commit in batches, and report progress either through DBConvertIS.ProgressData or
 * by posting to the UI thread. On cancellation or a full disk they store a resume code in
 * PreferenceValues and return a message for the user, and they clear that code after a full run.
 */
package com.solleto.novel.logic;

import org.jsoup.nodes.Document;
import org.jsoup.Jsoup;

import io.reactivex.rxjava3.core.Single;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import io.reactivex.rxjava3.schedulers.Schedulers;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabaseCorruptException;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.solleto.novel.PreferenceValues;
import com.solleto.novel.WebNovelApplication;
import com.solleto.novel.db.DatabaseHelper;
import com.solleto.novel.db.Episode;
import com.solleto.novel.db.FetchTarget;
import com.solleto.novel.dialog.DBConvertIS;
import com.solleto.novel.ui.EpisodeListActivity;
import com.solleto.novel.util.DevelopUtil;
import com.solleto.novel.util.FileUtil;
import com.solleto.novel.util.NotificationHelper;
import com.solleto.novel.util.PreferenceUtils;
import com.solleto.novel.util.StopWatch2;
import com.solleto.novel.util.StringUtil;

import java.io.File;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class DataFixTool {
    /**
     * Message returned by convertDbToEpDataAtFile when SQLite reports corruption; it tells the
     * user the database is damaged, asks them to run the repair, and says conversion will run
     * together with the repair.
     */
    public static final String MSG_CONVERT_DB_CRASH = "データベースが破損しています。データベースの修復を実行してください。\n"
            + "変換処理も修復処理と同時に実行されます。";
    private static final String TAG = "DataFixTool";

    /**
     * 変換の進捗表示を更新(UIスレッドで実行)
     */
    public static void updateConvertProgress(ProgressBar convertProgress, long count, TextView convertProgressMsg, long convertMaxCount) {
        // ProgressBar only takes an int, so the long count is narrowed here; the text shows the
        // exact value as "count/max", for example "12/300".
        convertProgress.setProgress((int) count);
        convertProgressMsg.setText(count + "/" + convertMaxCount);
    }

    public static void updateCleanTrashProgress(ProgressBar progressbar, long counter, TextView textView, long exportTotalCount) {
        // Same narrowing and "counter/total" text as updateConvertProgress, used by
        // cleanEpFileTrash while files are deleted.
        progressbar.setProgress((int) counter);
        textView.setText(counter + "/" + exportTotalCount);
    }

    /**
     * 対象のftのupdate_statusをWAIT_DLに変更
     */
    public static int changeUpdateStatusWaitDl(SQLiteDatabase db) {
        // Only fetch targets that still have episodes marked for download are visited, so a target
        // whose episodes are all fetched keeps its status.
        List<Long> ftIds = Episode.findAllFtHavingDlTargetEp(db);
        StringBuilder debugLog = new StringBuilder();

        for (long ftId : ftIds) {
            FetchTarget ft = FetchTarget.findById(db, ftId);
            if (ft != null) {
                if (changeUpdateStatusWaitDl(db, ft)) {
                    // In the developer log a "%" prefix marks a target whose status was switched
                    // and a "#" prefix marks one left unchanged because it was not in the finished
                    // state.
                    debugLog.append("%" + ft.getTitle());
                    debugLog.append('\n');
                } else {
                    debugLog.append("#" + ft.getTitle());
                    debugLog.append('\n');
                }
            } else {
                // The id came from episode rows but no fetch target row loaded for it; the failure
                // of the delete is only reported to Crashlytics so the loop goes on with the
                // remaining ids.
                Log.d(TAG, "ft missing of " + ftId);
                try {
                    //ft自体が存在しない場合は削除するのみ
                    FetchTarget.deleteById(db, ftId);
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }
        }

        // The collected lines are appended to the application-wide debug text only on developer
        // builds; otherwise the builder is discarded.
        if (DevelopUtil.isDeveloper()) {
            WebNovelApplication.debugLog += "\n\n" + debugLog.toString() + "\n\n";
        }

        return 0;
    }

    /**
     * Only a target in UPDATE_STATUS_FINISH is moved to UPDATE_STATUS_WAIT_DL and written back;
     * any other status is left alone and false is returned, which the caller uses to pick the log
     * prefix.
     */
    public static boolean changeUpdateStatusWaitDl(SQLiteDatabase db, FetchTarget ft) {
        if (ft.updateStatus == FetchTarget.UPDATE_STATUS_FINISH) {
            ft.updateStatus = FetchTarget.UPDATE_STATUS_WAIT_DL;
            ft.update(db);
            Log.d(TAG, "fix updateStatus of " + ft.getTitle());
            return true;
        }
        return false;
    }

    /**
     * Unlike deleteAlwaysInvisibleData, the rows are kept: each matching episode has its fetched
     * flag set to 0 and its page data cleared, so only the cached text is dropped. The return
     * value is the number of episodes updated.
     */
    public static int deleteAllInvisibleAndCachedEpisodes(SQLiteDatabase db) {
        Log.d(TAG, "deleteAllInvisibleAndCachedEpisodes");
        int count = 0;
        List<Episode> list = Episode.findAllInvisibleAndCachedEpisodes(db);
        for (Episode ep : list) {
            ep.is_fetched = 0;
            ep.setPage_data(null);
            ep.update(db);
            count++;
            if (DevelopUtil.isDeveloper()) {
                Log.d(TAG, "deleteAllInvisibleAndCachedEpisodes " + ep.url);
            }
        }
        return count;
    }

    /**
     * 表示対象にならないエピソードを削除
     */
    public static int deleteAlwaysInvisibleData(SQLiteDatabase db, FetchTarget ft) {

        // Computed once per target and passed into every per-episode check, so the target-level
        // decision is not repeated for each episode.
        boolean isCheckTarget = EpisodeListActivity.isCheckTarget(ft);
        List<Episode> epList = Episode.findAllEpisode(db, ft.id);
        int count = 0;
        for (Episode ep : epList) {
            if (EpisodeListActivity.checkEpIsUnshowableData(ft, ep, isCheckTarget)) {
                ep.delete(db);
                count++;
                if (DevelopUtil.isDeveloper()) {
                    Log.d(TAG, "deleteAlwaysInvisibleData delete " + ep.url);
                }
            }
        }
        return count;
    }

    /**
     * fetch_targetに属さないエピソードを削除
     */
    public static int deleteEpHavingNoFt(SQLiteDatabase db) {
        int count = 0;
        // Each returned id is passed to findAllEpisode as its fetch-target argument, and every
        // episode found for it is deleted row by row; the count is the number of deleted episodes.
        List<Long> epIds = FetchTarget.getEpHavingNoFt(db);
        for (long epId : epIds) {
            List<Episode> epList = Episode.findAllEpisode(db, epId);
            for (Episode ep : epList) {
                ep.delete(db);
                count++;
                if (DevelopUtil.isDeveloper()) {
                    Log.d(TAG, "deleteEpHavingNoFt " + ep.url);
                }
            }
        }
        return count;
    }

    /**
     * Opens the shared helper, runs fixSort on every fetch target matching one fixed URL pattern,
     * and sends any exception to Crashlytics instead of rethrowing.
     */
    public static void fixAlphapolisSort1(Context context) {
        DatabaseHelper dbh = DatabaseHelper.getInstance(context.getApplicationContext());
        SQLiteDatabase db = null;

        try {
            db = dbh.getWritableDatabase();

            List<FetchTarget> fts = FetchTarget.searchByUrlLike(db, "https://www.alphapolis.co.jp/novel/455162801/240128356");

            for (FetchTarget ft : fts) {
                fixSort(db, ft);
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        } finally {
            // The helper is closed only when getWritableDatabase succeeded, so a failure while
            // opening does not close an instance that was never used here.
            if (db != null) {
                DatabaseHelper.closeInstance(dbh);
            }
        }
    }

    public static void fixDirName(Context context) {
        DatabaseHelper dbh = DatabaseHelper.getInstance(context.getApplicationContext());
        SQLiteDatabase db = null;

        try {
            db = dbh.getWritableDatabase();

            // The query chooses which targets are visited; the loop below then trims the last
            // character of each group that does not end in a backslash-slash pair, so an escaped
            // trailing slash is kept.
            List<FetchTarget> fts = FetchTarget.fixSearchGroupWithSlashEnd(db);

            for (FetchTarget ft : fts) {
                if (!ft.group.endsWith("\\/")) {
                    ft.group = ft.group.substring(0, ft.group.length() - 1);
                    Log.d("fix", "fix! ft.group >> " + ft.group);
                    ft.update(db);
                }
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        } finally {
            if (db != null) {
                DatabaseHelper.closeInstance(dbh);
            }
        }
    }

    /**
     * ファイルが存在しないエピソードのis_fetchedを0にする
     */
    public static long fixFileNotfoundEp(Context context, StringBuilder stringBuilder) {
        DatabaseHelper dbh = DatabaseHelper.getInstance(context.getApplicationContext());
        SQLiteDatabase db = null;
        long fixCount = 0L;

        try {
            db = dbh.getWritableDatabase();
            long prevId = -1L;
            // Pages through candidates in id order: each batch is fetched after the last id seen,
            // and the loop ends when a batch comes back empty.
            List<Episode> list = Episode.debugSearchFileLostEp(db, prevId);
            while (list.size() > 0) {
                for (Episode ep : list) {
                    try {
                        // An episode whose data file is missing is reset to not fetched with page
                        // data type 0 and no page data, so it can be fetched again; every reset
                        // adds a "fetchTargetId : episodeId : url" line to the caller's builder.
                        if (!FileUtil.existsEpDataFile(ep)) {
                            ep.is_fetched = 0;
                            ep.page_data_type = 0;
                            ep.setPage_data(null);
                            ep.update(db);
                            fixCount++;
                            Log.d("check", "fix id=" + ep.id);

                            stringBuilder.append(ep.fetch_target_id);
                            stringBuilder.append(" : ");
                            stringBuilder.append(ep.id);
                            stringBuilder.append(" : ");
                            stringBuilder.append(ep.url);
                            stringBuilder.append("\n");
                        }
                    } catch (Exception e) {
                        // A failure on one episode is only printed; prevId still advances below,
                        // so the next batch does not return the same episode again.
                        e.printStackTrace();
                    }
                    prevId = ep.id;
                }
                list = Episode.debugSearchFileLostEp(db, prevId);
            }
        } finally {
            if (db != null) {
                DatabaseHelper.closeInstance(dbh);
            }
        }
        return fixCount;
    }

    /**
     * /をスラッシュ文字に
     */
    public static void fixGroupNameDivToSlashChar(SQLiteDatabase db) {
        List<FetchTarget> fts = FetchTarget.fixSearchGroupWithSlash(db);
        for (FetchTarget ft : fts) {
            String old = ft.group;
            // The replacement text turns every "/" into a backslash followed by "/", so "a/b"
            // becomes "a\/b"; a group is written back only when the text changed.
            ft.group = ft.group.replaceAll("/", "\\\\/");
            if (!ft.group.equals(old)) {
                ft.update(db);
                Log.d("test", ft.group);
            }
        }
    }

    /**
     * スラッシュ文字を/に
     */
    public static void fixGroupNameSlashCharToDiv(SQLiteDatabase db) {
        List<FetchTarget> fts = FetchTarget.fixSearchGroupWithSlash(db);
        for (FetchTarget ft : fts) {
            String old = ft.group;
            // Unescapes every backslash-slash pair except one at the very end of the string, so
            // "a\/b\/" becomes "a/b\/"; the lookahead keeps the trailing pair untouched.
            ft.group = ft.group.replaceAll("\\\\/(?!$)", "/");
            if (!ft.group.equals(old)) {
                ft.update(db);
                Log.d("test", ft.group);
            }
        }
    }

    /**
     * エピソードのno(並び順)をURLや保存済みの目次ページから修正する。
     * 対象外のサイトの場合は-1を返す
     */
    public static int fixSort(SQLiteDatabase db, FetchTarget ft) {
        // The result is the number of episodes whose no changed, 0 when the saved index page has
        // no data, and -1 when the URL matches none of the supported sites.
        int count = 0;
        if (ft.url.contains("syosetu.com")) {
            List<Episode> epList = Episode.findAllEpisode(db, ft.id);
            for (Episode ep : epList) {
                // Episode no 0 is where the saved index page is kept in the other branches, so it
                // is excluded from renumbering by URL.
                if (ep.no == 0) {
                    continue;
                }
                // The number between slashes in the episode URL becomes its no; for example an URL
                // ending in "/12/" gives no 12, and only differing rows are updated.
                String tmp = StringUtil.getMatchString(ep.url, "/(\\d+)/");
                if (tmp != null) {
                    int no = Integer.parseInt(tmp);
                    if (ep.no != no) {
                        Log.d("DB", "update no " + no + " : " + ep.url);
                        ep.no = no;
                        ep.update(db);
                        count++;
                    }
                }
            }
        } else if (ft.url.contains("estar.jp")) {
            List<Episode> epList = Episode.findAllEpisode(db, ft.id);
            for (Episode ep : epList) {
                // The "page=" query value becomes the no, so "page=7" gives 7; unlike the branch
                // above, episode 0 is not skipped here.
                String tmp = StringUtil.getMatchString(ep.url, "page=(\\d+)");
                if (tmp != null) {
                    int no = Integer.parseInt(tmp);
                    if (ep.no != no) {
                        Log.d("DB", "update no " + no + " : " + ep.url);
                        ep.no = no;
                        ep.update(db);
                        count++;
                    }
                }
            }
        } else if (ft.url.contains("alphapolis.co.jp")) {
            // The index page stored as episode no 0 is parsed again with the site's index
            // selector, giving the current on-site order without any network request.
            Episode firstPage = Episode.findByNo(db, ft.id, 0);
            String page_data = firstPage.getPage_data();
            if (page_data == null) {
                return 0;
            }
            Document doc = Jsoup.parse(page_data);
            GetIndexSelector.Alphapolis obj = new GetIndexSelector.Alphapolis(WebNovelApplication.getUA(), false, true);
            List<Episode> registTargetList = obj.getRegistTargetList(ft, doc);//サイトから取得したエピソード状態のリスト（DB管理されているエピソード状態のリストではない）

            //サイトの一覧に存在するエピソードにフラグを設定
            List<Episode> epList = Episode.findAllEpisode(db, ft.id);
            for (Episode registEp : registTargetList) {
                for (Episode ep : epList) {
                    if (ep.url.equals(registEp.url)) {
                        // The isSelected flag on the loaded Episode objects marks which stored
                        // episodes still appear in the parsed list, for the split below.
                        ep.isSelected = true;
                        break;
                    }
                }
            }

            //サイトの一覧にないエピソードはURLのエピソード番号順で先頭から設定
            List<Episode> unselectedEpList = new ArrayList<>();
            for (Episode ep : epList) {
                if (ep.no == 0) {
                    continue;
                }
                if (!ep.isSelected) {
                    unselectedEpList.add(ep);
                }
            }

            Collections.sort(unselectedEpList, new Comparator<Episode>() {
                // Pads the episode number from the URL to ten digits so plain string comparison
                // follows numeric order, for example 123 becomes "0000000123"; an URL without the
                // number gives "", which sorts before every padded value.
                private String getEpNo(String url) {
                    String tmp = StringUtil.getMatchString(url, "/episode/(\\d+)");
                    if (tmp == null) {
                        return "";
                    } else {
                        return String.format("%10d", Integer.parseInt(tmp)).replaceAll(" ", "0");
                    }
                }

                @Override
                public int compare(Episode ep1, Episode ep2) {
                    return getEpNo(ep1.url).compareTo(getEpNo(ep2.url));
                }
            });

            // Unlisted episodes take the first numbers 1..k in URL order, and the listed ones
            // continue from k+1 in list order; with two unlisted and three listed episodes they
            // get 1,2 and 3,4,5.
            int no = 1;
            for (Episode ep : unselectedEpList) {
                if (ep.no != no) {
                    ep.no = no;
                    ep.update(db);
                    count++;
                }
                no++;
            }

            //サイトの一覧にあるエピソードはその一覧の順で続けて設定
            for (Episode registEp : registTargetList) {
                for (Episode ep : epList) {
                    if (!ep.url.equals(registEp.url)) {
                        continue;
                    }
                    if (ep.no != no) {
                        ep.no = no;
                        ep.update(db);
                        count++;
                    }
                    break;
                }
                // no advances for every listed entry even when no stored episode has that URL, so
                // such an entry leaves a gap in the numbering.
                no++;
            }
        } else if (ft.url.contains("/kakuyomu.jp/works/")) {
            Episode firstPage = Episode.findByNo(db, ft.id, 0);
            String page_data = firstPage.getPage_data();
            if (page_data == null) {
                return 0;
            }
            Document doc = Jsoup.parse(page_data);
            GetIndexKakuyomu getIndex = new GetIndexKakuyomu(WebNovelApplication.getUA(), false, true);
            getIndex.ft = ft;
            // Episode URLs are read from the stored index page in their on-page order; each
            // position gets no 1, 2, 3 and so on.
            List<String> urlList = getIndex.getEpUrls(doc);

            List<Episode> epList = Episode.findAllEpisode(db, ft.id);
            int no = 1;
            for (String url : urlList) {
                // There is no break after a match, so every stored episode with that URL gets the
                // same number, and no advances even when none matched.
                for (Episode ep : epList) {
                    if (!ep.url.equals(url)) {
                        continue;
                    }
                    if (ep.no != no) {
                        ep.no = no;
                        ep.update(db);
                        count++;
                        Log.d("fixSort", no + " : " + ep.getTitle());
                    }
                }
                no++;
            }
        } else {
            return -1;
        }
        return count;
    }

    /**
     * sizeとunreadを一括で修正
     */
    public static int fixUnreadAndSize(SQLiteDatabase db, FetchTarget ft) {
        // Both values are recomputed from the episode rows, and the target is written only when
        // one differs, so the return value is 1 for an update and 0 otherwise.
        int size = Episode.countNovelSize(db, ft.id);
        int unread = FetchTarget.getUnread(db, ft.id);

        int oldSize = ft.size;
        int oldUnread = ft.unread;

        int count = 0;
        if (ft.size != size || ft.unread != unread) {
            ft.size = size;
            ft.unread = unread;
            ft.update(db);
            count++;

            if (DevelopUtil.isDeveloper()) {
                // Re-reads the row so the developer log shows what was actually stored next to the
                // values held before the update.
                FetchTarget newFt = FetchTarget.findById(db, ft.id);
                Log.d("update", "before= " + newFt.id+" / oldSize = "+oldSize+" / oldUnread = "+oldUnread+" / " + newFt.getTitle());
                Log.d("update", "ftid  = " + newFt.id+" / size = "+newFt.size+" / unread = "+newFt.unread+" / " + newFt.getTitle());
            }
        }

        return count;
    }

    /**
     * エピソードデータファイルの保存先を変更
     */
    public String changeEpDataFileDir(SQLiteDatabase db, Context context, DBConvertIS.ProgressData progressData, String newStorage) {
        // Only meaningful in file-split mode; in the other mode a message is returned and nothing
        // is touched.
        if (!WebNovelApplication.isDbWithFile()) {
            return "ファイル分割形式ではありません。";
        }

        //一応episode全体からの数を取得
        long totalCount = Episode.countAll(db);
        long counter = 0;
        progressData.setProgressBarMsg(counter, totalCount);

        // The deque is refilled from the id after prevId only when empty, so episodes are handled
        // in id order in batches and a rerun picks up where it left off.
        ArrayDeque<Episode> list = new ArrayDeque<>();
        try {
            db.beginTransaction();

            StopWatch2 sw = new StopWatch2("changeDir");
            long prevId = -1;
            while (true) {
                if ((list.size()) == 0) {
                    Episode.findEpOne(db, list, prevId);
                    if (list.size() == 0) {
                        db.setTransactionSuccessful();
                        // Once no episodes remain the last batch is marked successful, and the
                        // finally block commits it when it ends the transaction.
                        FileUtil.cleanDataFileDir(newStorage);
                        break;
                    }
                }

                if (progressData.isCancel()) {
                    // Marking the open batch successful before returning means the finally block
                    // commits everything done so far; the stored status lets the conversion be
                    // resumed later from the database screen.
                    db.setTransactionSuccessful();//これまでの結果は反映
                    PreferenceValues.getInstance(context).setDbConvertStatus("24:" + newStorage);
                    return "変換処理を中断します。このままアプリを使用する事もできますが、「設定画面→DB管理画面」から残りの変換処理を完了させる事を推奨します。\n\n"
                            + "【重要】この状態でバックアップ作成しても完全な状態で作成されません";
                }

                Episode ep = list.poll();
                // Episodes already in page_data_type 3 have their file moved to the new storage;
                // all others are loaded and written back through update, which stores them in the
                // current format.
                if (ep.page_data_type == 3) {
                    ep.convertDir(newStorage);
                } else {
                    ep.loadPageData(db);
                    ep.update(db);
                }
                counter++;
                progressData.setProgressBarMsg(counter, totalCount);
                prevId = ep.id;
                //50件ごとにコミット
                if (counter % 50 == 49) {
                    db.setTransactionSuccessful();
                    if (db.inTransaction()) {
                        db.endTransaction();
                    }
                    db.beginTransaction();
                    Log.d("delete", "commit cnt=" + counter);
                    Log.d("speed", sw.getSpeedPerSec(counter));
                }
            }
        } catch (RuntimeException e) {
            // An "ep data file" error caused by a full disk records a resume status with the
            // storage path and returns a message asking the user to free space; any other runtime
            // error goes to Crashlytics and returns a generic failure message.
            if (e.getMessage().contains("ep data file")) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    String causeMessage = cause.getMessage();
                    if (causeMessage != null && (causeMessage.contains("No space left on device") ||
                            causeMessage.contains("disk is full"))) {
                        PreferenceValues.getInstance(context).setDbConvertStatus("21:" + newStorage);
                        return "空き容量不足のため変換処理を中断します。このままアプリを使用する事もできますが、空き容量を確保した後で「設定画面→DB管理画面」から残りの変換処理を完了させる事を推奨します。";
                    }
                }
            }
            FirebaseCrashlytics.getInstance().recordException(e);
            return "エラーが発生しました。データの状態が不明のためバックアップから復元する事を推奨します。";
        } finally {
            // Runs on every exit path; a batch not marked successful, such as after an exception,
            // is rolled back while earlier batches stay committed.
            if (db.inTransaction()) {
                db.endTransaction();
            }
        }

        // The resume status is cleared only after the loop finished normally; cancel and error
        // returns above skip this line.
        PreferenceValues.getInstance(context).setDbConvertStatus(null);
        return "";
    }

    /**
     * エピソードデータをファイルからDBに変換
     */
    public String convertDbToEpDataAtDb(SQLiteDatabase db, Activity activity, ProgressBar convertProgress, TextView convertProgressMsg) {
        if (WebNovelApplication.isDbWithFile()) {
            return "ファイル分割形式です。";
        }

        // The progress maximum is taken once before the loop, and UI changes are posted with
        // runOnUiThread because this method runs off the main thread.
        long convertMaxCount = Episode.findEpWithFileCount(db);
        activity.runOnUiThread(() -> {
            convertProgress.setMax((int) convertMaxCount);
            convertProgress.setProgress(0);
        });

        long count = 0;
        ArrayDeque<Episode> list = new ArrayDeque<>();
        try {
            while (true) {
                if ((list.size()) == 0) {
                    // The query takes no last-id argument, so the loop stops only when it returns
                    // no episodes; at that point the leftover file tree is removed through
                    // cleanEpFileTrash, whose result is not used.
                    Episode.findEpWithFileFastTest(db, list);
                    if (list.size() == 0) {
                        cleanEpFileTrash(db, activity, convertProgress, convertProgressMsg);
                        break;
                    }
                }
                Episode ep = list.poll();
                // An episode whose page text could not be loaded is marked not fetched, so it is
                // fetched again instead of keeping a flag with no data.
                if (ep.getPage_data() == null) {
                    ep.is_fetched = 0;
                }
                ep.update(db);

                count++;

                // The lambda needs an effectively final copy of the running count.
                long current = count;
                activity.runOnUiThread(() -> updateConvertProgress(convertProgress, current, convertProgressMsg, convertMaxCount));
            }
        } catch (RuntimeException e) {
            if (e.getMessage() != null && e.getMessage().contains("ep data file")) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    String causeMessage = cause.getMessage();
                    if (causeMessage != null && (causeMessage.contains("No space left on device") ||
                            causeMessage.contains("disk is full"))) {
                        return "容量不足により処理を継続できませんでした。";
                    }
                }
            }
            FirebaseCrashlytics.getInstance().recordException(e);
            return "エラーが発生しました。データの状態が不明のためバックアップから復元する事を推奨します。";
        }

        PreferenceValues.getInstance(activity).setDbConvertStatus(null);
        if (count != 0) {
            // In this method null means success; the text messages mean nothing was converted, the
            // disk was full or another error stopped the conversion.
            return null;
        } else {
            return "対象がありませんでした。";
        }

    }

    /**
     * エピソードデータをDBからファイルに変換
     */
    public String convertDbToEpDataAtFile(SQLiteDatabase db, Context context, DBConvertIS.ProgressData progressData) {
        // The reverse of convertDbToEpDataAtDb: page text stored in the database is loaded,
        // normalized with fix, and written through update while file-split mode is active.
        if (!WebNovelApplication.isDbWithFile()) {
            return "ファイル分割形式ではありません。";
        }

        ArrayDeque<Episode> list = new ArrayDeque<>();
        long counter = 0;
        try {
            db.beginTransaction();

            // The total is counted inside the already open transaction, before the first batch is
            // read.
            long totalCount = Episode.findEpNotFileCount(db);
            progressData.setProgressBarMsg(0, totalCount);

            StopWatch2 sw = new StopWatch2("convert");
            long prevId = -1;
            while (true) {
                if ((list.size()) == 0) {
                    Episode.findEpNotFileFastTest(db, list, prevId);
                    if (list.size() == 0) {
                        db.setTransactionSuccessful();
                        break;
                    }
                }

                if (progressData.isCancel()) {
                    db.setTransactionSuccessful();//これまでの結果は反映
                    PreferenceValues.getInstance(context).setDbConvertStatus("14");
                    return "変換処理を中断します。このままアプリを使用する事もできますが、「設定画面→DB管理画面」から残りの変換処理を完了させる事を推奨します。";
                }

                Episode ep = list.poll();
                ep.loadPageData(db);
                ep.fix();
                ep.update(db);
                counter++;
                progressData.setProgressBarMsg(counter, totalCount);
                prevId = ep.id;
                //50件ごとにコミット
                if (counter % 50 == 49) {
                    db.setTransactionSuccessful();
                    if (db.inTransaction()) {
                        db.endTransaction();
                    }
                    db.beginTransaction();
                    Log.d("delete", "commit cnt=" + counter);
                    Log.d("speed", sw.getSpeedPerSec(counter));
                }
                // Drops the page text from the polled episode once it has been written.
                ep.setPage_data(null);
            }
        } catch (SQLiteDatabaseCorruptException e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
            PreferenceValues.getInstance(context).setDbConvertStatus("12");
            return MSG_CONVERT_DB_CRASH;
        } catch (RuntimeException e) {
            e.printStackTrace();
            if (e.getMessage().contains("ep data file")) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    String causeMessage = cause.getMessage();
                    if (causeMessage != null && (causeMessage.contains("No space left on device") ||
                            causeMessage.contains("disk is full"))) {
                        PreferenceValues.getInstance(context).setDbConvertStatus("11");
                        return "空き容量不足のため変換処理を中断します。このままアプリを使用する事もできますが、空き容量を確保した後で「設定画面→DB管理画面」から残りの変換処理を完了させる事を推奨します。";
                    }
                }
            }
            FirebaseCrashlytics.getInstance().recordException(e);
            return "エラーが発生しました。データの状態が不明のためバックアップから復元する事を推奨します。";
        } finally {
            if (db.inTransaction()) {
                db.endTransaction();
            }
        }

        PreferenceValues.getInstance(context).setDbConvertStatus(null);
        // A full run that found nothing to convert reports that there was no target; otherwise the
        // empty string signals success.
        if (counter == 0) {
            return "対象がありませんでした。";
        }
        return "";
    }

    public String cleanEpFileTrash(SQLiteDatabase db, Activity activity, ProgressBar cleanTrashProgress, TextView cleanTrashProgressMsg) {
        if (WebNovelApplication.isDbWithFile()) {
            return "ファイル分割形式です。";
        }

        long totalCount = Episode.findEpWithFileCount(db);
        activity.runOnUiThread(() -> {
            cleanTrashProgress.setMax((int) totalCount);
            cleanTrashProgress.setProgress(0);
        });

        long count = 0;
        try {
            FileUtil util = new FileUtil();
            long totalFileSize = 0;
            File epDataDir = util.getEpDataDir();

            // listFiles returns null when the directory is missing or unreadable, so both levels
            // treat that as having no entries.
            File[] firstDirs = epDataDir.listFiles();
            if (firstDirs == null) {
                firstDirs = new File[0];
            }
            for (File firstDir : firstDirs) {
                File[] files = firstDir.listFiles();
                if (files == null) {
                    continue;
                }
                // Only files one level below the data directory are deleted, and each subdirectory
                // is deleted afterwards; entries directly in the data directory are skipped
                // because listing a plain file returns null.
                for (File file : files) {
                    totalFileSize += file.length();
                    file.delete();
                    count++;
                    long current = count;
                    // The count is of deleted files, while the bar maximum was taken from the
                    // episode count in the database.
                    activity.runOnUiThread(() -> updateCleanTrashProgress(cleanTrashProgress, current, cleanTrashProgressMsg, totalCount));
                }
                firstDir.delete();
            }
            Log.d("file", "all file size : " + StringUtil.getSizeText(totalFileSize));
        } catch (RuntimeException e) {
            if (e.getMessage() != null && e.getMessage().contains("ep data file")) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    String causeMessage = cause.getMessage();
                    if (causeMessage != null && (causeMessage.contains("No space left on device") ||
                            causeMessage.contains("disk is full"))) {
                        return "容量不足により処理を継続できませんでした。";
                    }
                }
            }
            FirebaseCrashlytics.getInstance().recordException(e);
            return "エラーが発生しました。";
        }

        return "対象がありませんでした。";
    }

    public void fixPixivEpisodeTagsFormat(SQLiteDatabase db){
        try{
            // Episodes are searched by the "#" mark across all fetch targets, and only tag strings
            // that begin with "#" are rewritten.
            List<Episode> searchList = Episode.findEpisodeByTagFromAllFt(db, "#");
            for(Episode ep : searchList){
                String old = ep.getTags();
                if(old.startsWith("#")){
                    Log.d("tags", "fix old="+old);
                    // Tags are separated by spaces, and one leading "#" is removed from each
                    // token; "#a #b c" becomes "a b c" and "##a" becomes "#a" before escaping.
                    String[] oldArray = old.split(" ");
                    for(int i=0;i<oldArray.length;i++){
                        String tmp = oldArray[i];
                        if(tmp.startsWith("#")){
                            oldArray[i] =  tmp.substring(1);
                        }
                    }
                    ep.setTags(StringUtil.escapeMultiTagString(StringUtil.join(oldArray, " ")));
                    ep.update(db);
                    Log.d("tags", "fix t="+ep.getTags());
                }
            }
        }catch(Exception e){
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    public void patchLogic(SQLiteDatabase db, Context context){
        try {
            boolean exists = false;
            Cursor c = db.rawQuery("PRAGMA table_info (episode);", null, null);
            try {
                while (c.moveToNext()) {
                    if (c.getString(1).equals("upload_date")) {
                        exists = true;
                    }
                }
                Log.d("patchLogic", "upload_date is "+(exists ? "exists" : "not exists"));
                // After the ALTER the column exists, so this block, including the tag fix and the
                // debug notice, runs only the first time patchLogic sees the old schema.
                if(!exists){
                    db.execSQL("alter table episode add column upload_date text default null");
                    Log.d("debug", "db update 126");

                    fixPixivEpisodeTagsFormat(db);
                    Log.d("debug", "db fix 127");

                    Map<String, Object> params = DevelopUtil.getDebugParamBase(context);
                    params.put("desc", "upload_date列追加");
                    DevelopUtil.sendDebugData(context, "debug/dataFixNotice1", params);
                }
            } finally {
                if (c != null) c.close();
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    public static void analyzePixivTag(Activity activity, Runnable updateUnreadAndSize) {
        // The work runs on the io scheduler and the result is delivered on the main thread; an
        // exception thrown inside the emitter block reaches the error consumer below.
        Single.create(emitter -> {
            SQLiteDatabase db = null;
            DatabaseHelper dbh = DatabaseHelper.getInstance(activity);
            int count = 0;

            try {
                db = dbh.getWritableDatabase();
                int ftCount = FetchTarget.searchByUrlLike(db, "pixiv.net").size();

                List<FetchTarget> fts = FetchTarget.searchByUrlLike(db, "pixiv.net");
                int ftIndex = 0;
                for (FetchTarget ft : fts) {
                    ftIndex++;
                    // The same notification id is updated for each target and cancelled on
                    // success, so the user sees one progress entry counting targets done over
                    // total.
                    NotificationHelper.notify(activity, 32915, "タグ・シリーズ解析中", ftIndex + "/" + ftCount);

                    if (ft.url.contains("pixiv")) {
                        List<Episode> epList = Episode.findAllEpisode(db, ft.id);
                        for (int i = 0; i < epList.size(); i++) {
                            Episode ep = epList.get(i);
                            // Only single-page episodes are analyzed; each is loaded and written
                            // back only when analyzeTag reports a change, and those are the pages
                            // counted.
                            if (GetIndexPixiv.isSinglePage(ep.url)) {
                                ep.loadPageData(db);
                                if (ep.getPage_data() != null) {
                                    Log.d("tagAnalyze", ep.url + " " + ep.getTags());
                                }
                                if (ep.analyzeTag()) {
                                    ep.update(db);
                                    count++;
                                }
                            }
                        }
                    }
                }

                emitter.onSuccess(count);
                Log.d("debug", count + "件 set");
            } finally {
                if (db != null) {
                    DatabaseHelper.closeInstance(dbh);
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(count -> {
            Log.d("check", "2");
            NotificationHelper.cancel(activity, 32915);

            DialogUtils.alert(activity, "", count + "件のページにタグ・シリーズを設定しました");
            PreferenceUtils.getPreferences(activity).edit().putBoolean("PREF_FINISH_PIXIV_TAG_ANALYZE", true).apply();
            updateUnreadAndSize.run();
        }, (Throwable e) -> {
            Log.d("check", "1");
            FirebaseCrashlytics.getInstance().recordException(e);
            DialogUtils.alert(activity, "エラーが発生しました", e.getMessage());
            updateUnreadAndSize.run();
        });
    }
}
