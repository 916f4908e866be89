/*
 * Rewrites fetched novel pages into HTML for the app's reader views. jsoup parses each page,
 * branches keyed on substrings of the URL strip navigation, ads and scripts, and generated CSS
 * applies the user's font size, colours, line height and padding. clearStyleForNormalMode keeps
 * the served markup and adds a style block plus some removals. clearStyleForOverwrite first
 * reduces the page through a jsoup Safelist, restyles it, and passes it to customizeDomain, which
 * extracts the story body or rebuilds it from metadata. getHtmlForTextView and
 * getHtmlForTextToSpeech build on clearStyleForOverwrite and rework ruby annotations. Paging state
 * lives on the instance, while title, metaPreloadData and pixivSplit are static and shared until
 * init resets them.
 */
package com.solleto.novel.util;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;

import org.jsoup.select.Elements;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.text.Spanned;
import android.util.Log;

import androidx.core.text.HtmlCompat;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.solleto.novel.R;
import com.solleto.novel.PreferenceValues;
import com.solleto.novel.db.FetchTarget;
import com.solleto.novel.logic.GetIndexPixiv;
import com.solleto.novel.logic.GetIndexSelector;
import com.solleto.novel.logic.dream.YumeMini;
import com.solleto.novel.ui.SettingsActivity;

