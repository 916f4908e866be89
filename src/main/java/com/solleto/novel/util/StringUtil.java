package com.solleto.novel.util;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Javaの文字列操作に関するサービスクラスです。
 */
public class StringUtil {

    /**
     * プロトコルを追加する
     *
     * @param url URL
     * @return プロトコルを追加した結果
     */
    public static String addHttp(String url) {

        // Anything already starting with "http", including "https", is returned as is.
        if (!url.startsWith("http")) {
            url = "http://" + url;
        }

        return url;
    }

    /**
     * 大文字小文字を無視して、含んでいるかどうかを判定する。
     *
     * base.contains(find)と同じ意味だが、大文字小文字は無視して扱う。
     *
     * @param base ベース文字列
     * @param find 含んでいるかどうか確認したい文字列
     * @return 指定文字列を含んでいる場合true
     */
    public static boolean containsIgnoreCase(String base, String find) {
        // Case folding uses the device's default locale, so results can vary between locales.
        return base.toLowerCase(Locale.getDefault()).contains(find.toLowerCase(Locale.getDefault()));
    }

    /**
     * 正規表現にマッチするかどうか返す
     *
     * @param target 調査対象文字列
     * @param regexp 正規表現
     *
     * @return マッチしたらtrue
     */
    public static boolean containsString(String target, String regexp) {
        Matcher m = Pattern.compile(regexp).matcher(target);
        return m.find();
    }


    /**
     * ",区切り"のタグ文字列を、ハッシュタグ()を付与して半角スペース区切り文字列に変換する。
     *
     * たとえば、R15,残酷な描写のあり,異世界,現実世界,ダンジョンなどの文字列を変換する。
     *
     * ただし、データ中のOR検索を表す','は、'\'でエスケープされているのでこれを除去する。
     *
     * @param tagStr タグ文字列
     * @return タグ文字列
     */
    public static String convertFormatedTags(String tagStr) {
        if (isEmpty(tagStr)) {// 何もしない
            return null;
        }
        // Splits only on commas not preceded by a backslash, then turns "\," back into ",".
        // Example: "R15,a\,b" becomes "#R15 #a,b". Trailing empty items are dropped by
        // String.split.
        String[] split = tagStr.split("(?<!\\\\)" + "," );
        for (int i = 0; i < split.length; i++) {
            split[i] = "#" + split[i].replaceAll("\\\\,", ",");// エスケープされた , を一つにする。
        }

        return join(split, " ");
    }

    /**
     * , 区切りのタグ文字列を '#' を付与せず、半角スペース区切り文字列に変換する。
     *
     * たとえば、R15,残酷な描写のあり,異世界,現実世界,ダンジョンなどの文字列を変換する。
     *
     * ただし、データ中のOR検索を表す','は、'\'でエスケープされているのでこれを除去する。
     *
     * @param tagStr タグ文字列
     * @return タグ文字列
     */
    public static String convertFormatedTagsWithoutSharp(String tagStr) {
        if (isEmpty(tagStr)) {// 何もしない
            return null;
        }
        String[] split = tagStr.split("(?<!\\\\)" + "," );
        for (int i = 0; i < split.length; i++) {
            split[i] = split[i].replaceAll("\\\\,", ",");// エスケープされた , を一つにする。
        }

        return join(split, " ");
    }

    /**
     * 文字列の出現回数を調べる内部メソッド
     *
     * @param target target
     * @param source source
     * @return 出現回数
     */
    public static int countContainsStr(String target, String source) {
        // The search moves ahead by one char, so overlapping occurrences count. Example: "aa"
        // occurs twice in "aaa".
        int count = 0;
        int index = 0;
        while ((index = target.indexOf(source, index)) != -1) {
            count++;
            index++;
        }
        return count;
    }

    /**
     * 文字サイズを削除する
     *
     * @param description 削除対象
     * @return 削除結果
     */
    public static String deleteFontSize(String description) {
        // If the replacement runs out of memory, the original text is returned unchanged.
        try {
            // font-size: 100%;
            description = description.replaceAll("font-size\\s*:\\s*[a-zA-Z0-9%]+\\s*;?", "");
        } catch (OutOfMemoryError oh) {
            // escape
        }
        return description;
    }

