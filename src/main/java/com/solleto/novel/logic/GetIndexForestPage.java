/*
 * Builds the episode index for sites whose URLs contain ".fm-p.jp/", storing one Episode row per
 * page of each work. getIndex fetches the target's first page and takes one of three paths: a
 * name-input form page, a direct content page, or a table-of-contents page whose content links are
 * followed, with the next index page also fetched when the target's extra-data version is set.
 * Every path ends in registAllPages, which reads the total page count from a work's first page and
 * inserts rows for pages not yet stored, numbered after the work's highest stored page. getIndex
 * sets ft, context and dir before any private helper reads them, and newPageCount counts the
 * inserts of one getIndex call and becomes its return value.
 */
package com.solleto.novel.logic;

import org.jsoup.Jsoup;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;
import org.jsoup.nodes.TextNode;

import android.accounts.NetworkErrorException;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.solleto.novel.db.DatabaseHelper;
import com.solleto.novel.db.Episode;
import com.solleto.novel.db.FetchTarget;
import com.solleto.novel.exception.NoConnectionException;
import com.solleto.novel.exception.NoLoginException;
import com.solleto.novel.ui.FetchActivity;
import com.solleto.novel.util.DevelopUtil;
import com.solleto.novel.util.NetworkUtil;
import com.solleto.novel.util.StringUtil;
import com.solleto.novel.util.UrlFixUtil;

