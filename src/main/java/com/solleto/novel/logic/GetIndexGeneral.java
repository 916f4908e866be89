/*
 * Builds a novel's table of contents by reading its index page and storing each new episode link
 * as an Episode row in SQLite. getIndex drives the run: it seeds the index episode, loads the URLs
 * already stored, then runs each strategy enabled by the public boolean flags, such as direct
 * links, next-page paging, a depth-first link queue, index and sub-index queues, links from top
 * pages and numbered pages. Then it saves page counts on the FetchTarget. Each strategy ends in
 * isRegistTarget, which filters links, and insertEp, which stores them; both share existsUrlList,
 * maxNo, newPageCount and foundExists, so the order of steps in getIndex matters. Site-specific
 * subclasses override the empty or default hook methods.
 */
package com.solleto.novel.logic;

import org.jsoup.Jsoup;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

import org.jsoup.select.Elements;

import android.accounts.NetworkErrorException;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.solleto.novel.NgUrlKicker;
import com.solleto.novel.db.DatabaseHelper;
import com.solleto.novel.db.Episode;
import com.solleto.novel.db.FetchTarget;
import com.solleto.novel.exception.DetectNewEpisode;
import com.solleto.novel.exception.NoConnectionException;
import com.solleto.novel.exception.NoLoginException;
import com.solleto.novel.exception.NoRegistException;
import com.solleto.novel.util.DevelopUtil;
import com.solleto.novel.util.StringUtil;
import com.solleto.novel.util.UrlFixUtil;

import java.io.FileNotFoundException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Queue;
import lombok.SneakyThrows;

/**
 * 目次取得処理の基本となるクラス
 * 各サイト向けの処理はこのクラスのメソッドを上書きして使う
 */
public abstract class GetIndexGeneral extends ExtendableGetter implements GetIndexInterface {
    /**
     * Writable database opened by getIndex and closed in its finally block; fetchPage(Episode)
     * reads this field, so it is only usable during getIndex.
     */
    SQLiteDatabase db;
    /**
     * Every stored episode of the target, loaded in getIndex; element 0 is always treated as the
     * index page itself.
     */
    ArrayList<Episode> episodeList;
    /**
     * Domain and directory prefixes of the target URL, refreshed on every getIndex call and used
     * to turn relative hrefs into absolute ones.
     */
    String domain = "";
    String dir = "";

    /**
     * Starts with the URLs of the stored episodes, and insertEp appends each new URL, so a link
     * seen twice in one run is only registered once.
     */
    protected List<String> existsUrlList = new ArrayList<String>();  //DBの中の既存リンク
    /**
     * Only filled when reverseRegist is set: insertEp holds episodes here and getIndex numbers and
     * inserts them at the end.
     */
    protected ArrayList<Episode> registEpList = new ArrayList<Episode>();

    /**
     * Set by isRegistTarget when a link that passed every other filter is already known; with
     * reverseRegist it stops the next-page loop.
     */
    protected boolean foundExists = false;  //既存URLが見つかったかどうか
    /**
     * Stored episode count including the index episode, so paging uses existsCount - 1 as the
     * number of real episodes.
     */
    public int existsCount = 0;  //登録済みの話数
    /**
     * Counts episodes registered in this run (insertEp, the form path, an unread seed index) and
     * forms getIndex's return value; getIndex resets it at the start of each run.
     */
    int newPageCount = 0;  //新しく登録した話数

    /**
     * Incremented for known URLs that isForceRegistTargetCustom accepts; added to the return value
     * and passed to setPageCountAndUpdateDate.
     */
    int forceUpdateCount = 0; //既存URLに変更があった場合もupdateCountをインクリメントしたい場合

    /** 次に取得すべきページ番号(2未満にはならない) */
    int nextPage = 2;

    /**
     * When set, getIndex tries registByPagingForm first and returns straight away if it succeeds.
     */
    boolean hasPagingForm = false;
    /**
     * Passed with the episode count to DevelopUtil.getCheckPage to choose the first page to read
     * when paging; -1 unless a subclass sets it.
     */
    int perPageEpisodes = -1;


    /** 目次ページに存在するリンクを登録する。(DLはしない) */
    public boolean isRegistUnderIndex = true;

    /** 次ページリンクをたどって登録する */
    public boolean needPaging = false;

    /** 全リンクをキューに入れて深さ優先で登録する */
    public boolean isQueueStrategy = false;

    /** 子目次とそのページングを読み込んで登録する */
    public boolean needPagingAndSubIndex = false;

    /** 上部のリンクも登録する */
    public boolean checkLinkInTop = false;

    /** ページNoからURLを作って登録する */
    public boolean isUsePageNo = false;

    /** ページNoをDocの中から取る */
    public boolean isUsePageNoInDoc = false;

    /** 更新をキャンセルする可能性がある */
    public boolean needCancelUpdate = false;