    /**
     * URLからパラメータを削除する
     *
     * @param url URL文字列
     * @param parameterName パラメータ名
     * @return パラメータを除去したURL
     */
    public static String deleteUrlParameter(String url, String parameterName) {
        // parameterName is inserted into the pattern unescaped, so it must not contain regex
        // metacharacters.
        String target = getMatchStringWithoutGroup(url, "[?&]" + parameterName + "=[^&]*");
        if (target == null) {
            return url;
        }

        // Three cases: a first parameter followed by others keeps the "?", a first and only
        // parameter is removed together with its "?", and a later "&name=value" is removed.
        // Example with x: "u?x=1&y=2" and "u?y=2&x=1" both give "u?y=2", "u?x=1" gives "u".
        url = url.replaceAll("([?]" + parameterName + "=)[^&]*&", "?")
                .replaceAll("([?]" + parameterName + "=)[^&]*$", "")
                .replaceAll("([&]" + parameterName + "=)[^&]*", "");

        if (url.endsWith("?")) {
            url = url.substring(0, url.length() -1);
        }

        return url;

    }

    /**
     * LIKE検索用のパラメータをエスケープする。
     *
     * @param query SQLクエリ
     * @param escapeStr エスケープ文字列
     * @return エスケープ後の文字列。
     */
    public static String escapeLikeParam(String query, String escapeStr) {
        // もとの文字(% または _)の前に escape文字列を付加する。
        return query.replaceAll("([%_])", escapeStr + "$1");
    }

    /**
     * ,区切りのタグ文字列とする。
     *
     * たとえば、R15 残酷な描写のあり 異世界 現実世界 ダンジョン などの文字列をつかいやすく変換する。
     *
     * 半角スペース区切りのタグ文字列を、「,」区切りの文字列に変換する。
     *
     * ただし、OR検索に利用するカンマは「\」でエスケープした状態とする。
     *
     * @param tagStr タグ文字列
     * @return タグ文字列
     */
    public static String escapeMultiTagString(String tagStr) {
        if (tagStr == null) {// 何もしない
            return tagStr;
        }
        // Existing commas must be escaped before whitespace is turned into separators, or they
        // could not be told apart afterwards. Example: "a,b c" becomes "a\,b,c".
        tagStr = tagStr.replaceAll(",", "\\\\,");
        tagStr = tagStr.replaceAll("\\s+", ",");

        return tagStr;
    }

    /**
     * 置換文字列で利用されるエスケープキャラクターの置換
     *
     * 正規表現の置換文字列で $ や \ は特別な意味を持つため、これらのキャラクタをエスケープする。
     *
     * @param str 文字列
     * @return 置換可能なエスケープ後の文字列
     */
    public static String escapeReplacementStr(String str) {
        // Backslashes are doubled before "$" is escaped; the other order would also double the
        // backslash added in front of "$". Example: a$b\ becomes a\$b\\.
        str = str.replaceAll("\\\\", "\\\\\\\\");
        str = str.replaceAll("\\$", "\\\\\\$");
        return str;
    }

    /**
     * タグをエスケープする。<br>
     * タグ中の「,」を「\」でエスケープする。<br>
     *
     * @param tmpTagStr 検索文字列
     * @return タグの文字列
     */
    public static String escapeTag(String tmpTagStr) {
        if (tmpTagStr == null) {// 何もしない
            return tmpTagStr;
        }

        tmpTagStr = tmpTagStr.replaceAll(",", "\\\\,");
        return tmpTagStr;
    }

    /**
     * URLにパラメータを付け足す (存在しないときのみ)
     *
     * @param url URL文字列
     * @param parameterName パラメータ名
     * @param parameterValue パラメータの値
     * @return パラメータを付け足したURL
     */
    public static String fixDefaultUrlParameter(String url, String parameterName, String parameterValue) {
        String target = getMatchStringWithoutGroup(url, "[?&]" + parameterName + "=[^&]*");
        if (target == null) {
            if (url.contains("?")) {
                url += "&" + parameterName + "=" + parameterValue;
            } else {
                url += "?" + parameterName + "=" + parameterValue;
            }
            return url;
        } else {
            // 空の場合だけに、パラメータの更新を行う。
            String matchString = getMatchString(url, "[?&]" + parameterName + "=([^&]*)");
            // getMatchString returns "" when the parameter is present with no value; only then is
            // the value filled in. Example: "u?p=" with p and 1 gives "u?p=1", while "u?p=2" is
            // returned unchanged.
            if (isEmpty(matchString)) {
                return url.replaceAll("([?&]" + parameterName + "=)[^&]*", "$1" + parameterValue);
            }
        }

        return url;
    }

