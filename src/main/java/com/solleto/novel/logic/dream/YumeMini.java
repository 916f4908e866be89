/*
 * Maps a site's name form and name cookies to NameSetting entries, and rewrites a jsoup document
 * so that ins elements tagged with a name's class show the reader's chosen name. analyzeCookie
 * reads cookies named namex plus a number, analyzeInput reads form inputs named name plus a
 * number, and both build their entries from that number through createNameSetting. convertName
 * uses the list set by setSettings or setSettingsFromExtra and returns the document unchanged when
 * no list is set.
 */
package com.solleto.novel.logic.dream;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

import android.util.Log;

import com.solleto.novel.util.DevelopUtil;
import com.solleto.novel.util.StringUtil;

import java.io.UnsupportedEncodingException;
import java.net.HttpCookie;
import java.net.URLDecoder;
import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 名前設定の解析と本文中の名前の置換
 */
public class YumeMini {
    /**
     * Null until one of the setters runs; convertName treats null and empty the same way.
     */
    private List<NameSetting> nameSettings;

    /**
     * A plain substring test, so any URL containing this prefix anywhere matches.
     */
    public static boolean isTargetUrl(final String url) {
        return url.contains("http://sample-site.example/");
    }

    public List<NameSetting> analyzeCookie(List<HttpCookie> list) {
        List<NameSetting> setList = new ArrayList<>();

        for (HttpCookie cookie : list) {
            final String ckName = cookie.getName();
            if (StringUtil.isNotEmpty(ckName) && ckName.startsWith("namex")) {
                // Names that don't end in digits after namex, such as namexA, give a null index
                // and are skipped.
                final String index = StringUtil.getMatchString(ckName, "namex(\\d+)$");
                if (index != null) {
                    NameSetting ns = createNameSetting(index);

                    try {
                        // The cookie value is stored URL-decoded as UTF-8.
                        ns.value = URLDecoder.decode(cookie.getValue(), "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    setList.add(ns);
                }
            }
        }
        return setList;
    }

    public List<NameSetting> analyzeInput(Document doc) {
        // Only the first element whose name attribute is nameform is used; without one, null is
        // returned instead of an empty list.
        Element nameForm = doc.getElementsByAttributeValue("name", "nameform").first();
        if (nameForm == null) return null;

        AbstractCollection inputs = nameForm.getElementsByAttribute("name");
        if (inputs.size() == 0) return null;
        List<NameSetting> setList = new ArrayList<>();

        for (Element e : (AbstractCollection<Element>) inputs) {
            String name = e.attr("name");
            String index = StringUtil.getMatchString(name, "name(\\d+)$");
            // Inputs whose names don't end in name plus digits are skipped, so the list can still
            // come back empty.
            if (index == null) continue;
            NameSetting ns = createNameSetting(index);
            // The input's current value becomes the default name the site shows; value stays null
            // here.
            String defaultValue = e.val();
            ns.defaultValue = defaultValue;
            setList.add(ns);
        }

        return setList;
    }

    /**
     * 名前の置換処理
     * <ins class="2">aaa</ins>
     * ->
     * <span style="text-decoration: none;">テキスト</span>
     *
     * @return 置換後のドキュメント
     */
    public Document convertName(Document doc) {
        if (nameSettings == null || nameSettings.size() == 0) return doc;
        Log.d("名前", "convert YumeMini");
        if (DevelopUtil.isDeveloper()) {
            for (NameSetting ns : nameSettings) {
                try {
                    // Values are decoded again only for this developer log; the stored values are
                    // not changed.
                    String value = ns.value == null ? null : URLDecoder.decode(ns.value, "UTF-8");
                    Log.d("名前", "convert YumeMini : " + ns.inputName + " > " + value);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }

        Iterable<Element> inses = doc.getElementsByTag("ins");
        // Each ins takes the first setting whose targetClass equals its whole class attribute and
        // whose value is non-empty; for example, class 2 with value Yuki becomes a span with the
        // text Yuki and no underline.
        for (Element ins : inses) {
            String cls = ins.className();
            for (NameSetting ns : nameSettings) {
                // An ins with several classes has a className such as 2 x and matches no setting.
                if (ns.targetClass.equals(cls) && StringUtil.isNotEmpty(ns.value)) {
                    ins.text(ns.value);
                    ins.attributes().put("style", "text-decoration: none;");
                    // Renaming the tag keeps the element's existing attributes, including class,
                    // alongside the new style.
                    ins.tagName("span");
                    break;
                }
            }
        }
        return doc;
    }


    private NameSetting createNameSetting(final String index) {
        NameSetting ns = new NameSetting();
        ns.inputName = "name" + index;
        ns.cookieName = "namex" + index;
        ns.targetTag = "ins";
        // Index 0 maps to an empty class, so it matches ins elements that have no class attribute.
        ns.targetClass = "0".equals(index) ? "" : index;
        return ns;
    }

    /**
     * Returns the field itself, so changes to the list affect later calls to convertName.
     */
    public List<NameSetting> getSettings() {
        return nameSettings;
    }

    public void setSettings(List<NameSetting> list) {
        nameSettings = list;
    }

    /**
     * Rebuilds entries from plain maps, casting each value to String, so a non-string value throws
     * ClassCastException; a null list keeps the current settings.
     */
    public void setSettingsFromExtra(List<Map> nameSettingsMap) {
        if (nameSettingsMap == null) return;
        List<NameSetting> list = new ArrayList<>();
        for (Map map : nameSettingsMap) {
            NameSetting ns = new NameSetting();
            ns.inputName = (String) map.get("inputName");
            ns.cookieName = (String) map.get("cookieName");
            ns.defaultValue = (String) map.get("defaultValue");
            ns.value = (String) map.get("value");
            ns.targetTag = (String) map.get("targetTag");
            ns.targetClass = (String) map.get("targetClass");
            list.add(ns);
        }
        nameSettings = list;
    }
}
