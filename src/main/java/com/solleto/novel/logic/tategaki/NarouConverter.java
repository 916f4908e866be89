/*
 * Converts a Narou (syosetu.com) episode page into EpisodeData for two page layouts. convert
 * handles the layout built on ids (novel_honbun, novel_p, novel_a) and passes any page without
 * novel_honbun to convertV2, which uses the p-novel__ class layout. Both paths build the text in
 * the same order. First comes an optional foreword in foreword tags, followed by a page break.
 * Then the bold titles and the body paragraphs follow, and last an optional page break and
 * postscript. Either path returns null when it cannot find its body.
 */
package com.solleto.novel.logic.tategaki;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

import android.content.Context;
import android.util.Log;

import com.solleto.novel.db.FetchTarget;

public class NarouConverter implements Converter{
    /**
     * Returns null when p-novel__body is missing or holds no usable text block.
     */
    private EpisodeData convertV2(Context context, Document doc, String url, FetchTarget ft){
        Element body;
        body = doc.getElementsByClass("p-novel__body").first();
        if(body==null){
            Log.d("tate","データが見つからない");
            return null;
        }

        EpisodeData episodeData = new EpisodeData();
        StringBuilder stringBuilder = new StringBuilder();
        Element tag;
        // The preface is searched for in the whole document and written before the titles,
        // followed by a page break.
        tag = doc.getElementsByClass("p-novel__text--preface").first();
        if(tag!=null){
            TategakiTextConverter.appendForewordOpen(stringBuilder);
            TategakiTextConverter.appendChildPTags(stringBuilder,tag.children());
            TategakiTextConverter.appendForewordClose(stringBuilder);
            TategakiTextConverter.appendNewPage(stringBuilder);
        }
        // With a subtitle block, the chapter and episode titles come from its two child classes;
        // without it, the page title becomes the episode title and the chapter title is searched
        // for in announce blocks.
        Element subtitle = doc.getElementsByClass("p-novel__subtitle").first();
        if(subtitle!=null){
            tag = subtitle.getElementsByClass("p-novel__subtitle-chapter").first();
            if(tag!=null) {
                episodeData.chapterTitle = tag.text();
                Log.d("chapterTitle",episodeData.chapterTitle);
            }
            tag = subtitle.getElementsByClass("p-novel__subtitle-episode").first();
            if(tag!=null) {
                episodeData.episodeTitle = tag.text();
            }
            Log.d("episodeTitle",episodeData.episodeTitle);
            TategakiTextConverter.appendTitle(stringBuilder, episodeData);
        }else{
            tag = doc.getElementsByClass("p-novel__title").first();
            if(tag!=null) {
                episodeData.episodeTitle = tag.text();
                Log.d("episodeTitle",episodeData.episodeTitle);
            }
            // Each c-announce with at least four children whose text contains 作者 overwrites
            // chapterTitle with its fourth child's text, so the last matching block wins.
            for(Element element : doc.getElementsByClass("c-announce")){
                if(element.childrenSize()>=4) {
                    if(element.text().contains("作者")) {
                        episodeData.chapterTitle = element.child(3).text();
                        Log.d("chapterTitle",episodeData.chapterTitle);
                    }
                }
            }
            TategakiTextConverter.appendTitle(stringBuilder, episodeData);

        }
        Element p = null;
        // This class also matches the preface and afterword blocks, which are skipped; the first
        // remaining block whose first child element is a p is taken as the body.
        for(Element element : body.getElementsByClass("p-novel__text")){
            // なぜか複数ヒットがある。-text--preface と -text--afterword
            if(element.hasClass("p-novel__text--preface")||element.hasClass("p-novel__text--afterword")) continue;
            if(element.firstElementChild().tagName().equals("p")) {
                p = element;
                break;
            }
        }
        // The result is null even if titles or a preface were already written to the builder.
        if(p==null) {
            Log.d("tate", "本文が見つからない");
            return null;
        }
        TategakiTextConverter.appendChildPTags(stringBuilder,p.children());
        // The afterword is looked up across the whole document, not only inside the body.
        tag = doc.getElementsByClass("p-novel__text--afterword").first();
        if(tag!=null){
            TategakiTextConverter.appendNewPage(stringBuilder);
            TategakiTextConverter.appendPostscriptOpen(stringBuilder);
            TategakiTextConverter.appendChildPTags(stringBuilder,tag.children());
            TategakiTextConverter.appendPostscriptClose(stringBuilder);
        }
        episodeData.text = stringBuilder.toString();
        return episodeData;
    }
    /**
     * Matches any syosetu.com URL, including pages that are not episodes.
     */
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
    public EpisodeData convert(Context context, Document doc, String url, FetchTarget ft) {
        // The presence of novel_honbun selects the id-based layout; every other page goes to
        // convertV2.
        Element tag = doc.getElementById("novel_honbun");
        if(tag==null){
            return this.convertV2(context, doc, url, ft);
        }

        EpisodeData episodeData = new EpisodeData();
        StringBuilder stringBuilder = new StringBuilder();
        Element tag2 = doc.getElementById("novel_p");
        if(tag2!=null){
            TategakiTextConverter.appendForewordOpen(stringBuilder);
            TategakiTextConverter.appendChildPTags(stringBuilder,tag2.children());
            TategakiTextConverter.appendForewordClose(stringBuilder);
            TategakiTextConverter.appendNewPage(stringBuilder);
        }
        // Titles are read and written only when novel_subtitle exists; otherwise the text goes
        // straight from the foreword to the body.
        Element subtitle = doc.getElementsByClass("novel_subtitle").first();
        if(subtitle!=null){
            tag2 = subtitle.getElementsByClass("chapter_title").first();
            if(tag2!=null) {
                episodeData.chapterTitle = tag2.text();
                Log.d("chapterTitle",episodeData.chapterTitle);
            }
            // ownText leaves out the nested chapter_title text, so the episode title does not
            // repeat the chapter name.
            episodeData.episodeTitle = subtitle.ownText();
            Log.d("episodeTitle",episodeData.episodeTitle);
            TategakiTextConverter.appendTitle(stringBuilder, episodeData);
        }
        TategakiTextConverter.appendChildPTags(stringBuilder,tag.children());
        tag = doc.getElementById("novel_a");
        if(tag!=null){
            TategakiTextConverter.appendNewPage(stringBuilder);
            TategakiTextConverter.appendPostscriptOpen(stringBuilder);
            TategakiTextConverter.appendChildPTags(stringBuilder,tag.children());
            TategakiTextConverter.appendPostscriptClose(stringBuilder);
        }
        episodeData.text = stringBuilder.toString();
        return episodeData;
    }
}
