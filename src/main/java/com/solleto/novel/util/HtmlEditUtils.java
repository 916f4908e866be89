package com.solleto.novel.util;

import F5.f_2;
import F5.k_2;
import F5.p_2;

import I5.b_2;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.text.Spanned;
import android.util.Log;

import androidx.core.text.HtmlCompat;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.solleto.novel.PreferenceValues;
import com.solleto.novel.db.FetchTarget;
import com.solleto.novel.logic.GetIndexPixiv;
import com.solleto.novel.logic.GetIndexSelector;
import com.solleto.novel.logic.dream.YumeMini;
import com.solleto.novel.ui.SettingsActivity;

import e3.d_2;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class HtmlEditUtils {

    public int outputPage;
    public int maxPage;
    public static String title;
    private boolean supportZoom;
    private static NetworkUtil.PixivMetaData metaPreloadData;
    public boolean hasNameSetting;
    public static boolean pixivSplit;
    public static final String FURIGANA_HEAD_1 = "\u00AB\u00AB\u00AB";
    public static final String FURIGANA_SEPARATE = "\u2016\u2016\u2016";
    public static final String FURIGANA_TAIL_1 = "\u00BB\u00BB\u00BB";
    public static final String FURIGANA_HEAD_2 = "\u3018\u3018\u3018";
    public static final String FURIGANA_TAIL_2 = "\u3019\u3019\u3019";



    public HtmlEditUtils() {
        outputPage = 0;
        maxPage = 0;
        supportZoom = false;
        hasNameSetting = false;
    }

    /**
     * Only with zoom support: any existing viewport meta is removed first, so exactly one is
     * added.
     */
    private void addViewport(f_2 doc) {
        if (supportZoom) {
            k_2 element = doc.Q1();
            element.I0("name", "viewport").q();
            element.l0("meta").p0("name", "viewport").p0("content", "width=device-width, initial-scale=1.0");
        }
    }

    // Fills the "names" placeholders with the name settings stored in the cookie or in the page script.
    private static  f_2 aliceYz(f_2 doc, String url, String key){
        String value = null;

        // The cookie named "yume"+key is URL-decoded as UTF-8. A decode failure leaves value null,
        // so the page text is used instead.
        String cookie = DevelopUtil.getCookieValue(url, "yume"+key+".*");
        if (StringUtil.isNotEmpty(cookie)) {
            try {
                value = URLDecoder.decode(cookie, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        if (StringUtil.isEmpty(value)) {
            String s = doc.F();
            // Fallback: the first quoted value after "shoki"+key in the serialized document.
            value = StringUtil.getMatchString(s, "shoki"+key+".*\"(.*)\"");
        }
        if (StringUtil.isNotEmpty(value)) {

            // value is a comma-separated list of names, indexed from 0 by the number in the class.
            String[] param = value.split(",");
            b_2 elements_names = doc.N0("class", "names");
            for (k_2 elem : (Iterable<k_2>) elements_names) {
                for (String class_name : (Set<String>) elem.x0()) {
                    if (StringUtil.matchString(class_name, "names(\\d+)k(\\d+)")) {
                        String number_set = class_name.replaceAll("names(\\d+)k(\\d+)", "$1,$2");
                        String[] ary_number = number_set.split(",");
                        int para_number = Integer.parseInt(ary_number[0]);
                        int display_number = Integer.parseInt(ary_number[1]);
                        if (para_number < param.length) {
                            String disp_word = param[para_number];
                            String set_word = "";
                            // In namesPkD, D of 0 takes the last character of name P and D of 1 or
                            // more takes the D-th character, counted from 1. Example with "太郎,花子":
                            // names1k2 gives 子, names1k0 gives 子, and a D past the end gives "". A
                            // P past the list changes nothing.
                            if (display_number == 0) {
                                set_word = disp_word.substring(disp_word.length() - 1);
                            } else if ((display_number - 1) < disp_word.length()) {
                                set_word = disp_word.substring(display_number - 1, display_number);
                            }
                            Log.d("alice", "set name " + set_word);
                            elem.G1(set_word);
                        }
                        // Only the first namesPkD class of an element is applied.
                        break;
                    }
                    // A plain namesN class sets the whole Nth name; names0 with "太郎,花子" gives 太郎.
                    int num = Integer.parseInt(class_name.replaceAll("names(\\d+)", "$1"));
                    if (num < param.length) {
                        String set_word = param[num];
                        Log.d("alice", "set name " + set_word);
                        elem.G1(set_word);
                    }
                }
            }
        }
        return doc;
    }

    public void finish() {
        metaPreloadData = null;
    }

    private static void appendStyleToHead(f_2 doc, String style) {
        doc.Q1().l0("style").p0("type","text/css").n0(style);
    }

    /**
     * The page title found here goes to the static title. Font size is scaled to points: fontSize
     * 20 gives 14.0pt.
     */
    public static String clearStyleForNormalMode(Context context, String newHtml,
                                                 String url, int fontSize, float lineHeight) {
        FirebaseCrashlytics.getInstance().log("HtmlEdit " + url);
        f_2 doc = C5.a_2.d(newHtml);
        doc.T1(new f_2.a_2().j(false));
        Log.d("debug", "clearFontSize");
        Log.d("debug", "lineHeight=" + lineHeight);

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

        // From here on url is never null.
        if (url == null) {
            url = "";
        }
        // yaruoislife.jp always gets line-height 1.1; every other address uses the setting.
        String css_text = "img {max-width:100%;}body *:not(rp):not(rt) {font-size: "+ fontSize*0.7+"pt !important;line-height: "+(url.contains("yaruoislife.jp")?1.1F:lineHeight)+" !important;}";
        if (DomainController.isLimitCopy(url)) {
            css_text += " body {-webkit-user-select:none;}";
        }
        // mystery-novel.jp is the only address without the global max-width.
        if (!url.contains("mystery-novel.jp")) {
            css_text += "* {max-width: 100% !important;}";
        }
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
            // For syosetu.com, the onload attribute and every script element are removed.
            doc.N1().u1("onload");
            doc.P0("script").q();
            css_text += "#novel_header{position:relative;}";
            css_text += "#head_nav li {padding-top:4px !important;}";
            css_text += "#head_nav li * {font-size:11pt !important; line-height:200% !important;}";
        }
        else if(url.contains("alphapolis.co.jp")) {
            doc.P0("noscript").q();
            k_2 element = doc.Q1().K();
            if (element != null) {
                element.v1("async-hide");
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
            String content = doc.N1().F();
            doc.N1().W0("");
            doc.N1().l0("div").W0(content);
        }
        else if (url.contains("plus.fm-p.jp")) {
            css_text += "#Astaadsfncstx7 {display:none !important;} ";
        }
        else if (url.contains("tugikuru.jp")) {
            removeClass(doc, "header_sidebar");
            removeClass(doc, "new_contents");
        }
        else if (url.contains("novelup.plus")) {
            css_text += "#section_episode .content_inner.loading {display:inline !important; visibility:visible;} ";
            css_text += ".move_set  {display:inline !important; visibility:visible;} ";
        }
        else if (url.contains("silufenia.com")) {
            String content = doc.N1().F();
            doc.N1().W0("");
            doc.N1().l0("div").W0(content);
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

        // The style is appended after all site rules are collected, so it carries every addition
        // above.
        doc.Q1().l0("style").p0("type", "text/css").n0(css_text);
        return commonCustomize(url, doc, newHtml).F();
    }

    private static f_2 commonCustomize(String url, f_2 doc, String src) {
        // A null url returns the document unchanged, YZ handling included.
        if (url==null) {
            return doc;
        }
        // The substring test only decides whether the source is parsed again for the YZ1/YZ2
        // check. YZ1 takes precedence when both hold.
        if (src.contains("YZ1") || src.contains("YZ2")) {
            Log.d("alice", "YZ1 or YZ2がある");
            f_2 doc0 = C5.a_2.d(src);
            boolean isYZ1 = doc0.N1().U0("YZ1");
            boolean isYZ2 = doc0.N1().U0("YZ2");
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


    private String fixSpeechText(String text, String reading) {
        // A reading made only of U+30FB middle dots is emphasis, not pronunciation, so the base
        // text is spoken instead. Example: text 本当 with reading ・・ returns 本当.
        if (StringUtil.matchString(reading, "[\u30FB]+")) {
            return text;
        }
        else {
            return reading;
        }
    }


    public static String getFuriganaEscapedTextForDisplay(String src) {
        // The lazy groups stop at the nearest separator, so several markers on one line convert
        // independently. '.' does not match line breaks by default, so a marker whose parts span
        // lines stays unconverted. Text that itself contains the separator sequence shifts the
        // groups.
        String replaced = src.replaceAll(FURIGANA_HEAD_1+"(.*?)"+ FURIGANA_SEPARATE +"(.*?)"+ FURIGANA_SEPARATE +"(.*?)"+FURIGANA_TAIL_1,
                "$1" + "\uFF08" + "$2"+ "\uFF09");
        return replaced;
    }


    /**
     * Keeps only the third group, the spoken form. For «««本当‖‖‖・・‖‖‖本当»»» that is 本当, because
     * fixSpeechText put the base text there for a dot-only reading.
     */
    public static String getFuriganaEscapedTextForSpeech(String src) {
        String replaced = src.replaceAll(FURIGANA_HEAD_1+"(.*?)"+ FURIGANA_SEPARATE +"(.*?)"+ FURIGANA_SEPARATE +"(.*?)"+FURIGANA_TAIL_1,
                "$3");
        return replaced;
    }

    

    public static int getMarginBottom(Context context) {
        return DevelopUtil.convertDpToPx(context, 40);
    }


    private static String getNuxtData(String src, String key) {
        // Takes the first key:"[{\"insert\":\"...\"}]" value from the escaped script text; with no
        // match it returns "". Escaped newlines become <BR> before decoding.
        String text = StringUtil.getMatchStringForGrp(src, key+":\"\\[\\{\\\\\"insert\\\\\":(\\\\\".*?\\\\\")\\}\\]\",", 1);
        if (StringUtil.isEmpty(text)) {
            return "";
        }
        String data = "\"" + text + "\"";
        data = data.replaceAll("\\\\\\\\n","<BR>");
        d_2 parser = new d_2();
        String result = (String) parser.l(data, String.class);
        // Drops the first and last character left around the decoded text.
        result = result.substring(1, result.length() - 1);
        // Each ruby insert object between text parts becomes
        // <ruby><rb>base</rb><rt>reading</rt></ruby>.
        result = result
                .replaceAll("\"\\},\\{\"insert\":\\{\"ruby\":\\{\"rb\":\"(.*?)\",\"rt\":\"(.*?)\"\\}\\}\\},\\{\"insert\":\"",
                "<ruby><rb>$1</rb><rt>$2</rt></ruby>");
        return result;
    }


    private String getSplitPixivPage(String src, int output_page) {
        String[] ary_html = null;
        // The explicit page marker wins. Three consecutive <br /> are used only when no marker is
        // present.
        if (src.contains("<wnr_newpage />")) {
            ary_html = src.split("<wnr_newpage />");
        }
        if (ary_html == null) {
            if (src.contains("<br /><br /><br />")) {
                ary_html = src.split("<br /><br /><br />");
            }
        }
        // String.split drops trailing empty parts, so input made only of separators yields a
        // zero-length array; hence the length test. A separator at the very end does not add an
        // empty page.
        if (ary_html != null && 1 <= ary_html.length) {
            if (output_page < 1) {
                output_page = 1;
            }
            // A page above the count returns null, so the caller tries the second pattern.
            // Example: two markers give 3 parts, and output_page 0 is clamped to 1, showing "1 / 3
            // ページ" with a next link.
            if (output_page <= ary_html.length) {
                // Both fields are set before getPagingLink, which reads them.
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

    private String getSplitPixivPage2(String src, int output_page) {
        if (!src.contains("WNR_content")) {
            return null;
        }
        f_2 doc_split = C5.a_2.d(src);
        // Page n runs from the nth match, stepping with j1(), up to but not including the (n+1)th
        // match. The last page runs until j1() returns null.
        b_2 eles = doc_split.L0("id", "chapter_");
        int size = eles.size();
        if (size > 0) {
            if (output_page < 1) {
                output_page = 1;
            }
            this.maxPage = size;
            this.outputPage = output_page;
            String paging = getPagingLink() + "<hr>";
            k_2 ele_start = (k_2) eles.get(output_page - 1);
            StringBuilder sb = new StringBuilder();
            sb.append(paging);
            if (output_page < size) {
                k_2 ele_end = (k_2) eles.get(output_page);
                k_2 ele = ele_start;
                while (!ele_end.equals(ele)) {
                    sb.append(ele.F());
                    ele = ele.j1();
                }
            } else {
                k_2 ele = ele_start;
                while (ele != null) {
                    sb.append(ele.F());
                    ele = ele.j1();
                }
            }
            Log.d("split", "pixiv split pattern 2");
            return sb.toString();
        } else {
            return null;
        }
    }

    private static boolean  isLoginScript(String script) {
        if (script.contains(", 'login', 'yes'") && script.contains(", 'login', 'no'")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * isLoginedPixiv and isNotLoginedPixiv can both return false when none of the patterns appear,
     * so a false here does not mean logged out.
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
     * Map form of writePixivMeta. series_title and title are always included when present.
     * user_name, description, tags and update_date are added only while the remove-description
     * setting is off. body prefers content over html_content, and word conversion runs only with a
     * target.
     */
    public static Map<String, String> parsePixivMeta(NetworkUtil.PixivMetaData meta, PreferenceValues values, FetchTarget target) {
        Map<String, String> map = new HashMap<>();
        if (meta.seriesTitle != null) {
            // Example: seriesTitle "Foo" with a non-null seriesNo gives "Foo #" followed by
            // getSeriesNo().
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

    private static void removeId(k_2 element) {
        if (element != null) {
            element.O();
        }
    }

    private static void removeTag(f_2 doc, String tagval) {
        b_2 elements = doc.P0(tagval);
        elements.q();
    }

    private static void removeId(f_2 doc, String idval) {
        k_2 element = doc.G0(idval);
        if (element != null) {
            element.O();
        }
    }

    private static void removeClass(f_2 doc, String classval) {
        doc.O0(classval).q();
    }

    private void writePixivMeta(f_2 doc, NetworkUtil.PixivMetaData meta, PreferenceValues values, FetchTarget target, int output_page) {
        // Reset first: if no split happens below, outputPage stays 0 and callers skip the paging
        // footer. The split helpers set both fields only when they produce a page.
        maxPage = 0;
        outputPage = 0;
        final String sep = "<hr>";
        StringBuilder sb = new StringBuilder();

        k_2 span = new k_2("span").p0("style","font-size:80%;opacity:0.8;");
        if (!values.isRemovePixivDescription()) {
            boolean write_sep = false;
            if (meta.seriesTitle != null) {
                span.G1(meta.seriesNo != null ? meta.seriesTitle + " #" + meta.getSeriesNo() : meta.seriesTitle);
                sb.append(span.F()).append("<br>");
                write_sep = true;
            }
            if (meta.title != null) {
                k_2 titleText = new k_2("span");
                titleText.G1(meta.title);
                sb.append(titleText.Y0()).append("<br>");
                write_sep = true;
            }
            if (meta.userName != null) {
                span.G1(meta.userName);
                sb.append(span.F()).append("<br>");
                write_sep = true;
            }
            // The separator follows the title group only if at least one of its lines was written;
            // the same holds for the tags and date group below.
            if (write_sep) {
                sb.append(sep);
            }
            write_sep = false;

            // The description always brings its own separator, independent of write_sep.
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
                span.G1(StringUtil.getDateStringJpYMDHM(updateDate));
                sb.append(span.F()).append("<br>");
                write_sep = true;
            }
            if (write_sep) {
                sb.append(sep);
            }

        }
        k_2 div_info = new k_2("div");
        div_info.W0(sb.toString());
        doc.N1().i0(div_info.F());

        String body = null;
        if (meta.content != null) {
            body = NetworkUtil.convertPixivJsonText(meta.content);
        } else if (meta.html_content != null) {
            body = meta.html_content;
        }
        if (body != null) {
            if (target != null) {
                String seriesId = meta.seriesId;
                // hasNameSetting is updated only when a target is given.
                hasNameSetting = meta.isReplaceable;
                body = GetIndexPixiv.convertWord(target, body, seriesId);
            }
            // Splitting happens only while the static pixivSplit is on. If neither pattern yields
            // a page, the whole body is written.
            if (pixivSplit) {
                String working = getSplitPixivPage(body, output_page);
                if (working == null) {
                    working = getSplitPixivPage2(body, output_page);
                }
                if (working != null) {
                    body = working;
                }
            }
            doc.N1().i0(body);
        }
    }


    public String clearStyleForOverwrite(Context context, ViewPreferences prefs, String arg_html, final String arg_url, FetchTarget ext_data) {
        String url = StringUtil.nullToEmpty(arg_url);
        H5.b_2 whitelist = new H5.b_2();
        whitelist.a("a", "href");
        whitelist.a("a", "name");
        whitelist.b("br");
        whitelist.b("hr");
        whitelist.b("em");
        whitelist.b("b");
        whitelist.b("p");
        whitelist.b("div");
        whitelist.b("ruby");
        whitelist.b("rp");
        whitelist.b("rb");
        whitelist.b("rt");
        whitelist.b("h1");
        whitelist.b("h2");
        whitelist.b("h3");
        whitelist.b("h4");
        whitelist.b("h5");
        whitelist.b("h6");
        whitelist.b("meta");
        whitelist.a(":all", "name", "content");
        whitelist.b("iframe");
        whitelist.b("pre");
        whitelist.b("section");
        whitelist.b("wnr_newpage");
        if (url.contains(".ssnote.net/")) {
            whitelist.b("select");
            whitelist.b("option");
            whitelist.a("select", "id", "class");
        }
        if (url.contains("pixiv.net")) {
            whitelist.b("noscript");
            whitelist.a(":all", "class");
        }
        if (url.contains("/privatter.net/p/")) {
            whitelist.b("nav", "small");
        }

        whitelist.b("html", "head", "title", "span");
        whitelist.b("table","tr","td");
        whitelist.a("td", "colspan", "rowspan");

        if (GetIndexSelector.isOtonaSeries(url)) {
            whitelist.b("form");
            whitelist.b("ul");
            whitelist.a("ul", "id", "class");

        }
        if (url.contains("sstokosokuho.com/")) {
            whitelist.b("article");
            whitelist.b("ul");
            whitelist.a("article", "id", "class");
        }
        if (url.contains("fanbox.cc/")) {
            whitelist.b("article");
        }
        if (url.contains("/memodream.blog53.fc2.com/")) {
            whitelist.b("article", "section");
            whitelist.b("script", "form", "input", "ins", "footer");
            whitelist.a("input", "value", "type");
            whitelist.a("ins", "class");
        }
        if (url.contains("/paintedout.web.fc2.com/")) {
            whitelist.b("script");
        }
        if (url.contains("nniet.noor.jp")) {
            whitelist.b("noscript");
        }
        // Raw input containing shokiYZ keeps its scripts, because aliceYz falls back to reading
        // the shoki value out of the document text when no cookie holds the names.
        if (arg_html.contains("shokiYZ")) {
            whitelist.b("script");
        }
        if (url.contains("plus.fm-p.jp")) {
            whitelist.b("input","form","script","i","button","style","meta","link");
            whitelist.a(":all", "data-site", "data-base", "data-target", "placeholder", "aria-hidden", "data-sync", "content",
                    "rel", "href", "size", "scoped", "data-dreamkey", "data-args", "required", "action", "method", "accept-charset");
            whitelist.a(":all", "class", "name", "value", "style", "type", "src");
        }
        if (url.contains("mnsl.web.fc2.com/")) {
            whitelist.b("script");
        }
        whitelist.a("img", "src", "title");
        whitelist.a("a", "id", "class");
        whitelist.a("div", "id", "class");
        whitelist.a("span", "id", "class");
        whitelist.a("p", "id", "class");
        whitelist.a(":all", "id");
        if (url.contains("alicex.jp")) {
            whitelist.b("footer");
        }
        if (url.contains("uranai.nosv.org")) {
            whitelist.b("ul","li","center");
        }
        if (url.contains("maho.jp")) {
            whitelist.b("nav", "article", "ul", "li");
            whitelist.a(":all", "class", "style");
        }
        if (url.contains("novel.daysneo.com")) {
            whitelist.b("style");
        }
        if(url.contains("alphapolis.co.jp/")) {
            whitelist.b("noscript","iframe");
        }
        if(url.contains("novel.prcm.jp")) {
            whitelist.b("style", "script", "link", "meta", "base");
            whitelist.a("style", "ng-transition");
            whitelist.a("script", "src", "async");
            whitelist.a("meta", "property");
            whitelist.a("link", "rel", "media", "href", "type", "sizes");
            whitelist.a("base", "href");
        }
        if(url.contains("syosetu.org/") && !url.contains(".htm")) {
            whitelist.b("ul", "li", "strong");
        }
        if(url.contains("kakuyomu.jp/")) {
            whitelist.b("ul", "li");
            whitelist.a("em", "class");
        }
        if (url.contains("mai-net.net")) {
            whitelist.a("table", "class");
        }
        if(url.contains("syosetu.com")) {
            whitelist.b("header");
            whitelist.a("header", "class");
        }

        f_2 doc = null;
        String html = arg_html;
        try {
            // The raw html is converted against whitelist here. The site checks above only change
            // what is registered for matching addresses, and the later lookups by id and class run
            // on this converted copy.
            html = C5.a_2.c(arg_html, "", whitelist, new f_2.a_2().j(false));
            doc = C5.a_2.d(html);
            // lang is read from the raw input rather than from the converted copy. Only the first
            // lang="..." match is used.
            String lang = StringUtil.getMatchString(arg_html, "lang=\"(.*?)\"");
            if (StringUtil.isNotEmpty(lang)) {
                k_2 element = doc.Q1().K();
                if (element != null) {
                    element.p0("lang", lang);
                }
            }
        } catch (Exception e) {
            // On any failure in conversion or parsing, the input is returned unmodified, without
            // any of the styling below; the url goes with the report.
            e.printStackTrace();
            FirebaseCrashlytics instance = FirebaseCrashlytics.getInstance();
            instance.setCustomKey("_err_url", url);
            instance.recordException(e);
            return arg_html;
        }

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

        // Every address except those containing oowoouensizi. loses the novel_header and header
        // ids and the hidden class.
        if (!url.contains("oowoouensizi.")) {
            removeId(doc, "novel_header");
            removeClass(doc, "hidden");
            removeId(doc, "header");
        }

        int fontColor = prefs.textColor;
        int backColor = prefs.backgroundColor;
        int linkColor = prefs.linkColor;
        float lineHeight = prefs.lineHeight;
        Log.d("debug", "clearStyle:" + fontColor);
        float padding = prefs.sidePadding;
        float vertical_padding = prefs.verticalPadding;
        Log.d("debug", "set padding = " + padding);

        // Line height is fixed at 1.1 for yaruoislife.jp, whatever the setting.
        String body_style = String.format("background-color:transparent !important; background:transparent !important; word-break:break-all; word-wrap:break-word; overflow-wrap: break-word;  line-height:%s;", (url.contains("yaruoislife.jp")?1.1F:lineHeight));
            // Sizes scale the font setting to points. fontSize 20 gives 14.0pt for text and links
            // and 7.0pt for rp and rt, half the text size.
            String sentencise_style = String.format("color:%s !important; font-size:%spt !important;", SettingsActivity.getRGBStringWithSharp(fontColor), prefs.fontSize * 0.7);
            String rt_style = String.format("color:%s !important; font-size:%spt !important;", "inherit", prefs.fontSize * 0.35);
            String link_style = String.format("color:%s !important; font-size:%spt !important;", SettingsActivity.getRGBStringWithSharp(linkColor), prefs.fontSize * 0.7);
            int bottomMargin=HtmlEditUtils.getMarginBottom(context);
            String pane_style = String.format("margin:%spx 0px %spx 0px !important; padding-left:%spx !important;padding-right:%spx !important; padding-bottom:%spx; padding-top:%spx;background-color:%s !important;", 0, bottomMargin, padding, padding, vertical_padding, vertical_padding, SettingsActivity.getRGBStringWithSharp(backColor));
            if (DomainController.isLimitCopy(url)) {
                pane_style += " -webkit-user-select:none;";
            }
        // By default the text rules apply to every element. prcm.jp and daysneo.com restrict them
        // to the listed selectors.
        String pattern = "*";
        if (url.contains("prcm.jp")) {
            pattern = ".contents,body,html,.headline,.character-name";
        }
        else if (url.contains("daysneo.com")){
            pattern = "body,html,.inner";
        }
        String body_style_content = pattern+" {" + body_style + "}";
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


            if (ext_data != null) {
                // For r401.net targets the whole style built so far is replaced, not appended to,
                // so no color, font or padding rule applies. The check reads ext_data.url, not
                // url.
                if (ext_data.url.contains("r401.net")) {
                    doc.S1().j(false);
                    style_content = "div {\n" +
                            "overflow:auto !important;\n" +
                            "white-space:nowrap !important;\n" +
                            "}\n";
                }
            }


            if (url.contains("estar.jp")) {
                // estar.jp work index pages are addresses ending in novels/<digits> with optional
                // trailing slashes, such as .../novels/12345/. They return the converted html with
                // no style or removals at all.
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

            String style = "<style type=\"text/css\">" + style_content + "</style>";
            doc.Q1().i0(style);
            if (UrlChecker.isArchiveToday(url)) {
                k_2 element = doc.G0("CONTENT");
                if (element != null) {
                    doc.N1().W0(element.Y0());
                }
            }
            // Iframes are removed for every site here, even where the whitelist kept them.
            doc.P0("iframe").q();

            // commonCustomize gets the raw arg_html, so its YZ1/YZ2 test sees the markup before
            // conversion.
            doc = commonCustomize(url, doc, arg_html);

            // A failure in the site steps below is reported, and processing continues with doc as
            // far as it got; customizeDomain still runs.
            try {
                FirebaseCrashlytics.getInstance().setCustomKey("HtmlEditUtils.url", url);
                if (url.contains(".syosetu.com/")) {
                    doc.O0("narou_modal").q();
                    doc.O0("toaster").q();

                    k_2 element = doc.G0("novelview_menu");
                    if (element != null) {
                        element.O();
                    }

                    k_2 element1 = doc.G0("menu_on");
                    if (element1 != null) {
                        element1.O();
                    }
                    k_2 element2 = doc.G0("menu_off");
                    if (element2 != null) {
                        element2.O();
                    }
                    doc.O0("osusume").q();
                    removeClass(doc, "footer_bookmark");
                    removeId(doc, "novel_hyouka");
                    removeClass(doc, "novellayout_textcolor_df");
                    removeClass(doc, "p-novelgood-form");

                    doc.S1().j(false);
                    removeId(doc, "novel_attention");
                    removeClass(doc, "novel_bn");
                    removeClass(doc, "upper");
                    removeId(doc, "sns_button");
                    removeId(doc, "novel_footer");
                    removeId(doc, "footer");
                    removeClass(doc, "nologin_noadd");
                    removeClass(doc, "review_form");


                    if (url.contains("novel18")) {
                        removeClass(doc, "wrap_menu_novelview_after");
                        removeClass(doc, "box_announce_bookmark");
                        removeId(doc, "impression");
                        removeId(doc, "pageTop");
                        removeId(doc, "pageBottom");
                        doc.Q0("Tweet").q();
                    }
                }
                else if (url.contains("syosetu.org/")) {
                    doc.S1().j(false);
                    if (doc.G0("honbun") != null) {
                        // One entry box: intro + body, two: intro + body + afterword, otherwise strip the page chrome
                        b_2 entries = doc.I0("id", "entry_box");
                        if (entries.size() == 1) {
                            k_2 intro = doc.O0("intro").b();
                            StringBuilder sb = new StringBuilder();
                            if (intro != null) {
                                intro.P0("span").q();
                                intro.J0("href", "footer_link").q();
                                sb.append(intro.F());
                                sb.append("<br>");
                            }
                            sb.append(entries.b().F());
                            doc.N1().W0(sb.toString());
                        }
                        else if (entries.size() == 2) {
                            k_2 intro = doc.O0("intro").b();
                            StringBuilder sb = new StringBuilder();
                            if (intro != null) {
                                intro.P0("span").q();
                                intro.J0("href", "footer_link").q();
                                sb.append(intro.F());
                                sb.append("<br>");
                            }
                            p_2 first = entries.b();
                            p_2 second = (k_2) entries.get(1);
                            sb.append(first.F()).append("<hr>").append(second.F());
                            doc.N1().W0(sb.toString());
                        }
                        else {
                            k_2 header = doc.G0("header");
                            if (header != null) {
                                header.O();
                            }
                            k_2 header_bar = doc.G0("header_bar");
                            if (header_bar != null) {
                                header_bar.O();
                            }
                            doc.O0("novel_menu").q();
                            doc.O0("hidden").q();
                            k_2 footer = doc.G0("footer");
                            if (footer != null) {
                                footer.O();
                            }
                        }
                    }
                }
                else if (url.contains(".ssnote.net/")) {
                    k_2 categories = doc.G0("categories-section");
                    if (categories != null) {
                        categories.O();
                    }
                }
                else if (url.contains("berrys-cafe.jp/")) {
                    k_2 container = doc.G0("container");
                    if (container != null) {
                        removeClass(doc, "bookFoot");
                        removeClass(doc, "adFrame");
                        doc.N1().W0(container.F());
                        appendStyleToHead(doc, ".title{display:none;} .chapterTit{padding-bottom:1em;}");
                    }
                }
                else if (url.contains("novema.jp")) {
                    k_2 element = doc.O0("bookBody").b();
                    if (element != null) {
                        removeId(doc, "page-loading");
                        k_2 page = element.P0("p").b();
                        if (page != null) {
                            String jp = page.H1();
                            if (StringUtil.matchString(jp, "^\\d+\\s*/\\s*\\d+$")) {
                                page.O();
                            }
                        }
                        doc.N1().W0(element.F());
                        appendStyleToHead(doc, ".chapterName{padding-bottom:1em;}");
                    }
                }
                else if (url.contains("novelism.jp/novel/")) {
                    // The raw input is parsed again to reach the script starting with
                    // window.__NUXT__. Only the first such script is used.
                    f_2 temp_doc = C5.a_2.d(arg_html);
                    for (k_2 element_j : (Iterable<k_2>) temp_doc.P0("script")) {
                        String d = element_j.Y0();
                        if(d.startsWith("window.__NUXT__")) {
                            String text = getNuxtData(d, "content");
                            String text_a = getNuxtData(d, "afterword");
                            if (StringUtil.isNotEmpty(text_a)) {
                                text += "<BR><HR><BR>"+text_a;
                            }
                            // The heading is the part of temp_doc.Z1() before the first " - ".
                            // Without it, the body starts directly with the content.
                            String title = StringUtil.getMatchStringForGrp(temp_doc.Z1(), "(.*?) - ", 1);
                            if(StringUtil.isNotEmpty(title)) {
                                text = "<BR>"+title+"<BR><BR><HR><BR>"+text;
                            }
                            doc.N1().W0(text);
                            // Returning here skips customizeDomain, the pixiv title step and the
                            // <body wrapping. The same holds for every early return in this chain.
                            return doc.F();
                        }
                    }
                }
                else if (url.contains("yaruoislife.jp")) {
                    Log.d("debug", "★やる夫");
                    removeId(doc, "select-menu");
                    doc.N1().p0("style","white-space: nowrap; width:fit-content; ");
                }
                else if(url.contains("atwiki.jp/")) {
                    k_2 container = doc.G0("contents");
                    removeId(doc, "body_footer");
                    removeClass(doc, "atwiki_ads");
                    removeClass(doc, "noupdate_text");
                    if (container == null) {
                        container = doc.O0("sp-body").b();
                    }
                    if (container != null) {
                        doc.N1().W0(container.F());
                        return doc.F();
                    }
                }
                else if(url.contains("tugikuru.jp/")) {
                    b_2 section_elements = doc.P0("section");
                    for (k_2 element : (Iterable<k_2>) section_elements) {
                        k_2 element_sub = element.P0("div").b();
                        if (element_sub != null && element_sub.U0("novel_detail_body")) {
                            removeId(doc, "bookmark");
                            doc.N1().W0(element.Y0());
                            return doc.Y0();
                        }
                    }
                }
                else if(url.contains("estar.jp/")) {
                    doc.T1(new f_2.a_2().j(false));
                    k_2 e = doc.O0("body").b();
                    if (e != null) {
                        e.p0("style", e.f("style") + "; white-space:pre-wrap;");
                        doc.N1().W0(e.F());
                        return doc.F();
                    }
                    else {
                        doc.O0("inner").q();
                        doc.O0("pageNumber").q();
                        doc.O0("mainFooter").q();
                        doc.O0("buttonFloatingLayout").q();
                        return doc.Y0();
                    }
                }
                else if(url.contains("kakuyomu.jp/")) {
                    k_2 e = doc.G0("episodeFooter-recommendCheerAction");
                    if (e != null) {
                        e.O();
                    }
                }
                else if(url.contains("nijikana.net")) {
                    k_2 e = doc.P0("section").b();
                    if (e != null) {
                        doc.N1().W0(e.F());
                    }
                }
                else if(url.contains("nanos.jp")) {
                    doc.J0("src","accaii.com").q();
                }
                else if(url.contains("fanbox.cc/")) {
                    k_2 e = doc.P0("article").b();
                    if (e != null) {
                        doc.N1().W0(e.F());
                        return doc.F();
                    }
                }
                else if(url.contains("alphapolis.co.jp/")) {
                    doc.P0("noscript").q();
                    doc.O0("btn-section").q();
                    doc.O0("sub").q();
                    doc.O0("panels").q();
                    doc.O0("back-end").q();
                    doc.O0("bg-color-pale-orange").q();
                    doc.O0("button").q();
                    doc.O0("ad").q();
                    doc.O0("hideBanner").q();
                    // Non-episode pages return after the class removals, without the trailing cut
                    // below and without customizeDomain.
                    if(!url.contains("episode")) {
                        return doc.F();
                    }
                    // Everything following the anchor that points to #container is removed. j1()
                    // is called on element again after each removal, and the loop ends when it
                    // returns null.
                    k_2 element = doc.I0("href", "#container").b();
                    if (element != null) {
                        p_2 tail = element.j1();
                        while (tail != null) {
                            tail.O();
                            tail = element.j1();
                        }
                    }
                }
                else if(url.contains("sstokosokuho.com/") && url.contains("/read/")) {
                    k_2 e = doc.O0("content-box").b();
                    if (e != null) {
                        b_2 eles = e.t0();
                        // Children are skipped until the first page-header, which is kept. After
                        // it, only children with a non-empty O0("caption") or O0("content"), or hr
                        // elements, are kept. Collection stops at ninja_onebutton.
                        boolean isElse=false;
                        String src = "";
                        for(k_2 ele: (Iterable<k_2>) eles) {
                            if (!isElse) {
                                if (ele.U0("page-header")) {
                                    isElse = true;
                                    src += ele.F();
                                }
                                continue;
                            }
                            if (ele.U0("ninja_onebutton")) {
                                break;
                            }
                            if (!ele.O0("caption").isEmpty() ||!ele.O0("content").isEmpty()
                                    || ele.F1().equals("hr")) {
                                src += ele.F();
                            }
                        }
                        doc.N1().W0(src);
                        return doc.Y0();
                    }
                }
                else if(url.contains("nniet.noor.jp")) {
                    removeId(doc, "footer");
                }
                else if(url.contains("/memodream.blog53.fc2.com/")) {
                    doc.Q1().l0("style").p0("type", "text/css").n0(".scroll, #footer, #fc2_text_ad, .posted-pager, #blog-head, #mask-container, img[src*=\"fc2\"] {display:none;}");
                    YumeMini mini = new YumeMini();
                    // ext_data and its extra data must be non-null here. A null ends in the catch
                    // below, and the name conversion is skipped.
                    mini.setSettings(ext_data.getExtraData().nameSettings);
                    mini.convertName(doc);
                }
                else if(url.contains("paintedout.web.fc2.com")) {
                    b_2 scripts = doc.P0("script");
                    for (k_2 element : (Iterable<k_2>) scripts) {
                        if (element.Y0().contains("fc2footerparam")) {
                            element.W0("");
                        }
                    }
                }
                else if(url.contains("mnsl.web.fc2.com/")) {
                    k_2 element = doc.P0("script").g();
                    if(element!=null) {
                        if(element.Y0().contains("fc2footerparam")) {
                            element.O();
                        }
                    }
                    return doc.Y0();
                }
                else if(url.contains("plus.fm-p.jp/") && url.contains("/nerimonomessu/")) {
                    k_2 element = doc.Q1();
                    if (element != null) {
                        element.J0("href", "35_sp.css").q();
                    }
                }
            } catch (Exception e) {
                Log.d("debug", "HTMLEditUtilでエラー");
                e.printStackTrace();
                FirebaseCrashlytics instance = FirebaseCrashlytics.getInstance();
                instance.setCustomKey("_err_url", url);
                instance.recordException(e);
            }

            String temp = customizeDomain(doc, url, arg_html, context, style, ext_data);
            // Pixiv titles are resolved only after customizeDomain, because that call fills
            // metaPreloadData, which is used here. Other sites got their title from the cleaned
            // page before the site steps ran.
            if (url.contains("pixiv.net")) {
                EpisodeTitleSetter setter = EpisodeTitleSetter.getInstance();
                if (setter.isTarget(url, "")) {
                    String title = setter.getTitle(url, doc, metaPreloadData);
                    if (StringUtil.isNotEmpty(title)) {
                        HtmlEditUtils.title = title;
                    }
                }
            }
            // customizeDomain often returns a bare fragment rather than a whole document. Such
            // output is put back into doc and the document re-serialized, so the head style
            // inserted earlier is kept. Output already containing <body is used as is.
            if (!temp.contains("<body")) {
                doc.N1().W0(temp);
                temp = doc.F();
            }
            if (url.contains(".pixiv.net/")) {
                doc = C5.a_2.d(temp);
                doc.P0("meta").q();
                addViewport(doc);
                b_2 jumpPos = doc.J0("href", "#");
                if (!jumpPos.isEmpty()) {
                    for (k_2 ele : (Iterable<k_2>) jumpPos) {
                        if (StringUtil.getMatchStringWithoutGroup(ele.H1(), "[0-9]+ページへ") != null) {
                            ele.E1("span");
                            ele.G1(ele.H1() + "【リンク機能には対応していません】");
                        }
                    }
                }
                temp = NetworkUtil.convertPixivKeywordToHtml(doc.F());
            }
            return temp;
    }

    /**
     * domain is the full address passed by clearStyleForOverwrite; url is what
     * FetchTarget.getDomain derives from it. Checks on a path, such as show.php or
     * /privatter.net/p/, must test domain. Returns either a whole document or a bare fragment; on
     * any exception the raw src comes back.
     */
    public String customizeDomain(f_2 inmemo, String domain, String src, Context context, String style, FetchTarget ext_data) {
        // An empty address returns the document serialized as it is.
        if(StringUtil.isEmpty(domain)) {
            return inmemo.F();
        }
        PreferenceValues pref = PreferenceValues.getInstance(context);
        String url = FetchTarget.getDomain(domain);
        try {
        if (url.contains("www.mai-net.net")) {

            k_2 ele_table1 = null;
            for (k_2 ele: (Iterable<k_2>) inmemo.P0("table")) {
                // When several tables match brdr, the last one wins.
                if (ele.U0("brdr")) {
                    ele_table1 = ele;
                }
            }
            k_2 ele_title = null;
            k_2 ele_honmon = null;
            if (ele_table1 != null) {
                ele_title = ele_table1.P0("td").b();
                b_2 targets = ele_table1.P0("div");
                // The body is the div with the longest H1(). The title is the first td with its
                // first [digits] group removed; for example, "Title[12]" becomes "Title".
                for(k_2 ele: (Iterable<k_2>) targets){
                    if (ele_honmon == null) {
                        ele_honmon = ele;
                    }
                    else {
                        if (ele_honmon.H1().length() < ele.H1().length()) {
                            ele_honmon = ele;
                        }
                    }
                }
            }
            if (ele_title != null && ele_honmon != null) {
                Log.d("edit", "mai-net ptn3");
                String title = ele_title.Y0();
                title = title.replaceFirst("\\[\\d+\\]","");
                inmemo.N1().O();
                inmemo.N1().i0("<h1>"+title+"</h1>");
                inmemo.N1().i0("<br><br>");
                inmemo.N1().i0(ele_honmon.Y0());
                return inmemo.F();
            }
            else {
                b_2 children = inmemo.N1().t0();
                List<k_2> targets = new ArrayList<>();
                int count_a = 0;
                // Pattern 1: non-anchor children are collected until the second anchor named kiji.
                // If both anchors were found, those children are removed, leaving the anchors and
                // everything after the second kiji.
                for (k_2 ele: (Iterable<k_2>) children) {
                    if (!"a".equals(ele.F1())) {
                        targets.add(ele);
                        continue;
                    }
                    String name = ele.f("name");
                    if ("kiji".equals(name)) {
                        count_a++;
                        if (count_a == 2) {
                            break;
                        }
                    }
                }
                if (count_a == 2) {
                    Log.d("edit", "mai-net ptn1");
                    for(k_2 ele: targets) {
                        ele.O();
                    }
                }
                else {
                    Log.d("edit", "mai-net ptn2");
                }
            }
        }
        if (url.contains(".pixiv.net")  && domain.contains("show.php")) {
            // Raw input starting with <div or <h1 is returned after dropping its h1 and span
            // elements, before any other pixiv pattern is tried.
            if (src.startsWith("<div") || src.startsWith("<h1")) {
                Log.d("debug", "★pixivレイアウト ログイン2");
                inmemo.P0("h1").q();
                inmemo.P0("span").q();
                return inmemo.F();
            }
            k_2 preload_element = inmemo.G0("novel_text_noscript");
            if (preload_element != null) {
                Log.d("debug", "★pixivレイアウト 1");
                NetworkUtil.PixivMetaData meta = NetworkUtil.getPixivMetaPreloadData(inmemo, domain);
                // metaPreloadData keeps the real lookup result, null included, even though a blank
                // meta is used below so the caption and noscript text can still be written.
                metaPreloadData = meta;
                if (meta == null) {
                    meta = new NetworkUtil.PixivMetaData();
                }
                k_2 element = inmemo.G0("caption_long");
                if (element != null && !StringUtil.isEmpty(element.Y0())) {
                    Log.d("pixiv", "put > caption_long");
                    meta.description = element.Y0();
                }
                element = preload_element;
                String novel = element.Y0();
                if (!StringUtil.isEmpty(novel)) {
                    meta.content = novel;
                    Log.d("pixiv", "put > novel_text_noscript");
                }
                // Cleared before writePixivMeta, which appends the header and body afresh.
                inmemo.N1().W0("");

                // outputPage is read as the argument before writePixivMeta resets it to 0, so the
                // page requested by the previous render is the one split out. After the call it is
                // non-zero only when a split produced a page.
                writePixivMeta(inmemo, meta, pref, ext_data, outputPage);
                if (outputPage > 0) {
                    String work = "<hr>" + getPagingLink() + "<hr><br><br>";
                    inmemo.N1().i0(work);
                }
                return inmemo.F();
            }
            NetworkUtil.PixivMetaData meta = NetworkUtil.getPixivMetaPreloadData(inmemo, domain);
            if (meta != null) {
                Log.d("debug", "★pixivレイアウト 5");
                metaPreloadData = meta;
                inmemo.N1().W0("");
                removeId(inmemo, "meta-preload-data");
                writePixivMeta(inmemo, meta, pref, ext_data, outputPage);
                if (outputPage > 0) {
                    String work = "<hr>" + getPagingLink() + "<hr><br><br>";
                    inmemo.N1().i0(work);
                }
                // With neither content nor html_content, a notice saying that login is required is
                // appended in place of a body.
                if (meta.content == null && meta.html_content == null) {
                    inmemo.N1().i0("<p class=\"title\">"+"閲覧にはログインが必要です"+"</p>");
                }
                return inmemo.F();
            } else if (src.contains("novel_text")) {
                Log.d("debug", "★pixivレイアウト 2");
                // Under the HTML parsing rules, textarea content is raw text, so it is renamed to
                // pre to get its markup parsed as elements.
                String replaced = src.replaceAll("<textarea ","<pre ").replaceAll("</textarea>", "</pre>");
                inmemo = C5.a_2.d(replaced);
                k_2 textarea = inmemo.G0("novel_text");
                if (textarea != null) {
                    String result_temp = textarea.F();
                    // Line breaks become <br/> only when the text has no <br yet, so text that is
                    // already broken is not doubled.
                    if (!textarea.H1().contains("<br")) {
                        result_temp = result_temp.replaceAll("\n", "<br/>");
                    }
                    textarea.W0(result_temp);
                    return textarea.t0().e();
                }
            }
            if(src.contains("<article")) {
                Log.d("debug", "★pixivレイアウト 4");
                k_2 ele = C5.a_2.d(src).P0("article").b();
                // Each step expects its element to exist. A missing one throws, the rest of the
                // stripping is skipped, and the partly stripped article is still returned after
                // reporting.
                try {
                    ele.P0("ul").q();
                    ele.P0("iframe").q();
                    k_2 h1_parent = ele.P0("h1").b().K();
                    h1_parent.O();
                    ele.P0("a").q();
                    k_2 div = ele.P0("form").b();
                    div.K().K().K().O();
                    ele.P0("nav").q();
                    while (true) {
                        b_2 eles = ele.P0("button");
                        if (eles.isEmpty()) {
                            break;
                        }
                        k_2 button = eles.b();
                        button.K().O();
                    }
                } catch (Exception e) {
                    FirebaseCrashlytics instance = FirebaseCrashlytics.getInstance();
                    instance.setCustomKey("url", domain);
                    instance.recordException(e);
                    e.printStackTrace();
                }
                String result_temp = ele.F();
                // The greedy .* runs to the last quote on the line. '<div style="margin:0"
                // class="x">' becomes '<div >', so later attributes on that line go too.
                return result_temp.replaceAll("<div style=\"margin:.*\"", "<div ");
            }
            k_2 ele2 = inmemo.G0("1");
            if(ele2 != null) {
                Log.d("debug", "★pixivレイアウト ログイン3");
                return ele2.K().F();
            }

            b_2 elements_bcolors = inmemo.O0("novelbody-container");
            if (!elements_bcolors.isEmpty()) {
                Log.d("debug", "★pixivレイアウト 3");
                for(k_2 ele_nob : (Iterable<k_2>) elements_bcolors) {
                    b_2 noscripts = ele_nob.P0("noscript");
                    for(k_2 ele_noscript : (Iterable<k_2>) noscripts) {
                        // Returns the first noscript found, with [newpage] markers removed; no
                        // further containers are looked at.
                        return ele_noscript.F().replaceAll("\\[newpage\\]","");
                    }
                }
            }
            Log.d("debug", "★pixivレイアウト none");
        }
        if (url.contains("kakuyomu.jp")) {
            k_2 e = inmemo.G0("worksEpisodesEpisodeHeader-inner");
            if (e != null) {
                removeId(e);
            }
            e = inmemo.G0("episodeFooter-cheerSection");
            if (e != null) {
                removeId(e);
            }
            e = inmemo.G0("contentMain-previousEpisode");
            if (e != null) {
                removeId(e);
            }
            e = inmemo.G0("episode-bottomAd-touch");
            if (e != null) {
                removeId(e);
            }
            e = inmemo.G0("episodeFooter");
            if (e != null) {
                removeId(e);
            }
            removeClass(inmemo, "isHidden");
            inmemo.S1().j(false);
        }
        if (domain.contains("/pictbland.net/items/detail/")) {
            StringBuilder sb = new StringBuilder();
            k_2 ele = inmemo.O0("main-header").b();
            if (ele != null) {
                removeClass(inmemo,"suteki");
                sb.append(ele.F());
                ele = inmemo.G0("desc");
                if(ele != null) {
                    sb.append("<hr><br>");
                    sb.append(ele.F());
                }
                b_2 eles = inmemo.O0("novelbody");
                for(k_2 ele1: (Iterable<k_2>) eles) {
                    // novelbody elements are appended in order until one for which
                    // U0("novelbody2") holds. That element and all later ones are left out.
                    if(ele1.U0("novelbody2")) {
                        break;
                    }
                    sb.append("<br><hr>");
                    sb.append(ele1.F());
                }
                inmemo.N1().W0("");
                inmemo.N1().i0(sb.toString());
            }
            else {
                k_2 ele2 = inmemo.O0("title").b();
                ele = inmemo.O0("page-info").b();
                k_2 ele3 = inmemo.O0("novelbody").b();
                if(ele2 != null && ele3 != null) {
                    inmemo.N1().W0("");
                    inmemo.N1().i0(ele2.F());
                    if(ele != null) {
                        inmemo.N1().l0("hr");
                        inmemo.N1().i0(ele.F());
                    }
                    inmemo.N1().l0("hr");
                    inmemo.N1().i0(ele3.F());
                }
            }
        }
        if (domain.contains("/privatter.net/p/")) {
            removeTag(inmemo,"nav");
            removeTag(inmemo,"small");
            removeClass(inmemo, "panel-heading");
            removeClass(inmemo, "btn-group");
            inmemo.I0("href", "/adcookie.php").q();
            inmemo.I0("name", "comment").q();
            b_2 elements = inmemo.O0("honbun");
            if(!elements.isEmpty()) {
                k_2 div = new k_2("div");
                for(k_2 ele: (Iterable<k_2>) elements) {
                    div.i0(ele.F());
                }
                inmemo.N1().W0(div.F());
            }
            removeClass(inmemo, "well");
            k_2 userprof = inmemo.I0("name","userprof").b();
            if(userprof != null) {
                userprof.k1().q();
                userprof.O();
            }
            k_2 container = inmemo.O0("container").b();
            if(container != null) {
                container.k1().q();
            }
            removeClass(inmemo, "modal-dialog");

        }
        if (domain.contains("/privatter.me/")) {
            k_2 source = inmemo.O0("honbun").b();
            if (source != null) {
                // Walk back to the preceding h2, or to the element after a form
                k_2 start = null;
                while (start == null) {
                    source = source.t1();
                    if (source == null) {
                        break;
                    }
                    if (source.F1().equals("h2")) {
                        start = source;
                    }
                    else if (source.F1().equals("form")) {
                        // After a form, the element following it is the start, while source stays
                        // on the form for the copy loop below.
                        start = source.j1();
                    }
                }
                if(start!=null) {
                    k_2 div = new k_2("div");
                    do {
                        if (source.U0("honbun")) {
                            div.i0(source.F());
                        }
                        else if("contents".equals(source.Z0())) {
                            div.i0(source.F());
                        }
                        source = source.j1();
                    } while (source != null);
                    inmemo.N1().W0(div.F());
                }
            }

        }
        if(url.contains("alphapolis.co.jp")) {
            removeClass(inmemo,"icon-header");
            removeClass(inmemo,"navi");
            inmemo.J0("src", "cont_access.php").q();
            inmemo.J0("src", "facebook").q();
            k_2 element_count = inmemo.O0("episode-count").b();
            k_2 element_header = inmemo.O0("text-body-story-chapter").b();
            k_2 element_subtitle = inmemo.O0("text-body-story-title").b();
            k_2 element_text = inmemo.O0("text-body-story-text").b();
            if (element_text != null) {
                inmemo.N1().O();
                if (element_count != null) {
                    inmemo.N1().j0(element_count);
                }
                if (element_header != null) {
                    inmemo.N1().j0(element_header);
                }
                if (element_subtitle != null) {
                    inmemo.N1().j0(element_subtitle);
                }
                inmemo.N1().i0("<br>");
                inmemo.N1().i0(element_text.Y0());
                Log.d("edit", "alpha ptn2");
            }
            else {
                Log.d("edit", "alpha ptn1");
            }
        }
        if(url.contains("syosetu.org")) {
            inmemo.P0("script").q();
            inmemo.P0("img").q();
            removeId(inmemo, "maegaki_open");
            removeId(inmemo, "atogaki_open");
        }
        // Applies to fm-p.jp hosts other than plus.; only the body_text fragment is returned.
        if(url.contains(".fm-p.jp") && !url.contains("plus.")) {
            k_2 ele_body = inmemo.G0("body_text");
            if (ele_body != null) {
                removeId(inmemo,"page_number");
                return ele_body.F();
            }
        }
        // plus.fm-p.jp always returns here, so none of the checks after this block run for it.
        if (url.contains("plus.fm-p.jp")) {
            inmemo.Q1().l0("style").p0("type", "text/css").n0("body {" +
                    "width:auto !important;" +
                    "}");
            k_2 ele_story = inmemo.O0("entry_text").b();
            if(ele_story != null) {
                ele_story.v1("entry_text");
            }
            k_2 ele_novel2 = inmemo.O0("novel_text").b();
            if(ele_novel2 != null) {
                ele_novel2.u1("style");
            }
            removeClass(inmemo, "ad_content");
            removeClass(inmemo, "ad_bottom");
            removeClass(inmemo, "footer_ad");
            removeClass(inmemo, "footer_access");
            inmemo.J0("src", "astrsk.net").q();
            for(k_2 ele : (Iterable<k_2>) inmemo.P0("script")) {
                if (ele.Y0().contains("bam.nr-data.net")) {
                    ele.O();
                }
            }
            return inmemo.F();
        }
        if(url.contains("no-ichigo.jp")){
            // Index pages, whose address has book_id=, return the raw src unchanged.
            if (StringUtil.getMatchStringWithoutGroup(domain,"book_id=") != null) {
                Log.d("html", "野いちご 目次");
                return src;
            }
            else {
                k_2 body = inmemo.O0("bookBody").b();
                if (body != null) {
                    removeId(inmemo, "page-loading");
                    k_2 page = body.P0("p").b();
                    if (page != null) {
                        String jp = page.H1();
                        // A first paragraph that is only a page counter, such as "3 / 10", is
                        // removed.
                        if (StringUtil.matchString(jp, "^\\d+\\s*/\\s*\\d+$")) {
                            page.O();
                        }
                    }
                    inmemo.N1().W0(body.F());
                    Log.d("html", "野いちご 本文2");
                    return inmemo.F();
                } else {
                    k_2 element_text = inmemo.O0("chapter").b();
                    if (element_text != null) {
                        b_2 eles = inmemo.P0("a");
                        eles.q();
                        if (!StringUtil.isEmpty(element_text.H1())) {
                            eles = inmemo.P0("h2");
                            eles.q();
                        } else {
                            removeId(inmemo, "content-header");
                        }
                        eles = inmemo.P0("h4");
                        eles.q();
                        removeClass(inmemo, "alignC");
                        Log.d("html", "野いちご 本文");
                        return inmemo.F();
                    }
                }
            }
        }
        if(url.contains("uranai.nosv.org")) {
            k_2 element = inmemo.G0("u_result");
            if(element != null) {
                // A blank u_result means the text sits in its siblings. Children with a pageno are
                // dropped, and so is everything from u_pager onward.
                if(element.H1().trim().length() == 0) {
                    k_2 element_parent = element.K();
                    b_2 children = element_parent.t0();
                    boolean match = false;
                    for (k_2 ele_child: (Iterable<k_2>) children) {
                        boolean hasPageNo = ele_child.t0().c("pageno");
                        if(hasPageNo) {
                            ele_child.O();
                        }
                        if(ele_child.Z0().equals("u_pager")) {
                            match = true;
                        }
                        if(match) {
                            ele_child.O();
                        }
                    }
                    inmemo.N1().p0("style","padding:5px;");
                    inmemo.N1().W0(element_parent.F());
                    return inmemo.F();
                }
                StringBuilder sb = new StringBuilder();
                sb.append(element.F());


                p_2 target = element.B();
                // Collects the result element and each following B() until the element with id
                // u_pager, or until none remain.
                while(true) {
                    if(target == null) {
                        break;
                    }
                    else if(!target.f("id").equals("u_pager")) {
                        sb.append(target.F());
                        target = target.B();
                    }
                    else {
                        break;
                    }
                }
                inmemo.N1().p0("style","padding:5px;");
                inmemo.N1().W0(sb.toString());
                return inmemo.F();
            }
        }
        if(url.contains("alicex.jp")) {
            removeTag(inmemo, "footer");
            removeClass(inmemo, "ft");
            removeTag(inmemo, "a");
        }
        if(url.contains("cervan.jp")) {
            inmemo.T1(new f_2.a_2().j(false));
            k_2 episode_body = inmemo.O0("c-episode__body").b();
            if (episode_body != null) {
                inmemo.Q1()
                        .l0("style").p0("type", "text/css").n0(".c-episode__body {" +
                        "white-space:pre-line;" +
                        "}");

                return episode_body.F();
            }
        }
        if(url.contains("novel.daysneo.com")){
            String css = ".fLeft {  float: left; }  .fRight {  float: right; }  .clear {  clear: both; } .join{width:100%!important}";
            inmemo.Q1().l0("style").p0("type", "text/css")
                    .n0(css);
            removeClass(inmemo, "sns");
            removeClass(inmemo, "moji-count");
            k_2 episode = inmemo.O0("episode").b();
            if (episode != null) {
                return episode.Y0();
            }
        }
        if(GetIndexSelector.isOtonaSeries(domain)){
            k_2 changeArea = inmemo.G0("changeArea");
            if(changeArea == null) {
                return inmemo.F();
            }
            k_2 parent = changeArea.K();
            parent.O0("pagesender").q();
            b_2 form = parent.P0("form");
            if(!form.isEmpty()) {
                form.q();
            }
            removeId(inmemo, "fontSize");
            parent.O0("text-right").q();
            parent.O0("pager").q();
            inmemo.N1().W0(parent.Y0());
        }
        if(domain.contains("fujossy.jp")){
            inmemo.T1(new f_2.a_2().j(false));
            k_2 story_body = inmemo.O0("story__body").b();
            if (story_body != null) {
                story_body.p0("style", "white-space:pre-wrap;");
                return story_body.F();
            }
        }

        // Must stay before the maho.jp check, since s.maho.jp also contains maho.jp. It falls
        // through to that check only when neither main nor content is found.
        if(domain.contains("s.maho.jp")){

            k_2 main = inmemo.G0("main");
            if (main != null) {
                main.P0("section").q();
                main.P0("nav").q();
                main.O0("book_paging").q();
                main.O0("pageJumpIndexBtn").q();
                main.O0("btn-group").q();
                main.O0("btn-default").q();
                main.O0("page-total").q();
                return main.Y0();
            }
            k_2 ele = inmemo.O0("content").b();
            if (ele != null) {
                return ele.Y0();
            }
        }
        if(domain.contains("maho.jp")){
            k_2 content = inmemo.O0("content").b();
            if (content != null) {
                return content.Y0();
            }
        }
        if(domain.contains("akatsuki-novels.com")){
            removeId(inmemo, "footer");
            inmemo.N0("href","https://twitter.com/intent/").q();
        }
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
            inmemo.P0("a").q();
            inmemo.J0("src", "setting").q();
        }
        if(domain.contains("mecuru.jp")){
            k_2 content = inmemo.G0("pageBody");
            if (content != null) {
                return content.Y0();
            }
        }

        if(domain.contains("novelba.com")) {
            k_2 content = inmemo.O0("episode_box").b();
            if (content != null) {
                return content.Y0();
            }
        }
        if(domain.contains("longnovel.com")) {
            removeId(inmemo,"respond");
            removeClass(inmemo,"tweetbox");
            return inmemo.Y0();
        }

        if(domain.contains("novel.prcm.jp")) {
            String jso_str = FileUtil.loadTextFile(context, 2131755049);
            k_2 style_element = new k_2("style");
            style_element.W0(jso_str);
            inmemo.Q1().j0(style_element);
            removeClass(inmemo,"header-pager");
            removeClass(inmemo,"header-ad");
            removeClass(inmemo,"header-action__wrapper");
            k_2 e = inmemo.O0("inline-actions").b();
            if (e != null && e.H1().startsWith("share")) {
                e.O();
            }
            k_2 e_body = inmemo.O0("chapter__body").b();
            if (e_body != null) {
                inmemo.N1().W0(e_body.F());
            }
            return inmemo.Y0();
        }
        if(domain.contains("novelup.plus")) {
            int start = src.indexOf("<div class=\"content\">");
            if (start >= 0) {
                int end = src.indexOf("</div>", start);
                if (end >= 0) {
                    // 6 is the length of "</div>", so the slice ends just after the first closing
                    // div that follows the content div.
                    end += 6;
                    String d = src.substring(start, end);
                    return d.replaceAll("\n", "<br/>");
                }
            }
        }

        if(url.contains(".tinami.com")){
            k_2 info = inmemo.O0("view_info").b();
            k_2 body = inmemo.O0("novel").b();
            if(info != null && body != null) {
                removeClass(inmemo,"fl");
                removeClass(inmemo,"fr");
                String html = info.F() + body.F();
                return html;
            }
        }
        }
        catch(Exception e) {
            FirebaseCrashlytics instance = FirebaseCrashlytics.getInstance();
            instance.setCustomKey("url", domain);
            instance.recordException(e);
            e.printStackTrace();
            // Any failure returns the raw src, not the converted document; the caller then wraps
            // it if it lacks <body.
            return src;
        }
    return inmemo.F();
    }


    /**
     * Compares only red, green and blue; alpha is ignored.
     */
    public static boolean isNearColor(int color1, int color2) {
        return isNearValue(Color.red(color1), Color.red(color2)) &&
                isNearValue(Color.green(color1), Color.green(color2)) &&
                isNearValue(Color.blue(color1), Color.blue(color2));
    }

    /**
     * The range is inclusive, 30 either way. For a target of 100, values 70 to 130 are near and
     * 131 is not.
     */
    private static boolean isNearValue(int target, int src) {
        int near = 30;
        int min = target - near;
        int max = target + near;
        return min <= src && src <= max;
    }

    public String getHtmlForTextToSpeech(Context context, String arg_html, String arg_url, FetchTarget arg_ext_data) {
        PreferenceValues pref = PreferenceValues.getInstance(context);
        ViewPreferences ext_prefs = PreferenceUtils.loadViewPreferences(pref.getPreferences());
        String bridge = clearStyleForOverwrite(context, ext_prefs, arg_html, arg_url, arg_ext_data);
        if (bridge.contains(FURIGANA_HEAD_1) || bridge.contains(FURIGANA_TAIL_1)) {
        }
        f_2 doc = C5.a_2.d(bridge);
        if(arg_url.contains(".syosetu.com")) {
            doc.O0("c-modal").q();
            doc.O0("c-toast").q();
            doc.O0("c-pager").q();
            doc.O0("c-ad").q();
            doc.O0("c-reaction").q();
            doc.O0("c-navigater").q();
            doc.O0("c-sns").q();
            doc.O0("c-novel-attention").q();
            doc.O0("c-under-nav").q();
            doc.O0("p-footer-nav").q();
            doc.O0("c-announce--note").q();
            doc.O0("p-rankingtag").q();
            doc.O0("p-recommend").q();
            doc.O0("p-finish-read").q();
            doc.O0("c-announce-bar").q();
            doc.J0("class", "c-menu").q();
            doc.J0("class", "p-announce").q();
        }
        b_2 elements_rubys = doc.y1("ruby");
        for(k_2 ele_ruby : (Iterable<k_2>) elements_rubys) {
            k_2 ele_rt = ele_ruby.z1("rt");
            k_2 ele_rb = ele_ruby.z1("rb");
            // A ruby with rt but no rb takes its base text from the ruby element itself. Rubies
            // without an rt, or with an empty text or reading, are left untouched.
            if(ele_rb == null&&ele_rt != null) {
                String text = ele_ruby.m1();
                String reading = ele_rt.m1();
                if (StringUtil.isNotEmpty(text)&&StringUtil.isNotEmpty(reading)) {
                    // The marker layout is HEAD text SEP reading SEP spoken TAIL. Example: ruby 漢字
                    // with rt かんじ becomes «««漢字‖‖‖かんじ‖‖‖かんじ»»». getFuriganaEscapedTextForDisplay
                    // turns that into 漢字（かんじ） and getFuriganaEscapedTextForSpeech into かんじ.
                    ele_ruby.W0(FURIGANA_HEAD_1 +text+ FURIGANA_SEPARATE +reading+ FURIGANA_SEPARATE +fixSpeechText(text, reading)+ FURIGANA_TAIL_1);
                }
            }
            else if(ele_rb != null&&ele_rt != null) {
                String text = ele_rb.m1();
                String reading = ele_rt.m1();
                if (StringUtil.isNotEmpty(text)&&StringUtil.isNotEmpty(reading)) {
                    ele_ruby.W0(FURIGANA_HEAD_1 +text+ FURIGANA_SEPARATE +reading+ FURIGANA_SEPARATE +fixSpeechText(text, reading)+ FURIGANA_TAIL_1);
                }
            }
        }
        if(arg_url.contains("alphapolis.co.jp")) {
            // Emphasis dots: each character sits in its own span
            b_2 elements_ems = doc.y1("em");
            for(k_2 ele_ruby : (Iterable<k_2>) elements_ems) {
                String reading = "";
                String text= "";
                boolean isNormal = true;
                // The em is converted only when every child is a span holding exactly one
                // character. Any other child, or a longer span, leaves the em unchanged. Example:
                // three one-character spans give the reading ・・・, and the joined base text is also
                // the spoken form.
                for(k_2 ele_child: (Iterable<k_2>) ele_ruby.t0()) {
                    if(ele_child.F1().equals("span")) {
                        if(ele_child.m1().length() !=1) {
                            isNormal = false;
                            break;
                        }
                        text+=ele_child.m1();
                        reading+="・";
                    }
                    else {
                        isNormal = false;
                        break;
                    }
                }
                if(isNormal) {
                    ele_ruby.W0(FURIGANA_HEAD_1 + text + FURIGANA_SEPARATE + reading + FURIGANA_SEPARATE + text + FURIGANA_TAIL_1);
                }
            }
        }
        return doc.N1().F();
    }


    public String getHtmlForTextView(Context context, String src_text, String url, FetchTarget ext_data) {
        PreferenceValues pref = PreferenceValues.getInstance(context);
        ViewPreferences ext_prefs = PreferenceUtils.loadViewPreferences(pref.getPreferences());
        String doc_text = clearStyleForOverwrite(context, ext_prefs, src_text, url, ext_data);



        f_2 doc = C5.a_2.d(doc_text);
        b_2 eles_ruby = doc.y1("ruby");
        for (k_2 ele_r : (Iterable<k_2>) eles_ruby) {
            b_2 rps = ele_r.y1("rp");
            // Without rp elements, full-width parentheses are added around each rt. Existing first
            // and last rp elements are filled only when V0() is false.
            if (rps.isEmpty()) {
                k_2 rt_ele = ele_r.z1("rt");
                k_2 rp1 = new k_2("rp");
                k_2 rp2 = new k_2("rp");
                rp1.G1("（");
                rp2.G1("）");
                rt_ele.q0(rp1);
                rt_ele.h0(rp2);
            } else {
                k_2 ele = rps.b();
                if (!ele.V0()) {
                    ele.G1("（");
                }
                ele = rps.g();
                if (!ele.V0()) {
                    ele.G1("）");
                }
            }
        }
        return doc.N1().F();
    }



    public Spanned getSpannedForTextView(Context context, String arg_html, String arg_url, FetchTarget arg_ext_data) {
        return HtmlCompat.fromHtml(getHtmlForTextView(context, arg_html, arg_url, arg_ext_data), HtmlCompat.FROM_HTML_MODE_LEGACY);
    }

    /**
     * Example: outputPage 2 and maxPage 5 give a 前へ link, "2 / 5 ページ" and a 次へ link. The previous
     * link appears only above page 1, the next link only below maxPage. The wnr_prev_page and
     * wnr_next_page hrefs are what tell the two links apart.
     */
    public String getPagingLink() {
        int output_page = this.outputPage;
        String back = 1 < output_page ? "<a href='wnr_prev_page'>前へ</a> " : "";
        String next = output_page < maxPage ? " <a href='wnr_next_page'>次へ</a>" : "";
        return String.format("%s%d / %d ページ%s", back, output_page, maxPage, next);

    }

    /**
     * title and metaPreloadData are static, so this clears them for every instance; finish clears
     * only metaPreloadData.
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
     * Keeps only the low 24 bits, so 50332648 yields 1000.
     */
    public static int getScrollFromSaveScrollValue(int save_scroll) {
        return save_scroll & 0x00ffffff;
    }

    /**
     * Uses the unsigned shift because pages 128 to 255 set the sign bit of the packed int. With a
     * signed shift, page 200 would come back as -56.
     */
    public static int getPageFromSaveScrollValue(int save_scroll) {
        return save_scroll >>> 24;
    }

    // Page number in the upper 8 bits, scroll position in the lower 24 bits
    public static int getSaveScrollValueWithPage(int page_number, int scroll_value) {
        // Worked example: page 3 and scroll 1000 give (3 << 24) | 1000 = 50332648, which unpacks
        // back to 3 and 1000. The scroll must stay within 0..16777215 (24 bits), or its upper bits
        // merge into the page; a negative scroll sets every upper bit. Pages above 255 lose bits
        // in the shift, since 256 << 24 overflows to 0.
        int save_value = (page_number << 24) | scroll_value;
        return save_value;
    }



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
         * These key strings are the stored format; renaming one leaves values saved under the old
         * key unread. apply() updates memory at once and writes to disk later.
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