    /**
     * URLにパラメータを付け足す
     *
     * @param oldUrl URL文字列
     * @param parameterName パラメータ名
     * @param parameterValue パラメータの値
     * @return パラメータを置換したURL
     */
    public static String fixUrlParameter(String oldUrl, String parameterName, String parameterValue) {
        String target = getMatchStringWithoutGroup(oldUrl, "[?&]" + parameterName + "=[^&]*");
        if (target == null) {
            if (oldUrl.contains("?")) {
                oldUrl += "&" + parameterName + "=" + parameterValue;
            } else {
                oldUrl += "?" + parameterName + "=" + parameterValue;
            }
            return oldUrl;
        }

        // Replaces every occurrence of the parameter. parameterValue is a replacement string, so
        // any "$" or "\" in it must first go through escapeReplacementStr.
        return oldUrl.replaceAll("([?&]" + parameterName + "=)[^&]*", "$1" + parameterValue);
    }

    /**
     * URLからアンカーを取得する
     *
     * @param url URL文字列
     * @return 「#」以降のアンカー文字列 (存在しない場合はnull)
     */
    public static String getAnchorFromUrl(String url) {

        if (url == null) {
            return null;
        }

        int anchorIndex = url.indexOf("#");

        String result = null;

        if (anchorIndex >= 0) {
            // The returned anchor includes the leading "#".
            result = url.substring(anchorIndex);
        }

        return result;
    }

    /**
     * カンマが入った文字列にする。
     *
     * @param count 変換対象
     * @return 変換結果
     */
    public static String getCommmaNumberText(long count) {
        return String.format("%,d", count);
    }

    /**
     * 日付を取得する
     *
     * @param date 日時
     * @return 日付の文字列
     */
    public static String getDateString(Date date) {
        if (date == null) {
            return "";
        } else {
            // A new SimpleDateFormat is made on each call, since instances are not thread-safe;
            // default time zone and locale apply.
            return new SimpleDateFormat("yyyy/MM/dd HH:mm:ss.SSS").format(date);
        }
    }

    /**
     * 日付のdd HH mm ssをintで取得しす。
     */
    public static int getDateStringExtraDHMSAsInt() {
        Date currentDate = new Date();
        // Day-of-month first, so the value is at most 31235959, which fits in an int. A leading
        // zero is lost, for example "01093005" becomes 1093005.
        return Integer.parseInt(new SimpleDateFormat("ddHHmmss").format(currentDate));
    }

    /**
     * 日付の時分秒を取得する
     *
     * @param date 日時
     * @return 時分秒
     */
    public static String getDateStringHMS(Date date) {
        return new SimpleDateFormat("HH:mm:ss").format(date);
    }

    /**
     * 日付(日本語)年月日時分を取得する
     *
     * @param date 日時
     * @return 年月日時分の日本語文字列
     */
    public static String getDateStringJpYMDHM(Date date) {
        return new SimpleDateFormat("yyyy年MM月dd日 HH:mm").format(date);
    }

    /**
     * 日付(年月日時分秒)を取得する
     *
     * @param date 日時
     * @return 時分秒
     */
    public static String getDateStringYMDHMS(Date date) {
        return new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(date);
    }

    /**
     * 現在のディレクトリを取得する
     *
     * @param path 対象のパス
     * @return 現在のパス
     */
    public static String getDisplayGroup(String path) {

        String[] split = splitPath(path);

        // Returns the last segment after unescaped slashes, with "\/" restored to "/". Example:
        // "a/b\/c" gives "b/c".
        return split[split.length - 1].replaceAll("\\\\/", "/");
    }

    /**
     * 経過時間をミリ秒単位で求める。
     *
     * @param startTime 開始時刻
     * @param endTime 終了時刻。
     * @return 経過時間
     */
    public static String getElapsedTimeByMilliSec(Date startTime, Date endTime) {
        return String.valueOf(endTime.getTime() - startTime.getTime()) + "ミリ秒";
    }

    /**
     * 経過時間をミリ秒単位で求める。
     *
     * @param startTime 開始時刻
     * @param endTime 終了時刻。
     * @return 経過時間
     */
    public static long getElapsedTimeByMilliSecLong(Date startTime, Date endTime) {
        return endTime.getTime() - startTime.getTime();
    }

