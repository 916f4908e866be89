/*
 * Reads the name cookies stored for a supported site's URL, turns them into NameSetting entries
 * through YumeMini and attaches them to the target's extra data; it also formats pairs of default
 * name and chosen name as text.
 */
package com.solleto.novel.logic.dream;

import android.util.Log;

import com.solleto.novel.WebNovelApplication;
import com.solleto.novel.db.FetchTarget;

import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

/**
 * Cookieから名前設定を取り出し、小説情報のextraに保存する機能
 */
public class NameSettingOutputer {
    /**
     * Returns true only when the URL is a YumeMini target and at least one name cookie was found;
     * a malformed URL or no cookies leaves the extra data untouched and returns false.
     */
    public static boolean checkAndSaveNameCookie(FetchTarget ft) {
        if (YumeMini.isTargetUrl(ft.url)) {
            YumeMini ym = new YumeMini();
            try {
                CookieStore store = WebNovelApplication.getCookieManager().getCookieStore();
                List<HttpCookie> cookies = store.get(new URI(ft.url));

                List<NameSetting> list = ym.analyzeCookie(cookies);
                if (list.size() > 0) {
                    ft.getExtraData().nameSettings = list;
                    Log.d("name", "名前設定extra保存 : " + list.size() + " : " + ft.url);
                    return true;
                }
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * For each entry in list, the last matching inputName in sList wins because the inner loop
     * does not stop at the first match; for example, default Hanako with an sList value of Yuki
     * gives the line Hanako -> Yuki.
     */
    public String planeText(List<NameSetting> list, List<NameSetting> sList) {
        StringBuilder text = new StringBuilder();

        if (sList == null) sList = new ArrayList<>();
        for (NameSetting ns : list) {
            String val = ns.value;
            for (NameSetting sns : sList) {
                if (sns.inputName.equals(ns.inputName)) {
                    // 新しい設定で上書き
                    val = sns.value;
                }
            }
            // A null value prints as an empty string, while a null defaultValue prints as null
            // through String.format.
            if (val == null) val = "";
            text.append(String.format("%s -> %s\n", ns.defaultValue, val));
        }
        return text.toString();
    }
}