    /** 登録をフェッチ順ではなく逆順で行う */
    public boolean reverseRegist = false;

    /**
     * Highest episode number; each newly registered episode takes ++maxNo. It is -1 until getIndex
     * seeds it (0) and then reads it from the database, so getRegistTargetList run alone starts
     * numbering at 0.
     */
    int maxNo = -1;

    /**
     * Used as a stack (push and pop at the head), so links found on the newest page are handled
     * before older entries, giving depth-first order.
     */
    protected Deque<Link> urlQueue;
    /**
     * User agent and the async flag are passed unchanged to every Fetch call.
     */
    String userAgent;
    boolean isAsync;

    /** 次ページリンクを見つけにいく */
    public boolean isFindNextLink = false;

    /** Indexページ（目次ページ)を毎回DLする */
    public boolean dlIndexPageEveryTime = true;

    /** Indexページを既読として登録する デフォルトはtrue */
    public boolean indexPageIsRead = true;

    /** 読み込み済みのリストを使う。 */
    public boolean useCheckedPageList = false;

    /**
     * Only stores settings; nothing is fetched until getIndex is called.
     */
    public GetIndexGeneral(String userAgent, boolean isNew, boolean isAsync){
        this.userAgent = userAgent;
        this.isAsync = isAsync;
        this.isNew = isNew;
    }


    private void fixIndexUrl(FetchTarget ft) {
    }
    /**
     * One queue entry: ep null means an index page to fetch and scan, findLink true means an
     * episode reached through a next-episode link, and depth counts how far the chain has gone.
     */
    public class Link{
        String url;
        Episode ep;
        int depth;
        boolean findLink;
        String text;
        Link(String url, Episode ep, int depth, boolean findLink, String text){
            this.url = url;
            this.ep = ep;
            this.depth = depth;
            this.findLink = findLink;
            this.text = text;
        }
    }


