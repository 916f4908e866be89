/*
 * Builds the page index for one novel on estar. Several link forms are normalized to
 * ".../novels/<id>", with the ID taken from the first run of digits. Old extra_novels page URLs
 * are repaired, and the first episode is fetched as the index page. Numbered "viewer?page=N"
 * episodes are then added up to the publishedPageCount found in the raw source. When no count is
 * found, the method throws FileNotFoundException if the page says it is private, and otherwise
 * records a NetworkErrorException in Crashlytics and throws it.
 */
package com.solleto.novel.logic;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

import android.accounts.NetworkErrorException;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.solleto.novel.db.DatabaseHelper;
import com.solleto.novel.db.Episode;
import com.solleto.novel.db.FetchTarget;
import com.solleto.novel.exception.NoConnectionException;
import com.solleto.novel.exception.NoLoginException;
import com.solleto.novel.util.StringUtil;

import java.io.FileNotFoundException;
import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

public class GetIndexEstar implements GetIndexInterface {

    String userAgent;
    boolean isAsync;
    boolean isNew;

    public int existsCount = 0;
    @Override
    public int getExistsCount() {
        return existsCount;
    }

    public GetIndexEstar(String userAgent, boolean isNew, boolean isAsync) {
        this.userAgent = userAgent;
        this.isAsync = isAsync;
        this.isNew = isNew;
    }

