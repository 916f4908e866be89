/*
 * Turns a fetched novel page into markup for vertical text. It picks a site-specific Converter
 * from the URL and supplies the static append helpers that every converter writes with. Callers
 * create an instance with createInstance, give it the page through setHtml, call convert, and then
 * read getEpisodeData, hasNameSetting or parseTitleByHtmlEditUtil. The helpers emit a small set of
 * tags (b, ruby, a, img, np, foreword, postscript) and escape angle brackets in text. The static
 * ignoreNextBr and isDebug are shared by all instances: appendImage sets ignoreNextBr,
 * appendChildPTags consumes it, and init resets it when each conversion starts.
 */
package com.solleto.novel.logic.tategaki;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;
import org.jsoup.nodes.TextNode;

import org.jsoup.select.Elements;

import android.content.Context;
import android.util.Log;

import com.solleto.novel.db.FetchTarget;
import com.solleto.novel.util.DevelopUtil;
import com.solleto.novel.util.EpisodeTitleSetter;
import com.solleto.novel.util.NetworkUtil;
import com.solleto.novel.util.StringUtil;

import java.util.List;

public class TategakiTextConverter {
    /**
     * Site-specific strategy chosen by createInstance; convert delegates to it.
     */
    Converter converter;
    /**
     * Null until convert runs, and null again after a convert that fails.
     */
    EpisodeData episodeData;
    String url;
    Document doc;
    FetchTarget ft;
    private static final String TAG = "TategakiTextConverter";

    /**
     * Must be called before convert, which reads doc, url and ft; the whole page is parsed here.
     */
    public void setHtml(String html, String url, FetchTarget ft) {
        this.html = html;
        this.doc = org.jsoup.Jsoup.parse(html);
        this.url = url;
        this.ft = ft;
    }

    String html;

    /**
     * The checks run in this order and the first match wins, so a URL matching several hosts goes
     * to Kakuyomu first; an unsupported URL gives null.
     */
    public static TategakiTextConverter createInstance(String url) {
        if (KakuyomuConverter.isTargetStatic(url)) {
            return new TategakiTextConverter(new KakuyomuConverter());
        }
        if (NarouConverter.isTargetStatic(url)) {
            return new TategakiTextConverter(new NarouConverter());
        }
        if (AlphapolisConverter.isTargetStatic(url)) {
            return new TategakiTextConverter(new AlphapolisConverter());
        }
        if (PixivConverter.isTargetStatic(url)) {
            return new TategakiTextConverter(new PixivConverter());
        }
        return null;
    }

    public TategakiTextConverter(Converter converter) {
        this.converter = converter;
    }

    private static boolean isDebug = false;

    /**
     * Clears the static ignoreNextBr so a flag left over from a previous conversion cannot swallow
     * the first paragraph break; isDebug is only ever switched on here, never off.
     */
    private static void init() {
        ignoreNextBr = false;
        if (DevelopUtil.isDeveloper()) {
            isDebug = true;
        }
    }

    /**
     * Returns false when the converter found no body; getEpisodeData then returns null.
     */
    public boolean convert(Context context) {
        init();
        episodeData = converter.convert(context, doc, url, ft);
        return episodeData != null;
    }

    public EpisodeData getEpisodeData() {
        return episodeData;
    }

    public boolean hasNameSetting() {
        return converter.hasNameSetting();
    }

    /**
     * Returns null when EpisodeTitleSetter does not cover the URL or produces an empty title.
     */
    public String parseTitleByHtmlEditUtil() {
        EpisodeTitleSetter instance = EpisodeTitleSetter.getInstance();
        if (!instance.isTarget(url, "")) return null;

        NetworkUtil.PixivMetaData metaPreloadData = null;
        // The pixiv metadata is handed over once: the field is cleared after reading, so a second
        // call passes null to getTitle. Call this after convert, or nothing will have been stored.
        if (converter instanceof PixivConverter) {
            PixivConverter converter2 = (PixivConverter) converter;
            metaPreloadData = converter2.metaPreloadData;
            converter2.metaPreloadData = null;
        }
        String title = instance.getTitle(url, doc, metaPreloadData);
        if (StringUtil.isNotEmpty(title)) return title;
        return null;
    }

    /**
     * Only angle brackets are replaced, so "a<b>" becomes "a&lt;b&gt;".
     */
    private static String escapeText(String s) {
        if (s == null) return null;
        return s.replace("<", "&lt;").replace(">", "&gt;");
    }

    /**
     * Double quotes are escaped as well, so the value cannot close the quoted attribute: a"b
     * becomes a&quot;b.
     */
    private static String escapeAttribute(String s) {
        if (s == null) return null;
        return escapeText(s).replace("\"", "&quot;");
    }

