/*
 * Extracts one episode from a Kakuyomu page. It locates the widget-episodeBody container, reads
 * the optional episode and chapter titles, and writes the bold titles followed by the text of the
 * container's direct p children. It returns null when the page has no body container.
 */
package com.solleto.novel.logic.tategaki;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

import android.content.Context;
import android.util.Log;

import com.solleto.novel.db.FetchTarget;

public class KakuyomuConverter implements Converter{
    public static boolean isTargetStatic(String url){
        // Matches any URL containing the host; createInstance runs this check first, so it wins
        // over the other converters.
        return (url.contains("kakuyomu.jp/"));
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
        Element body;
        body = doc.getElementsByClass("widget-episodeBody").first();
        if(body==null) return null;

        StringBuilder stringBuilder = new StringBuilder();
        EpisodeData episodeData = new EpisodeData();
        Element tag;
        tag = doc.getElementsByClass("widget-episodeTitle").first();
        if(tag!=null) {
            episodeData.episodeTitle = tag.text();
            Log.d("episodeTitle",episodeData.episodeTitle);
        }
        tag = doc.getElementsByClass("chapterTitle").first();
        if(tag!=null){
            episodeData.chapterTitle = tag.text();
            Log.d("chapterTitle",episodeData.chapterTitle);
        }
        TategakiTextConverter.appendTitle(stringBuilder, episodeData);
        // Only direct p children are written; appendChildPTags drops any other child element of
        // the body.
        TategakiTextConverter.appendChildPTags(stringBuilder, body.children());
        episodeData.text = stringBuilder.toString();
        return episodeData;
    }
}
