/*
 * Collects episode links and the page title from an index page, acting as a SAX content handler.
 * startElement checks each anchor's href with NgUrlKicker.check, resolves it against the fetch
 * target's domain and directory, and opens a pending Episode. characters appends anchor text to
 * that episode's title and also gathers the text inside title elements. endElement filters the
 * finished episode with NgUrlKicker.checkTitle, adds it to linkList, and then drops it. The
 * pending episode and processStatus are shared between callbacks, so events must arrive in
 * document order from a single parser.
 */
package com.solleto.novel;

import android.app.Activity;
import android.util.Log;

import com.solleto.novel.db.Episode;
import com.solleto.novel.db.FetchTarget;
import com.solleto.novel.util.StringUtil;
import com.solleto.novel.util.UrlFixUtil;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.Locator;

public class IndexPageHandler implements ContentHandler {

	/**
	 * Values for processStatus; 0 means the parser is inside neither a title nor an anchor.
	 */
	private static final int STATUS_TITLE = 1;//TITLE
	private static final int STATUS_A = 2;//A

	public Activity parentActivity;
    public ArrayList<Episode> linkList = new ArrayList<Episode>();
	private Episode episode = null;
	public String title = "";
    public FetchTarget target;
	/**
	 * Directory of the target URL, prefixed to relative hrefs.
	 */
	private String currentStr;
	private final String domainStr;
	private int processStatus = 0;

	public IndexPageHandler(FetchTarget argtarget) {
        target = argtarget;
        final String targetUrl = target.url;
		domainStr = UrlFixUtil.getDomain(targetUrl);
		currentStr = UrlFixUtil.getCurrentDir(targetUrl);
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		// Text can arrive in several chunks, and it only counts while an anchor is pending.
		// Non-empty chunks are joined with a space, so "Chapter" then "1" gives "Chapter 1". A
		// chunk that is empty after trimming leaves an existing title unchanged.
		if (episode != null) {
			String text = new String(ch, start, length).trim();
			String title = null;
			if(episode.getTitle() != null && !episode.getTitle().isEmpty() ) {
				title = episode.getTitle();
				if(text.length() > 0)
					title = title + " " + text;
			} else {
				title = text;
			}
			episode.setTitle(title);
		}
		// The local title above ends with its block, so this sets the field. Each chunk is
		// appended, and the status is cleared when the title tag closes.
		if (processStatus == STATUS_TITLE) {
			Log.d("DEBUG","indexPageHandler:2:" + new String(ch, start, length));
			title = title + new String(ch, start, length);
		}
	}

	@Override
	public void endDocument() {

	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		// Closing an anchor finishes the pending episode: it is kept only if checkTitle accepts
		// its text, and it is cleared either way so that later text is not attached to it.
		if (localName.equals("a")) {
			if(episode != null) {
				String url = episode.url;
				String title = episode.getTitle();
				if(NgUrlKicker.checkTitle(domainStr, url, title)) {
					episode.fixTitle(null);
					linkList.add(episode);
				}
				episode = null;
			}
		} else if (localName.equals("title")) {
			processStatus = 0;
		}
	}

	@Override
	public void endPrefixMapping(String prefix) {

	}

	@Override
	public void startPrefixMapping(String prefix, String uri) {

	}

	@Override
	public void ignorableWhitespace(char[] ch, int start, int length) {

	}

	@Override
	public void processingInstruction(String target, String data) {

	}

	@Override
	public void setDocumentLocator(Locator locator) {

	}

	@Override
	public void skippedEntity(String name) {

	}

	@Override
	public void startDocument() {

	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) {

		// Only an anchor with an accepted href opens a pending episode; any other non-title
		// element resets the status.
		if (localName.equals("a")) {
			processStatus = STATUS_A;
			String url = null, anchor = null;
			for (int i = 0; i < attributes.getLength(); i++) {
				String attribute_name = attributes.getLocalName(i);
				String attribute_value = attributes.getValue(i);

				if (attribute_name.equals("href")) {
					String url_bkup = attribute_value;
					// A rejected href is skipped, so no episode is created for that anchor.
					if(!NgUrlKicker.check(domainStr, url_bkup))
						continue;
					if(attribute_value.startsWith("//")) {
						if(domainStr.contains("https://"))
							attribute_value = "https:" + attribute_value;
						else
							attribute_value = "http:" + attribute_value;
					} else if (attribute_value.startsWith("/")) {
                        attribute_value = domainStr + attribute_value;
                    } else if(attribute_value.startsWith("./")) {
						attribute_value = currentStr + attribute_value.substring(2);
					} else if(attribute_value.startsWith("../")) {
						String currentStr_bk = currentStr;
						int lastIndex = currentStr_bk.lastIndexOf("/");
						if(lastIndex >= 0)
							currentStr_bk = currentStr_bk.substring(0, lastIndex);
						lastIndex = currentStr_bk.lastIndexOf("/");
						if(lastIndex >= 0)
							currentStr_bk = currentStr_bk.substring(0, lastIndex);
						attribute_value = currentStr_bk + attribute_value.substring(2);
					} else if(!attribute_value.startsWith("http")) {
						attribute_value = currentStr + attribute_value;
					}
					anchor = StringUtil.getAnchorFromUrl(attribute_value);
					url = StringUtil.getNormalizedUrl(attribute_value);
					//jumpable address
					episode = new Episode();
					episode.url = url;
					// The touch host is replaced with the www host of the same site, so both forms
					// produce one URL.
					if(url.contains("touch.pixiv.net")) {
						episode.url = url.replace("touch.pixiv.net", "www.pixiv.net");
					}
					episode.anchor = anchor;
				} 
			}
		} else if (localName.equals("title")) {
			processStatus = STATUS_TITLE;
		} else {
			processStatus = 0;
		}
	}
}