    /**
     * 経過時間を分単位で求める。
     *
     * @param startTime 開始時刻
     * @param endTime 終了時刻。
     * @return 経過時間
     */
    public static String getElapsedTimeByMin(Date startTime, Date endTime) {
        // Integer division truncates, so 119,999 ms gives "1分".
        return String.valueOf((endTime.getTime() - startTime.getTime()) / (60 * 1000)) + "分";
    }

    /**
     * 経過時間を秒単位で求める。
     *
     * @param startTime 開始時刻
     * @param endTime 終了時刻。
     * @return 経過時間
     */
    public static String getElapsedTimeBySec(Date startTime, Date endTime) {
        return String.valueOf((endTime.getTime() - startTime.getTime()) / 1000) + "秒";
    }

    /**
     * 最初の文字を取得する。絵文字を考慮する。
     *
     * @param str 対象文字列
     * @return 最初の文字
     */
    public static String getFirstCharForCodePoint(String str) {
        // An empty string throws StringIndexOutOfBoundsException. A surrogate pair such as an
        // emoji is returned as both chars.
        boolean highSurrogate = Character.isHighSurrogate(str.charAt(0));
        if (highSurrogate) {
            return str.substring(0, str.offsetByCodePoints(0, 1));
        } else {
            return String.valueOf(str.charAt(0));
        }
    }

    /**
     * 正規表現のマッチ文字列を求める
     *
     * @param targetText 対象文字列
     * @param reg 正規表現文字列
     * @return 最初のマッチ文字列
     */
    public static String getMatchString(String targetText, String reg) {
        Matcher m = Pattern.compile(reg).matcher(targetText);

        if (m.find()) {
            // The pattern must have at least one group. Returns null when nothing matches, and
            // also when group 1 did not take part in the match.
            return m.group(1);
        }

        return null;
    }

    /**
     * 正規表現のマッチ文字列を求める
     *
     * @param targetText 対象文字列
     * @param reg 正規表現文字列
     * @param target 何番目のマッチか
     * @return 指定番目のマッチ文字列
     */
    public static String getMatchString(String targetText, String reg, int target) {
        Matcher m = Pattern.compile(reg).matcher(targetText);

        // target counts from 1, so 2 returns the second match. With 0, find is never called and
        // group(1) throws IllegalStateException.
        for (int i = 0; i < target; i++) {
            if (!m.find()) {
                return null;
            }
        }

        return m.group(1);
    }

    /**
     * 正規表現のマッチ文字列を求める
     *
     * @param targetText 対象文字列
     * @param reg 正規表現文字列
     * @param grp グループ
     * @return 結果文字列
     */
    public static String getMatchStringForGrp(String targetText, String reg, int grp) {
        Matcher m = Pattern.compile(reg).matcher(targetText);

        if (m.find()) {
            // grp 0 returns the whole match; a number above the group count gives null instead of
            // an exception.
            if (m.groupCount() >= grp) {
                return m.group(grp);
            }
        }

        return null;
    }

    /**
     * 正規表現のマッチ文字列を求める
     *
     * @param targetText 対象文字列
     * @param reg 正規表現文字列
     * @return 最後のマッチ文字列
     */
    public static String getMatchStringLast(String targetText, String reg) {
        Matcher m = Pattern.compile(reg).matcher(targetText);

        String result = null;
        while (m.find()) {
            result = m.group(1);
        }

        return result;
    }

    /**
     * 正規表現のマッチ文字列を求める
     *
     * @param targetText 対象文字列
     * @param reg 正規表現文字列
     * @return マッチ文字列の集合
     */
    public static Set<String> getMatchStringSet(String targetText, String reg) {
        Matcher m = Pattern.compile(reg).matcher(targetText);

        Set<String> result = new HashSet<>();
        while (m.find()) {
            // Duplicate captures collapse, and the set keeps no match order.
            result.add(m.group(1));
        }

        return result;
    }

    /**
     * 正規表現の文字列を穫得する。<BR>
     *
     * グループのないパターンのときに利用する。
     *
     * @param targetText 検索対象
     * @param reg 正規表現
     * @return マッチした値
     */
    public static String getMatchStringWithoutGroup(String targetText, String reg) {
        Matcher m = Pattern.compile(reg).matcher(targetText);

        if (m.find()) {
            return m.group();
        }

        return null;
    }

