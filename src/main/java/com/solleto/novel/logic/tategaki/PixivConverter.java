/*
 * Converts a pixiv novel page whose content comes from preloaded metadata rather than from visible
 * markup. NetworkUtil fetches the metadata and HtmlEditUtils reduces it to a key/value map. The
 * map is written in order: the description as a foreword with a page break, then the bold titles,
 * the author, tag and date lines, and last the body filtered through a tag allowlist. The metadata
 * object stays in a public field so TategakiTextConverter.parseTitleByHtmlEditUtil can reuse it
 * after convert.
 */
package com.solleto.novel.logic.tategaki;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

import org.jsoup.safety.Safelist;

import android.content.Context;
import android.util.Log;

import com.solleto.novel.PreferenceValues;
import com.solleto.novel.db.FetchTarget;
import com.solleto.novel.util.HtmlEditUtils;
import com.solleto.novel.util.NetworkUtil;

import java.util.Map;

public class PixivConverter implements Converter {
    /**
     * Requires pixiv.net and the substring show anywhere in the URL.
     */
    public static boolean isTargetStatic(String url) {
        return (url.contains("pixiv.net/") && url.contains("show"));
    }

    /**
     * Only these element names survive Jsoup.clean, and appendNode handles each of them; href, alt
     * and src are the only attributes kept.
     */
    private Safelist makeSafelist() {
        Safelist allowlist = new Safelist();
        // 許可するタグ
        allowlist.addTags("div", "span", "p", "ruby", "rb", "rt", "em", "a", "img", "br", "wnr_newpage", "figure",
                "h1", "h2", "h3", "h4");
        // 全タグで許可する属性
        allowlist.addAttributes(":all", "href", "alt", "src");
        return allowlist;
    }

    @Override
    public boolean isTarget(String url) {
        return isTargetStatic(url);
    }

    /**
     * Set only by a convert call that got metadata; an early null return leaves the previous
     * value.
     */
    boolean hasNameSetting = false;

    @Override
    public boolean hasNameSetting() {
        return hasNameSetting;
    }

    /**
     * Holds the metadata from the most recent convert, or null when fetching returned nothing;
     * parseTitleByHtmlEditUtil reads it and then clears it.
     */
    public NetworkUtil.PixivMetaData metaPreloadData=null;

    @Override
    public EpisodeData convert(Context context, Document doc, String url, FetchTarget ft) {
        metaPreloadData = NetworkUtil.getPixivMetaPreloadData(doc, url);
        if (metaPreloadData == null) return null;
        EpisodeData episodeData = new EpisodeData();
        StringBuilder stringBuilder = new StringBuilder();
        PreferenceValues preferenceValues = PreferenceValues.getInstance(context);
        // Every key below is optional; an absent key leaves its EpisodeData field null, and
        // appendTitle and appendPageInfo skip it.
        Map<String, String> pixivMeta = HtmlEditUtils.parsePixivMeta(metaPreloadData, preferenceValues, ft);
        hasNameSetting = metaPreloadData.isReplaceable;
        if (pixivMeta.containsKey("description")) {
            String summary = pixivMeta.get("description");
            // The description is parsed as an HTML fragment so that its markup goes through
            // appendNode rather than being written as raw text.
            Element description = org.jsoup.Jsoup.parseBodyFragment(summary).body();
            TategakiTextConverter.appendForewordOpen(stringBuilder);
            TategakiTextConverter.appendElementHasTextWithBr(stringBuilder, description);
            TategakiTextConverter.appendForewordClose(stringBuilder);
            TategakiTextConverter.appendNewPage(stringBuilder);
        }
        if (pixivMeta.containsKey("title")) {
            episodeData.episodeTitle = pixivMeta.get("title");
            Log.d("episodeTitle", episodeData.episodeTitle);
        }
        if (pixivMeta.containsKey("series_title")) {
            episodeData.chapterTitle = pixivMeta.get("series_title");
            Log.d("chapterTitle", episodeData.chapterTitle);
        }
        if (pixivMeta.containsKey("user_name")) {
            episodeData.author = pixivMeta.get("user_name");
            Log.d("author", episodeData.author);
        }
        if (pixivMeta.containsKey("tags")) {
            episodeData.tags = pixivMeta.get("tags");
            Log.d("tags", episodeData.tags);
        }
        if (pixivMeta.containsKey("update_date")) {
            episodeData.update_date = pixivMeta.get("update_date");
            Log.d("update_date", episodeData.update_date);
        }
        TategakiTextConverter.appendTitle(stringBuilder, episodeData);
        TategakiTextConverter.appendPageInfo(stringBuilder, episodeData);
        String body = pixivMeta.get("body");
        // A missing body still yields null after the header fields have been set.
        if (body == null) return null;
        // いったんallowlist safelistを使わずに情報個所のみを抽出して、
        // そのbody部分を指定のsafelistでクリーニング(取捨選択)する処理を行う。
        String cleaned = org.jsoup.Jsoup.clean(body, makeSafelist());
        // The cleaned string is parsed again so that appendNodes walks only allowlisted elements.
        Document bodyParsed = org.jsoup.Jsoup.parseBodyFragment(cleaned);
        TategakiTextConverter.appendNodes(stringBuilder, bodyParsed.body().childNodes());
        episodeData.text = stringBuilder.toString();
        return episodeData;
    }
}
