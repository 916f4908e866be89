/*
 * Crawls a site by following links from a target's first episode and builds an EpisodeTree of menu
 * pages and body pages, storing each new in-target link as an episode. getIndex loads the stored
 * episodes into urlList, episodeMap and the tree, then calls findLink2. findLink2 fetches the
 * first unchecked menu node, then the first unchecked body node, through checkLink2, until none
 * remain or the run is cancelled. When the target had at most one stored episode, the episodes are
 * then renumbered in tree order. All URL sets are keyed by replaceHttp, so the http/https forms
 * and trailing-slash forms of a URL count as the same entry.
 */
package com.solleto.novel.logic;

import org.jsoup.Jsoup;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;

import android.accounts.NetworkErrorException;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.solleto.novel.data.EpisodeTree;
import com.solleto.novel.db.DatabaseHelper;
import com.solleto.novel.db.Episode;
import com.solleto.novel.db.FetchTarget;
import com.solleto.novel.exception.NoConnectionException;
import com.solleto.novel.exception.NoLoginException;
import com.solleto.novel.exception.NoRegistException;
import com.solleto.novel.util.DevelopUtil;
import com.solleto.novel.util.StringUtil;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import lombok.SneakyThrows;

public class GetIndexNanos extends ExtendableGetter implements GetIndexInterface {
	public int existsCount = 0;
	public int newPageCount = 0;
	String userAgent = null;
	boolean isAsync = false;
	private int nextNo = 0;
	/**
	 * Normalised URLs of pages already fetched in this run; checked before any fetch so that no
	 * page is visited twice.
	 */
	private Set<String> loopCheck;
	String dir;
	String domain;
	/**
	 * Normalised URLs already stored as episodes or attached as menu nodes; a link in this set is
	 * never inserted again.
	 */
	private Set<String> urlList;
	  /**
	   * True only when the target had one stored episode or none. findLink2 then rewrites the
	   * episode numbers to follow tree order.
	   */
	  private boolean isRegist = true;
	  private List<Episode> registWaiting = new ArrayList<>();
	  private EpisodeTree treeRoot = null;
	  /**
	   * Maps a normalised URL to its tree node, so that a later link to a known page can overwrite
	   * that episode's title.
	   */
	  private Map<String, EpisodeTree> episodeMap = new HashMap<>();
	public GetIndexNanos(String userAgent, boolean isNew, boolean isAsync) {
		super();
		this.userAgent = userAgent;
		this.isAsync = isAsync;
		this.isNew = isNew;
		stopIfDetectNewEpisode = true;
	}
	/**
	 * Link texts treated as navigation back to an index. They are compared after lowercasing, and
	 * isMatchWord allows whitespace and bracket characters around each word.
	 */
	private static final String backWord[] = new String[]{
		"back",
		"prev",
		"戻る",
		"モドル",
		"⇐",
		"←",
		"目次",
		"⇒目次へ",
		"mokuji",
		"index",
		"top",
		"トップページに戻る",
		"トップ",
		"トップへ",
		"とっぷ",
		"とっぷへ",
		"back to top",
		"←top",
		"main",
		"menu"
		};
	private static final String nextWord[] = new String[]{
		"next",
		"次＃",
		"次へ",
		"→",
		"⇒",
		"⇒●",
		};
	/**
	 * Stores the normalised form for checkLoop and the raw URL in the shared doneUrl set.
	 */
	private void addLoopCheck(String url) {
		loopCheck.add(replaceHttp(url));
		super.doneUrl.add(url);
	}
	private void addUrlList(String url) {
		urlList.add(replaceHttp(url));
	}
	/**
	 * Fetches one node's page, saves it on the node's episode, then scans its links to retitle
	 * known pages, attach menu pages and insert new pages. Every exit path marks the node checked,
	 * including a fetch failure or a cancel, so findLink2 never picks the same node again.
	 */
	private void checkLink2(SQLiteDatabase db, EpisodeTree ept) {
		String url = ept.getUrl();
		if(checkLoop(url)) {
			ept.setCheckedLink(true);
			return;
		}
		addLoopCheck(url);
		progress(url);
		if(isCanceled()) {
			ept.setCheckedLink(true);
			return;
		}
		String page = null;
		try {
			page = Fetch.fetchPage(isAsync, url, userAgent, context);
		} catch (NetworkErrorException | FileNotFoundException | NoConnectionException | NoLoginException e) {
			e.printStackTrace();
			ept.setCheckedLink(true);
			return;
		}
		Episode ep = ept.get();
		if(ep != null) {
			ep.setPage_data(page);
			ep.is_fetched = 1;
			// Episodes are inserted with no -1 and get the next sequence number when their page is
			// first fetched.
			if(ep.no == -1) {
				ep.no = nextNo;
				nextNo++;
			}
			ep.update(db);
		}
		Document doc = Jsoup.parse(page);
		for (Element link : doc.select("a")) {
			String linkUrl = link.attr("href");
			if(linkUrl.startsWith("http")) {
				
			} else if(linkUrl.length() < 3) {
				continue;
			} else {
				if(linkUrl.startsWith(".")) {
					linkUrl = linkUrl.substring(1);
				}
				if(linkUrl.startsWith("/")) {
					linkUrl = linkUrl.substring(1);
				}
				linkUrl = dir + linkUrl;
			}
			linkUrl = moveLastPage(linkUrl);
			if(checkLoop(linkUrl)) {
				continue;
			} else if(isBackLink(link)) {
			} else {
				boolean isSelected = isMenu(link, linkUrl);
				// A known page reached by a non-"next" link takes that link's text as its title.
				// isSelected is set only when the title changes, so that registWaitingList saves
				// it.
				if(checkUrlList(linkUrl) && !isNextLink(link)) {
					EpisodeTree ept2 = episodeMap.get(replaceHttp(linkUrl));
					if(ept2 != null) {
						Episode ep2 = ept2.get();
						if(ep2 != null) {
							String title = link.text();
							Log.d("nanos", "title overwrite : " + ep2.getTitle() + " -> " + title);
							if(!title.equals(ep2.getTitle())) {
								ep2.setTitle(title);
								ep2.isSelected = true;
							}
						}
					}
				}
				// Known URLs that isMenu accepts become children of this node. A stored episode is
				// reused when one exists for that URL.
				if(checkUrlList(linkUrl) && isMenu(link, linkUrl)) {
					Log.d("nanos", "isMenu : " + linkUrl);
					Episode epl = Episode.findByUrl(db, ft.id, linkUrl);
					if(epl != null) {
						ept.addChild(epl, false);
					} else {
						ept.addChild(linkUrl);
					}
					addUrlList(linkUrl);
				}
				if(checkUrlList(linkUrl)) {
					continue;
				} else if(!ft.isTargetUrl(linkUrl)) {
				} else if(linkUrl.contains("/dream")) {
				} else if(linkUrl.contains("/bookmark")) {
				} else if(url.contains("&p=") && linkUrl.contains("&p=") && Integer.parseInt(StringUtil.getMatchString(url, "&p=([0-9]+)")) > Integer.parseInt(StringUtil.getMatchString(linkUrl, "&p=([0-9]+)"))) {
				} else {
					Episode ep3 = new Episode(ft.id, -1, linkUrl);
					ep3.setTitle(link.text());
					ep3.is_link_found = 0;
					ep3.depth = ept.getDepth() + 1;
					if(checkUrlList(ep3.url)) {
					} else {
						Log.d("debug", "new ep ?");
						detectNewEpisode();
						Episode.insert(db, ep3);
						ep3.setPage_data(null);
						addUrlList(ep3.url);
						// The new node is registered in episodeMap so that later links can retitle
						// it, and it counts toward newPageCount.
						EpisodeTree ept3_ = ept.addChild(ep3, !isSelected);
						episodeMap.put(replaceHttp(ep3.url), ept3_);
						newPageCount++;
					}
				}
			}
		}
		// The HTML was saved by update above, so it is released from the in-memory episode once
		// scanning is done.
		ept.setCheckedLink(true);
		if(ep != null) {
			ep.setPage_data(null);
		}
	}
	/**
	 * Recursive variant of the link scan. It collects menu pages and new pages first, then visits
	 * each one through findLinkRecursive after the whole page has been scanned. A new episode here
	 * is numbered by the current size of urlList.
	 */
	private void checkLinks(SQLiteDatabase db, FetchTarget ft, ArrayList<Episode> epList, String nowLink, String prefix, Document doc, boolean isMainSite, EpisodeTree ept) throws NetworkErrorException, FileNotFoundException {
		List<EpisodeTree> linkPages = new ArrayList<>();
		for (Element link : doc.select("a")) {
			String linkStr = link.attr("href");
			if(linkStr.startsWith("http")) {
				
			} else if(linkStr.length() < 3) {
				continue;
			} else {
				if(linkStr.startsWith(".")) {
					linkStr = linkStr.substring(1);
				}
				if(linkStr.startsWith("/")) {
					linkStr = linkStr.substring(1);
				}
				linkStr = prefix + linkStr;
			}
			linkStr = moveLastPage(linkStr);
			if(isBackLink(link)) {
			} else if(checkUrlList(linkStr)) {
				if(isMenu(link, linkStr)) {
					Log.d("nanos", "isMenu : " + linkStr);
					Episode epl = Episode.findByUrl(db, ft.id, linkStr);
					if(epl != null) {
						linkPages.add(ept.addChild(epl, false));
					} else {
						linkPages.add(ept.addChild(linkStr));
					}
				}
			} else if(!ft.isTargetUrl(linkStr)) {
			} else if(linkStr.contains("/dream")) {
			} else if(linkStr.contains("/bookmark")) {
			} else if(nowLink.contains("&p=") && linkStr.contains("&p=") && Integer.parseInt(StringUtil.getMatchString(nowLink, "&p=([0-9]+)")) > Integer.parseInt(StringUtil.getMatchString(linkStr, "&p=([0-9]+)"))) {
			} else {
				Episode ep = new Episode(ft.id, -1, linkStr);
				ep.setTitle(link.text());
				ep.is_link_found = 0;
				ep.no = urlList.size();
				ep.depth = ept.getDepth() + 1;
				if(checkUrlList(ep.url)) {
				} else {
					Log.d("debug", "new ep ?");
					detectNewEpisode();
					Episode.insert(db, ep);
					ep.setPage_data(null);
					addUrlList(ep.url);
					EpisodeTree ept_ = ept.addChild(ep, true);
					episodeMap.put(replaceHttp(ep.url), ept_);
					newPageCount++;
					linkPages.add(ept_);
				}
			}
		}
		for(EpisodeTree ept2 : linkPages) {
			String url = ept2.getUrl();
			Log.d("nanos", "checkNextLater " + url);
			findLinkRecursive(db, ft, epList, url, prefix, ept2);
		}
	}
	private boolean checkLoop(String url) {
		return loopCheck.contains(replaceHttp(url));
	}
	private boolean checkUrlList(String url) {
		return urlList.contains(replaceHttp(url));
	}
	/**
	 * One checkLink2 call per loop pass, so newly added children are seen on the next pass. Menu
	 * nodes always come before body nodes.
	 */
	private void findLink2(SQLiteDatabase db, ArrayList<Episode> epList) {
		checkLink2(db, treeRoot);
		do {
			if(isCanceled()) {
				break;
			}
			EpisodeTree ept = treeRoot.getFirstUncheckedIndex();
			if(ept != null) {
				checkLink2(db, ept);
				continue;
			}
			ept = treeRoot.getFirstUncheckedHonbun();
			if(ept != null) {
				checkLink2(db, ept);
				continue;
			}
			// Walks the episodes in tree order, numbering them 1, 2, 3 and so on. Only episodes
			// whose number differs are updated.
			if(isRegist) {
				ept = treeRoot;
				int i=1;
				while((ept = ept.getNextEpisode()) != null) {
					Episode ep = ept.get();
					if(ep != null && ep.no != i) {
						ep.no = i;
						ep.update(db);
						Log.d("nanos", "fix no " + ep.url + " : " + ep.no);
					}
					i++;
				}
				break;
			}
			break;
		} while(true);
		return;
	}
	@SneakyThrows
	private void findLinkRecursive(SQLiteDatabase db, FetchTarget ft, ArrayList<Episode> epList, String nowPage, String prefix, EpisodeTree ept) throws NetworkErrorException, FileNotFoundException {
		if(checkLoop(nowPage)) {
			return;
		}
		addLoopCheck(nowPage);
		progress(nowPage);
		if(isCanceled()) {
			return;
		}
		String page = Fetch.fetchPage(isAsync, nowPage, userAgent, context);
		Episode ep = ept.get();
		if(ep != null) {
			ep.setPage_data(page);
			ep.is_fetched = 1;
			ep.update(db);
		}
		Document doc = Jsoup.parse(page);
		if(ft.url.equals(nowPage)) {
			if(DevelopUtil.isNoRegist(doc)) {
				throw new NoRegistException();
			}
		}
		if(StringUtil.isEmpty(ft.getTitle())) {
			ft.setInitTitle(doc.title());
		}
		boolean isMainSite = false;
		// A "/bookmark" link outside "/gen/bookmark", or an accesskey "#" link without "p=", marks
		// the page as a main-site page.
		for(Element link : doc.getElementsByAttributeValueContaining("href", "/bookmark")) {
			if(!link.attr("href").contains("/gen/bookmark")) {
				Log.d("nanos", "isHonbun " + link.attr("href"));
				isMainSite = true;
			}
		}
		Node link = doc.getElementsByAttributeValueContaining("accesskey", "#").first();
		if(link != null) {
			if(!link.attr("href").contains("p=")) {
				Log.d("nanos", "isHonbun2 " + link.attr("href"));
				isMainSite = true;
			}
		}
		checkLinks(db, ft, epList, nowPage, prefix, doc, isMainSite, ept);
		// When scanning found at most one URL and the target URL matches the nanos.jp directory
		// pattern, the same page is scanned again with isMainSite true.
		if(urlList.size() <= 1 && StringUtil.getMatchString(ft.url, "(.*/nanos\\.jp /[^/]+ ?/)") != null) {
			checkLinks(db, ft, epList, nowPage, prefix, doc, true, ept);
		}
	}
	/**
	 * A link counts as "back" when its accesskey is "*" or its lowercased text matches one of the
	 * backWord entries.
	 */
	public static boolean isBackLink(Element link) {
		String str = link.text().toLowerCase();
		if("*".equals(link.attr("accesskey"))) {
			Log.d("nanos", "accesskey *" + str);
			return true;
		}
		for(String word : backWord) {
			if(isMatchWord(str, word)) {
				Log.d("nanos", "back2 " + str);
				return true;
			}
		}
		return false;
	}
	private static boolean isMatchWord(String str, String word) {
		if(StringUtil.matchString(str, "[\\s\\t\\[\\]【】\\(\\)（）＜＞<>]*" + word + "[\\s\\t\\[\\]【】\\(\\)（）＜＞<>]*")) {
			return true;
		}
		return false;
	}
	/**
	 * Decided from the URL alone: a URL counts as a menu unless it matches a /novel/<n>/<n>/ or
	 * /page/<n>/ form.
	 */
	private boolean isMenu(Element linkStr, String str) {
		if(StringUtil.matchString(str, ".*/novel/\\d+/\\d+/")) {
			return false;
		} else if(StringUtil.matchString(str, ".*/page/\\d+/")) {
			return false;
		}
		return true;
	}
	/**
	 * Accesskey "#" or a nextWord text marks a forward link. checkLink2 does not retitle known
	 * pages from such links.
	 */
	public static boolean isNextLink(Element link) {
		if("#".equals(link.attr("accesskey"))) {
			return true;
		}
		String str = link.text().toLowerCase();
		for(String word : nextWord) {
			if(isMatchWord(str, word)) {
				Log.d("nanos", "next2 " + str);
				return true;
			}
		}
		return false;
	}
  /**
   * Walks the tree in episode order and saves only the episodes that checkLink2 retitled.
   */
  private void registWaitingList(SQLiteDatabase db, ArrayList<Episode> epList) {
	  registWaiting.clear();
    Episode ep;
    EpisodeTree ept = treeRoot;
    while(ept != null) {
      ep = ept.get();
      if(ep != null && ep.isSelected) {
          ep.update(db);
      }
      ept = ept.getNextEpisode();
    }
  }
	private String replaceHttp(String url) {
		if(url.contains("http://")) {
			url = url.replaceAll("http://", "https://");
		}
		if(url.endsWith("/")) {
			url = url.substring(0, url.length()-1);
		}
		return url;
	}
	@Override
	public int getExistsCount() {
		return existsCount;
	}

