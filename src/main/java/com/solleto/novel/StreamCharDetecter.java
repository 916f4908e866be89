/*
 * Turns a byte stream of a web page into text, choosing the character set when none is given.
 * getDetectedInputStream buffers the whole stream, then tries in order the universalchardet
 * result, a meta-tag charset, any charset name in the text, a kana test under three encodings, and
 * finally UTF-8. getString wraps that in line-by-line reading, getStringWithDomainCheck forces a
 * fixed charset for a few domains, and the deprecated path uses detect, which falls back to
 * round-trip byte counting. Every reader is built over an in-memory copy, so the input stream is
 * consumed exactly once.
 */
package com.solleto.novel;

import org.mozilla.universalchardet.Constants;
import org.mozilla.universalchardet.UniversalDetector;

import android.util.Log;

import com.solleto.novel.exception.ChangeWebviewGetException;
import com.solleto.novel.db.FetchTarget;
import com.solleto.novel.util.StringUtil;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.HashMap;

public class StreamCharDetecter {

    /**
     * These lowercase names serve both as Java charset names and as HashMap keys in detect.
     */
    public static final String UTF_8 = "utf-8";
    public static final String SHIFT_JIS = "shift-jis";
    public static final String EUC_JP = "euc-jp";

    /**
     * Feeds up to 7998-byte chunks to the detector; if it names no charset, falls back to
     * comparing how many bytes of the first chunk survive decoding and re-encoding under each
     * candidate.
     */
    private static String detect(BufferedInputStream is) throws IOException {
        byte buf[] = new byte[7998];
        UniversalDetector detector = new UniversalDetector(null);

        // Starts empty and receives a copy of the first chunk only, which is all the fallback
        // compares.
        byte firstByte[] = new byte[0];

        int nread;
        // Stops at end of stream or once detector.isDone() returns true.
        while ((nread = is.read(buf)) > 0 && !detector.isDone()) {
            if (firstByte.length == 0) {
                firstByte = Arrays.copyOf(buf, nread);
            }
            detector.handleData(buf, 0, nread);
        }
        // dataEnd must be called before getDetectedCharset so the detector settles on a result.
        detector.dataEnd();

        String charset = detector.getDetectedCharset();
        // Either a null or an empty name from the detector sends it to the byte-count fallback.
        if ( charset == null || charset.length() == 0) {
            // 判定できなければ、バイトの一致数で文字コードを推定する
            Log.e("エラー！","文字コード不明");
            HashMap<String, Integer> map = new HashMap<String, Integer>();
            countMatchingBytes(firstByte, SHIFT_JIS, map);
            countMatchingBytes(firstByte, EUC_JP, map);
            countMatchingBytes(firstByte, UTF_8, map);
            int sjis_num = map.get(SHIFT_JIS);
            int euc_num = map.get(EUC_JP);
            int utf8_num = map.get(UTF_8);
            // Ties between Shift_JIS and EUC-JP go to Shift_JIS; for example sjis 100, euc 100,
            // utf8 120 first picks Shift_JIS, then switches to UTF-8 below.
            if (sjis_num >= euc_num) {
                charset = SHIFT_JIS;
            } else {
                charset = EUC_JP;
            }
            // UTF-8 wins only when it beats both others strictly; with utf8 equal to the higher
            // count it is not chosen.
            if (sjis_num < utf8_num && euc_num < utf8_num) {
                charset = UTF_8;
            }
        }

        Log.d("文字コード", "コード=" + charset);

        return charset;

    }

    // 一致バイト数をHashMapにputする
    private static void countMatchingBytes(byte[] array, String charset, HashMap<String, Integer> map) throws UnsupportedEncodingException {
        // Decoding replaces invalid sequences, so re-encoded bytes differ where the guess is wrong
        // and the count drops.
        byte[] converted = new String(array, charset).getBytes(charset);
        int matchingCount = 0;
        // Stops two bytes short of the end; for a 10-byte array indexes 0 to 7 are compared.
        for (int i = 0; i < array.length - 2; i++) {
            if (array[i] == converted[i]) {
                matchingCount++;
            }
        }
        // Stores the count under the charset name so detect can read all three afterwards.
        map.put(charset, matchingCount);
    }