    /**
     * 小説コードを取得する
     *
     * @param url URL文字列
     * @return 小説コード
     */
    public static String getNarouCode(String url) {

        String code = StringUtil.getMatchString(url, "https?://.*?\\.com/([^/]+)/*");

        return code;
    }

    /**
     * 一覧用エピソード番号を取得する
     *
     * @param url URL文字列
     * @return エピソード番号
     */
    public static int getNarouEpNo(String url) {

        String s = StringUtil.getMatchString(url, "https?://.*?\\.com/[^/]+/([0-9]+)/*");

        if (s == null) {
            return 0;
        }

        // The pattern admits only digits, but a number larger than an int still throws
        // NumberFormatException.
        return Integer.parseInt(s);
    }

    /**
     * 正規化されたURL文字列を取得する
     *
     * @param url URL文字列
     * @return 正規化されたURL文字列
     */
    public static String getNormalizedUrl(String url) {
        url = StringUtil.substringBeforeStr(url, "#");
        return url;
    }

    /**
     * 現在の日付けを取得する
     *
     * @return 現在の日付け
     */
    public static String getNowDate() {
        Date nowDate = new Date(System.currentTimeMillis());
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss.SSS");
        return sdf.format(nowDate);
    }

    /**
     * ファイル名用の日付けを取得する
     *
     * @return ファイル名用の日付け
     */
    public static String getNowDateForPath() {
        Date nowDate = new Date(System.currentTimeMillis());
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        return sdf.format(nowDate);
    }

    /**
     * 現在の日付けを取得する
     *
     * @return 現在の日付け
     */
    public static String getNowDateForPathLong() {
        Date nowDate = new Date(System.currentTimeMillis());
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        return sdf.format(nowDate);
    }

    /**
     * 現在の日付けを取得する
     *
     * @return 現在の日付け
     */
    public static String getNowDateMDHM() {
        Date nowDate = new Date(System.currentTimeMillis());
        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd HH:mm");
        return sdf.format(nowDate);
    }

    /**
     * 現在の日付けを分、秒にして返します。
     *
     * @return 日付
     */
    public static String getNowDateMS() {
        Date nowDate = new Date(System.currentTimeMillis());
        SimpleDateFormat sdf = new SimpleDateFormat("mm:ss");
        return sdf.format(nowDate);
    }

    /**
     * 現在の日付を返します。
     *
     * @return 日付
     */
    public static String getNowDateYMDHMS() {
        Date nowDate = new Date(System.currentTimeMillis());
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        return sdf.format(nowDate);
    }

    /**
     * テキストからページ数を取得する。
     *
     * @param text テキスト
     * @return ページ数
     */
    public static long getPageSizeFromText(String text) {
        Pattern pattern = Pattern.compile("([,\\d]+)ページ");
        Matcher matcher = pattern.matcher(text);
        if (matcher.find()) {
            String pageSizeText = matcher.group(1);
            if (pageSizeText != null) {
                // Thousands commas are removed before parsing, so "1,234ページ" gives 1234. When
                // nothing matches, NumberFormatException is thrown rather than a default returned.
                return Long.parseLong(pageSizeText.replaceAll(",", ""));
            }
        }
        throw new NumberFormatException("ページ数が取得できませんでした");
    }

    /**
     * ダウンロードサイズのテキストを取得する
     *
     * @param byteCount バイト数
     * @return サイズを表す文字列
     */
    public static String getSizeText(long byteCount) {

        String result;

        // Decimal units with truncation: 1,999,999 bytes shows as "1,999KB", 2,000,000 as "2MB".
        if (byteCount >= 1000 * 1000) {
            result = String.format("%,dMB", byteCount / (1000 * 1000));
        } else if (byteCount >= 1000) {
            result = String.format("%,dKB", byteCount / (1000));
        } else {
            result = String.format("%,dB", byteCount);
        }

        return result;
    }

    /**
     * InputStreamベースで文字列を取得する
     * @param inputStream InputStream
     * @throws IOException I/O例外
     * @return 読み込んだ文字列 (各行末に改行を付与)
     */
    public static String getString(InputStream inputStream) throws IOException {
        // Decoding uses the platform default charset. Every line terminator becomes '\n',
        // including a final newline after the last line.
        final BufferedReader in = new BufferedReader(new InputStreamReader(inputStream));
        final StringBuffer buffer = new StringBuffer();

        try {
            while (true) {
                final String line = in.readLine();
                if (line == null) {
                    break;
                }
                buffer.append(line); buffer.append('\n');
            }
            return buffer.toString();
         } finally {
            // Closing the reader also closes the given stream, even when reading fails.
            in.close();
         }
    }

