/*
 * Reads the episode list of a pixiv novel target and keeps the Episode table in step with it. A
 * target can be a user's novel list, a bookmark_new page, a series, a bookmark list or a single
 * show.php work. getIndex first rewrites ft.url into a current form and makes sure a first episode
 * row exists. It then branches on the URL: JSON ajax endpoints are tried first, and HTML pages
 * parsed with jsoup are the fallback. existsEpValMap, keyed by work id, is shared by every path:
 * it skips works already seen, fills in missing length and date values, and flags changed
 * episodes. New episodes are inserted at once when the source is oldest-first, or buffered in
 * newList and inserted in reverse by registRegistList when it is newest-first.
 */
package com.solleto.novel.logic;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;

import org.jsoup.select.Elements;

import android.accounts.NetworkErrorException;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.solleto.novel.PreferenceValues;
import com.solleto.novel.WebNovelApplication;
import com.solleto.novel.db.DatabaseHelper;
import com.solleto.novel.db.Episode;
import com.solleto.novel.db.FetchTarget;
import com.solleto.novel.exception.NoLoginException;
import com.solleto.novel.exception.NoRegistException;
import com.solleto.novel.exception.RetryException;
import com.solleto.novel.logic.dream.NameSetting;
import com.solleto.novel.ui.NovelListActivity;
import com.solleto.novel.util.DevelopUtil;
import com.solleto.novel.util.NetworkUtil;
import com.solleto.novel.util.StringUtil;
import com.solleto.novel.util.TimeUtil;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import okhttp3.Response;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import lombok.SneakyThrows;

/**
 * Index getter for pixiv URLs; a caller builds one per fetch and calls getIndex, which fills the
 * per-run fields below as it goes.
 */
public class GetIndexPixiv extends ExtendableGetter implements GetIndexInterface {
    /**
     * Page size sent to the series_content endpoint; a page with at least this many items tells
     * registSeriesPage that another page may follow. It is also the page size given to
     * DevelopUtil.getCheckPage.
     */
    private static final int LIMIT = 10;
    private static boolean hasSeriesApiUnfoundR18 = false;
    String userAgent = null;
    /**
     * Static sets of user ids already found to be, or not to be, in my pixiv; they live as long as
     * the process, so getMyPixivData loads a user's page only when the id is in neither set.
     */
    private static Set<String> myPixivIds = new HashSet<>();
    private static Set<String> myPixivNotIds = new HashSet<>();
    private PreferenceValues pv;

    /**
     * Number of episode rows stored for the target when getIndex started; the placeholder row
     * counts.
     */
    public int existsCount = 0;
    /**
     * Count of episodes newly found in this run; getIndex returns it and saves it through
     * setPageCountAndUpdateDate.
     */
    public int newPageCount = 0;
    /**
     * Next episode number to hand out; getIndex sets it to the last stored episode's no plus one,
     * and each new Episode post-increments it.
     */
    private int no = 0;
    /**
     * True for bookmark_new.php targets; it makes getIndexForMember use the bookmark title classes
     * and stops the member paging loop after the first page.
     */
    private boolean isBookmark = false;
    /**
     * Set when the minimum-update preference equals 1; member paging then stops at the first page
     * holding a known work, and the series HTML fallback starts at a computed page instead of page
     * 1.
     */
    private boolean minimumUpdate = false;
    boolean isAsync;
    /**
     * Work id (the id parameter of a show.php URL) mapped to a snapshot of the stored episode. It
     * is seeded from the stored rows and extended with each new episode, so a work listed twice in
     * one run is registered only once.
     */
    private Map<String, EpVal> existsEpValMap = new HashMap<>();
    /**
     * New episodes in page order from newest-first sources; they wait here until registRegistList
     * numbers and inserts them.
     */
    private List<Episode> newList = new ArrayList<>();
    /**
     * Order of the source being read: true means newest first, so new episodes are buffered; false
     * means they are inserted immediately.
     */
    private boolean isDesc = false;
    /**
     * Cleared when the app-wide stop flag or the disable preference is set; only getFromNovelsApi
     * reads it.
     */
    private boolean useApi = true;

    /**
     * Static counters of ajax failures, added up across all instances and written out by
     * savePixivApiStatus.
     */
    private static int DEBUG_api_not_login = 0;
    private static int DEBUG_api_error_i = 0;
    private static int DEBUG_api_error_a = 0;
    private static int DEBUG_api_error_s = 0;
    public static String DEBUG_KEY_API_STATUS = "DEBUG_PIXIV_API_STATUS";

    /**
     * isNew is not declared in this class; it is assigned here and later decides whether titles
     * are overwritten with fetched metadata.
     */
    public GetIndexPixiv(String userAgent, boolean isNew, boolean isAsync) {
        this.userAgent = userAgent;
        this.isAsync = isAsync;
        this.isNew = isNew;
    }

    @Override
    public int getExistsCount() {
        return existsCount;
    }