    /**
     * @return 更新した場合は更新したページ数を、更新処理をしなかった場合は0か-1を返す
     */
    public int getIndex(Context context, FetchTarget ft) throws NetworkErrorException, DetectNewEpisode, NoConnectionException, NoLoginException, FileNotFoundException {
        Log.d("debug", "★GetIndexGeneral");

        this.context = context;
        this.ft = ft;
        // Only newPageCount is reset here; the return value counts pages for this run only.
        newPageCount = 0;
        fixIndexUrl(ft);
        DatabaseHelper dbHelper = DatabaseHelper.getInstance(context.getApplicationContext());
        try {
            db = dbHelper.getWritableDatabase();

            this.domain = this.ft.getUrlPrefixDomain();
            this.dir = this.ft.getUrlPrefixCurrentDir();
            // Records the domain on the target as its fetch condition before any hook runs.
            ft.fetch_condition = this.domain;

            // preExec can refuse the run before any database reads, giving -1;
            // dontStartUpdateCheck skipping gives 0.
            if (!preExec()) {
                return -1;
            }
            if (dontStartUpdateCheck()) {
                Log.d("stop", "stop check SKIP");
                return 0;
            }
            episodeList = Episode.findAllEpisode(db, ft.id);
            // A target with no episodes gets episode 0 for the index URL. When indexPageIsRead is
            // false the index counts as an unread page, so newPageCount starts at 1.
            if (episodeList.isEmpty()) {
                Episode e = new Episode(ft.id, 0, ft.url);
                e.setTitle(ft.getTitle());
                if (indexPageIsRead) {
                    e.is_read = 1;
                    newPageCount = 0;
                    ft.size = 0;
                } else {
                    e.is_read = 0;
                    //目次を１ページとする
                    newPageCount = 1;
                    ft.size = 0;
                }
                Episode.insert(db, e);
                episodeList.add(e);
                maxNo = 0;
            }

            // Counted after seeding, so the index episode is included.
            existsCount = episodeList.size();
            for (Episode e : episodeList) {
                existsUrlList.add(e.url);
            }
            // A form site that registers successfully finishes here, skipping every other strategy
            // and the final count update.
            if (hasPagingForm) {
                if (registByPagingForm(db)) {
                    completeUpdate();
                    return newPageCount;
                }
            }
            // Index URL is overwritten from the target so a changed target URL is what gets
            // fetched.
            Episode e = episodeList.get(0);
            e.url = ft.url;
            // Stored page data is reused only when the index was fetched before and
            // dlIndexPageEveryTime is off; otherwise the page is downloaded again.
            if (e.is_fetched == 1 && !dlIndexPageEveryTime) {
                e.loadPageData(db);
            } else {
                // With the checked-page list, the URL is first passed through moveLastPage and the
                // fetched HTML is stored as the index's page data by hand.
                if(useCheckedPageList){
                    loadCheckedPageList();
                    String to = moveLastPage(e.url);
                    e.setPage_data(fetchPage(to));
                }else {
                    fetchPage(e);
                }
            }
            Document doc = Jsoup.parse(e.getPage_data());
            // A page that DevelopUtil reports as not registrable stops the run with
            // NoRegistException before anything is registered.
            if (DevelopUtil.isNoRegist(doc)) {
                throw new NoRegistException();
            }
            postGetIndex(doc, e);
            // The title is filled in only when ft has none. getNovelTitle is tried first, then
            // doc.title(), and both ft and the episode are saved.
            if (StringUtil.isEmpty(ft.getTitle())) {
                String title = getNovelTitle(doc);
                if (StringUtil.isEmpty(title)) {
                    title = doc.title();
                }
                ft.setInitTitle(title);
                e.setTitle(title);
                ft.update(db);
                e.update(db);
            }
            // Replaces the seed value with the real highest number, so every strategy below
            // numbers on from the stored episodes.
            Episode maxEpisode = Episode.findMaxNo(db, ft.id);
            maxNo = maxEpisode.no;
            // A cancel here returns 0 after any title update has already been saved.
            if (needCancelUpdate) {
                if (checkCancelUpdate(db, maxEpisode, doc)) {
                    return 0;
                }
            }
            ft.checkUpdatedFt(db);

            // On by default: registers episode links found on the index page itself without
            // downloading them.
            if (isRegistUnderIndex) {
                registAllLink(db, doc, e.url);
            }
            if (needPaging) {
                // Start page derives from the episode count excluding the index and is clamped to
                // at least 2, because page 1 is the index just parsed.
                nextPage = DevelopUtil.getCheckPage(existsCount - 1, perPageEpisodes);
                if (nextPage < 2) {
                    nextPage = 2;
                }
                // Without reverseRegist this runs until getNextPageUrl returns null; with it, the
                // loop also stops once a known URL has been met.
                while (!reverseRegist || !foundExists) {
                    String nextUrl = getNextPageUrl(doc);
                    if (nextUrl == null) {
                        break;
                    }
                    progress(nextUrl);
                    String response = fetchPage(nextUrl);
                    doc = Jsoup.parse(response);
                    registAllLink(db, doc, nextUrl);
                }
            }
            // Fresh queue and visited set for each run; the index page's links are queued at depth
            // 1 with no next-link chain.
            if (isQueueStrategy) {
                urlQueue = new ArrayDeque<Link>();
                doneUrl = new HashSet<String>();
                inputQueueIndexAndEpisode(doc, FetchTarget.getCurrentDir(ft.url), 1, false, null);
                // whenQueueEmpty is consulted only when the queue is empty, and returning true
                // lets a subclass refill it and keep going.
                while (!urlQueue.isEmpty() || whenQueueEmpty(db)) {
                    if(isCanceled()){
                        // キャンセルがかかった場合
                        break;
                    }
                    // Pops from the head, the most recently pushed link, so the newest page's
                    // links come first.
                    Link link = urlQueue.pop();
                    link = fixLink(link, db);
                    // Plain episode links are stored without download; the number is assigned here
                    // at pop time, so numbers follow queue order, not discovery order.
                    if (!link.findLink && link.ep != null) {
                        Episode ep = link.ep;
                        ep.no = ++maxNo;
                        insertEp(db, ep, null);
                        Log.d("forest", "本文=" + ep.url + " no=" + ep.no);
                        continue;
                    }
                    // Index pages and next-link episodes are both downloaded and scanned for
                    // further links.
                    Log.d("★", "目次=" + link.url);
                    String to = link.url;
                    String _currentDir = FetchTarget.getCurrentDir(to);
                    progress(to);
                    String response = fetchPage(to);
                    doc = Jsoup.parse(response);
                    if (checkLink(link, link.url, _currentDir, doc, db)) {
                        // A next-link episode keeps its fetched HTML as page data, is marked
                        // fetched, and its page is scanned one level deeper with findLink kept, so
                        // the chain continues.
                        if (link.ep != null) {
                            link.ep.no = ++maxNo;
                            link.ep.setPage_data(response);
                            link.ep.is_fetched = 1;
                            fixTitle(link.ep);
                            insertEp(db, link.ep, null);
                            inputQueueIndexAndEpisode(doc, _currentDir, link.depth + 1, link.findLink, link);
                        } else {
                            // An index page restarts at depth 1 with findLink false.
                            inputQueueIndexAndEpisode(doc, _currentDir, 1, false, link);
                        }
                    } else {
                        Log.d("debug1239","登録しない "+link.url);
                    }
                }
                // Saves the checked-page list after the queue run when that list is in use.
                if (useCheckedPageList)
                    createCheckedPageList();
            }

            // Each run gets fresh queues seeded with the target URL; addQueueIndex overrides fill
            // the sub-index queues as pages are read.
            if (needPagingAndSubIndex) {
                indexQueue = new ArrayDeque<String>();
                subIndexQueue = new ArrayDeque<String>();
                subIndexPagingQueue = new ArrayDeque<String>();
                indexQueue.add(ft.url);
                //先に子目次すべてを読み込んでから前の目次の次ページを読むだけのアルゴリズム
                registIndexAndSubIndex(db);
            }
            // getAllNextLink is given the index episode as the first page.
            if (isFindNextLink) {
                getAllNextLink(db, e);
            }
            if (checkLinkInTop) {
                // getLinkInTop returns null by default, so a subclass that sets checkLinkInTop
                // must override it, because the result is iterated directly.
                List<String> topUrlList = getLinkInTop(doc);
                for (String topUrl : topUrlList) {
                    progress(topUrl);
                    String response = fetchPage(topUrl);
                    doc = Jsoup.parse(response);
                    registAllLink(db, doc, topUrl);
                }
            }
            if (isUsePageNo) {
                // The total page count from the current document is turned into URLs by getUrl
                // from maxNo + 1 onward.
                int pageNo = getAllPageNo(doc);
                registByPageNo(db, pageNo);

            }
            if (isUsePageNoInDoc) {
                // getFirstPage returns page HTML, not a URL, and that HTML is passed straight to
                // Jsoup.parse.
                String url = getFirstPage(doc);
                doc = Jsoup.parse(url);
                int pageNo = getAllPageNo(doc);
                registByPageNo(db, pageNo);
            }
            // Held episodes are numbered from the stored maximum, taking the list from its last
            // entry: with maxEpisode.no = 5 and held [A, B, C], C gets 6, B 7 and A 8. Numbers
            // given earlier in the run are overwritten.
            if (reverseRegist) {
                maxNo = maxEpisode.no;
                for (int i = registEpList.size() - 1; i >= 0; i--) {
                    Episode ep = registEpList.get(i);
                    ep.no = ++maxNo;
                    Episode.insert(db, ep);  //postExecの前
                }
            }
            // postExec runs before the index episode and the target's counts are saved, so its
            // changes to the episode are stored too.
            postExec(db, e);
            e.update(db);
            ft.setPageCountAndUpdateDate(db, newPageCount, forceUpdateCount);
            ft.update(db);
            completeUpdate();
            return newPageCount + forceUpdateCount;
        } finally {
            // Clears progress and releases the helper even when an exception escapes, but only if
            // the database was opened.
            progress(null);
            if(db != null)
                DatabaseHelper.closeInstance(dbHelper);
        }
    }
    /** Indexを使っているサイトの場合indexとsubIndexをリストにいれる */
    protected Queue<String> indexQueue;
    /**
     * Sub-index URLs and their paging URLs; registIndexAndSubIndex reads paging entries before the
     * next sub-index.
     */
    protected Queue<String> subIndexQueue;
    protected Queue<String> subIndexPagingQueue;