    /**
     * The bytes are buffered fully so they can be scanned several times and then decoded with the
     * chosen charset.
     */
    public static InputStreamReader getDetectedInputStream(InputStream inputStream) throws IOException {


        UniversalDetector detector = new UniversalDetector(null);
        byte[] buf = new byte[8000];
        byte[] byteArray = readAll(inputStream);

        InputStream inputStream2 = new ByteArrayInputStream(byteArray);
        int nread;
        while (  (nread =  inputStream2.read(buf)) > 0 && !detector.isDone()) {
            detector.handleData(buf, 0, nread);
        }
        detector.dataEnd();

        // This detector result can be overridden by every later step.
        String charset = detector.getDetectedCharset();

        // まずメタタグから取得
        String text2 = new String(byteArray, Charset.forName("UTF-8"));
        // The page is decoded as UTF-8 only to search its ASCII markup; a charset value found in a
        // meta tag beats the detector result.
        String s = StringUtil.getMatchString(text2, "meta.*charset=\"*(.*?)[\">\\s]");
        // Only the three Japanese-related charsets are mapped; any other meta value leaves the
        // detector result in place.
        if ( s != null ) {
            if (StringUtil.containsIgnoreCase(s, Constants.CHARSET_SHIFT_JIS) || StringUtil.containsIgnoreCase(s, "Shift-JIS")) {
                charset = Constants.CHARSET_SHIFT_JIS;
            } else if(StringUtil.containsIgnoreCase(s, Constants.CHARSET_EUC_JP) ) {
                charset = Constants.CHARSET_EUC_JP;
            } else if(StringUtil.containsIgnoreCase(s, Constants.CHARSET_UTF_8) ) {
                charset = Constants.CHARSET_UTF_8;
            }
        }
        // 見つからなければ、一致するもの検索
        if (charset == null) {
            // Reached only when both the detector and the meta tag gave nothing; the first charset
            // name found anywhere in the text, in this order, is taken.
            String text3 = text2.toLowerCase();
            if (StringUtil.containsIgnoreCase(text3, Constants.CHARSET_SHIFT_JIS)) {
                charset = Constants.CHARSET_SHIFT_JIS;
            } else if (StringUtil.containsIgnoreCase(text3, Constants.CHARSET_EUC_JP)) {
                charset = Constants.CHARSET_EUC_JP;
            } else if (StringUtil.containsIgnoreCase(text3, Constants.CHARSET_UTF_8)) {
                charset = Constants.CHARSET_UTF_8;
            } else if (StringUtil.containsIgnoreCase(text3,"utf-8")) { // 変則的なやつ
                charset = Constants.CHARSET_UTF_8;
            } else if (StringUtil.containsIgnoreCase(text3, "euc-jp")) { // 変則的なやつ
                charset = Constants.CHARSET_EUC_JP;
            } else if (StringUtil.containsIgnoreCase(text3, "shift-jis")) { // 変則的なやつ
                charset = Constants.CHARSET_SHIFT_JIS;
            }
        }
        // それでも決まらなければ、ひらがな・カタカナが読めるかで判定
        if (! Constants.CHARSET_SHIFT_JIS.equals(charset) && ! Constants.CHARSET_EUC_JP.equals(charset) && ! Constants.CHARSET_UTF_8.equals(charset)) {
            // Runs whenever the result is still not one of the three charsets, including when the
            // detector named some other charset; a run of three or more kana or Japanese
            // punctuation in a decoding picks that encoding.
            boolean isDetected = false;
            // The text is still the UTF-8 decoding here, so UTF-8 is tried before Shift_JIS and
            // EUC-JP.
            boolean isSJ = StringUtil.containsString(text2, "[あ-んア-ン。、]{3,}");
            if (isSJ) {
                charset = Constants.CHARSET_UTF_8;
                isDetected = true;
            }
            if (!isDetected) {
                // SJIS and EUC_JP are Java charset names for the same two encodings tried by the
                // checks below.
                text2 = new String(byteArray, "SJIS");
                isSJ = StringUtil.containsString(text2, "[あ-んア-ン。、]{3,}");
                if (isSJ) {
                    charset = Constants.CHARSET_SHIFT_JIS;
                    isDetected = true;
                }
            }
            if (!isDetected) {
                text2 = new String(byteArray, "EUC_JP");
                isSJ = StringUtil.containsString(text2, "[あ-んア-ン。、]{3,}");
                if (isSJ) {
                    charset = Constants.CHARSET_EUC_JP;
                    isDetected = true;
                }
            }
        }
        // Only a null result defaults to UTF-8; a non-Japanese charset from the detector that
        // failed the kana test is used as is.
        if (charset == null) {
            Log.d("debug","文字コード検出せず");
            charset = Constants.CHARSET_UTF_8;
        }

        // The reader decodes from the buffered bytes, since the original stream has already been
        // read to its end.
        InputStreamReader decodedReader = new InputStreamReader(new ByteArrayInputStream(byteArray), charset);
        return decodedReader;


    }