    @SneakyThrows
    @Override
    public int getIndex(Context context, FetchTarget ft) throws NetworkErrorException, FileNotFoundException {
        this.context = context;
        this.ft = ft;
        Log.d("update","getindexpixiv "+ft.url);

        DatabaseHelper helper = DatabaseHelper.getInstance(context.getApplicationContext());
        SQLiteDatabase db = null;
        try {
            db = helper.getWritableDatabase();

            pv = PreferenceValues.getInstance(context);
            // Only the value 1 turns minimum update on; any other stored value leaves it off.
            minimumUpdate = pv.getMinimumUpdate() == 1;


            String url = ft.url;

            if (url.contains("pixiv.net/novel/bookmark_new.php")) {
                // ブックマークの場合
                isBookmark = true;
            }

            boolean urlChanged = false;

            if (url.contains("series.php?id=")) {
                ft.url = url.replaceAll("series\\.php\\?id=", "novel/series/");
                if (StringUtil.containsString(ft.url, "series/\\d+&")) {
                    ft.url = ft.url.replaceAll("(series/\\d+)&", "$1?");
                }
                url = ft.url;
                urlChanged = true;
            }

            // Rewrites a member.php URL under the novel path, before the id-based rewrite below
            // looks at it.
            if (url.contains(".net/member.php")) {
                url = url.replaceAll(".net/member.php", ".net/novel/member.php");
            }

            // A bare user profile URL such as .../users/42 is pointed at that user's novel list,
            // .../users/42/novels.
            if (StringUtil.getMatchStringWithoutGroup(url, "^.*\\.net/users/\\d+$") != null) {
                url += "/novels";
            }

            if (url.contains("member.php?id=") && !url.contains("tag")) {
                String userId = StringUtil.getMatchString(url, "member.php\\?id=(\\d+)");
                if (userId != null) {
                    url = "https://www.pixiv.net/users/" + userId + "/novels";
                }
            }

            // Saves the normalized URL on the target. When the old URL carried a tag filter, the
            // old and new forms are reported first so the rewrite can be checked against the tag.
            if (!ft.url.equals(url)) {
                String targetTag = getTargetTag(ft.url);
                if (StringUtil.isNotEmpty(targetTag)) {
                    // タグ指定URLの変更を記録
                    Map<String, Object> params = DevelopUtil.getDebugParamBase(context);
                    params.put("url_old", ft.url);
                    params.put("url_new", url);
                    params.put("description", "URL変更した");
                    params.put("targetTag", targetTag);
                    DevelopUtil.sendDebugData(context, "debug/pixivUrlFix1", params);
                }

                ft.url = url;
                urlChanged = true;
            }

            // The tag filter of the working URL, in encoded form or null; the member paging loop
            // compares it against each next-page link.
            String targetTag = getTargetTag(url);

            // Prefix that series HTML paging links are appended to: everything up to
            // member.php?id=N, or up to series/N. It stays null when neither pattern matches.
            String baseUrl = null;
            if (url.contains("member.php")) {
                baseUrl = StringUtil.getMatchString(url, "(.*member\\.php\\?id=\\d+)");
            } else {
                baseUrl = StringUtil.getMatchString(url, "(.*series/[0-9]+).*");
            }


            // An empty list means a target that has never been fetched. Episode no 0 is created
            // with the target URL and becomes the row getDocumentOfIndex stores index pages in.
            // Later steps read registList.get(0) and the last element, so the list is never empty
            // past this point.
            ArrayList<Episode> registList = Episode.findAllEpisode(db, ft.id);

            if (registList.isEmpty()) {
                Episode episode = new Episode(ft.id, 0, ft.url);
                episode.setTitle(ft.getTitle());
                Episode.insert(db, episode);
                registList.add(episode);
                if (url.contains("show.php")) {
                    newPageCount++;
                }
            } else if (url.contains("show.php")) {
                if (this.ft.userId == null) {
                    Episode episode = registList.get(0);
                    episode.loadPageData(db);
                    Log.d("debug", "★メタ情報を確認");
                    getMetaData(org.jsoup.Jsoup.parse(episode.getPage_data()));
                    if (this.ft.userId == null) {
                        getMetaData(org.jsoup.Jsoup.parse(NetworkUtil.loadUrl(episode.url, userAgent, context)));
                    }
                    if (this.ft.userId != null) {
                        urlChanged = true;
                    } else {
                        // 取得失敗をFirebaseに記録
                        WebNovelApplication.getFirebase(context).logEvent("pixiv_meta_fail", new Bundle());
                    }
                }
                if (ft.enable_update != 0) {
                    ft.setEnableUpdate(false);
                    Log.d("update", "show.phpは対象外にする");
                    urlChanged = true;
                }
                if (urlChanged) {
                    ft.update(db);
                    Log.d("update", "upd show.php");
                }

                printDebug();
                return 0;
            }


            // Repairs stored URLs with a doubled path segment. Example:
            // .../novel/series/novel/show.php?id=5 becomes .../novel/show.php?id=5. The series
            // form is handled first, so its remainder never reaches the second replacement
            // half-fixed.
            for (Episode episode : registList) {
                if (episode.url.contains("novel/series/novel")) {
                    episode.url = episode.url.replaceAll("novel/series/novel", "novel");
                    episode.update(db);
                }
                if (episode.url.contains("novel/novel")) {
                    episode.url = episode.url.replaceAll("novel/novel", "novel");
                    episode.update(db);
                }
            }

            existsCount = registList.size();


            // New episodes are numbered after the last element of the stored list.
            no = registList.get(registList.size() - 1).no + 1;

            // pixivApiStop is an app-wide flag that getAjaxResponseWithLoginCheck sets when a
            // response carries no x-userid header. Once it is set, later runs skip the profile
            // APIs without asking the preference.
            if (WebNovelApplication.pixivApiStop) {
                Log.d("pixiv", "API無効2");
                useApi = false;
            } else if (pv.getDisablePixivApi()) {
                useApi = false;
                Log.d("pixiv", "API無効");
            }


            // Member list and bookmark_new targets. For a plain users/N/novels list the profile
            // API is tried first. HTML paging runs only when the API failed or was disabled and
            // produced no new episodes.
            if (isNeedLogin(url)) {
                for (Episode episode : registList) {
                    existsEpValMap.put(getShowId(episode.url), new EpVal(episode));
                }

                boolean loadIndex = true;
                if (StringUtil.matchString(url, "https://www.pixiv.net/users/\\d+/novels")) {
                    // getFromNovelsApi returns true when it finished and has already inserted what
                    // it found, so HTML loading is skipped.
                    loadIndex = !getFromNovelsApi(db, 1, registList);
                    Log.d("pixiv", "newList size=" + newList.size());

                    if (!newList.isEmpty()) {
                        loadIndex = false; // APIで新規を検出済みなので通常の一覧取得は行わない
                        Log.d("pixiv", "has new, stop normal.");
                    }
                }

                if (loadIndex) {

                    Document doc = null;
                    // Page 1 comes through the placeholder episode, which also sets the title and
                    // metadata. Later pages are fetched directly below.
                    doc = getDocumentOfIndex(context, ft, db, url, registList);

                    // Registers the works on page 1 and returns the path of page 2, or null.
                    String index = getIndexForMember(ft, db, registList, doc, url);

                    // タグページは次ページを辿らない
                    if (url.contains("/tags/")) {
                        index = null;
                    }

                    String oldUrl = null;
                    String html = null;

                    // Follows next-page paths until none is returned, the run is cancelled, or the
                    // target is a bookmark_new page.
                    while (index != null && !isBookmark && !isCanceled()) {
                        // A next link under a different tag would pull in works outside the
                        // filter, so the loop reports it and stops instead of following it.
                        String targetTagNext = getTargetTag(index); // pで飛んでる時点で対象タグになっているはず
                        if (targetTag != null && !targetTag.equals(targetTagNext)) {
                            // 指定タグじゃない次ページを取ろうとした -> エラーとしてログを送り、処理を中止する。
                            Map<String, Object> params = DevelopUtil.getDebugParamBase(context);
                            params.put("url", ft.url);
                            params.put("next", index);
                            params.put("targetTag", targetTag);
                            params.put("targetTagOfNext", targetTagNext);
                            params.put("description", "指定タグじゃない次ページを取ろうとした(回避済)");
                            DevelopUtil.sendDebugData(context, "debug/pixivUrlFix2", params);
                            break;
                        }

                        // getIndexForMember returns a path, so the target's scheme and domain are
                        // put in front of it.
                        oldUrl = ft.getUrlPrefixDomain() + index;
                        progress(oldUrl);
                        html = Fetch.fetchPage(isAsync, oldUrl, userAgent, context);

                        // A missing or very short body is treated as a failed download and aborts
                        // the whole run, not just this page.
                        if (html == null || html.length() < 50) {
                            throw new NetworkErrorException("目次のダウンロードに失敗");
                        }

                        DevelopUtil.sleepAvoidAccessError(url); // 直接呼び出しなのでスリープ

                        doc = org.jsoup.Jsoup.parse(html);
                        index = getIndexForMember(ft, db, registList, doc, oldUrl);
                    }


                    // Member lists are read newest first, so the buffered episodes are inserted
                    // only now, after every page has been seen.
                    registRegistList(ft, db);
                }
            } else if (url.contains("series")) {

                // Series targets: the series_content API is tried first, and HTML index pages are
                // used only when it fails.
                for (Episode episode : registList) {
                    existsEpValMap.put(getShowId(episode.url), new EpVal(episode));
                }
                // getFromSeriesApi also sets this; it is set here so the HTML fallback starts from
                // ascending order.
                isDesc = false; // 初期化（昇順に仮設定）


                // With minimum update, the starting page comes from the number of stored works,
                // which is the list size minus the placeholder row, split into pages of LIMIT.
                int pageNum = 1;
                if (minimumUpdate) {
                    pageNum = DevelopUtil.getCheckPage(
                            registList.size() - 1,
                            LIMIT
                    );
                }
                if (!getFromSeriesApi(db, pageNum, registList)) {
                    // API取得に失敗したのでHTMLから取得

                    String html = null;
                    Document doc = null;

                    // Starts at a later HTML page. Example: baseUrl .../novel/series/123 and page
                    // 3 give .../novel/series/123?id=123&p=3.
                    if (pageNum > 1) {
                        String seriesNo = url.replaceAll(".*series/(\\d+).*", "$1");
                        String u = baseUrl + String.format("?id=%s&p=%s", seriesNo, pageNum);

                        progress(u);
                        html = Fetch.fetchPage(isAsync, u, userAgent, context);
                        doc = org.jsoup.Jsoup.parse(html);
                        getMetaData(doc);

                        if (DevelopUtil.isNoRegist(doc)) {
                            throw new NoRegistException();
                        }
                        // An empty works grid means the requested page is past the end. The page
                        // marked selected in the pager is loaded instead, or the previous page
                        // when no number can be read.
                        Element notContainsNovelMarker = doc.getElementsByClass("works-grid-list").first();
                        if (notContainsNovelMarker != null && notContainsNovelMarker.text().trim().isEmpty()) {
                            // 作品が無いページ
                            // 選択中のページ番号を取得し、取れなければ1つ前のページを取得する
                            Element pagerCurrent = doc.getElementsByClass("selected").first();
                            if (pagerCurrent != null) {
                                String pageStr = StringUtil.getMatchString(pagerCurrent.text(), "(\\d+)");
                                if (pageStr != null) {
                                    pageNum = Integer.parseInt(pageStr);
                                } else {
                                    pageNum--;
                                }
                            } else {
                                pageNum--;
                            }

                            u = baseUrl + String.format("?id=%s&p=%s", seriesNo, pageNum);
                            progress(u);
                            html = Fetch.fetchPage(isAsync, u, userAgent, context);
                            doc = org.jsoup.Jsoup.parse(html);
                        }
                        if (StringUtil.isEmpty(ft.getTitle())) {
                            ft.setInitTitle(getNovelTitle(url, doc));
                        }

                        // A newest-first series index is reported with its show.php links and
                        // HTML. Page 1 is then reloaded through the placeholder, so getIndex below
                        // reads page 1 and not the later page.
                        isDesc = isDesc(doc);
                        if (isDesc) {
                            doc = getDocumentOfIndex(context, ft, db, url, registList);

                            StringBuilder linkList = new StringBuilder();
                            try {
                                for (Element a : doc.getElementsByTag("a")) {
                                    String href = a.attr("href");
                                    if (href.contains("show.php")) {
                                        linkList.append(a.text()).append(href).append(", ");
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            Map<String, Object> params = DevelopUtil.getDebugParamBase(context);
                            params.put("url", url);
                            params.put("linkList", linkList.toString());
                            params.put("docHtml", doc.html());
                            DevelopUtil.sendDebugData(context, "debug/unexceptedData3", params);
                        }
                    } else {
                        // From page 1 the ordering is measured on the index itself; a newest-first
                        // index is reported the same way as above.
                        doc = getDocumentOfIndex(context, ft, db, url, registList);
                        isDesc = isDesc(doc);

                        if (isDesc) {
                            StringBuilder linkList = new StringBuilder();
                            try {
                                for (Element a : doc.getElementsByTag("a")) {
                                    String href = a.attr("href");
                                    if (href.contains("show.php")) {
                                        linkList.append(a.text()).append(href).append(", ");
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            Map<String, Object> params = DevelopUtil.getDebugParamBase(context);
                            params.put("url", url);
                            params.put("linkList", linkList.toString());
                            params.put("docHtml", doc.html());
                            DevelopUtil.sendDebugData(context, "debug/unexceptedData4", params);
                        }
                    }

                    // getIndex registers the works on a page and returns the next path relative to
                    // baseUrl; the loop runs until that is null or the run is cancelled.
                    String index = getIndex(ft, db, doc);
                    String oldUrl = null;
                    while (index != null && !isCanceled()) {
                        oldUrl = baseUrl + index;
                        progress(oldUrl);
                        html = Fetch.fetchPage(isAsync, oldUrl, userAgent, context);
                        doc = org.jsoup.Jsoup.parse(html);
                        index = getIndex(ft, db, doc);
                    }

                    // Inserts anything getIndex buffered because the index was newest first; in
                    // ascending order the list is empty and nothing happens.
                    registRegistList(ft, db);
                }

            } else if (isBookmarkPage(url)) {

                // Bookmark lists are always treated as newest first. Every new episode is buffered
                // and numbered only after the last page.
                for (Episode episode : registList) {
                    existsEpValMap.put(getShowId(episode.url), new EpVal(episode));
                }

                String oldUrl = null;

                // ブックマーク取得
                Document doc = getDocumentOfIndex(context, ft, db, url, registList);

                if (!doc.html().contains("show.php")) {
                    Log.d("debug", "★show.phpなし");
                } else {
                    Log.d("debug", "★show.phpあり");
                }

                isDesc = true; // ブックマークは降順固定
                String index = getIndex(ft, db, doc);
                while (index != null && !isCanceled()) {
                    // The next page URL is built by putting the digits of the returned path into
                    // the p parameter of the bookmark URL. Example: index "?p=2" gives the
                    // bookmark URL with p=2.
                    oldUrl = StringUtil.fixUrlParameter(url, "p", StringUtil.getMatchString(index, "(\\d+)"));
                    progress(oldUrl);
                    String html = Fetch.fetchPage(isAsync, oldUrl, userAgent, context);
                    doc = org.jsoup.Jsoup.parse(html);
                    index = getIndex(ft, db, doc);
                }

                registRegistList(ft, db);
            } else {

                // Any other pixiv URL is fetched once into the placeholder episode and then
                // excluded from later updates.
                getDocumentOfIndex(context, ft, db, url, registList);
                ft.setEnableUpdate(false); // ★一話分しか扱わないデータ
            }

            printDebug();
            // Needs the series and author name that getMetaData stored during the fetches above,
            // so it runs last.
            setSeriesTitle(ft); // 取得したメタ情報を使うので最後に行う


            ft.setPageCountAndUpdateDate(db, newPageCount);
            ft.update(db);
            return newPageCount;
        } finally {
            // Runs on both success and exception, so the progress line never stays visible after
            // the method ends.
            progress(null); // 進捗表示消し

            if (db != null) {
                DatabaseHelper.closeInstance(helper);
            }
        }
    }

    /**
     * forceCheckUpdatedEp is not declared here and takes precedence; otherwise the user preference
     * decides whether changed lengths or dates mark an episode as updated.
     */
    private boolean isEnableCheckUpdatedEp() {
        if (forceCheckUpdatedEp) {
            return true;
        }
        return pv.getEnableCheckUpdateDate();
    }

    private void printDebug() {
    }

    /**
     * Snapshot of a stored episode, taken when its map entry is made. The fill methods compare
     * against this snapshot and refresh it when they record an update.
     */
    private static class EpVal {
        /**
         * Row id used to load the episode again when a fill or update has to be written.
         */
        public long epId;
        public Date uploadDate;
        public Date updateDate;
        public int length;

        public EpVal(Episode episode) {
            epId = episode.id;
            uploadDate = episode.getUploadDateInDate();
            updateDate = episode.getUpdateDateInDate();
            length = episode.length;
        }
    }

    /**
     * Sets ft.myPixiv to 1 or 0 from the user-badge-mypixiv badge on the author's novel list. It
     * does nothing unless login has been checked and is active, ft.userId is known and ft.myPixiv
     * is still null. Cached ids answer without a download. Any exception is printed and leaves
     * ft.myPixiv null, so a later call tries again.
     */
    public void getMyPixivData() {
        if (!WebNovelApplication.checkedPixivLogin || !WebNovelApplication.isPixivLogined()) {
            return;
        }
        if (StringUtil.isEmpty(ft.userId)) {
            return;
        }
        if (ft.myPixiv != null) { // すでに取得済みなら更新しない
            return;
        }

        if (myPixivIds.contains(ft.userId)) {
            Log.d("mypixiv", "マイピクセットでマッチ " + ft.userId);
            ft.myPixiv = 1;
            return;
        }

        if (myPixivNotIds.contains(ft.userId)) {
            Log.d("mypixiv", "NOTマイピクセットでマッチ " + ft.userId);
            ft.myPixiv = 0;
            return;
        }

        try {
            String url = "https://www.pixiv.net/users/" + ft.userId + "/novels";
            // The page is loaded through a WebView, and the presence of the badge class decides
            // the flag.
            String html = NetworkUtil.getFromWebViewPublic(url, context, false, 0);
            Document doc = org.jsoup.Jsoup.parse(html);
            int myPixiv = doc.getElementsByClass("user-badge-mypixiv").isEmpty() ? 0 : 1;

            ft.myPixiv = myPixiv;

            if (myPixiv != 0) {
                Log.d("mypixiv", "マイピクセットにadd " + ft.userId);
                myPixivIds.add(ft.userId);
            } else {
                Log.d("mypixiv", "NOTマイピクセットにadd " + ft.userId);
                myPixivNotIds.add(ft.userId);
            }

            Log.d("debug", "mypixivget " + ft.userId + ":" + ft.myPixiv);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private boolean isSeries() {
        return isSeriesPage(ft.url);
    }

    public static boolean isSeriesPage(String url) {
        return url.contains("/series/");
    }

    /**
     * Builds a display title for a newly registered target. Member lists become a quoted user name
     * plus 作品, or the page title when no user-name element matches. Other pages try a "#N title |
     * series - ..." page title first; for example "#3 Night | Tales - x" yields "Night | Tales".
     * They then fall back to a heading inside titlearea, the first h1, and finally the first h3.
     */
    private String getNovelTitle(String url, Document doc) {

        if (url.contains("member.php") || url.contains("/novels")) {
            Elements titleLink = doc.getElementsByClass("user-name");
            if (titleLink.isEmpty()) {
                titleLink = doc.getElementsByClass("profile-user-name");
            }
            if (titleLink.isEmpty()) {
                titleLink = doc.getElementsByClass("_2VLnXNk");
            }
            if (!titleLink.isEmpty()) {
                return "「" + titleLink.text() + "」の作品";
            } else {
                return doc.title();
            }
        }

        String title = doc.title();

        // A series page with an empty document title falls back to the series-title element.
        if (url.contains("series") && StringUtil.isEmpty(title)) {
            // シリーズの場合はシリーズタイトルを使う
            Element element = doc.getElementsByClass("series-title").first();
            if (element != null) {
                title = element.text();
            }
        }

        String t = StringUtil.getMatchString(title, "#\\d+ (.*? \\| .*?) - .*");
        if (!StringUtil.isEmpty(t)) {
            return t;
        }

        Element titleElement = doc.getElementsByClass("titlearea").first();
        if (titleElement != null) {
            for (Element e : titleElement.getElementsByClass("title")) {
                if (e.hasText() && e.tagName().startsWith("h")) {
                    return e.text();
                }
            }
        }

        Elements titleElements = doc.getElementsByTag("h1");
        if (!titleElements.isEmpty()) {
            title = titleElements.first().text();
        }
        if (StringUtil.isEmpty(title)) {
            Elements titleElements2 = doc.getElementsByTag("h3");
            if (!titleElements2.isEmpty()) {
                title = titleElements2.first().text();
            }
        }

        return title;
    }

    /**
     * Inserts newList from its last element to its first, numbering after the current highest
     * stored no. The numbers given out while scanning are overwritten. Example: max no 5 and a
     * buffer [C, B, A] from a newest-first page give A=6, B=7, C=8, so the oldest work gets the
     * lowest number.
     */
    private void registRegistList(FetchTarget ft, SQLiteDatabase db) {
        Episode maxEpisode = Episode.findMaxNo(db, ft.id);
        int no2 = maxEpisode.no + 1;
        for (int i = newList.size() - 1; i >= 0; i--) {
            Episode episode = newList.get(i);
            episode.no = no2;
            Episode.insert(db, episode);
            no2++;
        }
    }

    @SneakyThrows
    private Document getDocumentOfIndex(
            Context context,
            FetchTarget ft,
            SQLiteDatabase db,
            String url,
            ArrayList<Episode> registedLink
    ) throws NetworkErrorException, FileNotFoundException {
        // The first registered episode is reused as the holder for whatever index page is fetched.
        // Its URL is replaced and the row is updated below. Anything but a show.php page is marked
        // read so index pages never show as unread.
        Episode episode = registedLink.get(0);
        episode.url = url; // 目次URLを取得対象にする
        if (!url.contains("show.php")) {
            episode.is_read = 1; // 目次ページは既読扱い
        }
        progress(episode.url);

        Fetch.fetchPage(isAsync, db, episode, userAgent, context);
        String html = episode.getPage_data();
        // A page that reports the work or user as unregistered aborts the run with
        // NoRegistException before any parsing.
        if (DevelopUtil.isNoRegist(html)) {
            throw new NoRegistException();
        }


        // Bodies under 50 characters are treated as a failed download.
        if (html.length() < 50) {
            throw new NetworkErrorException("目次のダウンロードに失敗");
        }

        Document doc = org.jsoup.Jsoup.parse(html);

        // Only a target without a title takes one from the page; the placeholder row gets the same
        // title.
        if (StringUtil.isEmpty(ft.getTitle())) {
            String novelTitle = getNovelTitle(url, doc);
            ft.setInitTitle(novelTitle);
            episode.setTitle(novelTitle);
        }
        getMetaData(doc);

        // Saves the fetched URL and data on the row, then drops the page text from the in-memory
        // object.
        episode.update(db);
        episode.setPage_data(null); // ページデータは保持しない

        return doc;
    }

    /**
     * Copies author, series, tags and my pixiv state from a parsed page onto ft; which branch runs
     * depends on ft.url, not on the page. Member lists read the URL and user-name links. Series
     * pages read author links, the profile image, the page title and badges. Single works prefer
     * NetworkUtil.getPixivMetaPreloadData and fall back to HTML. Pages matching none of the three
     * leave ft unchanged.
     */
    private void getMetaData(Document doc) {
        String tag = null;

        if (isMemberPage(ft.url)) {
            boolean isMyPixiv = !doc.getElementsByClass("user-badge-mypixiv").isEmpty();

            String userId = StringUtil.getMatchString(ft.url, "/users/(\\d+)");
            if (userId == null) {
                userId = StringUtil.getMatchString(ft.url, "id=([^&]*)");
            }

            String userName = null;
            for (Element a : doc.getElementsByAttributeValueStarting("href", "/users/" + userId)) {
                if (a.classNames().contains("user-name")) {
                    userName = a.text();
                    break;
                }
            }

            // The tag is either the tag parameter or the path after /novels/. It is
            // percent-decoded, stored as the target's tags, and used in the title of a new target.
            String tagParam;
            if (ft.url.contains("tag=")) {
                tagParam = StringUtil.getMatchString(ft.url, "tag=([^&]*)");
            } else {
                tagParam = StringUtil.getMatchString(ft.url, "/novels/(.*)");
            }
            if (!StringUtil.isEmpty(tagParam)) {
                try {
                    tag = URLDecoder.decode(tagParam, "UTF-8");
                    ft.setTags(tag);
                    if (isNew) {
                        ft.setInitTitle(String.format("「%s」の作品（#%s）", userName, tag));
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }

            Log.d("meta1", userId + ":" + userName + ":" + isMyPixiv + ":" + tag);
            ft.userId = userId;
            ft.userName = userName;
            // My pixiv state is written only while logged in, because the badge is not shown
            // otherwise.
            if (WebNovelApplication.isPixivLogined()) {
                ft.myPixiv = isMyPixiv ? 1 : 0;
            }
            return;
        }

        if (isSeries()) {
            String userId = null;
            String userName = null;
            for (Element a : doc.getElementsByAttributeValueStarting("href", "/users/")) {
                if (a.classNames().contains("user-details-name")) {
                    userId = StringUtil.getMatchString(a.attr("href"), "/users/(\\d+)");
                    userName = a.text();
                    break;
                }
            }
            // Fallbacks for the author name: the alt text of a user-profile image, then the last
            // 「name」 before のシリーズ in the page title.
            if (userName == null) {
                Node profileImage = doc.getElementsByAttributeValueContaining("src", "user-profile").first();
                if (profileImage != null) {
                    userName = profileImage.attr("alt");
                }
            }
            if (userName == null) {
                String nameInTitle = StringUtil.getMatchStringLast(doc.title(), "「([^「」]*?)」のシリーズ");
                if (StringUtil.isNotEmpty(nameInTitle)) {
                    userName = nameInTitle;
                }
            }

            String series = null;
            Element seriesTitle = doc.getElementsByClass("series-title").first();
            if (seriesTitle != null) {
                series = seriesTitle.text();
            }

            // Each badge text is escaped and joined with commas into the tag string.
            StringBuilder tags = new StringBuilder();
            for (Element badge : doc.getElementsByClass("badge")) {
                if (tags.length() > 0) {
                    tags.append(",");
                }
                tags.append(StringUtil.escapeTag(badge.text()));
            }

            Log.d("meta", userId + ":" + userName + ":" + series + ":" + tags);
            ft.userId = userId;
            ft.userName = userName;
            ft.series = series;
            ft.setTags(tags.toString());
            getMyPixivData();
            return;
        }

        if (ft.url.contains("show")) {
            // Preloaded metadata, when present, supplies all values, including a title for a new
            // target.
            NetworkUtil.PixivMetaData meta = NetworkUtil.getPixivMetaPreloadData(doc, ft.url);
            if (meta == null) {
                String userId = null;
                String userName = null;
                for (Element a : doc.getElementsByAttributeValueStarting("href", "/users/")) {
                    if (a.classNames().contains("user-details-name")) {
                        userId = StringUtil.getMatchString(a.attr("href"), "/users/(\\d+)");
                        userName = a.text();
                        break;
                    }
                }
                // A link whose parent has the class name takes precedence and overwrites any
                // author found by the first loop.
                for (Element a : doc.getElementsByAttributeValueStarting("href", "/users/")) {
                    if (a.parent().classNames().contains("name")) {
                        userId = StringUtil.getMatchString(a.attr("href"), "/users/(\\d+)");
                        userName = a.text();
                        break;
                    }
                }

                Element seriesTitle = doc.getElementsByClass("series-title").first();
                if (seriesTitle != null) {
                    seriesTitle.text();
                }

                // The series name is cut from the page title between " | " and " - ".
                String series = StringUtil.getMatchString(doc.title(), " \\| (.*?) - .*  - ");

                StringBuilder tags = new StringBuilder();
                for (Element badge : doc.getElementsByClass("badge")) {
                    if (tags.length() > 0) {
                        tags.append(",");
                    }
                    tags.append(StringUtil.escapeTag(badge.text()));
                }
                // Badges and tag elements go into one comma-separated string, badges first.
                for (Element tagElement : doc.getElementsByClass("tag")) {
                    if (tags.length() > 0) {
                        tags.append(",");
                    }
                    tags.append(StringUtil.escapeTag(tagElement.text()));
                }

                Element dateElement = doc.getElementsByClass("date").first();
                if (dateElement != null) {
                    String dateText = dateElement.text();
                    try {
                        if (!StringUtil.isEmpty(dateText)) {
                            TimeUtil.getDateFromString(dateText, "yyyy年MM月dd日 HH:mm");
                        }
                    } catch (Exception e) {
                        FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
                        crashlytics.setCustomKey("_upload_text", dateText);
                        crashlytics.recordException(e);
                        e.printStackTrace();
                    }
                }

                Log.d("meta", userId + ":" + userName + ":" + series + ":" + tags);
                ft.userId = userId;
                ft.userName = userName;
                ft.series = series;
                ft.setTags(tags.toString());
            } else {
                ft.userId = meta.userId;
                ft.userName = meta.userName;
                ft.series = meta.seriesTitle;
                ft.setTags(meta.getTagsForDB());
                if (isNew && !StringUtil.isEmpty(meta.title)) {
                    ft.setInitTitle(meta.title);
                }
            }
            // The series branch above also ends with this call; member pages read the badge
            // directly.
            getMyPixivData();
        }
    }

    /**
     * Applies name substitutions to upd and returns the result. A non-empty ft.param wins, and
     * then per-series settings are ignored. Otherwise the settings listed under seriesNo are
     * applied, with "*" standing in for a null seriesNo. Every match is replaced literally in list
     * order: targets are quoted and values escaped, so regex characters have no special meaning.
     */
    public static String convertWord(FetchTarget ft, String upd, String seriesNo) {
        Map<String, List<NameSetting>> settings = ft.getExtraNameSettingsMulti();

        if (seriesNo == null) {
            seriesNo = "*";
        }

        if (StringUtil.isNotEmpty(ft.param)) {
            Log.d("name", ft.param);

            // ft.param holds percent-encoded word=value pairs joined by &. Example: "A=B&C=D"
            // replaces A with B, then C with D. An entry without exactly one = sign, such as "A=",
            // is skipped.
            String[] entities = ft.param.split("&");
            for (String entity : entities) {
                String[] splits = entity.split("=");
                if (splits.length == 2) {
                    try {
                        FirebaseCrashlytics.getInstance().setCustomKey("name_param", entity);

                        String targetWord = URLDecoder.decode(splits[0], "UTF-8");
                        String value = URLDecoder.decode(splits[1], "UTF-8");
                        Log.d("name", targetWord + " -> " + value);

                        upd = upd.replaceAll(
                                Pattern.quote(targetWord),
                                StringUtil.escapeReplacementStr(value)
                        );
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
            }
        } else if (settings != null && settings.containsKey(seriesNo)) {
            for (NameSetting nameSetting : settings.get(seriesNo)) {
                String targetWord = nameSetting.targetWord;
                String value = nameSetting.value;
                Log.d("name", targetWord + " -> " + value);

                upd = upd.replaceAll(
                        Pattern.quote(targetWord),
                        StringUtil.escapeReplacementStr(value)
                );
            }
        }

        return upd;
    }

    // URLパラメータの名前設定をシリーズ別の名前設定に移す
    public static void migrationNameParam(Context context, FetchTarget ft, Episode episode) {
        if (!episode.url.contains("pixiv.net")) {
            return;
        }
        if (!episode.url.contains("show.php")) {
            return;
        }

        // Works only on pixiv show.php episodes with a non-empty ft.param. The pairs are decoded
        // the way convertWord decodes them. They are stored under the series id read from the
        // cached page, or under "*" when the work has no series. ft.param is then cleared and the
        // target saved. If the page data or its preload metadata is missing, it returns without
        // changes; the finally block still closes the database.
        if (StringUtil.isNotEmpty(ft.param)) {
            Log.d("name", ft.param);

            List<NameSetting> nameSettings = new ArrayList<>();
            String[] entities = ft.param.split("&");
            for (String entity : entities) {
                String[] splits = entity.split("=");
                if (splits.length == 2) {
                    try {
                        String targetWord = URLDecoder.decode(splits[0], "UTF-8");
                        String value = URLDecoder.decode(splits[1], "UTF-8");
                        NameSetting nameSetting = new NameSetting();
                        nameSetting.targetWord = targetWord;
                        nameSetting.value = value;
                        nameSettings.add(nameSetting);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
            }

            if (!nameSettings.isEmpty()) {
                DatabaseHelper helper = DatabaseHelper.getInstance(context.getApplicationContext());
                SQLiteDatabase db = null;
                try {
                    db = helper.getWritableDatabase();
                    Map<String, List<NameSetting>> settings = ft.getExtraNameSettingsMulti();

                    episode.loadPageData(db);
                    if (episode.getPage_data() == null) {
                        return;
                    }
                    NetworkUtil.PixivMetaData meta = NetworkUtil.getPixivMetaPreloadData(
                            org.jsoup.Jsoup.parse(episode.getPage_data()), episode.url);
                    if (meta == null) {
                        return;
                    }
                    String seriesId = meta.seriesId;
                    if (seriesId == null) {
                        seriesId = "*";
                    }
                    Log.d("migration", "name setting, seriesId=" + seriesId);
                    settings.put(seriesId, nameSettings);
                    ft.param = null;
                    ft.update(db);
                } finally {
                    if (db != null) {
                        DatabaseHelper.closeInstance(helper);
                    }
                }
            }
        }
    }

    /**
     * Reads a date from the whole text of the episode's parent element, using TimeUtil's REG_4 and
     * FORMAT_4.
     */
    private Date getUpdateDate(Element episodeTag) {
        String str = episodeTag.parent().text();
        //               2018/08/25 01:14 投稿                        1211文字
//                          2018/04/01 01:45 投稿              2018/04/01 01:45 改稿  32215文字
        return TimeUtil.getDateFromString(str, TimeUtil.REG_4, TimeUtil.FORMAT_4);
    }

    /**
     * Sums up the character count shown next to an episode. Example: "1,211文字" gives 1211. It
     * returns 0 when no count is shown.
     */
    private int getLength(Element episodeTag) {
        int length = 0;
        Element details = episodeTag.parent();

        String szString = StringUtil.getMatchString(details.text(), "([\\d,]+)\\s*文字");
        if (szString != null) {
            length = Integer.parseInt(szString.replaceAll(",", ""));
        }

        return length;
    }

    /**
     * Parses one member-list or bookmark page. Works already known only get their length filled or
     * checked. Each new work becomes an Episode buffered in newList. The result is the path of the
     * next page, or null when there is none, when the title elements cannot be found, or when
     * minimum update has met a known work.
     */
    private String getIndexForMember(
            FetchTarget ft,
            SQLiteDatabase db,
            ArrayList<Episode> registedLink,
            Document doc, String url
    ) {
        // Picks the CSS class of title elements. novel-title is used when present; otherwise it is
        // the class of the parent of the first titled show.php link. Bookmark pages override this
        // with title or novel-title, depending on whether item-container novel-info blocks exist.
        String titleClassName = null;
        if (!doc.getElementsByClass("novel-title").isEmpty()) {
            titleClassName = "novel-title";
        }
        if (titleClassName == null) {
            // 作品へのリンクの親要素のクラス名を使う
            for (Element a : doc.getElementsByTag("a")) {
                if (a.hasAttr("title")) {
                    if (a.attr("href").contains("show.php")) {
                        titleClassName = a.parent().className();
                        break;
                    }
                }
            }
        }
        if (isBookmark) {
            if (doc.getElementsByClass("item-container novel-info").isEmpty()) {
                titleClassName = "title";
            } else {
                titleClassName = "novel-title";
            }
        }

        if (StringUtil.isEmpty(titleClassName)) {
            return null;
        }

        Elements titles = doc.getElementsByClass(titleClassName);

        boolean addCatched = false;
        for (Element episodeTag : titles) {

            Elements aTags = episodeTag.getElementsByTag("a");
            // Some layouts put the link beside the title element rather than inside it, so the
            // parent's links are searched as well.
            if (aTags.size() == 0) {
                // aタグが無ければ親要素から取る
                aTags = episodeTag.parent().getElementsByTag("a");
            }

            for (Element a : aTags) {
                String url2 = "https://www.pixiv.net" + a.attr("href");

                // Skips links that are not works and works the target's own filter rejects.
                if (!url2.contains("show.php") || !ft.isTargetUrl(url2)) {
                    continue;
                }

                int length = getLength(episodeTag);
                String showId = getShowId(url2);
                if (existsEpValMap.containsKey(showId)) {
                    fillLength(ft, db, length, showId);
                    addCatched = true;
                    continue;
                }

                Episode episode = new Episode(ft.id, no++, url2);
                episode.setTitle(a.text());
                episode.length = length;

                newList.add(episode);

                existsEpValMap.put(showId, new EpVal(episode));
                newPageCount++;
            }

        }

        // With minimum update, a page holding a known work ends paging: anything on later pages is
        // assumed to be stored already.
        if (minimumUpdate && addCatched) {
            return null;
        }


        // Gives the URL an explicit p=1 when it has no page parameter, so the page number can be
        // read from it. Example: .../users/42/novels reads as page 1, and the search below looks
        // for a "2" link.
        url = StringUtil.fixDefaultUrlParameter(url, "p", "1");
        int pageNum = Integer.valueOf(url.replaceAll(".*[&?]p=(\\d+).*", "$1"));
        String pageNumString = String.valueOf(pageNum + 1);

        // Three kinds of pager are tried in turn. First, a member.php link whose text is the next
        // number, rebuilt as a /novel/member.php path with p set. Then a router-link-active link,
        // then a next link, each of whose p parameter equals the next number.
        for (Element a : doc.getElementsByTag("a")) {
            String link = a.attr("href");
            if (link.contains("member.php") && pageNumString.equals(a.text())) {
                return StringUtil.fixUrlParameter(url.replaceAll(".*(/novel/member\\.php.*)", "$1"), "p", pageNumString);
            }
        }

        Elements nextElements = doc.getElementsByClass("router-link-active");
        for (Element nextElement : nextElements) {
            String link = nextElement.attr("href");
            if (pageNumString.equals(link.replaceAll(".*[&?]p=(\\d+).*", "$1"))) {
                return link;
            }
        }


        nextElements = doc.getElementsByClass("next");
        for (Element nextElement : nextElements) {
            String link = nextElement.attr("href");
            if (pageNumString.equals(link.replaceAll(".*[&?]p=(\\d+).*", "$1"))) {
                return link;
            }
        }

        return null;
    }

    /**
     * length is nullable because API data may lack it, and 0 or less means no value. A stored
     * length of 0 or less is filled silently without counting an update. A different non-empty
     * length counts as an update only when update checking is on. In that case the episode is
     * flagged, updatedEpCount grows and the snapshot is refreshed.
     */
    private void fillLength(FetchTarget ft, SQLiteDatabase db, Integer length, String showId) {
        if (length == null) {
            return;
        }
        if (length <= 0) {
            return;
        }

        EpVal epVal = existsEpValMap.get(showId);
        if (epVal != null) {

            if (epVal.length <= 0) {
                // 未設定の文字数を補充
                Episode episode = Episode.findById(db, epVal.epId);
                if (episode != null) {
                    episode.length = length;
                    episode.update(db);
                    Log.d("pixiv", "文字数の未設定を検出 " + episode.url);
                } else {
                    Log.d("pixiv", "ep not found " + showId);
                }
            } else if (isEnableCheckUpdatedEp() && epVal.length != length) {

                // 更新検出
                Episode episode = Episode.findById(db, epVal.epId);
                if (episode != null) {
                    episode.length = length;
                    episode.isUpdated(ft);
                    updatedEpCount++;
                    epVal.length = length;
                    episode.update(db);

                    Log.d("pixiv", "文字数の変更を検出 " + episode.url);
                } else {
                    Log.d("pixiv", "ep not found " + showId);
                }
            }

        }
    }

    /**
     * Same scheme for the update date. A missing stored date is filled silently. A different date
     * counts as an update only when checking is on and the episode has no upload date. Episodes
     * with an upload date are left unchanged, so a listing date never marks them as updated.
     */
    private void fillUpdateDate(FetchTarget ft, SQLiteDatabase db, Date updateDate, String showId) {
        if (updateDate == null) {
            return;
        }

        EpVal epVal = existsEpValMap.get(showId);
        if (epVal != null) {

            if (epVal.updateDate == null) {
                // 未設定の更新日時を補充
                Episode episode = Episode.findById(db, epVal.epId);
                if (episode != null) {
                    episode.setUpdateDate(updateDate);
                    episode.update(db);

                    Log.d("pixiv", "更新日時の未設定を検出 " + episode.url + " : " + updateDate);
                } else {
                    Log.d("pixiv", "ep not found " + showId);
                }
            } else if (isEnableCheckUpdatedEp() && epVal.updateDate.compareTo(updateDate) != 0) {

                // 更新検出
                Episode episode = Episode.findById(db, epVal.epId);
                if (episode != null) {
                    // 投稿日時を持つ話は一覧の更新日時では更新扱いにしない
                    if (episode.getUploadDateInDate() != null) {
                        Log.d("pixiv", "巻き戻りスキップ");
                        return;
                    }
                    episode.setUpdateDate(updateDate);
                    episode.isUpdated(ft);
                    updatedEpCount++;
                    epVal.updateDate = updateDate;
                    episode.update(db);

                    Log.d("pixiv", "更新日時の変更を検出 " + episode.url + " upload:" + episode.getUploadDateInDate() + " update:" + episode.getUpdateDateInDate());
                } else {
                    Log.d("pixiv", "ep not found " + showId);
                }
            }

        }
    }

    /**
     * Used when the source supplies an upload date. If none is stored yet, both upload and update
     * dates are written without counting an update. Otherwise only a change between two non-null
     * update dates counts as an update, and the stored upload date is not changed.
     */
    private void fillUploadDate(FetchTarget ft, SQLiteDatabase db, Date updateDate, String showId, Date uploadDate) {
        if (uploadDate == null) {
            return;
        }

        EpVal epVal = existsEpValMap.get(showId);
        if (epVal != null) {

            if (epVal.uploadDate == null) {
                // 未設定の投稿日時・更新日時を補充
                Episode episode = Episode.findById(db, epVal.epId);
                if (episode != null) {
                    episode.setUploadDate(uploadDate);
                    episode.setUpdateDate(updateDate);
                    episode.update(db);

                    Log.d("pixiv", "投稿日時の未設定を検出 " + episode.url + " : " + updateDate);
                } else {
                    Log.d("pixiv", "ep not found " + showId);
                }
            } else if (isEnableCheckUpdatedEp() && updateDate != null && epVal.updateDate != null
                    && epVal.updateDate.compareTo(updateDate) != 0) {

                // 更新検出
                Episode episode = Episode.findById(db, epVal.epId);
                if (episode != null) {

                    episode.setUpdateDate(updateDate);
                    episode.isUpdated(ft);
                    updatedEpCount++;
                    epVal.updateDate = updateDate;
                    episode.update(db);

                    Log.d("pixiv", "更新日時の変更を検出 " + episode.url + " upload:" + episode.getUploadDateInDate() + " update:" + episode.getUpdateDateInDate());
                } else {
                    Log.d("pixiv", "ep not found " + showId);
                }
            }

        }
    }



    /**
     * Returns the tag filter of a URL: the tag parameter, or the path segment after /novels/ up to
     * ? or &. It returns null when the URL has neither. A value without % is URL-encoded, so a raw
     * and an already-encoded tag compare equal; for example /users/42/novels/abc gives "abc".
     */
    public static String getTargetTag(String url) {
        // null は、タグ指定以外の url
        String target = StringUtil.getUrlParameter(url, "tag", null);
        if (target == null) {
            target = StringUtil.getMatchString(url, "/novels/([^?&]+)");
        }
        if (target == null) {
            return null;
        }

        // 未エンコードならエンコードする
        if (!target.contains("%")) {
            try {
                target = URLEncoder.encode(target, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return target;
    }

    public static boolean isSinglePage(String url) {
        return url.contains("pixiv.net") && url.contains("show.php");
    }

    // /users/\d+/novels からのみ取得可能
    private boolean getFromNovelsApi(SQLiteDatabase db, int page, ArrayList<Episode> registList)
            throws NetworkErrorException, FileNotFoundException {
        // Returns false without a network call so the caller falls back to HTML.
        if (!useApi) {
            Log.d("pixiv", "novel API無効");
            return false;
        }

        try {

            isDesc = true; // novels api は降順

            // getUserId returns null unless ft.url contains /users/N; the caller reaches this only
            // for users/N/novels URLs.
            String userId = getUserId(ft.url);

            if (isNew) {
                // 新規登録時はメタ情報取得のため目次ページを取得する
                getDocumentOfIndex(context, ft, db, ft.url, registList);
            }

            // Fetches every work id of the user. null means the call failed and turns into
            // RetryException, which makes this method return false.
            List<String> idList = getNovelListApi(userId);
            if (idList == null) {
                throw new RetryException("novel list api error");
            }

            // Ids are checked in chunks of up to 24, because end is inclusive at start + 23.
            // Example: 50 ids give chunks 0-23, 24-47 and 48-49. A chunk whose ids are all known
            // costs no request. Otherwise a single info request covers the whole chunk, and the
            // known entries in it only get their values filled.
            int limit = 23;
            int endPos = idList.size() - 1;

            int checkCount = 1;
            for (int start = 0; start <= endPos && !isCanceled(); ) {
                int end = Math.min(start + limit, endPos);
                List<String> seekList = idList.subList(start, end + 1);
                Log.d("pixiv", "need check start " + start + " to " + endPos);
                start = end + 1;

                boolean needCheck = false;
                for (String id: seekList) {
                    if (!existsEpValMap.containsKey(id)) {
                        needCheck = true;
                        break;
                    }
                }
                if (!needCheck) {
                    continue;
                }

                for (String id: seekList) {
                    if (!existsEpValMap.containsKey(id)) {
                        Log.d("pixiv", "need check " + id + " is new");

                        if (progressManager != null) {
                            progressManager.notifyUpdate(context, (checkCount) + "ページ目を確認中");
                            checkCount++;
                        }

                        List<PixixEpisodeDataForInfo> dataList = getNovelInfoApi(userId, seekList);
                        if (dataList == null) {
                            throw new RetryException("novel info api error");
                        }

                        registPixivEpisodeData(db, dataList, registList);
                        DevelopUtil.sleepAvoidAccessError(ft.url);
                        break;
                    }
                }

            }

            // Buffered newest-first episodes are inserted only after every chunk has been handled.
            registRegistList(ft, db);

            Log.d("pixiv", "★all apiで完了");
            return true;
        } catch (FileNotFoundException e) {
            throw e;
        } catch (RetryException e) {
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
            return false;
        }
    }

    /**
     * Reads a series through series_content pages of LIMIT items, starting at page. When that page
     * is empty, it restarts at the page computed from the total count if that page holds a known
     * work, and at page 1 if it does not. It keeps reading while pages come back full. It returns
     * true when done, false on retry or I/O errors, and passes FileNotFoundException for a deleted
     * series through.
     */
    private boolean getFromSeriesApi(SQLiteDatabase db, int page, ArrayList<Episode> registList)
            throws NetworkErrorException, FileNotFoundException {
        try {

            isDesc = false; // series api は昇順

            String seriesId = getSeriesId(ft.url);

            // The HTML index is fetched for metadata only when the target is new or still lacks
            // series or author name, because setSeriesTitle needs both.
            if (isNew || ft.series == null || ft.userName == null) {
                // メタ情報取得のため目次ページを取得する
                getDocumentOfIndex(context, ft, db, ft.url, registList);
            }

            List<PixixEpisodeData> dataList = getSeriesListApi(seriesId, page);
            if (dataList == null) {
                Log.d("pixiv", "series api error");
                throw new RetryException("series api error");
            }

            if (dataList.size() == 0) {
                // 指定ページが空なら最終ページから確認する
                int seriesCount = getSeriesCount(seriesId);
                if (seriesCount == -1) {
                    Log.d("pixiv", "series count api error");
                    throw new RetryException("series count api error");
                }
                page = DevelopUtil.getCheckPage(seriesCount, LIMIT);
                dataList = getSeriesListApi(seriesId, page);
                if (dataList == null) {
                    Log.d("pixiv", "series api error(B)");
                    throw new RetryException("series api error(B)");
                }

                // This also fills or flags every readable entry up to the first known one, since
                // checkExists writes as it checks.
                if (!checkExists(db, dataList)) {
                    // 既存の話が無ければ最初のページから確認する
                    Log.d("pixiv", "series check from p1");
                    dataList = getSeriesListApi(seriesId, 1);
                    if (dataList == null) {
                        Log.d("pixiv", "series api error(C)");
                        throw new RetryException("series api error(C)");
                    }
                    page = 1;
                } else {
                    Log.d("pixiv", "series check from latest page");
                }
            }

            // Example: LIMIT 10 and 25 works give pages of 10, 10 and 5, so the loop stops after
            // the third page. The pause before each request keeps the access rate down.
            while (registSeriesPage(db, dataList)) {
                page++;
                DevelopUtil.sleepAvoidAccessError(ft.url);
                if (isCanceled()) {
                    break;
                }
                dataList = getSeriesListApi(seriesId, page);
                if (dataList == null) {
                    Log.d("pixiv", "series api error(D)");
                    throw new RetryException("series api error(D)");
                }
            }

            Log.d("pixiv", "★series apiで完了");
            return true;
        } catch (FileNotFoundException e) {
            throw e;
        } catch (RetryException e) {
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
            return false;
        }
    }

    private String getSeriesId(String url) {
        String inital = StringUtil.getMatchString(url, "/series/(\\d+)");
        if (inital == null) {
            return null;
        }
        return inital;
    }

    /**
     * Returns displaySeriesContentCount from the series endpoint, or -1 when the response reports
     * an error or cannot be read. Non-network failures are reported first.
     */
    private int getSeriesCount(String seriesId) {
        if (!WebNovelApplication.checkedPixivLogin) {
            try {
                Log.d("pixiv", "未チェックなのでログイン判定処理を実行");
                NovelListActivity.checkLoginPixiv(context, null, false);
                Log.d("pixiv", "未チェックなのでログイン判定処理を実行 login=" + WebNovelApplication.isPixivLogined());
            } catch (NetworkErrorException e) {
                e.printStackTrace();
            }
        }

        String url = String.format(
                Locale.getDefault(),
                "https://www.pixiv.net/ajax/novel/series/%s?lang=ja",
                seriesId
        );

        String errorMessage = "";

        try {
            String json = getAjaxResponse(url);
            JsonObject data = new Gson().fromJson(json, JsonObject.class);
            if (data.get("error").getAsBoolean()) {
                errorMessage = data.get("message").getAsString();
                Log.d("pixiv", "error = " + errorMessage);
                return -1;
            }
            Integer displaySeriesContentCount = data.get("body").getAsJsonObject()
                    .get("displaySeriesContentCount").getAsInt();

            return displaySeriesContentCount;
        } catch (Exception e) {
            e.printStackTrace();
            sendDebugApiErr1("seriesCount", seriesId, url, e, errorMessage);
        }
        return -1;
    }

    /**
     * Registers a page of series items. Items not viewable are skipped. Known items get their
     * values filled. New items get their position in the series as series_no, their dates and
     * their space-joined escaped tags. It returns whether the page was full, meaning another page
     * may follow.
     */
    private boolean registSeriesPage(SQLiteDatabase db, List<PixixEpisodeData> dataList) {
        for (PixixEpisodeData data : dataList) {

            String id = data.id;
            Date updDate = data.getReuploadTimestamp();
            Date upDate = data.getUploadTimestamp();
            if (!data.canRead()) {
                continue;
            }
            if (checkExists(db, id, updDate, data.textlength, upDate)) {
                continue;
            }

            String href = String.format("https://www.pixiv.net/novel/show.php?id=%s", id);
            Episode episode = new Episode(ft.id, no++, href);
            episode.series = ft.series;
            episode.series_no = String.valueOf(data.getContentOrder());
            episode.setTitle(data.title);
            episode.setUploadDate(upDate);
            episode.setUpdateDate(updDate);
            String[] tags = data.tags;
            if (tags != null && tags.length > 0) {
                episode.setTags(StringUtil.escapeMultiTagString(StringUtil.join(tags, " ")));
            }
            registEp(db, episode);
        }

        return dataList.size() >= LIMIT;
    }

    /**
     * Same as registSeriesPage for info-endpoint items, except the series title comes from each
     * item and canRead never rejects one.
     */
    private void registPixivEpisodeData(SQLiteDatabase db, List<PixixEpisodeDataForInfo> dataList,
            ArrayList<Episode> registList) {
        for (PixixEpisodeDataForInfo data : dataList) {

            String id = data.id;
            if (!data.canRead()) {
                continue;
            }
            if (checkExists(db, id, data.updateDate, data.textCount, data.createDate)) {
                continue;
            }

            String href = String.format("https://www.pixiv.net/novel/show.php?id=%s", id);
            Episode episode = new Episode(ft.id, no++, href);
            episode.series = data.seriesTitle;
            episode.setTitle(data.title);
            episode.setUploadDate(data.createDate);
            episode.setUpdateDate(data.updateDate);
            String[] tags = data.tags;
            if (tags != null && tags.length > 0) {
                episode.setTags(StringUtil.escapeMultiTagString(StringUtil.join(tags, " ")));
            }
            registEp(db, episode);
        }
    }

    /**
     * True as soon as one readable item is already stored; items before it are filled as a side
     * effect.
     */
    private boolean checkExists(SQLiteDatabase db, List<PixixEpisodeData> dataList) {
        for (PixixEpisodeData data : dataList) {

            String id = data.id;
            Date updDate = data.getReuploadTimestamp();
            Date upDate = data.getUploadTimestamp();
            if (!data.canRead()) {
                continue;
            }
            if (checkExists(db, id, updDate, data.textlength, upDate)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Known ids get their stored values filled or compared, using the richest data present. An
     * upload date goes to fillUploadDate, which also compares update dates. Failing that, an
     * update date goes to fillUpdateDate, and failing both, the length goes to fillLength. It
     * returns whether the id was already known, and never registers anything.
     */
    private boolean checkExists(SQLiteDatabase db, String id, Date updDate, Integer textlength, Date upDate) {
        if (existsEpValMap.containsKey(id)) {

            // 既存の話は未設定の値を補充し、変更があれば更新として検出する
            if (upDate != null) {
                fillUploadDate(ft, db, updDate, id, upDate);
            } else  if (updDate != null) {
                fillUpdateDate(ft, db, updDate, id);
            } else {
                fillLength(ft, db, textlength, id);
            }
            return true;
        }
        return false;
    }

    /**
     * Inserts right away for oldest-first sources, or buffers for registRegistList. Either way the
     * id is marked known and counted as new.
     */
    private void registEp(SQLiteDatabase db, Episode episode) {
        if (isDesc) {
            newList.add(episode);
        } else {
            Episode.insert(db, episode);
        }

        existsEpValMap.put( getShowId(episode.url), new EpVal(episode));
        newPageCount++;
    }

    @SneakyThrows
    private String getAjaxResponse(String ajaxUrl) {
        Response okHttp = NetworkUtil.getOkHttpWithResponseHeader(ajaxUrl, userAgent);
        String resUserId = okHttp.header("x-userid");
        if (resUserId == null) {
            Log.d("pixiv", "api not login.");
        }
        return okHttp.body().string();
    }

    @SneakyThrows
    private String getAjaxResponseWithLoginCheck(String ajaxUrl) throws NoLoginException {
        Response okHttp = NetworkUtil.getOkHttpWithResponseHeader(ajaxUrl, userAgent);
        String resUserId = okHttp.header("x-userid");
        if (resUserId == null) {
            WebNovelApplication.pixivApiStop = true;
            Log.d("pixiv", "api not login.");
            DEBUG_api_not_login++;
            okHttp.close();
            throw new NoLoginException("api not login");
        }
        return okHttp.body().string();
    }

    public static void savePixivApiStatus(Context context) {
        PreferenceValues pv = PreferenceValues.getInstance(context);
        SharedPreferences pre = pv.getPreferences();
        // Example of the stored text: "notLogin=1, disableApi=false, err_i=0 err_a=2, err_s=0".
        String lastLog = String.format(
                "notLogin=%s, disableApi=%s, err_i=%s err_a=%s, err_s=%s",
                DEBUG_api_not_login, pv.getDisablePixivApi(), DEBUG_api_error_i, DEBUG_api_error_a, DEBUG_api_error_s);
        pre.edit().putString(DEBUG_KEY_API_STATUS, lastLog).apply();
    }

    public static String getPixivApiStatus(Context context) {
        PreferenceValues pv = PreferenceValues.getInstance(context);
        SharedPreferences pre = pv.getPreferences();
        // Returns "-" when no status has been saved.
        return pre.getString(DEBUG_KEY_API_STATUS, "-");
    }

    /**
     * Fetches one page of series items. The offset is (page - 1) * LIMIT, so page 3 asks with
     * last_order=20. It returns the parsed items, or null on any other failure after reporting it.
     * An error message containing 削除 raises FileNotFoundException, which is passed through.
     */
    private List<PixixEpisodeData> getSeriesListApi(String seriesId, int page) throws FileNotFoundException {

        Log.d("pixiv", "regsitSeriesPage p=" + page);

        if (!WebNovelApplication.checkedPixivLogin) {
            try {
                Log.d("pixiv", "未チェックなのでログイン判定処理を実行");
                NovelListActivity.checkLoginPixiv(context, null, false);
                Log.d("pixiv", "未チェックなのでログイン判定処理を実行 login=" + WebNovelApplication.isPixivLogined());
            } catch (NetworkErrorException e) {
                e.printStackTrace();
            }
        }

        int i = (page - 1) * LIMIT;
        String url = String.format(
                Locale.getDefault(),
                "https://www.pixiv.net/ajax/novel/series_content/%s?limit=%d&last_order=%d&order_by=asc&lang=ja",
                seriesId, LIMIT, i
        );

        String errorMessage = "";

        try {
            String json = getAjaxResponse(url);
            JsonObject data = new Gson().fromJson(json, JsonObject.class);

            if (data.get("error").getAsBoolean()) {
                errorMessage = data.get("message").getAsString();
                Log.d("pixiv", "error = " + errorMessage);

                // 削除済みの場合
                if (errorMessage.contains("削除")) {
                    throw new FileNotFoundException("pixiv api error : delete secure :" + url);
                }
                DEBUG_api_error_s++;
                throw new Exception("pixiv api return error");
            }
            // Items are read from body.page.seriesContents and converted with Gson into
            // PixixEpisodeData.
            String seriesContents = data.get("body").getAsJsonObject()
                    .get("page").getAsJsonObject().get("seriesContents").toString();
            Type type = new TypeToken<List<PixixEpisodeData>>() {}.getType();

            List<PixixEpisodeData> dataList = new Gson().fromJson(seriesContents, type);
            for (PixixEpisodeData d : dataList) {
                Log.d("test","up="+ d.getUploadTimestamp());
                Log.d("test","reup="+ d.getReuploadTimestamp());
                Log.d("test","canRead="+ d.canRead());
            }
            return dataList;
        } catch (FileNotFoundException e) {
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
            sendDebugApiErr1("series", seriesId, url, e, errorMessage);
        }
        return null;
    }

    /**
     * Returns every novel id of a user from the keys of body.novels. When novels is not a JSON
     * object, it returns an empty list. An error message containing 退会 raises
     * FileNotFoundException. Other failures return null after reporting.
     */
    private List<String> getNovelListApi(String userId) throws FileNotFoundException {
        Log.d("pixiv", "call novels api userId=" + userId);

        if (!WebNovelApplication.checkedPixivLogin) {
            try {
                Log.d("pixiv", "未チェックなのでログイン判定処理を実行");
                NovelListActivity.checkLoginPixiv(context, null, false);
                Log.d("pixiv", "未チェックなのでログイン判定処理を実行 login=" + WebNovelApplication.isPixivLogined());
            } catch (NetworkErrorException e) {
                e.printStackTrace();
            }
        }

        String url = String.format(Locale.getDefault(), "https://www.pixiv.net/ajax/user/%s/profile/all?lang=ja", userId);

        String errorMessage = "";

        try {
            String json = getAjaxResponseWithLoginCheck(url);
            JsonObject data = new Gson().fromJson(json, JsonObject.class);

            if (data.get("error").getAsBoolean()) {
                errorMessage = data.get("message").getAsString();
                Log.d("pixiv", "error = " + errorMessage);

                if (errorMessage.contains("退会")) {
                    throw new FileNotFoundException("pixiv api error : delete secure :" + url);
                }
                DEBUG_api_error_a++;
                throw new Exception("pixiv api return error");
            }
            JsonElement novelsElement = data.get("body").getAsJsonObject().get("novels");

            if (!novelsElement.isJsonObject()) {
                // 作品が無い場合は空リストを返す
                Log.d("pixiv", "api novels 0");
                return new ArrayList<>();
            }

            JsonObject novelsJson = novelsElement.getAsJsonObject();
            Set<String> ids = novelsJson.keySet();
            return new ArrayList<>(ids);
        } catch (FileNotFoundException e) {
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
            sendDebugApiErr1("all", userId, url, e, errorMessage);
        }
        return null;
    }

    /**
     * Gson shape of a series_content item. Timestamps are in seconds; viewability and position
     * come from the nested series object.
     */
    public static class PixixEpisodeData {
        public String id;
        public String title;
        public String[] tags;
        public String userId;
        public Integer restrict;
        public Integer xRestrict;
        public Integer textlength;
        public Long reuploadTimestamp; // 更新日時
        public Long uploadTimestamp; //投稿日
        public JsonObject series;

        /**
         * Only items whose viewableType is 0 are registered or checked.
         */
        public boolean canRead() {
            return series.get("viewableType").getAsInt() == 0;
        }

        public int getContentOrder() {
            return series.get("contentOrder").getAsInt();
        }

        /**
         * Seconds converted to a Date. Example: 1600000000 becomes new Date(1600000000000L).
         */
        public Date getReuploadTimestamp() {
            // 値が取れなければ null
            return reuploadTimestamp != null ? new Date(reuploadTimestamp * 1000L) : null;
        }

        public Date getUploadTimestamp() {
            // 値が取れなければ null
            return uploadTimestamp != null ? new Date(uploadTimestamp * 1000L) : null;
        }

        public String toDebugString() {
            return "id=" + id +
                    " userId=" + userId +
                    " title=" + title +
                    " uploadTimestamp=" + uploadTimestamp +
                    " reuploadTimestamp=" + reuploadTimestamp;
        }
    }

    private String getUserId(String url) {
        return StringUtil.getMatchString(url, "/users/(\\d+)");
    }




    /**
     * Gson shape of an entry in the works map returned by the profile novels endpoint.
     */
    public static class PixixEpisodeDataForInfo {
        public String id;
        public String title;
        public String[] tags;
        public String userId;
        public Integer textCount;
        public String seriesId;
        public String seriesTitle; // 値があれば
        public Integer restrict;
        public Integer xRestrict;
        public Boolean isUnlisted;
        public Boolean isMasked;
        Date createDate;
        Date updateDate;

        /**
         * Every item from this endpoint is accepted.
         */
        public boolean canRead() {
            return true;
        }

        public String toDebugString() {
            return "id=" + id +
                    " userId=" + userId +
                    " title=" + title +
                    " uploadTimestamp=" + StringUtil.getDateString(createDate) +
                    " reuploadTimestamp=" + StringUtil.getDateString(updateDate);
        }
    }

    // works はIDをキーにしたMapで返る
    private List<PixixEpisodeDataForInfo> getNovelInfoApi(String userId, List<String> workIds) {
        Log.d("pixiv", "call novel info api userId=" + userId);

        if (!WebNovelApplication.checkedPixivLogin) {
            try {
                Log.d("pixiv", "未チェックなのでログイン判定処理を実行");
                NovelListActivity.checkLoginPixiv(context, null, false);
                Log.d("pixiv", "未チェックなのでログイン判定処理を実行 login=" + WebNovelApplication.isPixivLogined());
            } catch (NetworkErrorException e) {
                e.printStackTrace();
            }
        }

        // Example: ids 1 and 2 give .../ajax/user/U/profile/novels?ids[]=1&ids[]=2&lang=ja.
        StringBuilder sb = new StringBuilder();
        sb.append("https://www.pixiv.net/ajax/user/")
                .append(userId)
                .append("/profile/novels?");
        for (String workId : workIds) {
            sb.append("ids[]=")
                    .append(workId)
                    .append("&");
        }
        sb.append("lang=ja");
        String url = sb.toString();

        String errorMessage = "";

        Type type = new TypeToken<Map<String, PixixEpisodeDataForInfo>>() {}.getType();

        try {
            String json = getAjaxResponseWithLoginCheck(url);
            JsonObject data = new Gson().fromJson(json, JsonObject.class);

            if (data.get("error").getAsBoolean()) {
                errorMessage = data.get("message").getAsString();
                Log.d("pixiv", "error = " + errorMessage);

                DEBUG_api_error_i++;
                throw new Exception("pixiv api return error");
            }
            // Only the map values are kept; each one already carries its id. Any failure,
            // including a missing login, returns null after reporting.
            String worksJson = data.get("body").getAsJsonObject().get("works").getAsJsonObject().toString();

            Map<String, PixixEpisodeDataForInfo> dataMap = new Gson().fromJson(worksJson, type);

            List<PixixEpisodeDataForInfo> dataList =
                    new ArrayList<>();
            for (String key: dataMap.keySet()) {
                PixixEpisodeDataForInfo data2 = dataMap.get(key);
                dataList.add(data2);

                Log.d("test",data2.toDebugString());
            }

            return dataList;
        } catch (Exception e) {
            e.printStackTrace();
            sendDebugApiErr1("novels", userId, url, e, errorMessage);
        }
        return null;
    }

    /**
     * Timeouts, unknown hosts and refused connections are not reported, and neither is
     * NoLoginException. Everything else is sent with the API name, id, URL, exception and API
     * message.
     */
    private void sendDebugApiErr1(String api, String id, String url, Exception e, String apiErrMsg) {

        if (e instanceof SocketTimeoutException || e instanceof UnknownHostException || e instanceof ConnectException) {
            // ConnectException → 回線切れた場合
            return;
        }
        if (e instanceof NoLoginException) {
            // 通知済みNoLogin
            return;
        }

        Map<String, Object> params = DevelopUtil.getDebugParamBase(context);
        params.put("api", api);
        params.put("id", id);
        params.put("url", url);
        params.put("e_class", e.getClass().getName());
        params.put("e_msg", e.getMessage());
        params.put("apiErrMsg", apiErrMsg);

        DevelopUtil.sendDebugData(context, "debug/pixivApiErr1", params);
    }

    private void sendDebugSeriesApiErr(String seriesUrl, StringBuilder idList) {
        Map<String, Object> params = DevelopUtil.getDebugParamBase(context);
        params.put("url", seriesUrl);
        params.put("api", "series afterWB" );
        params.put("IDs", idList);
        DevelopUtil.sendDebugData(context, "debug/pixivApiErr2", params);
    }

    /**
     * Decides whether an index lists works newest first. The first pass compares the #N numbers in
     * the first two numbered link texts. Example: "#5 ..." then "#4 ..." means descending. Without
     * two such numbers, the first two work ids in the URLs are compared the same way. With
     * neither, it returns false. Latest-episode links are ignored in both passes.
     */
    private boolean isDesc(Document doc) {
        boolean isDesc = false;

        Elements titles = doc.getElementsByClass("title");
        if (titles.size() == 0) {
            titles = doc.getElementsByClass("novel-title");
        }

        // タイトルの話数で判定
        Long lastId = null;
        for (Element episodeTag : titles) {
            for (Element a : episodeTag.getElementsByTag("a")) {
                String url = "https://www.pixiv.net" + a.attr("href");
                if (!url.contains("show.php")) {
                    continue;
                }
                String s = a.text();
                if (StringUtil.getMatchString(s, "(最新話（#\\d+）を読む)") != null) {
                    Log.d("debug", "★wa " + a.text());
                    continue; // 最新話へのリンクは順序判定に使わない
                }
                String no = StringUtil.getMatchString(a.text(), "#(\\d+)");
                if (no != null) {
                    Long n = Long.valueOf(no);
                    if (lastId != null) {
                        if ( lastId.compareTo(n) > 0) {
                            isDesc = true;
                            Log.d("debug", "★PixivSeries目次が降順 A");
                        } else {
                            isDesc = false;
                            Log.d("debug", "★PixivSeries目次が昇順 A");
                        }
                        return isDesc;
                    }
                    lastId = n;
                }
            }
        }

        // URLの作品IDで判定
        lastId = null;
        for (Element episodeTag : titles) {
            for (Element a : episodeTag.getElementsByTag("a")) {
                String url = "https://www.pixiv.net" + a.attr("href");
                if (!url.contains("show.php")) {
                    continue;
                }
                String s = a.text();
                if (StringUtil.getMatchString(s, "(最新話（#\\d+）を読む)") != null) {
                    Log.d("debug", "★wa " + a.text());
                    continue; // 最新話へのリンクは順序判定に使わない
                }
                // This is the first run of digits in the full URL, which for
                // .../novel/show.php?id=123 is the work id 123.
                String no = StringUtil.getMatchStringWithoutGroup(url, "\\d+");
                if (no != null) {
                    Long n = Long.valueOf(no);
                    if (lastId != null) {
                        if ( lastId.compareTo(n) > 0) {
                            isDesc = true;
                            Log.d("debug", "★PixivSeries目次が降順 B");
                        } else {
                            isDesc = false;
                            Log.d("debug", "★PixivSeries目次が昇順 B");
                        }
                        return isDesc;
                    }
                    lastId = n;
                }
            }
        }

        Log.d("debug", "★PixivSeries目次が昇順(デフォルト)");
        return isDesc;
    }

    // 目次ページから話を登録し、次ページのパスを返す
    private String getIndex(FetchTarget ft, SQLiteDatabase db, Document doc) {
        // Reads the instance flag once; the whole page is handled with one ordering.
        boolean isDesc = this.isDesc;

        Elements titles = doc.getElementsByClass("title");
        if (titles.size() == 0) {
            titles = doc.getElementsByClass("novel-title");
        }

        StringBuilder idList = new StringBuilder();
        boolean added = false;
        for (Element episodeTag : titles) {
            for (Element a : episodeTag.getElementsByTag("a")) {
                String url = "https://www.pixiv.net" + a.attr("href");
                if (url.endsWith("pixiv.net/") || !ft.isTargetUrl(url)) {
                    continue;
                }

                Date updateDate = getUpdateDate(episodeTag);
                int length = getLength(episodeTag);
                String showId = getShowId(url);
                idList.append(showId);
                idList.append(",");

                if (existsEpValMap.containsKey(showId)) {
                    if (updateDate != null) {
                        fillUpdateDate(ft, db, updateDate, showId);
                        continue;
                    }
                    fillLength(ft, db, length, showId);
                    continue;
                }

                Episode episode = new Episode(ft.id, no++, url);
                String title = a.text();
                // A leading "#N " in the link text becomes the episode number and is cut from the
                // title. Example: "#3 Night" gives no 3 and title "Night", replacing the counter
                // value.
                String epNo = StringUtil.getMatchString(title, "^#(\\d+)\\s");
                if (epNo != null) {
                    title = StringUtil.getMatchString(title, "^#\\d+\\s(.*)");
                    episode.no = Integer.parseInt(epNo);
                }
                episode.setTitle(title);
                Log.d("pixiv", "updateDate=" + StringUtil.getDateString(updateDate));
                episode.setUpdateDate(updateDate);

                if (isDesc) {
                    newList.add(episode);
                } else {
                    Episode.insert(db, episode);
                }
                existsEpValMap.put(showId, new EpVal(episode));
                newPageCount++;
                added = true;
            }
        }

        if (hasSeriesApiUnfoundR18) {
            sendDebugSeriesApiErr(ft.url, idList);
            hasSeriesApiUnfoundR18 = false;
        }

        // On a newest-first index, a page with nothing new means older pages hold only known
        // works, so paging stops.
        if (isDesc && !added) {
            return null;
        }

        // A rel=next link is followed unless it carries a word or tag parameter. When no rel=next
        // link exists, the link after the selected entry in the first pagenum block is returned as
        // "?p=N".
        Elements nextLinks = doc.getElementsByAttributeValue("rel", "next");
        if (!nextLinks.isEmpty()) {
            String next = nextLinks.first().attr("href");
            if (!next.contains("word=") && !next.contains("tag=")) {
                return next;
            }
            return null;
        }

        Elements pageNums = doc.getElementsByClass("pagenum");
        if (!pageNums.isEmpty()) {
            boolean selectedFound = false;
            for (Element a : pageNums.first().getElementsByTag("a")) {
                if (selectedFound) {
                    return "?p=" + a.text();
                }
                if (a.classNames().contains("selected")) {
                    selectedFound = true;
                }
            }
        }

        return null;
    }

    private void getPageCountOfBookmark(Document doc) {
        int maxPage = 0;
        for (Element link : doc.getElementsByAttributeValueContaining("href", "?p=")) {
            String pageStr = StringUtil.getMatchString(link.attr("href"), "\\?p=(\\d+)");
            if (pageStr != null) {
                int page = Integer.parseInt(pageStr);
                if (page > maxPage) {
                    maxPage = page;
                }
            }
            Log.d("pixiv", "pagerLink " + link.attr("href"));
        }
        Log.d("pixiv", "maxPage " + maxPage);
    }

    /**
     * Replaces the name settings stored for one series number on the target.
     */
    public static void setNameSetting(FetchTarget ft, String seriesNo, List<NameSetting> nameSetting) {
        ft.getExtraNameSettingsMulti().put(seriesNo, nameSetting);
    }

    /**
     * Example: .../show.php?id=123&x=1 gives "123". A URL without an id parameter is returned
     * unchanged and acts as its own key.
     */
    public static String getShowId(String url) {
        return url.replaceAll(".*[&?]id=(\\d+).*", "$1");
    }

    public static boolean isBookmarkPage(String url) {
        return url.contains("bookmark.php") || url.contains("/bookmarks/");
    }

    /**
     * Covers both member.php list URLs and any pixiv URL containing /novels.
     */
    public static boolean isMemberPage(String url) {
        return url.contains("pixiv.net/")
                && (url.contains("pixiv.net/novel/member.php") || url.contains("/novels"));
    }

    /**
     * Member lists and bookmark_new pages take the branch that tries the profile API; other pixiv
     * pages do not.
     */
    public static boolean isNeedLogin(String url) {
        if (url.contains("pixiv.net/")) {
            if (GetIndexPixiv.isMemberPage(url)) {
                return true;
            } else if (url.contains("pixiv.net/novel/bookmark_new.php")) {
                return true;
            }
        }

        return false;
    }

    /**
     * Applies the series title preference: "1" means the series name plus author, anything else
     * means the series name alone. A new target always gets the chosen form. An existing target is
     * changed only when its title matches the other generated form exactly, so titles the user
     * edited are kept.
     */
    public void setSeriesTitle(FetchTarget ft) {
        if (!isSeries()) {
            return;
        }
        if (ft.series == null || ft.userName == null) {
            return;
        }
        boolean override = isNew;

        String format = String.format("「%s」/「%s」のシリーズ", ft.series, ft.userName);

        if ("1".equals(pv.getPixivSeriesTitle())) {
            // 「シリーズ名」/「作者」
            if (ft.getTitle().equals(ft.series) || override) {
                ft.setInitTitle(format);
            }
        } else {
            // シリーズ名のみ
            if (ft.getTitle().equals(format) || override) {
                ft.setInitTitle(ft.series);
            }
        }
    }

}