    /**
     * Each index page is fetched, its links registered and its sub-index links queued. Then every
     * sub-index is read, and after each one the pending paging URLs are drained before the next
     * sub-index is taken. Only then is the next index page taken.
     */
    private void registIndexAndSubIndex(SQLiteDatabase db) throws NetworkErrorException, FileNotFoundException {
        String url = combineUrl(indexQueue.poll());
        while (url != null) {
            String to = combineUrl(url);
            progress(to);
            String response = fetchPage(to);
            Document doc = Jsoup.parse(response);
            registAllLink(db, doc, url);
            addQueueIndex(doc, url);
            url = subIndexQueue.poll();
            url = combineUrl(url);
            while (url != null) {
                to = url;
                progress(to);
                response = fetchPage(to);
                doc = Jsoup.parse(response);
                registAllLink(db, doc, url);
                addQueueIndex(doc, url);
                url = combineUrl(subIndexPagingQueue.poll());
                if (url == null) {
                    url = combineUrl(subIndexQueue.poll());
                }
            }
            url = combineUrl(indexQueue.poll());
        }
    }
    /** indexQueue, subIndexQueue, subIndexPagingQueueを使っている場合これを定義 */
    protected void addQueueIndex(Document doc, String url) {
    }

    /**
     * Resolves a possibly relative URL against the target's domain and directory via UrlFixUtil.
     */
    protected String combineUrl(String url) {
        return UrlFixUtil.combineUrl(domain, dir, url);
    }

    /**
     * Default returns null; see the checkLinkInTop step in getIndex.
     */
    protected List<String> getLinkInTop(Document doc) {
        return null;
    }

    /** trueを返すと更新をキャンセルする */
    protected boolean checkCancelUpdate(SQLiteDatabase db, Episode maxEpisode, Document doc) throws NetworkErrorException {
        return false;
    }

    /**
     * @return true=登録して深く潜る false=登録しない
     */
    protected boolean checkLink(Link link, String to, String _currentDir, Document doc, SQLiteDatabase db) {
        // Default accepts every fetched page, so its links are always queued.
        return true;
    }


