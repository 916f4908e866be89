/*
 * Returns true when a URL contains "/archive." followed by one listed ending and a slash.
 */
package com.solleto.novel.util;

public class UrlChecker {

    public static boolean isArchiveToday(String url) {
        if (StringUtil.matchString(url, ".*/archive\\.(is|vn|fo|li|md|ph)/.*")) {
            return true;
        }
        return false;
    }


}
