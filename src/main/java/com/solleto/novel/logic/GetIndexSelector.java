/*
 * Picks a site-specific table-of-contents getter from a URL and holds the GetIndexGeneral
 * subclasses that tune the inherited fetch for each site. getGetter tests host fragments in a
 * fixed order and returns the first match. Some getters also get a progress manager, the
 * call-from-update flag or the auto-update flag through chained setters, and unknown URLs yield
 * null. Each nested class sets inherited flags in its constructor and overrides hooks such as
 * preExec, link filters, next-page URL builders, title extraction and postExec chapter analysis.
 * sneakyThrow and isFetchError let overrides without throws clauses swallow expected fetch
 * failures and rethrow everything else unchanged.
 */
package com.solleto.novel.logic;

import org.jsoup.Jsoup;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;
import org.jsoup.nodes.TextNode;

import org.jsoup.select.Elements;

import android.accounts.NetworkErrorException;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.solleto.novel.PreferenceValues;
import com.solleto.novel.db.Episode;
import com.solleto.novel.db.FetchTarget;
import com.solleto.novel.db.SQLiteDate;
import com.solleto.novel.exception.DetectNewEpisode;
import com.solleto.novel.exception.NoConnectionException;
import com.solleto.novel.exception.NoLoginException;
import com.solleto.novel.util.DevelopUtil;
import com.solleto.novel.util.NetworkUtil;
import com.solleto.novel.util.ProgressManager;
import com.solleto.novel.util.StringUtil;
import com.solleto.novel.util.TimeUtil;
import com.solleto.novel.util.UrlFixUtil;

import com.google.gson.Gson;

import java.io.FileNotFoundException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * GetIndexGeneralの子クラス宣言
 */
public class GetIndexSelector {

    /**
     * 検査例外を宣言なしで再送出する
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to the type parameter is erased at runtime, so the given Throwable, checked or
        // not, is thrown as is. T is inferred as an unchecked type at each call site. Callers
        // write "throw sneakyThrow(e)" only so the compiler sees the statement end; the declared
        // RuntimeException return is never produced.
        throw (T) thrown;
    }

    /**
     * 取得処理で握りつぶす例外か判定
     */
    private static boolean isFetchError(Exception e) {
        // These four exception types count as expected fetch failures. The getAllNextLink
        // overrides log and swallow them and pass every other exception, including
        // DetectNewEpisode, to sneakyThrow.
        return e instanceof NetworkErrorException
                || e instanceof FileNotFoundException
                || e instanceof NoLoginException
                || e instanceof NoConnectionException;
    }

    /**
     * タイトル取得(Fanboxで利用)
     */
    public static String analyzeFanboxTitle(Document doc) {
        // Checks every h1 in document order and returns the text of the first one that has no
        // descendant anchor and has text. An h1 containing an anchor is skipped because it may
        // hold the poster's name. Fanbox.getNovelTitle reads the empty-string result at the end as
        // "not found" and falls back to the inherited title.
        for (Element h1 : doc.getElementsByTag("h1")) {

            // もし見つかっても投稿者名の場合があるので、中に<a>がないかチェックする
            if (h1.getElementsByTag("a").size() == 0) {
                // <a>がない = タイトルと判断
                if (h1.hasText()) {
                    return h1.text();
                } else {
                    // An anchor-free h1 without text is only logged, and the loop moves on to the
                    // next h1.
                    Log.d("fanbox", "aがないけど空のh1");
                }
            }
        }
        return "";
    }

	/**
	 * URLに応じた目次取得クラスを返します
	 *
	 * @return 対応していないURLならnull
	 */
	public static GetIndexInterface getGetter(String url, String userAgent, boolean isNew, boolean isCallFromUpdate, ProgressManager progressMng, boolean isAutoUpdate, boolean isAsync, boolean isUpdateCheckList) {
		// The branches are plain substring tests and the first hit wins, so order matters where
		// one fragment could also appear in another URL. PrivatterPlus is tested before Privatter,
		// and ForestPagePlus before GetIndexForestPage.isMatch. Only MahoNoILand, GetIndexPixiv,
		// ForestPagePlus, GetIndexForestPage, GetIndexNanos, Lyze and PictBLand receive any of
		// progressMng, isCallFromUpdate or isAutoUpdate. The others are built from userAgent,
		// isNew and isAsync alone.
		if (url.contains("kakuyomu.jp/")) {
            return new GetIndexKakuyomu(userAgent, isNew, isAsync);
        } else if (url.contains("novel.prcm.jp/")) {
            return new Puri(userAgent, isNew, isAsync);
        } else if (url.contains("novel.daysneo.com/")) {
            return new NovelDays(userAgent, isNew, isAsync);
        } else if (url.contains("novelup.plus/")) {
            return new NovelUpPlus(userAgent, isNew, isAsync);
        } else if (url.contains("nijikana.net/")) {
            return new NijiKana(userAgent, isNew, isAsync);
        } else if (url.contains("estar.jp/")) {
            return new GetIndexEstar(userAgent, isNew, isAsync);
        } else if (url.contains("privatter.me/")) {
            return new PrivatterPlus(userAgent, isNew, isAsync);
        } else if (url.contains("privatter.net/")) {
            return new Privatter(userAgent, isNew, isAsync);
        } else if (url.contains("maho.jp/")) {
            // Unlike the chained cases below, setProgressManager runs as its own statement before
            // the two chained setters, and the instance is returned only after all three have run.
            MahoNoILand out = new MahoNoILand(userAgent, isNew, isAsync);
            out.setProgressManager(progressMng);
            out.setCallFromUpdate(isCallFromUpdate)
                    .setAutoUpdate(isAutoUpdate);
            return out;
        } else if (url.contains(".pixiv.net/")) {
            // GetIndexPixiv is the only getter given isUpdateCheckList, passed as its forced check
            // of updated episodes, along with the progress manager.
            GetIndexPixiv out = new GetIndexPixiv(userAgent, isNew, isAsync);
            return out.setForceCheckUpdatedEp(isUpdateCheckList)
                    .setProgressManager(progressMng);
        } else if (url.contains("plus.fm-p.jp/")) {
            return new ForestPagePlus(userAgent, isNew, isAsync)
                    .setCallFromUpdate(isCallFromUpdate)
                    .setAutoUpdate(isAutoUpdate)
                    .setProgressManager(progressMng);
        } else if (GetIndexForestPage.isMatch(url)) {
            // GetIndexForestPage is picked by its own isMatch test rather than by a fragment, and
            // only after the ForestPagePlus fragment has failed.
            return new GetIndexForestPage(userAgent, isNew, isAsync)
                    .setCallFromUpdate(isCallFromUpdate)
                    .setAutoUpdate(isAutoUpdate)
                    .setProgressManager(progressMng);

        } else if (url.contains(".berrys-cafe.jp/")) {
            return new GetIndexBerrysCafe(userAgent, isNew, isAsync);
        } else if (url.contains("m-pe.tv/")) {
            return new GetIndexMpe(userAgent, isNew, isAsync);
        } else if (url.contains("blove.jp/")) {
            return new BLove(userAgent, isNew, isAsync);
        } else if (url.contains("nanos.jp/")) {
            return new GetIndexNanos(userAgent, isNew, isAsync)
                    .setCallFromUpdate(isCallFromUpdate)
                    .setAutoUpdate(isAutoUpdate)
                    .setProgressManager(progressMng);
        } else if (url.contains("alphapolis.co.jp/")) {
            return new Alphapolis(userAgent, isNew, isAsync);
        } else if (url.contains("akatsuki-novels.com/")) {
            return new Akatsuki(userAgent, isNew, isAsync);
        } else if (url.contains("fujossy.jp/")) {
            return new Fujossy(userAgent, isNew, isAsync);
        } else if (url.contains("mecuru.jp")) {
            return new Mecuru(userAgent, isNew, isAsync);
        } else if (url.contains("otona-novel.jp/")) {
            return new OtonaNovel(userAgent, isNew, isAsync);
        } else if (url.contains("kanno-novel.jp/")) {
            return new KannoNovel(userAgent, isNew, isAsync);
        } else if (url.contains("mystery-novel.jp/")) {
            return new MysteryNovel(userAgent, isNew, isAsync);
        } else if (url.contains("bl-novel.jp/")) {
            return new BlNovel(userAgent, isNew, isAsync);
        } else if (url.contains("dream-novel.jp/")) {
            return new DreamNovel(userAgent, isNew, isAsync);
        } else if (url.contains("no-ichigo.jp")) {
            return new Noichigo(userAgent, isNew, isAsync);
        } else if (url.contains("novema.jp")) {
            return new Novema(userAgent, isNew, isAsync);
        } else if (url.contains("silufenia.com/cgi/toukou/")) {
            return new Silufenia(userAgent, isNew, isAsync);
        } else if (url.contains("alicex.jp")) {
            return new AlicePlus(userAgent, isNew, isAsync);
        } else if (url.contains("lyze.jp")) {
            return new Lyze(userAgent, isNew, isAsync).setCallFromUpdate(isCallFromUpdate).setAutoUpdate(isAutoUpdate);
        } else if (url.contains("cervan.jp")) {
            // For this fragment an anonymous GetIndexGeneral is returned. Its getIndex always
            // throws FileNotFoundException carrying the URL, so the inherited fetch never runs for
            // such targets. The anonymous class captures the url parameter, which is never
            // reassigned.
            return new GetIndexGeneral(userAgent, isNew, isAsync) {
                @Override
                public int getIndex(Context context, FetchTarget ft) throws FileNotFoundException {
                    throw new FileNotFoundException("cervan.jp閉鎖" + " : delete secure : " + url);
                }
            };
        } else if (url.contains("sstokosokuho.com")) {
            return new SSTSokuho(userAgent, isNew, isAsync);
        } else if (url.contains("novelba.com")) {
            return new Novelba(userAgent, isNew, isAsync);
        } else if (url.contains("longnovel.com")) {
            return new Longnovel(userAgent, isNew, isAsync);
        } else if (url.contains("novelism.jp/")) {
            return new Novelism(userAgent, isNew, isAsync);
        } else if (url.contains("tinami.com/")) {
            return new Tinami(userAgent, isNew, isAsync);
        } else if (url.contains("fanbox.cc/")) {
            return new Fanbox(userAgent, isNew, isAsync);
        } else if (url.contains("pictbland.net/")) {
            return new PictBLand(userAgent, isNew, isAsync)
                    .setCallFromUpdate(isCallFromUpdate)
                    .setAutoUpdate(isAutoUpdate);
        } else {
            // Callers must handle null, which is returned for any URL that none of the fragments
            // above matches.
            return null;
        }
	}

    /**
     * otona系列のサイトか判定
     */
    public static boolean isOtonaSeries(String url) {
        // Uses the same five host fragments that getGetter maps to OtonaNovel and its subclasses,
        // but without trailing slashes.
        return url.contains("otona-novel.jp") ||
                url.contains("kanno-novel.jp") ||
                url.contains("mystery-novel.jp") ||
                url.contains("bl-novel.jp") ||
                url.contains("dream-novel.jp");
    }

    /**
     * 目次を含まず、単発の小説か否かを判定します
     * @param url 小説のURL
     * @return 単発小説の場合はtrue
     */
    public static boolean isSinglePageNovel(String url) {

        // Only the GetIndexPixiv single-page test is consulted, and any URL it rejects counts as
        // having a table of contents.
        if (GetIndexPixiv.isSinglePage(url)) return true;

        return false;
    }


    /**
     * 自動登録系
     */
    private static class Puri extends GetIndexGeneral {

        /**
         * Turns isRegistUnderIndex on and reverseRegist off. registAllLink below first tries the
         * JSON embedded in the page and falls back to the inherited link scan.
         */
        public Puri(String url, boolean isNew, boolean isAuto) {
            super(url, isNew, isAuto);
            isRegistUnderIndex = true;
            reverseRegist = false;
        }

        /**
         * タイトル取得
         * @return タイトル
         */
        @Override
        protected String getTitle(Element a) {
            // Joins, with no separator, the texts of the first chapter__number and chapter__title
            // elements under the link. Either part may be missing, and a null link gives an empty
            // string. For example, a number "第1話" and a title "Start" give "第1話Start".
            String title = "";

            if (a != null) {
                Element nu = a.getElementsByClass("chapter__number").first();
                Element ta = a.getElementsByClass("chapter__title").first();

                if (nu != null) {
                    title += nu.text();
                }
                if (ta != null) {
                    title += ta.text();
                }
            }

            return title;
        }

        /**
         * Only URLs containing both "/novel/" and "/chapter/" qualify. linkText and the element
         * are not consulted.
         */
        @Override
        protected boolean isRegistTargetCustom3(String linkUrl, String linkText, Element a) {
            // urlで判定
            return linkUrl.contains("/novel/") && linkUrl.contains("/chapter/");
        }