import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class HtmlEditUtils {

    /**
     * Page currently shown when a long body is split, 1-based, with 0 meaning no split is in
     * effect. writePixivMeta zeroes it before splitting, and getPagingLink reads it.
     */
    public int outputPage;
    /**
     * Number of parts of the split body. Together with outputPage it decides whether previous and
     * next links appear in getPagingLink.
     */
    public int maxPage;
    /**
     * Episode title found by EpisodeTitleSetter during the latest conversion. It is static, so
     * every instance shares it. It stays set until init clears it or a later page supplies a
     * non-empty title, because an empty title never overwrites it.
     */
    public static String title;
    /**
     * When true, addViewport replaces any viewport meta with one fixed to device width and scale
     * 1.0. Set through setSupportZoom and kept across init.
     */
    private boolean supportZoom;
    /**
     * Metadata parsed from preload data inside customizeDomain, kept so clearStyleForOverwrite can
     * hand it to EpisodeTitleSetter afterwards. It is static and is cleared by finish and init.
     */
    private static NetworkUtil.PixivMetaData metaPreloadData;
    /**
     * Taken from meta.isReplaceable in writePixivMeta, but only when a FetchTarget is supplied;
     * otherwise it keeps its previous value until init clears it.
     */
    public boolean hasNameSetting;
    /**
     * Static switch that lets writePixivMeta cut the body into pages; when false the whole body is
     * appended.
     */
    public static boolean pixivSplit;
    /**
     * Markers wrapping one ruby run as HEAD_1, base text, SEPARATE, reading, SEPARATE, spoken
     * text, TAIL_1. getHtmlForTextToSpeech writes them and the two getFuriganaEscapedText methods
     * expand them. Each marker is three non-ASCII characters, so it carries no regex meaning and
     * matches literally when concatenated into a pattern.
     */
    public static final String FURIGANA_HEAD_1 = "\u00AB\u00AB\u00AB";
    public static final String FURIGANA_SEPARATE = "\u2016\u2016\u2016";
    public static final String FURIGANA_TAIL_1 = "\u00BB\u00BB\u00BB";
    public static final String FURIGANA_HEAD_2 = "\u3018\u3018\u3018";
    public static final String FURIGANA_TAIL_2 = "\u3019\u3019\u3019";



    /**
     * Starts with no paging, zoom off and no name setting. The static fields keep whatever earlier
     * conversions left until init is called.
     */
    public HtmlEditUtils() {
        outputPage = 0;
        maxPage = 0;
        supportZoom = false;
        hasNameSetting = false;
    }

    /**
     * Acts only when zoom support is on. Existing viewport meta elements are removed first, so the
     * head ends up with just the appended one.
     */
    private void addViewport(Document doc) {
        if (supportZoom) {
            Element element = doc.head();
            element.getElementsByAttributeValue("name", "viewport").remove();
            element.appendElement("meta").attr("name", "viewport").attr("content", "width=device-width, initial-scale=1.0");
        }
    }

    // Fills the "names" placeholders with the name settings stored in the cookie or in the page script.
    private static  Document aliceYz(Document doc, String url, String key){
        // The name list is looked up first in a cookie for the URL whose name matches yume plus
        // the key, URL-decoded as UTF-8. A decoding failure is only printed and leaves value null,
        // so the page source is tried next.
        String value = null;

        String cookie = DevelopUtil.getCookieValue(url, "yume"+key+".*");
        if (StringUtil.isNotEmpty(cookie)) {
            try {
                value = URLDecoder.decode(cookie, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        // Fallback: the quoted value after shoki plus the key in the document's own HTML, as
        // StringUtil.getMatchString extracts it. This depends on the script carrying that value
        // still being in doc.
        if (StringUtil.isEmpty(value)) {
            String s = doc.outerHtml();
            value = StringUtil.getMatchString(s, "shoki"+key+".*\"(.*)\"");
        }
        if (StringUtil.isNotEmpty(value)) {

            // Each comma-separated entry is one name, indexed from 0 by the number in a class
            // name. Example: the value Alice,Bob gives param[0] Alice and param[1] Bob.
            String[] param = value.split(",");
            // Candidates are elements whose class attribute starts with names. Each class of such
            // an element is then tested on its own.
            Elements elements_names = doc.getElementsByAttributeValueStarting("class", "names");
            for (Element elem : elements_names) {
                for (String class_name : (Set<String>) elem.classNames()) {
                    // The form namesNkM writes one character of name N. M=0 takes the last
                    // character, M=1 the first, M=2 the second, and an M past the name's length
                    // writes empty text. With Bob at index 1, names1k2 gives o and names1k0 gives
                    // b.
                    if (StringUtil.matchString(class_name, "names(\\d+)k(\\d+)")) {
                        String number_set = class_name.replaceAll("names(\\d+)k(\\d+)", "$1,$2");
                        String[] ary_number = number_set.split(",");
                        int para_number = Integer.parseInt(ary_number[0]);
                        int display_number = Integer.parseInt(ary_number[1]);
                        // An index past the end of the list leaves the element's text unchanged.
                        if (para_number < param.length) {
                            String disp_word = param[para_number];
                            String set_word = "";
                            if (display_number == 0) {
                                set_word = disp_word.substring(disp_word.length() - 1);
                            } else if ((display_number - 1) < disp_word.length()) {
                                set_word = disp_word.substring(display_number - 1, display_number);
                            }
                            Log.d("alice", "set name " + set_word);
                            elem.text(set_word);
                        }
                        // The first namesNkM class ends the scan of this element's classes,
                        // whether or not a name was written.
                        break;
                    }
                    // Any other class is skipped unless it is exactly names followed by digits.
                    if (!class_name.matches("names\\d+")) {
                        continue;
                    }
                    // The form namesN writes the whole name, so names0 with Alice,Bob sets Alice.
                    // Unlike the character form, the scan goes on, so a later matching class on
                    // the same element overwrites the text.
                    int num = Integer.parseInt(class_name.replaceAll("names(\\d+)", "$1"));
                    if (num < param.length) {
                        String set_word = param[num];
                        Log.d("alice", "set name " + set_word);
                        elem.text(set_word);
                    }
                }
            }
        }
        return doc;
    }

    /**
     * Drops the cached preload metadata only. Paging, the title and the name flag stay as they are
     * until init.
     */
    public void finish() {
        metaPreloadData = null;
    }

    /**
     * Appends a text/css style element at the end of head, after any styles already there.
     */
    private static void appendStyleToHead(Document doc, String style) {
        doc.head().appendElement("style").attr("type","text/css").appendText(style);
    }

    /**
     * Keeps the page's own markup and layout, adding one style block that scales text to fontSize
     * times 0.7 in points and forces the line height, plus per-host rules and removals. Example:
     * fontSize 20 and lineHeight 1.5 give font-size 14.0pt and line-height 1.5, both !important,
     * for everything in body except rp and rt. The result is the whole document's outer HTML after
     * commonCustomize.
     */
    public static String clearStyleForNormalMode(Context context, String newHtml,
                                                 String url, int fontSize, float lineHeight) {
        FirebaseCrashlytics.getInstance().log("HtmlEdit " + url);
        Document doc = org.jsoup.Jsoup.parse(newHtml);
        // With pretty printing off, outerHtml keeps the text's original whitespace instead of
        // re-indenting it.
        doc.outputSettings(new Document.OutputSettings().prettyPrint(false));
        Log.d("debug", "clearFontSize");
        Log.d("debug", "lineHeight=" + lineHeight);

        // The title is taken before any element is removed, so EpisodeTitleSetter sees the page as
        // served. For one host, preload metadata is parsed first and passed along.
        EpisodeTitleSetter setter = EpisodeTitleSetter.getInstance();
        if (setter.isTarget(url, "")) {
            NetworkUtil.PixivMetaData meta = null;
            if (url.contains("pixiv.net")) {
                meta = NetworkUtil.getPixivMetaPreloadData(doc, url);
            }
            String title = setter.getTitle(url, doc, meta);
            if (StringUtil.isNotEmpty(title)) {
                HtmlEditUtils.title = title;
            }
        }

        // From here on a null URL is treated as empty, so every contains check below fails and
        // only the generic CSS is used.
        if (url == null) {
            url = "";
        }
        // One host gets a fixed line height of 1.1 instead of the preference.
        String css_text = "img {max-width:100%;}body *:not(rp):not(rt) {font-size: "+ fontSize*0.7+"pt !important;line-height: "+(url.contains("yaruoislife.jp")?1.1F:lineHeight)+" !important;}";
        // When DomainController flags the URL, text selection is turned off through the WebKit
        // user-select property.
        if (DomainController.isLimitCopy(url)) {
            css_text += " body {-webkit-user-select:none;}";
        }
        // Every element is capped at the container width except on one host, which gets its own
        // row rule in the chain below.
        if (!url.contains("mystery-novel.jp")) {
            css_text += "* {max-width: 100% !important;}";
        }
        // The chain is if/else-if, so only the first host whose substring is in the URL adds rules
        // or removals. Branches with no statements still end the chain, so a URL matching them
        // gets no further host handling here.
        if (url.contains("syosetu.com")) {
            css_text += "#novel_color {width:98%; margin-left:auto; margin-right:auto;padding-left:0px;padding-right:0px;}";
            css_text += "#novel_no {width:98%; margin-left:auto; margin-right:auto; padding:0px;}";
            css_text += ".novel_subtitle {width:98%; margin-left:auto; margin-right:auto; padding:0px;}";
            css_text += ".novel_view {width:98% !important; margin-left:auto !important; margin-right:auto !important; padding:0px;}";
            css_text += "#menu_on {display:none;}";
            css_text += "#pageTop {display:none;}";
            css_text += "#pageBottom {display:none;}";
            css_text += "body,div {max-width: 99% !important; margin-left:auto !important; margin-right:auto !important; padding-left:0px !important; padding-right:0px !important;}";
            css_text += "a#login,a#home {width:fit-content !important; line-height:110% !important; margin-top:10px;}";
            css_text += ".novel_sublist , .novel_sublist2 * {text-align:left !important; line-height:110% !important;}";
            // The body's onload handler and all scripts are removed, so none of the page's script
            // runs when this document is loaded.
            doc.body().removeAttr("onload");
            doc.getElementsByTag("script").remove();
            css_text += "#novel_header{position:relative;}";
            css_text += "#head_nav li {padding-top:4px !important;}";
            css_text += "#head_nav li * {font-size:11pt !important; line-height:200% !important;}";
        }
        else if(url.contains("alphapolis.co.jp")) {
            doc.getElementsByTag("noscript").remove();
            // The parent of head is the html element, and the async-hide class is removed from it.
            Element element = doc.head().parent();
            if (element != null) {
                element.removeClass("async-hide");
            }
        }
        else if (url.contains("syosetu.org")) {
        }
        else if (url.contains("mai-net.net")) {
            css_text += "blockquote{margin:15px;} table{padding:0px; margin:0px; width:100%;} * {word-break:break-all;}";
            removeId(doc,"table");
        }
        else if (url.contains("uranai.nosv")) {
            removeId(doc,"resizer");
            removeId(doc,"topmenu");
            removeId(doc,"ucomments");
        }
        else if (url.contains("estar.jp")) {
        }
        else if (url.contains("nanos.jp")) {
            css_text += "#layout {width: auto !important;}";
            removeTag(doc,"noscript");
        }
        else if (url.contains("sstokosokuho.com")) {
            removeTag(doc,"aside");
        }
        else if (url.contains("novel.prcm.jp")) {
            removeTag(doc,"noscript");
        }
        else if (url.contains("akatsuki-novels.com")) {
            css_text += "#wrapper {padding:0px;margin:0px;width:100%; border:none;} ";
            css_text += "#contents-inner2 {margin-left:auto; margin-right:auto;} ";
            css_text += ".body-x1 {margin-left:auto !important; margin-right:auto !important; width:95% !important; } ";
            css_text += "* {word-break:break-all !important; }";
            removeId(doc, "header");
            removeId(doc,"write-comment");
        }
        else if (url.contains("blove.jp")) {
            removeClass(doc, "gheader");
            removeId(doc,"openModal-setting");
        }
        else if (url.contains("otona-novel.jp")) {
            css_text += ".row {margin-left:auto !important; margin-right:auto !important;} ";
        }
        else if (url.contains("mystery-novel.jp")) {
            css_text += ".row {margin-left:auto !important; margin-right:auto !important;} ";
        }
        else if (url.contains("fujossy.jp")) {
            css_text += ".restriction {display:none;} ";
            css_text += "#header {display:none;} ";
            css_text += ".text-right {display:none;} ";
            css_text += ".main-content {padding-top:0px;} ";
            css_text += ".story__header-adbox {display:none;} ";
        }
        else if (url.contains("m-pe.tv")) {
            // The body's serialized HTML is parsed again inside a new div in the emptied body, so
            // the content ends up wrapped in that div.
            String content = doc.body().outerHtml();
            doc.body().html("");
            doc.body().appendElement("div").html(content);
        }
        else if (url.contains("plus.fm-p.jp")) {
            css_text += "#Astaadsfncstx7 {display:none !important;} ";
        }
        else if (url.contains("tugikuru.jp")) {
            removeClass(doc, "header_sidebar");
            removeClass(doc, "new_contents");
        }
        else if (url.contains("novelup.plus")) {
            // Elements in the episode section that carry the loading class, and the move_set
            // elements, are forced to display.
            css_text += "#section_episode .content_inner.loading {display:inline !important; visibility:visible;} ";
            css_text += ".move_set  {display:inline !important; visibility:visible;} ";
        }
        else if (url.contains("silufenia.com")) {
            String content = doc.body().outerHtml();
            doc.body().html("");
            doc.body().appendElement("div").html(content);
        }
        else if (url.contains("dream-novel.jp")) {
        }
        else if (url.contains("novelba.com")) {
            removeClass(doc, "exception_flag");
        }
        else if (url.contains("bl-novel.jp")) {
            removeId(doc, "headMenu");
            css_text += ".main {padding:0px;} ";
        }
        else if (url.contains("yaruoislife.jp")) {
        }

        // The combined CSS is added last, after every removal, as a single style element.
        doc.head().appendElement("style").attr("type", "text/css").appendText(css_text);
        // commonCustomize also receives the original newHtml, because it looks for markers in the
        // unmodified source.
        return commonCustomize(url, doc, newHtml).outerHtml();
    }

    /**
     * Edits applied for every host after the host-specific work; a null URL returns the document
     * unchanged. src is the raw page HTML. It is checked instead of doc, so the name markers are
     * found even when doc has been cleaned or restructured.
     */
    private static Document commonCustomize(String url, Document doc, String src) {
        if (url==null) {
            return doc;
        }
        // The substring test is only a cheap pre-check. Names are filled in only when the freshly
        // parsed raw body actually has class YZ1 or YZ2, and YZ1 wins when both are present.
        if (src.contains("YZ1") || src.contains("YZ2")) {
            Log.d("alice", "YZ1 or YZ2がある");
            Document doc0 = org.jsoup.Jsoup.parse(src);
            boolean isYZ1 = doc0.body().hasClass("YZ1");
            boolean isYZ2 = doc0.body().hasClass("YZ2");
            if (isYZ1) {
                doc = aliceYz(doc, url, "YZ1");
            }
            else if(isYZ2) {
                doc = aliceYz(doc, url, "YZ2");
            }
        }
        if (url.contains("nniet.noor.jp")) {
            removeTag(doc, "noscript");
        }
        return doc;
    }


    /**
     * Chooses the third part of a furigana marker. If StringUtil.matchString accepts the reading
     * against one or more U+30FB characters, the reading is only a run of those marks and the base
     * text is spoken; any other reading is spoken in place of the base text.
     */
    private String fixSpeechText(String text, String reading) {
        if (StringUtil.matchString(reading, "[\u30FB]+")) {
            return text;
        }
        else {
            return reading;
        }
    }


    /**
     * Turns each marker into its base text followed by the reading enclosed between the two
     * characters of the replacement, dropping the spoken part. Matching is lazy, so several
     * markers in one string are replaced one by one. Since the dot does not cross line breaks, a
     * marker containing a newline is left as it is.
     */
    public static String getFuriganaEscapedTextForDisplay(String src) {
        String replaced = src.replaceAll(FURIGANA_HEAD_1+"(.*?)"+ FURIGANA_SEPARATE +"(.*?)"+ FURIGANA_SEPARATE +"(.*?)"+FURIGANA_TAIL_1,
                "$1" + "\uFF08" + "$2"+ "\uFF09");
        return replaced;
    }


    /**
     * Keeps only the third field, the spoken form. Example: a marker holding base A, reading b and
     * spoken b becomes just b.
     */
    public static String getFuriganaEscapedTextForSpeech(String src) {
        String replaced = src.replaceAll(FURIGANA_HEAD_1+"(.*?)"+ FURIGANA_SEPARATE +"(.*?)"+ FURIGANA_SEPARATE +"(.*?)"+FURIGANA_TAIL_1,
                "$3");
        return replaced;
    }

    

    /**
     * A bottom margin of 40 dp converted to pixels for the device. clearStyleForOverwrite uses it
     * as the body's bottom margin.
     */
    public static int getMarginBottom(Context context) {
        return DevelopUtil.convertDpToPx(context, 40);
    }


    /**
     * Pulls a rich-text field out of a NUXT state script. The regex finds the key followed by a
     * JSON string that holds an escaped array of insert operations. It captures everything from
     * the first escaped quote of the first insert to the escaped quote before the closing
     * brackets. If the key is absent, the result is an empty string.
     */
    private static String getNuxtData(String src, String key) {
        String text = StringUtil.getMatchStringForGrp(src, key+":\"\\[\\{\\\\\"insert\\\\\":(\\\\\".*?\\\\\")\\}\\]\",", 1);
        if (StringUtil.isEmpty(text)) {
            return "";
        }
        // Wrapping the capture in quotes makes it a JSON string literal, so Gson removes one level
        // of escaping. Doubly escaped newlines, two backslashes and n in the script, become BR
        // tags first, because after unescaping they would be left as a backslash and n.
        String data = "\"" + text + "\"";
        data = data.replaceAll("\\\\\\\\n","<BR>");
        Gson parser = new Gson();
        String result = (String) parser.fromJson(data, String.class);
        // The decoded text still starts with the opening quote of the first insert and ends with
        // the closing quote of the last; substring drops those two characters.
        result = result.substring(1, result.length() - 1);
        // Between plain inserts, each ruby insert appears as a fixed JSON fragment, and replacing
        // it joins the neighbouring text with ruby markup. Example: text1, then the fragment with
        // rb X and rt Y, then text2 becomes text1, a ruby element with rb X and rt Y, and text2.
        result = result
                .replaceAll("\"\\},\\{\"insert\":\\{\"ruby\":\\{\"rb\":\"(.*?)\",\"rt\":\"(.*?)\"\\}\\}\\},\\{\"insert\":\"",
                "<ruby><rb>$1</rb><rt>$2</rt></ruby>");
        return result;
    }


    /**
     * Splits the converted body at explicit page markers or, when there are none, at runs of three
     * br tags. It returns the requested part after the paging link and a rule. Pages are 1-based
     * and values below 1 become 1. A page past the last part returns null without touching maxPage
     * or outputPage, and so does a body with neither separator.
     */
    private String getSplitPixivPage(String src, int output_page) {
        String[] ary_html = null;
        if (src.contains("<wnr_newpage />")) {
            ary_html = src.split("<wnr_newpage />");
        }
        if (ary_html == null) {
            if (src.contains("<br /><br /><br />")) {
                ary_html = src.split("<br /><br /><br />");
            }
        }
        if (ary_html != null && 1 <= ary_html.length) {
            if (output_page < 1) {
                output_page = 1;
            }
            // maxPage and outputPage are set before getPagingLink runs, because the link text is
            // built from them. Example: three parts and page 2 give a link reading 2 / 3 with
            // previous and next links, followed by the second part.
            if (output_page <= ary_html.length) {
                this.maxPage = ary_html.length;
                this.outputPage = output_page;
                String paging = getPagingLink() + "<hr>";
                src = paging + ary_html[output_page - 1];
                Log.d("split", "pixiv split pattern 1");
                return src;
            }
        }
        return null;
    }

    /**
     * Chapter split for bodies containing WNR_content. Every element whose id contains chapter_
     * starts a chapter, and a chapter spans that element and its following siblings up to the next
     * such element. Only the lower bound of the requested page is clamped here.
     */
    private String getSplitPixivPage2(String src, int output_page) {
        if (!src.contains("WNR_content")) {
            return null;
        }
        Document doc_split = org.jsoup.Jsoup.parse(src);
        Elements eles = doc_split.getElementsByAttributeValueMatching("id", "chapter_");
        int size = eles.size();
        // With no chapter elements the result is null, so writePixivMeta keeps the whole body.
        if (size > 0) {
            if (output_page < 1) {
                output_page = 1;
            }
            this.maxPage = size;
            this.outputPage = output_page;
            String paging = getPagingLink() + "<hr>";
            Element ele_start = eles.get(output_page - 1);
            StringBuilder sb = new StringBuilder();
            sb.append(paging);
            // An earlier chapter stops at the next chapter's element, compared by node, while the
            // last chapter runs to the end of its siblings. Example: with chapter_1 to chapter_3
            // as siblings, page 2 copies chapter_2 and everything between it and chapter_3.
            if (output_page < size) {
                Element ele_end = eles.get(output_page);
                Element ele = ele_start;
                while (!ele_end.equals(ele)) {
                    sb.append(ele.outerHtml());
                    ele = ele.nextElementSibling();
                }
            } else {
                Element ele = ele_start;
                while (ele != null) {
                    sb.append(ele.outerHtml());
                    ele = ele.nextElementSibling();
                }
            }
            Log.d("split", "pixiv split pattern 2");
            return sb.toString();
        } else {
            return null;
        }
    }

    /**
     * True when a script holds both the yes and the no form of the comma-quoted login pair. Such a
     * script settles nothing, so the second pattern in both login checks ignores it.
     */
    private static boolean  isLoginScript(String script) {
        if (script.contains(", 'login', 'yes'") && script.contains(", 'login', 'no'")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Four textual forms of a logged-in flag are tried in order. A script may match neither this
     * nor isNotLoginedPixiv, so together the two checks give three outcomes.
     */
    public static boolean isLoginedPixiv(String script) {
        if (script.contains("login: 'yes'")) {
            Log.d("login", "login ok パターン1");
            return true;
        } else if (script.contains(", 'login', 'yes'") && !isLoginScript(script)) {
            Log.d("login", "login ok パターン2");
            return true;
        } else if (script.contains("\"login\": true")) {
            Log.d("login", "login ok パターン3");
            return true;
        }  else if (script.contains("\"login\":true")) {
            Log.d("login", "login ok パターン4");
            return true;
        }
        return false;
    }


    /**
     * Mirror of isLoginedPixiv for the logged-out forms. Both checks can return false for the same
     * script.
     */
    public static boolean isNotLoginedPixiv(String script) {
        if (script.contains("login: 'no'")) {
            Log.d("login", "login ng パターン1");
            return true;
        } else if (script.contains(", 'login', 'no'") && !isLoginScript(script)) {
            Log.d("login", "login ng パターン2");
            return true;
        } else if (script.contains("\"login\": false")) {
            Log.d("login", "login ng パターン3");
            return true;
        }  else if (script.contains("\"login\":false")) {
            Log.d("login", "login ng パターン4");
            return true;
        }
        return false;
    }


    /**
     * Collects the metadata into named string fields instead of HTML. Series title and title are
     * included whenever present. User name, description, tags and update date are included only
     * when the preference to remove the description is off. Example: series title S, with seriesNo
     * set and getSeriesNo giving 3, is stored as S #3 under series_title.
     */
    public static Map<String, String> parsePixivMeta(NetworkUtil.PixivMetaData meta, PreferenceValues values, FetchTarget target) {
        Map<String, String> map = new HashMap<>();
        if (meta.seriesTitle != null) {
            map.put("series_title", meta.seriesNo != null ? meta.seriesTitle + " #" + meta.getSeriesNo() : meta.seriesTitle);
        }
        if (meta.title != null) {
            map.put("title", meta.title);
        }
        if (!values.isRemovePixivDescription()) {
            if (meta.userName != null) {
                map.put("user_name", meta.userName);
            }
            if (!StringUtil.isEmpty(meta.description)) {
                map.put("description", meta.description);
            }
            String tags = meta.getTagsForDisplay();
            if (tags != null) {
                map.put("tags", tags);
            }
            if (meta.updateDate != null) {
                Date updateDate = meta.getUpdateDate();
                if (updateDate != null) {
                    map.put("update_date", StringUtil.getDateStringJpYMDHM(updateDate));
                }
            }
        }

        // The JSON content, converted by NetworkUtil, takes precedence over html_content, and with
        // neither the map has no body key. Word conversion through GetIndexPixiv runs only when a
        // FetchTarget is given.
        String body = null;
        if (meta.content != null) {
            body = NetworkUtil.convertPixivJsonText(meta.content);
        } else if (meta.html_content != null) {
            body = meta.html_content;
        }
        if (body != null) {
            if (target != null) {
                String seriesId = meta.seriesId;
                body = GetIndexPixiv.convertWord(target, body, seriesId);
            }
            map.put("body", body);
        }
        return map;
    }

    /**
     * Overload that removes an element already found; a null argument does nothing.
     */
    private static void removeId(Element element) {
        if (element != null) {
            element.remove();
        }
    }

    /**
     * Removes every element with the tag, wherever it is in the document.
     */
    private static void removeTag(Document doc, String tagval) {
        Elements elements = doc.getElementsByTag(tagval);
        elements.remove();
    }

    /**
     * getElementById returns only the first match, so only one element with the id is removed even
     * if the page repeats it.
     */
    private static void removeId(Document doc, String idval) {
        Element element = doc.getElementById(idval);
        if (element != null) {
            element.remove();
        }
    }

    /**
     * Removes every element carrying the class.
     */
    private static void removeClass(Document doc, String classval) {
        doc.getElementsByClass(classval).remove();
    }

    /**
     * Rebuilds the body from metadata: first an info div, then the story body, optionally cut to
     * one page. maxPage and outputPage are zeroed first, so they stay 0 unless a split actually
     * happens, and the caller tests that before adding the bottom paging link. output_page is the
     * page the caller asks for.
     */
    private void writePixivMeta(Document doc, NetworkUtil.PixivMetaData meta, PreferenceValues values, FetchTarget target, int output_page) {
        maxPage = 0;
        outputPage = 0;
        final String sep = "<hr>";
        StringBuilder sb = new StringBuilder();

        // One styled span is reused. Its text is replaced and serialized at once for the series
        // title, user name and date, so each append records the text it held at that moment.
        Element span = new Element("span").attr("style","font-size:80%;opacity:0.8;");
        if (!values.isRemovePixivDescription()) {
            boolean write_sep = false;
            if (meta.seriesTitle != null) {
                span.text(meta.seriesNo != null ? meta.seriesTitle + " #" + meta.getSeriesNo() : meta.seriesTitle);
                sb.append(span.outerHtml()).append("<br>");
                write_sep = true;
            }
            if (meta.title != null) {
                // The title goes through a fresh span and only its inner HTML is taken. The title
                // is therefore escaped as text but not shrunk or dimmed like the other lines.
                Element titleText = new Element("span");
                titleText.text(meta.title);
                sb.append(titleText.html()).append("<br>");
                write_sep = true;
            }
            if (meta.userName != null) {
                span.text(meta.userName);
                sb.append(span.outerHtml()).append("<br>");
                write_sep = true;
            }
            // The first rule follows the series, title and user block only if at least one of them
            // was written.
            if (write_sep) {
                sb.append(sep);
            }
            write_sep = false;

            // The description is inserted as HTML and always followed by its own rule.
            if (!StringUtil.isEmpty(meta.description)) {
                sb.append(meta.description).append(sep);
            }
            String tags = meta.getTagsForDisplay();
            if (tags != null) {
                sb.append(tags).append("<br>");
                write_sep = true;
            }
            Date updateDate;
            if (meta.updateDate != null && (updateDate = meta.getUpdateDate()) != null) {
                span.text(StringUtil.getDateStringJpYMDHM(updateDate));
                sb.append(span.outerHtml()).append("<br>");
                write_sep = true;
            }
            // A second rule closes the tags and date block when either of them was written.
            if (write_sep) {
                sb.append(sep);
            }

        }
        // The info block enters the body before the story text, so it appears first.
        Element div_info = new Element("div");
        div_info.html(sb.toString());
        doc.body().append(div_info.outerHtml());

        String body = null;
        if (meta.content != null) {
            body = NetworkUtil.convertPixivJsonText(meta.content);
        } else if (meta.html_content != null) {
            body = meta.html_content;
        }
        if (body != null) {
            if (target != null) {
                String seriesId = meta.seriesId;
                // hasNameSetting is updated only when a FetchTarget is present.
                hasNameSetting = meta.isReplaceable;
                body = GetIndexPixiv.convertWord(target, body, seriesId);
            }
            // With splitting on, page markers or triple breaks are tried first and id-based
            // chapters second. If both return null, the full body is used and paging stays at 0.
            if (pixivSplit) {
                String working = getSplitPixivPage(body, output_page);
                if (working == null) {
                    working = getSplitPixivPage2(body, output_page);
                }
                if (working != null) {
                    body = working;
                }
            }
            doc.body().append(body);
        }
    }


    /**
     * Main conversion for the overwrite mode. The page is reduced to a jsoup Safelist widened per
     * host, parsed again, given the user's styling, trimmed by host rules, and then passed through
     * commonCustomize and customizeDomain. Several host branches return early and skip
     * customizeDomain. A failure while cleaning returns arg_html unchanged.
     */
    public String clearStyleForOverwrite(Context context, ViewPreferences prefs, String arg_html, final String arg_url, FetchTarget ext_data) {
        String url = StringUtil.nullToEmpty(arg_url);
        // Base Safelist: links with href and name, line and block tags, headings, the ruby parts,
        // and meta with name and content on every tag. The page-marker tag that getSplitPixivPage
        // splits on is kept as well.
        org.jsoup.safety.Safelist whitelist = new org.jsoup.safety.Safelist();
        whitelist.addAttributes("a", "href");
        whitelist.addAttributes("a", "name");
        whitelist.addTags("br");
        whitelist.addTags("hr");
        whitelist.addTags("em");
        whitelist.addTags("b");
        whitelist.addTags("p");
        whitelist.addTags("div");
        whitelist.addTags("ruby");
        whitelist.addTags("rp");
        whitelist.addTags("rb");
        whitelist.addTags("rt");
        whitelist.addTags("h1");
        whitelist.addTags("h2");
        whitelist.addTags("h3");
        whitelist.addTags("h4");
        whitelist.addTags("h5");
        whitelist.addTags("h6");
        whitelist.addTags("meta");
        whitelist.addAttributes(":all", "name", "content");
        whitelist.addTags("iframe");
        whitelist.addTags("pre");
        whitelist.addTags("section");
        whitelist.addTags("wnr_newpage");
        // Host-specific additions follow. Each only widens the list, so the order of these checks
        // does not change the result.
        if (url.contains(".ssnote.net/")) {
            whitelist.addTags("select");
            whitelist.addTags("option");
            whitelist.addAttributes("select", "id", "class");
        }
        if (url.contains("pixiv.net")) {
            whitelist.addTags("noscript");
            whitelist.addAttributes(":all", "class");
        }
        if (url.contains("/privatter.net/p/")) {
            whitelist.addTags("nav", "small");
        }

        // Document structure tags, span and table cells are allowed for every host.
        whitelist.addTags("html", "head", "title", "span");
        whitelist.addTags("table","tr","td");
        whitelist.addAttributes("td", "colspan", "rowspan");

        if (GetIndexSelector.isOtonaSeries(url)) {
            whitelist.addTags("form");
            whitelist.addTags("ul");
            whitelist.addAttributes("ul", "id", "class");

        }
        if (url.contains("sstokosokuho.com/")) {
            whitelist.addTags("article");
            whitelist.addTags("ul");
            whitelist.addAttributes("article", "id", "class");
        }
        if (url.contains("fanbox.cc/")) {
            whitelist.addTags("article");
        }
        if (url.contains("/memodream.blog53.fc2.com/")) {
            whitelist.addTags("article", "section");
            whitelist.addTags("script", "form", "input", "ins", "footer");
            whitelist.addAttributes("input", "value", "type");
            whitelist.addAttributes("ins", "class");
        }
        if (url.contains("/paintedout.web.fc2.com/")) {
            whitelist.addTags("script");
        }
        if (url.contains("nniet.noor.jp")) {
            whitelist.addTags("noscript");
        }
        // Pages carrying the shoki name data keep their scripts, because aliceYz reads that data
        // from the cleaned document's HTML when no cookie has it.
        if (arg_html.contains("shokiYZ")) {
            whitelist.addTags("script");
        }
        if (url.contains("plus.fm-p.jp")) {
            whitelist.addTags("input","form","script","i","button","style","meta","link");
            whitelist.addAttributes(":all", "data-site", "data-base", "data-target", "placeholder", "aria-hidden", "data-sync", "content",
                    "rel", "href", "size", "scoped", "data-dreamkey", "data-args", "required", "action", "method", "accept-charset");
            whitelist.addAttributes(":all", "class", "name", "value", "style", "type", "src");
        }
        if (url.contains("mnsl.web.fc2.com/")) {
            whitelist.addTags("script");
        }
        // Attributes allowed for every host: src and title on images, id and class on links, divs,
        // spans and paragraphs, and id on every tag, which the removeId calls below depend on.
        whitelist.addAttributes("img", "src", "title");
        whitelist.addAttributes("a", "id", "class");
        whitelist.addAttributes("div", "id", "class");
        whitelist.addAttributes("span", "id", "class");
        whitelist.addAttributes("p", "id", "class");
        whitelist.addAttributes(":all", "id");
        if (url.contains("alicex.jp")) {
            whitelist.addTags("footer");
        }
        if (url.contains("uranai.nosv.org")) {
            whitelist.addTags("ul","li","center");
        }
        if (url.contains("maho.jp")) {
            whitelist.addTags("nav", "article", "ul", "li");
            whitelist.addAttributes(":all", "class", "style");
        }
        if (url.contains("novel.daysneo.com")) {
            whitelist.addTags("style");
        }
        if(url.contains("alphapolis.co.jp/")) {
            whitelist.addTags("noscript","iframe");
        }
        if(url.contains("novel.prcm.jp")) {
            whitelist.addTags("style", "script", "link", "meta", "base");
            whitelist.addAttributes("style", "ng-transition");
            whitelist.addAttributes("script", "src", "async");
            whitelist.addAttributes("meta", "property");
            whitelist.addAttributes("link", "rel", "media", "href", "type", "sizes");
            whitelist.addAttributes("base", "href");
        }
        if(url.contains("syosetu.org/") && !url.contains(".htm")) {
            whitelist.addTags("ul", "li", "strong");
        }
        if(url.contains("kakuyomu.jp/")) {
            whitelist.addTags("ul", "li");
            whitelist.addAttributes("em", "class");
        }
        if (url.contains("mai-net.net")) {
            whitelist.addAttributes("table", "class");
        }
        if(url.contains("syosetu.com")) {
            whitelist.addTags("header");
            whitelist.addAttributes("header", "class");
        }

        Document doc = null;
        String html = arg_html;
        try {
            // Pretty printing is off in the output settings, so whitespace in the cleaned text
            // stays as it was.
            html = org.jsoup.Jsoup.clean(arg_html, "", whitelist, new Document.OutputSettings().prettyPrint(false));
            doc = org.jsoup.Jsoup.parse(html);
            // The first lang value in the raw page is copied onto the cleaned document's root
            // element.
            String lang = StringUtil.getMatchString(arg_html, "lang=\"(.*?)\"");
            if (StringUtil.isNotEmpty(lang)) {
                Element element = doc.head().parent();
                if (element != null) {
                    element.attr("lang", lang);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics instance = FirebaseCrashlytics.getInstance();
            instance.setCustomKey("_err_url", url);
            instance.recordException(e);
            return arg_html;
        }

        // Titles for other hosts are read here from the cleaned document with no metadata. For the
        // excluded host the title is read after customizeDomain, once metaPreloadData has been
        // filled.
        if (!url.contains("pixiv.net")) {
            EpisodeTitleSetter setter = EpisodeTitleSetter.getInstance();
            if (setter.isTarget(url, "")) {
                NetworkUtil.PixivMetaData meta = null;
                String title = setter.getTitle(url, doc, meta);
                if (StringUtil.isNotEmpty(title)) {
                    HtmlEditUtils.title = title;
                }
            }
        }

        addViewport(doc);

        // Header containers and hidden elements are removed for every host but one, before any
        // host-specific handling.
        if (!url.contains("oowoouensizi.")) {
            removeId(doc, "novel_header");
            removeClass(doc, "hidden");
            removeId(doc, "header");
        }

        // Colours, line height and padding come from the ViewPreferences, and the font sizes are
        // derived from prefs.fontSize.
        int fontColor = prefs.textColor;
        int backColor = prefs.backgroundColor;
        int linkColor = prefs.linkColor;
        float lineHeight = prefs.lineHeight;
        Log.d("debug", "clearStyle:" + fontColor);
        float padding = prefs.sidePadding;
        float vertical_padding = prefs.verticalPadding;
        Log.d("debug", "set padding = " + padding);

        // body_style makes backgrounds transparent and breaks long words, and one host gets a line
        // height of 1.1. The float is formatted with %s, so 1.5 yields line-height:1.5.
        String body_style = String.format("background-color:transparent !important; background:transparent !important; word-break:break-all; word-wrap:break-word; overflow-wrap: break-word;  line-height:%s;", (url.contains("yaruoislife.jp")?1.1F:lineHeight));
            // Text is sized at fontSize times 0.7 points and ruby text at half of that. Example:
            // fontSize 20 gives 14.0pt text and 7.0pt rt and rp, which inherit their colour.
            String sentencise_style = String.format("color:%s !important; font-size:%spt !important;", SettingsActivity.getRGBStringWithSharp(fontColor), prefs.fontSize * 0.7);
            String rt_style = String.format("color:%s !important; font-size:%spt !important;", "inherit", prefs.fontSize * 0.35);
            String link_style = String.format("color:%s !important; font-size:%spt !important;", SettingsActivity.getRGBStringWithSharp(linkColor), prefs.fontSize * 0.7);
            int bottomMargin=HtmlEditUtils.getMarginBottom(context);
            // The pane style goes on body: no top margin, the bottom margin from getMarginBottom,
            // side and vertical padding in pixels from the preferences, and the preferred
            // background colour. Every other element was made transparent above.
            String pane_style = String.format("margin:%spx 0px %spx 0px !important; padding-left:%spx !important;padding-right:%spx !important; padding-bottom:%spx; padding-top:%spx;background-color:%s !important;", 0, bottomMargin, padding, padding, vertical_padding, vertical_padding, SettingsActivity.getRGBStringWithSharp(backColor));
            if (DomainController.isLimitCopy(url)) {
                pane_style += " -webkit-user-select:none;";
            }
        // Selector for the generic rules: every element by default, and a narrower list of
        // selectors for two hosts.
        String pattern = "*";
        if (url.contains("prcm.jp")) {
            pattern = ".contents,body,html,.headline,.character-name";
        }
        else if (url.contains("daysneo.com")){
            pattern = "body,html,.inner";
        }
        String body_style_content = pattern+" {" + body_style + "}";
        // Text colour and size go to every matched element except links and ruby text, which get
        // link_style and rt_style below.
        String style_content = body_style_content + pattern+":not(a):not(rp):not(rt) {" + sentencise_style + "}";
        style_content += "body {" + pane_style + "}";
        style_content += "a {" + link_style + "}";
        style_content += "rp,rt {" + rt_style + "}";
        style_content += "#episodeFooter-action-right img {" +
                "  max-width: 4em;" +
                "}" +
                "img {" +
                "  max-width: 100%;" +
                "}" +
                "pre {" +
                "  white-space: pre-wrap;" +
                "}" +
                "img[src*=svg] {" +
                "  max-width: 4em !important;" +
                "}" +
                "td {" +
                "display:inline-block;" +
                "}" ;


            // For a FetchTarget on one host, the stylesheet built so far is replaced by a rule
            // keeping divs on one line with scrolling. Later host rules are still appended to it.
            if (ext_data != null) {
                if (ext_data.url.contains("r401.net")) {
                    doc.outputSettings().prettyPrint(false);
                    style_content = "div {\n" +
                            "overflow:auto !important;\n" +
                            "white-space:nowrap !important;\n" +
                            "}\n";
                }
            }


            // On this host, a work index address ending in novels/ and digits, with optional
            // slashes, returns the cleaned HTML as it is, with no styling or further edits.
            // Example: a path ending in novels/12345/ matches, while one continuing past the
            // number does not.
            if (url.contains("estar.jp")) {
                if (StringUtil.getMatchString(url,"(.*novels/\\d+/*$)") != null) {
                    return html;
                }
            }
            if (url.contains("plus.fm-p.jp")) {
                style_content += "*{"+body_style+"}";
            }
            if(url.contains("syosetu.com")) {
                style_content += "#novel_p {border-bottom:3px double #999999; margin:0px auto 30px;}";
                style_content += "#novel_a {border-top:3px double #999999; padding-top:30px; padding-bottom:30px;}";
                style_content += ".p-novel__text--preface {border-bottom:3px double #999999; padding-top:30px; padding-bottom:30px;}";
                style_content += ".p-novel__text--afterword, .p-rankingtag {border-top:3px double #999999; padding-top:30px; padding-bottom:30px;}";
                style_content += ".line img , .twitter img {height:48px;}";
                style_content += ".novel_subtitle, .p-novel__subtitle {margin:1em 0 1em 0;}";
                style_content += ".index_box a::before {content: \"\\A\";white-space: pre ;}";
                style_content += "#pageBottom, #pageTop, .box_announce_bookmark, .wrap_menu_novelview_after, .twitter-share-button, #impression, #review, #recommend {display:none;}";
                style_content += "[class^=c-menu], .c-announce--note, .c-modal--bookmark, .c-modal, .c-toast, .c-pager, .c-navigater, .c-reaction, .c-sns, .c-novel-attention, .c-under-nav, .p-footer-nav , .c-menu, .p-recommend, [class^=p-announce] , .p-finish-read, .c-announce-bar  {display:none;}";
            }
            if (url.contains("syosetu.org/") && !url.contains(".htm")) {
                style_content += "li {padding-top:5px;}";
                style_content += "#tab_other {display:none;}";
            }
            // The paragraph rules form an if/else chain. One host gets no paragraph rule, one also
            // gets a minimum height of 1em per paragraph, and all others get zero margins and
            // padding.
            if(url.contains("pixiv.net")) {
                style_content = style_content.replaceFirst("word-break:break-word", "word-break:break-all");
            }
            else if(url.contains("cervan.jp")) {
                style_content += "p {margin-top:0px;margin-bottom:0px;padding-top:0px;padding-bottom:0px;}";
                style_content += "p {min-height:1em;}";
            }
            else if(url.contains("fujossy.jp")) {
            }
            else {
                style_content += "p {margin-top:0px;margin-bottom:0px;padding-top:0px;padding-bottom:0px;}";
            }

            if(url.contains("kakuyomu.jp")) {
                style_content += "#contentMain-header-cover {margin-bottom:30px}";
                style_content += ".widget-episodeTitle {margin-bottom:30px;}";
                style_content += "img[src*=\"logo\"] {max-height: 16px;}";
                style_content += "img[src*=\".svg\"] {max-height: 20px;}";
                style_content += "img[src*=\"-large.svg\"] {max-height: 13px;}";
                style_content += "img[src*=\"-negative.svg\"] {display:none;}";
                style_content += ".widget-shareButtons img {max-height: 20px;}";
                style_content += ".ui-truncateTextButton-expandButton {display:none;}";
                style_content += ".emphasisDots {font-style: normal; -webkit-text-emphasis: dot;}";
            }
            if(url.contains("fc2.com")) {
                style_content += " th,td {display: block;width;100%;}";
            }
            if(url.contains(".tinami.com")) {
                style_content += ".nv_body {margin-top: 2em;} .name {margin-bottom: 1em;}";
            }
            if (url.contains("alphapolis.co.jp/")){
                style_content+=" em {\n" +
                        "    -webkit-text-emphasis: dot;\n" +
                        "    text-emphasis: dot;\n" +
                        " font-style: normal;  } ";
            }
            style_content+=" h1 {font-size:120%;}";
            style_content+=" h2 {font-size:110%;}";
            style_content+=" h3 {font-size:105%;}";
            style_content+=" h4 {font-size:105%;}";

            // The finished stylesheet goes into head as one style element. The same string is
            // passed to customizeDomain.
            String style = "<style type=\"text/css\">" + style_content + "</style>";
            doc.head().append(style);
            // For URLs that UrlChecker.isArchiveToday accepts, the body is replaced by the inner
            // HTML of the CONTENT element when it exists.
            if (UrlChecker.isArchiveToday(url)) {
                Element element = doc.getElementById("CONTENT");
                if (element != null) {
                    doc.body().html(element.html());
                }
            }
            // All iframes are removed, even for hosts whose Safelist allowed them.
            doc.getElementsByTag("iframe").remove();

            // commonCustomize gets the raw arg_html, so the YZ markers are read from the original
            // body class.
            doc = commonCustomize(url, doc, arg_html);

            // Host clean-up runs inside a try block. An exception is reported with the URL, and
            // processing continues with customizeDomain on the document as it stands. Some
            // branches return their own HTML and skip customizeDomain and the later steps.
            try {
                FirebaseCrashlytics.getInstance().setCustomKey("HtmlEditUtils.url", url);
                if (url.contains(".syosetu.com/")) {
                    doc.getElementsByClass("narou_modal").remove();
                    doc.getElementsByClass("toaster").remove();

                    Element element = doc.getElementById("novelview_menu");
                    if (element != null) {
                        element.remove();
                    }

                    Element element1 = doc.getElementById("menu_on");
                    if (element1 != null) {
                        element1.remove();
                    }
                    Element element2 = doc.getElementById("menu_off");
                    if (element2 != null) {
                        element2.remove();
                    }
                    doc.getElementsByClass("osusume").remove();
                    removeClass(doc, "footer_bookmark");
                    removeId(doc, "novel_hyouka");
                    removeClass(doc, "novellayout_textcolor_df");
                    removeClass(doc, "p-novelgood-form");

                    doc.outputSettings().prettyPrint(false);
                    removeId(doc, "novel_attention");
                    removeClass(doc, "novel_bn");
                    removeClass(doc, "upper");
                    removeId(doc, "sns_button");
                    removeId(doc, "novel_footer");
                    removeId(doc, "footer");
                    removeClass(doc, "nologin_noadd");
                    removeClass(doc, "review_form");


                    // URLs that also contain novel18 get extra parts removed, including any
                    // element whose own text matches Tweet.
                    if (url.contains("novel18")) {
                        removeClass(doc, "wrap_menu_novelview_after");
                        removeClass(doc, "box_announce_bookmark");
                        removeId(doc, "impression");
                        removeId(doc, "pageTop");
                        removeId(doc, "pageBottom");
                        doc.getElementsMatchingOwnText("Tweet").remove();
                    }
                }
                else if (url.contains("syosetu.org/")) {
                    doc.outputSettings().prettyPrint(false);
                    // Only pages that have a honbun element are restructured.
                    if (doc.getElementById("honbun") != null) {
                        // One entry box: intro + body, two: intro + body + afterword, otherwise strip the page chrome
                        Elements entries = doc.getElementsByAttributeValue("id", "entry_box");
                        if (entries.size() == 1) {
                            // The intro loses its spans and footer_link anchors before it is
                            // copied in front of the body.
                            Element intro = doc.getElementsByClass("intro").first();
                            StringBuilder sb = new StringBuilder();
                            if (intro != null) {
                                intro.getElementsByTag("span").remove();
                                intro.getElementsByAttributeValueContaining("href", "footer_link").remove();
                                sb.append(intro.outerHtml());
                                sb.append("<br>");
                            }
                            sb.append(entries.first().outerHtml());
                            doc.body().html(sb.toString());
                        }
                        else if (entries.size() == 2) {
                            Element intro = doc.getElementsByClass("intro").first();
                            StringBuilder sb = new StringBuilder();
                            if (intro != null) {
                                intro.getElementsByTag("span").remove();
                                intro.getElementsByAttributeValueContaining("href", "footer_link").remove();
                                sb.append(intro.outerHtml());
                                sb.append("<br>");
                            }
                            Node first = entries.first();
                            Node second = entries.get(1);
                            sb.append(first.outerHtml()).append("<hr>").append(second.outerHtml());
                            doc.body().html(sb.toString());
                        }
                        else {
                            Element header = doc.getElementById("header");
                            if (header != null) {
                                header.remove();
                            }
                            Element header_bar = doc.getElementById("header_bar");
                            if (header_bar != null) {
                                header_bar.remove();
                            }
                            doc.getElementsByClass("novel_menu").remove();
                            doc.getElementsByClass("hidden").remove();
                            Element footer = doc.getElementById("footer");
                            if (footer != null) {
                                footer.remove();
                            }
                        }
                    }
                }
                else if (url.contains(".ssnote.net/")) {
                    Element categories = doc.getElementById("categories-section");
                    if (categories != null) {
                        categories.remove();
                    }
                }
                else if (url.contains("berrys-cafe.jp/")) {
                    // The container becomes the whole body after footer and ad blocks are removed
                    // from it. A style hides the title and spaces the chapter heading.
                    Element container = doc.getElementById("container");
                    if (container != null) {
                        removeClass(doc, "bookFoot");
                        removeClass(doc, "adFrame");
                        doc.body().html(container.outerHtml());
                        appendStyleToHead(doc, ".title{display:none;} .chapterTit{padding-bottom:1em;}");
                    }
                }
                else if (url.contains("novema.jp")) {
                    // A first paragraph that reads like 3 / 10 is taken as a page counter and
                    // removed, and then the bookBody element becomes the whole body.
                    Element element = doc.getElementsByClass("bookBody").first();
                    if (element != null) {
                        removeId(doc, "page-loading");
                        Element page = element.getElementsByTag("p").first();
                        if (page != null) {
                            String jp = page.text();
                            if (StringUtil.matchString(jp, "^\\d+\\s*/\\s*\\d+$")) {
                                page.remove();
                            }
                        }
                        doc.body().html(element.outerHtml());
                        appendStyleToHead(doc, ".chapterName{padding-bottom:1em;}");
                    }
                }
                else if (url.contains("novelism.jp/novel/")) {
                    // The state script is looked up in a fresh parse of the raw HTML, because the
                    // Safelist keeps scripts for this host only when the page contains shokiYZ.
                    Document temp_doc = org.jsoup.Jsoup.parse(arg_html);
                    for (Element element_j : temp_doc.getElementsByTag("script")) {
                        String d = element_j.html();
                        if(d.startsWith("window.__NUXT__")) {
                            // When an afterword is present, it follows the content after a rule
                            // with breaks around it.
                            String text = getNuxtData(d, "content");
                            String text_a = getNuxtData(d, "afterword");
                            if (StringUtil.isNotEmpty(text_a)) {
                                text += "<BR><HR><BR>"+text_a;
                            }
                            // The heading is the part of temp_doc.title() before the first " - ".
                            // Without it, the body starts directly with the content.
                            String title = StringUtil.getMatchStringForGrp(temp_doc.title(), "(.*?) - ", 1);
                            if(StringUtil.isNotEmpty(title)) {
                                text = "<BR>"+title+"<BR><BR><HR><BR>"+text;
                            }
                            doc.body().html(text);
                            // Returns at once with the rebuilt body, skipping customizeDomain and
                            // the later steps. If no script starts with window.__NUXT__, the
                            // document is left as it is.
                            return doc.outerHtml();
                        }
                    }
                }
                else if (url.contains("yaruoislife.jp")) {
                    Log.d("debug", "★やる夫");
                    removeId(doc, "select-menu");
                    // Lines are kept unwrapped, and the body is as wide as its content.
                    doc.body().attr("style","white-space: nowrap; width:fit-content; ");
                }
                else if(url.contains("atwiki.jp/")) {
                    // The contents element is preferred and the first sp-body element is the
                    // fallback. With neither, only the removals apply and processing continues.
                    Element container = doc.getElementById("contents");
                    removeId(doc, "body_footer");
                    removeClass(doc, "atwiki_ads");
                    removeClass(doc, "noupdate_text");
                    if (container == null) {
                        container = doc.getElementsByClass("sp-body").first();
                    }
                    if (container != null) {
                        doc.body().html(container.outerHtml());
                        return doc.outerHtml();
                    }
                }
                else if(url.contains("tugikuru.jp/")) {
                    // The first section whose first div has class novel_detail_body becomes the
                    // whole body and is returned through doc.html().
                    Elements section_elements = doc.getElementsByTag("section");
                    for (Element element : section_elements) {
                        Element element_sub = element.getElementsByTag("div").first();
                        if (element_sub != null && element_sub.hasClass("novel_detail_body")) {
                            removeId(doc, "bookmark");
                            doc.body().html(element.html());
                            return doc.html();
                        }
                    }
                }
                else if(url.contains("estar.jp/")) {
                    doc.outputSettings(new Document.OutputSettings().prettyPrint(false));
                    // If there is an element with class body, pre-wrap is appended to its style so
                    // its line breaks show, and it becomes the whole body. Without one, the paging
                    // and footer parts are removed. Both paths return here.
                    Element e = doc.getElementsByClass("body").first();
                    if (e != null) {
                        e.attr("style", e.attr("style") + "; white-space:pre-wrap;");
                        doc.body().html(e.outerHtml());
                        return doc.outerHtml();
                    }
                    else {
                        doc.getElementsByClass("inner").remove();
                        doc.getElementsByClass("pageNumber").remove();
                        doc.getElementsByClass("mainFooter").remove();
                        doc.getElementsByClass("buttonFloatingLayout").remove();
                        return doc.html();
                    }
                }
                else if(url.contains("kakuyomu.jp/")) {
                    Element e = doc.getElementById("episodeFooter-recommendCheerAction");
                    if (e != null) {
                        e.remove();
                    }
                }
                else if(url.contains("nijikana.net")) {
                    Element e = doc.getElementsByTag("section").first();
                    if (e != null) {
                        doc.body().html(e.outerHtml());
                    }
                }
                else if(url.contains("nanos.jp")) {
                    doc.getElementsByAttributeValueContaining("src","accaii.com").remove();
                }
                else if(url.contains("fanbox.cc/")) {
                    Element e = doc.getElementsByTag("article").first();
                    if (e != null) {
                        doc.body().html(e.outerHtml());
                        return doc.outerHtml();
                    }
                }
                else if(url.contains("alphapolis.co.jp/")) {
                    doc.getElementsByTag("noscript").remove();
                    doc.getElementsByClass("btn-section").remove();
                    doc.getElementsByClass("sub").remove();
                    doc.getElementsByClass("panels").remove();
                    doc.getElementsByClass("back-end").remove();
                    doc.getElementsByClass("bg-color-pale-orange").remove();
                    doc.getElementsByClass("button").remove();
                    doc.getElementsByClass("ad").remove();
                    doc.getElementsByClass("hideBanner").remove();
                    // Non-episode pages return after the removals above.
                    if(!url.contains("episode")) {
                        return doc.outerHtml();
                    }
                    // Every sibling after the anchor pointing to #container is removed. The loop
                    // reads the anchor's next sibling again after each removal, because a removed
                    // node no longer has siblings to step to.
                    Element element = doc.getElementsByAttributeValue("href", "#container").first();
                    if (element != null) {
                        Node tail = element.nextElementSibling();
                        while (tail != null) {
                            tail.remove();
                            tail = element.nextElementSibling();
                        }
                    }
                }
                else if(url.contains("sstokosokuho.com/") && url.contains("/read/")) {
                    // Children of content-box are skipped up to the page-header element, which is
                    // kept. After it, elements containing a caption or content class and hr
                    // elements are kept until the first ninja_onebutton. Example: page-header, an
                    // ad, a div with caption, hr, ninja_onebutton and a div give page-header, the
                    // caption div and the hr.
                    Element e = doc.getElementsByClass("content-box").first();
                    if (e != null) {
                        Elements eles = e.children();
                        boolean isElse=false;
                        String src = "";
                        for(Element ele: eles) {
                            if (!isElse) {
                                if (ele.hasClass("page-header")) {
                                    isElse = true;
                                    src += ele.outerHtml();
                                }
                                continue;
                            }
                            if (ele.hasClass("ninja_onebutton")) {
                                break;
                            }
                            if (!ele.getElementsByClass("caption").isEmpty() ||!ele.getElementsByClass("content").isEmpty()
                                    || ele.tagName().equals("hr")) {
                                src += ele.outerHtml();
                            }
                        }
                        doc.body().html(src);
                        return doc.html();
                    }
                }
                else if(url.contains("nniet.noor.jp")) {
                    removeId(doc, "footer");
                }
                else if(url.contains("/memodream.blog53.fc2.com/")) {
                    doc.head().appendElement("style").attr("type", "text/css").appendText(".scroll, #footer, #fc2_text_ad, .posted-pager, #blog-head, #mask-container, img[src*=\"fc2\"] {display:none;}");
                    // The name settings come from ext_data, so a null ext_data here throws into
                    // the catch below and the names stay unconverted.
                    YumeMini mini = new YumeMini();
                    mini.setSettings(ext_data.getExtraData().nameSettings);
                    mini.convertName(doc);
                }
                else if(url.contains("paintedout.web.fc2.com")) {
                    // Scripts containing the footer parameter text are emptied rather than
                    // removed.
                    Elements scripts = doc.getElementsByTag("script");
                    for (Element element : scripts) {
                        if (element.html().contains("fc2footerparam")) {
                            element.html("");
                        }
                    }
                }
                else if(url.contains("mnsl.web.fc2.com/")) {
                    // Only the last script is checked, and it is removed when it holds that footer
                    // text. This branch returns before customizeDomain.
                    Element element = doc.getElementsByTag("script").last();
                    if(element!=null) {
                        if(element.html().contains("fc2footerparam")) {
                            element.remove();
                        }
                    }
                    return doc.html();
                }
                else if(url.contains("plus.fm-p.jp/") && url.contains("/nerimonomessu/")) {
                    Element element = doc.head();
                    if (element != null) {
                        element.getElementsByAttributeValueContaining("href", "35_sp.css").remove();
                    }
                }
            } catch (Exception e) {
                Log.d("debug", "HTMLEditUtilでエラー");
                e.printStackTrace();
                FirebaseCrashlytics instance = FirebaseCrashlytics.getInstance();
                instance.setCustomKey("_err_url", url);
                instance.recordException(e);
            }

            // customizeDomain works on this same doc object, and what it returns becomes the
            // result unless it is a fragment.
            String temp = customizeDomain(doc, url, arg_html, context, style, ext_data);
            // The title for the host skipped earlier is set now, using the metadata that
            // customizeDomain stored.
            if (url.contains("pixiv.net")) {
                EpisodeTitleSetter setter = EpisodeTitleSetter.getInstance();
                if (setter.isTarget(url, "")) {
                    String title = setter.getTitle(url, doc, metaPreloadData);
                    if (StringUtil.isNotEmpty(title)) {
                        HtmlEditUtils.title = title;
                    }
                }
            }
            // A result without a body tag is a fragment, such as one extracted element. It is put
            // into doc's body, so the output keeps the head and its stylesheet. When
            // customizeDomain edited doc itself, styles it added to the head survive as well.
            if (!temp.contains("<body")) {
                doc.body().html(temp);
                temp = doc.outerHtml();
            }
            // For this host the result is parsed again, its meta tags are removed, and the
            // viewport is added back when zoom is on. In-page anchors whose text matches the
            // page-jump pattern become spans with a notice appended. Keywords are then converted
            // to HTML by NetworkUtil.
            if (url.contains(".pixiv.net/")) {
                doc = org.jsoup.Jsoup.parse(temp);
                doc.getElementsByTag("meta").remove();
                addViewport(doc);
                Elements jumpPos = doc.getElementsByAttributeValueContaining("href", "#");
                if (!jumpPos.isEmpty()) {
                    for (Element ele : jumpPos) {
                        if (StringUtil.getMatchStringWithoutGroup(ele.text(), "[0-9]+ページへ") != null) {
                            ele.tagName("span");
                            ele.text(ele.text() + "【リンク機能には対応していません】");
                        }
                    }
                }
                temp = NetworkUtil.convertPixivKeywordToHtml(doc.outerHtml());
            }
            return temp;
    }

    /**
     * Second stage of the overwrite conversion. domain holds the full URL, while url is what
     * FetchTarget.getDomain derives from it, and some checks use one, some the other. Branches run
     * in sequence, and many end by returning extracted HTML. Any exception is reported with the
     * URL and the raw src is returned. An empty URL returns inmemo unchanged.
     */
    public String customizeDomain(Document inmemo, String domain, String src, Context context, String style, FetchTarget ext_data) {
        if(StringUtil.isEmpty(domain)) {
            return inmemo.outerHtml();
        }
        PreferenceValues pref = PreferenceValues.getInstance(context);
        String url = FetchTarget.getDomain(domain);
        try {
        if (url.contains("www.mai-net.net")) {

            // The last table with class brdr holds the story. Its first cell is the title, and the
            // div with the longest text is taken as the body.
            Element ele_table1 = null;
            for (Element ele: inmemo.getElementsByTag("table")) {
                if (ele.hasClass("brdr")) {
                    ele_table1 = ele;
                }
            }
            Element ele_title = null;
            Element ele_honmon = null;
            if (ele_table1 != null) {
                ele_title = ele_table1.getElementsByTag("td").first();
                Elements targets = ele_table1.getElementsByTag("div");
                for(Element ele: targets){
                    if (ele_honmon == null) {
                        ele_honmon = ele;
                    }
                    else {
                        if (ele_honmon.text().length() < ele.text().length()) {
                            ele_honmon = ele;
                        }
                    }
                }
            }
            if (ele_title != null && ele_honmon != null) {
                Log.d("edit", "mai-net ptn3");
                // A leading bracketed number is dropped from the title: [12]Chapter becomes
                // Chapter.
                String title = ele_title.html();
                title = title.replaceFirst("\\[\\d+\\]","");
                inmemo.body().remove();
                inmemo.body().append("<h1>"+title+"</h1>");
                inmemo.body().append("<br><br>");
                inmemo.body().append(ele_honmon.html());
                return inmemo.outerHtml();
            }
            else {
                // Fallback: body children that are not anchors are collected until the second
                // anchor named kiji. If two such anchors exist, the collected elements are
                // removed, leaving the anchors and everything after the second one. With fewer
                // than two, nothing changes.
                Elements children = inmemo.body().children();
                List<Element> targets = new ArrayList<>();
                int count_a = 0;
                for (Element ele: children) {
                    if (!"a".equals(ele.tagName())) {
                        targets.add(ele);
                        continue;
                    }
                    String name = ele.attr("name");
                    if ("kiji".equals(name)) {
                        count_a++;
                        if (count_a == 2) {
                            break;
                        }
                    }
                }
                if (count_a == 2) {
                    Log.d("edit", "mai-net ptn1");
                    for(Element ele: targets) {
                        ele.remove();
                    }
                }
                else {
                    Log.d("edit", "mai-net ptn2");
                }
            }
        }
        // For the show.php page, these layouts are tried in order, each returning on success: a
        // raw fragment, the noscript novel text, preload metadata, a textarea body, an article
        // layout, an element with id 1, and a noscript inside novelbody-container.
        if (url.contains(".pixiv.net")  && domain.contains("show.php")) {
            // A src that already starts with a div or h1 is a fragment, and only its headings and
            // spans are removed.
            if (src.startsWith("<div") || src.startsWith("<h1")) {
                Log.d("debug", "★pixivレイアウト ログイン2");
                inmemo.getElementsByTag("h1").remove();
                inmemo.getElementsByTag("span").remove();
                return inmemo.outerHtml();
            }
            Element preload_element = inmemo.getElementById("novel_text_noscript");
            if (preload_element != null) {
                Log.d("debug", "★pixivレイアウト 1");
                // The preload metadata is stored even when null, replacing any earlier value. When
                // it is null, an empty PixivMetaData is filled and written instead.
                NetworkUtil.PixivMetaData meta = NetworkUtil.getPixivMetaPreloadData(inmemo, domain);
                metaPreloadData = meta;
                if (meta == null) {
                    meta = new NetworkUtil.PixivMetaData();
                }
                Element element = inmemo.getElementById("caption_long");
                if (element != null && !StringUtil.isEmpty(element.html())) {
                    Log.d("pixiv", "put > caption_long");
                    meta.description = element.html();
                }
                element = preload_element;
                String novel = element.html();
                if (!StringUtil.isEmpty(novel)) {
                    meta.content = novel;
                    Log.d("pixiv", "put > novel_text_noscript");
                }
                // The body is emptied before writePixivMeta fills it again. outputPage is passed
                // as the page to show and is then reset inside.
                inmemo.body().html("");

                writePixivMeta(inmemo, meta, pref, ext_data, outputPage);
                // outputPage is above 0 only when writePixivMeta split the body, so the bottom
                // paging link appears only for split bodies.
                if (outputPage > 0) {
                    String work = "<hr>" + getPagingLink() + "<hr><br><br>";
                    inmemo.body().append(work);
                }
                return inmemo.outerHtml();
            }
            NetworkUtil.PixivMetaData meta = NetworkUtil.getPixivMetaPreloadData(inmemo, domain);
            if (meta != null) {
                Log.d("debug", "★pixivレイアウト 5");
                metaPreloadData = meta;
                inmemo.body().html("");
                removeId(inmemo, "meta-preload-data");
                writePixivMeta(inmemo, meta, pref, ext_data, outputPage);
                if (outputPage > 0) {
                    String work = "<hr>" + getPagingLink() + "<hr><br><br>";
                    inmemo.body().append(work);
                }
                // Metadata with neither kind of content gets a login-required notice after the
                // info block.
                if (meta.content == null && meta.html_content == null) {
                    inmemo.body().append("<p class=\"title\">"+"閲覧にはログインが必要です"+"</p>");
                }
                return inmemo.outerHtml();
            } else if (src.contains("novel_text")) {
                Log.d("debug", "★pixivレイアウト 2");
                // Textarea content is parsed as raw text, so turning textarea into pre lets its
                // markup become elements. Newlines become br only when the text has no br
                // elements.
                String replaced = src.replaceAll("<textarea ","<pre ").replaceAll("</textarea>", "</pre>");
                inmemo = org.jsoup.Jsoup.parse(replaced);
                Element textarea = inmemo.getElementById("novel_text");
                if (textarea != null) {
                    String result_temp = textarea.outerHtml();
                    if (textarea.getElementsByTag("br").isEmpty()) {
                        result_temp = result_temp.replaceAll("\n", "<br/>");
                    }
                    // The element's own outer HTML is nested inside it, so children() yields that
                    // nested copy, and its inner HTML, the converted text, is returned.
                    textarea.html(result_temp);
                    return textarea.children().html();
                }
            }
            if(src.contains("<article")) {
                Log.d("debug", "★pixivレイアウト 4");
                // Controls are stripped from the first article: lists, iframes, the h1's parent,
                // anchors, the form's great-grandparent, nav, and each button's parent. The search
                // repeats after each removal until no button is left. If any of these elements is
                // missing, the exception is reported and the partly stripped article is still
                // returned.
                Element ele = org.jsoup.Jsoup.parse(src).getElementsByTag("article").first();
                try {
                    ele.getElementsByTag("ul").remove();
                    ele.getElementsByTag("iframe").remove();
                    Element h1_parent = ele.getElementsByTag("h1").first().parent();
                    h1_parent.remove();
                    ele.getElementsByTag("a").remove();
                    Element div = ele.getElementsByTag("form").first();
                    div.parent().parent().parent().remove();
                    ele.getElementsByTag("nav").remove();
                    while (true) {
                        Elements eles = ele.getElementsByTag("button");
                        if (eles.isEmpty()) {
                            break;
                        }
                        Element button = eles.first();
                        button.parent().remove();
                    }
                } catch (Exception e) {
                    FirebaseCrashlytics instance = FirebaseCrashlytics.getInstance();
                    instance.setCustomKey("url", domain);
                    instance.recordException(e);
                    e.printStackTrace();
                }
                String result_temp = ele.outerHtml();
                // Divs whose style starts with margin lose the attribute, and the greedy pattern
                // runs to the last quote on that line.
                return result_temp.replaceAll("<div style=\"margin:.*\"", "<div ");
            }
            // When an element has id 1, its parent's outer HTML is returned.
            Element ele2 = inmemo.getElementById("1");
            if(ele2 != null) {
                Log.d("debug", "★pixivレイアウト ログイン3");
                return ele2.parent().outerHtml();
            }

            // The first noscript inside a novelbody-container is returned with its [newpage]
            // markers removed.
            Elements elements_bcolors = inmemo.getElementsByClass("novelbody-container");
            if (!elements_bcolors.isEmpty()) {
                Log.d("debug", "★pixivレイアウト 3");
                for(Element ele_nob : elements_bcolors) {
                    Elements noscripts = ele_nob.getElementsByTag("noscript");
                    for(Element ele_noscript : noscripts) {
                        return ele_noscript.outerHtml().replaceAll("\\[newpage\\]","");
                    }
                }
            }
            Log.d("debug", "★pixivレイアウト none");
        }
        // Header, cheer, previous-episode, ad and footer parts are removed by id, together with
        // every element of class isHidden.
        if (url.contains("kakuyomu.jp")) {
            Element e = inmemo.getElementById("worksEpisodesEpisodeHeader-inner");
            if (e != null) {
                removeId(e);
            }
            e = inmemo.getElementById("episodeFooter-cheerSection");
            if (e != null) {
                removeId(e);
            }
            e = inmemo.getElementById("contentMain-previousEpisode");
            if (e != null) {
                removeId(e);
            }
            e = inmemo.getElementById("episode-bottomAd-touch");
            if (e != null) {
                removeId(e);
            }
            e = inmemo.getElementById("episodeFooter");
            if (e != null) {
                removeId(e);
            }
            removeClass(inmemo, "isHidden");
            inmemo.outputSettings().prettyPrint(false);
        }
        // A page with main-header collects that header, the desc element, and each novelbody
        // element up to the first one also classed novelbody2, separated by rules. Otherwise the
        // title, page-info and first novelbody elements are used, provided the title and body
        // exist.
        if (domain.contains("/pictbland.net/items/detail/")) {
            StringBuilder sb = new StringBuilder();
            Element ele = inmemo.getElementsByClass("main-header").first();
            if (ele != null) {
                removeClass(inmemo,"suteki");
                sb.append(ele.outerHtml());
                ele = inmemo.getElementById("desc");
                if(ele != null) {
                    sb.append("<hr><br>");
                    sb.append(ele.outerHtml());
                }
                Elements eles = inmemo.getElementsByClass("novelbody");
                for(Element ele1: eles) {
                    if(ele1.hasClass("novelbody2")) {
                        break;
                    }
                    sb.append("<br><hr>");
                    sb.append(ele1.outerHtml());
                }
                inmemo.body().html("");
                inmemo.body().append(sb.toString());
            }
            else {
                Element ele2 = inmemo.getElementsByClass("title").first();
                ele = inmemo.getElementsByClass("page-info").first();
                Element ele3 = inmemo.getElementsByClass("novelbody").first();
                if(ele2 != null && ele3 != null) {
                    inmemo.body().html("");
                    inmemo.body().append(ele2.outerHtml());
                    if(ele != null) {
                        inmemo.body().appendElement("hr");
                        inmemo.body().append(ele.outerHtml());
                    }
                    inmemo.body().appendElement("hr");
                    inmemo.body().append(ele3.outerHtml());
                }
            }
        }
        // Navigation, buttons and comment parts are removed, and all honbun elements together
        // replace the body. Trailing siblings of the userprof anchor and of the first container
        // are then dropped.
        if (domain.contains("/privatter.net/p/")) {
            removeTag(inmemo,"nav");
            removeTag(inmemo,"small");
            removeClass(inmemo, "panel-heading");
            removeClass(inmemo, "btn-group");
            inmemo.getElementsByAttributeValue("href", "/adcookie.php").remove();
            inmemo.getElementsByAttributeValue("name", "comment").remove();
            Elements elements = inmemo.getElementsByClass("honbun");
            if(!elements.isEmpty()) {
                Element div = new Element("div");
                for(Element ele: elements) {
                    div.append(ele.outerHtml());
                }
                inmemo.body().html(div.outerHtml());
            }
            removeClass(inmemo, "well");
            Element userprof = inmemo.getElementsByAttributeValue("name","userprof").first();
            if(userprof != null) {
                userprof.nextElementSiblings().remove();
                userprof.remove();
            }
            Element container = inmemo.getElementsByClass("container").first();
            if(container != null) {
                container.nextElementSiblings().remove();
            }
            removeClass(inmemo, "modal-dialog");

        }
        if (domain.contains("/privatter.me/")) {
            Element source = inmemo.getElementsByClass("honbun").first();
            if (source != null) {
                // Walk back to the preceding h2, or to the element after a form
                Element start = null;
                while (start == null) {
                    source = source.previousElementSibling();
                    if (source == null) {
                        break;
                    }
                    if (source.tagName().equals("h2")) {
                        start = source;
                    }
                    else if (source.tagName().equals("form")) {
                        start = source.nextElementSibling();
                    }
                }
                // Collection starts at the element where the walk stopped, the h2 or the form, and
                // keeps honbun elements and the element with id contents through the end of the
                // sibling list. The form itself matches neither. Without an h2 or a form before
                // the honbun, the page is left unchanged.
                if(start!=null) {
                    Element div = new Element("div");
                    do {
                        if (source.hasClass("honbun")) {
                            div.append(source.outerHtml());
                        }
                        else if("contents".equals(source.id())) {
                            div.append(source.outerHtml());
                        }
                        source = source.nextElementSibling();
                    } while (source != null);
                    inmemo.body().html(div.outerHtml());
                }
            }

        }
        // When the story text is present, the body is rebuilt from the episode count, chapter and
        // subtitle, moved in as elements, followed by the text's inner HTML. Otherwise only the
        // removals apply.
        if(url.contains("alphapolis.co.jp")) {
            removeClass(inmemo,"icon-header");
            removeClass(inmemo,"navi");
            inmemo.getElementsByAttributeValueContaining("src", "cont_access.php").remove();
            inmemo.getElementsByAttributeValueContaining("src", "facebook").remove();
            Element element_count = inmemo.getElementsByClass("episode-count").first();
            Element element_header = inmemo.getElementsByClass("text-body-story-chapter").first();
            Element element_subtitle = inmemo.getElementsByClass("text-body-story-title").first();
            Element element_text = inmemo.getElementsByClass("text-body-story-text").first();
            if (element_text != null) {
                inmemo.body().remove();
                if (element_count != null) {
                    inmemo.body().appendChild(element_count);
                }
                if (element_header != null) {
                    inmemo.body().appendChild(element_header);
                }
                if (element_subtitle != null) {
                    inmemo.body().appendChild(element_subtitle);
                }
                inmemo.body().append("<br>");
                inmemo.body().append(element_text.html());
                Log.d("edit", "alpha ptn2");
            }
            else {
                Log.d("edit", "alpha ptn1");
            }
        }
        if(url.contains("syosetu.org")) {
            inmemo.getElementsByTag("script").remove();
            inmemo.getElementsByTag("img").remove();
            removeId(inmemo, "maegaki_open");
            removeId(inmemo, "atogaki_open");
        }
        // For subdomains other than plus, body_text is returned alone, and the page_number element
        // is removed before body_text is serialized.
        if(url.contains(".fm-p.jp") && !url.contains("plus.")) {
            Element ele_body = inmemo.getElementById("body_text");
            if (ele_body != null) {
                removeId(inmemo,"page_number");
                return ele_body.outerHtml();
            }
        }
        // This host returns the whole document after forcing an auto body width and removing ad
        // and footer classes, elements sourced from the checked ad host, and scripts containing
        // the checked host text.
        if (url.contains("plus.fm-p.jp")) {
            inmemo.head().appendElement("style").attr("type", "text/css").appendText("body {" +
                    "width:auto !important;" +
                    "}");
            Element ele_story = inmemo.getElementsByClass("entry_text").first();
            if(ele_story != null) {
                ele_story.removeClass("entry_text");
            }
            Element ele_novel2 = inmemo.getElementsByClass("novel_text").first();
            if(ele_novel2 != null) {
                ele_novel2.removeAttr("style");
            }
            removeClass(inmemo, "ad_content");
            removeClass(inmemo, "ad_bottom");
            removeClass(inmemo, "footer_ad");
            removeClass(inmemo, "footer_access");
            inmemo.getElementsByAttributeValueContaining("src", "astrsk.net").remove();
            for(Element ele : inmemo.getElementsByTag("script")) {
                if (ele.html().contains("bam.nr-data.net")) {
                    ele.remove();
                }
            }
            return inmemo.outerHtml();
        }
        // A URL containing book_id= is an index page and is returned as raw src. Otherwise
        // bookBody, without a leading counter such as 3 / 10, becomes the body. Failing that, a
        // chapter element keeps the page with anchors, h4 and alignC removed, and h2 removed only
        // when the chapter has text; when it has none, content-header is removed instead.
        if(url.contains("no-ichigo.jp")){
            if (StringUtil.getMatchStringWithoutGroup(domain,"book_id=") != null) {
                Log.d("html", "野いちご 目次");
                return src;
            }
            else {
                Element body = inmemo.getElementsByClass("bookBody").first();
                if (body != null) {
                    removeId(inmemo, "page-loading");
                    Element page = body.getElementsByTag("p").first();
                    if (page != null) {
                        String jp = page.text();
                        if (StringUtil.matchString(jp, "^\\d+\\s*/\\s*\\d+$")) {
                            page.remove();
                        }
                    }
                    inmemo.body().html(body.outerHtml());
                    Log.d("html", "野いちご 本文2");
                    return inmemo.outerHtml();
                } else {
                    Element element_text = inmemo.getElementsByClass("chapter").first();
                    if (element_text != null) {
                        Elements eles = inmemo.getElementsByTag("a");
                        eles.remove();
                        if (!StringUtil.isEmpty(element_text.text())) {
                            eles = inmemo.getElementsByTag("h2");
                            eles.remove();
                        } else {
                            removeId(inmemo, "content-header");
                        }
                        eles = inmemo.getElementsByTag("h4");
                        eles.remove();
                        removeClass(inmemo, "alignC");
                        Log.d("html", "野いちご 本文");
                        return inmemo.outerHtml();
                    }
                }
            }
        }
        // When u_result is empty, its parent is kept with the paging removed: children whose own
        // children carry pageno, and u_pager with every child after it. children() returns a
        // separate list, so the removals do not disturb the loop.
        if(url.contains("uranai.nosv.org")) {
            Element element = inmemo.getElementById("u_result");
            if(element != null) {
                if(element.text().trim().length() == 0) {
                    Element element_parent = element.parent();
                    Elements children = element_parent.children();
                    boolean match = false;
                    for (Element ele_child: children) {
                        boolean hasPageNo = ele_child.children().hasClass("pageno");
                        if(hasPageNo) {
                            ele_child.remove();
                        }
                        if(ele_child.id().equals("u_pager")) {
                            match = true;
                        }
                        if(match) {
                            ele_child.remove();
                        }
                    }
                    inmemo.body().attr("style","padding:5px;");
                    inmemo.body().html(element_parent.outerHtml());
                    return inmemo.outerHtml();
                }
                // Otherwise u_result and every following sibling node, text nodes included, are
                // copied until u_pager. attr on a text node gives an empty string, so text never
                // stops the walk.
                StringBuilder sb = new StringBuilder();
                sb.append(element.outerHtml());


                Node target = element.nextSibling();
                while(true) {
                    if(target == null) {
                        break;
                    }
                    else if(!target.attr("id").equals("u_pager")) {
                        sb.append(target.outerHtml());
                        target = target.nextSibling();
                    }
                    else {
                        break;
                    }
                }
                inmemo.body().attr("style","padding:5px;");
                inmemo.body().html(sb.toString());
                return inmemo.outerHtml();
            }
        }
        if(url.contains("alicex.jp")) {
            removeTag(inmemo, "footer");
            removeClass(inmemo, "ft");
            removeTag(inmemo, "a");
        }
        // The episode body is returned alone. The pre-line rule added to inmemo's head survives,
        // because clearStyleForOverwrite puts the fragment back into this same document.
        if(url.contains("cervan.jp")) {
            inmemo.outputSettings(new Document.OutputSettings().prettyPrint(false));
            Element episode_body = inmemo.getElementsByClass("c-episode__body").first();
            if (episode_body != null) {
                inmemo.head()
                        .appendElement("style").attr("type", "text/css").appendText(".c-episode__body {" +
                        "white-space:pre-line;" +
                        "}");

                return episode_body.outerHtml();
            }
        }
        // Float helper classes are added, sharing and character-count parts are removed, and the
        // first episode element's inner HTML is returned.
        if(url.contains("novel.daysneo.com")){
            String css = ".fLeft {  float: left; }  .fRight {  float: right; }  .clear {  clear: both; } .join{width:100%!important}";
            inmemo.head().appendElement("style").attr("type", "text/css")
                    .appendText(css);
            removeClass(inmemo, "sns");
            removeClass(inmemo, "moji-count");
            Element episode = inmemo.getElementsByClass("episode").first();
            if (episode != null) {
                return episode.html();
            }
        }
        // When changeArea exists, its parent becomes the body without paging, forms, the font size
        // control or right-aligned parts. Without it, the document is returned unchanged.
        if(GetIndexSelector.isOtonaSeries(domain)){
            Element changeArea = inmemo.getElementById("changeArea");
            if(changeArea == null) {
                return inmemo.outerHtml();
            }
            Element parent = changeArea.parent();
            parent.getElementsByClass("pagesender").remove();
            Elements form = parent.getElementsByTag("form");
            if(!form.isEmpty()) {
                form.remove();
            }
            removeId(inmemo, "fontSize");
            parent.getElementsByClass("text-right").remove();
            parent.getElementsByClass("pager").remove();
            inmemo.body().html(parent.html());
        }
        // Only story__body is returned, with pre-wrap so its line breaks show.
        if(domain.contains("fujossy.jp")){
            inmemo.outputSettings(new Document.OutputSettings().prettyPrint(false));
            Element story_body = inmemo.getElementsByClass("story__body").first();
            if (story_body != null) {
                story_body.attr("style", "white-space:pre-wrap;");
                return story_body.outerHtml();
            }
        }

        // main is returned without sections, nav and paging controls; failing that, the first
        // content element is returned. The next check matches the same URLs again and tries
        // content once more.
        if(domain.contains("s.maho.jp")){

            Element main = inmemo.getElementById("main");
            if (main != null) {
                main.getElementsByTag("section").remove();
                main.getElementsByTag("nav").remove();
                main.getElementsByClass("book_paging").remove();
                main.getElementsByClass("pageJumpIndexBtn").remove();
                main.getElementsByClass("btn-group").remove();
                main.getElementsByClass("btn-default").remove();
                main.getElementsByClass("page-total").remove();
                return main.html();
            }
            Element ele = inmemo.getElementsByClass("content").first();
            if (ele != null) {
                return ele.html();
            }
        }
        if(domain.contains("maho.jp")){
            Element content = inmemo.getElementsByClass("content").first();
            if (content != null) {
                return content.html();
            }
        }
        if(domain.contains("akatsuki-novels.com")){
            removeId(inmemo, "footer");
            inmemo.getElementsByAttributeValueStarting("href","https://twitter.com/intent/").remove();
        }
        // Every anchor is removed, together with menus, drawers, the control box, the footer, page
        // classes and elements whose src contains setting.
        if(domain.contains("blove.jp")){
            removeClass(inmemo, "gheader");
            removeClass(inmemo, "zdo_drawer_menu");
            removeClass(inmemo, "side_menu");
            removeClass(inmemo, "novel-control-box");
            removeClass(inmemo, "app-store-link");
            removeClass(inmemo, "footer");
            removeClass(inmemo, "page");
            removeId(inmemo, "modalArea");
            removeId(inmemo, "modalArea-setting");
            inmemo.getElementsByTag("a").remove();
            inmemo.getElementsByAttributeValueContaining("src", "setting").remove();
        }
        if(domain.contains("mecuru.jp")){
            Element content = inmemo.getElementById("pageBody");
            if (content != null) {
                return content.html();
            }
        }

        if(domain.contains("novelba.com")) {
            Element content = inmemo.getElementsByClass("episode_box").first();
            if (content != null) {
                return content.html();
            }
        }
        // Returns Document.html() after the comment form and tweet box are removed.
        if(domain.contains("longnovel.com")) {
            removeId(inmemo,"respond");
            removeClass(inmemo,"tweetbox");
            return inmemo.html();
        }

        // A stylesheet is loaded from the raw resource puri and appended, header parts and a share
        // action block are removed, and chapter__body becomes the body.
        if(domain.contains("novel.prcm.jp")) {
            String jso_str = FileUtil.loadTextFile(context, R.raw.puri);
            Element style_element = new Element("style");
            style_element.html(jso_str);
            inmemo.head().appendChild(style_element);
            removeClass(inmemo,"header-pager");
            removeClass(inmemo,"header-ad");
            removeClass(inmemo,"header-action__wrapper");
            Element e = inmemo.getElementsByClass("inline-actions").first();
            if (e != null && e.text().startsWith("share")) {
                e.remove();
            }
            Element e_body = inmemo.getElementsByClass("chapter__body").first();
            if (e_body != null) {
                inmemo.body().html(e_body.outerHtml());
            }
            return inmemo.html();
        }
        // Cut straight from the raw src: from the first content div to the first closing div after
        // it, where 6 is the length of the closing tag. Newlines become br, so a div holding
        // Line1, a newline and Line2 comes back with a br between them.
        if(domain.contains("novelup.plus")) {
            int start = src.indexOf("<div class=\"content\">");
            if (start >= 0) {
                int end = src.indexOf("</div>", start);
                if (end >= 0) {
                    end += 6;
                    String d = src.substring(start, end);
                    return d.replaceAll("\n", "<br/>");
                }
            }
        }

        // Returns view_info followed by the novel element when both exist, after left and right
        // float parts are removed.
        if(url.contains(".tinami.com")){
            Element info = inmemo.getElementsByClass("view_info").first();
            Element body = inmemo.getElementsByClass("novel").first();
            if(info != null && body != null) {
                removeClass(inmemo,"fl");
                removeClass(inmemo,"fr");
                String html = info.outerHtml() + body.outerHtml();
                return html;
            }
        }
        }
        catch(Exception e) {
            // Any exception in the host handling is reported with the URL, and the raw src is
            // returned.
            FirebaseCrashlytics instance = FirebaseCrashlytics.getInstance();
            instance.setCustomKey("url", domain);
            instance.recordException(e);
            e.printStackTrace();
            return src;
        }
    // Hosts with no matching branch, and branches that only removed parts, return the edited
    // document.
    return inmemo.outerHtml();
    }


    /**
     * Compares only red, green and blue, ignoring alpha, and each channel must be within 30 of the
     * other. Example: 0xFF6432 and 0xFF8232 are near because green differs by exactly 30, while
     * 0xFF8332 is not.
     */
    public static boolean isNearColor(int color1, int color2) {
        return isNearValue(Color.red(color1), Color.red(color2)) &&
                isNearValue(Color.green(color1), Color.green(color2)) &&
                isNearValue(Color.blue(color1), Color.blue(color2));
    }

    /**
     * An inclusive window of 30 around target, so target 100 accepts any src from 70 to 130.
     */
    private static boolean isNearValue(int target, int src) {
        int near = 30;
        int min = target - near;
        int max = target + near;
        return min <= src && src <= max;
    }

    /**
     * Produces body HTML for reading aloud. It runs the overwrite conversion, removes extra page
     * parts for one host, and then replaces each ruby element with a furigana marker carrying the
     * base text, the reading and the spoken text.
     */
    public String getHtmlForTextToSpeech(Context context, String arg_html, String arg_url, FetchTarget arg_ext_data) {
        PreferenceValues pref = PreferenceValues.getInstance(context);
        ViewPreferences ext_prefs = PreferenceUtils.loadViewPreferences(pref.getPreferences());
        String bridge = clearStyleForOverwrite(context, ext_prefs, arg_html, arg_url, arg_ext_data);
        if (bridge.contains(FURIGANA_HEAD_1) || bridge.contains(FURIGANA_TAIL_1)) {
        }
        Document doc = org.jsoup.Jsoup.parse(bridge);
        if(arg_url.contains(".syosetu.com")) {
            doc.getElementsByClass("c-modal").remove();
            doc.getElementsByClass("c-toast").remove();
            doc.getElementsByClass("c-pager").remove();
            doc.getElementsByClass("c-ad").remove();
            doc.getElementsByClass("c-reaction").remove();
            doc.getElementsByClass("c-navigater").remove();
            doc.getElementsByClass("c-sns").remove();
            doc.getElementsByClass("c-novel-attention").remove();
            doc.getElementsByClass("c-under-nav").remove();
            doc.getElementsByClass("p-footer-nav").remove();
            doc.getElementsByClass("c-announce--note").remove();
            doc.getElementsByClass("p-rankingtag").remove();
            doc.getElementsByClass("p-recommend").remove();
            doc.getElementsByClass("p-finish-read").remove();
            doc.getElementsByClass("c-announce-bar").remove();
            doc.getElementsByAttributeValueContaining("class", "c-menu").remove();
            doc.getElementsByAttributeValueContaining("class", "p-announce").remove();
        }
        // Without rb, the base text is the ruby's own text, which leaves out text inside rt and
        // rp. Rubies with no rt, or with empty text or reading, are left unchanged. Replacing the
        // ruby's inner HTML removes its rt and rp.
        Elements elements_rubys = doc.select("ruby");
        for(Element ele_ruby : elements_rubys) {
            Element ele_rt = ele_ruby.selectFirst("rt");
            Element ele_rb = ele_ruby.selectFirst("rb");
            if(ele_rb == null&&ele_rt != null) {
                String text = ele_ruby.ownText();
                String reading = ele_rt.ownText();
                if (StringUtil.isNotEmpty(text)&&StringUtil.isNotEmpty(reading)) {
                    ele_ruby.html(FURIGANA_HEAD_1 +text+ FURIGANA_SEPARATE +reading+ FURIGANA_SEPARATE +fixSpeechText(text, reading)+ FURIGANA_TAIL_1);
                }
            }
            else if(ele_rb != null&&ele_rt != null) {
                String text = ele_rb.ownText();
                String reading = ele_rt.ownText();
                if (StringUtil.isNotEmpty(text)&&StringUtil.isNotEmpty(reading)) {
                    ele_ruby.html(FURIGANA_HEAD_1 +text+ FURIGANA_SEPARATE +reading+ FURIGANA_SEPARATE +fixSpeechText(text, reading)+ FURIGANA_TAIL_1);
                }
            }
        }
        if(arg_url.contains("alphapolis.co.jp")) {
            // Emphasis dots: each character sits in its own span
            Elements elements_ems = doc.select("em");
            // An em is converted only when every child element is a span holding exactly one
            // character; text directly inside the em is not checked. The marker then holds the
            // characters as both text and spoken form, and one mark per character as the reading.
            for(Element ele_ruby : elements_ems) {
                String reading = "";
                String text= "";
                boolean isNormal = true;
                for(Element ele_child: ele_ruby.children()) {
                    if(ele_child.tagName().equals("span")) {
                        if(ele_child.ownText().length() !=1) {
                            isNormal = false;
                            break;
                        }
                        text+=ele_child.ownText();
                        reading+="・";
                    }
                    else {
                        isNormal = false;
                        break;
                    }
                }
                if(isNormal) {
                    ele_ruby.html(FURIGANA_HEAD_1 + text + FURIGANA_SEPARATE + reading + FURIGANA_SEPARATE + text + FURIGANA_TAIL_1);
                }
            }
        }
        // Only the body is returned, so the head and its stylesheet are dropped.
        return doc.body().outerHtml();
    }


    /**
     * Prepares HTML for a TextView by running the overwrite conversion and then making every ruby
     * show its reading in brackets. A ruby without rp gets rp elements inserted around its first
     * rt. Where rp elements exist, an empty first or last rp is given the opening or closing
     * bracket.
     */
    public String getHtmlForTextView(Context context, String src_text, String url, FetchTarget ext_data) {
        PreferenceValues pref = PreferenceValues.getInstance(context);
        ViewPreferences ext_prefs = PreferenceUtils.loadViewPreferences(pref.getPreferences());
        String doc_text = clearStyleForOverwrite(context, ext_prefs, src_text, url, ext_data);



        Document doc = org.jsoup.Jsoup.parse(doc_text);
        Elements eles_ruby = doc.select("ruby");
        for (Element ele_r : eles_ruby) {
            Elements rps = ele_r.select("rp");
            if (rps.isEmpty()) {
                Element rt_ele = ele_r.selectFirst("rt");
                Element rp1 = new Element("rp");
                Element rp2 = new Element("rp");
                rp1.text("（");
                rp2.text("）");
                rt_ele.before(rp1);
                rt_ele.after(rp2);
            } else {
                Element ele = rps.first();
                if (!ele.hasText()) {
                    ele.text("（");
                }
                ele = rps.last();
                if (!ele.hasText()) {
                    ele.text("）");
                }
            }
        }
        // Returns only the body's outer HTML.
        return doc.body().outerHtml();
    }



    /**
     * Legacy mode of HtmlCompat separates block-level elements with blank lines.
     */
    public Spanned getSpannedForTextView(Context context, String arg_html, String arg_url, FetchTarget arg_ext_data) {
        return HtmlCompat.fromHtml(getHtmlForTextView(context, arg_html, arg_url, arg_ext_data), HtmlCompat.FROM_HTML_MODE_LEGACY);
    }

    /**
     * Builds the paging text: a previous link when past page 1, the current page and the total,
     * and a next link before the last page. Example: outputPage 1 and maxPage 3 give no previous
     * link, 1 / 3 and a next link.
     */
    public String getPagingLink() {
        int output_page = this.outputPage;
        String back = 1 < output_page ? "<a href='wnr_prev_page'>前へ</a> " : "";
        String next = output_page < maxPage ? " <a href='wnr_next_page'>次へ</a>" : "";
        return String.format("%s%d / %d ページ%s", back, output_page, maxPage, next);

    }

    /**
     * Resets per-document state before a new page, including the static title and metadata shared
     * by every instance; supportZoom is kept.
     */
    public void init() {
        outputPage = 0;
        maxPage = 0;
        hasNameSetting = false;
        title = null;
        metaPreloadData = null;
    }

    public void setSupportZoom(boolean supportZoom) {
        this.supportZoom = supportZoom;
    }

    /**
     * Lower 24 bits of a packed value; see getSaveScrollValueWithPage.
     */
    public static int getScrollFromSaveScrollValue(int save_scroll) {
        return save_scroll & 0x00ffffff;
    }

    /**
     * The unsigned shift keeps pages 128 to 255 positive.
     */
    public static int getPageFromSaveScrollValue(int save_scroll) {
        return save_scroll >>> 24;
    }

    // Page number in the upper 8 bits, scroll position in the lower 24 bits
    public static int getSaveScrollValueWithPage(int page_number, int scroll_value) {
        // Example: page 3 and scroll 1000 give 0x030003E8, from which the two getters return 3 and
        // 1000. The round trip holds for pages below 256 and scroll values from 0 up to
        // 16,777,215; a larger scroll value overlaps the page bits.
        int save_value = (page_number << 24) | scroll_value;
        return save_value;
    }



    /**
     * User display settings. clearStyleForOverwrite reads the colours, sizes and padding, and save
     * writes every field to SharedPreferences.
     */
    public static class ViewPreferences {
        public int fontSize;
        public boolean overwrite;
        public int textColor;
        public int linkColor;
        public int backgroundColor;
        public boolean removeHeader;
        public float lineHeight;
        public boolean enableGoogleAnalytics;
        public float sidePadding;
        public float verticalPadding;

        /**
         * The parameter order differs from the field order: remove_header comes third, before the
         * colours, and linkColor follows backgroundColor.
         */
        public ViewPreferences(int font_text_size,
                               boolean overwrite,
                               boolean remove_header,
                               int textColor,
                               int backgroundColor,
                               int linkColor,
                               float lineHeight,
                               boolean enableGoogleAnalytics,
                               float sidePadding,
                               float verticalPadding) {
            this.fontSize = font_text_size;
            this.overwrite = overwrite;
            this.removeHeader = remove_header;
            this.textColor = textColor;
            this.backgroundColor = backgroundColor;
            this.linkColor = linkColor;
            this.lineHeight = lineHeight;
            this.enableGoogleAnalytics = enableGoogleAnalytics;
            this.sidePadding = sidePadding;
            this.verticalPadding = verticalPadding;
        }

        /**
         * Writes every field under its own key and applies the change asynchronously. overwrite is
         * stored as overwrite_style and removeHeader as remove_header.
         */
        public void save(SharedPreferences sp) {
            SharedPreferences.Editor edit = sp.edit();
            edit.putInt("font_size", this.fontSize);
            edit.putBoolean("overwrite_style", this.overwrite);
            edit.putInt("text_color", this.textColor);
            edit.putInt("link_color", this.linkColor);
            edit.putInt("background_color", this.backgroundColor);
            edit.putFloat("line_height", this.lineHeight);
            edit.putBoolean("remove_header", this.removeHeader);
            edit.putBoolean("enableGoogleAnalytics", this.enableGoogleAnalytics);
            edit.putFloat("side_padding", this.sidePadding);
            edit.putFloat("vertical_padding", this.verticalPadding);
            edit.apply();
        }
    }
}
