/*
 * Finds next-page candidate links on an episode page, acting as a SAX content handler. The
 * constructor takes the domain and directory from the current episode's URL, and takes the link
 * text to match from the fetch target. startElement resolves an accepted href into a pending
 * Episode whose parent is the current episode. The first characters event after that decides
 * whether to add it to linkList: it is added if its text contains the target link text, or, for
 * target type "2", if the text contains digits. The pending episode is then dropped. endElement on
 * any non-anchor element also drops it.
 */
package com.solleto.novel;

import android.app.Activity;
import android.util.Log;

import com.solleto.novel.db.Episode;
import com.solleto.novel.db.FetchTarget;
import com.solleto.novel.util.StringUtil;

import java.util.ArrayList;
import java.util.regex.Pattern;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.Locator;

//Judge nextpage link.
public class NextPageHandler implements ContentHandler {

	private static final int STATUS_A = 2;//A
	private static final int STATUS_TITLE = 1;//TITLE

    public Activity parentActivity;
	public ArrayList<Episode> linkList = new ArrayList<Episode>();
	private Episode episode = null;

	public String title;

    public FetchTarget target;
	private Episode currentep;
	private final String domainStr;
	private String currentStr;
	private int max_link;
	private String target_link;

	private int processStatus = 0;

	public NextPageHandler(FetchTarget argtarget, Episode argcurrentep) {
        target = argtarget;
		currentep = argcurrentep;

        final String targetUrl = currentep.url;
		int dirIndex = targetUrl.lastIndexOf("/");
		int domainIndex = targetUrl.indexOf("/",8);
		if(domainIndex < 0)
			domainIndex = targetUrl.length();
		domainStr = targetUrl.substring(0,domainIndex);
		currentStr = targetUrl.substring(0,dirIndex + 1);
		if(domainStr.length() > currentStr.length())
			currentStr = domainStr+"/";
		Log.println(Log.DEBUG,"httphandler","domainStr = " + domainStr + " / " + currentStr);

		target_link = target.target_link;
		max_link = target.max_link;
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		// Only the first text chunk after an anchor is judged, because the episode is cleared
		// right after. The link text match is case-insensitive containment. Under type "2", text
		// such as "Page 3" or text with full-width digits is kept.
		if(episode != null) {
			final String title = new String(ch, start, length);
			episode.setTitle(title);
			if( !StringUtil.isEmpty(target_link) && StringUtil.containsIgnoreCase( episode.getTitle(), target_link ) ) {
				linkList.add(episode);
			} else if( "2".equals( target.target_type ) && Pattern.compile("[0-9\uff10-\uff19]+").matcher(episode.getTitle()).find() ) {
				linkList.add(episode);
			}
			episode = null;
		}
		// Each chunk overwrites the title, so the last chunk inside a title element wins.
		if (processStatus == STATUS_TITLE) {
			title = new String(ch, start, length);
		}
	}

	@Override
	public void endDocument() {

	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		if (localName.equals("a")) {
			//the pending link is kept until its text arrives.
		} else {
			//clear the pending link
			episode = null;
			// An element that closes inside the anchor before any text, such as an empty image
			// tag, discards the pending link.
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

	private static final String siteArcadia = "www.mai-net.net";
	private static final String urlKeyOfArcadia = "&n=";

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) {
		if (localName.equals("a")) {
			processStatus = STATUS_A;
			String url = null, anchor = null;
			for (int i = 0; i < attributes.getLength(); i++) {
				String attribute_name = attributes.getLocalName(i);
				String attribute_value = attributes.getValue(i);
				if (attribute_name.equals("href")) {
					if(!NgUrlKicker.check(domainStr, attribute_value))
						continue;

					// Root-relative, "./" and bare relative hrefs are resolved; values starting
					// with "http" are left as they are.
					if(attribute_value.startsWith("/")) {
						attribute_value = domainStr + attribute_value;
					} else if(attribute_value.startsWith("./")) {
						attribute_value = currentStr + attribute_value.substring(2);
					} else if(!attribute_value.startsWith("http")) {
						attribute_value = currentStr + attribute_value;
					}

					//anchor string
					anchor = StringUtil.getAnchorFromUrl(attribute_value);
					url = StringUtil.getNormalizedUrl(attribute_value);
					url = url.replaceAll("/[^/]+/\\.\\./", "/");
					//pre registration
					episode = new Episode();
					episode.url = url;
					episode.anchor = anchor;
					episode.parent = currentep;
				} 
			}
		} else if(localName.equals("title")) {
			processStatus = STATUS_TITLE;
		} else {
			processStatus = 0;
		}
	}

}