    /**
     * Called once with the parsed index page, before the title fallback and the cancel check.
     */
    protected void postGetIndex(Document doc, Episode e) {
    }

    /**
     * Last hook before the index episode and target counts are saved.
     */
    protected void postExec(SQLiteDatabase db, Episode episode) {
    }

    /**
     * @return falseを返すと処理しない
     */
    public boolean preExec() {
        // Default lets every run proceed.
        return true;
    }
    /** キューが空になった時に呼ばれる
     * trueを返すと続行 */
    protected boolean whenQueueEmpty(SQLiteDatabase db) {
        // Default ends the queue loop as soon as the queue is empty.
        return false;
    }



    /** キューから取り出したリンクを補正する */
    protected Link fixLink(Link link, SQLiteDatabase db) {
        // Default returns the popped link unchanged.
        return link;
    }


    /**
     * Downloads into the episode itself through the db field; getIndex then reads the HTML with
     * getPage_data.
     */
    public void fetchPage(Episode episode) throws NetworkErrorException, NoConnectionException, NoLoginException, FileNotFoundException {
        Fetch.fetchPage(isAsync, db, episode, userAgent, context);
    }

    /**
     * Lombok's SneakyThrows lets the other checked exceptions of Fetch.fetchPage pass up without
     * being declared here.
     */
    @SneakyThrows
    public String fetchPage(String url) throws NetworkErrorException, FileNotFoundException {
        return Fetch.fetchPage(isAsync, url, userAgent, context);
    }

    /** 対象リンクのテキストに一致するリンクを探して、登録対象ならそのURLを返す */
    protected String findNextLink(SQLiteDatabase db, Document doc, String currentDir) {
        // The first anchor whose text contains the target's link text and passes isRegistTarget is
        // returned, resolved against the given directory; that check may set foundExists as a side
        // effect.
        Elements linkList = doc.getElementsByTag("a");
        for (Element element : linkList) {
            String href = element.attr("href");
            String title = element.text();
            if (title.contains(ft.target_link)) {
                String to = UrlFixUtil.combineUrl(this.domain, currentDir, href);
                if (isRegistTarget(to, title, element, false)) {
                    return to;
                }
            }
        }
        return null;
    }

    /**
     * Registered count from the last getIndex run, index episode included.
     */
    public int getExistsCount() {
        return existsCount;
    }

    /**
     * @param doc   目次1ページ目の解析済みドキュメント
     * @return 登録一覧・登録対象を返す
     */
    public List<Episode> getRegistTargetList(FetchTarget ft, Document doc) {
        // Works without the database: it returns candidates numbered from ++maxNo without
        // inserting them, but still sets ft, domain and dir on this object.
        List<Episode> epList = new ArrayList<Episode>();
        this.ft = ft;
        this.domain = ft.getUrlPrefixDomain();
        this.dir = ft.getUrlPrefixCurrentDir();
        String currentDir = ft.getUrlPrefixCurrentDir();
        Elements linkList = getLinksForRegist(doc);
        for (Element element : linkList) {
            String to = element.attr("href");
            String title = element.text();

            // Empty and fragment hrefs are skipped. "/" paths get the domain, http URLs stay as
            // they are, and anything else is joined to the current directory after dropping a
            // leading "./": directory D with "./3.html" gives D + "3.html".
            if (StringUtil.isEmpty(to))
                continue;
            if (to.startsWith("#"))
                continue;
            if (to.startsWith("/")) {
                to = this.domain + to;
            } else if (to.startsWith("http")) {
                //
            } else if (to.startsWith("./")) {
                to = to.substring(2);
                to = currentDir + to;
            } else {
                to = currentDir + to;
            }
            if (isRegistTarget(to, title, element, false)) {
                Episode ep = new Episode(ft.id, ++maxNo, to);
                setTitle(ep, getTitle(element));
                epList.add(ep);
            }
        }
        return epList;
    }

    /**
     * @return 最初の登録対象ページのHTML
     * @throws NetworkErrorException 登録対象が見つからない場合
     */
    protected String getFirstPage(Document doc) throws NetworkErrorException, FileNotFoundException {
        // Unlike the other link scans, this skips no empty or "#" hrefs; it relies on
        // isRegistTarget to reject them.
        String currentDir = ft.getUrlPrefixCurrentDir();
        Elements linkList = getLinksForRegist(doc);
        for (Element element : linkList) {
            String to = element.attr("href");
            String title = element.text();
            if (to.startsWith("/")) {
                to = this.domain + to;
            } else if (to.startsWith("http")) {
                //
            } else if (to.startsWith("./")) {
                to = to.substring(2);
                to = currentDir + to;
            } else {
                to = currentDir + to;
            }
            // Only the first link that passes is downloaded; its HTML, not its URL, is returned.
            if (isRegistTarget(to, title, element, false)) {
                progress(to);
                return fetchPage(to);
            }
        }
        // Reached when no link passes, which stops the run.
        throw new NetworkErrorException("getFirstPage");
    }

