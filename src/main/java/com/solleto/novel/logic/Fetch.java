/*
 * Loads a page's HTML and, in the Episode overloads, stores it in that episode's database row.
 * fetchPage chooses between two paths. In the async path an AsyncLoadUrl task runs on the thread
 * pool, the caller waits for it, and its status flags are mapped to exceptions. In the sync path
 * NetworkUtil does the loading. Both Episode paths end in saveEpisode, which rejects a missing
 * source, adjusts titles for some hosts and then writes page data, cache date and the fetched
 * flag. The String overloads only return the source. checkPixivTag compares a fetched pixiv page's
 * tags against the tag carried in the target URL.
 */
package com.solleto.novel.logic;

import org.jsoup.Jsoup;

import org.jsoup.nodes.Document;

import android.accounts.NetworkErrorException;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.util.Log;

import com.solleto.novel.db.Episode;
import com.solleto.novel.db.FetchTarget;
import com.solleto.novel.db.SQLiteDate;
import com.solleto.novel.exception.NoConnectionException;
import com.solleto.novel.exception.NoLoginException;
import com.solleto.novel.exception.NoRegistException;
import com.solleto.novel.ui.EpisodeListActivity;
import com.solleto.novel.util.DevelopUtil;
import com.solleto.novel.util.NetworkUtil;
import com.solleto.novel.util.StringUtil;

import java.io.FileNotFoundException;
import java.net.URLDecoder;
import java.util.Map;
import java.util.concurrent.ExecutionException;

/**
 * エピソード情報をフェッチするロジック
 */
public class Fetch {

    /**
     * ピクシブ URL 補正
     * 指定タグが無いページなら false を返す
     */
    public static boolean checkPixivTag(Context context, FetchTarget ft, Episode ep) {
        // Only pixiv targets are filtered; every other host passes.
        if(!ft.url.contains("pixiv.net")) return true;

        // When the target URL carries no tag, no comparison is possible and the page is kept.
        String targetTag = GetIndexPixiv.getTargetTag(ft.url);
        if(targetTag != null) {
            try {
                // The URL holds the tag in percent-encoded form, so it is decoded before being
                // compared with the page's plain display text.
                String decordTag = URLDecoder.decode(targetTag, "UTF-8");
                // Tags come from the already stored page data, so the episode must have been
                // fetched before this check.
                String epTag = NetworkUtil.getPixivMetaPreloadData(Jsoup.parse(ep.getPage_data()), ep.url).getTagsForDisplay();
                // An empty tag text gives nothing to compare against, so the page is kept.
                if(StringUtil.isNotEmpty(epTag)) {
                    // This is a substring test, so a tag found inside a longer tag also counts as
                    // a match.
                    if (!epTag.contains(decordTag)) {

                        final Map<String, Object> data = DevelopUtil.getDebugParamBase(context);
                        data.put("ft.url", ft.url);
                        data.put("ep.url", ep.url);
                        data.put("targetTag", targetTag);
                        data.put("decordTag", decordTag);
                        data.put("epTag", epTag);
                        data.put("description", "指定タグが無いページ");

                        // The mismatch is reported as debug data before the page is rejected.
                        DevelopUtil.sendDebugData(context, "debug/pixivUrlFix3", data);
                        return false;
                    }
                }
            }catch(Exception e) {
                // Any failure in decoding or parsing is only printed, and the method falls through
                // to true, so the page is kept.
                e.printStackTrace();
            }
        }

        return true;
    }

    /**
     * ページデータをフェッチしてローカルに保存する
     *
     * @throws java.io.FileNotFoundException 非公開や削除等でページが無い場合
     */
    public static void fetchPage(boolean isAsync, SQLiteDatabase db, Episode ep, String userAgent, Context context) throws NetworkErrorException, NoConnectionException, NoLoginException, FileNotFoundException {
        if(isAsync) {
            fetchPageAsync(db, ep, userAgent, context);
        }else{
            fetchPageSync(db, ep, userAgent, context);
        }
    }