        /**
         * Prefers the JSON state held in the element with id prcm-novel-state. The escaped quote
         * token "&q;" is turned back into a double quote so that Gson can parse the text as a map
         * of lists of maps.
         */
        @Override
        protected void registAllLink(SQLiteDatabase db, Document doc, String url) {
            Element state = doc.getElementById("prcm-novel-state");
            if (state != null) {
                String data = state.html();

                // JSON抜粋 : 「"INDEX_CHAPTER_EFFECT-ITEMS": [...]」か以下の文字列時
                // 「"firestore-cache-api_firestore-cache/public-chapters-ITEMS": [...]」
                data = data.replaceAll("&q;", "\"");

                // Any failure in the JSON path falls through, after the stack trace, to the
                // inherited HTML scan at the end. This includes neither key being present, which
                // leaves episodeList null, and a value of an unexpected type failing a cast.
                // DetectNewEpisode is the exception: it is rethrown unchanged, so it leaves
                // registAllLink instead of triggering the fallback.
                try {
                    Map<String, List<Map<String, Object>>> json = new Gson().fromJson(data, Map.class);

                    // The list is looked up under one key and then under the second. Because the
                    // parse targets raw Map.class, Gson's default types apply: the flags arrive as
                    // Boolean and id and title as String.
                    List<Map<String, Object>> episodeList = json.get("INDEX_CHAPTER_EFFECT-ITEMS");
                    if (episodeList == null) {
                        episodeList = json.get("firestore-cache-api_firestore-cache/public-chapters-ITEMS");
                    }

                    // flg turns true once any new episode has been registered. From then on, every
                    // already-known URL later in the list is renumbered with the next maxNo and
                    // retitled, so the stored numbering follows the list order behind the inserted
                    // episodes.
                    boolean flg = false;
                    for (int i = 0; i < episodeList.size(); i++) {
                        Map<String, Object> ep = episodeList.get(i);
                        Boolean isPublic = (Boolean)ep.get("isPublic");
                        Boolean hasPublished = (Boolean)ep.get("hasPublished");

                        // Entries explicitly marked not public, or not yet published, are skipped.
                        // A missing flag counts as published.
                        if (isPublic != null && !isPublic) {
                            continue;
                        } else if (hasPublished != null && !hasPublished) {
                            continue;
                        }

                        String link = (String) ep.get("id");
                        // The episode URL combines the shared domain, the index URL with
                        // "chapter/" added as the directory, and the entry id.
                        String combUrl = UrlFixUtil.combineUrl(domain, UrlFixUtil.addDir(url, "chapter/"), link);

                        String title = (String) ep.get("title");
                        // Numbering counts positions in the full list, skipped entries included.
                        // The third entry titled "X" becomes "第 3 話：X" even when the first entry
                        // was skipped.
                        String a = String.format("第 %s 話：%s", i + 1, title);

                        // A URL that passes isRegistTarget becomes a new Episode with the next
                        // maxNo, which is titled and handed to insertEp.
                        if (isRegistTarget(combUrl, a, null, false)) {
                            // 登録済エピソードチェック＆登録
                            Episode ep1 = new Episode(ft.id, ++maxNo, combUrl);
                            setTitle(ep1, a);
                            insertEp(db, ep1, null);

                            flg = true;

                        } else if (flg && existsUrlList.contains(combUrl)) {
                            // The row for a known URL is fetched by URL, given the next maxNo,
                            // retitled with the current text and saved, moving it after the
                            // episodes inserted so far.
                            Episode ep2 = Episode.findByUrl(db, ft.id, combUrl);
                            ep2.no = ++maxNo;
                            setTitle(ep2, a);
                            ep2.update(db);
                        }
                    }

                    // Reached only when the whole JSON list has been processed, so the inherited
                    // scan below is skipped.
                    return;
                } catch (Exception e) {
                    if (e instanceof DetectNewEpisode) {
                        throw sneakyThrow(e);
                    }
                    e.printStackTrace();
                }
            }

            // 元のやり方
            super.registAllLink(db, doc, url);
        }
    }


    /**
     * 自動登録系
     */
    private static class NovelDays extends GetIndexGeneral {
        /**
         * Turns on registration under the index. preExec later pins fetch_condition, and
         * isRegistTargetCustom3 limits links to those inside list items.
         */
        public NovelDays(String url, boolean isNew, boolean isAuto) {
            super(url, isNew, isAuto);
            isRegistUnderIndex = true;
        }

        // 更新日時取得
        private Date getUpdDt(Element root) {

            // Reads the second child of root, so a root with fewer than two children has no date.
            // If the text contains "更新日" followed by digits and slashes, only that captured part
            // is kept. Text with a slash is parsed with TimeUtil's third pattern and text with "年"
            // with its second pattern; anything else, including empty text, yields null.
            if (root.children().size() < 2) {
                return null;
            }

            String s = root.child(1).text();
            String match = StringUtil.getMatchString(s, "更新日.*?([0-9/]+)");
            if (match != null) {
                s = match;
            }

            if (StringUtil.isEmpty(s)) {
                return null;
            }
            if (s.contains("/")) {
                return TimeUtil.getDateFromString(s, TimeUtil.REG_3, TimeUtil.FORMAT_3);
            } else if (s.contains("年")) {
                return TimeUtil.getDateFromString(s, TimeUtil.REG_2, TimeUtil.FORMAT_2);
            }
            return null;
        }

        /**
         * Accepts a link only when its direct parent is an li element, whatever its URL or text.
         */
        @Override
        protected boolean isRegistTargetCustom3(String linkUrl, String linkText, Element a) {
            // 親要素がliか判定
            return a.parent().tagName().equals("li");
        }

        @Override
        protected void setMetaFromHtml(Episode ep, Element root) {
            // The first child of root supplies the episode title. getUpdDt supplies the update
            // date, which may be null and then overwrites any earlier date.
            Element a = root.child(0);
            if (a != null) {
                ep.setTitle(a.text());
            }
            ep.setUpdateDate( getUpdDt(root) );
        }

        /**
         * Pins fetch_condition to "/episode/" before the inherited preExec runs, replacing
         * whatever value was stored.
         */
        @Override
        public boolean preExec() {
            // 取得条件を固定
            ft.fetch_condition = "/episode/";
            return super.preExec();
        }

        @Override
        protected void postExec(SQLiteDatabase db, Episode toc) {
            // タイトル修正
            String match = StringUtil.getMatchString( ft.getTitle(), "(.*)｜.*?作品詳細｜N.*" );
            if (match != null) {
                ft.setTitle(match);
            }

            // 章データ解析
            if (!ft.containsChapterData() || newPageCount > 0) {
                List<EpisodeManager.ChapterData> list = EpisodeManager.analyzeChapterDataNovelDays(db, ft, toc);
                EpisodeManager.setExtraDataAsChapterData(db, ft, list);
            }
        }
    }

    /**
     * 自動登録系
     */
    private static class NovelUpPlus extends GetIndexGeneral {
        /**
         * Paging is on with 100 episodes per page. getNextPageUrl drives it through the inherited
         * nextPage counter.
         */
        public NovelUpPlus(String url, boolean isNew, boolean isAuto) {
            super(url, isNew, isAuto);
            needPaging = true;
            perPageEpisodes = 100;
        }

        @Override
        protected String getNextPageUrl(Document doc) {
            // Looks at every link whose href contains "p=" and returns the first one whose p
            // parameter equals nextPage, advancing the counter so the next call looks for the
            // following page. With nextPage at 2, a "?p=2" link is returned and the counter
            // becomes 3. A page with no "p=3" link then ends paging with null. The href is
            // returned as written, not combined with the domain.
            Elements nextList = doc.getElementsByAttributeValueContaining("href", "p=");
            for (Node next : nextList) {
                String nx = next.attr("href");

                String pageNo = StringUtil.getUrlParameter(nx, "p", "");
                if ( String.valueOf(nextPage).equals(pageNo) ) {
                    // 次ページが取れたらページ+1
                    nextPage++;

                    return next.attr("href");
                }
            }

            // 次ページなし
            return null;
        }

        @Override
        protected boolean isRegistTargetCustom(String target_url, String default_title, Element link, boolean exists) {

            // Links with the last-episode class are rejected before the inherited check, so that
            // link is not registered a second time.
            if (link.hasClass("last-episode")) {
                return false; // last-episodeクラスのリンクは省く
            }
            return super.isRegistTargetCustom(target_url, default_title, link, exists);
        }

        @Override
        protected void postExec(SQLiteDatabase db, Episode toc) {

            // タイトルの余計な部分削除
            String title = ft.getTitle();
            // replaceAll takes a regex, so the pipe in the site suffix is escaped. The trimmed
            // title is written back through setTitle. Chapter analysis then runs only when no
            // chapter data exists or pages were added, and the inherited postExec runs last.
            title = title.replaceAll(" \\| ノベルアップ＋", "");
            ft.setTitle(title); // DB更新

            // 章データ解析
            if (!ft.containsChapterData() || newPageCount > 0) {
                List<EpisodeManager.ChapterData> list = EpisodeManager.analyzeChapterDataNovelUpPlus(db, ft, toc);
                EpisodeManager.setExtraDataAsChapterData(db, ft, list);
            }

            super.postExec(db, toc);
        }

        @Override
        public boolean preExec() {
            // Pins fetch_condition to the full target URL before the inherited preExec.
            ft.fetch_condition = ft.url; // URLで取得条件を固定
            return super.preExec();
        }
    }

    /**
     * 自動登録系
     */
    private static class NijiKana extends GetIndexGeneral {
        public NijiKana(String url, boolean isNew, boolean isAuto) {
            super(url, isNew, isAuto);
            isRegistUnderIndex = true;
        }

        /**
         * Episode links are the anchors under the first element with class menu. A page without
         * such an element falls back to the inherited link set.
         */
        @Override
        protected Elements getLinksForRegist(Document doc) {
            // 話へのリンクは menu クラスの下
            Element menu = doc.getElementsByClass("menu").first();
            if (menu != null) {
                return menu.getElementsByTag("a");
            }
            return super.getLinksForRegist(doc);
        }
    }

    /**
     * 自動登録系
     * プライベッター+
     * https://privatter.me/
     */
    static class PrivatterPlus extends GetIndexGeneral {

        /**
         * Both registration under the index and reverse registration order are on. rootPage, set
         * in preExec, turns the relative page links into absolute ones.
         */
        public PrivatterPlus(String url, boolean isNew, boolean isAuto) {
            super(url, isNew, isAuto);
            isRegistUnderIndex = true;
            reverseRegist = true;
        }

        /**
         * 話一覧を選択取得
         * @param doc 目次ページのhtml
         * @return 話へのリンク
         */
        @Override
        protected Elements getLinksForRegist(Document doc) {
            // Relative hrefs starting with "?p=" are rewritten in place by putting rootPage in
            // front, so the later URL checks see full page URLs. Because the Elements belong to
            // the parsed document, the change is visible through doc as well. While rootPage is
            // null such links stay relative.
            Elements links = super.getLinksForRegist(doc);
            for (Element link : links) {
                String u = link.attr("href");
                if (u.startsWith("?p=")) {
                    if (rootPage != null) {
                        link.attr("href", rootPage + u);
                    }
                }
            }
            return links;
        }

        @Override
        protected boolean isRegistTargetCustom(String target_url, String default_title, Element link, boolean exists) {

            // url整理
            String p = target_url.replaceAll("#.*","");
            String no = StringUtil.getUrlParameter(p, "p", "");

            if (no.equals("1")) {
                return false; // 1ページ目を省く
            }
            return super.isRegistTargetCustom(target_url, default_title, link, exists);
        }

        // トップページから話一覧へのリンクを構築するため
        String rootPage;

        @Override
        public boolean preExec() {
            // rootPage is the target URL up to the first path segment after "/page/", or null when
            // the URL has another shape. Until this runs, rootPage is null and getLinksForRegist
            // leaves links relative. A new target that matches is saved with automatic updating
            // disabled.
            rootPage = StringUtil.getMatchString(ft.url, "(https://privatter.me/page/[^/]+)");
            Log.d("privatter", "rootPage:" + rootPage);

            if (isNew && rootPage != null) {
                ft.setEnableUpdate(false); // 新規指定は自動更新しない
            }

            return super.preExec();
        }
    }

    /**
     * 自動登録系
     * プライベッター
     * https://privatter.net/p/xxxx-yyyy
     */
    static class Privatter extends GetIndexGeneral {

        public Privatter(String url, boolean isNew, boolean isAuto) {
            super(url, isNew, isAuto);
            isRegistUnderIndex = true;
            reverseRegist = true;
        }