import java.io.FileNotFoundException;
import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GetIndexForestPage extends ExtendableGetter implements GetIndexInterface {
    /**
     * Set by getIndex, first from FetchTarget.countById and then overwritten with the number of
     * stored episodes, and returned by getExistsCount.
     */
    private int existsCount = 0;
    /**
     * Reset at the start of getIndex and incremented on every insert in registAllPages.
     */
    private int newPageCount = 0;
    private String userAgent;
    private boolean isAsync;
    /**
     * Prefix for relative links in registMokuji; getIndex sets it before the table-of-contents
     * path runs.
     */
    private String dir;

    public GetIndexForestPage(String userAgent, boolean isNew, boolean isAsync) {
        super();
        this.userAgent = userAgent;
        this.isAsync = isAsync;
        this.isNew = isNew;
        stopIfDetectNewEpisode = true;
    }

    // 名前入力フォーム解析
    public static List<FetchActivity.ParamInputModel> analyzeNamePage(Context context, Document doc, String file, String url) {
        List<FetchActivity.ParamInputModel> list = new ArrayList<>();

        // An empty list tells getIndex that the page is not a name-input page.
        AbstractCollection elements = doc.getElementsByTag("form");
        if (elements.size() == 0) {
            Log.d("forest", "★forest formが無い");

            return list;
        }
        StringBuilder sb = new StringBuilder();

        for (Element e : (AbstractCollection<Element>) elements) {
            // Only forms holding an element whose name starts with "drmnm" are scanned.
            if (e.getElementsByAttributeValueStarting("name", "drmnm").size() == 0) {
                continue;
            }
            for (Node n : e.childNodes()) {
                // One StringBuilder is shared across the whole form, so text seen before an input
                // becomes that input's description.
                checkInputRecursive(n, list, sb);
            }
        }

        return list;
    }

    // 再帰化
    private static void checkInputRecursive(Node n, List<FetchActivity.ParamInputModel> list, StringBuilder sb) {
        // Walks nodes in document order: text nodes add their trimmed text, br adds a newline, and
        // a text input named "drmnm…" takes the collected text as its description before the
        // buffer is cleared. For example "Name<br><input type=text name=drmnm1>" yields
        // description "Name\n" with key "drmnm1". Any other element is searched through its
        // children.
        if (n instanceof Element) {
            Element e = ((Element) n);
            String name = e.attr("name");
            if (e.tagName().equals("br")) {
                sb.append("\n");
            } else if (name.startsWith("drmnm")
                    && e.attr("type").equals("text")
            ) {
                Log.d("debug", "key=" + name);
                Log.d("debug", "desc=" + sb);
                list.add(new FetchActivity.ParamInputModel(sb.toString(), name));
                sb.setLength(0);
            } else {
                for (Node c : e.childNodes()) {
                    checkInputRecursive(c, list, sb);
                }
            }
        } else if (n instanceof TextNode) {
            sb.append(n.toString().trim());
        }
    }

    // タイトル取得
    private String getTitle(String url, Document doc) {

        // Content pages first try the body HTML between "□" and the next <br>, then the first
        // chapter_title element; every other URL, or a miss on both, falls back to the <title>
        // text.
        if (url.contains("action=ppg")) {
            String m = StringUtil.getMatchString(doc.body().html(), "□(.*?)<br>");
            if (!StringUtil.isEmpty(m)) {
                return m;
            }
            Element b = doc.getElementsByClass("chapter_title").first();
            if (b != null) {
                return b.text();
            }
        }
        return doc.title();
    }

    // 次のページがある？
    private Document hasNextPage(Document doc) {

        // Follows the first link whose href contains action=plistbk and whose text contains "次の",
        // resolved against ft.url and downloaded with the mobile user agent. A failed download
        // moves on to the next such link; null means no further index page, which ends getIndex's
        // loop.
        for (Element a : doc.getElementsByAttributeValueContaining("href", "action=plistbk")) {
            if (a.text().contains("次の")) {
                String u = a.attr("href");
                String link = UrlFixUtil.getFullPath(ft.url, u);

                try {
                    return Jsoup.parse(NetworkUtil.getHttpUrlConnectionPublic(link, DevelopUtil.getMobileModeUA()));

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    public static boolean isContentUrl(String url) {
        return url.contains("action=pdrm") || url.contains("action=ppg");
    }

    public static boolean isMatch(String url) {
        return url.contains(".fm-p.jp/");
    }

    private void registAllPages(SQLiteDatabase db, FetchTarget ft, List<Episode> extList,
                                String firstPageUrl) throws NetworkErrorException, NoConnectionException, NoLoginException,
            FileNotFoundException {

        progress(firstPageUrl);

        // pgno=1 is appended so page 1 has the same URL form as the later pages.
        firstPageUrl = UrlFixUtil.appendParam(firstPageUrl, "pgno=1");

        // Keeps everything up to and including "&pgno=", e.g. "…&id=9&pgno=1" gives
        // "…&id=9&pgno=", which is used below to find this work's stored pages; a URL with no
        // "&pgno=" does not match and stays whole.
        String commonUrl = firstPageUrl.replaceAll("^(.*&pgno=)([0-9]+)(.*)$", "$1");

        Episode ent = Episode.findByUrl(db, ft.id, firstPageUrl);
        if (ent == null) {
            detectNewEpisode();
            Episode lastEp = Episode.findMaxNo(db, ft.id);
            int epno;
            if (lastEp != null) {
                // Rounds up to the next multiple of 100000 above the highest number, so each work
                // starts a fresh block: last no 5 gives 100000, last no 100003 gives 200000.
                epno = (lastEp.no + 100000) / 100000 * 100000;
            } else {
                epno = 0;
            }

            ent = new Episode(ft.id, epno, firstPageUrl);
            Episode.insert(db, ent);
            Log.d("★insert title=", ent.getTitle() + " no=" + ent.no);
            newPageCount++;
        }

        // The fetch stores the page into ent, and its page_data is parsed right after.
        DevelopUtil.sleepAvoidAccessError(firstPageUrl);
        Fetch.fetchPage(isAsync, db, ent, userAgent, context);

        Document doc = Jsoup.parse(ent.getPage_data());
        String title = getTitle(firstPageUrl, doc);

        // Only an empty title is filled, so titles already stored are kept.
        if (StringUtil.isEmpty(ent.getTitle())) {
            ent.setTitle(title);
            ent.update(db);
        }

        if (StringUtil.isEmpty(ft.getTitle())) {
            ft.setInitTitle(ent.getTitle());
        }


        // The page count comes from text like "/12ﾍﾟｰｼﾞ", or else from the page_number element's
        // text like "1 / 12"; if neither matches, only page 1 is registered.
        Matcher matcher = Pattern.compile("/(\\d+)\\s*ﾍﾟｰｼﾞ").matcher(doc.text());
        if (!matcher.find()) {
            Element child1 = doc.getElementById("page_number");
            if (child1 == null) {
                return;
            }
            matcher = Pattern.compile("/\\s*(\\d+)").matcher(child1.text());
            if (!matcher.find()) {
                return;
            }
        }

        // 全部取得するのは大変なので追加済みのページからの続きから1ページづつ取得していく
        long maxPage = Long.parseLong(matcher.group(1));
        // Used when no stored page is found: later pages follow page 1's number.
        int epno = ent.no + 1;
        int startPage;

        // The highest stored row under commonUrl marks where to resume: if its URL ends "&pgno=7",
        // pages start at 8 and numbering continues from its no + 1. With no such row, page 1 was
        // just handled, so the loop starts at 2.
        Episode ent2 = Episode.findMaxNo(db, ft.id, commonUrl);
        if (ent2 != null) {
            String maxPageStr = StringUtil.getMatchString(ent2.url, "^.*&pgno=([0-9]+).*$");
            if (maxPageStr != null) {
                startPage = Integer.parseInt(maxPageStr) + 1;
            } else {
                startPage = 1;
            }
            epno = ent2.no + 1;
        } else {
            startPage = 2;
        }

        // Pages are inserted with a title like "Title P3" and are not fetched here; the number
        // given to the constructor is replaced by epno.
        for (int i = startPage; i <= maxPage; i++) {
            detectNewEpisode();
            String uu = UrlFixUtil.appendParam(firstPageUrl, "pgno=" + i);
            ent2 = new Episode(ft.id, i, uu);
            ent2.setTitle(title + " P" + i);
            ent2.no = epno;
            Episode.insert(db, ent2);
            Log.d("★insert title=", ent2.getTitle() + " no=" + ent2.no);
            newPageCount++;
            epno++;
        }
    }

    private void registMokuji(Document doc, SQLiteDatabase db, ArrayList<Episode> extList) throws
            NetworkErrorException, NoConnectionException, NoLoginException, FileNotFoundException {
        // Relative hrefs get dir prepended, and only links that pass ft.isTargetUrl and
        // isContentUrl are registered, each one fetching its first page through registPage.
        AbstractCollection elements = doc.getElementsByTag("a");

        for (Element a : (AbstractCollection<Element>) elements) {
            String url = a.attr("href");
            if (!url.startsWith("http")) {
                url = dir + url;
            }
            if (ft.isTargetUrl(url) && isContentUrl(url)) {
                registPage(url, db, extList);
            }
        }
    }

    private void registPage(String url, SQLiteDatabase db, ArrayList<Episode> extList) throws NetworkErrorException,
            NoConnectionException, NoLoginException, FileNotFoundException {
        // Turns a content link into its first-page URL and adds ft.param when it is set.
        String firstPageUrl = UrlFixUtil.appendParam(url, "action=ppg&pgno=1");
        if (!StringUtil.isEmpty(ft.param)) {
            firstPageUrl = UrlFixUtil.appendParam(firstPageUrl, ft.param);
        }
        registAllPages(db, ft, extList, firstPageUrl);
    }


    @Override
    public int getExistsCount() {
        return existsCount;
    }

    @Override
    public int getIndex(Context context, FetchTarget ft) throws NetworkErrorException, NoConnectionException, NoLoginException, FileNotFoundException {
        this.context = context;
        this.ft = ft;

        // Reset before the early return, so a skipped check reports 0.
        newPageCount = 0;
        if (dontStartUpdateCheck()) {
            Log.d("stop", "stop check END");
            return 0;
        }

        DatabaseHelper helper = DatabaseHelper.getInstance(context.getApplicationContext());
        SQLiteDatabase db = null;
        try {
            db = helper.getWritableDatabase();
            String url = ft.url;

            // A version here turns on next-index-page search in the table-of-contents path below.
            if (isNew) {
                ft.getExtraData().version = "1";
            }

            existsCount = (int) FetchTarget.countById(db, ft.id);

            ArrayList<Episode> extList = Episode.findAllEpisode(db, ft.id);
            // A target with no episodes gets a row numbered 0, marked read, for its own URL, so
            // extList.get(0) below always has an entry.
            if (extList.isEmpty()) {
                Episode ent = new Episode(ft.id, 0, ft.url);
                ent.setTitle(ft.getTitle());
                ent.is_read = 1;
                Episode.insert(db, ent);
                extList.add(ent);
            }

            existsCount = extList.size();

            Episode ent = extList.get(0);
            // The first row's URL is reset to the target URL so this fetch reads the target page
            // itself.
            ent.url = url;
            Fetch.fetchPage(isAsync, db, ent, userAgent, context);
            Document doc = Jsoup.parse(ent.getPage_data());

            if (StringUtil.isEmpty(ft.getTitle())) {
                ft.setInitTitle(getTitle(ft.url, doc));
                ent.setTitle(ft.getTitle());
            }

            dir = ft.getUrlPrefixCurrentDir();

            // 本文URLパターン用ディレクトリ名
            ft.fetch_condition = ft.url.replaceAll("^(https*://.*?/.*?/).*$", "$1");

            // Titles are cleared so registAllPages takes them from the first content page, and the
            // target and first row are pointed at that page with ft.param added.
            if (analyzeNamePage(context, doc, ft.url, ent.url).size() > 0) {
                Log.d("forest", "★パターン１");
                // 名前入力ページ
                ft.setInitTitle("");
                ent.setTitle("");

                String uu = UrlFixUtil.appendParam(url, "action=ppg&pgno=1");
                if (!StringUtil.isEmpty(ft.param)) {
                    uu = UrlFixUtil.appendParam(uu, ft.param);
                }
                ft.url = uu;
                ent.url = uu;

                registAllPages(db, ft, extList, uu);
                ent.setTitle(ft.getTitle());

            } else if (isContentUrl(url)) {
                Log.d("forest", "★パターン２");
                // 本文ページ
                String uu = UrlFixUtil.appendParam(url, "action=ppg&pgno=1");
                ft.url = uu;
                ent.url = uu;

                registAllPages(db, ft, extList, uu);

            } else {
                // Each index page is registered in turn; the loop ends when hasNextPage returns
                // null, or after one page when no version is set.
                Log.d("forest", "★パターン３");
                // 目次ページ
                while (true) {
                    if (doc == null) {
                        break;
                    }
                    registMokuji(doc, db, extList);
                    if (ft.getExtraData().version != null) {
                        Log.d("debug", "★次ページ探索 ON");
                        doc = hasNextPage(doc);
                    } else {
                        Log.d("debug", "★次ページ探索 OFF");
                        break;
                    }
                }
            }
            // Saves the first row's rewritten URL and title.
            ent.update(db);
            ft.setPageCountAndUpdateDate(db, newPageCount);
            ft.update(db);
            completeUpdate();
            return newPageCount;
        } finally {
            // Runs on early return and on exceptions as well, clearing progress and closing the
            // database instance.
            progress(null);
            if (db != null) {
                DatabaseHelper.closeInstance(helper);
            }
        }
    }
}