    @Deprecated
    public static InputStreamReader getInputStreamReader(InputStream is) throws IOException {

        // はじめに文字コードを判定する
        byte[] byteArray = StringUtil.readAll(is);

        ByteArrayInputStream bais = new ByteArrayInputStream(byteArray);
        // Uses only the detector with the byte-count fallback, not the meta-tag or kana checks.
        String charset = detect(new BufferedInputStream(bais));

        ByteArrayInputStream bais2 = new ByteArrayInputStream(byteArray);
        InputStreamReader decodedReader = new InputStreamReader(bais2, charset);
        return decodedReader;

    }

    /**
     * Each line, including the last, gets the platform line separator, so mixed line endings come
     * out uniform; on a platform using \n, "a\r\nb" becomes "a\nb\n".
     */
    public static String getString(InputStream is) throws IOException {
        InputStreamReader r = getDetectedInputStream(is);
        BufferedReader buffReader = new BufferedReader(r, 10000);
        String line;
        String lineSepara = System.getProperty("line.separator");
        StringBuilder contents = new StringBuilder();
        while ((line = buffReader.readLine()) != null) {
            contents.append(line);
            contents.append(lineSepara);
        }
        return contents.toString();
    }

    /**
     * ストリームを指定の文字コードで読み込み、文字列にする
     * @param is InputStream
     * @param charset 文字コード
     * @return 文字列
     * @throws UnsupportedEncodingException UnsupportedEncoding例外
     */
    public static String getString2(InputStream is, String charset) throws UnsupportedEncodingException {
        // Unlike getString, this version takes the charset from the caller and does no detection.
        InputStreamReader r = new InputStreamReader(is, charset);
        BufferedReader buffReader = new BufferedReader(r, 10000);
        String line = null;
        String lineSepara = System.getProperty("line.separator");
        StringBuilder contents = new StringBuilder();
        boolean endflag = false;
        while (endflag != true) {
            try {
                line = buffReader.readLine();
                if (line == null) {
                    endflag = true;
                } else {
                    contents.append(line);
                    contents.append(lineSepara);
                }
            } catch (Exception e) {
                // A read error ends the loop, so the text read so far is returned rather than an
                // exception.
                Log.d("debug", "★readLineでエラー:" + e.getClass() + " // " + null);
                endflag = true;
            }
        }
        return contents.toString();
    }

    // ドメインにより文字コードを変更する
    public static String getStringWithDomainCheck(InputStream is, String url) throws IOException, ChangeWebviewGetException {
        // Each domain test is a substring match, so subdomains of a listed domain also get its
        // fixed charset.
        String domain = FetchTarget.getDomain(url);
        if (domain.contains("blove.jp")) {
            return getString(is, UTF_8);
        } else if(domain.contains("mai-net.net")) {
            return getString(is, UTF_8);
        } else if(domain.contains("m-pe.tv")) {
            // For the fm-p.jp entry below, domains that also contain "plus." skip the fixed
            // Shift_JIS and fall through to detection.
            return getString(is, SHIFT_JIS);
        } else if(domain.contains("fm-p.jp") && ! domain.contains("plus.")) {
            return getString(is, SHIFT_JIS);
        } else if(domain.contains("mbbook.jp")) {
            return getString(is, SHIFT_JIS);
        } else {
            // Any other domain goes through full detection.
            return getString(is);
        }
    }


    /**
     * InputStreamを全てバイトの配列として返す｡総バイト数が定まっていない場合に使う｡
     * @param is InputStream
     * @return バイトの配列
     */
    public static byte[] readAll(InputStream is) throws IOException {
        // Reads in 32 KiB chunks until read returns a negative value; a read of zero bytes just
        // loops again.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        int chunk = 32 * 1024;
        byte[] buf = new byte[chunk];
        while (true) {
            int r = is.read(buf);
            if(r < 0) {break;}
            baos.write(buf, 0, r);
        }

        return baos.toByteArray();
    }

    /**
     * Same line-joining as getString(InputStream) but with a caller-given charset, and read errors
     * are thrown rather than swallowed.
     */
    public static String getString(InputStream is, String charset) throws IOException {
        InputStreamReader r = new InputStreamReader(is, charset);
        BufferedReader buffReader = new BufferedReader(r, 10000);
        String line;
        String lineSepara = System.getProperty("line.separator");
        StringBuilder contents = new StringBuilder();
        while ((line = buffReader.readLine()) != null) {
            contents.append(line);
            contents.append(lineSepara);
        }
        return contents.toString();
    }
}