    /**
     * URLからパラメータの値を取得する
     *
     * @param url URL文字列
     * @param parameterName パラメータ名
     * @param defaultValue デフォルト値
     * @return パラメータの値
     */
    public static String getUrlParameter(String url, String parameterName, String defaultValue) {

        String matchString = getMatchString(url, "[?&]" + parameterName + "=([^&]*)");
        // An empty value is treated the same as a missing one and yields defaultValue.
        if (isEmpty(matchString)) {
            return defaultValue;
        }

        return matchString;

    }

    public static boolean isEmpty(String str) {
        return (str == null) || (str.length() == 0);
    }

    public static boolean isNotEmpty(String str){
        return !isEmpty(str);
    }

    /**
     * URLをnewしてエラーが投げられないことを確認する
     *
     * @param urlStr URL文字列
     * @return 有効なURLならtrue
     */
    public static boolean isValidURL(String urlStr) {
        // Only strings starting with "http" can pass; other schemes return false even when URL
        // would accept them.
        if ((urlStr != null) && (urlStr.startsWith("http"))) {
            try {
                new URL(urlStr);
            } catch (MalformedURLException e) {
                return false;
            }

            return true;
        } else {
            return false;
        }
    }


    /**
     * 文字列配列を区切り文字で連結する
     *
     * @param strs 文字列配列
     * @param delim 区切り文字
     * @return 連結した文字列
     */
    public static String join(String[] strs, String delim) {
        StringBuilder sb = new StringBuilder();
        for (int i=0; i < strs.length; i++) {
            if (i > 0) {
                sb.append(delim);
            }
            // A null element is appended as the text "null".
            sb.append(strs[i]);
        }
        return sb.toString();
    }

    /**
     * 文字列配列にまず文字列を付け足して、それを区切り文字で連結する
     *
     * @param firstStr 頭に付け足す文字列
     * @param strs 文字列配列
     * @param delim 区切り文字
     * @return 連結した文字列
     */

    public static String joinWithPrefix(String firstStr, String[] strs, String delim) {
        StringBuilder sb = new StringBuilder();
        for (int i=0; i < strs.length; i++) {
            if (i > 0) {
                sb.append(delim);
            }
            // The prefix is added to every element, not only the first. Example: "#" with
            // ["a","b"] and " " gives "#a #b".
            sb.append(firstStr + strs[i]);
        }

        return sb.toString();
    }

    /**
     * 完全一致するかどうか返す
     *
     * @param target 調査対象文字列
     * @param regexp 正規表現
     *
     * @return マッチしたらtrue
     */
    public static boolean matchString(String target, String regexp) {
        Matcher m = Pattern.compile(regexp).matcher(target);
        // Unlike containsString, the whole target must match the pattern.
        return m.matches();
    }

    /**
     * NULLを空文字列に変換して返す
     *
     * @param str 変換対象文字列
     * @return 変換結果
     */
    public static String nullToEmpty(String str) {
        if(str == null){
            return "";
        }
        return str;
    }

    /**
     * 数値を0うめ補完文字列として出力する
     *
     * @param number 数値
     * @param length 長さ
     *
     * @return 0つめ文字列
     */
    public static String padNumber(int number, int length) {
        return String.format("%" + "0" + length + "d", number);
    }

    /**
     * 数値を0つめ文字列として出力する (最大数の桁数と同じになるように)。
     *
     * @param index 数値
     * @param maxnum 最大数
     *
     * @return 0つめ文字列
     */
    public static String padNumberByMaxValue(int index, int maxnum) {
        String maxText = String.valueOf(maxnum);
        int length = maxText.length();
        // The width comes from the digit count of maxnum. Example: index 7 with maxnum 120 gives
        // "007".
        return String.format("%" + "0" + length + "d", index);
    }

    /**
     * 左ゼロうめする
     *
     * @param text 対象文字列
     * @param length 長さ
     *
     * @return 左ゼロうめ結果
     */
    public static String paddingLeftZero(String text, int length) {

        if (text == null) {
            return null;
        }

        // Text already at or above length is returned untruncated.
        while (text.length() < length) {
            text = "0" + text;
        }

        return text;
    }

