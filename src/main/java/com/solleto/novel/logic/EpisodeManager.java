/*
 * Finds the episode pages of a fetch target, stores them as Episode rows in SQLite, and builds
 * chapter lists (ChapterData) from table-of-contents HTML for a number of hosts chosen by URL
 * substring. saveEpisodeList and updateNextLink take a list of pages, parse each one with TagSoup
 * through NextPageHandler to collect its "next" links, and pass those links to
 * saveEpisodeListRecursive, which walks them breadth-first down to the target's max_link depth.
 * saveEpisodeListByTitle2 takes a different path: it merges a freshly parsed contents list into
 * the stored episodes by exact URL and update date, with no page fetching. An instance shares
 * state across these calls: the running episode number `no` is read from the database only on
 * first use and then only grows, and the page counters and `result` are kept on the instance. The
 * static getLinks* methods turn HTML into Episode lists, and the analyzeChapterData* methods map
 * chapter headings onto stored episode ids, numbering chapters from 1.
 */
package com.solleto.novel.logic;

import org.ccil.cowan.tagsoup.Parser;

import org.jsoup.Jsoup;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

import org.jsoup.select.Elements;

import android.accounts.NetworkErrorException;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.solleto.novel.NextPageHandler;
import com.solleto.novel.NgUrlKicker;
import com.solleto.novel.PreferenceValues;
import com.solleto.novel.db.Episode;
import com.solleto.novel.db.FetchTarget;
import com.solleto.novel.exception.DetectNewEpisode;
import com.solleto.novel.exception.NoConnectionException;
import com.solleto.novel.exception.UserCancelException;
import com.solleto.novel.util.DevelopUtil;
import com.solleto.novel.util.NetworkUtil;
import com.solleto.novel.util.ProgressManager;
import com.solleto.novel.util.StringUtil;
import com.solleto.novel.util.TimeUtil;
import com.solleto.novel.util.UrlFixUtil;

import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import lombok.SneakyThrows;

import org.xml.sax.InputSource;
import com.google.gson.internal.LinkedTreeMap;

public class EpisodeManager {

    /**
     * Episodes per contents page. removeChapterDataOfPage passes this to DevelopUtil.getPageNo to
     * decide which page a chapter's first episode number falls on.
     */
    public static final int NAROU_PER_PAGE = 100;
    /**
     * Next episode number to hand out. It stays null until initNo copies f.getNextNo(db), and it
     * is not reset afterwards, so numbering continues across later calls on the same instance,
     * even for another FetchTarget.
     */
    private Integer no = null;
    /**
     * Counts links that were already stored with their link flag set and were skipped. Nothing
     * here resets it, so it accumulates over every call on the instance.
     */
    private Integer matchPageCount = 0;
    private Integer existsPageCount = 0;
    /**
     * Episodes inserted by the current call. Each public save or update method sets it back to 0
     * first, and returns it.
     */
    private int newPageCount;
    /**
     * Pages fetched for the first time. setIsFetched increments it only when is_fetched was not
     * already 1, so re-reading a stored page does not count.
     */
    private int downloadPageCount = 0;
    ProgressManager pm;
    public boolean isAutoUpdate = false;
    /**
     * Together with isAutoUpdate and isCallFromUpdate this decides whether detectNewEpisode
     * throws. It also selects result 2 in completeUpdate and changes the outcome of
     * dontStartUpdateCheck.
     */
    public boolean stopIfDetectNewEpisode = false;
    public boolean isCallFromUpdate = false; // バックグラウンドのアップデートチェックからの呼び出しか（通常は手動の場合）
    /**
     * When true, saveEpisodeListByTitle2 compares titles and dates even if the preference for
     * checking update dates is off.
     */
    public boolean forceCheckUpdatedEp = false;
    /**
     * Stays -1 until saveEpisodeList finishes its loop and completeUpdate sets 1 or 2. An early
     * return or an exception leaves the previous value in place.
     */
    private int result = -1;
    /**
     * Incremented by saveEpisodeListByTitle2 each time a stored episode's update date is replaced.
     * No shown method resets it.
     */
    public int updatedEpCount = 0;
    /**
     * The notify id is passed straight to pm, so pm has to be non-null here, even though later
     * methods test pm for null before asking it about cancellation.
     */
    public EpisodeManager(ProgressManager pm, int notifyId) {
        this.pm = pm;
        pm.setNotifyId(notifyId);
    }

    /**
     * Progress is reported only for targets that follow next links. For other targets, inserting
     * an episode shows no message.
     */
    private void dialogProgress(Context context, FetchTarget ft, Episode ep) {
        if(ft.isNeedNext()) {
            if(DevelopUtil.isDeveloper()) Log.d("EpMng", "進捗");
            pm.notifyUpdate(context, ep.url + "を確認中");
        }
    }