        /**
         * 話一覧を選択取得
         * @param doc 目次ページのhtml
         * @return 話へのリンク
         */
        @Override
        protected Elements getLinksForRegist(Document doc) {
            // Both overrides only return the inherited results, so this getter behaves like
            // GetIndexGeneral apart from the constructor flags and preExec.
            Elements links = super.getLinksForRegist(doc);
            return links;
        }

        @Override
        protected boolean isRegistTargetCustom(String target_url, String default_title, Element link, boolean exists) {
            return super.isRegistTargetCustom(target_url, default_title, link, exists);
        }

        String rootPage;

        @Override
        public boolean preExec() {
            // Here rootPage only decides whether a new matching target has automatic updating
            // disabled. No other method of this class reads it.
            rootPage = StringUtil.getMatchString(ft.url, "(https://privatter.net/p/[^/]+)");

            if (isNew && rootPage != null) {
                ft.setEnableUpdate(false); // 新規指定は自動更新しない
            }

            return super.preExec();
        }
    }

    /**
     * 自動登録系
     * https://novel.maho.jp/
     */
    public static class MahoNoILand extends GetIndexGeneral {
        /**
         * Registration from the index is off and next-link following is on, with target_link set
         * to "次のページ" in preExec. The index page is not downloaded again on every run, and
         * stopIfDetectNewEpisode is on. getAllNextLink below walks the page chain.
         */
        public MahoNoILand(String url, boolean isNew, boolean isAuto) {
            super(url, isNew, isAuto);
            isRegistUnderIndex = false;
            isFindNextLink = true;
            dlIndexPageEveryTime = false; // 毎回indexページ再DLはしない
            stopIfDetectNewEpisode = true;
        }

        // タイトルにページ数追加した文字列を取得
        private String addPageNum(String prev, String title) {

            // title変換用
            String ret = prev; // タイトル整理後のprev

            // 初話
            if (title == null) {
                // When analyzeTitle calls this, the first argument is the base name read from the
                // page and the second is the previous page's label. With no previous label the
                // result is "P1", or the base followed by " P1".
                if (prev == null) {
                    return "P1";
                }
                return prev + " P1";

            } else {
                // すでにタイトルがある場合

                // 現在のpage
                String now = title;
                // The previous label's base is the label with its trailing " P<n>" removed. A
                // label that is only "P<n>" has an empty base, and a label without a number is its
                // own base.
                now = StringUtil.getMatchString(now, "(.*) P\\d+$"); // タイトルに page番号が入っている場合削除
                if (now == null) { // 上記でヒットしない場合で page番号のみの場合は空文字に置き換え
                    if (StringUtil.matchString(title, "^P\\d+$")) {
                        now = "";
                    } else {
                        now = title;
                    }
                }

                // A null base name takes over the previous label's base, so pages without a
                // chapters element continue the previous numbering.
                if (ret == null) {
                    ret = now;
                }

                int pageNo = 1;
                // The number advances only while the base is unchanged: it becomes the previous
                // label's trailing number plus one, or 2 if the label had no number. A changed
                // base restarts at P1. For example, "Chapter A" after "Chapter A P3" gives
                // "Chapter A P4", "Chapter B" after "Chapter A P3" gives "Chapter B P1", and a
                // null base after "P2" gives "P3".
                if (now.equals(ret)) { // タイトルが変化しない場合のみ数字を進める

                    String pageStr = StringUtil.getMatchString(title, ".* P(\\d+)$"); // タイトル末尾のpage番号を取得
                    if (pageStr == null) {
                        pageStr = StringUtil.getMatchString(title, "^P(\\d+)$"); // page番号のみの場合
                        if (pageStr == null) {
                            pageStr = "1";
                        }
                    }
                    pageNo = Integer.parseInt(pageStr);
                    pageNo++;
                }
                if (ret.isEmpty()) {
                    return "P" + pageNo;
                }
                return ret + " P" + pageNo;
            }
        }

        // タイトル解析
        private void analyzeTitle(Episode ep, String prev) {
            // Runs only when page data exists and the episode has no title yet. The text of the
            // first chapters element is passed as the base and the previous title as the label.
            // Without that element the base is null, and the numbering follows the previous label
            // alone.
            String data = ep.getPage_data();
            if (data != null && StringUtil.isEmpty(ep.getTitle())) {
                Document doc = Jsoup.parse(data);
                Element chap = doc.getElementsByClass("chapters").first();
                if (chap != null) {
                    String title = chap.text();
                    Log.d("maho", "title=<" + title + ">");
                    ep.setTitle(addPageNum(title, prev));
                } else {
                    ep.setTitle(addPageNum(null, prev));
                }
            }
        }

        // エピソード連番再取得
        @Override
        protected void getAllNextLink(SQLiteDatabase db, Episode ep) throws DetectNewEpisode {
            // With two or more known URLs, the run resumes from the highest-numbered episode and
            // refetches its page so that its next link is current. Otherwise, unless the target
            // URL contains "#", the start is the first anchor whose text contains "この作品を読む",
            // inserted as a new episode. If no such anchor exists, headEP stays null and the loop
            // below does nothing. With "#" in the URL, the episode passed in is the start.
            try {
                Episode headEP = ep; // 先頭ページ

                Log.d("stop", "stop check GO");

                // 2ページ目以上が登録済の場合は最新話から再開
                if (existsUrlList.size() >= 2) {

                    // 現在進行中の話を取得
                    headEP = Episode.findMaxNo(db, ft.id);
                    if (headEP != null) {
                        // 進行中の話があればdata更新
                        headEP.setPage_data(fetchPage(headEP.url));
                        headEP.update(db);
                    }

                } else {
                    // #付きでなければ「この作品を読む」から始める
                    if (!ft.url.contains("#")) {
                        headEP = null;
                        Document doc = Jsoup.parse( ep.getPage_data() );
                        Elements aList = doc.getElementsByTag("a");

                        // この作品を読むをさがす
                        for (Element aLink: aList) {
                            if (aLink.text().contains("この作品を読む")) {
                                String u = aLink.attr("href");
                                u = UrlFixUtil.combineUrl(domain, dir, u);

                                headEP = getNewEpisode(ft.id, ++maxNo, u);
                                headEP.setPage_data( fetchPage(headEP.url) );
                                analyzeTitle(headEP, null); // 初期タイトル設定
                                Episode.insert(db, headEP);
                                newPageCount++;
                                existsUrlList.add(headEP.url);
                                break;
                            }
                        }

                    }
                }

                // debugMsg collects notes about how the walk ended, for diagnosis only. It is
                // never reset within this class.
                if (headEP == null) {
                    debugMsg += "headEP is null.";
                }

                // 新規作成時はDL待ち状態にする
                if (isNew) {
                    // New targets are saved with the wait-for-download status before the chain is
                    // walked, so the status is stored even if the walk stops early.
                    ft.updateStatus = FetchTarget.UPDATE_STATUS_WAIT_DL;
                    ft.update(db);
                    Log.d("stop", "isNew set WAIT_DL");
                }

                // 次リンク繰り返し
                Episode next = headEP;
                // Each page's next link comes from findNextLink with the page's own directory as
                // the base. detectNewEpisode is called before anything is written for the new
                // page, and the current page is then marked is_link_found and saved. A new episode
                // gets the next maxNo and is fetched, titled from the previous label, inserted,
                // counted and added to existsUrlList. The loop ends at the first page without a
                // next link.
                while (next != null) {
                    String base = next.url;
                    Document doc = Jsoup.parse( next.getPage_data() );
                    String nextUrl = findNextLink(db, doc, UrlFixUtil.getCurrentDir(base));
                    if (nextUrl != null) {
                        Log.d("debug", "★次あり " + base);
                        detectNewEpisode();

                        // 次のリンクがある場合、それはepが続くということを記録しておく
                        next.is_link_found = 1;
                        next.update(db);

                        // 前htmlからタイトル取得
                        String prevTitle = next.getTitle();

                        // 次ページを新規登録しDL
                        next = getNewEpisode(ft.id, ++maxNo, nextUrl);

                        // 1回しかやらない
                        if (allCount == null) {
                            // allCount is filled at most once, from a "publicEpisodeCount" number
                            // in the body HTML of the first page that has a next link. If that
                            // page lacks the number, later pages are tried.
                            String allTmp = doc.body().html();
                            String allStr = StringUtil.getMatchString(allTmp, "\"publicEpisodeCount\":(\\d+)");
                            if (allStr != null) {
                                allCount = Integer.valueOf(allStr);
                            }
                        }

                        // Cancel is checked after maxNo has been advanced but before the new page
                        // is fetched or inserted, so a cancel writes no row for that page.
                        if (isCanceled()) {
                            return;
                        }

                        // The progress call receives the new URL and its episode number minus one.
                        progressNum(nextUrl, next.no - 1);
                        next.setPage_data( fetchPage(nextUrl) );

                        analyzeTitle(next, prevTitle);

                        Episode.insert(db, next);
                        newPageCount++;
                        existsUrlList.add(next.url);

                    } else {
                        Log.d("debug", "★次なし " + next.url);
                        next = null;
                        debugMsg += "no next link.";
                        break;
                    }
                }

            } catch (Exception e) {
                // Only the expected fetch errors are swallowed. They are noted in debugMsg and set
                // hasError, and episodes already inserted are kept. Every other exception,
                // DetectNewEpisode included, leaves the method unchanged.
                if (!isFetchError(e)) {
                    throw sneakyThrow(e);
                }
                e.printStackTrace();
                debugMsg += e.getClass() + ":" + e.getMessage();
                hasError = true;
            }
        }

        /**
         * Public and only ever appended to inside this class.
         */
        public String debugMsg = "";

        @Override
        protected void postExec(SQLiteDatabase db, Episode toc) {
            // 章データ未取得か新着がある場合のみ処理
            if (!ft.containsChapterData() || newPageCount > 0) {
                List<EpisodeManager.ChapterData> list = EpisodeManager.analyzeChapterDataMaho(db, ft, toc);
                EpisodeManager.setExtraDataAsChapterData(db, ft, list);
            }
        }

        @Override
        public boolean preExec() {
            // URLs on the "s.maho.jp" host make preExec return false before the inherited preExec
            // runs. For all others, target_link is set to the next-page link text.
            if (ft.url.contains("s.maho.jp")) { // s.maho.jpは対象外
                return false;
            }

            // 「次のページ」テキストで判定
            ft.target_link = "次のページ";

            return super.preExec();
        }
    }


    public static class ForestPagePlus extends GetIndexGeneral {

        /**
         * Inherited paging is off and the queue strategy is on. The getter stops on new episodes
         * and uses the checked-page list. customTarget, set in preExec, switches on extra rules
         * for one sample path.
         */
        public ForestPagePlus(String url, boolean isNew, boolean isAuto) {
            super(url, isNew, isAuto);
            needPaging = false; // 自動次ページ対応はオフ
            isRegistUnderIndex = false;
            isQueueStrategy = true;
            stopIfDetectNewEpisode = true;
            useCheckedPageList = true;
        }

        /**
         * 特殊処理の種別
         *   0 : なし
         *   1 : sampleauthor/free の場合
         */
        private int customTarget = 0;

        @Override
        protected String fixLinkUrl(String url) {
            // A URL whose p parameter is exactly "1" has that parameter removed, so the first page
            // and the bare URL count as the same page. Other URLs go to the inherited fix.
            if ("1".equals(StringUtil.getUrlParameter(url, "p", null))) {
                return StringUtil.deleteUrlParameter(url, "p");
            }
            return super.fixLinkUrl(url);
        }

        @Override
        protected Link fixLink(Link link, SQLiteDatabase db) {
            // Links containing "first=1", and for customTarget 1 also links containing "page?id=",
            // get findLink set before the inherited fixLink runs.
            if (link.url.contains("first=1")) {
                link.findLink = true;
            }
            if (customTarget == 1 && link.url.contains("page?id=")) {
                link.findLink = true;
            }
            return super.fixLink(link, db);
        }

        /**
         * 最終ページ判定(total_pagesの表示から判定する)
         */
        private boolean isLastPage(Element next) {

            // Applies only to customTarget 1. It reads "n/m" from the first total_pages element
            // under the given element and reports the last page when the two numbers match as
            // strings: "4/4" is last and "3/4" is not.
            if (customTarget == 1) {

                Element total = next.getElementsByClass("total_pages").first();
                String tStr = (total == null) ? null : total.text();
                if (tStr != null) {
                    String now = StringUtil.getMatchString(tStr, "(\\d+)/\\d+");
                    String max = StringUtil.getMatchString(tStr, "\\d+/(\\d+)");
                    if (now.equals(max)) {
                        return true;
                    }
                }
            }
            return false;
        }

        // ページ一覧のデータを1ページ目に使うため保持
        private String memPageData = null;