    /**
     * @param episode 1ページ目を渡す(Indexの場合Indexページ)
     */
    protected void getAllNextLink(SQLiteDatabase db, Episode episode) throws DetectNewEpisode {
    }

    private boolean debugIgnore(String to){
        return false;
    }



    /**
     * Called on a next-link episode after its page is fetched, just before it is inserted.
     */
    protected void fixTitle(Episode ep) {

    }

    /** 目次1ページ目かそれ以降も含む各ページにあるリンクをキューに入れる */
    protected void inputQueueIndexAndEpisode(Document doc, String currentDir, int depth, boolean findLink, Link prev) {
        // Links are first pushed onto a local stack, then popped onto urlQueue's head, which
        // reverses them twice: for document order L1, L2, L3 the queue becomes L1, L2, L3 ahead of
        // older entries.
        Deque<Link> linkStack = new ArrayDeque<Link>();
        Elements linkList = getLinksForRegist(doc);
        for (Element element : linkList) {
            String to = element.attr("href");
            String title = element.text();

            if (StringUtil.isEmpty(to))
                continue;
            if (to.startsWith("#"))
                continue;
            // Same href resolution as getRegistTargetList, plus fixLinkUrl and, with the checked
            // list, moveLastPage.
            if (to.startsWith("/")) {
                to = this.domain + to;
            } else if (to.startsWith("http")) {
                //
            } else if (to.startsWith("./")) {
                to = to.substring(2);
                to = currentDir + to;
            } else {
                to = currentDir + to;
            }
            to = fixLinkUrl(to);
            if(useCheckedPageList)
                to = moveLastPage(to);

            if (!isRegistTargetCustom2(element,to, title)) {
                continue;
            }

            // New index links are queued and skip the episode check; paging links and already-seen
            // index links fall through to isRegistTarget instead.
            if (isIndexUrl(element, to)) {
                if (isPagindLink(element, to)) {
                    //ページングリンクは登録対象の判定のみ行う
                } else if (doneUrl.contains(to) || existsUrlList.contains(to)) {
                    //読み込み済み
                } else {
                    linkStack.push(new Link(to, null, depth, false, getTitle(element)));
                    doneUrl.add(to);
                    continue;
                }
            } else {
                // Next-episode links are followed only inside a next-link chain.
                if (findLink && isNextLink(element, to)) {
                    //次話リンクをたどっている場合
                    if (doneUrl.contains(to) || existsUrlList.contains(to)) {
                        //読み込み済み
                    } else {
                        Episode episode = new Episode(ft.id, maxNo, to);
                        setTitle(episode,getTitle(element));

                        // The new title continues the previous one: "Name - 4" becomes "Name - 5",
                        // and a title with no " - N" suffix gets " - 2".
                        if(prev != null && prev.ep != null) {
                            String prevTitle = prev.ep.getTitle();
                            String title1 = StringUtil.getMatchString(prevTitle,"(.*) \\- \\d+$");
                            if(title1!=null) {
                                String no = StringUtil.getMatchString(prevTitle, ".* \\- (\\d+)$");
                                if(no!=null){
                                    setTitle(episode, title1+" - "+(Integer.parseInt(no)+1));
                                }

                            }else{
                                setTitle(episode, prevTitle+" - "+2);
                            }
                        }
                        // Queued with findLink true so getIndex fetches it instead of storing it
                        // blindly.
                        linkStack.push(new Link(to, episode, depth, true, getTitle(element)));
                    }
                }
            }
            // Every link that passes the full filter is queued as an episode at the current depth.
            if (isRegistTarget(to, title, element, findLink)) {
                // Number given here is a placeholder; getIndex assigns ++maxNo when the entry is
                // popped.
                Episode ep = new Episode(ft.id, maxNo, to);
                setTitle(ep,getTitle(element));
                setTitleWithDoc(ep, element, doc);
                linkStack.push(new Link(to, ep, depth, false, getTitle(element)));
            }
        }
        // Next page is pushed last onto the stack, so it lands after this page's links but ahead
        // of older queue entries.
        String nextPageUrl = getNextPageUrl(doc);
        if (nextPageUrl != null) {
            if (doneUrl.contains(nextPageUrl)) {
                //読み込み済み
            } else {
                linkStack.push(new Link(nextPageUrl, null, depth, false, null));
                doneUrl.add(nextPageUrl);
            }
        }
        while (!linkStack.isEmpty()) {
            urlQueue.push(linkStack.pop());
        }
    }

    protected void setMetaFromHtml(Episode e, Element element) {
    }

