package com.solleto.novel.logic.tategaki;

import F5.f_2;
import F5.k_2;

import android.content.Context;
import android.util.Log;

import com.solleto.novel.db.FetchTarget;

/**
 * Supports two page layouts. convert tries the older keys first and falls back to convertV2.
 */
public class NarouConverter implements Converter{
    /**
     * Output order is foreword, new page, titles, body, then new page and postscript. Returns null
     * when the body or its text paragraph is missing.
     */
    private EpisodeData convertV2(Context context, f_2 doc, String url, FetchTarget ft){
        k_2 body;
        body = doc.O0("p-novel__body").b();
        if(body==null){
            Log.d("tate","データが見つからない");
            return null;
        }

        EpisodeData episodeData = new EpisodeData();
        StringBuilder stringBuilder = new StringBuilder();
        k_2 tag;
        tag = doc.O0("p-novel__text--preface").b();
        if(tag!=null){
            TategakiTextConverter.appendForewordOpen(stringBuilder);
            TategakiTextConverter.appendChildPTags(stringBuilder,tag.t0());
            TategakiTextConverter.appendForewordClose(stringBuilder);
            TategakiTextConverter.appendNewPage(stringBuilder);
        }
        k_2 subtitle = doc.O0("p-novel__subtitle").b();
        if(subtitle!=null){
            tag = subtitle.O0("p-novel__subtitle-chapter").b();
            if(tag!=null) {
                episodeData.chapterTitle = tag.H1();
                Log.d("chapterTitle",episodeData.chapterTitle);
            }
            tag = subtitle.O0("p-novel__subtitle-episode").b();
            if(tag!=null) {
                episodeData.episodeTitle = tag.H1();
            }
            Log.d("episodeTitle",episodeData.episodeTitle);
            TategakiTextConverter.appendTitle(stringBuilder, episodeData);
        }else{
            tag = doc.O0("p-novel__title").b();
            if(tag!=null) {
                episodeData.episodeTitle = tag.H1();
                Log.d("episodeTitle",episodeData.episodeTitle);
            }
            // Without a subtitle block, the chapter title comes from the fourth child (index 3) of
            // an announce entry that has at least four children and mentions 作者. A later match
            // overwrites an earlier one.
            for(k_2 element : doc.O0("c-announce")){
                if(element.u0()>=4) {
                    if(element.H1().contains("作者")) {
                        episodeData.chapterTitle = element.r0(3).H1();
                        Log.d("chapterTitle",episodeData.chapterTitle);
                    }
                }
            }
            TategakiTextConverter.appendTitle(stringBuilder, episodeData);

        }
        k_2 p = null;
        // The first entry that is neither preface nor afterword and passes the "p" check is used
        // as the body. Later ones are ignored.
        for(k_2 element : body.O0("p-novel__text")){
            // なぜか複数ヒットがある。-text--preface と -text--afterword
            if(element.U0("p-novel__text--preface")||element.U0("p-novel__text--afterword")) continue;
            if(element.F0().F1().equals("p")) {
                p = element;
                break;
            }
        }
        if(p==null) {
            Log.d("tate", "本文が見つからない");
            return null;
        }
        TategakiTextConverter.appendChildPTags(stringBuilder,p.t0());
        // Looked up in the whole document, not just inside the body.
        tag = doc.O0("p-novel__text--afterword").b();
        if(tag!=null){
            TategakiTextConverter.appendNewPage(stringBuilder);
            TategakiTextConverter.appendPostscriptOpen(stringBuilder);
            TategakiTextConverter.appendChildPTags(stringBuilder,tag.t0());
            TategakiTextConverter.appendPostscriptClose(stringBuilder);
        }
        episodeData.text = stringBuilder.toString();
        return episodeData;
    }
    public static boolean isTargetStatic(String url){
        return (url.contains("syosetu.com/"));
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
        // The presence of novel_honbun selects the older layout. Without it, convertV2 handles the
        // page.
        k_2 tag = doc.G0("novel_honbun");
        if(tag==null){
            return this.convertV2(context, doc, url, ft);
        }

        EpisodeData episodeData = new EpisodeData();
        StringBuilder stringBuilder = new StringBuilder();
        k_2 tag2 = doc.G0("novel_p");
        if(tag2!=null){
            TategakiTextConverter.appendForewordOpen(stringBuilder);
            TategakiTextConverter.appendChildPTags(stringBuilder,tag2.t0());
            TategakiTextConverter.appendForewordClose(stringBuilder);
            TategakiTextConverter.appendNewPage(stringBuilder);
        }
        k_2 subtitle = doc.O0("novel_subtitle").b();
        if(subtitle!=null){
            tag2 = subtitle.O0("chapter_title").b();
            if(tag2!=null) {
                episodeData.chapterTitle = tag2.H1();
                Log.d("chapterTitle",episodeData.chapterTitle);
            }
            // The episode title is taken from the subtitle node itself, while the chapter title
            // comes from its chapter_title child.
            episodeData.episodeTitle = subtitle.m1();
            Log.d("episodeTitle",episodeData.episodeTitle);
            TategakiTextConverter.appendTitle(stringBuilder, episodeData);
        }
        // The body is written after the titles even when no subtitle block exists.
        TategakiTextConverter.appendChildPTags(stringBuilder,tag.t0());
        tag = doc.G0("novel_a");
        if(tag!=null){
            TategakiTextConverter.appendNewPage(stringBuilder);
            TategakiTextConverter.appendPostscriptOpen(stringBuilder);
            TategakiTextConverter.appendChildPTags(stringBuilder,tag.t0());
            TategakiTextConverter.appendPostscriptClose(stringBuilder);
        }
        episodeData.text = stringBuilder.toString();
        return episodeData;
    }
}