        @Override
        protected String getNextPageUrl(Document doc) {
            // Follows pager, then next, then the first anchor, then its p parameter; a missing
            // step ends paging with null. The parsed number is written back into the same href, so
            // only its digit form can change ("p=03" becomes "p=3"), and the domain is put in
            // front. A non-numeric p makes Integer.parseInt throw NumberFormatException.
            Element pager = doc.getElementsByClass("pager").first();
            if (pager == null) {
                return null;
            }

            Element next = pager.getElementsByClass("next").first();
            if (next == null) {
                return null;
            }

            Node nextLink = next.getElementsByTag("a").first();
            if (nextLink == null) {
                return null;
            }

            String pageStr = StringUtil.getUrlParameter(nextLink.attr("href"), "p", null);
            if (pageStr == null) {
                return null;
            }

            int pageNo = Integer.parseInt(pageStr);
            String val = nextLink.attr("href").replaceAll("([?&]p=)\\d+", "$1" + pageNo);
            return domain + val;
        }

        @Override
        protected String getTitle(Element r) {
            // Uses the link's first direct text node and ignores text inside child elements. A
            // link without direct text falls back to its full text.
            Node fc = r.textNodes().isEmpty() ? null : r.textNodes().get(0);
            if (fc != null) {
                return ((TextNode)fc).text();
            }
            return r.text();
        }

        // 話判定
        @Override
        protected boolean isIndexUrl(Element link, String url) {
            // Links containing "first=1" are never index links, while "/chapter?" links always
            // are. When the link text contains "ページ一覧", the owning document's whole HTML is kept
            // in memPageData so that setMetaFromHtml can reuse it for the first page.
            if (url.contains("first=1")) {
                return false;

            } else if (url.contains("/chapter?")) {
                if (link.text().contains("ページ一覧")) {
                    memPageData = link.ownerDocument().html();
                }
                return true;
            }
            return false;
        }

        // 次リンク
        @Override
        protected boolean isNextLink(Element link, String url) {
            // Index links are never next links. A link with a pager ancestor and exact text "次へ"
            // is one, except under customTarget 1 when the element three levels up shows the last
            // page. Every other case is left to the inherited check.
            if (isIndexUrl(link, url)) {
                return false;
            }

            if (link != null && link.parents().hasClass("pager") && "次へ".equals(link.text())) {
                if (customTarget == 1 && isLastPage(link.parent().parent().parent())) {
                    // 最終ページの場合は「次へ」リンクとして扱わない
                    return false;
                }
                return true;
            }
            return super.isNextLink(link, url);
        }

        // 次リンク検出や、改ページ状態の判定
        @Override
        protected boolean isPagindLink(Element link, String url) {

            // Any link with a pager ancestor counts as a paging link, whatever its text.
            // isRegistTargetCustom relies on this to keep pager buttons out of the episode list.
            if (link != null && link.parents().hasClass("pager")) {
                return true;
            }
            return super.isPagindLink(link, url);
        }

        @Override
        protected boolean isRegistTargetCustom(String target_url, String default_title, Element link, boolean exists) {
            // ページ系ボタンは除外
            if (isPagindLink(link, target_url)) {
                return false;
            }

            // エールリンクは登録しない
            if (target_url.contains("/cheer?")) {
                return false;
            }

            // メニューのリンクも省く
            return !target_url.endsWith("/mypage")
                    && !target_url.endsWith("/history")
                    && !target_url.endsWith("/reply")
                    ;
        }

        @Override
        protected boolean isRegistTargetCustom2(Element link, String target_url, String default_title) {
            return super.isRegistTargetCustom2(link, target_url, default_title);
        }

        /**
         * 特殊linkのタイトル変更
         */
        @Override
        protected void setTitleWithDoc(Episode toc, Element link, Document doc) {
            // When the page's first h2 differs from the novel title, the episode is titled "<h2> -
            // <link title>". Otherwise the existing title is kept.
            Element head = doc.getElementsByTag("h2").first();
            if (head != null && !head.text().equals(ft.getTitle())) {
                setTitle(toc, head.text() + " - " + getTitle(link));
            }
        }


        /**
         * ページのtitleから話タイトルを設定
         */
        static public void setTitleCustom(Episode ep, String data) {

            // Takes the text after " - " and before " [フォレストページ＋]" from the page's title element.
            // A title without that pattern is used whole.
            Document doc = Jsoup.parse(data);
            String title = doc.title();
            title = StringUtil.getMatchString(title, " - (.*) \\[フォレストページ＋\\].*");
            if (title == null) {
                title = doc.title();
            }
            ep.setTitle(title);
        }

        @Override
        public boolean preExec() {

            // Returns true without calling the inherited preExec. Only the "sampleauthor/free"
            // path selects customTarget 1, which turns on the page-id and last-page rules above.
            if (ft.url.contains("sampleauthor/free")) {
                customTarget = 1;
            }

            return true;
        }

        @Override
        protected void setMetaFromHtml(Episode e, Element r) {

            // ページ一覧で取得したデータを1ページ目に使う
            if (memPageData != null && e.getTitle().equals("1ページ")) {
                e.setPage_data(memPageData);
                e.is_fetched = 1;
                setTitleCustom(e, memPageData);
                memPageData = null;
            }
        }

        @Override
        protected void postGetIndex(Document doc, Episode model) {
            // Only for new targets, the initial title is the document title with its "
            // [フォレストページ＋]" suffix removed. A title without that suffix leaves the initial title
            // unset.
            if (isNew) {
                // 新規のみ
                String title = StringUtil.getMatchString(doc.title(), "(.*) \\[フォレストページ＋\\].*");
                if (title != null) {
                    ft.setInitTitle(title);
                }
            }
        }
    }


    private static class BLove extends GetIndexGeneral {

        /**
         * Paging is on with 100 episodes per page. getNextPageUrl builds the start offset from the
         * same 100.
         */
        public BLove(String url, boolean isNew, boolean isAuto) {
            super(url, isNew, isAuto);
            needPaging = true; // 次ページ対応
            perPageEpisodes = 100;
        }

        @Override
        protected Elements getLinksForRegist(Document doc) {
            // Only the first anchor of each content-list element becomes a candidate, in document
            // order. Elements without an anchor add nothing.
            Elements out = new Elements();
            Elements list = doc.getElementsByClass("content-list");
            for (Element cont : list) {
                Element link = cont.getElementsByTag("a").first();
                if (link != null) {
                    out.add(link);
                }
            }
            return out;
        }

        @Override
        protected String getNextPageUrl(Document doc) {
            // When a paging-next anchor exists, its href is made absolute and gets
            // start=(nextPage-1)*100 appended, and the counter advances. With nextPage at 2 the
            // request uses start=100 and the counter becomes 3. A missing element or anchor ends
            // paging.
            Element nextList = doc.getElementsByClass("paging-next").first();
            if (nextList == null) {
                return null;
            }

            Node next = nextList.getElementsByTag("a").first();
            if (next != null) {
                int params = (nextPage - 1) * 100;
                String nextUrl = combineUrl(next.attr("href"));
                nextUrl = UrlFixUtil.appendParam(nextUrl, "start=" + params);
                nextPage++;

                return nextUrl;
            }

            return null;
        }

        @Override
        protected boolean isRegistTargetCustom(String target_url, String default_title, Element link, boolean exists) {
            return super.isRegistTargetCustom(target_url, default_title, link, exists);
        }

        /**
         * These empty overrides replace the inherited postGetIndex and postExec, so neither
         * inherited step runs for this getter.
         */
        @Override
        protected void postGetIndex(Document doc, Episode model) {
        }

        @Override
        protected void postExec(SQLiteDatabase db, Episode toc) {
        }
    }


    public static class Alphapolis extends GetIndexGeneral {

        /**
         * Registration under the index is on. getRegistTargetList replaces the inherited link scan
         * with a fixed selector.
         */
        public Alphapolis(String url, boolean isNew, boolean isAuto) {
            super(url, isNew, isAuto);
            isRegistUnderIndex = true;
        }

        @Override
        public List<Episode> getRegistTargetList(FetchTarget ft, Document doc) {
            // Builds its own candidate list. domain and dir are first refreshed from the target.
            // Each element with class episode or rental-episode contributes its first anchor,
            // using data-href when href is empty. Each non-empty combined URL becomes an Episode
            // numbered 1, 2, 3 in document order. These numbers are local to the returned list and
            // do not touch maxNo.
            List<Episode> out = new ArrayList<>();
            domain = ft.getUrlPrefixDomain();
            dir = ft.getUrlPrefixCurrentDir();

            // 通常話とレンタル話のリンク
            int newCNt = 0;
            Elements targetAll = doc.select(".episode, .rental-episode");
            for (Element link: targetAll) {
                Element aL = link.getElementsByTag("a").first();
                if (aL != null) {
                    String u = aL.attr("href");
                    if (StringUtil.isEmpty(u)) {
                        u = aL.attr("data-href"); // hrefが空の場合
                    }

                    u = combineUrl(u);
                    if (StringUtil.isNotEmpty(u)) {
                        Episode ep = new Episode(ft.id, ++newCNt, u);
                        String title = getTitle(aL);
                        setTitle(ep, title);
                        out.add(ep);
                    }
                }
            }

            return out;
        }

        @Override
        protected String getTitle(Element r) {
            // Prefers the text of the first descendant with class title. A null link or a link
            // without that descendant goes to the inherited getTitle.
            if (r == null) {
                return super.getTitle(r);
            }

            Element title = r.getElementsByClass("title").first();
            if (title != null) {
                return title.text();
            }

            return super.getTitle(r);
        }

        // 無料レンタル話を除外するか
        boolean skipRentalFree = false;

        @Override
        protected boolean isRegistTargetCustom3(String linkUrl, String linkText, Element a) {

            // With skipRentalFree on, an anchor whose direct parent is a rental-episode element
            // containing a rental-free element is rejected. All other anchors go to the inherited
            // check.
            if (skipRentalFree) {
                Element parent = a.parent();
                if (parent != null && parent.hasClass("rental-episode") && parent.getElementsByClass("rental-free").size() > 0) {
                    return false;
                }
            }

            return super.isRegistTargetCustom3(linkUrl, linkText, a);
        }

        @Override
        protected void postExec(SQLiteDatabase db, Episode toc) {
            // 章データ解析
            if (!ft.containsChapterData() || newPageCount > 0) {
                // Chapter data is rebuilt with the Alphapolis analyser only when none exists or
                // this run added pages.
                List<EpisodeManager.ChapterData> list = EpisodeManager.analyzeChapterDataAlphapolist(db, ft, toc);
                EpisodeManager.setExtraDataAsChapterData(db, ft, list);
            }
        }

        @Override
        public boolean preExec()
        {
            // The skip flag is reread from preferences on every run, before the inherited preExec,
            // so a changed setting applies to the next fetch.
            skipRentalFree = PreferenceValues.getInstance(context).isIgnoreAlphapolisFree();
            return super.preExec();
        }
    }

    private static class Akatsuki extends GetIndexGeneral {

        public Akatsuki(String url, boolean isNew, boolean isAuto) {
            super(url, isNew, isAuto);
            // Paging is on with 20 episodes per page.
            needPaging = true; // 次ページ対応
            perPageEpisodes = 20;
        }

        @Override
        protected String getNextPageUrl(Document doc) {
            // 1ページ20話
            Element pgBlock = doc.getElementsByClass("paging").first();
            // The last anchor in the paging block is treated as the highest page, and its "page~N"
            // number bounds paging. While nextPage is at most N, the same href is returned with
            // nextPage in place of N and the counter advances. With a last link of page~3 and
            // nextPage at 2, the results are page~2, then page~3, then null.
            if (pgBlock == null) {
                return null;
            }
            Node p = pgBlock.getElementsByTag("a").last();
            if (p == null) {
                return null;
            }

            String url = p.attr("href");

            // 最後のリンクのページ番号を超えたら終わり
            String pageStr = StringUtil.getMatchString(url, "page~(\\d+)");
            int pageNo = Integer.valueOf(pageStr);
            if (pageNo < nextPage) {
                return null;
            }
            String out = url.replaceAll("(page~)\\d+", "$1" + nextPage++);
            return domain + out;
        }

        @Override
        protected void postExec(SQLiteDatabase db, Episode toc) {
            // 章データ解析
            if (!ft.containsChapterData() || newPageCount > 0) {
                List<EpisodeManager.ChapterData> list = EpisodeManager.analyzeChapterDataAkatsuki(db, ft, toc);
                EpisodeManager.setExtraDataAsChapterData(db, ft, list);
            }
        }