    /**
     * 目次エピソードをDBに追加して、目次からリンクされているページがが次ページをリンクしていたらそのページも対象にします
     * @throws DetectNewEpisode
     * @throws UserCancelException
     */
    public int saveEpisodeList(SQLiteDatabase db, FetchTarget f, ArrayList<Episode> epList, Map<String, Boolean> map, Context context) throws DetectNewEpisode, UserCancelException {
        // Resets the per-call count. Numbering continues from `no`, which initNo reads from the
        // database only if it is still unset.
        newPageCount = 0;
        initNo(db, f);

        // 要素を単に list.contains で検知するのは難しそうなので、Map にする
        Map<String, Boolean> checklist = new HashMap<>();
        Map<String, Boolean> done = new HashMap<>();
        // Seeds checklist with every normalized contents URL. It is passed as the recursive walk's
        // `done` argument, so a next link pointing back to any contents entry is dropped there.
        for (Episode epi : epList) {
            checklist.put(StringUtil.getNormalizedUrl(epi.url), null);
        }

        for (Episode epi : epList) {
            // Cancellation is checked once per contents entry and is thrown to the caller. A
            // cancel raised inside the recursive walk is caught below instead and ends with a
            // normal return.
            if (pm != null && pm.isCanceled())
                throw new UserCancelException();

            if (!f.isTargetUrl(epi)) continue;

            if (NgUrlKicker.check(f.getUrlPrefixDomain(), epi.url) == false) continue;
            // The target's extra parameter is appended before the URL is normalized, so lookups in
            // `map` and the stored URL both include it.
            if(!StringUtil.isEmpty(f.param)) {
                epi.appendParam(f.param);
            }
            // `map` links each normalized URL that is already stored to its is_link_found flag.
            // Known with true: counted and skipped entirely. Known with false: the page is fetched
            // again to look for a next link. Unknown: inserted as a new depth-0 episode.
            if (map.containsKey(StringUtil.getNormalizedUrl(epi.url)) ) {
                if (map.get(StringUtil.getNormalizedUrl(epi.url))) {
                    matchPageCount++;
                    continue;
                }
            } else {
                // Runs before the insert. During an automatic background update with the stop flag
                // set, the exception stops the scan before the new episode is written.
                detectNewEpisode();
                epi.fetch_target_id = f.id;
                // Post-increment: if `no` is 5, this episode gets 5 and the next one gets 6.
                epi.no = no++;
                epi.depth = 0;
                Episode.insert(db, epi);
                dialogProgress(context, f, epi);
                // Records the new URL so that a later contents entry or next link with the same
                // normalized URL is not inserted twice.
                map.put(StringUtil.getNormalizedUrl(epi.url), epi.is_link_found == 1);
                newPageCount++;
            }

            // Contents entries only go on if depth + 1 <= max_link. For example, with max_link 1 a
            // depth-0 entry is followed (1 > 1 is false), while its depth-1 children stop at the
            // same test in the recursive walk (2 > 1).
            if (f.isNeedNext() == false || epi.depth + 1 > f.max_link) {
                continue;
            }

            NextPageHandler h = new NextPageHandler(f, epi);
            Parser reader = new Parser();
            reader.setContentHandler(h);
            try {
                // Waits before each network fetch; DevelopUtil.sleepAvoidAccessError is given the
                // target URL to space out requests.
                DevelopUtil.sleepAvoidAccessError(f.url);
                String pageData = NetworkUtil.loadEpisodeData(db, epi, DevelopUtil.getMobileModeUA(), context);
                ArrayList<Episode> linkList;
                byte[] bytes = pageData.getBytes();
                ByteArrayInputStream byteStream = new ByteArrayInputStream(bytes);
                InputSource xmlSource = new InputSource(byteStream);
                // TagSoup reads the HTML as a byte stream and calls NextPageHandler, which fills
                // h.linkList with candidate next pages of epi.
                reader.parse(xmlSource);
                linkList = h.linkList;
                // Marks the page fetched before the update below, so that the flag and the
                // downloaded HTML are written in one update call.
                setIsFetched(epi);
                epi.setPage_data(pageData);

                epi.update(db);
                // The arguments are crossed on purpose relative to the parameter names: checklist,
                // which holds the contents URLs, is passed as the walk's `done`, and the local
                // `done` map is passed as the walk's `checklist` of queued URLs. That map is
                // shared by every contents entry in this loop.
                saveEpisodeListRecursive(db, f, linkList, checklist, map, context, done);
                // Stores epi's current is_link_found after the walk, because the walk sets
                // is_link_found on the parent of each link it inserts.
                if (linkList.size() > 0)
                    map.put(StringUtil.getNormalizedUrl(epi.url), epi.is_link_found == 1);
                // Drops the HTML from memory once it is stored, so that a long contents list does
                // not keep every page's HTML loaded.
                epi.setPage_data(null);
            } catch (FileNotFoundException e) {
                // A missing page skips only this entry; the loop goes on with the next one.
                continue;
            } catch (NoConnectionException e) {
                // Losing the connection ends the whole scan with the count so far. completeUpdate
                // is not called, so `result` keeps its previous value.
                return newPageCount;
            } catch (UserCancelException e) {
                Log.d("debug", "UserCancelException");
                return newPageCount;
            } catch (NetworkErrorException e) {
            } catch (DetectNewEpisode e) {
                // Rethrown so an automatic update can stop when the recursive walk finds a new
                // page.
                throw e;
            } catch (Exception e) {
                // Any other failure is reported and the loop continues.
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
        // Reached only when every contents entry has been processed without an early return or a
        // rethrow.
        completeUpdate();
        return newPageCount;
    }

    /**
     * Merges a freshly parsed contents list into the stored episodes without fetching pages.
     * Entries whose URL matches a stored one exactly can have their title and update date
     * refreshed; URLs not stored yet are inserted in contents order. existsEpisodes must hold the
     * contents page itself as its first element. The return value is the number of inserted
     * episodes.
     */
    public int saveEpisodeListByTitle2(SQLiteDatabase db, FetchTarget f, ArrayList<Episode> epList, ArrayList<Episode> existsEpisodes, Map<String, Boolean> map, Context context) {
        Log.d("test8012", "saveEpisodeListByTitle2");
        newPageCount = 0;
        initNo(db, f);
        // Title changes and date changes of already-dated episodes are applied only when this is
        // true. A missing stored date is filled in either way.
        boolean enableCheckUpdateDate = PreferenceValues.getInstance(context).getEnableCheckUpdateDate();
        if(forceCheckUpdatedEp) {
            enableCheckUpdateDate = true;
        }

        List<Episode> mokuji = new ArrayList<>();
        for (Episode epi : epList) {
            if (f.isTargetUrl(epi) == false) continue;
            if (NgUrlKicker.check(f.getUrlPrefixDomain(), epi.url) == false) continue;
            // Drops entries whose URL ends with the target's fetch_condition string, then
            // normalizes each title with fixTitle(null).
            if(epi.url.endsWith(f.fetch_condition)) continue;
            epi.fixTitle(null);
            mokuji.add(epi);
        }
        Log.d("test8012", "existsEpisodes=" + existsEpisodes.size() + " : mokuji=" + mokuji.size());
        // An empty filtered list returns 0 before anything is read from or written to the
        // database.
        if(mokuji.size() == 0) {
            return newPageCount;
        }
        // subList is a live view, so the remove further down also takes the element out of
        // existsEpisodes. With an empty existsEpisodes, subList(1, 0) throws.
        List<Episode> existsList = existsEpisodes.subList(1, existsEpisodes.size()); // 見つかったepisodeリストから目次を除去しておく

        Set<String> foundEpUrls = new HashSet<>();
        // Uses exact URL strings, not normalized ones. Added URLs are put in too, so a URL
        // repeated in the contents list is inserted only once.
        for (Episode ep : existsList) {
            foundEpUrls.add(ep.url);
        }
        List<Episode> addList = new ArrayList<>();
        // A fixed cutoff. Date updates older than it on the host tested below do not leave the
        // episode flagged as updated.
        Date repairD = TimeUtil.getDateFromStringBasic("2024/09/11 00:00:00");
        for (int i = 0; i < mokuji.size(); i ++) {
            Episode newEp = mokuji.get(i);
            Episode existEp = null; boolean foundByDateCheck = false;
            // Only contents entries that carry an update date are matched against stored episodes,
            // by a linear scan on exact URL.
            if(newEp.hasUpdateDate()) {
                for (Episode targetEp : existsList) { // existsList は目次URLを除いたリスト
                    if(newEp.url.equals(targetEp.url)) {
                        existEp = targetEp;
                        foundByDateCheck = true;
                        break;
                    }
                }
            }
            if(existEp != null) { // 日付変更チェックのやつで見つかった場合は設定によっては更新処理に入る
                boolean isDbUpdate = false;
                if(enableCheckUpdateDate) {
                    // 題名の比較処理と更新
                    String newTitle = newEp.getTitleIfNullBlank();
                    if(!newTitle.equals(existEp.getTitleIfNullBlank())) {
                        Log.d("syosetu", "update title " + existEp.url);
                        existEp.setTitle(newTitle);
                        isDbUpdate = true;
                    }
                }
                // 日付の比較処理と更新
                Date newUpdateDate = newEp.getUpdateDateInDate();
                Date updateDate = existEp.getUpdateDateInDate();
                // A stored episode without a date just takes the new date. It is not marked
                // updated and not counted, whatever the preference says.
                if(updateDate == null) {
                    Log.d("syosetu", "set updateDate  " + existEp.url);
                    existEp.setUpdateDate(newUpdateDate);
                    isDbUpdate = true;
                } else if(!updateDate.equals(newUpdateDate) && enableCheckUpdateDate){
                    Log.d("syosetu", "update udpateDate " + existEp.url);
                    existEp.setUpdateDate(newUpdateDate);
                    existEp.isUpdated(f);
                    updatedEpCount++;
                    // For the host substring tested here, a new date before the cutoff clears
                    // is_updated again, but updatedEpCount keeps the increment.
                    if(existEp.url.contains(".syosetu.com") && newUpdateDate.before(repairD)) {
                        existEp.is_updated = 0;
                    }
                    isDbUpdate = true;
                }
                // All changes to the matched episode go out in a single update.
                if(isDbUpdate) {
                    existEp.update(db);
                }
            }
            if(existEp != null) { // 日付チェックで見つかったものは比較対象から外す
                // Removing the match shortens the later scans. A later contents entry with the
                // same URL then finds no match here, and foundEpUrls keeps it from being added
                // again.
                existsList.remove(existEp);
            }
            // An entry is added only if it was not matched by date and its URL is not stored yet.
            // For example, with A stored and a list [A with date, B without date, B], A is
            // updated, the first B is added and the second B is skipped. An undated entry whose
            // URL is already stored is neither updated nor added.
            if(foundByDateCheck == false && !foundEpUrls.contains(newEp.url)) {
                addList.add(newEp);
                foundEpUrls.add(newEp.url);
            }
        }

        for (Episode epi : addList) {
            epi.fetch_target_id = f.id;
            // New episodes are numbered in contents order, continuing from the instance counter.
            epi.no = no;
            no++;
            Episode.insert(db, epi);
            newPageCount++;
        }
        return newPageCount;
    }

    @SneakyThrows
    public int updateNextLink(SQLiteDatabase db, FetchTarget f, Context context, Map<String, Boolean> map) {
        newPageCount = 0;
        initNo(db, f);
        if(f.isNeedNext() == false) {
            return newPageCount;
        }

        // Attaches the target's link settings as custom keys, so that crash reports recorded
        // during this pass carry them.
        FirebaseCrashlytics a = FirebaseCrashlytics.getInstance();
        a.setCustomKey("target_link", f.target_link);
        a.setCustomKey("target_type", f.target_type);

        ArrayList<Episode> epList = Episode.findNextLinkTargetEpisode(db, f);
        // Both maps are shared by every episode in this pass, so a link queued from one page is
        // not queued again from another.
        Map<String, Boolean> done = new HashMap<>(0);
        Map<String, Boolean> checklist =new HashMap<>();
        for (Episode epi : epList) {
            // Skips the contents page itself; only episode pages are searched for next links.
            if(epi.url.equals(f.url)) continue;
            if(f.isNeedNext() == false || epi.depth + 1 > f.max_link) {
                continue;
            }
            NextPageHandler h = new NextPageHandler(f, epi);
            Parser reader = new Parser();
            reader.setContentHandler(h);
            try {
                // Uses stored HTML when there is any and goes to the network only as a last
                // resort.
                String pageData = getPageDataFromDb(db, f, epi, context);
                ArrayList<Episode> linkList;
                byte[] bytes = pageData.getBytes();
                ByteArrayInputStream byteStream = new ByteArrayInputStream(bytes);
                InputSource xmlSource = new InputSource(byteStream);
                reader.parse(xmlSource);
                linkList = h.linkList;
                setIsFetched(epi);
                epi.setPage_data(pageData);

                epi.update(db);
                // The HTML is cleared right after it is saved, before the walk, because only
                // linkList is needed from here on.
                epi.setPage_data(null);
                saveEpisodeListRecursive(db, f, linkList, done, map, context, checklist);
                if (linkList.size() > 0) {
                    map.put(StringUtil.getNormalizedUrl(epi.url), epi.is_link_found == 1);
                }
            } catch (FileNotFoundException e) {
            } catch (NoConnectionException e) {
                return newPageCount;
            } catch (UserCancelException e) {
                Log.d("debug", "UserCancelException");
                return newPageCount;
            } catch (NetworkErrorException e) {
            } catch (DetectNewEpisode e) {
                // Passed on so that an automatic update stops as soon as the walk finds a new
                // page.
                throw e;
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
        return newPageCount;
    }

    /**
     * Breadth-first walk over next links. `checklist` holds every normalized URL already queued
     * and is extended here; `done` holds URLs to skip; `map` is shared with the caller and is
     * updated for every insert. New pages get depth parent.depth + 1, and pages at or beyond
     * max_link are stored but not followed. DetectNewEpisode from detectNewEpisode is raised
     * outside the try block, so it reaches the caller.
     */
    @SneakyThrows
    private void saveEpisodeListRecursive(SQLiteDatabase db, FetchTarget f, ArrayList<Episode> epList, Map<String, Boolean> done, Map<String, Boolean> map, Context context, Map<String, Boolean> checklist) throws UserCancelException, DetectNewEpisode {
        LinkedList<Episode> queue = new LinkedList<>();
        // The starting links are de-duplicated by normalized URL through checklist. Unlike links
        // found later, they are not tested against map here; that test happens when they are taken
        // from the queue.
        for (Episode epi : epList) {
            String url = StringUtil.getNormalizedUrl(epi.url);
            if (checklist.containsKey(url))  {
                continue;
            } else {
                queue.add(epi);
                checklist.put(url,null);
            }
        }

        while (!queue.isEmpty()) {
            // Cancellation is checked for every queued page and leaves the walk as
            // UserCancelException.
            if (pm != null && pm.isCanceled()) {
                throw new UserCancelException();
            }
            Episode parentEpi = null;
            Episode epi = queue.poll();
            parentEpi = epi.parent;

            if (f.isTargetUrl(epi) == false) continue;
            if (done.containsKey(StringUtil.getNormalizedUrl(epi.url))) continue;
            if (map.containsKey(StringUtil.getNormalizedUrl(epi.url))) {
                if (map.get(StringUtil.getNormalizedUrl(epi.url))) {
                    matchPageCount++;
                    continue;
                }
            } else {
                detectNewEpisode();
                epi.fetch_target_id = f.id;
                epi.no = no++;
                // The depth and title come from epi.parent, so each queued link needs its parent
                // set, as the links NextPageHandler collects are expected to have.
                epi.depth = parentEpi.depth + 1;
                String baseTitle = StringUtil.substringBeforeStrMax(parentEpi.getTitle(), " ");
                // The title is what StringUtil.substringBeforeStrMax returns from the parent's
                // title for a space, followed by the page's depth + 1. For example, a depth-1 page
                // under a depth-0 parent gets the suffix " 2".
                epi.setTitle(baseTitle + " " + (epi.depth + 1));
                Episode.insert(db, epi);
                dialogProgress(context, f, epi);
                map.put(StringUtil.getNormalizedUrl(epi.url), epi.is_link_found == 1);
                newPageCount++;
                // The parent has now produced a stored next page, so its flag is saved and
                // mirrored in `map`. A later contents scan then counts it as matched instead of
                // fetching it again.
                if (epi.parent != null) {
                    epi.parent.is_link_found = 1;
                    epi.parent.update(db);
                    String parentUrl = StringUtil.getNormalizedUrl(epi.parent.url);
                    map.put(parentUrl, epi.parent.is_link_found == 1);
                }
            }

            // Pages deeper than the limit are stored but not opened, so their own links are never
            // collected.
            if (f.isNeedNext() == false || epi.depth + 1>  f.max_link) {
                continue;
            }

            NextPageHandler h = new NextPageHandler(f, epi);
            Parser reader = new Parser();
            reader.setContentHandler(h);
            Log.d("debug", "★next : " + epi.url);
            byte[] bytes = null;
            try {
                String pageData = getPageDataFromDb(db, f, epi, context);
                ArrayList<Episode> linkList;
                bytes = pageData.getBytes();
                ByteArrayInputStream byteStream = new ByteArrayInputStream(bytes);
                InputSource xmlSource = new InputSource(byteStream);
                reader.parse(xmlSource);
                linkList = h.linkList;
                setIsFetched(epi);
                epi.setPage_data(pageData);

                // Updates `map` before the row is written; the value is epi's is_link_found at
                // this point.
                if (linkList.size() > 0)
                    map.put(StringUtil.getNormalizedUrl(epi.url), epi.is_link_found == 1);
                epi.update(db);
                epi.setPage_data(null);
                Log.d("debug", "★queue.size=" + queue.size());
                for (Episode _epi : linkList) {
                    String url = StringUtil.getNormalizedUrl(_epi.url);
                    // Links that are already queued, or already in `map`, are not queued, so each
                    // URL is visited at most once per walk.
                    if (checklist.containsKey(url) || map.containsKey(url))  {
                        continue;
                    } else {
                        queue.add(_epi);
                        checklist.put(url,null);
                    }
                }
            } catch (FileNotFoundException e) {
                // A missing page skips just this node; its links are not followed.
                continue;
            } catch (NoConnectionException e) {
                // Losing the connection ends the walk quietly. The caller then carries on with its
                // next episode.
                return;
            } catch (Exception e) {
                // Any other failure on a page is recorded and the walk moves on to the next queued
                // page.
                e.printStackTrace();
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
    }

    /**
     * Looks for the HTML in order: the Episode object itself, the row with the same id (when id is
     * not -1), the row found by target id and URL, and finally the network after the access delay.
     * Each step runs only while nothing has been found yet.
     */
    private static String getPageDataFromDb(SQLiteDatabase db, FetchTarget f, Episode epi, Context context) throws NoConnectionException, NetworkErrorException {
        String pageData =  epi.getPage_data();
        if(pageData == null && epi.id != -1) {
            Episode handEp = Episode.findById(db, epi.id);
            if(handEp != null) {
                String dbPageData = handEp.getPage_data();
                if(dbPageData != null) {
                    pageData = dbPageData;
                }
            }
        }
        if(pageData == null) {
            Episode handEp = Episode.findByUrl(db, f.id, epi.url);
            if(handEp != null) {
                String dbPageData = handEp.getPage_data();
                if(dbPageData != null) {
                    pageData = dbPageData;
                }
            }
        }

        if (pageData == null) {
            DevelopUtil.sleepAvoidAccessError(f.url);
            pageData = NetworkUtil.loadEpisodeData(db, epi, DevelopUtil.getMobileModeUA(), context);
        }
        return pageData;
    }

    /**
     * Reads the number from a final "/digits/" path segment, for example ".../123/" gives 123. It
     * returns -1 when the URL does not end that way, including when the trailing slash is missing.
     */
    private static int getNarouEpNo(String url)
    {
        String s = StringUtil.getMatchString(url,"/(\\d+)/$");
        if(s == null) {
            return -1;
        }
        int no = Integer.parseInt(s);
        return no;
    }

    /**
     * なろう用。新ページの情報を追加する
     */
    public static void insertChapterDataOfPage(List<ChapterData> targetData, List<ChapterData> newAddData, int targetPage)
    {
        if(newAddData.isEmpty()) {
            return;
        }
        // With no existing chapters, the new ones are taken as they are, without renumbering.
        if(targetData.isEmpty()) {
            targetData.addAll(newAddData);
            return;
        }
        int narouBeginNo = getNarouEpNo(newAddData.get(0).beginHref);
        // If the first new chapter's link has no episode number, nothing is inserted.
        if(narouBeginNo == -1) {return;}
        for(int i=0; i<targetData.size(); i++) {
            ChapterData cd = targetData.get(i);
            int targetNarouNo = getNarouEpNo(cd.beginHref);
            // Stops at the first existing chapter without an episode number. If that happens
            // before a position is found, nothing is inserted.
            if(targetNarouNo == -1) {break;}

            if(targetNarouNo > narouBeginNo) { // narouBeginNoより大きい番号が現れたらその前に挿入する
                targetData.addAll(i, newAddData);
                // 章番号を振りなおす
                int iNo = 1;
                for (ChapterData cd2 : targetData) {
                    cd2.chapterNo = iNo;
                    iNo++;
                }
                break;
            } else if(i == targetData.size()-1) { // 末尾まできたら追加して終了
                targetData.addAll(newAddData);
                // 章番号を振りなおす
                int iNo = 1;
                for (ChapterData cd2 : targetData) {
                    cd2.chapterNo = iNo;
                    iNo++;
                }
                break;
            }
        }
    }

    /**
     * 現状なろう用のみ。目次データから指定ページに含まれる分を削除する
     */
    public static void removeChapterDataOfPage(List<ChapterData> targetData, int pageNoOfCds) {
        boolean isRemoved = false;
        for(int i=0; i<targetData.size(); i++) {
            ChapterData cd = targetData.get(i);
            int targetNarouNo = getNarouEpNo(cd.beginHref);
            if(targetNarouNo == -1) {break;}

            if(DevelopUtil.getPageNo(targetNarouNo, EpisodeManager.NAROU_PER_PAGE)==pageNoOfCds) {
                targetData.remove(i);
                isRemoved = true;
                // Steps the index back so that the element shifted into slot i after the removal
                // is checked as well.
                i--;
            }
        }

        // Numbers are rewritten only if something was removed, so the list keeps its numbering
        // otherwise.
        if(isRemoved) {
            int iNo = 1;
            for (ChapterData cd2 : targetData) {
                cd2.chapterNo = iNo;
                iNo++;
            }
        }
    }

    private void completeUpdate() {
        // Result 2 means the stop flag was set on a manual run; every other completed run gives 1.
        if(stopIfDetectNewEpisode && !isAutoUpdate) {
            result = 2;
        } else{
            result = 1;
        }
    }

    /** 新エピソード追加要否をチェック。更新処理で途中で新エピソードが見つかったならDetectNewEpisodeを投げて目次チェックを中止する */
    public void detectNewEpisode() throws DetectNewEpisode {
        // Throws only when all three flags are true, that is, in an automatic background update
        // that should stop at the first new episode.
        if(isAutoUpdate && stopIfDetectNewEpisode && isCallFromUpdate) {
            throw new DetectNewEpisode();
        }
    }

    public int getNewPageCount() {
        return newPageCount;
    }

    public int getDownloadPageCount() {
        return downloadPageCount;
    }

    public int getMatchPageCount() {
        return matchPageCount;
    }

    public int getResult() {
        return result;
    }

    /**
     * Returns true in two cases. With the stop flag on a background call, the target is already
     * waiting for download. With the stop flag on a manual call, the target is not waiting for
     * download. With the stop flag off, the result is false.
     */
    public boolean dontStartUpdateCheck(FetchTarget targetFt) {
        if (stopIfDetectNewEpisode && isCallFromUpdate ) {
            if(targetFt.updateStatus == FetchTarget.UPDATE_STATUS_WAIT_DL) {
                return true;
            }
        }

        if (stopIfDetectNewEpisode && !isCallFromUpdate) {
            if (targetFt.updateStatus != FetchTarget.UPDATE_STATUS_WAIT_DL) {
                return true;
            }
        }
        return false;
    }

    private void initNo(SQLiteDatabase db, FetchTarget f) {
        // Reads the next number only once; later calls keep counting from the value in memory.
        if(no == null) {
            no = f.getNextNo(db);
        }
    }

    private void setIsFetched(Episode epi) {
        // Counts only pages that were not marked fetched before, then marks this one.
        if(epi.is_fetched!=1) {
            downloadPageCount++;
        }
        epi.is_fetched = 1;
    }

    /**
     * True when the URL contains any of the three fixed host substrings, the same three that
     * getLinks treats specially.
     */
    public static boolean isAltTarget(String url) {
        boolean result = false;
        if(url.contains("syosetu.org")) {
            result = true;
        }
        if(url.contains("atwiki.jp")) {
            result = true;
        }
        if(url.contains("r401.net/yaruo/")) {
            result = true;
        }
        return result;
    }

    /**
     * アトウィキのようなliがない目次
     */
    public static ArrayList<Episode> getLinks(FetchTarget f, String data) {
        String base = f.getUrlPrefixDomain();
        String attachUrl = f.getUrlPrefixCurrentDir();

        Element doc = Jsoup.parse(data);
        Elements filterLinks = null;
        if (f.url.contains("atwiki.jp") == true) {
            Element menuT = doc.getElementById("menubar");// メニュー（編集、差分リンク）を除去
            if (menuT != null) {
                menuT.remove();
            }
            Elements header = doc.getElementsByTag("header");
            if (!header.isEmpty()) {
                header.remove();
            }
            Elements wikiTitle = doc.getElementsByClass("wiki_title");
            if (!wikiTitle.isEmpty()) {
                wikiTitle.remove();
            }

        } else if(f.url.contains("r401.net/yaruo/") == true) {
            Elements itemList = null;
            Element itemListT = doc.getElementById("item-list");
            if(itemListT != null) {
                itemList = itemListT.getElementsByTag("a");
                String order = StringUtil.getUrlParameter(f.url, "order", "");
                if(order.equals("a") == false) {
                    // 降順の場合逆順にする
                    itemList = reverseElements(itemList);
                }
            }
            if (itemList != null) {
                filterLinks = itemList;
            }
        } else if(f.url.contains("syosetu.org") == true) {
            Element honbun = doc.getElementById("honbun");
            if(honbun != null) { // 目次ページが遷移して単ページになっている
                Element titleTag = null;
                titleTag = doc.getElementsByAttributeValue("href", "./").first();
                if(titleTag != null) {
                    // The title is taken from the "./" link only when the target has no title yet.
                    if(StringUtil.isEmpty(f.getTitle())) {
                        f.setInitTitle(titleTag.text());
                    }
                }
                f.isSinglePage = true;
                return new ArrayList<>();
            }
        }

        Elements aList = null;
        if(filterLinks != null) {
            aList = filterLinks;
        } else {
            aList = doc.getElementsByTag("a");
        }

        ArrayList<Episode> epList = new ArrayList<Episode>();
        Iterator<Element> aIt = aList.iterator();
        while(aIt.hasNext()){
            Element elem = aIt.next();
            String link = elem.attr("href");
            // Pure fragment links are skipped. All other links are made absolute against the
            // target's domain and current directory before filtering.
            if(link.startsWith("#"))continue;
            link = UrlFixUtil.combineUrl(base, attachUrl, link);
            String title = elem.text();

            if (NgUrlKicker.check(base, link) == false) continue;
            if (NgUrlKicker.checkTitle(base, link, title) == false) continue;
            // A link has to pass the domain blacklist, the title blacklist and the target's own
            // URL rule before it becomes an Episode.
            if (f.isTargetUrl(link) == false) continue;
            Episode epi = new Episode();
            epi.url = link;
            epi.setTitle(title);
            epi.fixTitle(elem);

            if(f.url.contains("syosetu.org")) { // 目次内で各章の更新日時があるので抽出
                Element updateSpan = elem.getElementsByClass("date").first();
                if(updateSpan != null) {
                    Date date = TimeUtil.getDateFromString(updateSpan.text(), TimeUtil.REG_1, TimeUtil.FORMAT_1);
                    // A date that cannot be parsed is left unset, and the anchor's HTML is stored
                    // as a crash key to help later diagnosis.
                    if(date == null) {
                        FirebaseCrashlytics a = FirebaseCrashlytics.getInstance();
                        a.setCustomKey("_linkHtml", elem.outerHtml());
                    }
                    else epi.setUpdateDate(date);
                }
            }

            epList.add(epi);
        }
        return epList;
    }

    /**
     * Builds a new Elements holding the same elements in reverse order; the argument is left
     * unchanged.
     */
    private static Elements reverseElements(Elements itemList) {
        Elements elements = new Elements();
        for(int i=itemList.size()-1; i >=0; i--) {
            elements.add(itemList.get(i));
        }
        return elements;
    }


    /**
     * Collects episode anchors from a parsed contents document, leaving out bookmark and favourite
     * buttons by their parent's class. An anchor is kept only if it has a next sibling element,
     * and that sibling, or the one after it, is read for posting and revision dates.
     */
    public static ArrayList<Episode> getLinksForNarou(FetchTarget target, Document doc) {
        String base = target.getUrlPrefixDomain();
        String attachUrl = target.getUrlPrefixCurrentDir();

        Elements aList = doc.getElementsByTag("a");
        ArrayList<Episode> epList = new ArrayList<Episode>();
        for(Element elem : aList){
            String hrefContent = elem.parent().className();
            // 「お気に入り」「ブックマーク登録」ボタンの場合を除外
            if (!(hrefContent.contains("novellingindex_bookmarker_no") || hrefContent.contains("c-favep-modal__item") || hrefContent.contains("p-novel__bookmarker-no"))) {
                String link = elem.attr("href");
                if(link.startsWith("#"))continue;
                link = UrlFixUtil.combineUrl(base, attachUrl, link);
                String title = elem.text();

                if (NgUrlKicker.check(base, link) == false) continue;
                if (NgUrlKicker.checkTitle(base, link, title) == false) continue;
                if (target.isTargetUrl(link) == false) continue;
                // From here on, lastP is known to be non-null.
                if (elem.nextElementSibling() == null) continue;

                Episode epi = new Episode();
                epi.url = link;
                epi.setTitle(title);

                // 公開日，更新日を取得して，ダウンロードエピソードにセットする
                Element lastP = elem.nextElementSibling();
                String postedAt = "", updatedAt = "";
                Date updateDate = null;

                if (lastP != null) {
                    if (lastP.nextElementSibling() != null) {
                        // When a second sibling exists, the dates are read from its text: the
                        // first and second results of StringUtil.getMatchString with
                        // TimeUtil.REG_1.
                        String textWithDate = lastP.nextElementSibling().text();
                        postedAt = StringUtil.getMatchString(textWithDate, TimeUtil.REG_1, 1);
                        updatedAt = StringUtil.getMatchString(textWithDate, TimeUtil.REG_1, 2);
                    } else {
                        String textWithDate = lastP.text();
                        postedAt = StringUtil.getMatchString(textWithDate, TimeUtil.REG_1, 1);
                        updatedAt = StringUtil.getMatchString(textWithDate, TimeUtil.REG_1, 2);

                        // If no revision date is in the text, the children are searched from the
                        // last one back, and the first non-empty title attribute supplies the
                        // revision date.
                        if(updatedAt == null) {
                            if(lastP.childrenSize() >= 1) { // 後ろの子要素からtitle属性を持つものを探して改稿日とする
                                int index = lastP.childrenSize() - 1;
                                do {
                                    Element tempE = lastP.child(index);
                                    String tmpStr = tempE.attr("title");
                                    if(StringUtil.isNotEmpty(tmpStr)) {
                                        updatedAt = StringUtil.getMatchString(tmpStr, TimeUtil.REG_1, 1);
                                        break;
                                    }
                                    index--;
                                }while(index >= 0);
                            }
                        }
                    }
                } else {
                    Element nextTag = elem.parent().nextElementSibling();
                    if (nextTag != null) {
                        postedAt = StringUtil.getMatchString(nextTag.text(), TimeUtil.REG_1, 1);
                        Element titleTag = nextTag.children().first();
                        if (titleTag != null) {
                            updatedAt = titleTag.attr("title");
                        } else {
                            updatedAt = null;
                        }
                    } else {
                        updatedAt = null;
                        postedAt = null;
                    }
                }

                // With a posting date, the revision date is used when it parses and the posting
                // date otherwise. Without a posting date, no date is set, even if a revision date
                // was found.
                if(postedAt != null) {
                    Date dateP = TimeUtil.getDateFromString(postedAt, TimeUtil.REG_1, TimeUtil.FORMAT_1);
                    if (updatedAt != null) { // 改稿あり
                        updateDate = TimeUtil.getDateFromString(updatedAt, TimeUtil.REG_1, TimeUtil.FORMAT_1);
                    }
                    if (updateDate == null) { // 改稿なし
                        epi.setUpdateDate(dateP);
                    } else {
                        epi.setUpdateDate(updateDate);
                    }
                }
                epList.add(epi);
            }
        }
        return epList;
    }

    /**
     * Builds episode URLs from a count instead of reading links: the raw text is searched for the
     * "全N部分" count, and URLs "1/" to "N/" are made relative to the target. For example, "全1,234部分"
     * loses its comma and gives 1234 episodes.
     */
    public static ArrayList<Episode> getLinksForNarouByInfoPage(FetchTarget target, String data) {
        String base = target.getUrlPrefixDomain();
        String attachUrl = target.getUrlPrefixCurrentDir();

        Jsoup.parse(data);

        ArrayList<Episode> epList = new ArrayList<Episode>();

        // 全文から部分数を割り出す
        String matchPart = StringUtil.getMatchString(data, "全([\\d,]+)部分");
        // No count in the text gives an empty list.
        if (matchPart == null) {
            return epList;
        }
        matchPart = matchPart.replaceAll(",", "");
        // 部分数からURL文字列を作っていく
        int matchNumber = Integer.parseInt(matchPart);
        for (int i = 1; i <= matchNumber; i++) {
            String infoLink = i + "/";
            String link = UrlFixUtil.combineUrl(base, attachUrl, infoLink);

            Episode epi = new Episode();
            epi.url = link;

            epList.add(epi);
        }


        return epList;
    }

    /**
     * 対応サイトなら保存済みの目次データを返します
     */
    public static List<ChapterData> getChapterDataList(FetchTarget f) {
        new com.google.gson.reflect.TypeToken<List<ChapterData>>(){}.getType();
        String url = f.url;
        List<ChapterData> mergeList = null;

        if(url.contains(".syosetu.com")
                || url.contains("kakuyomu.jp")
                || url.contains(".alphapolis.co.jp")
                || url.contains("syosetu.org")
                || url.contains("akatsuki-novels.com")
                || url.contains("estar.jp")
                || url.contains("maho.jp")
                || GetIndexSelector.isOtonaSeries(url)
                || url.contains("no-ichigo.jp")
                || url.contains(".silufenia.com")
                || url.contains("novelup.plus")
                || url.contains("novel.daysneo.com")
                || url.contains("novelism.jp")
                || url.contains("tugikuru.jp")
                || url.contains("berrys-cafe.jp")
                || url.contains("novema.jp")
                || url.contains("longnovel.com")
        ) {
            mergeList = f.getExtraData().chapterData;
        }

        if(mergeList == null) {  // ここに記載されていなければ目次上に目次がないものか、ChapterDataが未取得の場合
            mergeList = new ArrayList<ChapterData>();
        }
        return mergeList;
    }

    /**
     * Mapのリストを目次データに変換します
     */
    public static List<ChapterData> convertToChapterData(List<LinkedTreeMap> epMapList) {
        // Gson stores untyped JSON numbers in LinkedTreeMap as Double, so the numbers are cast to
        // Double and then narrowed. A missing key makes the cast or the unboxing throw.
        List<com.solleto.novel.logic.EpisodeManager.ChapterData> epList = new ArrayList<com.solleto.novel.logic.EpisodeManager.ChapterData>();
        for (Map map : epMapList) {
            ChapterData tmp = new ChapterData(
                    ((Double)map.get("chapterNo")).intValue(),
                    (String)map.get("chapterTitle"),
                    (String)map.get("beginHref"),
                    ((Double)map.get("beginEpId")).longValue());
            epList.add(tmp);
        }
        return epList;
    }

    static public void setExtraDataAsChapterData(SQLiteDatabase db,
                            FetchTarget f, List<ChapterData> chapterData) {
        // A null list leaves the stored extra data unchanged and writes nothing.
        if(chapterData == null) {
            return;
        }
        f.getExtraData().chapterData = chapterData;
        f.update(db);
    }

    static public void fillEpisodeIdOfNaroChapterData(SQLiteDatabase db,
                                                            FetchTarget f, List<ChapterData> chapterData) {
        // Fills in only chapters still holding -1, by looking up the stored episode whose URL
        // contains beginHref. Chapters that are not found keep -1.
        for(ChapterData cd:chapterData) {
            if(cd.beginEpId != -1) {
                continue;
            }
            Episode epi = Episode.findByUrlContains(db, f.id, cd.beginHref);
            if(epi != null) {
                cd.beginEpId = epi.id;
            }
        }
    }

    /**
     * Matches beginHref exactly; there is no normalization.
     */
    private static boolean checkDuplicate(List<ChapterData> cdList, String linkUrl) {
        boolean isDuplicate = false;
        for(ChapterData cd:cdList) {
            if(linkUrl.equals(cd.beginHref)) {
                isDuplicate = true;
                break;
            }
        }
        return isDuplicate;

    }

    /**
     * Appends to cdList and numbers from cdList.size() + 1, so several passes can add to one list.
     * Each element with the given class is a chapter heading, and the first link in its next
     * sibling marks where the chapter starts. Headings whose link matches no stored episode are
     * dropped and use up no number.
     */
    public static void analyzeChapterDataPtn1(SQLiteDatabase db, FetchTarget f, Document doc, List<ChapterData> cdList, String selector) {
        int iNo = cdList.size()+1;
        Elements title_candidate = doc.getElementsByClass(selector);
        for(Element el : title_candidate) {
            String chapterTitle = el.text();
            Element lastGl = el.nextElementSibling();
            if(lastGl != null) {
                String beginHref = getFirstATagsHref(lastGl);
                if(beginHref != null) {
                    Episode epi = Episode.findByUrlContains(db, f.id, beginHref);
                    if (epi != null) {
                        cdList.add(new ChapterData(iNo, chapterTitle, beginHref, epi.id));
                        iNo++;
                    }
                }
            }
        }
    }

    /**
     * One chapter: its 1-based position, its heading text, the link to its first episode as
     * written on the page, and that episode's id, which is -1 while unknown.
     */
    public static class ChapterData {
        public ChapterData(int chapterNo, String chapterTitle, String beginHref, long beginEpId) {
            this.chapterNo = chapterNo;
            this.chapterTitle = chapterTitle;
            this.beginHref = beginHref;
            this.beginEpId = beginEpId;
        }
        public int chapterNo;
        public String chapterTitle;
        public String beginHref;
        public long beginEpId;

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append(chapterTitle);
            return sb.toString();
        }
    }


    /**
     * Reads the contents page live from f.url rather than from stored data. Top-level list items
     * become chapters when their link matches a stored episode. Nested items whose href is already
     * a chapter add a line to that chapter's title; other nested items become chapters if stored.
     * Any failure, including a list item without a link, gives null.
     */
    public static List<ChapterData> analyzeChapterDataNovema(SQLiteDatabase db, FetchTarget f, Episode tocEpi) {
        List<ChapterData> cdList = new ArrayList<ChapterData>();
        String tocUrl = f.url;

        if(tocUrl != null) {
            try {
                Document jdoc = Jsoup.parse(NetworkUtil.getOkHttpPublic(tocUrl, null));
                Element rootUl = jdoc.getElementsByClass("bookChapterList").first();
                // A page without the expected chapter list structure gives null, not an empty
                // list.
                if(rootUl == null) return null;

                rootUl = rootUl.getElementsByTag("ul").first();
                if(rootUl == null) return null;


                int jtocNum = 1;
                Elements toc = rootUl.select(">li");
                for(Element li : toc) {
                    Element aTag = li.getElementsByTag("a").first();
                    String title = aTag.text();
                    String beginUrl = aTag.attr("href");
                    Episode eList = Episode.findByUrlContains2(db, f.id, beginUrl);
                    if(eList != null) {
                        cdList.add(new ChapterData(jtocNum++, title, beginUrl, eList.id));
                        Element ulMdChapterUnit = li.getElementsByTag("ul").first();
                        if(ulMdChapterUnit != null) {
                            Elements tocPages = ulMdChapterUnit.getElementsByTag("li");
                            for(Element liPages : tocPages) {
                                Element aTag2 = liPages.getElementsByTag("a").first();
                                title = aTag2.text();
                                beginUrl = aTag2.attr("href");
                                eList = Episode.findByUrlContains2(db, f.id, beginUrl);

                                ChapterData targetChapterData = getSameHrefChapterData(cdList, beginUrl);
                                if (targetChapterData != null) {
                                    // Repeated hrefs are joined into one chapter whose title holds
                                    // each name on its own line.
                                    targetChapterData.chapterTitle+= "\n" + title;
                                    Log.d("chapter", "title append " + targetChapterData.chapterTitle);
                                } else if (eList != null) {
                                    cdList.add(new ChapterData(jtocNum++, title, beginUrl, eList.id));
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                FirebaseCrashlytics a = FirebaseCrashlytics.getInstance();
                a.recordException(e);
                e.printStackTrace();
                return null;
            }
        }

        return cdList;
    }

    /**
     * 指定タグ内の最初のAタグのhrefを取得する
     */
    private static String getFirstATagsHref(Element nextTag) {
        // Returns null when the element has no anchor or when the first anchor's href is empty.
        String beginHref = null;
        Element aTag = nextTag.getElementsByTag("a").first();
        if(aTag != null) {
            beginHref = aTag.attr("href");
            if(StringUtil.isNotEmpty(beginHref)) {
                return beginHref;
            }
        }
        return null;
    }

    /**
     * Exact href match; the first match wins, and an empty href never matches.
     */
    private static ChapterData getSameHrefChapterData(List<ChapterData> cdList, String src) {
        if(StringUtil.isEmpty(src)) {
            return null;
        }
        ChapterData result = null;
        for(ChapterData tmpCd : cdList) {
            if(src.equals(tmpCd.beginHref)) {
                result = tmpCd;
                break;
            }
        }
        return result;
    }

    /**
     * Matches when an existing title contains src. Because joined titles hold several lines, a
     * name that was appended later also matches.
     */
    private static ChapterData getSameTitleChapterData(List<ChapterData> cdList, String src) {
        if(StringUtil.isEmpty(src)) {
            return null;
        }
        ChapterData result = null;
        for(ChapterData tmpCd : cdList) {
            if(tmpCd.chapterTitle.contains(src)) {
                result = tmpCd;
                break;
            }
        }
        return result;
    }

    /**
     * 同じhrefの目次があればタイトルを追記し、なければ目次を追加する。次の目次番号を返す
     */
    private static int appendChapterDataWithDupCheck(SQLiteDatabase db, List<ChapterData> cdList, String beginHref, String title, FetchTarget f, int iNo) {
        ChapterData targetChapterData = getSameHrefChapterData(cdList, beginHref);
        if(targetChapterData != null) {
            targetChapterData.chapterTitle+= "\n" + title;
            return iNo;
        }
        Episode epi = Episode.findByUrlContains2(db, f.id, beginHref);
        if(epi != null) {
            cdList.add(new ChapterData(iNo, title, beginHref, epi.id));
            iNo++;
        }
        return iNo;
    }

    public static List<ChapterData> analyzeChapterDataNaro(SQLiteDatabase db, FetchTarget f, Episode tocEpi) {
        // Works on the HTML stored with the contents episode, so the page has to have been fetched
        // and saved first.
        Document jdoc =  Jsoup.parse(tocEpi.getPage_data());
        return analyzeChapterDataNaroByDoc(db, f, jdoc);
    }

    public static List<ChapterData> analyzeChapterDataNaroByDoc(SQLiteDatabase db, FetchTarget f, Document doc) {
        // Tries three class names for chapter headings in turn and uses the first one that matches
        // anything.
        Elements title_candidate = doc.getElementsByClass("chapter_title");
        if (title_candidate.isEmpty()) {
            title_candidate = doc.getElementsByClass("chapter");
        }
        if (title_candidate.isEmpty()) {
            title_candidate = doc.getElementsByClass("p-eplist__chapter-title");
        }
        List<ChapterData> cdList = new ArrayList<ChapterData>();
        int iNo = 1;
        for(Element el : title_candidate) {
            String chapterTitle = el.text();
            Element lastGl = el.nextElementSibling();
            if(lastGl != null) {
                // 各タグの次のタグは話リンクのタグ
                String beginHref = getFirstATagsHref(lastGl);
                if(beginHref != null) {
                    Episode epi = Episode.findByUrlContains(db, f.id, beginHref);
                    if (epi != null) {
                        cdList.add(new ChapterData(iNo, chapterTitle, beginHref, epi.id));
                        iNo++;
                    } else {
                        // Unlike most analyzers, a chapter is kept even when its first episode is
                        // not stored yet. It gets id -1, which fillEpisodeIdOfNaroChapterData can
                        // fill in later.
                        cdList.add(new ChapterData(iNo, chapterTitle, beginHref, -1));
                        iNo++;
                    }
                }
            }
        }
        return cdList;
    }

    /**
     * Chapter headings are <strong> elements. When a heading sits in a table cell, the walk goes
     * up to its row, and the row after it holds the chapter's first link.
     */
    public static List<ChapterData> analyzeChapterDataHameln(SQLiteDatabase db, FetchTarget f, Episode tocEpi) {
        Document jdoc =  Jsoup.parse(tocEpi.getPage_data());
        Elements title_candidate = jdoc.getElementsByTag("strong");
        List<ChapterData> cdList = new ArrayList<ChapterData>();
        int iNo = 1;
        for(Element el : title_candidate) {
            String chapterTitle = el.text();
            Element lastTd = el.parent();
            if(lastTd != null) {
                if (lastTd.tagName().equals("td")) {
                    lastTd = lastTd.parent();
                }
                if (lastTd != null) {
                    // 各タグの次のタグは話リンクのタグ
                    Element lastGl = lastTd.nextElementSibling();
                    if(lastGl != null) {
                        String beginHref = getFirstATagsHref(lastGl);
                        if(beginHref != null) {
                            // A leading "." is dropped, so a relative "./12.html" becomes
                            // "/12.html" before the contains lookup.
                            if(beginHref.startsWith(".")) beginHref = beginHref.substring(1);
                            Episode epi = Episode.findByUrlContains(db, f.id, beginHref);
                            if (epi != null) {
                                cdList.add(new ChapterData(iNo, chapterTitle, beginHref, epi.id));
                                iNo++;
                            }
                        }
                    }
                }
            }

        }
        return cdList;
    }

    public static List<ChapterData> analyzeChapterDataTugikuru(SQLiteDatabase db, FetchTarget f, Episode tocEpi) {
        Document jdoc =  Jsoup.parse(tocEpi.getPage_data());
        List<ChapterData> cdList = new ArrayList<ChapterData>();

        // Delegates to analyzeChapterDataPtn1, which keeps only chapters whose first episode is
        // stored.
        analyzeChapterDataPtn1(db, f, jdoc, cdList, "chapter_title");

        return cdList;
    }

    /**
     * Walks the contents pages live from f.url, following the first link inside "pageLinkR" until
     * none is left, with a delay between pages. A page without "chapterLink" makes the whole
     * method return null and drops what was collected, and so does any exception.
     */
    public static List<ChapterData> analyzeChapterDataNoichigo(SQLiteDatabase db, FetchTarget f, Episode tocEpi) {
        List<ChapterData> cdList = new ArrayList<ChapterData>();
        String beginHref;
        String title;
        String targetHref = f.url;

        int iNo = 1;
        while (targetHref != null) {
            try {
                Document jdoc3 = Jsoup.parse(NetworkUtil.getOkHttpPublic(targetHref, null));
                Element rootUl = jdoc3.getElementsByClass("chapterLink").first();
                if(rootUl == null) return null;

                Elements ageLinks = rootUl.getElementsByTag("a");
                boolean checkDupEnable = true;
                for(Element el : ageLinks) {
                    title = el.text();
                    beginHref = el.attr("href");
                    Episode eList = Episode.findByUrlContains2(db, f.id, beginHref);
                    if(eList != null) {
                        // Checked only once per page, at the first stored link, and only on pages
                        // with more than 10 links. That link is skipped when its title is already
                        // in the list and its href ends with the fixed suffix tested below; after
                        // that the check is switched off for the page.
                        if(checkDupEnable && ageLinks.size()>10) { // 重複がでやすいので最初の1件だけスキップするか判定する
                            if(getSameTitleChapterData(cdList, title) != null) {
                                if(beginHref.endsWith("/page/9")) {
                                    Log.d("chapter", "skip p9 " + title);
                                    checkDupEnable = false;
                                    continue;
                                }
                            }
                            checkDupEnable = false;
                        }

                        ChapterData targetChapterData = getSameHrefChapterData(cdList, beginHref);
                        if(targetChapterData != null) {
                            // A repeated href adds its name to the existing chapter instead of
                            // creating a new one.
                            targetChapterData.chapterTitle+= "\n" + title;
                            Log.d("chapter", "title append " + targetChapterData.chapterTitle);
                        } else {
                            cdList.add(new ChapterData(iNo, title, beginHref, eList.id));
                            iNo++;
                        }
                    }
                }
                Element pageLinkR = jdoc3.getElementsByClass("pageLinkR").first();
                if(pageLinkR != null) {
                    Element nextTag = pageLinkR.getElementsByTag("a").first();
                    targetHref = UrlFixUtil.getFullPath(f.url, nextTag.attr("href"));
                    Log.d("chapter", "nextpage = " + targetHref);
                    DevelopUtil.sleepAvoidAccessError(targetHref); // 連続アクセス対策
                } else {
                    break;
                }
            } catch (Exception e) {
                FirebaseCrashlytics a = FirebaseCrashlytics.getInstance();
                a.recordException(e);
                e.printStackTrace();
                return null;
            }
        }
        return cdList;
    }

    public static List<ChapterData> analyzeChapterDataNovelism(SQLiteDatabase db, FetchTarget f, Episode tocEpi) {
        Document jdoc =  Jsoup.parse(tocEpi.getPage_data());
        // Each h3 is a chapter heading, and the first link in its next sibling element is the
        // chapter's first episode.
        Elements title_candidate = jdoc.getElementsByTag("h3");
        List<ChapterData> cdList = new ArrayList<ChapterData>();
        int iNo = 1;
        for(Element el : title_candidate) {
            String chapterTitle = el.text();
            // 各タグの次のタグは話リンクのタグ
            Element lastDiv  = el.nextElementSibling();
            if(lastDiv != null) {
                String beginHref = getFirstATagsHref(lastDiv);
                if(beginHref != null) {
                    Episode epi = Episode.findByUrlContains(db, f.id, beginHref);
                    if (epi != null) {
                        cdList.add(new ChapterData(iNo, chapterTitle, beginHref, epi.id));
                        iNo++;
                    }
                }
            }
        }
        return cdList;
    }

    public static List<ChapterData> analyzeChapterDataLongNovel(SQLiteDatabase db, FetchTarget f, Episode tocEpi) {
        Document jdoc =  Jsoup.parse(tocEpi.getPage_data());
        // The heading is the h3 inside each "title" element, and the link is the first anchor in
        // the "text" element of the next sibling.
        Elements title_candidate = jdoc.getElementsByClass("title");
        List<ChapterData> cdList = new ArrayList<ChapterData>();
        int iNo = 1;
        for(Element el : title_candidate) {
            Element el2 = el.getElementsByTag("h3").first();
            if(el2 == null) continue;
            String chapterTitle = el2.text();
            // 各タグの次のタグは話リンクのタグ
            Element lastDiv  = el.nextElementSibling();
            if(lastDiv != null) {
                Element lastDiv3  = lastDiv.getElementsByClass("text").first();
                if(lastDiv3 != null) {
                    String beginHref = getFirstATagsHref(lastDiv3);
                    if (beginHref != null) {
                        Episode epi = Episode.findByUrlContains(db, f.id, beginHref);
                        if (epi != null) {
                            cdList.add(new ChapterData(iNo, chapterTitle, beginHref, epi.id));
                            iNo++;
                        }
                    }
                }
            }
        }
        return cdList;
    }

    /**
     * Builds the numeric novel id from the target URL and requests each episode list page in turn.
     * It stops when the page's "currentPage" text shows no higher page, or when that element is
     * missing. Errors keep the chapters found so far, so this method returns a partial list rather
     * than null.
     */
    public static List<ChapterData> analyzeChapterDataEstar(SQLiteDatabase db, FetchTarget f, Episode tocEpi) {
        List<ChapterData> cdList = new ArrayList<>();
        String novelId = StringUtil.getMatchString(f.url, "/novels/(\\d+)");
        // Without an id in the URL, nothing is fetched and an empty list is returned.
        if(StringUtil.isEmpty(novelId)) return cdList;
        String tocUrl;
        int targetPageNo = 1;
        try {
            while(true) {
                tocUrl = String.format("https://estar.jp/novels/%s/episodes?page=%s", novelId, targetPageNo);
                Document jdoc = Jsoup.parse(NetworkUtil.getOkHttpPublic(tocUrl, null));

                analyzeChapterDataEstarFromPage(db, f, cdList, jdoc);

                Element pageInfo = jdoc.getElementsByClass("currentPage").first();
                if(pageInfo != null) {
                    // A page-info text without the page-count pattern makes parseInt fail. The
                    // catch below then ends the loop with the chapters already collected.
                    int maxPage = Integer.parseInt(StringUtil.getMatchString(pageInfo.text(), "(\\d+)\\s*ページ"));
                    if(targetPageNo < maxPage) {
                        targetPageNo++;
                        DevelopUtil.sleepAvoidAccessError(f.url); // 連続アクセス対策
                        continue;
                    }
                }
                break;
            }
        } catch (Exception e) { // Connection reset, socket time out など
            e.printStackTrace();
            FirebaseCrashlytics a = FirebaseCrashlytics.getInstance();
            a.recordException(e);
        }
        return cdList;
    }

    private static void analyzeChapterDataEstarFromPage(SQLiteDatabase db, FetchTarget f, List<ChapterData> cdList, Document jdoc) {
        Elements title_candidate = jdoc.getElementsByClass("item");
        // Numbers continue from the chapters already collected on earlier pages.
        int iNo = cdList.size()+1;
        Log.d("chapter", "chapterNo startInPage = " + iNo);
        for(Element el : title_candidate) {
            Element el2 = el.getElementsByClass("label").first();
            if(el2 == null) continue;
            String chapterTitle = el2.text();

            el2 = el.getElementsByClass("meta").first();
            if(el2 == null) continue;
            String chapterNoStr = StringUtil.getMatchString(el2.text(), "(\\d+)");
            if(chapterNoStr == null) continue;
            // Matches by episode number, taken as the first digits in the item's "meta" text,
            // rather than by link. For that reason beginHref is stored as an empty string.
            Episode epi = Episode.findByNo(db, f.id, Integer.parseInt(chapterNoStr));

            if (epi != null) {
                cdList.add(new ChapterData(iNo, chapterTitle, "", epi.id));
                iNo++;
            }
        }
    }

    /**
     * Returns null when the page has no "ss_index" block. Otherwise each <strong> in that block is
     * a heading, and the walk climbs up to three ancestors before taking the next sibling's first
     * anchor.
     */
    public static List<ChapterData> analyzeChapterDataSilfenia(SQLiteDatabase db, FetchTarget f, Episode tocEpi) {
        Document jdoc =  Jsoup.parse(tocEpi.getPage_data());
        List<ChapterData> cdList = new ArrayList<ChapterData>();
        Element ssIndex = jdoc.getElementsByClass("ss_index").first();
        if(ssIndex == null) {
            return null;
        }

        int iNo = 1;
        Elements title_candidate = ssIndex.getElementsByTag("strong");
        for(Element el : title_candidate) {
            String chapterTitle = el.text();
            // 各タグの次のタグは話リンクのタグ
            Element lastDiv = el;
            if(lastDiv.hasParent()) lastDiv = lastDiv.parent();
            if(lastDiv.hasParent()) lastDiv = lastDiv.parent();
            if(lastDiv.hasParent()) lastDiv = lastDiv.parent();
            if(lastDiv == null) continue;

            Element lastDiv2  = lastDiv.nextElementSibling();
            if(lastDiv2 == null) continue;

            Element lastDiv3  = lastDiv2.getElementsByTag("a").first();
            if(lastDiv3 == null) continue;

            String beginHref = lastDiv3.attr("href");
            Episode epi = Episode.findByUrlContains2(db, f.id, beginHref);
            if (epi != null) {
                cdList.add(new ChapterData(iNo, chapterTitle, beginHref, epi.id));
                iNo++;
            }
        }
        return cdList;
    }

    /**
     * Reads the contents page live with the PC user agent. A failed fetch gives an empty list, not
     * null.
     */
    public static List<ChapterData> analyzeChapterDataMaho(SQLiteDatabase db, FetchTarget f, Episode tocEpi) {
        List<ChapterData> cdList = new ArrayList<ChapterData>();
        Element jdoc3;
        try {
            jdoc3 =  Jsoup.parse(NetworkUtil.getOkHttpPublic(f.url, DevelopUtil.getPcModeUA()));
        } catch (Exception e) {
            FirebaseCrashlytics a = FirebaseCrashlytics.getInstance();
            a.recordException(e);
            e.printStackTrace();
            return cdList;
        }
        Elements title_candidate = jdoc3.getElementsByClass("Chapter");
        int iNo = 1;
        String title;
        for(Element el : title_candidate){
            el = el.getElementsByTag("a").first();
            if(el == null) continue;

            Element el2 = el.getElementsByClass("chapterTitle").first();
            if(el2 == null) continue;
            title = el2.text();
            String beginHref = el.attr("href");
            if(StringUtil.isEmpty(beginHref)) continue;

            // Repeated hrefs add a title line to the existing chapter; only new, stored hrefs take
            // a new number.
            ChapterData targetChapterData = getSameHrefChapterData(cdList, beginHref);
            if(targetChapterData != null) {
                targetChapterData.chapterTitle+= "\n" + title;
            } else {
                Episode eList = Episode.findByUrlContains2(db, f.id, beginHref);
                if(eList != null) {
                    cdList.add(new ChapterData(iNo, title, beginHref, eList.id));
                    iNo++;
                }
            }
        }
        return cdList;
    }

    /**
     * Makes two passes and numbers both together. First, "chapter-rental" headings (using their h3
     * text when there is one) followed by a "rental" sibling with "rental-episode" links. Then
     * every h3 in the document followed by a sibling holding a link. The second pass continues
     * numbering from the first.
     */
    public static List<ChapterData> analyzeChapterDataAlphapolist(SQLiteDatabase db, FetchTarget f, Episode tocEpi) {
        Element jdoc =  Jsoup.parse(tocEpi.getPage_data());
        List<ChapterData> cdList = new ArrayList<ChapterData>();
        int iNo = 1;
        Elements title_candidate = jdoc.getElementsByClass("chapter-rental");
        for(Element el : title_candidate) {
            String chapterTitle = el.text();
            Element elInner = el.getElementsByTag("h3").first();
            if(elInner != null) {
                chapterTitle = elInner.text();
            }

            // 各タグの次のタグは話リンクのタグ
            el = el.nextElementSibling();
            if(el == null) continue;
            if(el.hasClass("rental") == false) continue;

            el = el.getElementsByClass("rental-episode").first();
            if(el == null) continue;
            String beginHref = getFirstATagsHref(el);
            if(beginHref != null) {
                Episode epi = Episode.findByUrlContains(db, f.id, beginHref);
                if (epi != null) {
                    cdList.add(new ChapterData(iNo, chapterTitle, beginHref, epi.id));
                    iNo++;
                }
            }
        }

        title_candidate = jdoc.getElementsByTag("h3");
        for(Element el : title_candidate) {
            String chapterTitle = el.text();
            Element lastDiv  = el.nextElementSibling();
            if(lastDiv != null) {
                String beginHref = getFirstATagsHref(lastDiv);
                if(beginHref != null) {
                    Episode epi = Episode.findByUrlContains(db, f.id, beginHref);
                    if (epi != null) {
                        cdList.add(new ChapterData(iNo, chapterTitle, beginHref, epi.id));
                        iNo++;
                    }
                }
            }
        }
        return cdList;
    }

    /**
     * Same layout rule as analyzeChapterDataHameln, but with <b> headings: climb from a cell to
     * its row, then take the first link of the next row, with a leading "." removed.
     */
    public static List<ChapterData> analyzeChapterDataAkatsuki(SQLiteDatabase db, FetchTarget f, Episode tocEpi) {
        Document jdoc =  Jsoup.parse(tocEpi.getPage_data());
        Elements title_candidate = jdoc.getElementsByTag("b");
        List<ChapterData> cdList = new ArrayList<ChapterData>();
        int iNo = 1;
        for(Element el : title_candidate) {
            String chapterTitle = el.text();
            Element lastTd = el.parent();
            if(lastTd != null) {
                if (lastTd.tagName().equals("td")) {
                    lastTd = lastTd.parent();
                }
                if (lastTd != null) {
                    // 各タグの次のタグは話リンクのタグ
                    Element lastGl = lastTd.nextElementSibling();
                    if(lastGl != null) {
                        String beginHref = getFirstATagsHref(lastGl);
                        if(beginHref != null) {
                            if(beginHref.startsWith(".")) beginHref = beginHref.substring(1);
                            Episode epi = Episode.findByUrlContains(db, f.id, beginHref);
                            if (epi != null) {
                                cdList.add(new ChapterData(iNo, chapterTitle, beginHref, epi.id));
                                iNo++;
                            }
                        }
                    }
                }
            }
        }
        return cdList;
    }

    /**
     * Starts from the stored contents HTML and then fetches each following page whose link ends
     * with "pageNo=N", where N is the page count so far plus one. It returns null if any page
     * lacks "chapterLink" or if any step throws.
     */
    public static List<ChapterData> analyzeChapterDataBerrysCafe(SQLiteDatabase db, FetchTarget f, Episode tocEpi) {
        List<ChapterData> cdList = new ArrayList<ChapterData>();
        String title;
        String targetHref = f.url;
        int iNo = 1;
        int pageNo = 1;
        Element jdoc3 = Jsoup.parse(tocEpi.getPage_data());
        while (targetHref != null) {
            try {
                if(jdoc3 == null) {
                    Log.d("chapter", "getHttp " + targetHref);
                    jdoc3 = Jsoup.parse(NetworkUtil.getOkHttpPublic(targetHref, null));
                }
                Element rootUl = jdoc3.getElementsByClass("chapterLink").first();
                if(rootUl == null) return null;

                Elements ageLinks = rootUl.getElementsByTag("a");
                for(Element el : ageLinks) {
                    title = el.text();
                    // Keeps only the last "/digits" path segment of the href. For example,
                    // "/a/b/456/" becomes "/456", and that is what the dedupe and the episode
                    // lookup use.
                    String beginHref = StringUtil.getMatchString(el.attr("href"), "(/\\d+)/*$");
                    iNo = appendChapterDataWithDupCheck(db, cdList, beginHref, title, f, iNo);
                }
                pageNo++;
                Element nextPageTag = jdoc3.getElementsByAttributeValueEnding("href", "pageNo=" + pageNo).first();
                if(nextPageTag != null) {
                    targetHref = UrlFixUtil.getFullPath(f.url, nextPageTag.attr("href"));
                    DevelopUtil.sleepAvoidAccessError(targetHref); // 連続アクセス対策
                    // Clearing the document makes the next loop iteration fetch the page that was
                    // just found.
                    jdoc3 = null;
                } else {
                    break;
                }
            } catch (Exception e) {
                FirebaseCrashlytics a = FirebaseCrashlytics.getInstance();
                a.recordException(e);
                e.printStackTrace();
                return null;
            }
        }
        return cdList;
    }

    public static List<ChapterData> analyzeChapterDataNovelDays(SQLiteDatabase db, FetchTarget f, Episode tocEpi) {
        Document jdoc =  Jsoup.parse(tocEpi.getPage_data());
        Elements title_candidate = jdoc.getElementsByClass("mt15");
        List<ChapterData> cdList = new ArrayList<ChapterData>();

        int iNo = 1;
        for(Element el : title_candidate) {
            String chapterTitle = el.text();
            Element lastDiv = el.nextElementSibling();
            if(lastDiv != null) {
                String beginHref = getFirstATagsHref(lastDiv);
                if(beginHref != null) {
                    Episode epi = Episode.findByUrlContains(db, f.id, beginHref);
                    if (epi != null) {
                        cdList.add(new ChapterData(iNo, chapterTitle, beginHref, epi.id));
                        iNo++;
                    }
                }
            }
        }
        return cdList;
    }

    /**
     * Pages through the contents like analyzeChapterDataBerrysCafe. Here `pageNo` holds the next
     * chapter number and `chapterNo` holds the contents page number, which is used to find the
     * link ending with "p=N".
     */
    public static List<ChapterData> analyzeChapterDataNovelUpPlus(SQLiteDatabase db, FetchTarget f, Episode tocEpi) {
        List<ChapterData> cdList = new ArrayList<ChapterData>();
        String title;
        String targetHref = f.url;
        int chapterNo = 1;
        int pageNo = 1;
        Element jdoc3 = Jsoup.parse(tocEpi.getPage_data());
        while (targetHref != null) {
            try {
                if(jdoc3 == null) {
                    Log.d("chapter", "getHttp " + targetHref);
                    jdoc3 = Jsoup.parse(NetworkUtil.getOkHttpPublic(targetHref, null));
                }
                Elements rootUl = jdoc3.getElementsByClass("chapter");
                for(Element el : rootUl) {
                    title = el.text();
                    Element parentDd = el.nextElementSibling();
                    if(parentDd == null) continue;
                    Element aTag = parentDd.getElementsByTag("a").first();
                    if(aTag == null) continue;
                    String beginHref = aTag.attr("href");

                    Episode eList = Episode.findByUrlContains2(db, f.id, beginHref);
                    if (eList != null) {
                        cdList.add(new ChapterData(pageNo, title, beginHref, eList.id));
                        pageNo++;
                    }
                }
                chapterNo++;
                Element nextPageTag = jdoc3.getElementsByAttributeValueEnding("href", "p=" + chapterNo).first();
                if(nextPageTag != null) {
                    targetHref = UrlFixUtil.getFullPath(f.url, nextPageTag.attr("href"));
                    Log.d("chapter", "nextpage = " + targetHref);
                    DevelopUtil.sleepAvoidAccessError(targetHref); // 連続アクセス対策
                    jdoc3 = null;
                } else {
                    break;
                }
            } catch (Exception e) {
                FirebaseCrashlytics a = FirebaseCrashlytics.getInstance();
                a.recordException(e);
                e.printStackTrace();
                return null;
            }
        }
        return cdList;
    }


    /**
     * Takes every link on the page whose href contains "/page/" as a chapter start, numbering on
     * from the current list size.
     */
    private static void analyzeChapterDataDreamNovelFromPage(SQLiteDatabase db, FetchTarget f, List<ChapterData> cdList, Document jdoc3) {
        String title;
        String beginHref;
        int iNo = cdList.size()+1;
        // aタグを一つずつ処理し、/page/ を含むリンクだけを対象にする
        for(Element el : jdoc3.getElementsByTag("a")) {
            title = el.text();
            beginHref = el.attr("href");
            if(beginHref.contains("/page/") == false) continue;

            Episode eList = Episode.findByUrlContains2(db, f.id, beginHref);
            if (eList != null) {
                cdList.add(new ChapterData(iNo, title, beginHref, eList.id));
                iNo++;
            }
        }
    }

    /**
     * Builds the chapter-list URL from the number after "/index/" in the target URL. Each fetched
     * page goes to the parser chosen by host substring, and an unknown host returns null. The loop
     * continues while the page links to "/chapterlist/<id>/<next page>/". Any exception, including
     * one from a page parser, gives null.
     */
    public static List<ChapterData> analyzeChapterDataKannoNovel(SQLiteDatabase db, FetchTarget f, Episode tocEpi) {
        List<ChapterData> cdList = new ArrayList<ChapterData>();
        String novelId = StringUtil.getMatchString(f.url, "/index/(\\d+)/");
        String baseUrl = f.getUrlPrefixDomain();
        String tocUrl = String.format("%s/viewstory/chapterlist/%s/?guid=ON", baseUrl, novelId);
        int targetPageNo = 1;
        try {
            while(true) {
                Document jdoc = Jsoup.parse(NetworkUtil.getOkHttpPublic(tocUrl, null));
                if(baseUrl.contains("kanno-novel.jp")) {
                    analyzeChapterDataKannnoNovelFromPage(db, f, cdList, jdoc);
                } else if(baseUrl.contains("otona-novel.jp")) {
                    analyzeChapterDataOtonaNovelFromPage(db, f, cdList, jdoc);
                } else if(baseUrl.contains("bl-novel.jp")) {
                    analyzeChapterDataBlNovelFromPage(db, f, cdList, jdoc);
                } else if(baseUrl.contains("mystery-novel.jp")) {
                    analyzeChapterDataMysteryNovelFromPage(db, f, cdList, jdoc);
                } else if(baseUrl.contains("dream-novel.jp")) {
                    analyzeChapterDataDreamNovelFromPage(db, f, cdList, jdoc);
                } else {
                    // An unlisted host is rejected before anything is added to the list.
                    return null;
                }

                targetPageNo = targetPageNo + 1;
                Elements linkList = jdoc.getElementsByAttributeValueContaining("href", String.format("/chapterlist/%s/%s/", novelId, targetPageNo));
                if(linkList.size() > 0) {
                    tocUrl = String.format("%s/viewstory/chapterlist/%s/%s/?guid=ON", baseUrl, novelId, targetPageNo);
                    DevelopUtil.sleepAvoidAccessError(tocUrl);
                    continue;
                }
                break;
            }
        } catch (Exception e) { // Connection reset, socket time out など
            FirebaseCrashlytics a = FirebaseCrashlytics.getInstance();
            a.recordException(e);
            e.printStackTrace();
            return null;
        }
        return cdList;
    }

    private static void analyzeChapterDataMysteryNovelFromPage(SQLiteDatabase db, FetchTarget f, List<ChapterData> cdList, Document jdoc) {
        int iNo = cdList.size()+1;
        Element title_element = jdoc.getElementsByClass("chapterlist").first();
        if(title_element == null) return;

        Elements title_candidates = title_element.getElementsByTag("a");
        for(Element aTag: title_candidates) {
            // The title is the chapter number text and the chapter title text joined by a
            // full-width space. A link without either class throws, and
            // analyzeChapterDataKannoNovel then returns null.
            String chapterTitle = aTag.getElementsByClass("chap_num").first().text() + "　" + aTag.getElementsByClass("chap_title").first().text();
            String beginHref = aTag.attr("href");

            Episode epi = Episode.findByUrlContains2(db, f.id, beginHref);
            if (epi != null) {
                cdList.add(new ChapterData(iNo, chapterTitle, beginHref, epi.id));
                iNo++;
            }
        }
    }

    private static void analyzeChapterDataKannnoNovelFromPage(SQLiteDatabase db, FetchTarget f, List<ChapterData> cdList, Document jdoc) {
        int iNo = cdList.size()+1;
        // Only links inside the first table on the page are read, and their plain text is the
        // chapter title.
        Element title_element = jdoc.getElementsByTag("table").first();
        if(title_element == null) return;

        Elements title_candidates = title_element.getElementsByTag("a");
        for(Element aTag: title_candidates) {
            String chapterTitle = aTag.text();
            String beginHref = aTag.attr("href");

            Episode epi = Episode.findByUrlContains2(db, f.id, beginHref);
            if (epi != null) {
                cdList.add(new ChapterData(iNo, chapterTitle, beginHref, epi.id));
                iNo++;
            }
        }
    }

    private static void analyzeChapterDataBlNovelFromPage(SQLiteDatabase db, FetchTarget f, List<ChapterData> cdList, Document jdoc) {
        int iNo = cdList.size()+1;
        Element title_element = jdoc.getElementsByClass("chapterlist").first();
        if(title_element == null) return;

        Elements title_candidates = title_element.getElementsByTag("a");
        for(Element aTag: title_candidates) {
            // Joins the dt text and the "title" class text with a full-width space. A link without
            // either element throws, and analyzeChapterDataKannoNovel then returns null.
            String chapterTitle = aTag.getElementsByTag("dt").first().text() + "　" + aTag.getElementsByClass("title").first().text();
            String beginHref = aTag.attr("href");

            Episode epi = Episode.findByUrlContains2(db, f.id, beginHref);
            if (epi != null) {
                cdList.add(new ChapterData(iNo, chapterTitle, beginHref, epi.id));
                iNo++;
            }
        }
    }

    private static void analyzeChapterDataOtonaNovelFromPage(SQLiteDatabase db, FetchTarget f, List<ChapterData> cdList, Document jdoc) {
        int iNo = cdList.size()+1;
        Element title_element = jdoc.getElementsByClass("chapterlist").first();
        if(title_element == null) return;

        Elements title_candidates = title_element.getElementsByTag("a");
        for(Element aTag: title_candidates) {
            // Same as the previous parser, but the second part comes from the "chaptertitle"
            // class.
            String chapterTitle = aTag.getElementsByTag("dt").first().text() + "　" + aTag.getElementsByClass("chaptertitle").first().text();
            String beginHref = aTag.attr("href");

            Episode epi = Episode.findByUrlContains2(db, f.id, beginHref);
            if (epi != null) {
                cdList.add(new ChapterData(iNo, chapterTitle, beginHref, epi.id));
                iNo++;
            }
        }
    }

}