    @Override
    public int getIndex(Context context, FetchTarget ft) throws NetworkErrorException, NoConnectionException, NoLoginException, FileNotFoundException {
        int currentCount = 0;
        DatabaseHelper helper = null;
        SQLiteDatabase db = null;
        Episode ep = null;
            helper = DatabaseHelper.getInstance(context.getApplicationContext());
        try{
            db = helper.getWritableDatabase();
        {
            String targetUrl = ft.url;

            // extra_novels を補正
            if (targetUrl.contains("extra_novels")) {
                // Old "extra_novels" links are rewritten to the "novels" path before the ID is
                // read.
                targetUrl = targetUrl.replaceAll("extra_novels", "novels");
            }

            String fetch_condition = StringUtil.getMatchStringWithoutGroup(targetUrl, "\\d+");

            if(fetch_condition != null) {
                ft.fetch_condition = fetch_condition;
                // For r.estar.jp links the canonical URL is rebuilt from the ID alone.
                if(targetUrl.contains("r.estar.jp")) {
                    targetUrl = "https://estar.jp/novels/" + fetch_condition;
                }
            }


            // リンクから小説リンク部分を抜き出す
            targetUrl = targetUrl.replaceAll("_work_viewer", "_novel_view").replaceAll("viewer\\?page.*", "");
            // Viewer-style links of the form "_novel_view?w=<id>" become "novels/<id>".
            if(targetUrl.contains("_novel_view")) {
                targetUrl = targetUrl.replaceAll("_novel_view\\?w=", "novels/");
            }

            // 小説リンクをチェック
            if (fetch_condition == null) {
                // This check runs after the rewriting above, so all of it is skipped for an
                // ID-less URL before the failure is recorded and thrown.
                NetworkErrorException nee = new NetworkErrorException("小説IDとれず from " + targetUrl);
                FirebaseCrashlytics.getInstance().recordException(nee);
                throw nee;
            }

            // Everything after "novels/<digits>" is dropped, so query strings and viewer paths do
            // not reach the stored index URL.
            targetUrl = StringUtil.getMatchString(targetUrl, "(.*novels/\\d+).*");

            // 目次URLをセット
            ft.url = targetUrl;

            // 一度すべてエピソードを取得する
            ArrayList<Episode> episodes = Episode.findAllEpisode(db, ft.id);

            // 初回FT登録時
            if (episodes.isEmpty()) {
                Episode newEp = new Episode(ft.id, 0, ft.url);
                newEp.setTitle(ft.getTitle());
                newEp.is_read = 1;
                Episode.insert(db, newEp);
                episodes.add(newEp);
            }


            // ページURLの extra_novels を補正
            {
                // This is the number of episodes stored before new pages are added, including a
                // freshly created index episode.
                existsCount = episodes.size();

                // count tracks episodes that need no fix, and the scan stops at the sixth of them.
                // Repaired episodes get cant_dl reset to 0 so they can be downloaded again.
                int count = 0;
                for(Episode episode : episodes) {
                    if(episode.url.contains("/extra_novels/")) {
                        episode.url = episode.url.replaceAll("extra_novels", "novels");
                        episode.cant_dl = 0;
                        episode.update(db);
                        Log.d("estar", "fix page url " + episode.url);
                    }else{
                        count ++;
                    }
                    if(count > 5) {
                        Log.d("estar", "fix page url , break");
                        break;
                    }
                }
            }

            // The first episode is the index page, and its URL is set to the normalized one before
            // fetching.
            ep = episodes.get(0);
            ep.url = targetUrl;

            Fetch.fetchPage(isAsync, db, ep, userAgent, context);

            String sourceRaw = ep.getPage_data();

            Document doc = org.jsoup.Jsoup.parse(sourceRaw);

            // The page count is read from the raw source text, not from the parsed DOM.
            String totalCountStr = StringUtil.getMatchString(sourceRaw, "publishedPageCount:(\\d+)");

            if(totalCountStr != null) {


                long totalCount = Long.parseLong(totalCountStr);

                // タイトルをセット
                if(StringUtils.isEmpty(ft.getTitle())) {
                    // The title is taken from the title element inside the first "info" element.
                    // If none is found, the document title is used, cut at the first "｜".
                    Element subhead = doc.getElementsByClass("info").first();
                    if(subhead !=null) {
                        Element title = subhead.getElementsByClass("title").first();
                        if(title != null) {
                            ft.setInitTitle(title.text());
                        }
                    }

                    if(StringUtils.isEmpty(ft.getTitle())) {
                        // For example, "Story｜Site" becomes "Story".
                        ft.setInitTitle(doc.title().replaceAll("｜.*", ""));
                    }

                    ep.setTitle(ft.getTitle());
                }

                ep.is_read = 1;


                Log.println(Log.DEBUG, "GetIndexEstar", "step10");
                // Pages start at episodes.size() because the index episode counts as page 0. With
                // only the index stored and a count of 2, pages 1 and 2 are inserted at
                // ".../novels/<id>/viewer?page=1" and "?page=2".
                int index = episodes.get(episodes.size() - 1).no + 1;
                String pageFormat = targetUrl + "/viewer?page=%s";

                for (int i = episodes.size(); i <= totalCount; i++) {
                    String newUrl = String.format(pageFormat, i);


                    Episode newEp = new Episode(ft.id, index, newUrl);
                    newEp.setTitle(String.valueOf(i));
                    Episode.insert(db, newEp);

                    currentCount++;
                    index++;
                }

                // Chapter data is rebuilt when it is missing or when pages were added.
                if(!ft.containsChapterData() || currentCount > 0) {
                    EpisodeManager.setExtraDataAsChapterData(db, ft, EpisodeManager.analyzeChapterDataEstar(db, ft, ep));
                }

                ft.setPageCountAndUpdateDate(db, currentCount);
                ft.update(db);
                ep.update(db);

                // result becomes 1 only on this path; every other path leaves it at -1.
                result = 1;
            }
            else {
                Log.d("debug","★ページ数とれず");
                // A private page is reported as not found, so it is kept separate from network
                // failures, which are also recorded in Crashlytics.
                if(sourceRaw.contains("ページ非公開")){
                    Log.d("debug","★ページ非公開");
                    throw new FileNotFoundException("ページ非公開 : " + targetUrl);
                }
                NetworkErrorException nee = new NetworkErrorException("ページ数とれず : " + targetUrl);
                FirebaseCrashlytics.getInstance().recordException(nee);
                throw nee;
            }

        }//end block

        } finally {
            // The helper instance is closed only if a database was obtained.
            if (db != null) {
                DatabaseHelper.closeInstance(helper);
            }
        }

        return currentCount;
    }


    @Override
    public boolean isStopIfDetectNewEpisode() {
        return false;
    }

    @Override
    public boolean hasError() {
        return false;
    }
    int result = -1;
    @Override
    public int getResult() {
        return result;
    }

    @Override
    public int getUpdatedEpCount() {
        return IndexHelper.getIndex(this);
    }


}