        @Override
        protected void postGetIndex(Document doc, Episode model) {
            // 年齢認証でタイトルが変化してないか検証
            if (StringUtil.isNotEmpty(ft.getTitle()) && ft.getTitle().trim().equals("年齢確認")) {
                // When the stored title is the age-check text "年齢確認", the real title is read from
                // the element with id LookNovel or else the first tm-article-subtitle element. It
                // is written to the target and, when model is given, to model, which is saved.
                Element h1 = doc.getElementById("LookNovel");
                if (h1 == null) {
                    h1 = doc.getElementsByClass("tm-article-subtitle").first();
                }
                if (h1 != null) {
                    String title = h1.text();
                    if (title != null) {
                        ft.setTitle(title);
                        if (model != null) {
                            model.setTitle(title);
                            model.update(db);
                            Log.d("urlfix", "no0 upd");
                        }
                    }
                }
            }
        }
    }


    /**
     * 自動登録系
     */
    private static class Fujossy extends GetIndexGeneral {
        public Fujossy(String url, boolean isNew, boolean isAuto) {
            super(url, isNew, isAuto);
            // Paging is on without a per-page count. getNextPageUrl stops by comparing the stored
            // count with the total shown on the page.
            needPaging = true;
        }

        @Override
        protected String getNextPageUrl(Document doc) {
            // 登録済の件数が総話数に達していたら止める
            Element bookInfo = doc.getElementsByClass("book__info").first();
            // Paging stops when existsCount minus one has reached the total read from "N話/" in
            // book__info. With a total of 12 and existsCount at 13, 12 ≥ 12 returns null.
            // Otherwise the first anchor under the first next element is combined with domain and
            // dir. If either is missing, paging ends.
            if (bookInfo != null) {
                String totalCountStr = StringUtil.getMatchString(bookInfo.text(), "(\\d+)話/");
                if (totalCountStr != null) {
                    int total = Integer.valueOf(totalCountStr);
                    int now = existsCount - 1;
                    if (now >= total) {
                        return null;
                    }
                }
            }

            Element nxt = doc.getElementsByClass("next").first();
            if (nxt == null) {
                return null;
            }

            Node n1 = nxt.getElementsByTag("a").first();
            if (n1 == null) {
                return null;
            }

            String u = n1.attr("href");
            return UrlFixUtil.combineUrl(domain, dir, u);
        }
    }


    static class Mecuru extends GetIndexGeneral {

        public Mecuru(String url, boolean isNew, boolean isAuto) {
            super(url, isNew, isAuto);
            isRegistUnderIndex = false;
            // Registration from the index is off and page-number mode is on. getAllPageNo supplies
            // the page count and getUrl the URL of each page.
            isUsePageNo = true;
        }

        @Override
        protected int getAllPageNo(Document doc) {
            // Reads the number before "ページ" in the LastPage element. A missing element or number
            // gives 0.
            int pageMax = 0;
            Element lastPage = doc.getElementById("LastPage");
            if (lastPage != null) {
                String matchString = StringUtil.getMatchString(lastPage.text(), "(\\d+)\\s*ページ");
                if (matchString != null) {
                    pageMax = Integer.valueOf(matchString);
                }
            }
            return pageMax;
        }

        /**
         * Keeps the target URL up to "/novel/<digits>" and appends "/page/<n>", whatever followed
         * in the stored URL.
         */
        @Override
        public String getUrl(int page) {
            // https://mecuru.jp/novel/xxxx/page/2
            return StringUtil.getMatchString(ft.url, "(.*/novel/\\d+)") + "/page/" + page;
        }

        /**
         * Returns without calling the inherited preExec. A URL without "novel/<digits>" returns
         * false; otherwise that number becomes fetch_condition.
         */
        @Override
        public boolean preExec() {
            // 全体管理番号取得
            String contentNumber = StringUtil.getMatchString(ft.url, "novel/(\\d+)");
            if (contentNumber == null) {
                return false; // 未対応形式を省く
            }
            ft.fetch_condition = contentNumber; // 引き継ぎ用番号保存
            return true;
        }
    }

    /**
     * otonaファミリー系シリーズ
     */
    static class OtonaNovel extends GetIndexGeneral {

        public OtonaNovel(String url, boolean isNew, boolean isAuto) {
            super(url, isNew, isAuto);
            // Page-number mode for the otona family. KannoNovel, MysteryNovel and BlNovel change
            // only where the page count is read, and DreamNovel changes nothing.
            isRegistUnderIndex = false;
            isUsePageNo = true;
        }

        /**
         * Reads the number after "[ページ数]" in the body text, so "[ページ数] 13" gives 13. No match
         * gives 0.
         */
        @Override
        protected int getAllPageNo(Document doc) {

            // [ページ数] 13
            String matchString = StringUtil.getMatchString(doc.body().text(), "\\[ページ数\\]\\s*(\\d+)");

            if (StringUtil.isEmpty(matchString)) {
                return 0;
            }

            return Integer.valueOf(matchString);
        }

        /**
         * Replaces the first "index" with "page" and inserts the page number after the first
         * "/digits/". For example, ".../index/55/" with page 3 becomes ".../page/55/3/".
         */
        @Override
        public String getUrl(int page) {
            // "index" を "page" にして番号の後にページ番号を付ける
            return ft.url.replaceFirst("index", "page")
                    .replaceFirst("(/\\d+/)", "$1" + page + "/");
        }

        /**
         * Chapter data is rebuilt with the KannoNovel analyser only when none exists or this run
         * added pages.
         */
        @Override
        protected void postExec(SQLiteDatabase db, Episode toc) {
            // 章データ解析
            if (!ft.containsChapterData() || newPageCount > 0) {
                List<EpisodeManager.ChapterData> list = EpisodeManager.analyzeChapterDataKannoNovel(db, ft, toc);
                EpisodeManager.setExtraDataAsChapterData(db, ft, list);
            }
        }

        @Override
        public boolean preExec() {
            // Normalises the target URL before use. "chapterlist" becomes "index", and a
            // "/digits/digits/" pair keeps only its first number, so ".../chapterlist/55/3/"
            // becomes ".../index/55/". fetch_condition stores "/55/" with its slashes. A URL
            // without such a number returns false, and the inherited preExec is not called.
            ft.url = ft.url.replaceAll("chapterlist", "index");
            ft.url = ft.url.replaceAll("(/\\d+/)\\d+/","$1"); // ページ指定を省く

            // 全体管理番号のみで判別する
            String contentNumber = StringUtil.getMatchString(ft.url, "(/\\d+/)");
            if (contentNumber == null) {
                return false; // 未対応形式を省く
            }
            ft.fetch_condition = contentNumber; // 引き継ぎ用番号保存
            return true;
        }
    }

    /**
     * Keeps OtonaNovel's URL handling and chapter analysis and reads the page count from a
     * different element.
     */
    static class KannoNovel extends OtonaNovel {
        public KannoNovel(String url, boolean isNew, boolean isAuto) {
            super(url, isNew, isAuto);
        }

        /**
         * Takes the first number in the first pagecount element. Without that element the count is
         * 0.
         */
        @Override
        protected int getAllPageNo(Document doc) {
            // [ページ数] 13 なし
            Element pageBox = doc.body().getElementsByClass("pagecount").first();
            if (pageBox == null) {
                return 0;
            }

            String matchString = StringUtil.getMatchString(pageBox.text(), "(\\d+)");
            return Integer.valueOf(matchString);
        }

        @Override
        protected void postExec(SQLiteDatabase db, Episode toc) {
            // 章データ解析
            if (!ft.containsChapterData() || newPageCount > 0) {
                List<EpisodeManager.ChapterData> list = EpisodeManager.analyzeChapterDataKannoNovel(db, ft, toc);
                EpisodeManager.setExtraDataAsChapterData(db, ft, list);
            }
        }
    }

    /**
     * Same as OtonaNovel except that the page count comes from the first number in the first
     * element with class pages.
     */
    static class MysteryNovel extends OtonaNovel {
        public MysteryNovel(String url, boolean isNew, boolean isAuto) {
            super(url, isNew, isAuto);
        }

        @Override
        protected int getAllPageNo(Document doc) {
            // [ページ数] 13 なし
            Element pageBox = doc.body().getElementsByClass("pages").first();
            if (pageBox == null) {
                return 0;
            }

            String matchString = StringUtil.getMatchString(pageBox.text(), "(\\d+)");
            return Integer.valueOf(matchString);
        }
    }

    /**
     * Same as OtonaNovel except that the page count comes from the first number in the first
     * element with class page.
     */
    static class BlNovel extends OtonaNovel {
        public BlNovel(String url, boolean isNew, boolean isAuto) {
            super(url, isNew, isAuto);
        }

        @Override
        protected int getAllPageNo(Document doc) {
            // [ページ数] 13 なし
            Element pageBox = doc.body().getElementsByClass("page").first();
            if (pageBox == null) {
                return 0;
            }

            String matchString = StringUtil.getMatchString(pageBox.text(), "(\\d+)");
            return Integer.valueOf(matchString);
        }
    }

    /**
     * Uses OtonaNovel unchanged. getGetter only needs a distinct class for its host.
     */
    static class DreamNovel extends OtonaNovel {
        public DreamNovel(String url, boolean isNew, boolean isAuto) {
            super(url, isNew, isAuto);
        }
    }

    /**
     * 野いちご
     */
    static class Noichigo extends GetIndexGeneral {

        public Noichigo(String url, boolean isNew, boolean isAuto) {
            super(url, isNew, isAuto);
            isRegistUnderIndex = false;
            // Page-number mode is on. novelId, set in preExec, feeds getUrl.
            isUsePageNo = true;
        }

        String novelId;

        @Override
        protected int getAllPageNo(Document doc) {
            // Takes the first number followed by "ページ" anywhere in the body text, so an earlier
            // unrelated match wins. No match gives 0.
            String info = doc.body().text();
            String maxPage = StringUtil.getMatchString(info, "(\\d+)ページ");

            if (StringUtil.isEmpty(maxPage)) {
                return 0;
            }

            return Integer.valueOf(maxPage);
        }

        /**
         * Builds the page URL from novelId and the page number. It relies on preExec having set
         * novelId first.
         */
        @Override
        public String getUrl(int page) {
            // https://www.no-ichigo.jp/book/xxxx/1
            return String.format("https://www.no-ichigo.jp/book/%s/%s", novelId, page);
        }

        @Override
        protected void postExec(SQLiteDatabase db, Episode toc) {
            // 章データ解析
            if (!ft.containsChapterData() || newPageCount > 0) {
                // Chapter data is rebuilt with the Novema analyser, the same one Novema uses.
                List<EpisodeManager.ChapterData> list = EpisodeManager.analyzeChapterDataNovema(db, ft, toc);
                EpisodeManager.setExtraDataAsChapterData(db, ft, list);
            }
        }

        @Override
        public boolean preExec() {

            // For "book_id" URLs the id is "n" plus the following segment, and the URL is
            // rewritten into the book form. Other URLs take the segment after "/book/". A
            // page-numbered URL such as ".../book/n123/4" is cut back to ".../book/n123". novelId
            // becomes fetch_condition, and true is returned without the inherited preExec.
            if (ft.url.contains("book_id")) {   // book_id形式のURLの場合
                novelId = "n" + StringUtil.getMatchString(ft.url, "/book_id/([^/]+)");
                ft.url = "https://www.no-ichigo.jp/book/" + novelId;

            } else {
                novelId = StringUtil.getMatchString(ft.url, "/book/([^/]+)");
            }
            if (StringUtil.matchString(ft.url, ".*/book/[^/]+/\\d+")) {   // ページ指定URLの場合は作品URLに変換
                ft.url = "https://www.no-ichigo.jp/book/" + novelId;
            }

            // 全体管理番号のみで判別する
            ft.fetch_condition = novelId;
            return true;
        }
    }

    /**
     * ノベマ
     */
    static class Novema extends GetIndexGeneral {

        public Novema(String url, boolean isNew, boolean isAuto) {
            super(url, isNew, isAuto);
            isRegistUnderIndex = false;
            // Page-number mode is on. novelId, set in preExec, feeds getUrl.
            isUsePageNo = true;
        }

        String novelId;

        @Override
        protected int getAllPageNo(Document doc) {
            // The page count is the first number before "ページ" in the text of the first bookInfo
            // element. No number gives 0.
            Element bookInfo = doc.getElementsByClass("bookInfo").first();
            String info = bookInfo.text();

            String maxPage = StringUtil.getMatchString(info, "(\\d+)ページ");

            if (StringUtil.isEmpty(maxPage)) {
                return 0;
            }

            return Integer.valueOf(maxPage);
        }

        /**
         * Builds the page URL from novelId and the page number, so preExec must have set novelId
         * first.
         */
        @Override
        public String getUrl(int page) {
            // https://novema.jp/book/xxxx/1
            return String.format("https://novema.jp/book/%s/%s", novelId, page);
        }

