/*
 * Queries the Syosetu novel API for metadata on a list of novel codes, picking the general or the
 * adult endpoint. fetchData builds one GET URL that joins all codes with hyphens, downloads the
 * JSON, parses it with Gson into NarouResponseItem objects and drops a leading entry that has no
 * ncode. Separate static timestamps per endpoint record the last download, and canFetch reports
 * whether more than 60 seconds have passed since then, so callers are expected to check it before
 * fetching. fetchSingleData wraps fetchData for a single novel URL.
 */
package com.solleto.novel.logic;

import android.util.Log;

import com.solleto.novel.util.NetworkUtil;
import com.solleto.novel.util.StringUtil;
import com.solleto.novel.util.TimeUtil;

import com.google.gson.Gson;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class NarouApi {
    private static final String BASE_URL = "https://api.syosetu.com/novelapi/api/";
    private static final String BASE_X_URL = "https://api.syosetu.com/novel18api/api/";

    /**
     * Static, so the throttle is shared by every NarouApi instance; null means no request has been
     * made yet in this process.
     */
    private static Date lastAccess;  // アクセス制限用
    private static Date lastAccessX;  // アクセス制限用

    /**
     * Sent as the lim parameter; it is public and not final, so changing it alters every later
     * request.
     */
    public static int MAX_COUNT = 500;

    public enum TargetType {
        NORMAL,
        R18
    }

    /**
     * Any URL containing novel18 is treated as adult content; everything else, including URLs from
     * other sites, maps to NORMAL.
     */
    public static TargetType getType(String url) {
        if (url.contains("novel18")) {
            return TargetType.R18;
        } else {
            return TargetType.NORMAL;
        }
    }

    public boolean canFetch(TargetType targetType) {
        if (targetType == TargetType.NORMAL) {
            if (lastAccess == null) {
                return true;
            } else {
                // レート制限あり
                long ela = TimeUtil.getElapsedTimeBySec(lastAccess, new Date());
                // The test is strictly greater than 60, so a request exactly 60 seconds after the
                // last one is still refused.
                return ela > 60;
            }
        } else {
            // R18用
            if (lastAccessX == null) {
                return true;
            } else {
                // レート制限あり
                long ela = TimeUtil.getElapsedTimeBySec(lastAccessX, new Date());
                return ela > 60;
            }
        }
    }

    public List<NarouResponseItem> fetchData(TargetType type, List<String> targets) {
        if (targets.isEmpty()) return new ArrayList<>();
        String baseUrl = (type == TargetType.NORMAL) ? BASE_URL : BASE_X_URL;
        // Example: targets n1234ab and n5678cd give ncode=n1234ab-n5678cd at the end of the URL.
        String url = baseUrl + "?of=t-n-ga-gl-nt-w&libtype=2&out=json&lim=" + MAX_COUNT + "&ncode=" + String.join("-", targets);
        try {
            String source = NetworkUtil.getOkHttpForJson2(url);
            // The timestamp is set right after the download and before parsing, so a response that
            // fails to parse still starts the 60-second wait.
            if (type == TargetType.NORMAL) {
                lastAccess = new Date();
            } else {
                lastAccessX = new Date();
            }

            Gson gson = new Gson();
            Type resultType = new TypeToken<List<NarouResponseItem>>() {}.getType();
            List<NarouResponseItem> result = gson.fromJson(source, resultType);

            // Only index 0 is checked; later elements with an empty ncode stay in the list.
            if (!result.isEmpty()) {
                NarouResponseItem first = result.get(0);
                Log.d("debug", "allcount=" + first.allcount);
                if (StringUtil.isEmpty(first.ncode)) {
                    // ncodeが空の先頭要素は削除
                    result.remove(0);
                }
            }
            return result;
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return new ArrayList<>();
    }

    /**
     * Returns the first parsed item, or null when nothing came back; it does not consult canFetch
     * itself.
     */
    public NarouResponseItem fetchSingleData(String url) {
        TargetType type = NarouApi.getType(url);
        String ncode = StringUtil.getNarouCode(url);
        List<String> targets = new ArrayList<>(1);
        targets.add(ncode);
        List<NarouResponseItem> result = fetchData(type, targets);
        if (result.isEmpty()) return null;
        NarouResponseItem item = result.get(0);
        return item;
    }

    /**
     * Gson fills these fields by matching JSON keys to field names, including the private
     * noveltype.
     */
    public static class NarouResponseItem {
        public int general_all_no;  // エピソード
        public int allcount;
        public String general_lastup;  // 更新日

        public String ncode;
        public String title;
        public String writer;
        /**
         * 2=短編
         */
        private int noveltype;

        public boolean isShortNovel() {
            return noveltype == 2;
        }

        public Date getLastUpdate() {
            return TimeUtil.getDateFromString(general_lastup, TimeUtil.FORMAT_7);
        }
    }
}
