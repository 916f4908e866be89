/*
 * Extracts one episode from an Alphapolis page. It finds the body container, reads the optional
 * episode and chapter titles from their CSS classes, and writes the bold titles followed by the
 * converted body nodes into EpisodeData.text. It returns null when no body container exists, which
 * TategakiTextConverter.convert reports as failure.
 */
package com.solleto.novel.logic.tategaki;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;

import android.content.Context;
import android.util.Log;

import com.solleto.novel.db.FetchTarget;

public class AlphapolisConverter implements Converter{
    /**
     * Both substrings must appear, so pages on the host outside an episode path are not claimed.
     */
    public static boolean isTargetStatic(String url){
        return (url.contains("alphapolis.co.jp/") && url.contains("/episode/"));
    }
    @Override
    public boolean isTarget(String url) {
        return isTargetStatic(url);
    }

    @Override
    public boolean hasNameSetting() {
        return ConverterDefaults.hasNameSetting(this);
    }

    @Override
    public EpisodeData convert(Context context, Document doc, String url, FetchTarget ft) {
        // The id novelBoby is tried first and novelBody only as a fallback; with neither there is
        // nothing to convert.
        Node paragraph = doc.getElementById("novelBoby");
        if(paragraph == null){
            paragraph = doc.getElementById("novelBody");
        }
        if(paragraph == null){
            return null;
        }
        StringBuilder stringBuilder = new StringBuilder();
        EpisodeData episodeData = new EpisodeData();
        Element tag;
        tag = doc.getElementsByClass("text-body-story-title-text").first();
        if(tag!=null) {
            episodeData.episodeTitle = tag.text();
            Log.d("episodeTitle",episodeData.episodeTitle);
        }
        tag = doc.getElementsByClass("text-body-story-chapter-text").first();
        if(tag!=null){
            episodeData.chapterTitle = tag.text();
            Log.d("chapterTitle",episodeData.chapterTitle);
        }
        // Titles are written before the body so they lead the text; appendTitle skips any title
        // that is null or empty.
        TategakiTextConverter.appendTitle(stringBuilder, episodeData);
        TategakiTextConverter.appendNodes(stringBuilder, paragraph.childNodes());
        episodeData.text = stringBuilder.toString();
        return episodeData;
    }
}