    /**
     * Only numbers above 0 call detectNewEpisode, so the index episode never does.
     */
    protected void insertEp(SQLiteDatabase db, Episode ep, Element element) {
        if(ep.no>0) {
            detectNewEpisode();
        }
        setMetaFromHtml(ep, element);

        // URL is recorded before insertion so later scans in this run see it as existing.
        if(!existsUrlList.contains(ep.url))
            existsUrlList.add(ep.url);
        if (reverseRegist) {
            registEpList.add(ep);
        } else {
            Episode.insert(db, ep);
        }

        // Counted even when the insert is deferred for reverseRegist.
        newPageCount++;

    }

    /** 既存URLでも更新数に数える場合trueを返す */
    protected boolean isForceRegistTargetCustom(String to, String title, Element element){
        // Only asked for URLs already stored or seen in this run.
        return false;
    }

    /** 目次(子目次)へのリンクかどうか(inputQueueIndexAndEpisodeで使う) */
    protected boolean isIndexUrl(Element element, String to) {
        // Default false, so the queue strategy treats no link as an index page.
        return false;
    }

    /** 次へのリンクかどうか(inputQueueIndexAndEpisodeで使う) */
    protected boolean isNextLink(Element element, String to) {
        return false;
    }

    /** ページングのリンクかどうか(inputQueueIndexAndEpisodeで使う) */
    protected boolean isPagindLink(Element element, String to) {
        return false;
    }


    /** 登録対象のURLかどうか */
    protected boolean isRegistTarget(String to, String title, Element element, boolean findNextLink) {
        if(debugIgnore(to)) return false;
        if (!isRegistTargetCustom(to, title, element, findNextLink))
            return false;
        if (StringUtil.isEmpty(to))
            return false;
        if (to.startsWith("#"))
            return false;
        if (!ft.isTargetUrl(to))
            return false;
        if (!NgUrlKicker.check(domain, to))
            return false;
        if (!NgUrlKicker.checkTitle(domain, to, title))
            return false;
        if (ft.url.equals(to))
            return false;
        if (!isRegistTargetCustom3(to, title, element))
            return false;
        if (existsUrlList.contains(to)) {
            foundExists = true;
            if(isForceRegistTargetCustom(to, title, element)){
                forceUpdateCount++;
            }
            return false;
        }
        return true;
    }
    /**
     * Hrefs are resolved against the target's own directory, not the currentDir argument; each
     * passing link is numbered ++maxNo and inserted without download.
     */
    protected void registAllLink(SQLiteDatabase db, Document doc, String currentDir) {
        String myCurrentDir = ft.getUrlPrefixCurrentDir();
        Elements linkList = getLinksForRegist(doc);
        for (Element element : linkList) {
            String to = element.attr("href");
            String title = element.text();

            if (StringUtil.isEmpty(to))
                continue;
            if (to.startsWith("#"))
                continue;
            if (to.startsWith("/")) {
                to = this.domain + to;
            } else if (to.startsWith("http")) {
                //
            } else if (to.startsWith("./")) {
                to = to.substring(2);
                to = myCurrentDir + to;
            } else {
                to = myCurrentDir + to;
            }
            if (isRegistTarget(to, title, element, false)) {
                Episode ep = new Episode(ft.id, ++maxNo, to);
                setTitle(ep, getTitle(element));
                insertEp(db, ep, element);
            }
        }
    }

    /**
     * Default null ends the paging loop at once and queues no next page in the queue strategy.
     */
    protected String getNextPageUrl(Document doc) {
        return null;
    }

    /**
     * Empty default makes getIndex fall back to the document's title.
     */
    protected String getNovelTitle(Document doc) {
        return "";
    }

    /**
     * Default 0 registers nothing once maxNo is 0 or more.
     */
    protected int getAllPageNo(Document doc) {

        return 0;
    }

    /**
     * Every title assignment in this class goes through here, so a subclass can rewrite titles in
     * one place.
     */
    public void setTitle(Episode ep, String title){
        ep.setTitle(title);

    }

    protected void setTitleWithDoc(Episode ep, Element element, Document doc){
    }
    protected String getTitle(String title){
        return null;
    }

    /**
     * Default title is the anchor's visible text.
     */
    protected String getTitle(Element element) {
        return element.text();
    }


    /**
     * Used by registByPageNo to build an episode URL from its number; the default gives an empty
     * string.
     */
    public String getUrl(int no){
        return "";
    }

    /** 既存の最大No以降、pageNoまでのURLを登録する */
    private void registByPageNo(SQLiteDatabase db, int pageNo){
        // With maxNo 3 and pageNo 5, episodes 4 and 5 are added from getUrl(4) and getUrl(5),
        // titled "4" and "5"; i and ++maxNo move together, so i always equals the new number.
        // Nothing is added when pageNo is not above maxNo.
        for(int i=maxNo+1; i<=pageNo; i++){
            String to = getUrl(i);
            Episode ep = new Episode(ft.id, ++maxNo, to);
            setTitle(ep,String.valueOf(ep.no));
            insertEp(db, ep, null);
        }

    }