    /**
     * Writes only the src attribute. A page break follows the image, and the newline that
     * appendChildPTags would add after the enclosing p is suppressed.
     */
    public static void appendImage(StringBuilder stringBuilder, String src, String alt) {
        stringBuilder.append("<img src=\"");
        stringBuilder.append(escapeAttribute(src));
        stringBuilder.append("\">");
        TategakiTextConverter.appendNewPage(stringBuilder);
        ignoreNextBr = true;
    }

    /**
     * Static, so it is shared by every instance; set after an image and cleared by
     * appendChildPTags or init.
     */
    static boolean ignoreNextBr;

    /**
     * The foreword and postscript markers bracket the text that comes before and after the body.
     */
    static void appendForewordOpen(StringBuilder stringBuilder) {
        stringBuilder.append("<");
        stringBuilder.append("foreword");
        stringBuilder.append(">");
    }

    static void appendForewordClose(StringBuilder stringBuilder) {
        stringBuilder.append("</");
        stringBuilder.append("foreword");
        stringBuilder.append(">");
    }

    static void appendPostscriptOpen(StringBuilder stringBuilder) {
        stringBuilder.append("<");
        stringBuilder.append("postscript");
        stringBuilder.append(">");
    }

    static void appendPostscriptClose(StringBuilder stringBuilder) {
        stringBuilder.append("</");
        stringBuilder.append("postscript");
        stringBuilder.append(">");
    }

    /**
     * np marks a page break in the output.
     */
    static void appendNewPage(StringBuilder stringBuilder) {
        stringBuilder.append("<");
        stringBuilder.append("np");
        stringBuilder.append(">");
    }

    static void appendLinkOpen(StringBuilder stringBuilder, String href) {
        stringBuilder.append("<a href=\"");
        stringBuilder.append(escapeAttribute(href));
        stringBuilder.append("\">");
    }

    static void appendLinkClose(StringBuilder stringBuilder) {
        stringBuilder.append("</a>");
    }

    public static void appendNewLine(StringBuilder stringBuilder) {
        stringBuilder.append("\n");
    }

    /**
     * Gives two newlines, which appendNode uses as the gap after each p it reaches.
     */
    public static void appendBlankLine(StringBuilder stringBuilder) {
        TategakiTextConverter.appendNewLine(stringBuilder);
        TategakiTextConverter.appendNewLine(stringBuilder);
    }

    /**
     * Example: kanji 漢字 with furigana かんじ gives <ruby><rb>漢字</rb><rt>かんじ</rt></ruby>; both parts
     * are escaped.
     */
    static void appendRuby(StringBuilder stringBuilder, String kanji, String furigana) {
        stringBuilder.append("<ruby><rb>");
        stringBuilder.append(escapeText(kanji));
        stringBuilder.append("</rb><rt>");
        stringBuilder.append(escapeText(furigana));
        stringBuilder.append("</rt></ruby>");
    }

    /**
     * Unlike appendChildPTags, this keeps every child node, including text and br placed directly
     * under the tag.
     */
    static void appendElementHasTextWithBr(StringBuilder stringBuilder, Element tag) {
        appendNodes(stringBuilder, tag.childNodes());
    }

    /**
     * Only direct p children are written, each followed by one newline, except a p whose content
     * ended up setting ignoreNextBr.
     */
    static void appendChildPTags(StringBuilder stringBuilder, Elements nodes) {
        for (Element tag : nodes) {
            // pタグのテキストだけを出力
            if (tag.tagName().equals("p")) {
                appendNodes(stringBuilder, tag.childNodes());
                // 画像を出力した直後は改行しない
                if (ignoreNextBr) {
                    Log.d(TAG, "画像の後の改行無視");
                    ignoreNextBr = false;
                } else {
                    stringBuilder.append("\n");
                }
            }
        }
    }

    /**
     * Example: chapter A and episode B give <b>A</b>\n\n<b>B</b>\n\n; a null or empty title is
     * left out.
     */
    public static void appendTitle(StringBuilder stringBuilder, EpisodeData episodeData) {
        if (StringUtil.isNotEmpty(episodeData.chapterTitle)) {
            stringBuilder.append("<b>");
            stringBuilder.append(escapeText(episodeData.chapterTitle));
            stringBuilder.append("</b>\n\n");
        }
        if (StringUtil.isNotEmpty(episodeData.episodeTitle)) {
            stringBuilder.append("<b>");
            stringBuilder.append(escapeText(episodeData.episodeTitle));
            stringBuilder.append("</b>\n\n");
        }
    }