    /**
     * InputStreamからbyte配列を読み出す
     *
     * @param in InputStream
     *
     * @return バイト配列
     */
    public static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Reads until end of stream; the stream is left open for the caller.
        byte[] buf = new byte[32768];
        for(;;) {
            int size = in.read(buf);
            if(size < 0) {
                break;
            }
            baos.write(buf, 0, size);
        }
        return baos.toByteArray();
    }

    /**
     * 解析パラメータ削除<br>
     * 解析要素の除去を行う。<br>
     * ■仕様<br>
     * utm_source, utm_medium, utm_campaign, utm_term, utm_contentを除去する。<br>
     *
     * @param url 削除対象
     * @return 削除結果
     */
    public static String removeAnalyticsParam(String url) {
        url = deleteUrlParameter(url, "utm_source");// トラフィック送信元
        url = deleteUrlParameter(url, "utm_medium");// 参照元メディアの種類
        url = deleteUrlParameter(url, "utm_campaign");// キャンペーン名称
        url = deleteUrlParameter(url, "utm_term");// キーワード
        url = deleteUrlParameter(url, "utm_content");// 広告のバリエーション

        return url;
    }

    /**
     * タイトルからサイト名を除去
     *
     * @param title タイトル文字列
     * @return サイト名を除去したタイトル
     */
    public static String removeSiteNameAndNovelNameFromTitle(String title) {
        // Greedy matching picks the next-to-last segment. Example: "a - b - c - d" gives "c";
        // fewer than two " - " separators gives null.
        return getMatchString(title, ".* - (.*) - .*");
    }

    /**
     * タイトルからサイト名を除去
     *
     * @param title タイトル文字列
     * @return サイト名を除去したタイトル
     */
    public static String removeSiteNameFromTitle(String title) {
        // Keeps everything before the last " - "; null when there is none.
        return getMatchString(title, "(.*) - .*");
    }

    /**
     * パス文字列を区切り文字で分割する
     *
     * @param path 分割対象文字列
     * @return 分割結果
     */
    public static String[] splitPath(String path) {
        return path.split("(?<!\\\\)" + "/" );
    }

    /**
     * 大文字小文字を無視して、先頭の文字を調べる。
     *
     * base.startsWith(find)と同じ意味だが、大文字小文字は無視して扱う。
     *
     * @param base ベース文字列
     * @param find 含んでいるかどうか確認したい文字列
     * @return 指定文字列で始まっている場合true
     */
    public static boolean startWithIgnoreCase(String base, String find) {
        return base.toLowerCase(Locale.getDefault()).startsWith(find.toLowerCase(Locale.getDefault()));
    }

    /**
     * 文字列から指定文字までを切り出す
     *
     * @param str 対象文字列
     * @param endLetter 切り出し対象文字列
     * @return 切り出し結果
     */
    public static String substringBeforeStr(String str, String endLetter) {
        if (str.contains(endLetter)) {
            // Cuts at the first occurrence; substringBeforeStrMax cuts at the last one.
            return str.substring(0, str.indexOf(endLetter));
        } else {
            return str;
        }
    }

    /**
     * 文字列から指定文字(最後の出現位置)までを切り出す
     *
     * @param str 対象文字列
     * @param endLetter 切り出し対象文字列
     * @return 切り出し結果
     */
    public static String substringBeforeStrMax(String str, String endLetter) {
        int index = str.lastIndexOf(endLetter);
        if (index >= 0) {
            return str.substring(0, index);
        } else {
            return str;
        }
    }

    /**
     * ミリ秒の日時から日付け文字列を生成する
     *
     * @param lastModified 日時(ミリ秒)
     * @return 日付け文字列
     */
    public static String getDateString(long lastModified) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss.SSS");
        // DateFormat.format accepts a Number and treats it as epoch milliseconds.
        return sdf.format(lastModified);
    }

    /**
     * 文字列をjoinする
     * @param collection Collection
     * @param delim 区切り文字列
     * @return join結果
     */
    public static String join(Iterable<?> collection, String delim) {
        StringBuilder builder = new StringBuilder();
        for (Object obj: collection) {
            if (0 < builder.length()) {
                builder.append(delim);
            }
            // Whether to add a delimiter depends on the text built so far, so leading empty
            // elements get no delimiter. Example: ["", "a"] with "," gives "a". A null element
            // throws NullPointerException.
            builder.append(obj.toString());
        }
        return builder.toString();
    }

}