    /** "&o=N"のページに含まれる"&p="付きのリンクを登録する
     * @return 新しく登録した場合true */
    private boolean registAllPages(SQLiteDatabase db, FetchTarget target, int pageNo, String url) throws NetworkErrorException, FileNotFoundException {
        int beforeCount = newPageCount;
        String to = url.replaceAll("&o=[0-9]+", "") + "&o=" + pageNo;
        progress(to);
        Document doc = Jsoup.parse(fetchPage(to));
        if (StringUtil.isEmpty(target.getTitle())) {
            target.setInitTitle(doc.title());
        }
        String currentDir = target.getUrlPrefixCurrentDir();
        Elements linkList = getLinksForRegist(doc);
        for (Element element : linkList) {
            String href = element.attr("href");
            if (!href.startsWith("http")) {
                if (href.startsWith("./")) {
                    href = href.substring(2);
                }
                href = currentDir + href;
            }
            if (target.isTargetUrl(href) && href.contains("&p=")) {
                int no = Integer.valueOf(StringUtil.getMatchString(href, "&p=([0-9]+)"));
                Episode ep = new Episode(target.id, no, href);
                setTitle(ep, element.text());
                insertEp(db, ep, element);
            }
        }
        return beforeCount != newPageCount;
    }


    /**
     * 選択的にリンクを登録させるにはこれを使う
     * @param to 各話のURL HTTPから始まる
     * @return true=登録する
     */
    protected boolean isRegistTargetCustom(String to, String title, Element element, boolean findNextLink){
        return true;
    }

    /** inputQueueIndexAndEpisodeでキューに入れるかどうかの判定 */
    protected boolean isRegistTargetCustom2(Element element, String to, String title) {
        return true;
    }
    protected boolean isRegistTargetCustom3(String to, String title, Element element) {
        return true;
    }


    /**
     * Joins a non-http href to the directory after dropping a leading "./"; "/" paths are not
     * given the domain here.
     */
    private String getAddress(String currentDir, String to) {
        if (!to.startsWith("http")) {
            if (to.startsWith("./")) {
                to = to.substring(2);
            }
            to = currentDir + to;
        }
        return to;
    }
    /**
     * Parses the digits that come before "㌻" in the text of elements named "form11"; with no match
     * Integer.valueOf throws.
     */
    private int getPageSizeByForm(Document doc) {
        String text=doc.getElementsByAttributeValue("name", "form11").text();
        String a=StringUtil.getMatchString(text, "(\\d+) ㌻");
        return Integer.valueOf(a);
    }

    private boolean registByPagingForm(SQLiteDatabase db) throws NetworkErrorException, NoConnectionException, NoLoginException, FileNotFoundException {
        String currentDir;
        // Index page is always fetched again here, whatever dlIndexPageEveryTime says.
        Episode episode = episodeList.get(0);
        episode.url = ft.url;
        progress(episode.url);
        currentDir = ft.getUrlPrefixCurrentDir();

        fetchPage(episode);
        Document doc = Jsoup.parse(episode.getPage_data());
        Episode formIndex = null;
        String formUrl;

        // A stored second episode is reused as the form page; otherwise every target link on the
        // index is inserted with number 1 and the last one is used, and with none the method
        // returns false so getIndex falls back to the usual path.
        if (episodeList.size() >= 2) {
            formIndex = episodeList.get(1);
        } else {
            Elements linkList = getLinksForRegist(doc);
            for (Element table : linkList) {
                formUrl = table.attr("href");
                formUrl = getAddress(currentDir, formUrl);
                if (!ft.isTargetUrl(formUrl)) {
                    continue;
                }
                formIndex = new Episode(ft.id, 1, formUrl);
                formIndex.setTitle(table.text());
                Episode.insert(db, formIndex);
                episodeList.add(formIndex);
                newPageCount++;
            }
            if (formIndex == null) {
                return false;
            }
        }
        progress(formIndex.url);
        fetchPage(formIndex);
        doc = Jsoup.parse(formIndex.getPage_data());

        int count = getPageSizeByForm(doc);
        for (int i = episodeList.size(); i <= count; i++) {
        }

        return true;
    }

    /**
     * During automatic update the first new episode raises DetectNewEpisode instead of being
     * created.
     */
    public Episode getNewEpisode(long ft_id, int maxNo, String to) throws DetectNewEpisode {
        if (isAutoUpdate) {
            throw new DetectNewEpisode();
        }
        return new Episode(ft_id, maxNo, to);
    }

    /**
     * Every link scan in this class reads from this; the default is every anchor in the document.
     */
    protected Elements getLinksForRegist(Document doc) {
        return doc.getElementsByTag("a");
    }

    /**
     * Applied only in inputQueueIndexAndEpisode; the default leaves the URL unchanged.
     */
    protected String fixLinkUrl(String url){
        return url;
    }

}