	/**
	 * Resets the per-run visit sets, then may return 0 before any database work when the
	 * superclass decides not to start. Otherwise it builds the tree, crawls with findLink2, saves
	 * changed titles, fixes up the title and saves the page count. The finally block clears
	 * progress and closes the helper.
	 */
	@Override
	public int getIndex(Context context, FetchTarget ft) {
		this.context = context;
		this.ft = ft;
		this.loopCheck = new HashSet<>();
		super.doneUrl = new HashSet<>();
		if(super.dontStartUpdateCheck()) {
			Log.d("stop", "stop check END");
			return 0;
		}
		SQLiteDatabase db = null;
		DatabaseHelper helper = DatabaseHelper.getInstance(context.getApplicationContext());
		try {
			db = helper.getWritableDatabase();
			String url = ft.url;
			if(isNew) {
				// 新規登録時は fetch_condition を作品のディレクトリに合わせる。
				ft.url = url;
				ft.fetch_condition = ft.getUrlPrefixCurrentDir();
				// For new targets, fetch_condition is narrowed to the directory up to /novel/<id>/
				// when a numeric segment follows it. It is narrowed again to the part after "//"
				// up to the first path segment under the nanos.jp host.
				String fetchCondition = StringUtil.getMatchString(ft.fetch_condition, "(^.*/novel/\\d+/)\\d+/");
				if(fetchCondition != null) {
					ft.fetch_condition = fetchCondition;
				}
				fetchCondition = StringUtil.getMatchString(ft.fetch_condition, "//(.*nanos.jp/.*?/)");
				if(fetchCondition != null) {
					ft.fetch_condition = fetchCondition;
				}
			}
			domain = ft.getUrlPrefixDomain();
			ArrayList<Episode> epList = Episode.findAllEpisode(db, ft.id);
			if(epList.isEmpty()) {
				Episode ep = new Episode(ft.id, 0, ft.url);
				ep.setTitle(ft.getTitle());
				ep.is_read = 1;
				Episode.insert(db, ep);
				epList.add(ep);
				if(StringUtil.isEmpty(ft.getTitle())) {
					ft.setInitTitle(ep.getTitle());
				}
			}
			existsCount = epList.size();
			// Stored episodes already use numbers below the list size, so newly fetched pages
			// continue from there.
			nextNo = epList.size();
			if(existsCount > 1) {
				isRegist = false;
			} else {
				isRegist = true;
			}
			loadCheckedPageList();
			Episode ep = epList.get(0);
			treeRoot = new EpisodeTree(null, ep, true);
			treeRoot.setUrl(moveLastPage(ep.url));
			dir = ft.getUrlPrefixDomain() + "/";
			urlList = new HashSet<>();
			for(Episode episode : epList) {
				addUrlList(episode.url);
				// Episode 0 is the root. Every other stored episode is attached as an
				// already-checked child, so it is not fetched again, but its links can still
				// retitle it.
				if(episode.no != 0) {
					EpisodeTree ept = treeRoot.addChild(episode, false);
					ept.setCheckedLink(true);
					episodeMap.put(replaceHttp(episode.url), ept);
				}
			}
			findLink2(db, epList);
			registWaitingList(db, epList);
			// タイトル問題
			// なにも取れない場合、1話目を根拠に設定。
			if(StringUtil.isEmpty(ep.getTitle()) && StringUtil.isEmpty(ft.getTitle())) {
				String html = ep.getPage_data();
				if(html == null) {
					ep.loadPageData(db);
					html = ep.getPage_data();
				}
				Document doc = Jsoup.parse(html == null ? "" : html);
				String title = doc.title().replaceFirst(" \\| ナノ$", "");
				ep.setTitle(title);
				ep.update(db);
				if(StringUtil.isEmpty(ft.getTitle())) {
					ft.setInitTitle(ep.getTitle());
				}
			} else if(StringUtil.isNotEmpty(ft.getTitle()) && StringUtil.isEmpty(ep.getTitle())) {
				ep.setTitle(ft.getTitle());
				ep.update(db);
			} else if(StringUtil.isEmpty(ft.getTitle()) && StringUtil.isNotEmpty(ep.getTitle())) {
				ft.setInitTitle(ep.getTitle());
			}

			createCheckedPageList();
			
			ft.setPageCountAndUpdateDate(db, newPageCount);
			ft.update(db);
			
			completeUpdate();
			return newPageCount;
		} finally {
			progress(null);
			if(db != null)DatabaseHelper.closeInstance(helper);
		}
	}

}