    public static void fetchPageAsync(SQLiteDatabase db, Episode ep, String userAgent, Context context) throws NetworkErrorException, NoConnectionException, NoLoginException, FileNotFoundException {

        try {
            final EpisodeListActivity.AsyncLoadUrl task = new EpisodeListActivity.AsyncLoadUrl(userAgent, context);
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, ep.url);

            // get() blocks the calling thread until the task finishes, so the caller always waits
            // even on this path.
            String source = task.get();

            // Flags are checked in a fixed order. Only the not-found case writes to the database
            // before throwing: cant_dl is set so that later runs can see the page is gone.
            if(task.isNoRegist) {
                throw new NoRegistException();
            }

            if(task.isNotFound) {
                ep.cant_dl = Episode.CANTDL_NOTFOUND;
                ep.update(db);
                throw new FileNotFoundException();
            }

            if(task.isNoConnection) {
                throw new NoConnectionException();
            }

            if(task.isNoLogin) {
                throw new NoLoginException();
            }

            // This is reached only when no flag is set. A null source is still possible here, and
            // saveEpisode turns it into a NetworkErrorException.
            saveEpisode(db, ep, source);
        } catch (InterruptedException e) {
            // Interruption and task failure are both rethrown unchecked, so callers see neither as
            // a declared exception.
            throw new RuntimeException(e);
        } catch (ExecutionException e) {
            throw new RuntimeException(e);
        }
    }

    public static void fetchPageSync(SQLiteDatabase db,  Episode ep, String userAgent, Context context) throws NetworkErrorException, NoConnectionException {
        // The sync path has no flag checks of its own, so saveEpisode's checks are the only ones
        // applied.
        String source = NetworkUtil.loadEpisodeData(db, ep, userAgent, context);
        saveEpisode(db, ep, source);
    }

    /**
     * ページデータをフェッチしてローカルに保存する
     */
    private static void saveEpisode(SQLiteDatabase db, Episode ep, String source) throws NetworkErrorException {
        SQLiteDate treatDate = new SQLiteDate();

        // A null source means the load failed. The episode is left untouched and the URL is put in
        // the message.
        if (source == null) {
            Log.d("test", "単体Page networkerrorexception (sync)");
            throw new NetworkErrorException("saveEpisodeでエラー◆url=" + ep.url);
        }

        if(GetIndexSelector.isOtonaSeries(ep.url)) {
            Document doc = Jsoup.parse(source);
            // The trailing " - ..." part of the document title is removed; for example, "Chapter 3
            // - Site" becomes "Chapter 3".
            ep.setTitle(doc.title().replaceAll(" - .*?$", ""));
        }

        if(ep.url.contains("plus.fm-p.jp")){
            GetIndexSelector.ForestPagePlus.setTitleCustom(ep, source);
        }

        // A no-regist page is marked undownloadable and saved without its page data, so any
        // earlier stored content is kept.
        if (DevelopUtil.isNoRegist(source)) {
            ep.cant_dl = 1;
            ep.update(db);
            throw new NetworkErrorException("noregist url=" + ep.url);
        }

        ep.setPage_data(source);
        ep.setCache_date(treatDate);
        // is_fetched is set only here, after a source has passed every check.
        ep.is_fetched = 1;

        ep.update(db);
    }


    public static String fetchPage(boolean isAsync, String urlStr, String userAgent, Context context) throws NetworkErrorException, FileNotFoundException, NoConnectionException, NoLoginException {
        if(isAsync) {
            return fetchPageAsync(urlStr, userAgent, context);
        }else{
            return fetchPageSync(urlStr, userAgent, context);
        }
    }

    public static String fetchPageSync(String urlStr, String userAgent, Context context) throws NetworkErrorException, FileNotFoundException, NoConnectionException, NoLoginException {
        // The loader's result is returned as is, without the empty check the async variant
        // applies.
        String source = NetworkUtil.loadUrl(urlStr, userAgent, context);
        return source;
    }

    public static String fetchPageAsync(String urlStr, String userAgent, Context context) throws NetworkErrorException, FileNotFoundException {

        try {
            EpisodeListActivity.AsyncLoadUrl task = new EpisodeListActivity.AsyncLoadUrl(userAgent, context);
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, urlStr);
            String source = task.get();

            // This path maps only the not-found flag; an empty or null source is then reported as
            // a network error.
            if(task.isNotFound) {
                throw new FileNotFoundException();
            }

            if(StringUtil.isEmpty(source)) {
                throw new NetworkErrorException("データなし");
            }

            return source;
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        } catch (ExecutionException e) {
            throw new RuntimeException(e);
        }
    }
}