        @Override
        protected void postExec(SQLiteDatabase db, Episode toc) {
            // 章データ解析
            if (!ft.containsChapterData() || newPageCount > 0) {
                List<EpisodeManager.ChapterData> list = EpisodeManager.analyzeChapterDataNovema(db, ft, toc);
                EpisodeManager.setExtraDataAsChapterData(db, ft, list);
            }
        }

        @Override
        public boolean preExec() {
            // The id is the segment after "/book/", and a page-numbered URL is cut back to the
            // work URL. The id becomes fetch_condition, and true is returned without the inherited
            // preExec.
            novelId = StringUtil.getMatchString(ft.url, "/book/([^/]+)");

            if (StringUtil.matchString(ft.url, ".*/book/[^/]+/\\d+")) {   // ページ指定URLの場合は作品URLに変換
                ft.url = "https://novema.jp/book/" + novelId;
            }

            // 全体管理番号のみで判別する
            ft.fetch_condition = novelId;
            return true;
        }
    }


    private static class Silufenia extends GetIndexGeneral {
        public Silufenia(String url, boolean isNew, boolean isAuto) {
            super(url, isNew, isAuto);
            isRegistUnderIndex = false;
            // Registration from the index is off and checkLinkInTop is on. getLinkInTop supplies
            // the URLs to fetch.
            checkLinkInTop = true;
        }

        @Override
        protected List<String> getLinkInTop(Document doc) {

            // Among anchors whose href contains "html7", one containing "log=&" becomes lastUrl,
            // and a later one replaces an earlier one. The others are collected only while
            // existsCount is at most 1. The target URL itself is handled the same way. The list is
            // sorted as strings and lastUrl is appended at the end. For example, hrefs c, a, b
            // plus a log link give [a, b, c, log link]. String order puts "10" before "2".
            List<String> links = new ArrayList<>();
            Elements linkList = doc.getElementsByTag("a");
            String lastUrl = null;

            for (Element l : linkList) {
                String link = l.attr("href");

                if (link.contains("html7")) {
                    if (link.contains("log=&")) {
                        lastUrl = UrlFixUtil.combineUrl(domain, dir, link);
                    } else if (existsCount <= 1){
                        links.add( UrlFixUtil.combineUrl(domain, dir, link) );
                    }
                }
            }

            // 登録URL自体も対象にする
            if (ft.url.contains("log=&")) {
                lastUrl = ft.url;
            } else {
                if (existsCount <= 1) {
                    links.add(ft.url);
                }
            }

            Collections.sort(links);

            // 最新話が最後になるように
            if (lastUrl != null) {
                links.add(lastUrl);
            }

            return links;
        }

        /**
         * An empty postExec, so the inherited post-processing does not run for this getter.
         */
        @Override
        protected void postExec(SQLiteDatabase db, Episode toc) {
        }
    }

    static class AlicePlus extends GetIndexGeneral {

        public AlicePlus(String url, boolean isNew, boolean isAuto) {
            super(url, isNew, isAuto);
            isRegistUnderIndex = false;

            // Registration from the index is off. Index paging and sub-index queues are on, and
            // checkCancelUpdate can end an update early.
            needPagingAndSubIndex = true;
            needCancelUpdate = true;
        }

        int indexPage = 1;
        int subIndexPage = 1;

        @Override
        protected void addQueueIndex(Document doc, String url) {

            // A chapter_id on the current URL marks a sub-index page. Its page number then counts
            // as the sub-index page, and the index page resets to 1. An anchor without chapter_id
            // is queued for index paging when its page is beyond the current index page. An anchor
            // with chapter_id is queued as sub-index paging when beyond the current sub-index
            // page. Otherwise it is queued as a sub-index, but only from the main index. On index
            // page 2, a link with page=3 is queued and one with page=1 is not.
            String chatp = StringUtil.getUrlParameter(url, "chapter_id", null);
            int indexPageNow = Integer.valueOf(StringUtil.getUrlParameter(url, "page", "1"));

            // 今がサブインデックスの場合はそのページ番号を使う
            int subIndexPageNow = 1;
            if (chatp != null) {
                subIndexPageNow = indexPageNow;
                indexPageNow = 1; // リセット
            }

            Elements a = doc.getElementsByTag("a");

            for (Element link: a) {

                String href = link.attr("href");
                String cid = StringUtil.getUrlParameter(href, "chapter_id", null);
                String npg = StringUtil.getUrlParameter(href, "page", "1");

                if (StringUtil.isEmpty(cid)) { // 1 : indexのページング
                    int nowPage = Integer.valueOf(npg);
                    if (indexPageNow < nowPage) {
                        indexQueue.add(href);
                    }
                } else { // 2 : サブindex
                    int nowPage = Integer.valueOf(npg);
                    if (subIndexPageNow < nowPage) {
                        // 次のサブインデックスページ
                        subIndexPagingQueue.add(href);
                    } else {
                        if (chatp == null) { // 3 : indexページの場合のみサブインデックスを追加
                            subIndexQueue.add(href);
                        }
                    }
                }
            }
        }

        @Override
        protected boolean checkCancelUpdate(SQLiteDatabase db, Episode ep, Document data) throws NetworkErrorException {

            // 一番大きいEPNOを取得
            int epMax = 0;
            for (String url: existsUrlList) {
                String no = StringUtil.getMatchString(url, "/\\d+/(\\d+)/");
                if (!StringUtil.isEmpty(no)) {
                    int num = Integer.valueOf(no);
                    if (epMax < num) {
                        epMax = num;
                    }
                }
            }

            // 次のEPNOでfetch
            String mkUrl = ep.url.replaceAll("(/\\d+/)\\d+/", "$1" + (epMax + 1) + "/");

            // The update is cancelled (true) when the probe page shows the not-found text, or when
            // fetching throws FileNotFoundException or NoLoginException. Other exceptions are
            // rethrown unchanged, and a normal page returns false.
            try {
                String pageNext = Fetch.fetchPage(isAsync, mkUrl, userAgent, context);
                if (pageNext != null) {
                    if (pageNext.contains("ページが見つかりませんでした")) {
                        // これ以上DLするものが無い
                        return true;
                    }
                }
            } catch (Exception e) {
                if (e instanceof FileNotFoundException || e instanceof NoLoginException) {
                    return true;
                }
                throw sneakyThrow(e);
            }
            return false;
        }
    }


    /**
     * 自動登録系
     */
    private static class Lyze extends GetIndexGeneral {

        public Lyze(String url, boolean isNew, boolean isAuto) {
            super(url, isNew, isAuto);
            // Inherited paging is off and the queue strategy is on. The getter stops on new
            // episodes. The fields below keep track of skipped chapter indexes and the single
            // resume request.
            needPaging = false; // 自動次ページ対応はオフ
            isRegistUnderIndex = false;
            isQueueStrategy = true;
            stopIfDetectNewEpisode = true; // 改ページ小説
        }

        /**
         * Makes whenQueueEmpty queue the latest episode at most once per instance.
         */
        private boolean addLastNo = false;
        /**
         * Chapter-index URLs skipped so far. preExec fills it from the stored extra data and
         * checkLink adds to it, writing it back to the target's extra data.
         */
        private List<String> extraData = new ArrayList<>();

        @Override
        protected String getTitle(Element r) {
            return r.text();
        }

        @Override
        protected boolean checkLink(Link link, String linkUrl, String linkText, Document doc, SQLiteDatabase db) {

            // Applies only to chapter-index links ("Type=Chapter"). Every anchor in doc is
            // combined using linkText as the directory argument, as written. When one known URL is
            // a next link and another a back link by GetIndexNanos's tests, the index is recorded
            // as skipped and rejected. All other links are accepted.
            if (linkUrl.contains("Type=Chapter")) {
                Elements as = doc.getElementsByTag("a");
                boolean foundNext = false;
                boolean foundBack = false;
                for (Element a: as) {
                    String u = a.attr("href");
                    String next = UrlFixUtil.combineUrl(domain, linkText, u);

                    if (existsUrlList.contains(next)) {
                        if (GetIndexNanos.isNextLink(a)) {
                            foundNext = true;
                        } else if (GetIndexNanos.isBackLink(a)) {
                            foundBack = true;
                        }
                    }
                }

                // 前後とも登録済の目次はスキップして記録しておく
                if (foundNext && foundBack) {
                    extraData.add(linkUrl);
                    ft.getExtraData().skippedUrl = extraData;
                    return false;
                }
            }

            return true;
        }

        @Override
        protected Link fixLink(Link link, SQLiteDatabase db) {

            // Episodes deeper than level 1 are retitled from their URL, and each episode records
            // its link's depth. Chapter-index links and any link deeper than 1 get findLink. The
            // inherited fixLink is not called.
            if (link.ep != null) {
                if (link.depth > 1) {
                    link.ep.setTitle(getTitle(link.ep.url));
                }
                link.ep.depth = link.depth;
            }

            if (link.url.contains("Type=Chapter")) {
                // 目次
                link.findLink = true;
            }
            if (link.depth > 1) {
                link.findLink = true;
            }

            return link;
        }

        @Override
        protected void fixTitle(Episode ep) {
            // An empty title falls back to the episode number, so episode 12 is titled "12".
            if (StringUtil.isEmpty(ep.getTitle())) {
                ep.setTitle( String.valueOf(ep.no) );
            }
        }

        /**
         * Any link whose text contains "*前" is rejected; everything else is accepted without the
         * inherited check.
         */
        @Override
        protected boolean isRegistTargetCustom(String linkUrl, String linkText, Element a, boolean exists) {

            // 「*前」リンクは除外
            return !linkText.contains("*前");
        }

        @Override
        protected boolean whenQueueEmpty(SQLiteDatabase db) {

            // 更新時は最新話から次リンクをたどるためQueueに詰める(1回のみ)
            if (!isNew) {
                if (!addLastNo) {
                    addLastNo = true; // 以降、要求無し

                    Episode ep = Episode.findMaxNo(db, ft.id);
                    if (ep != null && ep.no > 0) {
                        if (ep.depth == 0) {
                            ep.depth = 2;
                        }
                        Link l = new Link(ep.url, null, ep.depth, true, null);
                        urlQueue.add(l);

                        return true;
                    }
                }
            }
            return false;
        }

        @Override
        public boolean preExec() {
            // fetch_condition becomes the part of the URL after ":/" up to "/book/<digits>/",
            // which starts with "//". Stored skipped URLs go into existsUrlList and extraData, so
            // checkLink's neighbour tests and the skip list carry over between runs. true is
            // returned without the inherited preExec.
            String u = StringUtil.getMatchString(ft.url, ":/(/.*/book/\\d+/)");
            if (u != null) {
                ft.fetch_condition = u;
            }

            List<String> skipped = ft.getExtraData().skippedUrl;
            if (skipped != null) {
                existsUrlList.addAll(skipped);
                extraData.addAll(skipped);
            }

            return true;
        }
    }


    static class SSTSokuho extends GetIndexGeneral {

        public SSTSokuho(String url, boolean isNew, boolean isAuto) {
            super(url, isNew, isAuto);
            // Paging is on and registration order is reversed. getNextPageUrl pages only the
            // works-list form of the URL.
            needPaging = true; // 次ページ対応
            reverseRegist = true;
        }

