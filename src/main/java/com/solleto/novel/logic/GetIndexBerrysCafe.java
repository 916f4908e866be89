/*
 * Builds the page index for one book. The target URL is normalized to its "/book/<id>/" form, and
 * the first stored episode serves as the index page, created on first registration. That page is
 * fetched to read the total page count, and one numbered page episode is added for each page not
 * yet stored. Chapter data, the page count and both rows are then saved. The database helper
 * instance is closed in finally.
 */
package com.solleto.novel.logic;

import org.jsoup.Jsoup;

import org.jsoup.nodes.Element;

import android.accounts.NetworkErrorException;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.solleto.novel.db.DatabaseHelper;
import com.solleto.novel.db.Episode;
import com.solleto.novel.db.FetchTarget;
import com.solleto.novel.exception.NoConnectionException;
import com.solleto.novel.exception.NoLoginException;
import com.solleto.novel.util.StringUtil;

import java.io.FileNotFoundException;
import java.util.ArrayList;

public class GetIndexBerrysCafe implements GetIndexInterface {

    String userAgent;
    boolean isAsync;
    boolean isNew;

    /**
     * This is the number of episodes stored before new pages are added, including the index
     * episode created on first registration.
     */
    public int existsCount = 0;
    @Override
    public int getExistsCount() {
        return existsCount;
    }

    public GetIndexBerrysCafe(String userAgent, boolean isNew, boolean isAsync) {
        this.userAgent = userAgent;
        this.isAsync = isAsync;
        this.isNew = isNew;
    }

    @Override
    public int getIndex(Context context, FetchTarget ft) throws NetworkErrorException, NoConnectionException, NoLoginException, FileNotFoundException {
        DatabaseHelper helper = null;
        SQLiteDatabase db = null;
        Episode ep = null;
        // This counts the page episodes inserted in this run and is the return value.
        int currentCount = 0;
        try {
            helper = DatabaseHelper.getInstance(context.getApplicationContext());
            db = helper.getWritableDatabase();

            {
                String targetUrl = ft.url.replaceAll("(https*://.*/book/[^/]+/).*", "$1");
                ft.url = targetUrl;
                ft.fetch_condition = targetUrl;

                ArrayList<Episode> episodes = Episode.findAllEpisode(db, ft.id);
                // On first registration an index episode numbered 0 is created and marked read, so
                // the list is never empty and get(0) below cannot fail.
                if (episodes.isEmpty()) {
                    Episode newEp = new Episode(ft.id, 0, ft.url);
                    newEp.setTitle(ft.getTitle());
                    newEp.is_read = 1;
                    Episode.insert(db, newEp);
                    episodes.add(newEp);
                }
                existsCount = episodes.size();

                // The first episode is treated as the index page, and its URL is replaced with the
                // normalized one before fetching.
                ep = episodes.get(0);
                ep.url = targetUrl;
                Fetch.fetchPage(isAsync, db, ep, userAgent, context);

                Element doc = Jsoup.parse(ep.getPage_data());
                // The total page count is parsed by StringUtil from the text of the bookInfo
                // elements.
                long totalCount = StringUtil.getPageSizeFromText(doc.getElementsByClass("bookInfo").text());

                // The title is taken from the page only when the target has none.
                if(StringUtil.isEmpty(ft.getTitle())) {
                    Element bookDetail = doc.getElementsByClass("bookDetails").first();
                    if(bookDetail != null && bookDetail.childrenSize() > 0) {
                        String title = bookDetail.getElementsByClass("title").text();
                        ep.setTitle(title);
                        ft.setInitTitle(title);
                    }
                }

                ep.is_read = 1;


                // Numbering continues after the last stored episode's number.
                int index = episodes.get(episodes.size() - 1).no + 1;
                String pageFormat = targetUrl;
                if(!pageFormat.endsWith("/")) {
                    pageFormat += "/";
                }
                pageFormat += "%s/";

                // Counting starts at episodes.size() because the index episode counts as page 0.
                // With the index plus pages 1 and 2 stored and a totalCount of 5, pages 3, 4 and 5
                // are inserted and currentCount becomes 3.
                for (int i = episodes.size(); i <= totalCount; i++) {
                    String newUrl = String.format(pageFormat, i);

                    Episode newEp = new Episode(ft.id, index, newUrl);
                    newEp.setTitle(String.valueOf(i));
                    Episode.insert(db, newEp);

                    currentCount++;
                    index++;
                }

                // Chapter data is rebuilt when it is missing or when new pages were added.
                if(!ft.containsChapterData() || currentCount > 0) {
                    EpisodeManager.setExtraDataAsChapterData(db, ft, EpisodeManager.analyzeChapterDataNovema(db, ft, ep));
                }

                ft.setPageCountAndUpdateDate(db, currentCount);
                ft.update(db);
                ep.update(db);

            }//end block

            // result becomes 1 only when the whole block completes; after any exception it stays
            // at -1.
            result = 1;

        } finally {
            if(db != null) {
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

    /**
     * This stays at -1 until a getIndex call completes.
     */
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
