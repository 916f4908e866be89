package com.solleto.novel.util;

import com.solleto.novel.logic.GetIndexSelector;

import org.jsoup.nodes.Document;

/**
 * Episode titles for sites whose page title is not the episode's title. They are taken from the
 * page itself: for pixiv from its preload data, for fanbox from the post heading.
 */
public class EpisodeTitleSetter {
    private static EpisodeTitleSetter instance;

    public static synchronized EpisodeTitleSetter getInstance() {
        if (instance == null) {
            instance = new EpisodeTitleSetter();
        }
        return instance;
    }

    /**
     * currentTitle is the title known so far ("" if none). A pixiv title is always replaced; a
     * fanbox post gets one only when it has none.
     */
    public boolean isTarget(String url, String currentTitle) {
        if (url == null) {
            return false;
        }
        if (url.contains("pixiv.net")) {
            return true;
        }
        return url.contains("fanbox.cc") && url.contains("/posts/") && StringUtil.isEmpty(currentTitle);
    }

    /**
     * meta is the pixiv preload data of the page, null for other sites. Returns null when the page
     * has no title to give.
     */
    public String getTitle(String url, Document doc, NetworkUtil.PixivMetaData meta) {
        if (url.contains("pixiv.net")) {
            return meta != null ? meta.title : null;
        }
        if (url.contains("fanbox.cc")) {
            return GetIndexSelector.analyzeFanboxTitle(doc);
        }
        return null;
    }
}
