/*
 * Builds the episode list for one target page on a site that pages through its chapters with an
 * offset parameter. getIndex normalises the URL to its chapter view and makes sure a first episode
 * exists. It fetches that page, and if the target has no title it derives one from the page. It
 * then calls registAllPages repeatedly, each time fetching the listing at the highest stored
 * episode number, and inserts each new "&p=" link as an episode. newPageCount and nextNo are
 * fields shared by the two methods, and both are advanced as pages are inserted.
 */
package com.solleto.novel.logic;

import org.jsoup.Jsoup;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.TextNode;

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
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import lombok.SneakyThrows;

public class GetIndexMpe implements GetIndexInterface {
	boolean isAsync = false;
	boolean isNew = false;
	String userAgent = null;
	Context context;
	public int existsCount = 0;
	int newPageCount = 0;
	int nextNo = 0;
	protected int result = -1;
	public GetIndexMpe(String userAgent, boolean isNew, boolean isAsync) {
		super();
		this.userAgent = userAgent;
		this.isAsync = isAsync;
		this.isNew = isNew;
	}
	@Override
	public boolean isStopIfDetectNewEpisode() {
		return false;
	}
	@Override
	public boolean hasError() {
		return false;
	}
	@Override
	public int getIndex(Context context, FetchTarget ft) throws NetworkErrorException, NoConnectionException, NoLoginException, FileNotFoundException {
		this.context = context;
		newPageCount = 0;
		SQLiteDatabase db = null;
		DatabaseHelper helper = DatabaseHelper.getInstance(context.getApplicationContext());
		try {
			db = helper.getWritableDatabase();
			String url = ft.url;
			// Example: "...viewPage?x=1&p=3&o=20" becomes "...viewChapter?x=1&o=0", so every run
			// starts from the chapter view at offset zero.
			url = url.replaceAll("viewPage", "viewChapter").replaceAll("&p=[0-9]+", "").replaceAll("&o=[0-9]+", "&o=0");
			ft.url = url;
			existsCount = (int) FetchTarget.countById(db, ft.id);
			ArrayList<Episode> epList = Episode.findAllEpisode(db, ft.id);
			// A target with no stored episodes gets its own URL as episode 0, marked read, so
			// epList.get(0) below always succeeds.
			if(epList.isEmpty()) {
				Episode episode = new Episode(ft.id, 0, ft.url);
				episode.setTitle(ft.getTitle());
				episode.is_read = 1;
				Episode.insert(db, episode);
				epList.add(episode);
			}
			// Includes the episode 0 just inserted when the list was empty.
			existsCount = epList.size();
			
			Episode ep = epList.get(0);
			ep.url = url;
			Fetch.fetchPage(isAsync, db, ep, userAgent, context);
			String html = ep.getPage_data();
			Document doc = Jsoup.parse(html);
			// 情報を取得
			if(StringUtil.isEmpty(ft.getTitle())) {
				// タイトル問題
				String subTitle = StringUtil.getMatchString(doc.body().html(), "<hr.*>\\s*(.*)\\s*[\r\n]+", 1);
				String subTitle2 = StringUtil.getMatchString(doc.body().html(), "<hr.*>\\s*(.*)\\s*[\r\n]+", 2);
				// A second piece that is itself a link is not title text, so it is dropped; the
				// non-empty pieces are then joined with one space.
				if (subTitle2 != null && subTitle2.contains("<a href")) {
					subTitle2 = null;
				}
				List<String> titles = new ArrayList<>();
				if(!StringUtil.isEmpty(subTitle)) {
					titles.add(subTitle);
				}
				if(!StringUtil.isEmpty(subTitle2)) {
					titles.add(subTitle2);
				}
				String title = "";
				for(String t : titles) {
					if(!StringUtil.isEmpty(title)) {
						title += " ";
					}
					title += t;
				}
				// <hr>にタイトルが入っていなかった場合
				if(StringUtil.isEmpty(title)) {
					title = doc.title();
				}
				// 最後まで<a href
				if(title.startsWith("<a href")) {
					for (TextNode at : doc.body().textNodes()) {
						String text = at.text();
						if(text != null) {
							text = text.trim();
							if(!text.isEmpty()) {
								title = text;
								break;
							}
						}
					}
				}
				ft.setInitTitle(title);
				ep.setTitle(title);
			}
			ft.getUrlPrefixCurrentDir();
			ft.fetch_condition = ft.getUrlPrefixDomain();
			// URLs already stored; registAllPages checks links against this set and adds to it, so
			// one URL is inserted at most once per run.
			Set<String> urlList = new HashSet<>();
			for(Episode saved : epList) {
				urlList.add(saved.url);
			}
			
			boolean isContinue = true;
			// Each pass starts from the current highest episode number. Example: if max no is 0,
			// the fetch uses &o=0 and inserts pages 1 to 10, so the next pass uses &o=10. The loop
			// ends on the first pass that inserts nothing.
			while(isContinue) {
				// 最後の番号を取得。
				Episode maxEp = Episode.findMaxNo(db, ft.id);
				int lastid = maxEp.no;
				nextNo = lastid + 1;
				isContinue = registAllPages(db, ft, lastid, url, urlList);
			}

			ep.update(db);
			ft.setPageCountAndUpdateDate(db, newPageCount);
			ft.update(db);

			result = 1;
			return newPageCount;
		} finally {
			// The helper is closed only when a database was actually opened.
			if(db != null)DatabaseHelper.closeInstance(helper);
		}
	}
	@Override
	public int getExistsCount() {
		return existsCount;
	}
	@SneakyThrows
	private boolean registAllPages(SQLiteDatabase db, FetchTarget ft, int max, String url, Set<String> urlList) throws NetworkErrorException, FileNotFoundException {
		boolean isNew = false;
		int pre = newPageCount;
		// Any existing offset is replaced by max, so the listing is requested starting at the last
		// stored number.
		url = url.replaceAll("&o=[0-9]+", "");
		url = url + "&o=" + max;
		Document doc = Jsoup.parse(Fetch.fetchPage(isAsync, url, userAgent, context));
		if(StringUtil.isEmpty(ft.getTitle())) {
			ft.setInitTitle(doc.title());
		}
		String prefix = ft.getUrlPrefixCurrentDir();
		for (Element link : doc.select("a")) {
			String s = link.attr("href");
			// Absolute links are kept as they are. Relative ones lose a leading "./" and get the
			// target's current-directory prefix.
			if(s.startsWith("http")) {
				
			} else {
				if(s.startsWith("./")) {
					s = s.substring(2);
				}
				s = prefix + s;
			}
			// Known, off-target and non-"&p=" links are skipped. Only new page links are inserted,
			// numbered from nextNo in the order they appear.
			if(urlList.contains(s)) {
			} else if(!ft.isTargetUrl(s)) {
			} else if(s.contains("&p=")) {
				Episode ep = new Episode(ft.id, nextNo++, s);
				ep.setTitle(link.text());
				Episode.insert(db, ep);
				newPageCount++;
				urlList.add(s);
			} else {
			}
		}
		// Returns true when this pass inserted at least one page, which tells getIndex to fetch
		// the next offset.
		if(pre == newPageCount) {
			isNew = false;
		} else {
			isNew = true;
		}
		return isNew;
	}
	@Override
	public int getUpdatedEpCount() {
		return GetIndexInterface.super.getUpdatedEpCount();
	}
	@Override
	public int getResult() {
		return result;
	}
}