    /**
     * Writes each non-empty field on its own line, then one extra newline only if at least one
     * line was written.
     */
    public static void appendPageInfo(StringBuilder stringBuilder, EpisodeData episodeData) {
        boolean isAppended = false;
        if (StringUtil.isNotEmpty(episodeData.author)) {
            isAppended = true;
            stringBuilder.append(escapeText(episodeData.author));
            stringBuilder.append("\n");
        }
        if (StringUtil.isNotEmpty(episodeData.tags)) {
            isAppended = true;
            stringBuilder.append(escapeText(episodeData.tags));
            stringBuilder.append("\n");
        }
        if (StringUtil.isNotEmpty(episodeData.update_date)) {
            isAppended = true;
            stringBuilder.append(escapeText(episodeData.update_date));
            stringBuilder.append("\n");
        }
        if (isAppended) {
            stringBuilder.append("\n");
        }
    }

    static void appendNodes(StringBuilder stringBuilder, List<Node> nodes) {
        for (Node node : nodes) {
            appendNode(stringBuilder, node);
        }
    }

    /**
     * Dispatches on the jsoup node name; an element not matched by any branch falls back to its
     * escaped text.
     */
    static void appendNode(StringBuilder stringBuilder, Node child) {
        String name = child.nodeName();
        if (name.equals("#text")) {
            TextNode textNode = (TextNode) child;
            // Each text node is trimmed, so spaces between neighbouring inline elements are lost:
            // the text " a " followed by a ruby gives "a" placed directly before the ruby.
            String text = textNode.text().trim();
            if (!text.isEmpty()) {
                stringBuilder.append(text.replaceAll("<", "&lt;").replaceAll(">", "&gt;"));
            }
        } else if (name.equals("ruby")) {
            Element ruby = (Element) child;
            String kanji = null;
            String furigana = null;
            for (Element rubyChild : ruby.children()) {
                String rubyChildName = rubyChild.tagName();
                if (rubyChildName.equals("rb")) {
                    kanji = rubyChild.text();
                } else if (rubyChildName.equals("rt")) {
                    furigana = rubyChild.text();
                }
            }
            // rbが無い場合はruby要素のテキストを使う
            if (kanji == null && furigana != null) {
                kanji = ruby.ownText();
            }
            // A ruby without rt is dropped entirely, base text included.
            if (kanji != null && furigana != null) {
                TategakiTextConverter.appendRuby(stringBuilder, kanji, furigana);
            }
        } else if (name.equals("em")) {
            // 傍点
            Element ruby = (Element) child;
            for (Element rubyChild : ruby.children()) {
                TategakiTextConverter.appendRuby(stringBuilder, rubyChild.text(), "・");
            }
        } else if (name.equals("a")) {
            Log.d(TAG, "parse child of a");
            String href = child.attr("href");
            // An empty href writes the link's content with no surrounding a tag.
            if (!href.isEmpty()) TategakiTextConverter.appendLinkOpen(stringBuilder, href);
            appendNodes(stringBuilder, child.childNodes());
            if (!href.isEmpty()) TategakiTextConverter.appendLinkClose(stringBuilder);
        } else if (name.equals("img")) {
            String src = child.attr("src");
            String alt = child.attr("alt");
            appendImage(stringBuilder, src, alt);
        } else if (name.equals("br")) {
            TategakiTextConverter.appendNewLine(stringBuilder);
        } else if (name.equals("p")) {
            // A p reached here ends with a blank line and leaves ignoreNextBr untouched.
            appendNodes(stringBuilder, child.childNodes());
            TategakiTextConverter.appendBlankLine(stringBuilder);
        } else if (name.equals("div") || name.equals("span") || name.equals("figure")) {
            appendNodes(stringBuilder, child.childNodes());
        } else if (name.equals("wnr_newpage")) {
            TategakiTextConverter.appendNewPage(stringBuilder);
        } else if (name.startsWith("h")) {
            // h1 to h4 become bold text with no newline after it; any other name starting with h,
            // such as hr, writes only its text.
            if (name.equals("h1") || name.equals("h2") || name.equals("h3") || name.equals("h4")) {
                Element h = (Element) child;
                stringBuilder.append("<b>");
                stringBuilder.append(escapeText(h.text()));
                stringBuilder.append("</b>");
            } else {
                Element h = (Element) child;
                stringBuilder.append(escapeText(h.text()));
                if (isDebug) Log.d(TAG, "想定外 " + h.text());
            }
        } else {
            // Any other element contributes only its escaped text content; the log line is written
            // only when isDebug is set.
            Element element = (Element) child;
            stringBuilder.append(escapeText(element.text()));
            if (isDebug) Log.d(TAG, "想定外 " + element.text());
        }
    }
}