        private SQLiteDate getUpdateDate(Element target) {
            // Reads the text of target's grandparent, the element around the p in the sample, and
            // looks for "yyyy-MM-dd HH:mm:ss 更新". No match or a parse failure gives null. A new
            // SimpleDateFormat in the default time zone is built on each call.
            if (target == null) {
                return null;
            }

            /* html ドキュメント例
            <p>
                <a href=/read/xxxxx/>タイトル</a>
                <span>2022-03-29 14:17:04 更新</span><span>(1,536字)</span>
            </p>
            */

            Element pTag = target.parent();
            if (!pTag.hasParent()) {
                return null;
            }

            String u = pTag.parent().text();
            String time = StringUtil.getMatchString(u, "([0-9]{4}-[0-9]{2}-[0-9]{2} [0-9]{2}:[0-9]{2}:[0-9]{2}) 更新");
            if (time != null) {
                SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                try {
                    Date d = f.parse(time);
                    return SQLiteDate.valueOf(d);

                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        /**
         * A read episode adds one to the target's unread count. The episode is then marked unread
         * and unfetched, its page data cleared and its new date set, and it is saved through the
         * db field.
         */
        private void setForceUpdate(SQLiteDate d, Episode ret) {
            // 既読の場合は未読化で再取得
            if (ret.is_read == 1) {
                ft.unread++;
                Log.d("debug", "★更新時刻判定で未読件数+1");
            }
            ret.is_fetched = 0;
            ret.is_read = 0;
            ret.setPage_data(null);

            ret.setUpdateDate(d);
            ret.update(db);
        }

        @Override
        protected String getNextPageUrl(Document doc) {

            // 作品一覧ページ以外はページングしない
            if (!ft.url.contains("/user/works/")) {
                return null;
            }

            for (Element next: doc.getElementsByClass("next")) {

                if ("»".equals(next.text())) {
                    Element aLink = next.children().first();
                    if (aLink != null) {
                        return aLink.attr("href");
                    }
                }
            }

            return null;
        }

        @Override
        protected void setMetaFromHtml(Episode ep, Element root) {
            // The update date comes from the same "更新" text near root. A missing date leaves the
            // stored one unchanged.
            SQLiteDate d = getUpdateDate(root);
            if (d != null) {
                ep.setUpdateDate(SQLiteDate.valueOf(d));
            }
        }

        @Override
        protected boolean isForceRegistTargetCustom(String linkUrl, String linkTitle, Element a) {

            // 更新時刻が新しい話は再取得指定する
            SQLiteDate d = getUpdateDate(a);
            if (d != null) {

                Episode ret = Episode.findByUrl(db, ft.id, linkUrl);
                if (ret == null) {
                    return false; // 未登録の話は対象外
                }

                if (ret.getUpdateDate() != null) {
                    if (ret.getUpdateDate().getTime() < d.getTime()) {
                        setForceUpdate(d, ret);
                        Log.d("debug", "★更新時刻から判断して再取得指定1");
                        return true; // 再取得の最終状態
                    }
                } else {
                    if (new Date().getTime() - TimeUnit.HOURS.toMillis(24) <= d.getTime()) {
                        setForceUpdate(d, ret);
                        Log.d("debug", "★更新時刻から判断して再取得指定2");
                        return true; // 再取得の最終状態
                    } else {
                        ret.setUpdateDate(d);
                        ret.update(db);
                    }
                }
            }

            return false;
        }

        @Override
        protected void registAllLink(SQLiteDatabase db, Document doc, String url) {

            // urlが /read/ 以下の場合は省く
            if (url.contains("/read/")) {
                return ;
            }

            super.registAllLink(db, doc, url);
        }
    }


    private static class Novelba extends GetIndexGeneral {
        public Novelba(String url, boolean isNew, boolean isAuto) {
            super(url, isNew, isAuto);
        }

        @Override
        protected boolean isRegistTargetCustom(String target_url, String default_title, Element link, boolean exists) {

            // 上部のボタンリンク省く
            if (default_title.equals("最初から読む")) {
                return false;
            }

            if (default_title.equals("続きから読む")) {
                return false;
            }

            // URLで判定
            return target_url.contains("/episodes/");
        }


        @Override
        public boolean preExec() {

            // Returns without calling the inherited preExec. A URL without "works/<digits>"
            // returns false, and otherwise the work number becomes fetch_condition.
            String fetchKey = StringUtil.getMatchString( ft.url, "works/(\\d+)" );
            if (fetchKey == null) {
                return false; // 未対応形式を省く
            }
            ft.fetch_condition = fetchKey; // 作品番号で取得条件を固定

            return true;
        }

        @Override
        public void setTitle(Episode toc, String title) {
            // Everything from "更新日：" to the end of the title is dropped before the inherited
            // setTitle, so "Episode 3更新日：…" is stored as "Episode 3". This applies to every
            // setTitle call on this getter.
            super.setTitle(toc, title.replaceAll("更新日：.*", ""));
        }
    }


    private static class Longnovel extends GetIndexGeneral {
        public Longnovel(String url, boolean isNew, boolean isAuto) {
            super(url, isNew, isAuto);
        }

        // 更新日時取得
        private Date getUpdDt(Element root) {
            // The date is read from the text of root's next sibling element with TimeUtil's second
            // pattern. Empty text gives null.
            String s = root.nextElementSibling().text();
            if (!StringUtil.isEmpty(s)) {
                return TimeUtil.getDateFromString(s, TimeUtil.REG_2, TimeUtil.FORMAT_2);
            }

            return null;
        }

        @Override
        protected boolean isForceRegistTargetCustom(String target_url, String default_title, Element link) {
            // A known episode whose stored date is strictly before the page's date is marked
            // unread and unfetched, with the unread count raised if it had been read, then saved
            // and forced. Links without a date, unknown episodes and episodes without a stored
            // date return false.
            Date d = getUpdDt(link);
            if (d == null) {
                return false;
            }

            // 過去取得時間と比較
            Episode ep = Episode.findByUrl(db, ft.id, target_url);
            if (ep != null && ep.getUpdateDate() != null) {
                if (ep.getUpdateDate().before(d)) {

                    if (ep.is_read == 1) {
                        ft.unread++;
                    }
                    ep.setUpdateDate(d);
                    ep.is_read = 0;
                    ep.is_fetched = 0;
                    ep.update(db);
                    return true;
                }
            }

            return false;
        }


        @Override
        protected boolean isRegistTargetCustom(String target_url, String default_title, Element link, boolean exists) {

            // arrowクラスのリンクのみ対象
            if (link.hasClass("arrow")) {
                return true;
            }

            return false;
        }

        @Override
        protected void postExec(SQLiteDatabase db, Episode ep) {
            // 章データ解析
            if (!ft.containsChapterData() || newPageCount > 0) {
                // Chapter data is rebuilt with the LongNovel analyser only when none exists or
                // this run added pages.
                List<EpisodeManager.ChapterData> list = EpisodeManager.analyzeChapterDataLongNovel(db, ft, ep);
                EpisodeManager.setExtraDataAsChapterData(db, ft, list);
            }
        }

        @Override
        protected void setMetaFromHtml(Episode ep, Element root) {
            // Stores the sibling date, possibly null, and does not call the inherited
            // setMetaFromHtml.
            ep.setUpdateDate( getUpdDt(root) );
        }
    }


    private static class Novelism extends GetIndexGeneral {
        public Novelism(String url, boolean isNew, boolean isAuto) {
            super(url, isNew, isAuto);
            // Registration under the index is on. Only "/article/" links qualify.
            isRegistUnderIndex = true;
        }

        @Override
        protected String getNovelTitle(Document doc) {
            // meta[name=title]から抽出
            Node title = doc.getElementsByAttributeValue("name", "title").first();
            if (title != null) {
                return title.attr("content");
            }

            return super.getNovelTitle(doc);
        }

        /**
         * Only the first child element's text is used, which leaves out the surrounding details
         * inside the link.
         */
        @Override
        protected String getTitle(Element a) {
            // 周辺情報ありなタイトルをストリップ
            return a.child(0).text();
        }

        @Override
        protected boolean isRegistTargetCustom(String target_url, String default_title, Element link, boolean exists) {

            // Only URLs containing "/article/" qualify.
            if (target_url.contains("/article/")) {
                return true;
            }

            return false;
        }

        @Override
        protected void postExec(SQLiteDatabase db, Episode toc) {
            // 章データ解析
            if (!ft.containsChapterData() || newPageCount > 0) {
                // Chapter data is rebuilt with the Novelism analyser only when none exists or this
                // run added pages.
                List<EpisodeManager.ChapterData> list = EpisodeManager.analyzeChapterDataNovelism(db, ft, toc);
                EpisodeManager.setExtraDataAsChapterData(db, ft, list);
            }
        }

        @Override
        public boolean preExec() {
            // Pins fetch_condition to the full URL before the inherited preExec.
            ft.fetch_condition = ft.url; // URLで取得条件を固定

            return super.preExec();
        }

        @Override
        protected void setMetaFromHtml(Episode ep, Element root) {
            // The date is read from root's second child's second child with TimeUtil's fifth
            // pattern. The inherited setMetaFromHtml then runs as well.
            String msg = root.child(1).child(1).text();
            Date d = TimeUtil.getDateFromString(msg, TimeUtil.REG_5, TimeUtil.FORMAT_5);
            ep.setUpdateDate(d);
            super.setMetaFromHtml(ep, root);
        }
    }



    private static class Tinami extends GetIndexGeneral {
        public Tinami(String url, boolean isNew, boolean isAuto) {
            super(url, isNew, isAuto);
            // Registration under the index is on, with paging at 20 per page and reversed order.
            isRegistUnderIndex = true;

            needPaging = true;
            perPageEpisodes = 20;
            reverseRegist = true;
        }

        @Override
        protected String getNextPageUrl(Document doc) {
            // The last pager anchor's offset gives the last page as offset/20+1. An offset of 60
            // means page 4, so with nextPage at 5 paging ends. Except for author searches, paging
            // also stops after page 100. The result is that href with offset set to
            // (nextPage-1)*20, so page 3 uses offset 40, with the domain in front.
            Element pageBox = doc.getElementsByClass("pager").first();
            if (pageBox == null) {
                return null;
            }
            Node lastPage = pageBox.getElementsByTag("a").last();
            if (lastPage == null) {
                return null;
            }

            String u = lastPage.attr("href");
            String offsetRg = StringUtil.getUrlParameter(u, "offset", null);

            if (offsetRg == null) {
                return null;
            }

            // 最後のページを超えたら終わり
            int offset = Integer.parseInt(offsetRg);
            if (offset / perPageEpisodes + 1 < nextPage) {
                return null;
            }

            // 作者検索の場合以外はページ数に上限を入れる
            if (!ft.url.contains("prof_id") ) {
                if (nextPage > 100) {
                    return null;
                }
            }

            String out = StringUtil.fixUrlParameter(u, "offset", String.valueOf( (nextPage-1)* perPageEpisodes));
            nextPage++;
            return domain + out;
        }

        @Override
        protected String getTitle(Element r) {
            // Uses the link's full text, in place of the inherited title.
            return r.text();
        }

        /**
         * A link qualifies only when its URL contains "/view/" and it has a descendant with class
         * nv.
         */
        @Override
        protected boolean isRegistTargetCustom3(String linkUrl, String linkText, Element a) {

            // 話へのリンクには nvが必要
            return linkUrl.contains("/view/") && a.getElementsByClass("nv").size() > 0;
        }

        @Override
        protected void postGetIndex(Document doc, Episode model) {
            // After the inherited step, an empty title is filled from the page's title element
            // with the "TINAMI -" prefix removed, and copied to model.
            super.postGetIndex(doc, model);

            if (StringUtil.isEmpty(ft.getTitle())) {
                Element h1 = doc.getElementsByTag("title").first();
                if (h1 != null) {
                    ft.setInitTitle(h1.text().replaceAll("TINAMI -\\s*","").trim());
                    model.setTitle( ft.getTitle() );
                }
            }

        }

        @Override
        public boolean preExec() {
            // 作者プロフィールURLは作者検索URLに変換
            String id = StringUtil.getMatchString(ft.url, "tinami.com/creator/profile/(\\d+)");
            if (id != null) {
                ft.url = "http://www.tinami.com/search/list?prof_id=" + id;
            }

            // 種別を固定
            String url = StringUtil.deleteUrlParameter(ft.url, "type%5B%5D");
            ft.url = StringUtil.fixUrlParameter(url, "type%5B%5D", "4");

            // 一覧ページはPC版UAを使う
            if (!ft.url.contains("/view/")) {
                userAgent = DevelopUtil.getPcModeUA();
            }

            return super.preExec();
        }
    }


    private static class Fanbox extends GetIndexGeneral {
        public Fanbox(String url, boolean isNew, boolean isAuto) {
            super(url, isNew, isAuto);
            // Registration under the index is on, with reversed order.
            isRegistUnderIndex = true;
            reverseRegist = true;
        }

        @Override
        protected Elements getLinksForRegist(Document doc) {
            // For a single-post URL only the anchors inside the first article element are
            // candidates. Other pages use the inherited link set.
            if (ft.url.contains("/posts/")) {
                Element a = doc.getElementsByTag("article").first();
                if (a != null) {
                    return a.getElementsByTag("a");
                }
            }
            return super.getLinksForRegist(doc);
        }

        @Override
        protected String getNovelTitle(Document doc) {
            // Prefers analyzeFanboxTitle and falls back to the inherited title when it returns an
            // empty string.
            String s = GetIndexSelector.analyzeFanboxTitle(doc);
            if (StringUtil.isNotEmpty(s)) {
                return s;
            }
            return super.getNovelTitle(doc);
        }

        @Override
        protected String getTitle(Element r) {
            // 親要素の子要素からタイトルを探す
            Element parent = r.parent();
            // Checks every element child of the link's parent, the link included, in order. For
            // each one with text, it tries the second child of its first child. The first
            // non-empty text wins, trimmed. Missing children throw inside the try and are only
            // logged before the loop moves on. No match gives an empty string.
            for (Node p: parent.childNodes()) {
                if (p instanceof Element) {
                    Element div = (Element) p;
                    if (div.hasText()) {
                        try {
                            String h1 = div.child(0).child(1).text();
                            if (StringUtil.isNotEmpty(h1)) {
                                return h1.trim();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.d("fanbox", "title error");
                        }
                    }
                }
            }

            return "";
        }

        @Override
        protected boolean isRegistTargetCustom(String target_url, String default_title, Element link, boolean exists) {
            // 投稿へのリンクのみ対象
            if (target_url.contains("/posts/")) {
                return true;
            }
            return false;
        }

        /**
         * An empty override, so the inherited metadata step does not run.
         */
        @Override
        protected void setMetaFromHtml(Episode ep, Element root) {
            // メタ情報は設定しない
        }

        @Override
        protected void postExec(SQLiteDatabase db, Episode toc) {
            // 単一投稿のURLは自動更新しない
            if (ft.url.contains("/posts/")) {
                // A single-post target has updating turned off before the inherited postExec runs.
                ft.enable_update = 0;
            }

            super.postExec(db, toc);
        }

        @Override
        public boolean preExec() {
            return super.preExec();
        }
    }


    private static class PictBLand extends GetIndexGeneral {

        public PictBLand(String url, boolean isNew, boolean isAuto) {
            super(url, isNew, isAuto);
            // Registration under the index is on and stopIfDetectNewEpisode is on. preExec chooses
            // between index registration and next-link following.
            isRegistUnderIndex = true;
            stopIfDetectNewEpisode = true;
        }

        // 小説タイトルの取得方法
        private TargetType type = TargetType.OTHER;
        /**
         * AUTHOR is set only by preExec for author pages and makes getNovelTitle read the user
         * name first.
         */
        enum TargetType {
            AUTHOR, OTHER;
        }

        /**
         * 引き継ぎ種別に応じた「次へ」リンクを探す
         * N1 : 著者の次へ、N2 : シリーズの次へ
         */
        private Element getNextLink(Document doc) {
            // target_type "N1" follows the author's "次へ →" link and "N2" the series link, whose
            // text is "次へ" or which holds a chevron icon. Any other type returns null. Candidates
            // are detail links without "w=new" or "/javascript". Because "次へ →" is tested first,
            // an author link is never taken as a series link.
            boolean useAuthorNext;
            boolean useSeriesNext;
            if ("N1".equals(ft.target_type)) {
                useAuthorNext = true;
                useSeriesNext = false;
            } else if ("N2".equals(ft.target_type)) {
                useAuthorNext = false;
                useSeriesNext = true;
            } else {
                return null;
            }

            for (Element a : doc.getElementsByAttributeValueContaining("href", "/items/detail/")) {
                String linkUrl = a.attr("href");
                if (linkUrl.contains("/items/detail/") && !linkUrl.contains("w=new") && !linkUrl.contains("/javascript")) {
                    if ("次へ →".equals(a.text())) {
                        Log.d("debug", "著者の次へリンク");
                        if (useAuthorNext) {
                            return a;
                        }
                        continue;
                    }
                    if (!"次へ".equals(a.text()) && !a.html().contains("fa-chevron-right")) {
                        continue;
                    }
                    Log.d("debug", "シリーズの次へリンク");
                    if (useSeriesNext) {
                        return a;
                    }
                }
            }
            return null;
        }

        @Override
        protected void getAllNextLink(SQLiteDatabase db, Episode ep) {
            // With more than two known URLs, the walk restarts from the highest-numbered episode
            // and reloads its page. The loop stops at the first URL already in existsUrlList,
            // which also prevents cycles. Each URL is marked known before it is loaded. Each new
            // page becomes an episode with the next maxNo, flagged when it has its own next link,
            // and is inserted. A pause follows each request. The start episode is saved after the
            // loop.
            try {
                // 登録済が多い場合は最新話から再開
                if (existsUrlList.size() > 2) {
                    ep = Episode.findMaxNo(db, ft.id);
                    ep.setPage_data(NetworkUtil.loadUrl(ep.url, userAgent, context));
                }

                Element nextLink = getNextLink(Jsoup.parse(ep.getPage_data()));
                while (nextLink != null) {
                    String u = combineUrl(nextLink.attr("href"));
                    if (existsUrlList.contains(u)) {
                        break;
                    }
                    existsUrlList.add(u);

                    String pageData = NetworkUtil.loadUrl(u, userAgent, context);
                    Document doc = Jsoup.parse(pageData);

                    // 新しい話を作って保存
                    Episode nextEp = new Episode(ft.id, ++maxNo, u);
                    nextEp.setPage_data(pageData);

                    nextLink = getNextLink(doc);
                    if (nextLink != null) {
                        nextEp.is_link_found = 1;
                    }
                    insertEp(db, nextEp, nextLink);
                    if (ep.is_link_found == 0) {
                        ep.is_link_found = 1;
                    }
                    DevelopUtil.sleepAvoidAccessError(u);
                }
                ep.update(db);

            } catch (Exception e) {
                // Only the expected fetch errors are swallowed, and anything else is rethrown
                // unchanged. Episodes inserted before the failure are kept, but the start
                // episode's flag is not saved on this path.
                if (!isFetchError(e)) {
                    throw sneakyThrow(e);
                }
                e.printStackTrace();
            }
        }

        @Override
        protected Elements getLinksForRegist(Document doc) {
            // Every anchor is a candidate. isRegistTargetCustom does the filtering according to
            // the target URL form.
            return doc.getElementsByTag("a");
        }

        /**
         * 小説タイトル(作者ページの場合はユーザー名)取得
         */
        @Override
        protected String getNovelTitle(Document doc) {

            // 作者ページの場合は user-data 内の user-name
            if (type == TargetType.AUTHOR) {
                // For author pages the user-name inside user-data is tried first. After that come
                // the meta title, the first h2, the first title-class element and finally the
                // inherited title.
                Element u_data = doc.getElementsByClass("user-data").first();
                if (u_data != null) {
                    Element u_name = u_data.getElementsByClass("user-name").first();
                    if (u_name != null) {
                        return u_name.text();
                    }
                }
            }

            // head > meta[name=title]
            Node title = doc.getElementsByAttributeValue("name", "title").first();
            if (title != null) {
                return title.attr("content");
            }

            // 次にH2のテキスト
            Element h2 = doc.getElementsByTag("h2").first();
            if (h2 != null) {
                return h2.text();
            }

            Element titleP = doc.getElementsByClass("title").first();
            if (titleP != null) {
                return titleP.text();
            }

            return super.getNovelTitle(doc);
        }

        @Override
        protected String getTitle(Element a) {
            // The link's title attribute is preferred over its visible text.
            if (a.hasAttr("title")) {
                return a.attr("title");
            }
            return a.text();
        }

        @Override
        protected boolean isRegistTargetCustom(String linkUrl, String linkText, Element a, boolean exists) {

            // シリーズページの場合
            if (ft.url.contains("/series/")) {
                // Series pages and author pages accept detail links without "w=new". A work-detail
                // page registers nothing and only logs the next links it sees, so its episodes
                // come only from getAllNextLink.
                return linkUrl.contains("/items/detail/") && !linkUrl.contains("w=new");
            
            } else if (ft.url.contains("/items/detail/")) {

                if (linkUrl.contains("/items/detail/") && !linkUrl.contains("w=new") && !linkUrl.contains("/javascript")) {

                    if ("次へ →".equals(a.text())) {
                        Log.d("debug", "著者の次へリンク");
                    } else if ("次へ".equals(a.text())) {
                        Log.d("debug", "シリーズの次へリンク");
                    }
                }

                return false; // 作品ページからは登録しない

            } else {
                return linkUrl.contains("/items/detail/") && !linkUrl.contains("w=new");
            }
        }

        @Override
        protected void setMetaFromHtml(Episode ep, Element root) {
        }

        @Override
        public boolean preExec() {

            // URLで方針を決定
            if (ft.url.contains("/items/detail/")) {
                // A work-detail URL sets indexPageIsRead to false. With N1 or N2 it follows next
                // links, and otherwise a new single work has updating turned off. Series URLs keep
                // the defaults. Any other URL is treated as an author page, with reversed order
                // and the AUTHOR title source.
                indexPageIsRead = false;
                
                // 引き継ぎ種別で「次へ」リンクをたどるか決める
                if ("N1".equals(ft.target_type)) {
                    isFindNextLink = true; // 作者の次へ
                    Log.d("pictbl", "作者次");
                    
                } else if ("N2".equals(ft.target_type)) {
                    isFindNextLink = true; // シリーズの次へ
                    Log.d("pictbl", "シリーズ次");

                } else {
                    Log.d("pictbl", "指定");
                    
                    // 新規の場合は自動更新しない
                    if (isNew) {
                        ft.enable_update = 0;
                    }
                }

            } else if (ft.url.contains("/series/")) {
                Log.d("pictbl", "シリーズ");

            } else {
                // 作者ページ指定
                reverseRegist = true;
                Log.d("pictbl", "作者");
                type = TargetType.AUTHOR;
            }
            
            return super.preExec();
        }
    }


    static class MbBookNovel extends GetIndexGeneral {
        /**
         * Registration from the index is off and next-link following is on. getAllNextLink walks
         * both the next-link chain and the pagecnt chain.
         */
        public MbBookNovel(String url, boolean isNew, boolean isAuto) {
            super(url, isNew, isAuto);
            isRegistUnderIndex = false;
            isFindNextLink = true;
        }

        @Override
        protected void getAllNextLink(SQLiteDatabase db, Episode ep) {
            // With more than two known URLs, the walk starts from the highest-numbered episode, or
            // the one passed in when none is found, and reloads its page. It follows findNextLink
            // and inserts each page titled with its number. A second walk then starts from the
            // first "pagecnt=" anchor in that episode's page data. Only that first anchor is
            // followed, and the start episode is saved at the end.
            try {
                // 現在進行中の話を取得
                if (existsUrlList.size() > 2) {
                    Episode epNext = Episode.findMaxNo(db, ft.id);
                    if (epNext != null) {
                        ep = epNext;
                    }
                    String u = NetworkUtil.loadUrl(ep.url, userAgent, context);

                    // 今持ってる話データから次ページをfetch
                    ep.setPage_data(u);
                    u = findNextLink(db, Jsoup.parse(u), UrlFixUtil.getCurrentDir(ep.url));
                    while (u != null) {
                        String pageData = NetworkUtil.loadUrl(u, userAgent, context);

                        // 新しい話を作って保存
                        Episode nextEp = new Episode(ft.id, ++maxNo, u);
                        setTitle(nextEp, String.valueOf(nextEp.no));
                        nextEp.setPage_data(pageData);

                        // 次があるか判定
                        u = findNextLink(db, Jsoup.parse(pageData), UrlFixUtil.getCurrentDir(u));
                        if (u != null) {
                            nextEp.is_link_found = 1;
                        }

                        insertEp(db, nextEp, null);
                        if (ep.is_link_found == 0) {
                            ep.is_link_found = 1;
                        }
                    }
                }

                String pageData = ep.getPage_data();
                Document doc = Jsoup.parse( pageData );
                ep.setPage_data(pageData);

                Elements next = doc.getElementsByTag("a");
                for (Element a: next) {
                    final String linkUrl = a.attr("href");

                    // 次ページがある場合のみ処理
                    if (linkUrl.contains("pagecnt=")) {
                        String u = UrlFixUtil.combineUrl(domain, dir, linkUrl);
                        while (u != null) {
                            String pageData2 = NetworkUtil.loadUrl(u, userAgent, context);

                            // 新しい話を作って保存
                            Episode nextEp2 = new Episode(ft.id, ++maxNo, u);
                            setTitle(nextEp2, String.valueOf(nextEp2.no));
                            nextEp2.setPage_data(pageData2);

                            // 次があるか判定
                            u = findNextLink(db, Jsoup.parse(pageData2), UrlFixUtil.getCurrentDir(u));
                            if (u != null) {
                                nextEp2.is_link_found = 1;
                            }

                            insertEp(db, nextEp2, a);
                            if (ep.is_link_found == 0) {
                                ep.is_link_found = 1;
                            }
                        }
                        break; // 最初のページ送りリンクのみ処理
                    }
                }
                ep.update(db);

            } catch (Exception e) {
                // Only the expected fetch errors are swallowed, and anything else is rethrown
                // unchanged. Episodes inserted before the failure are kept, but the start episode
                // is not saved on this path.
                if (!isFetchError(e)) {
                    throw sneakyThrow(e);
                }
                e.printStackTrace();
            }
        }

        @Override
        public boolean preExec() {
            // ページ送りリンク
            ft.target_link = "次";

            if (ft.url.contains("book.xmbs.jp/detail.php")) {

                isUsePageNo = true;
                isUsePageNoInDoc = false;
            }

            return super.preExec();
        }
    }
}
