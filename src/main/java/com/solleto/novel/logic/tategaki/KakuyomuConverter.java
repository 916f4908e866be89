package com.solleto.novel.logic.tategaki;

import F5.f_2;
import F5.k_2;

import android.content.Context;
import android.util.Log;

import com.solleto.novel.db.FetchTarget;

/**
 * Matches any URL containing the site host. createInstance tests this before the other converters.
 */
public class KakuyomuConverter implements Converter{
    public static boolean isTargetStatic(String url){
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
    public EpisodeData convert(Context context, f_2 doc, String url, FetchTarget ft) {
        k_2 body;
        body = doc.O0("widget-episodeBody").b();
        // Without the episode body there is nothing to show, so null marks the page as not
        // converted.
        if(body==null) return null;

        StringBuilder stringBuilder = new StringBuilder();
        EpisodeData episodeData = new EpisodeData();
        k_2 tag;
        tag = doc.O0("widget-episodeTitle").b();
        if(tag!=null) {
            episodeData.episodeTitle = tag.H1();
            Log.d("episodeTitle",episodeData.episodeTitle);
        }
        tag = doc.O0("chapterTitle").b();
        if(tag!=null){
            episodeData.chapterTitle = tag.H1();
            Log.d("chapterTitle",episodeData.chapterTitle);
        }
        TategakiTextConverter.appendTitle(stringBuilder, episodeData);
        // Only p children of the body are written, after the titles.
        TategakiTextConverter.appendChildPTags(stringBuilder, body.t0());
        episodeData.text = stringBuilder.toString();
        return episodeData;
    }
}
