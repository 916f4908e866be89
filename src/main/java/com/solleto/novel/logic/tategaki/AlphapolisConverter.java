package com.solleto.novel.logic.tategaki;

import F5.f_2;
import F5.k_2;
import F5.p_2;

import android.content.Context;
import android.util.Log;

import com.solleto.novel.db.FetchTarget;

/**
 * Handles URLs containing both the site host and "/episode/".
 */
public class AlphapolisConverter implements Converter{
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
    public EpisodeData convert(Context context, f_2 doc, String url, FetchTarget ft) {
        // Both body keys are tried in this order. If neither yields a node, null is returned and
        // the page counts as not converted.
        p_2 paragraph = doc.G0("novelBoby");
        if(paragraph == null){
            paragraph = doc.G0("novelBody");
        }
        if(paragraph == null){
            return null;
        }
        StringBuilder stringBuilder = new StringBuilder();
        EpisodeData episodeData = new EpisodeData();
        k_2 tag;
        // Titles are optional. A missing one stays null and appendTitle skips it.
        tag = doc.O0("text-body-story-title-text").b();
        if(tag!=null) {
            episodeData.episodeTitle = tag.H1();
            Log.d("episodeTitle",episodeData.episodeTitle);
        }
        tag = doc.O0("text-body-story-chapter-text").b();
        if(tag!=null){
            episodeData.chapterTitle = tag.H1();
            Log.d("chapterTitle",episodeData.chapterTitle);
        }
        TategakiTextConverter.appendTitle(stringBuilder, episodeData);
        TategakiTextConverter.appendNodes(stringBuilder, paragraph.n());
        episodeData.text = stringBuilder.toString();
        return episodeData;
    }
}
