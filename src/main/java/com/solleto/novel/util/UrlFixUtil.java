/*
 * Static helpers that resolve, normalise and reduce URLs for fetching. getFullPath splits a page
 * URL into scheme-plus-host with getDomain and its directory with getCurrentDir, then combineUrl
 * resolves a link against them. Other helpers apply host-specific rewrites, choose the fetch
 * condition a site is matched by, and pull URLs or path parts out of text with regular
 * expressions.
 */
package com.solleto.novel.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UrlFixUtil {

    /**
     * Adds a slash only when the URL lacks a trailing one, so both forms end up with a single
     * separator.
     */
    public static String addDir(String url, String dir) {
        if (url.endsWith("/")) {
            return url + dir;
        } else {
            return url + "/" + dir;
        }
    }

    /**
     * Passes each key=value pair in turn through StringUtil.fixUrlParameter and feeds each result
     * into the next. Every pair needs an '=' followed by a non-empty value, or params[1] throws;
     * any further '=' parts are dropped.
     */
    public static String appendParam(String url, String param) {
        String prevUrl = url;
        for (String pair : param.split("&")) {
            final String[] params = pair.split("=");
            final String key = params[0];
            final String value = params[1];
            final String newUrl = StringUtil.fixUrlParameter(prevUrl, key, value);
            prevUrl = newUrl;
        }
        return prevUrl;
    }

    /**
     * Protocol-relative links take the domain's scheme, and root-relative links are appended to
     * the domain. Links starting with http are kept as they are. Anything else loses one leading
     * ./ and is appended to currentDir; ../ segments are not resolved.
     */
    public static String combineUrl(String domain, String currentDir, String href) {
        if (href == null) {
            return null;
        }
        String fullPath = href;
        if (href.startsWith("//")) {
            fullPath = getProtocol(domain) + ":" + fullPath;
        } else if (href.startsWith("/")) {
            fullPath = domain + fullPath;
        } else {
            if (href.startsWith("http") == false) {
                if (href.startsWith("./")) {
                    href = href.substring(2);
                }
                fullPath = currentDir + href;
            }
        }
        return fullPath;
    }

    /**
     * The branches are exclusive and tested in order, so a URL gets at most one site's rewrite; a
     * URL matching none comes back unchanged.
     */
    public static String fixIndexPage(String url) {
        String decodedNovelInfoUrl = StringUtil.getMatchString(url, "(https*://blove.jp/novel/[^/]+)/*.*$");
        if (decodedNovelInfoUrl != null) {
            url = UrlFixUtil.addDir(decodedNovelInfoUrl, "contents");
        } else if (url.contains(".pixiv.net")) {
            url = url.replace("touch.pixiv.net", "www.pixiv.net");
        } else if (url.contains(".akatsuki-novels.com/")) {
            url = url.replaceAll("http://", "https://");
        } else if (url.contains(".syosetu.com")) {
            // Adds a trailing slash when the path is a single segment without a dot, then turns a
            // trailing /?p=N page query into a plain slash.
            url = url.replaceAll("^(.*://[^/]+/[^./]+)$", "$1/");
            url = url.replaceAll("/\\?p=\\d+$", "/");
        } else if (url.contains("syosetu.org/")) {
            final String target = "^.*syosetu.org/novel/\\d+$";
            if (StringUtil.containsString(url, target)) {
                if (url.endsWith("/") == false) {
                    url = url + "/";
                }
            }
        }
        return url;
    }

    /**
     * Starting the slash search at index 8 skips the // after http: or https:. For a URL with no
     * path the last slash lies in the scheme, so path is shorter than domain and domain plus a
     * slash is returned; otherwise the method returns everything up to the last slash.
     */
    public static String getCurrentDir(String url) {
        if (url == null) {
            return null;
        }
        final int lastSlash = url.lastIndexOf("/");
        if (lastSlash == -1) {
            return null;
        }
        final int domainLastSlash = url.indexOf("/", 8);
        String domain = url.substring(0, (domainLastSlash < 0) ? url.length() : domainLastSlash);
        String path = url.substring(0, lastSlash + 1);
        if (domain.length() > path.length()) {
            return domain + "/";
        }
        return path;
    }

    public static String getDefaultFetchCondition(String novelInfoUrl, String detectedFetchCondition) {
        if (detectedFetchCondition == null) {
            return null;
        }
        final int lastSlash = novelInfoUrl.lastIndexOf("/");
        String fetchCondition = detectedFetchCondition;
        if (detectedFetchCondition.contains(".akatsuki-novels.com")) {
            fetchCondition = novelInfoUrl.substring(lastSlash + 1);
        }
        if (novelInfoUrl.contains("/kakuyomu.jp/works/")) {
            fetchCondition = getKakuyomuDir(novelInfoUrl);
        }
        if (novelInfoUrl.contains(".pixiv.net/")) {
            if (novelInfoUrl.contains("/show.php?")) {
                fetchCondition = novelInfoUrl.replaceAll("http.*\\.pixiv\\.net/", ".pixiv.net/");
            } else {
                fetchCondition = ".pixiv.net/";
            }

        }
        if (novelInfoUrl.contains("//www.ssnote.net/series/")) {
            fetchCondition = "www.ssnote.net/archives/";
        }
        if (novelInfoUrl.contains("cervan.jp")) {
            fetchCondition = "cervan.jp";
        }
        if (novelInfoUrl.contains("http://pesca299.39855.xria.biz/")) {
            fetchCondition = "http://pesca299";
        }
        if (fetchCondition == null) {
            return detectedFetchCondition;
        }
        if (fetchCondition.contains("http://")) {
            fetchCondition = fetchCondition.replaceFirst("^http://", "");
        }
        if (fetchCondition.contains("https://")) {
            fetchCondition = fetchCondition.replaceFirst("^https://", "");
        }

        return fetchCondition;
    }


    /**
     * Returns scheme and host without a trailing slash, or the whole string when no slash follows
     * index 8.
     */
    public static String getDomain(String url) {
        final int domainLastSlash = url.indexOf("/", 8);
        String domain = url.substring(0, (domainLastSlash < 0) ? url.length() : domainLastSlash);
        return domain;
    }

    public static String getDomainOnly(String url) {
        return StringUtil.getMatchString(url, "https*://([^/]+)");
    }

    public static String getFullPath(String fetchUrl, String href) {
        String domain = getDomain(fetchUrl);
        String currentDir = getCurrentDir(fetchUrl);
        return combineUrl(domain, currentDir, href);
    }

    public static String getKakuyomuDir(String url) {
        final Pattern p = Pattern.compile("(https*://kakuyomu.jp/works/[^/]+)/*.*");
        final Matcher m = p.matcher(url);
        if (m.find()) {
            return m.group(1);
        }
        return null;
    }

    public static String getOldAddress(String newAddress) {
        if (newAddress.contains("/syosetu.org/novel/")) {
            return newAddress.replaceAll("/syosetu.org/novel/", "/novel.syosetu.org/");
        } else {
            return null;
        }
    }

    private static String getProtocol(String domain) {
        return StringUtil.getMatchString(domain, "(.+)://");
    }

    /**
     * Keeps the last match. A URL runs until a space, CR or LF, and null means none was found.
     */
    public static String getUrl(String targetStr) {
        if (targetStr == null) {
            return null;
        }
        String regex = "https*://[^ \r\n]*";
        final Pattern p = Pattern.compile(regex);
        final Matcher m = p.matcher(targetStr);
        String lastGroup = null;
        while (m.find()) {
            lastGroup = m.group(0);
        }
        return lastGroup;
    }
}
