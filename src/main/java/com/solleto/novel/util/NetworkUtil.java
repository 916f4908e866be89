/*
 * Fetches page HTML for a novel reader from many sites, choosing per URL among OkHttp,
 * HttpURLConnection and an off-screen WebView. loadUrl is the entry point: it checks connectivity,
 * throttles under a global lock and retries openUrl, which routes on URL substrings; for pixiv
 * URLs it first tries downloadForPixivLogined and then resolves images with getPixivImage. The
 * WebView path runs through getFromWebView, which builds a MyLoader whose page calls back into
 * JsInterface.viewSource. That callback decides when the DOM is complete, clicks through paged
 * novels and hands the merged HTML back through setSource while the caller polls. Static state
 * shared across calls includes workLog, the success and error counters, lastError, a per-site
 * cool-down date, the lazily built OkHttp client and a cookie jar that shares WebView cookies with
 * OkHttp. The file also scrapes pixiv metadata into PixivMetaData and uploads debug payloads to
 * Firestore.
 */
package com.solleto.novel.util;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Node;

import org.jsoup.select.Elements;

import android.accounts.NetworkErrorException;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.AndroidRuntimeException;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.firestore.FirebaseFirestore;
import com.solleto.novel.NoRegistUrlManager;
import com.solleto.novel.PreferenceValues;
import com.solleto.novel.StreamCharDetecter;
import com.solleto.novel.WebNovelApplication;
import com.solleto.novel.db.DatabaseHelper;
import com.solleto.novel.db.Episode;
import com.solleto.novel.db.FetchTarget;
import com.solleto.novel.exception.ChangeWebviewGetException;
import com.solleto.novel.exception.NoConnectionException;
import com.solleto.novel.exception.NoLoginException;
import com.solleto.novel.exception.NoRegistException;
import com.solleto.novel.exception.PermissionDeniedException;
import com.solleto.novel.exception.RetryException;
import com.solleto.novel.logic.EpisodeManager;
import com.solleto.novel.logic.GetIndexForestPage;
import com.solleto.novel.logic.GetIndexPixiv;
import com.solleto.novel.ui.NovelListActivity;

import com.google.gson.Gson;

import okhttp3.Response;
import okhttp3.TlsVersion;
import okhttp3.ConnectionSpec;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.charset.Charset;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import lombok.SneakyThrows;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.CookieJar;
import okhttp3.Cookie;
import okhttp3.HttpUrl;
import org.apache.commons.text.StringEscapeUtils;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

/**
 * ネットワーク（html取得）のユーティリティクラス
 */
public class NetworkUtil {

    // ソース確認のポーリング間隔(ms)
    private static final int BASE_CHECK_INTERVAL = 500;
    /**
     * Not a loop bound: getFromWebView only reports it as count2 in the WEBVIEW_GET_FAIL event,
     * and the wait actually ends when MyLoader.isEnd sees the deadline pass.
     */
    private static final int MAX_COUNT = 300;

    // フィルタ用タグ
    public static final String BR_BR_BR = "<br /><br /><br />";
    public static final String NOT_LOGIN = "未ログイン";
    /**
     * Inserted between pages when the paging-B branch of viewSource merges pixiv pages, so page
     * boundaries survive in the merged HTML; NEW_PAGE_TAG_NAME is the bare tag name of the same
     * marker.
     */
    public static final String NEW_PAGE = "<wnr_newpage />";
    public static final String NEW_PAGE_TAG_NAME = "wnr_newpage";
    /**
     * Id given to the element whose children are replaced by the merged pages;
     * getPixivMetaPreloadData looks this id up to fill html_content, so both sides depend on the
     * same value.
     */
    public static final String SET_ID_CONTENT = "WNR_content";
    /**
     * Marker text in pixiv novel source; wherever it is found, the page is fetched again through
     * the WebView in MODE_PIXIV_UPLOADED_IMAGE, which turns on MyLoader.uploadedImageMode.
     */
    private static String PIXIV_UPLOADED_IMAGE_STR ="[uploadedimage:";

    // mode用
    public static final int MODE_NORMAL = 0;
    /**
     * MODE_PIXIV_UPLOADED_IMAGE switches MyLoader into uploadedImageMode; MODE_GET_HTML makes
     * getFromWebView copy the loader's last DOM snapshot into the static lastHtml on exit;
     * MODE_NORMAL does neither.
     */
    public static final int MODE_PIXIV_UPLOADED_IMAGE = 10;
    public static final int MODE_GET_HTML = 20;


    // タイムアウト(ms)
    public static final int CONNECT_TIMEOUT_FOR_NORMAL_CON = 10 * 1000;
    /**
     * WebView deadlines are turned into whole seconds by MyLoader.setCount: 20000 / 1000 gives 20
     * s and 30000 / 1000 gives 30 s, so a value that is not a multiple of 1000 would be truncated.
     */
    public static final int CONNECT_TIMEOUT_FOR_WEBVIEW = 20 * 1000;
    public static final int CONNECT_TIMEOUT_FOR_WEBVIEW_LONG = 30 * 1000;
    /**
     * Raised by getFromWebView on each timeout and on each returned source, and written to
     * Crashlytics keys when a WebView fetch times out.
     */
    public static int errorCount;
    public static int successCount;
    /**
     * Time of the most recent loadUrl access; read and written only inside synchronized (sLock),
     * it keeps consecutive fetches at least one second apart.
     */
    private static Date lastTime;
    static int debugCount;
    /**
     * Short reason for the latest loadUrl failure, set through setLastError, which also zeroes
     * successCountAfterLastError.
     */
    public static String lastError;
    /**
     * sendMsg and sendDocName feed the debug upload that getFromWebView makes when isTest is true;
     * a null sendDocName falls back to the document name send2.
     */
    public static String sendMsg;
    public static String sendDocName;
    /**
     * Successful loadUrl calls since the last failure: setSuccess raises it, setLastError resets
     * it to 0, and getFromWebView puts it into file-not-found debug payloads.
     */
    public static int successCountAfterLastError;
    private static int uaIdx;
    /**
     * Filled only when getFromWebView runs in MODE_GET_HTML, with the last DOM snapshot the loader
     * saw, even when that fetch failed or timed out.
     */
    public static String lastHtml;

    /**
     * End of the alphapolis cool-down: while the current time is before it, openUrl skips OkHttp
     * for episode pages and goes straight to the WebView; null means no cool-down is active.
     */
    private static Date stopUntilAlphapolis;

    /**
     * Shared OkHttp client, created on first use by getOkHttpClient and reused by every request
     * that does not get the TLS 1.2 client from getFixTlsVersionsClient.
     */
    private static OkHttpClient client;


    /**
     * Global lock for loadUrl; the whole fetch, including retries and sleeps, runs while it is
     * held, so concurrent loadUrl callers are served one at a time.
     */
    private static final Object sLock = new Object();

    // webview ロード終了検知タイムアウト
    private static int connectTimeoutForWebview = CONNECT_TIMEOUT_FOR_WEBVIEW;

    /**
     * Changes the static deadline used by every later MyLoader.setCount call, including loaders
     * already running, until SetWebViewDlTimeoutNormal restores the 20-second value.
     */
    public static void SetWebViewDlTimeoutLong(){
        connectTimeoutForWebview = CONNECT_TIMEOUT_FOR_WEBVIEW_LONG;
    }
    public static void SetWebViewDlTimeoutNormal(){
        connectTimeoutForWebview = CONNECT_TIMEOUT_FOR_WEBVIEW;
    }

    /**
     * Joins values with commas, adding the separator only when the builder already holds text:
     * starting empty, adding a then b gives a,b. Values that themselves contain commas are
     * appended unchanged.
     */
    public static void addTag(StringBuilder builder, String v){
        if(builder.length() > 0){
            builder.append(",");
        }
        builder.append(v);
    }

    /**
     * Running trace of one WebView fetch, reset at the start of each getFromWebView and appended
     * from WebView callbacks and JsInterface; getFromWebView searches it for the markers
     * onPageFinished and MAX_COUNT, so those strings must stay as written.
     */
    public static String workLog="";

    /**
     * Holds the state of one WebView fetch: the WebView, the deadline, the first accepted source,
     * result flags, and the page counter and buffer used to merge paged novels. Its fields are
     * touched from the main thread, the JavaScript bridge thread and the polling thread; source,
     * end and kickedCheckSrcJS are guarded by the loader's monitor, the others are not.
     */
    public static class MyLoader  {

        /**
         * Static and overwritten at the end of each getFromWebView: true when that fetch's workLog
         * recorded onPageFinished, false otherwise.
         */
        public static boolean calledOnPageFinished = true;

        public WebView webView;
        public boolean uploadedImageMode = false;
        /**
         * Next page number expected while merging a paged novel; it starts at 1 and is advanced
         * after each page is added to htmlTmp, which lets viewSource ignore snapshots of pages
         * already taken.
         */
        Integer page=1;
        /**
         * Sticky: once the next/previous button layout has been seen, later snapshots keep using
         * that branch even on the last page, where only the previous button remains.
         */
        boolean hasPagingBtnB = false;
        private String urlStr;
        /**
         * Buffer where viewSource accumulates page HTML across callbacks until the last page is
         * reached and the merged text goes to setSource.
         */
        private String htmlTmp = "";
        private String htmlParent = "";
        public boolean isReloaded = false;
        /**
         * Last non-null DOM snapshot delivered by viewSource; each new snapshot is compared with
         * it to count repeats, and it is kept for debug uploads and MODE_GET_HTML.
         */
        public String lastHtml = "";
        /**
         * Length of the longest snapshot so far; each increase earns a short deadline extension
         * through setCountSmallExpand.
         */
        public long lastHtmlLength = 0;
        /**
         * Number of consecutive identical snapshots; reset to 0 whenever a snapshot differs or
         * either side is null.
         */
        public int sameSrcCount = 0;
        public boolean enableIntervalCheck = false;
        /**
         * Makes the HTTP re-check for a page that keeps returning the same unusable DOM happen at
         * most once per loader.
         */
        public boolean doneAdditionalCheck = false;
        /**
         * Main-looper handler; every WebView call goes through it, because the WebView is created
         * on that thread and must be used there.
         */
        private final Handler handler;

        public MyLoader(String url, Handler handler) {
            Log.d("debug", "★MyLoader create");
            urlStr = url;
            this.handler = handler;
        }

        /**
         * First HTML accepted by setSource; stays null until viewSource judges the page complete,
         * and getFromWebView polls it through getSource.
         */
        private String source = null;
        /**
         * Set just before a final setSource so that getFromWebView throws FileNotFoundException;
         * the Secure variant adds delete secure to the exception message.
         */
        public boolean isFileNotFound = false;
        public boolean isFileNotFoundAsSecure = false;
        /**
         * Set when the page reports an unsupported browser; getFromWebView turns it into
         * SocketTimeoutException.
         */
        public boolean isError = false;
        public boolean isBlankPage = false;
        /**
         * True while a snapshot request is scheduled and not yet answered by setSource;
         * onPageFinished checks it under the loader's monitor so it does not queue a second
         * request.
         */
        boolean kickedCheckSrcJS = false;

        private String getElappsedTime() {
            return StringUtil.getElapsedTimeBySec(start, new Date());
        }

        /**
         * Runs a script in the WebView after delay ms on the main thread. Commands are written in
         * javascript: URL form and stripped to plain script first, so javascript:a.click() becomes
         * a.click(). If the WebView was destroyed in the meantime the command is dropped silently.
         */
        private void kickJsCommand(final Context context, final String command, final int delay) {
            Log.d("debug", "★ソース確認再リクエストNEXT");
                handler.postDelayed(()->{
                        if(webView != null){
                            try {
                                // 内部書式をevaluateJavascript用に変換
                                String js = command.replaceAll("javascript:", "");
                                webView.evaluateJavascript(js, null);
                            } catch (Exception e) {
                                workLog = workLog + "JsKickError2 " + String.valueOf(e.getClass())+ " ";
                                FirebaseCrashlytics.getInstance().setCustomKey("_log", "NU1378");
                                FirebaseCrashlytics.getInstance().recordException(e);
                            }
                        }
                    },
                    delay);

        }

        /** 再度 htmlをViewSourceで取得する
         * @param context
         * @param delay 実行までの遅延(ms)
         * @param kick true: 取得を予約する  false: 予約しない
         */
        private void kickViewSource(Context context, int delay, boolean kick) {
            // With kick false nothing is scheduled and kickedCheckSrcJS keeps its value;
            // viewSource passes false for debug calls so a debug dump does not start a new
            // snapshot cycle.
            if (kick) {
                kickedCheckSrcJS = true;
                Log.d("debug", "★ソース確認再リクエスト");
                try {
                    handler.postDelayed(() -> {
                                WebView view = webView;
                                if (view != null)
                                {
                                    try {
                                        // Sends the current outerHTML back through the HTMLOUT
                                        // bridge; a page with no document element sends null,
                                        // which viewSource answers by asking again in 500 ms.
                                        String js = "HTMLOUT.viewSource(false, document.documentElement !== null ? document.documentElement.outerHTML : null);";
                                        view.evaluateJavascript(js, null);
                                    } catch (Exception e) {
                                        workLog = workLog + "JsKickError " + String.valueOf(e.getClass())+ " ";
                                        FirebaseCrashlytics.getInstance().setCustomKey("_log", "NU1405");
                                        FirebaseCrashlytics.getInstance().recordException(e);
                                    }
                                }
                            },
                            delay);
                } catch (RejectedExecutionException ree) {
                    Log.d("debug", "★rejectedExecution");
                    workLog = workLog + "rejectedExecution ";
                }
            }
        }

        //　処理時間計測用
        Date start, end;

        /**
         * Records the start time for logs and sets the first deadline; it must run before isEnd,
         * because end stays null until setCount is called.
         */
        private void startCount() {
            start = new Date();
            setCount(0);
        }


        /**
         * Only schedules WebView creation on the main thread and returns at once. The caller must
         * not be the main thread: getFromWebView then sleeps in a loop on the calling thread, and
         * on the main thread the posted creation would never run.
         */
        public Void doInBackground(final Context context) {

            Log.d("debug", "★MyLoader doInBackground");

            startCount();
            // Runs on the main looper; the cleanup that getFromWebView posts later goes to the
            // same queue, so it runs after this block and finds webView already set.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    webView = new WebView(context);
                    WebSettings settings = webView.getSettings();
                    // JavaScriptを有効に
                    settings.setJavaScriptEnabled(true);
                    FirebaseCrashlytics.getInstance().setCustomKey("webview_ua", settings.getUserAgentString());

                    settings.setDomStorageEnabled(true);
                    // Network images are blocked because only the DOM is read; img src attributes
                    // still appear in the snapshots.
                    settings.setBlockNetworkImage(true);

                    // URLs containing show.php are loaded with the PC user agent, the same one the
                    // OkHttp path uses for them.
                    if (urlStr.contains("show.php")) {
                        settings.setUserAgentString(DevelopUtil.getPcModeUA());
                    }
                    // インターフェイスを設定
                    webView.addJavascriptInterface(new JsInterface(MyLoader.this, context), "HTMLOUT");

                    // HTMLOUT, the JsInterface registered just above, is the bridge that the
                    // scripts from kickViewSource call back into.
                    webView.setWebViewClient(new WebViewClient() {

                        // Requests whose URL contains any of these fragments are answered locally
                        // with an empty response instead of being sent.
                        private boolean checkUrl(String url) {
                            return url.contains("pixon.ads") || url.contains("doubleclick.net") || url.contains("youtube.com") || url.contains("content-viewer.js");
                        }
                        /// ロード終了
                        @Override
                        public void onPageFinished(WebView view, String url) {
                            Log.d("debug", "★onPageFinished");
                            try {
                                workLog = workLog + "onPageFinished" + getElappsedTime() + "\n";
                                // Each finished load, including navigations caused by paging
                                // clicks, restores the full timeout.
                                setCount(0);
                                // Reads kickedCheckSrcJS under the loader's monitor so a request
                                // already queued by kickViewSource is not doubled; the first
                                // snapshot is requested 10 ms after the load ends.
                                synchronized (MyLoader.this) {
                                    if (!kickedCheckSrcJS) {
                                        Log.d("debug", "★kick start 1");
                                        workLog = workLog + "kickVS2 ";
                                        kickViewSource(context, 10, true);
                                    }
                                }
                            }
                            catch(Exception e){
                                workLog = workLog + "error " + String.valueOf(e.getClass())+ " ";
                                FirebaseCrashlytics.getInstance().setCustomKey("_log", "NU1308");
                                FirebaseCrashlytics.getInstance().recordException(e);
                            }finally {
                                isPageFinished = true;
                            }
                        }

                        @Override
                        public void onPageStarted(WebView view, String url, Bitmap favicon) {
                            Log.d("debug", "★onPageStarted");
                            super.onPageStarted(view, url, favicon);
                            workLog = workLog + "onPageStarted ";
                            if(!enableIntervalCheck) {
                                enableIntervalCheck = true;
                            }
                        }

                        @Override
                        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                            if (checkUrl(url)) {
                                // A response with null MIME type, encoding and data is handed to
                                // the WebView in place of the real resource.
                                return new WebResourceResponse(null, null, null);
                            }
                            return super.shouldInterceptRequest(view, url);
                        }

                        @Override
                        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                            String url = request.getUrl().toString();
                            if (checkUrl(url)) {
                                return new WebResourceResponse(null, null, null);
                            }
                            return super.shouldInterceptRequest(view, request);
                        }
                    });
                    // Navigation starts here; the first snapshot is requested from onPageFinished,
                    // or by the polling loop in getFromWebView if no snapshot has arrived after
                    // three seconds.
                    webView.loadUrl(urlStr);

                }
            });
            return null;
        }

        boolean isPageFinished = false;

        //結果
        public String getSource() {
            synchronized (MyLoader.this) {
                return source;
            }
        }


        //現在時刻がend時間を過ぎたかチェック
        public boolean isEnd() {
            synchronized (MyLoader.this) {
                // True once the deadline lies in the past; the deadline moves whenever setCount or
                // setCountSmallExpand runs.
                return end.before(new Date());
            }
        }

        //end時間をタイムアウト時間後に
        public void setCount(int postTime) {
            // postTime is not used: the deadline is reset to now plus the full WebView timeout,
            // for example now + 20 s with the default setting.
            synchronized (MyLoader.this) {
                end = TimeUtil.getOffsetDateBySecond(new Date(), connectTimeoutForWebview / 1000);
            }
        }

        /**
         * 残り時間が3秒未満の場合に延長する
         */
        public void setCountSmallExpand(){

            // Guarantees at least three seconds left without shortening a longer deadline: with 10
            // s remaining nothing changes, with 1 s remaining the end moves to now + 3 s.
            synchronized (MyLoader.this) {
                Date newEnd = TimeUtil.getOffsetDateBySecond(new Date(), 3L);
                if(newEnd.after(end)){
                    end = newEnd;
                }
            }
        }

        /**
         * Time of the latest viewSource callback; while it stays null the polling loop in
         * getFromWebView re-requests a snapshot once three seconds have passed.
         */
        Date lastViewSourceTime=null;

        public void setSource(String html) {
            // Only the first call sets source; later calls, including those made while paging
            // continues, do not change the result but still clear kickedCheckSrcJS so
            // onPageFinished can request a snapshot again.
            synchronized (MyLoader.this) {
                // 最初に設定されたものだけ有効
                if (source == null) {
                    source = html;
                }
                Log.d("webview", "kickedCheckSrcJS false");
                kickedCheckSrcJS = false;
            }
        }

    }


    /**
     * Returns true when the HTML shows either the logged-in or the logged-out marker and false
     * when neither is found. In every case the check is marked done, and an undecided page is
     * stored as logged out.
     */
    public static boolean checkLogin(Context context, final String html, String urlStr) {
        if (HtmlEditUtils.isLoginedPixiv(html)) {
            WebNovelApplication.setPixivLogined(true, context);
            WebNovelApplication.checkedPixivLogin = true;
            return true;
        }
        if (HtmlEditUtils.isNotLoginedPixiv(html)) {
            WebNovelApplication.setPixivLogined(false, context);
            WebNovelApplication.checkedPixivLogin = true;
            return true;
        }
        WebNovelApplication.setPixivLogined(false, context);
        WebNovelApplication.checkedPixivLogin = true;
        return false;
    }

    public static String convertPixivJsonText(final String jsonContent) {
        // Line breaks become <br/> before keyword conversion, so two lines of text come out as one
        // line split by <br/>.
        String converted = jsonContent.replaceAll("\n", "<br/>");
        converted = convertPixivKeywordToHtml(converted);
        return converted;

    }


    public static String convertPixivKeywordToHtml(String html) {
        String converted = html;
        // "[[rb:X > Y]]" becomes <ruby><rb>X</rb><rt>Y</rt></ruby>. The separator may already be
        // escaped as &gt;.
        converted = converted.replaceAll("\\[\\[rb:(.*?) *(&gt;|>) *(.*?)]]","<ruby><rb>$1</rb><rt>$3</rt></ruby>");
        // [newpage] becomes BR_BR_BR, the same three-break separator used between merged pages.
        converted = converted.replaceAll("\\[newpage]", BR_BR_BR);
        // [pixivimage:123-2] becomes a notice whose link opens /artworks/123 and names the second
        // image; the next line handles the plain [pixivimage:123] form with a link only.
        converted = converted.replaceAll("\\[pixivimage:(\\d+)-(\\d+)]", "【挿絵を直接表示できません。<a href=\"/artworks/$1\">ブラウザで開く($2枚目の画像)</a>】");
        converted = converted.replaceAll("\\[pixivimage:(\\d+)]", "【挿絵を直接表示できません。<a href=\"/artworks/$1\">ブラウザで開く</a>】");
        // [resolveimage:ID:URL] becomes an image wrapped in a link to /artworks/ID, where URL is
        // everything up to the next ]; getPixivImage writes tags in this form.
        converted = converted.replaceAll("\\[resolveimage:(\\d+):([^]]+?)]", "<a href=\"/artworks/$1\"><img src=\"$2\" /></a>");
        converted = converted.replaceAll("\\[\\[jumpuri:(.*?) *(&gt;|>) *(.*?)]]","<a href=\"$3\">$1</a>");
        // [jump:5] becomes text naming page 5 followed by a note that links are not supported.
        converted = converted.replaceAll("\\[jump:(\\d+)]","$1ページへ【リンク機能には対応していません】");
        // [chapter: Intro ] becomes <h4>Intro</h4>; spaces around the title are dropped.
        converted = converted.replaceAll("\\[chapter: *(.*?) *]", "<h4>$1</h4>");
        return converted;
    }

    /**
     * @param urlStr 取得URL
     * @return HTML ソース。pixiv以外や未ログイン時は null
     * @throws FileNotFoundException ファイルが存在しない時 404エラー等
     * @throws IOException その他のエラー
     */
    private static String downloadForPixivLogined(String urlStr, final Context context) throws NoLoginException, IOException {

        // Returns null for non-pixiv URLs, and for logged-out fetches that need no login, so
        // openUrl falls through to its generic routing.
        if (!urlStr.contains("pixiv.net")) {
            return null;
        }

        // A page that needs login fails early with NoLoginException when the app's login state
        // says logged out.
        if (!WebNovelApplication.pixivLogined && GetIndexPixiv.isNeedLogin(urlStr)) {
            throw new NoLoginException();
        }
        //ログインしている時
        if (WebNovelApplication.pixivLogined && context != null) {

            // Member pages go straight to the WebView.
            if (GetIndexPixiv.isMemberPage(urlStr)) {
                String html = getFromWebView(urlStr, context,false,MODE_NORMAL);
                Log.d("debug", "★webview で完了５");
                return html;
            }
            // まずはウェブビューではなくokhttpで
            if (urlStr.contains("pixiv.net/novel/show.php")) {
                // OkHttp with the PC user agent is tried first; any exception here only leads to
                // the WebView fallback below.
                try {
                    String retGot2 = getOkHttp(urlStr, DevelopUtil.getPcModeUA());
                    boolean needLoginMsg = retGot2.contains("閲覧にはログインが必要です");
                    boolean loginmsg = !needLoginMsg;
                    // novel_text with no login notice means the text is already in the HTML, so it
                    // is extracted by getPreEditPixivHtml; if that text holds the uploaded-image
                    // marker the page is reloaded in WebView uploaded-image mode instead.
                    if (!needLoginMsg && retGot2.contains("novel_text")) {
                        String src = getPreEditPixivHtml(retGot2);
                        if (src != null) {
                            if (src.contains(PIXIV_UPLOADED_IMAGE_STR)) {
                                String html = getFromWebView(urlStr, context,false,MODE_PIXIV_UPLOADED_IMAGE);
                                Log.d("debug", "★httpurl uploadedimage 1");
                                return html;
                            }
                            Log.d("debug", "★httpurl get2で完了");
                            return getPixivImage(context, src);
                        }
                    }

                    // Otherwise a page carrying meta-preload-data counts as complete and is
                    // returned as the parsed document's HTML.
                    Document doc = org.jsoup.Jsoup.parse(retGot2);
                    // metadataPreloadDataが含まれている
                    if (getPixivMetaPreloadData(doc, urlStr) != null) {
                        if (retGot2.contains(PIXIV_UPLOADED_IMAGE_STR)) {
                            String html = getFromWebView(urlStr, context,false,MODE_PIXIV_UPLOADED_IMAGE);
                            Log.d("debug", "★httpurl uploadedimage 2");
                            return html;
                        }
                        Log.d("debug", "★httpurl get2で完了 metaPreloadData");
                        return getPixivImage(context, doc.outerHtml());
                    }
                    Log.d("debug", "★loginmsg " + loginmsg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Waits one second before the WebView fallback, whose result is checked in order:
                // logged-out marker (state set to logged out, null returned), fewer than 50
                // characters (IOException), not-found heading or deletion notice
                // (FileNotFoundException).
                DevelopUtil.sleep(1000L);
                String html = getFromWebView(urlStr, context,false,MODE_NORMAL);
                if (HtmlEditUtils.isNotLoginedPixiv(html)) {
                    WebNovelApplication.setPixivLogined(false, context);
                    FirebaseCrashlytics.getInstance().setCustomKey("not login", "yes");
                    return null;
                }
                if (html.length() < 50) {
                    FirebaseCrashlytics.getInstance().setCustomKey("html", html);
                    throw new IOException("shutoku sippai : " + urlStr);
                }
                // 存在しないページ
                if (html.contains("<h1>ページが見つかりませんでした")) {
                    throw new FileNotFoundException("ページが見つかりませんでした : " + urlStr);
                }
                Log.d("debug", "★webview で完了");

                // 削除された場合にfile not foundとする
                if (html.contains("該当作品は削除されたか")) {
                    throw new FileNotFoundException("該当作品は削除されたか : " + urlStr);
                }
                // Pages with the uploaded-image marker are reloaded in that mode; others get their
                // [pixivimage:] tags resolved.
                if (html.contains(PIXIV_UPLOADED_IMAGE_STR)) {
                    html = getFromWebView(urlStr, context,false,MODE_PIXIV_UPLOADED_IMAGE);
                    Log.d("debug", "★httpurl uploadedimage 3");
                } else {
                    html = getPixivImage(context, html);
                }
                return html;

            }
            // Bookmark, new-bookmark and series listings must contain at least one show.php link
            // in the WebView result, or the fetch fails with IOException.
            if (urlStr.contains("pixiv.net") && GetIndexPixiv.isBookmarkPage(urlStr)) {
                String html = getFromWebView(urlStr, context,false,MODE_NORMAL);
                //生存チェック
                if (!html.contains("show.php")) {
                    FirebaseCrashlytics.getInstance().setCustomKey("html", html);

                    throw new IOException("shutoku sippai");
                }
                Log.d("debug", "★webview で完了２");
                return html;
            }
            if (urlStr.contains("pixiv.net/novel/bookmark_new.php")) {

                String html = getFromWebView(urlStr, context,false,MODE_NORMAL);
                //生存チェック
                if (!html.contains("show.php")) {
                    FirebaseCrashlytics.getInstance().setCustomKey("html", html);

                    throw new IOException("shutoku sippai");
                }
                Log.d("debug", "★webview で完了３");
                return html;
            }
            // A series page with the no-item notice is reported as missing before the show.php
            // check runs.
            if (urlStr.contains("pixiv.net/novel/series/")) {
                String html = getFromWebView(urlStr, context,false,MODE_NORMAL);
                if (html.contains("<div class=\"_no-item\">見つかりませんでした</div>")) {
                    FirebaseCrashlytics.getInstance().setCustomKey("html", html);

                    throw new FileNotFoundException();
                }
                //生存チェック
                if (!html.contains("show.php")) {
                    FirebaseCrashlytics.getInstance().setCustomKey("html", html);

                    throw new IOException("shutoku sippai");
                }
                Log.d("debug", "★webview で完了４");
                return html;
            }
        }
        // Reached when logged out, when context is null, or for a logged-in pixiv URL that matches
        // none of the branches above.
        Log.d("debug", "★pixiv 非ログインEND");
        return null;
    }


    /**
     * URL種別に応じた方法でHTMLを取得する
     *
     * @param urlStr
     * @return
     * @throws IOException
     * @throws RetryException
     * @throws NoLoginException
     */
    private static String openUrl(String urlStr, String ua, final Context context) throws
            NetworkErrorException, NoLoginException, RetryException,
            IOException {
        // Routing is by URL substring, and order matters: the first matching branch either returns
        // or fills html, and the checks after the if/else chain only validate or post-process that
        // html. For example, an s.maho.jp URL is rejected before the maho.jp WebView branch, even
        // though it also contains maho.jp.
        Log.d("debug", "★fetchPage:" + urlStr + " [first]");
        FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
        crashlytics.setCustomKey("openUrl", urlStr);

        // 非登録URL
        if (NoRegistUrlManager.isNoRegistUrl(context, urlStr)) {
            // URLs registered as not to be fetched fail before any network use, outside the try
            // block, so the logging catch handlers below do not see them.
            throw new NoRegistException();
        }

        try {

            //開発者用URL変換
            if (DevelopUtil.isDeveloper()) {
                String res = getOverwriteForDebug(urlStr, ua, context);
                if (res != null) return res;
            }
            // 一度もログインチェックをしてない場合
            if (!WebNovelApplication.checkedPixivLogin && urlStr.contains("pixiv.net")) {
                // The first pixiv fetch triggers a login check so that downloadForPixivLogined
                // works with a known login state.
                NovelListActivity.checkLoginPixiv(context, null, false);
            }
            String html = downloadForPixivLogined(urlStr, context);
            if (html != null) return html;


            // mbbook.jp pages use HttpURLConnection with the mobile UA and charset detection by
            // StreamCharDetecter.
            if (urlStr.contains("mbbook.jp/")) {
                return getHttpUrlConnection(urlStr, DevelopUtil.getMobileModeUA());
            }
            // 旧魔法
            if (urlStr.contains("s.maho.jp")) {
                // Tested before maho.jp because an s.maho.jp URL also contains maho.jp; those
                // pages are reported as missing.
                throw new FileNotFoundException("旧：魔法のiらんど");
            }
            if (urlStr.contains("maho.jp") || urlStr.contains("fanbox.cc/")) {
                return getFromWebView(urlStr, context,false,MODE_NORMAL);
            }
            if (urlStr.contains("akatsuki-novels.com")
                    || urlStr.contains("uranai.nosv.org")
                    || urlStr.contains("novelism.jp")) {
                Log.d("net", "取得 by okhttp3");
                return getOkHttp(urlStr, WebNovelApplication.getUA());
            }
            // nanos.jp pages are decoded as Shift_JIS rather than by the charset OkHttp would
            // pick.
            if (urlStr.contains("nanos.jp")) {
                Log.d("forest", "取得 by okhttp3");
                return getOkHttpSJIS(urlStr, WebNovelApplication.getUA());
            }
            // fm-p.jp pages outside plus. hosts are read as Shift_JIS; a body containing the
            // permission-denied text becomes NetworkErrorException even though the response
            // arrived normally.
            if (urlStr.contains(".fm-p.jp/") && !urlStr.contains("plus.")) {
                Log.d("forest", "取得 by okhttp3");
                html = getOkHttpSJIS(urlStr, ua);
                // permissionエラー
                if (html.contains("You don't have permission to access")) {
                    throw new NetworkErrorException("403:You don't have permission to access");
                }
                return html;
            }
            if (urlStr.contains("alicex.jp")) {
                html = getOkHttp(urlStr, ua);
                Log.d("alice+", "取得 by okhttp");
                return html;
            }
            if (urlStr.contains("novelba.com/")) {
                html = getOkHttp(urlStr, ua);
                Log.d("novelba", "取得 by okhttp");
                return html;
            }
            if (urlStr.contains("https://cervan.jp/story/c/")) {
                return getFromWebView(urlStr, context,false,MODE_NORMAL);
            }
            // Episode pages: outside the cool-down OkHttp is tried, and a body containing the
            // LoadingEpisode marker starts a five-minute cool-down, sleeps one second and throws
            // RetryException. loadUrl's retry then finds the cool-down active and uses the
            // WebView. If the WebView page has no text in novelBoby or novelBody, control falls
            // through to the generic HttpURLConnection branch below.
            if (urlStr.contains("alphapolis.co.jp") && urlStr.contains("episode")) {
                //空ページが返ってきてから一定時間はwebviewで取得する
                if (stopUntilAlphapolis == null || !stopUntilAlphapolis.after(new Date())) {
                    String result1 = getOkHttp(urlStr, ua);
                    if (!result1.contains("\"LoadingEpisode\"")) {
                        Log.d("アルファポリス", "okhttp get " + urlStr);
                        return result1;
                    }
                    Log.d("アルファポリス", "★からっぽ " + urlStr);
                    stopUntilAlphapolis = TimeUtil.getOffsetDateByMinute(new Date(), 5L);
                    Log.d("debug", "stopUntilAlphapolis " + stopUntilAlphapolis);
                    DevelopUtil.sleep(1000L);
                    throw new RetryException("アルファポリス empty");
                }
                html = getFromWebView(urlStr, context,false,MODE_NORMAL);
                org.jsoup.nodes.Element doc = org.jsoup.Jsoup.parse(html);
                org.jsoup.nodes.Element body = doc.getElementById("novelBoby");
                if (body == null) {
                    body = doc.getElementById("novelBody");
                }
                if (body != null && StringUtil.isNotEmpty(body.text().trim())) {
                    Log.d("アルファポリス", "webview get " + urlStr);
                    return html;
                }
            }
            // An empty archive page from the WebView falls through to the generic path below.
            if (UrlChecker.isArchiveToday(urlStr)) {
                String archiveHtml = getFromWebView(urlStr, context,false,MODE_NORMAL);
                if (StringUtil.isNotEmpty(archiveHtml)) {
                    return archiveHtml;
                }
            }

            // netUseType only labels the final log line.
            String netUseType;
            if (urlStr.contains("pixiv.net")) {
                html = getOkHttp(urlStr, DevelopUtil.getPcModeUA());
                netUseType = "pixiv_oh";
                Log.d("nettype", "getOkHttp");
            }
            else if (urlStr.contains("estar.jp")) {
                // estar pages: markers in the body map to FileNotFoundException or
                // PermissionDeniedException; a page asking for book tickets is replaced by a fixed
                // message and returned as a success.
                html = getOkHttp(urlStr, WebNovelApplication.getUA());
                netUseType = "estarr_oh";
                if (html.contains("statusCode:404")) {
                    throw new FileNotFoundException("estar 404");
                }
                if (html.contains("LimitationError::PermissionDenied")) {
                    throw new PermissionDeniedException("estar PermissionDenied");
                }
                if(html.contains("図書券を使って続きを読む")){
                    netUseType = "estar_tosho";
                    html = "図書券が必要です（内部ブラウザで権限を持つアカウントにログインが必要です）";
                }
                if (html.contains("LimitationError::NotPublished")) {
                    throw new FileNotFoundException("estar NotPublished : delete secure : " + urlStr);
                }
                Log.d("nettype", "getOkHttp");
            }
            //なろう系
            else if (urlStr.contains("syosetu.com")) {
                String ua2;

                // トップページ
                if (Pattern.compile("https*://.*\\.syosetu\\.com/[^/]+/$").matcher(urlStr).find()) {
                    Log.d("debug", "force PC");
                    ua2 = DevelopUtil.getPcModeUA();
                }
                // R18
                else if (urlStr.contains("novel18.syosetu.com/")) {
                    Log.d("debug", "force PC n18");
                    ua2 = DevelopUtil.getPcModeUA();
                } else {
                    ua2 = ua;
                }

                html = getOkHttp(urlStr, ua2);
                netUseType = "naro";
            }
            //ハーメルン
            else if (urlStr.contains("syosetu.org")) {
                html = getOkHttp(urlStr, ua);
                netUseType = "hameln";
            }
            else {
                // pictbland.net is fetched with the PC UA and the site root as Referer.
                if (urlStr.contains("pictbland.net")) {
                    return getOkHttpWithReferer(urlStr, DevelopUtil.getPcModeUA(), "https://pictbland.net/");
                }
                if (urlStr.contains("kakuyomu")) {
                    return getOkHttp(urlStr, ua);
                }
                if (urlStr.contains("novel.prcm.jp")) {
                    return getOkHttp(urlStr, ua);
                }
                // With /page/ in the URL, every pagination link except p=1 is fetched, each
                // through AccessLimiter, and its last honbun block is appended to the first page's
                // last honbun after three <br> tags, so the returned document holds the whole
                // text.
                if (urlStr.contains("privatter.me")) {
                    String privatterHtml = getOkHttp(urlStr, ua);
                    // 全ページを連結する
                    if (urlStr.contains("/page/")) {
                        org.jsoup.nodes.Element doc = org.jsoup.Jsoup.parse(privatterHtml);
                        org.jsoup.nodes.Element pagesDiv = doc.getElementsByClass("pagination").first();
                        if (pagesDiv != null) {
                            Elements elements = pagesDiv.getElementsByClass("page-item");
                            org.jsoup.nodes.Element previousEls = doc.getElementsByClass("honbun").last();
                            for (org.jsoup.nodes.Element e : (Iterable<org.jsoup.nodes.Element>) elements) {
                                String href = e.getElementsByTag("a").first().attr("href");
                                if (StringUtil.getMatchString(href, "p=(\\d+)").equals("1")) {
                                    continue;
                                }
                                String nowUrl = urlStr.replaceAll("\\?.*", "") + href;
                                AccessLimiter.applyLimit(nowUrl);
                                org.jsoup.nodes.Element honbun = org.jsoup.Jsoup.parse(getOkHttp(nowUrl, ua)).getElementsByClass("honbun").last();
                                previousEls.append("<br><br><br>");
                                previousEls.append(honbun.html());
                            }
                            return doc.html();
                        }
                    }
                    return privatterHtml;
                }

                // Fallback for all other hosts: HttpURLConnection plus charset detection. When the
                // detector throws ChangeWebviewGetException the page is loaded through the WebView
                // instead, which requires a context.
                InputStream is = openUrlHttpUrlConnection(urlStr, ua);
                Log.d("nettype", "openUrlHttpUrlConnection");
                try {
                    html = StreamCharDetecter.getStringWithDomainCheck(is, urlStr);
                    netUseType = "other_url";
                } catch (ChangeWebviewGetException ce) {
                    if (context == null) {
                        throw new IOException();
                    }
                    Log.d("debug", "★debug20 webviewでリトライ");
                    return getFromWebView(urlStr, context,false,MODE_NORMAL);
                }
                catch(OutOfMemoryError ome){
                    // Before an OutOfMemoryError is rethrown, a crash reason naming the URL is
                    // written with commit, which saves synchronously rather than in the
                    // background.
                    PreferenceUtils.getPreferences(context)
                            .edit().putString("PREF_CRASH_REASON_MSG", "メモリ不足により強制終了しました > " + urlStr).commit();
                    crashlytics.setCustomKey("errurl", urlStr);
                    throw ome;
                }
            }


            // A plain fetch that reveals a logged-in pixiv session with visible body text updates
            // the login state and retries through the logged-in path; a null from that path keeps
            // the html fetched here.
            if (urlStr.contains("pixiv.net") && HtmlEditUtils.isLoginedPixiv(html) && org.jsoup.Jsoup.parse(html).body().text().trim().length() > 0) {
                Log.d("debug", "★ログインしてるで");
                WebNovelApplication.setPixivLogined(true, context);
                String loginedHtml = downloadForPixivLogined(urlStr, context);
                if (loginedHtml != null) return loginedHtml;
            }


            // 未ログイン時の制限
            if (urlStr.contains("pixiv.net") && urlStr.contains("show.php") && !WebNovelApplication.pixivLogined) {
                // Only for logged-out show.php pages: an R-18 title means login is required, and a
                // deletion notice means the page is missing.
                if (html.contains("<title>[R-18] ")) {
                    throw new NoLoginException("R-18ページを未ログイン : " + urlStr);
                }
                if (html.contains("該当作品は削除されたか")) {
                    throw new FileNotFoundException("該当作品は削除されたか : " + urlStr);
                }
            }
            // Series pages with no body text or no show.php link are loaded again through the
            // WebView, and that result is returned.
            if (urlStr.contains("pixiv.net/novel/series")) {

                Document doc = org.jsoup.Jsoup.parse(html);

                if (doc.body().text().trim().length() == 0
                        || doc.getElementsByAttributeValueContaining("href", "show.php").isEmpty()) {
                    Log.d("debug", "★pixivからっぽ");
                    String html2 = getFromWebView(urlStr, context,false,MODE_NORMAL);
                    if (html2 != null) {
                        return html2;
                    }
                }
            }


            // syosetu.org index pages (URLs without .html) are checked for notices in the id6 list
            // item: a deleted or wrong address is a missing page, while lock, password, private
            // and favorites-only notices become NetworkErrorException.
            if (urlStr.contains("syosetu.org/") && !urlStr.contains(".html")) {
                if (html.contains("<li class=\"id6\">投稿者が削除、もしくは間違ったアドレスを指定しています")) {
                    Log.d("debug", "★ハーメルン エラー");
                    throw new FileNotFoundException("ハーメルン エラー");
                }
                if (html.contains("<li class=\"id6\">この作品はロックされました")) {
                    Log.d("debug", "★ハーメルン エラー ロック");
                    throw new NetworkErrorException("ハーメルン ロック");
                }
                // A password field counts only when the maind block is absent, so a readable page
                // that also carries a login form is not rejected.
                if (html.contains("type=\"password\"") && !html.contains("\"maind\"")) {
                    Log.d("debug", "★ハーメルン エラー パス");
                    throw new NetworkErrorException("ハーメルン ログイン必須(パスワード限定公開等)");
                }
                if (html.contains("<li class=\"id6\">パスワード限定公開")) {
                    Log.d("debug", "★ハーメルン エラー パスワード限定公開");
                    throw new NetworkErrorException("ハーメルン パスワード限定公開");
                }
                if (html.contains("<li class=\"id6\">この作品は完全非公開設定です")) {
                    Log.d("debug", "★ハーメルン エラー 非公開");
                    throw new NetworkErrorException("ハーメルン 非公開");
                }
                if (html.contains("<li class=\"id6\">作者がお気に入り登録しているユーザのみ閲覧可能です。")) {
                    Log.d("debug", "★ハーメルン エラー お気に入り登録のみ");
                    throw new NetworkErrorException("ハーメルン お気に入り登録のみ");
                }
            }


            if (urlStr.contains("nijikana.net")) {
                return getOkHttp(urlStr, DevelopUtil.getMobileModeUA());
            }
            // pixiv novel pages from the plain path: the uploaded-image marker triggers a WebView
            // reload in that mode, and [pixivimage:] tags are then resolved on the result.
            if (urlStr.contains("pixiv.net") && urlStr.contains("show.php")) {

                if (html.contains(PIXIV_UPLOADED_IMAGE_STR)) {
                    html = getFromWebView(urlStr, context,false,MODE_PIXIV_UPLOADED_IMAGE);
                    Log.d("debug", "★httpurl uploadedimage 4");
                }


                html = getPixivImage(context, html);
                netUseType = "pixiv_image";

            }
            Log.d("debug", "★取得完了 type=" + netUseType);
            return html;
        } catch (FileNotFoundException fe) {
            Log.d("debug", "★FileNotFound:" + urlStr);
            // Rethrown unchanged so loadUrl can classify it as file not found, without the
            // Crashlytics keys set by the generic handler below.
            throw fe;
        }catch (AndroidRuntimeException are){
            are.printStackTrace();
            crashlytics.setCustomKey("pixivLogined", WebNovelApplication.isPixivLogined());
            crashlytics.setCustomKey("_err_url", urlStr);
            // When no WebView package is available, a user-facing crash reason naming the WebView
            // app is saved before the exception is rethrown.
            if (DevelopUtil.checkExceptionMessage(are, "No WebView installed")) {

                String errMsg = String.format("WebViewの起動に失敗しました。%sが無効になっている可能性があります。",
                        DevelopUtil.getDependWebViewAppName());

                PreferenceUtils.getPreferences(context)
                        .edit().putString("PREF_CRASH_REASON_MSG", errMsg).apply();
            }
            throw are;
        }
        catch (Exception e) {
            e.printStackTrace();

            // Crashlytics keys record the login state and the URL; the exception itself is
            // rethrown for loadUrl to classify.
            crashlytics.setCustomKey("pixivLogined", WebNovelApplication.isPixivLogined());
            crashlytics.setCustomKey("_err_url", urlStr);
            throw e;
        }
    }

    /**
     * （開発用）指定したURLを別のURLに変換する
     *
     * @param urlStr
     * @return
     */
    private static String getOverwriteForDebug(String urlStr, String ua, final Context context) {

        return null;
    }


    /**
     * Uploads an episode's stored HTML and its target's fields to Firestore for debugging. It
     * returns false only when building or queueing the upload throws; with no Firestore instance
     * it returns true without sending, and the add call is not awaited.
     */
    public static boolean sendTestData(Context context, String docName, Episode episode, FetchTarget fetchTarget, String userMsg) {
        try {
            FirebaseFirestore firestore = WebNovelApplication.getFirestore(context);
            if (firestore != null) {

                Log.d("debug", "★デバッグデータ送信！！！！！！");
                String page_data = episode.getPage_data();
                if (page_data == null) {
                    page_data = "";
                }

                int ver = context.getPackageManager().getPackageInfo(
                        context.getPackageName(), PackageManager.GET_META_DATA).versionCode;

                // Each replaceFirst swaps the first matching line, up to its newline, for Z; a
                // match on a final line with no trailing newline is left in place.
                if (page_data.contains("var _gaq")) {
                    page_data = page_data.replaceFirst("var _gaq.*\n", "Z");
                }
                // google analytics削除
                if (page_data.contains("var dataLayer")) {
                    page_data = page_data.replaceFirst("var dataLayer.*\n", "Z");
                }
                // なろうuserDataを削除
                if (page_data.contains("userData:")) {
                    page_data = page_data.replaceFirst("userData:.*\n", "Z");
                }
                // The raw Map from getDebugParamBase is extended with episode fields and, when a
                // target is given, with the target's fields.
                Map map = DevelopUtil.getDebugParamBase(context);

                map.put("ep_url", episode.url);
                map.put("ep_title", episode.getTitle());
                map.put("ep_edit_title", episode.getEditTitle());
                map.put("html", page_data);
                map.put("user_msg", escapeLine(userMsg));
                if (fetchTarget != null) {
                    map.put("ft_url", fetchTarget.url);
                    map.put("ft_title", fetchTarget.getTitle());
                    map.put("ft_condition", fetchTarget.fetch_condition);
                    map.put("ft_target_link", fetchTarget.target_link);
                    map.put("ft_size", fetchTarget.size);
                    map.put("ft_unread", fetchTarget.unread);
                    map.put("ft_userId", fetchTarget.userId);
                    map.put("ft_userName", fetchTarget.userName);
                    map.put("ft_series", fetchTarget.series);
                    map.put("ft_tags", fetchTarget.getTags());
                    map.put("ft_enable_update", fetchTarget.enable_update);

                    // 200話未満の場合、url一覧も
                    if (fetchTarget.size.intValue() < 200) {
                        DatabaseHelper helper = DatabaseHelper.getInstance(context.getApplicationContext());
                        SQLiteDatabase database = null;
                        try {
                            database = helper.getWritableDatabase();
                            StringBuilder builder = new StringBuilder();
                            for (Episode dep : Episode.findAllEpisode(database, fetchTarget.id)) {
                                String url = dep.url.replaceAll("https*://[^/]+?/", "");
                                builder.append(String.format("%s:%s\n", dep.no, url));
                            }
                            map.put("urlList", escapeLine(builder.toString()));
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            if (database != null) {
                                // The helper instance is closed only when the database was
                                // actually opened.
                                DatabaseHelper.closeInstance(helper);
                            }
                        }
                    }
                    // Chapter data is serialized with Gson; a failure there drops only this field.
                    List<EpisodeManager.ChapterData> chapterData = fetchTarget.getExtraData().chapterData;
                    if (chapterData != null) {
                        try {
                            map.put("chapterData", new Gson().toJson(chapterData));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                }
                map.put("joblog", PreferenceUtils.getPreferences(context).getString("joblog2", ""));

                // Documents go to debug/<docName>/data<versionCode>, so uploads are grouped by app
                // version.
                firestore.collection("debug/" + docName + "/data" + ver).add(map);
                Log.d("debug", "★debug send");
            }

            return true;
        } catch (Exception e) {
            e.printStackTrace();

            FirebaseCrashlytics.getInstance().setCustomKey("_log", "NU1526");
            FirebaseCrashlytics.getInstance().recordException(e);
            return false;
        }
    }

    /**
     * Turns each newline into the characters [\n] with a literal backslash, keeping the value on
     * one line; null passes through unchanged.
     */
    private static String escapeLine(String value) {
        if (value == null) {
            return value;
        }
        return value.replaceAll("\n","[\\\\n]");
    }

    /**
     * 指定したURLからHTMLを取得する
     *
     * @param urlStr
     * @return
     */
    @SneakyThrows
    public static String loadUrl(String urlStr, String ua, final Context context) throws NoConnectionException, FileNotFoundException, NetworkErrorException, NoLoginException {
        // Entry point for page fetches. The throws clause names what callers catch;
        // @SneakyThrows lets the other checked exceptions escape. Must run off the main thread,
        // since it sleeps and may wait on the WebView.
        if (!DevelopUtil.isConnected(context)) {
            FirebaseCrashlytics.getInstance().setCustomKey("connected", false);
            setLastError("connection lost");
            throw new NoConnectionException();
        }

        // PDF download links and .lzh or .zip archives are refused as missing files before any
        // rate limiting or network use.
        if(urlStr.contains("download_pdf")){
            setLastError("ignore pdf");
            throw new FileNotFoundException();
        }
        if(urlStr.endsWith(".lzh")||urlStr.endsWith(".zip")){
            setLastError("ignore archive");
            throw new FileNotFoundException();
        }

        // Per-URL limiting in AccessLimiter runs before the global lock; the one-second spacing
        // below then applies across all hosts.
        AccessLimiter.applyLimit(urlStr);

        synchronized (sLock) {
            Date nowTime = new Date();
            // Spacing example: a last access at 10.0 s and a call at 10.3 s sleeps 700 ms. The
            // very first call does not wait, and the stored time is taken after the sleep.
            if (lastTime == null) {
                lastTime = nowTime;
            } else {
                long nowLong = nowTime.getTime();
                long waitUntilLong = lastTime.getTime() + TimeUnit.SECONDS.toMillis(1);
                if (nowLong < waitUntilLong) {
                    DevelopUtil.sleep(waitUntilLong - nowLong);
                }
                //最終アクセス時間を更新
                lastTime = new Date();
            }
            String result = null;

            // retry counts extra attempts: the default 1 gives two tries, alicex.jp gets 3 (four
            // tries), and developer builds get 0 (one try) even for alicex.jp because that
            // override comes last.
            int retry = 1;
            if (urlStr.contains("alicex.jp")) {
                retry = 3;
            }
            boolean success = false;
            int interval = 5000;
            if (DevelopUtil.isDeveloper()) {
                retry = 0;
                interval = 10000;
            }
            // Failures are handled by type: RetryException retries at once, IOException retries
            // after interval ms, and the other listed types end the loop immediately after
            // recording lastError.
            for (int i = 0; i <= retry; i++) {
                int tryCount = i + 1;
                try {
                    result = openUrl(urlStr, ua, context);
                    success = true;
                    break;
                } catch (RetryException re) {
                    Log.e("EpisodeListActivity", "★RetryException : " + urlStr + " : " + tryCount);
                    // A lost connection becomes NoConnectionException instead of using up the
                    // remaining tries.
                    if (!DevelopUtil.isConnected(context)) {
                        FirebaseCrashlytics.getInstance().setCustomKey("connected", false);
                        setLastError("connection lost 2");
                        throw new NoConnectionException();
                    }
                    // tryCount <= retry means attempts remain; on the last try, e.g. tryCount 2
                    // with retry 1, the failure becomes NetworkErrorException with the
                    // RetryException as cause.
                    if (tryCount <= retry) {
                        continue;
                    }
                    Log.e("EpisodeListActivity", "◆リトライ限界3◆" + urlStr);
                    FirebaseCrashlytics.getInstance().setCustomKey("_log", "NU974");
                    FirebaseCrashlytics.getInstance().recordException(re);
                    setLastError("retry limit");
                    throw new NetworkErrorException("リトライ限界3:" + urlStr, re);
                } catch (MalformedURLException e) {
                    // URLが不正の場合はリトライしない
                    FileNotFoundException ex = new FileNotFoundException("エラー：" + urlStr);
                    // A malformed URL is wrapped into FileNotFoundException without retrying, so
                    // callers treat it as a missing page, while Crashlytics receives the original
                    // exception.
                    FirebaseCrashlytics.getInstance().setCustomKey("_log", "NU982");
                    FirebaseCrashlytics.getInstance().recordException(e);
                    setLastError("invalid url");
                    throw ex;
                } catch (FileNotFoundException nf) {
                    setLastError("file not found");
                    throw nf;
                } catch (NetworkErrorException | NoLoginException nle) {
                    setLastError("network error");
                    throw nle;
                } catch (IllegalArgumentException ia) {
                    // Bad URLs can also surface as IllegalArgumentException; a message containing
                    // Invalid URL becomes NetworkErrorException, anything else is rethrown as it
                    // is.
                    if (ia.getMessage() != null && ia.getMessage().contains("Invalid URL")) {
                        setLastError("invalid url 2");
                        throw new NetworkErrorException(ia);
                    }
                    setLastError("illegal argument");
                    throw ia;
                } catch (IOException e) {
                    //IOExceptionやソケットエラー時
                    if (!DevelopUtil.isConnected(context)) {
                        FirebaseCrashlytics.getInstance().setCustomKey("connected", false);
                        setLastError("connection lost 3");
                        throw new NoConnectionException();
                    }
                    e.printStackTrace();
                    // With tries left the thread sleeps interval ms (5 s, or 10 s for developers)
                    // while still holding sLock, then tries again.
                    if (tryCount <= retry) {
                        Log.e("EpisodeListActivity", "★waitしてリトライする◆" + urlStr + " : " + tryCount);
                        DevelopUtil.sleep(interval);
                        continue;
                    }
                    // On the final IO failure only exceptions accepted by
                    // DevelopUtil.isSendException are reported to Crashlytics; pixiv URLs get
                    // their own message before the generic one.
                    if (DevelopUtil.isSendException(e)) {
                        Log.d("_log", "Crashrytics送信対象");
                        FirebaseCrashlytics.getInstance().setCustomKey("_log", "NU1020");
                        FirebaseCrashlytics.getInstance().recordException(e);
                    } else {
                        Log.d("_log", "Crashrytics送信対象外");
                    }
                    Log.e("EpisodeListActivity", "◆リトライ限界4◆" + urlStr);
                    if (urlStr.contains("pixiv")) {
                        setLastError("retry limit 2(pixiv)");
                        throw new NetworkErrorException("リトライ限界4 pixiv:" + urlStr, e);
                    }
                    Log.e("EpisodeListActivity", "◆リトライ限界2◆" + urlStr);
                    setLastError("retry limit 3");
                    throw new NetworkErrorException("リトライ限界2:" + urlStr, e);
                } catch (Exception e) {
                    // Any other exception is wrapped in RuntimeException with the URL in its
                    // message, and lastError records its message.
                    setLastError("other exception " + e.getMessage());
                    throw new RuntimeException("エラー：" + urlStr, e);
                }
            }
            // A success raises successCountAfterLastError, and the result passes through
            // StringUtil.deleteFontSize before it is returned.
            if (success) {
                NetworkUtil.setSuccess();
                return StringUtil.deleteFontSize(result);
            }
            //リトライ限界
            if (!DevelopUtil.isConnected(context)) {
                FirebaseCrashlytics.getInstance().setCustomKey("connected", false);
            }
            Log.e("EpisodeListActivity", "◆リトライ限界◆" + urlStr);
            setLastError("retry limit 4");
            throw new NetworkErrorException("リトライ限界1 取得失敗:url=" + urlStr);
        }
    }

    public static void sendTestData(Context context, String docName, String urlStr, String html, String userMsg, String ftUrl, Map<String, Object> testData) {
        DevelopUtil.isDeveloper();
        if (urlStr.equals("https://www.pixiv.net") || StringUtil.isEmpty(html)) {
            Log.d("debug", "★デバッグデータ送信をキャンセル");
            return;
        }
        try {
            FirebaseFirestore firestore = WebNovelApplication.getFirestore(context);
            if (firestore != null) {

                Log.d("debug", "★デバッグデータ送信！！！！！！" + docName);
                FirebaseCrashlytics.getInstance().setCustomKey("_send_url", urlStr);

                int ver = context.getPackageManager().getPackageInfo(
                        context.getPackageName(), PackageManager.GET_META_DATA).versionCode;

                try {
                    // ユーザIDを伏せる
                    String userId = StringUtil.getMatchString(html, "user_id: \"(\\d+)\"");
                    // The user id is looked up in two script formats; if neither matches, the HTML
                    // is sent with no id masking.
                    if (userId == null) {
                        userId = StringUtil.getMatchString(html, "'user_id', (\\d+),");
                    }
                    if (userId == null) {
                        Log.d("debug", "★ユーザIDなし");
                    } else {
                        Log.d("debug", "★ユーザIDあり→削除する");
                        // replaceAll uses the id digits as a pattern, so every occurrence of that
                        // digit string anywhere in the page becomes ***.
                        html = html.replaceAll(userId, "***");
                    }
                    // Opening path and svg tags become Z, shrinking icon markup; any failure in
                    // this masking block is ignored and the HTML is sent as it stands at that
                    // point.
                    html = html.replaceAll("<path[^>]*>", "Z");
                    html = html.replaceAll("<svg[^>]*>", "Z");
                } catch (Exception e) {
                }


                Map map = DevelopUtil.getDebugParamBase(context);
                map.put("url", urlStr);
                map.put("url_ft", ftUrl);
                map.put("html", html);
                map.put("user_msg", userMsg);
                map.put("novelCount", PreferenceValues.getInstance(context).getNovelCount());

                // testData entries are copied last and overwrite base keys with the same name.
                if (testData != null) {
                    for (Map.Entry<String, Object> entry : testData.entrySet()) {
                        map.put(entry.getKey(), entry.getValue());
                    }
                }
                firestore.collection("debug/" + docName + "/data" + ver).add(map);
                Log.d("debug", "★debug send success " + docName);
            }

        } catch (Exception e) {
            Log.d("debug", "★debug send  error " + docName);
            e.printStackTrace();

            FirebaseCrashlytics.getInstance().setCustomKey("_log", "NU1621");
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    @SneakyThrows
    public static String loadEpisodeData(SQLiteDatabase database, Episode episode, String ua, Context context) throws NoConnectionException, NetworkErrorException {

        try {

            return loadUrl(episode.url, ua, context);

        } catch (Exception e) {
            if (!(e instanceof FileNotFoundException)) {
                throw e;
            }
            Throwable fnf = e;
            String msg = fnf.getMessage();
            if (msg != null && msg.startsWith("http")) {
                FileNotFoundException fe = new FileNotFoundException("FNF : delete secure : " + episode.url);
                fe.initCause(fnf);
                fnf = fe;
            }
            episode.cant_dl = Episode.CANTDL_NOTFOUND;
            episode.update(database);
            throw fnf;
        }
    }

    /**
     * Opens the URL through openUrlHttpUrlConnection and decodes it with StreamCharDetecter's
     * domain-aware charset detection. A 404 surfaces as FileNotFoundException from
     * HttpURLConnection, which viewSource relies on in its one-time re-check.
     */
    @SneakyThrows
    private static String getHttpUrlConnection(String urlStr, String ua) throws IOException {
        return StreamCharDetecter.getStringWithDomainCheck(openUrlHttpUrlConnection(urlStr, ua), urlStr);
    }

    /**
     * GET with Accept: application/json and a Referer header; a null UA falls back to the mobile
     * UA. The body is returned as text without any status check.
     */
    @SneakyThrows
    public static String getOkHttpForJson(String urlStr, String ua2, String referer)  {
        String ua = ua2;
        if(ua2 == null){
            ua = DevelopUtil.getMobileModeUA();
        }
        Request request = new Request.Builder().url(urlStr)
                .header("Accept", "application/json")
                .header("User-Agent", ua)
                .header("Referer", referer)
                .build();
        Response response = getFixTlsVersionsClient(urlStr).newCall(request).execute();
        return response.body().string();
    }

    /**
     * Like getOkHttpForJson, but this code sets no User-Agent or Referer header.
     */
    @SneakyThrows
    public static String getOkHttpForJson2(String urlStr)  {

        Request request = new Request.Builder().url(urlStr)
                .header("Accept", "application/json")
                .build();
        Response response = getFixTlsVersionsClient(urlStr).newCall(request).execute();
        return response.body().string();
    }

    /**
     * Returns the body stream of a GET; the caller owns it and must close it to release the
     * connection. A 404 closes the response and throws FileNotFoundException; other statuses
     * return their body.
     */
    @SneakyThrows
    public static InputStream fileDownloadOkhttp3(String urlStr) throws FileNotFoundException {
        Request request = new Request.Builder().url(urlStr)
                .header("User-Agent", WebNovelApplication.getUA())
                .get()
                .build();
        Response response = getFixTlsVersionsClient(urlStr).newCall(request).execute();
        if(response.code() == 404){
            response.close();
            throw new FileNotFoundException("response code is 404: " + urlStr);
        }
        return response.body().byteStream();
    }

    /**
     * A null UA falls back to the mobile UA; only a 404 is turned into FileNotFoundException,
     * other statuses return their body text.
     */
    @SneakyThrows
    private static String getOkHttpWithReferer(String urlStr, String ua2, String referer) throws FileNotFoundException {

        if(ua2 == null){
            ua2 = DevelopUtil.getMobileModeUA();
        }
        Request request = new Request.Builder().url(urlStr)
                .header("User-Agent", ua2)
                .header("Referer", referer)
                .build();
        Response response = getFixTlsVersionsClient(urlStr).newCall(request).execute();

        if(response.code() == 404){
            response.close();
            throw new FileNotFoundException("response code is 404: " + urlStr);
        }

        return response.body().string();
    }
    /**
     * Applies AccessLimiter, then returns the raw Response so callers can read headers; the caller
     * must close it.
     */
    @SneakyThrows
    public static Response getOkHttpWithResponseHeader(String urlStr, String ua) {

        AccessLimiter.applyLimit(urlStr);

        if(ua == null){
            ua = DevelopUtil.getMobileModeUA();
        }
        Request request = new Request.Builder().url(urlStr)
                .header("User-Agent", ua)
                .get()
                .build();
        return getFixTlsVersionsClient(urlStr).newCall(request).execute();
    }

    /**
     * Opens a GET with 10 s connect and read timeouts and follows 301, 302 and 303 redirects
     * itself by recursion, returning the final body stream. HTTPS connections use the socket
     * factory set up by avoidTrust.
     */
    private static InputStream openUrlHttpUrlConnection(String urlStr, String ua) throws IOException {

        if (urlStr.contains("{")) {
            urlStr = urlStr.replace("{", "").replace("}", "");
        }

        URL url = new URL(urlStr);
        HttpURLConnection con;
        if (urlStr.startsWith("https")) {
            HttpsURLConnection scon = (HttpsURLConnection) url.openConnection();
            con = scon;
            avoidTrust(scon);
        } else {
            con = (HttpURLConnection) url.openConnection();
        }
        con.setConnectTimeout(CONNECT_TIMEOUT_FOR_NORMAL_CON);
        con.setReadTimeout(CONNECT_TIMEOUT_FOR_NORMAL_CON);
        con.addRequestProperty("Accept-Language", Locale.getDefault().toString());
        con.setRequestMethod("GET");
        con.setDoOutput(false);
        con.setDoInput(true);
        // These hosts get the PC UA whatever ua says; mecuru.jp and plus.fm URLs then switch to
        // the app UA, which also becomes the UA passed on to any redirect.
        if (urlStr.contains(".pixiv.net") || urlStr.contains(".fm-p.jp/") || urlStr.contains("pictbland.net/")||
                urlStr.contains(".blog.fc2.com/")|| urlStr.contains("memodream.blog53.fc2.com")) {
            con.setRequestProperty("User-Agent", DevelopUtil.getPcModeUA());
        }
        else {
            con.setRequestProperty("User-Agent", ua);
        }
        if(urlStr.contains("mecuru.jp")
                || urlStr.contains("plus.fm")){
            ua = WebNovelApplication.getUA();
            con.setRequestProperty("User-Agent", ua);
            Log.d("debug","UA="+ua);
        }
        // Pages matched by GetIndexForestPage get the WebView's cookies copied into the Cookie
        // header.
        if(GetIndexForestPage.isMatch(urlStr)){
            CookieManager cookieManager = CookieManager.getInstance();
            con.addRequestProperty("Cookie", cookieManager.getCookie(urlStr));
            Log.d("debug","★HttpUrlConnectionにcookieを設定");
        }
        con.connect();
        // getResponseCode sends the request; a 404 does not throw here but later, when
        // getInputStream throws FileNotFoundException.
        int status = con.getResponseCode();

        // リダイレクトは自前で追う
        if (HttpURLConnection.HTTP_MOVED_TEMP == status ||
                HttpURLConnection.HTTP_MOVED_PERM == status ||
                HttpURLConnection.HTTP_SEE_OTHER == status) {
            // HttpURLConnection does not follow redirects that switch between http and https, so
            // Location is followed here with %2F turned back into /. A relative Location fails in
            // new URL with MalformedURLException, which loadUrl reports as file not found.
            String location = con.getHeaderField("Location");
            return openUrlHttpUrlConnection(location.replaceAll("%2F", "/"), ua);
        }
        return con.getInputStream();
    }

    /**
     * Decodes the body with the charset OkHttp picks from the response.
     */
    private static String getOkHttp(String urlStr, String ua2) throws FileNotFoundException {
        return getOkHttp(urlStr, ua2, null);
    }


    /**
     * Public wrappers add AccessLimiter; internal calls from openUrl rely on the limit loadUrl has
     * already applied.
     */
    public static String getOkHttpPublic(String urlStr, String ua2) throws FileNotFoundException {
        AccessLimiter.applyLimit(urlStr);
        return getOkHttp(urlStr, ua2, null);
    }
    public static String getHttpUrlConnectionPublic(String urlStr, String ua2) throws IOException {
        AccessLimiter.applyLimit(urlStr);
        return getHttpUrlConnection(urlStr, ua2);
    }


    /**
     * Forces Shift_JIS decoding, ignoring the charset declared by the response.
     */
    private static String getOkHttpSJIS(String urlStr, String ua2) throws FileNotFoundException {
        return getOkHttp(urlStr, ua2, "Shift_JIS");
    }


    private static String getOkHttpUTF8(String urlStr, String ua2) throws FileNotFoundException {
        return getOkHttp(urlStr, ua2, "UTF-8");
    }

    /**
     * A null UA means the mobile UA. A 404 throws FileNotFoundException except for privatter.me
     * bodies that still contain a honbun block, which are returned as content; syosetu.com 404s
     * containing the missing-page-number notice use that notice as the message. Other non-2xx
     * statuses are returned as body text.
     */
    @SneakyThrows
    private static String getOkHttp(String urlStr, String ua2, String charset) throws FileNotFoundException {
        String ua = ua2;
        if(ua2 == null){
            ua = DevelopUtil.getMobileModeUA();
        }
        Request request = new Request.Builder().url(urlStr)
                .header("User-Agent", ua)
                .get()
                .build();
        Response response = getFixTlsVersionsClient(urlStr).newCall(request).execute();

        if (response.code() == 404) {
            if (urlStr.contains("privatter.me")) {
                String body = response.body().string();
                if (org.jsoup.Jsoup.parse(body).getElementsByClass("honbun").isEmpty()) {
                    throw new FileNotFoundException("response code is 404: " + urlStr);
                }
                return body;
            } else if (urlStr.contains(".syosetu.com")) {
                String html = response.body().string();
                if (html.contains("ページ番号が存在しません")) {
                    throw new FileNotFoundException("ページ番号が存在しません。");
                }
                throw new FileNotFoundException("response code is 404: " + urlStr);
            }
            response.close();
            throw new FileNotFoundException("response code is 404: " + urlStr);
        }

        if (charset != null) {
            // With a charset given, bytes are decoded with it directly and response headers are
            // ignored; getOkHttpSJIS uses this for Shift_JIS pages.
            return response.body().source().readString(Charset.forName(charset));
        }

        return response.body().string();

    }

    /// 端末標準の証明書検証でTLS接続する
    private static void avoidTrust(HttpsURLConnection con) {
        // Builds an SSLContext from the platform default X509 trust manager and, on Android 7.0
        // (API 24) and later, wraps its factory so each handshake carries no server name.
        SSLContext sc = null;
        try {
            TrustManager[] xtmArray = new TrustManager[]{getX509TrustManager()};
            sc = SSLContext.getInstance("SSL");
            sc.init(null, xtmArray, new SecureRandom());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // SNIを外したSSLSocketFactoryを使う
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            SSLSocketFactory sf = sc.getSocketFactory();
            SSLSocketFactory sf2 = new SniDisabledSSLSocketFactory(sf);
            con.setSSLSocketFactory(sf2);
        } else {
            con.setSSLSocketFactory(sc.getSocketFactory());
        }
    }


    /**
     * Public entry to the WebView path; it applies AccessLimiter first, which the private
     * getFromWebView does not.
     */
    public static String getFromWebViewPublic(final String origUrl, Context context, boolean isTest, int mode) throws FileNotFoundException, SocketTimeoutException {
        AccessLimiter.applyLimit(origUrl);
        return getFromWebView(origUrl, context, isTest, mode);
    }



    /**
     * Webview経由で取得する
     *
     * @param origUrl
     * @param context
     * @return
     */
    @SneakyThrows
    private static String getFromWebView(final String origUrl, Context context, boolean isTest, int mode) throws FileNotFoundException, SocketTimeoutException {

        // Loads the URL in an off-screen WebView and returns the HTML that JsInterface accepts.
        // The calling thread polls every 500 ms: an accepted source ends the wait, a passed
        // deadline becomes SocketTimeoutException (NetworkErrorException when offline), and loader
        // flags become FileNotFoundException or SocketTimeoutException. The WebView is destroyed
        // afterwards from the finally block, on the main thread.
        Log.d("debug", "★getFromWebView:"+origUrl);

        final String urlStr = origUrl;
        // workLog starts fresh here with the URL and time; it is static, so a fetch running at the
        // same time writes into the same trace.
        workLog = urlStr + " " + StringUtil.getNowDateMS() + " > ";
        Handler handler = new Handler(context.getMainLooper());
        if (!DevelopUtil.isConnected(context)) {
            FirebaseCrashlytics.getInstance().setCustomKey("connected", false);
            throw new NetworkErrorException("接続なし");
        }

        Log.d("debug", "★MyLoader 作成します");

        final MyLoader loader = new MyLoader(origUrl, handler);
        // uploadedImageMode must be set before doInBackground, since viewSource can run as soon as
        // the page loads.
        if (mode == NetworkUtil.MODE_PIXIV_UPLOADED_IMAGE) {
            loader.uploadedImageMode = true;
        }

        Date start = new Date();
        try {
            loader.doInBackground(context);
            String source;
            //sourceが取得できるまでループ
            while (true) {
                // getSource shares the loader's monitor with setSource, so a non-null value here
                // is the final, first accepted HTML.
                source = loader.getSource();
                if (source != null) {
                    Log.d("debug", "★end! source入った:" + StringUtil.getElapsedTimeByMilliSec(start, new Date()));
                    // onPageFinishedを経ずにソースが入った場合を記録する
                    if (!workLog.contains("onPageFinished")) {
                        // A source that arrived without onPageFinished in the trace is logged as
                        // the src_fill_no_fin analytics event.
                        FirebaseAnalytics mFirebaseAnalytics = WebNovelApplication.getFirebase(context);
                        Bundle bundle = new Bundle();
                        bundle.putString("work_log", workLog);
                        bundle.putBoolean("dev", DevelopUtil.isDeveloper());
                        mFirebaseAnalytics.logEvent("src_fill_no_fin", bundle);
                    }
                    // The flags are read only after source is set, because viewSource sets them
                    // before calling setSource.
                    if (loader.isFileNotFound) {
                        if (loader.isFileNotFoundAsSecure) {
                            throw new FileNotFoundException("loader FileNotFound : delete secure : " + origUrl);
                        } else {
                            throw new FileNotFoundException("loader FNF : - :" + origUrl);
                        }
                    }
                    if (loader.isError) {
                        throw new SocketTimeoutException("loader.isError");
                    }
                    workLog = workLog + "source fill\n";
                    successCount++;

                    return source;
                }
                // Deadline passed: analytics and Crashlytics record the URL, login state and
                // counters; an offline device then gets NetworkErrorException and an online one
                // SocketTimeoutException.
                if (loader.isEnd()) {
                    workLog = workLog + "MAX_COUNT\n";
                    ++errorCount;
                    Log.d("debug", "★end! fail!");
                    try {
                        Bundle bundle = new Bundle();
                        bundle.putInt("count2", MAX_COUNT);
                        bundle.putString("url", origUrl);
                        bundle.putBoolean("login", WebNovelApplication.pixivLogined);
                        bundle.putString("version", String.valueOf(context.getPackageManager()
                                .getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA).versionCode));
                        WebNovelApplication.getFirebase(context).logEvent("WEBVIEW_GET_FAIL", bundle);
                        Log.d("debug", "event send SUCCESS");
                    } catch (Exception e) {
                        e.printStackTrace();
                        FirebaseCrashlytics.getInstance().setCustomKey("_log", "NU772");
                        FirebaseCrashlytics.getInstance().recordException(e);
                        Log.d("debug", "event send ERROR");
                    }
                    FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
                    crashlytics.setCustomKey("pixiv timeout", origUrl);
                    boolean connected = DevelopUtil.isConnected(context);
                    crashlytics.setCustomKey("connected", connected);
                    crashlytics.setCustomKey("successCount", successCount);
                    crashlytics.setCustomKey("errorCount", errorCount);
                    if (!connected) {
                        throw new NetworkErrorException("接続なし");
                    }
                    // タイムアウトの場合、取得失敗とする
                    throw new SocketTimeoutException("pixiv timeout : " + origUrl);
                }
                // No snapshot yet after 3 s: a request with 1 ms delay is queued on every 500 ms
                // pass until the first callback arrives.
                if (loader.lastViewSourceTime == null) {
                    // 3秒たってもソースが来なければ取得を再度要求する
                    if (TimeUtil.getElapsedTimeByMiliSec(start, new Date()) > 3000L) {
                        Log.d("debug", "★追加kick");
                        workLog = workLog + "kickVS3 ";
                        loader.kickViewSource(context, 1, true);
                    }
                } else {
                    TimeUtil.getElapsedTimeByMiliSec(loader.lastViewSourceTime, new Date());
                }

                DevelopUtil.sleep(BASE_CHECK_INTERVAL);
            }
        } catch (FileNotFoundException fe) {

            // When the user has enabled pixiv error sending, file-not-found results are uploaded
            // with the trace and the last DOM snapshot before rethrowing.
            if (PreferenceValues.getInstance(context).getSendPixivErr()) {
                Map<String, Object> testData = DevelopUtil.getDebugParamBase(context);
                testData.put("workLog", workLog);
                testData.put("type", "NU");
                testData.put("successCountAfterLastError", successCountAfterLastError);
                String docName = "errorData1";
                sendTestData(context, docName, origUrl, loader.lastHtml, "", null, testData);
                FirebaseCrashlytics.getInstance().recordException(fe);

            }
            throw fe;
        } finally {
            // 成功・失敗にかかわらず最後に必ず出力する
            workLog = workLog + StringUtil.getNowDateMS();
            // The trace ends with the time and is stored in Crashlytics whether the fetch
            // succeeded, failed or timed out.
            FirebaseCrashlytics.getInstance().setCustomKey("workLog", workLog);
            Log.d("debug", "★workLog=" + workLog);
            if (workLog.contains("onPageFinished")) {
                MyLoader.calledOnPageFinished = true;
            } else {
                MyLoader.calledOnPageFinished = false;
            }
            if (WebNovelApplication.isTestDataSending
                    && StringUtil.isEmpty(loader.getSource()) && !StringUtil.isEmpty(loader.lastHtml)
                    && workLog.contains("MAX_COUNT")
                    && urlStr.contains("pixiv")) {
                if (loader.lastHtml.contains("show.php")) {

                }
            }

            // Test mode uploads the trace and the accepted source under sendDocName, or send2 when
            // that is null.
            if (isTest) {
                Map<String, Object> map1 = new HashMap<>();
                map1.put("workLog", workLog);
                map1.put("source", loader.getSource());

                String docName = sendDocName != null ? sendDocName : "send2";
                sendTestData(context, docName, origUrl, loader.lastHtml, sendMsg, null, map1);
            }
            // Posted to the same queue as the creation block from doInBackground, so it runs after
            // it; webView is set to null even if destruction throws, which makes any kicks still
            // queued skip their work.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // 遅れてjavascriptが走ることがあるため、確実に破棄する
                        loader.webView.stopLoading();
                        loader.webView.setWebChromeClient(null);
                        loader.webView.setWebViewClient(null);
                        loader.webView.removeJavascriptInterface("HTMLOUT");
                        loader.webView.removeAllViews();
                        loader.webView.clearHistory();
                        loader.webView.freeMemory();
                        loader.webView.destroy();
                        Log.d("debug", "★WebView破棄！");
                    }
                    catch (Exception e){
                        Log.d("debug", "★WebView破棄失敗！");
                        e.printStackTrace();

                        FirebaseCrashlytics.getInstance().setCustomKey("_log", "NU906");
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }
                    finally {
                        loader.webView = null;
                    }
                }
            });
            if (mode == NetworkUtil.MODE_GET_HTML) {
                lastHtml = loader.lastHtml;
            }
        }
    }

    /**
     * JavaScript bridge registered as HTMLOUT. Each viewSource call judges one DOM snapshot and
     * either accepts it through setSource, sets failure flags and accepts it, clicks to another
     * page and waits, or asks for a fresh snapshot.
     */
    public static class JsInterface {
        MyLoader loader;
        Context context;

        JsInterface(MyLoader loader, Context context) {
            this.loader = loader;
            this.context = context;
        }

        // jsから取得したソースを判定し、取得完了なら設定する。未完了なら再度取得を予約する
        @JavascriptInterface
        public void viewSource(boolean isDebug, final String pageSource) {
            // Called from the page's script on a WebView bridge thread, not the main thread, so
            // WebView work from here goes through the loader's handler via kickViewSource and
            // kickJsCommand.
            String src = pageSource;
            Log.d("debug", "★debug20 viewSourceStart");
            workLog = workLog + "VS\n";
            loader.lastViewSourceTime = new Date();
            String url = loader.urlStr;
            // デバッグ時は再取得を予約しない
            boolean kick = !isDebug;
            // Repeat counting: lastHtml starts as an empty string, so for alicex.jp the fifth
            // identical snapshot in a row (count 4, above 3) is accepted as final.
            if (src != null && loader.lastHtml != null) {
                if (src.equals(loader.lastHtml)) {
                    ++loader.sameSrcCount;
                    if (loader.sameSrcCount > 3 && url.contains("alicex.jp")) {
                        workLog = workLog + "OKa1 ";
                        loader.setSource(pageSource);
                        return;
                    }
                }else{
                    loader.sameSrcCount = 0;
                }
            }
            else{
                loader.sameSrcCount = 0;
            }
            // A null snapshot does not overwrite lastHtml, so the previous DOM stays available for
            // debug uploads.
            if (src != null) {
                loader.lastHtml = src;
            }

            //ログ出力用
            String pageNumClass = null;
            try {
                if (src == null) {
                    Log.d("debug", "★src is null");
                    workLog = workLog + "srcNL\n";
                    if(loader.webView != null) {
                        loader.kickViewSource(context, 500, kick);
                    }
                    return;
                }

                // DOM growth counts as progress: a snapshot longer than any before keeps at least
                // three seconds on the deadline.
                final long len = src.length();
                if (loader.lastHtmlLength < len) {
                    loader.lastHtmlLength = len;
                    loader.setCountSmallExpand();
                }
                // fm-p.jp pages are accepted on the first non-null snapshot.
                if (loader.urlStr.contains("fm-p.jp")) {
                    loader.setSource(src);
                    return;
                }
                Log.d("maho","★maho check "+(loader.hashCode()));
                // maho.jp: a not-found notice is final; URLs with # wait for an element whose
                // class ends in content, others wait for the read-this-work link, and anything
                // else re-asks in 500 ms.
                if (loader.urlStr.contains("maho.jp")) {
                    if (src.contains("お探しのページは見つかりませんでした")) {
                        workLog = workLog + "404a ";
                        loader.isFileNotFound = true;
                        loader.isFileNotFoundAsSecure = true;
                        loader.setSource(src);
                        return;
                    }
                    if (url.contains("#")) {
                        if (src.contains(" content\"")) {
                            workLog = workLog + "maho ok1 ";
                            Log.d("maho", "★maho ok1");
                            loader.setSource(src);
                            return;
                        }
                    } else if (src.contains("この作品を読む")) {
                        workLog = workLog + "maho ok2 ";
                        Log.d("maho", "★maho ok2");
                        loader.setSource(src);
                        return;
                    }
                    if(loader.webView != null) {
                        loader.kickViewSource(context, 500, kick);
                    }
                    workLog = workLog + "maho ng ";
                    Log.d("maho", "★maho ng");
                    return;
                }

                // From here, error texts in the DOM end the fetch as missing; the Secure flag
                // marks deleted, restricted or suspended content, while the plain page-not-found
                // text sets only isFileNotFound.
                if (src.contains("<div class=\"_no-item\">見つかりませんでした</div>")) {
                    workLog = workLog + "404b ";
                    loader.isFileNotFound = true;
                    loader.isFileNotFoundAsSecure = true;
                    loader.setSource(src);
                    return;
                }
                if (src.contains("リクエストされたページが見つかりませんでした</p>")) {
                    workLog = workLog + "404c ";
                    loader.isFileNotFound = true;
                    loader.setSource(src);
                    return;
                }
                if (src.contains("<p class=\"error-message\">該当ユーザーのアカウントは停止されています")) {
                    workLog = workLog + "404d ";
                    loader.isFileNotFound = true;
                    loader.isFileNotFoundAsSecure = true;
                    loader.setSource(src);
                    return;
                }
                // 指定されたシリーズはすでに削除されたか...
                if (src.contains("<p class=\"error-message\">指定されたシリーズはすでに削除されたか存在しません。シリーズIDを確認してください。</p>")
                        || src.contains("<p>指定されたシリーズはすでに削除されたか存在しません。シリーズIDを確認してください。</p>")
                        || src.contains("<p>This series no longer exists. It may have been deleted. Please check the series ID.</p>")) {
                    workLog = workLog + "404e ";
                    loader.isFileNotFound = true;
                    loader.isFileNotFoundAsSecure = true;
                    loader.setSource(src);
                    return;
                }

                // マイピク限定
                if (src.contains("はマイピク限定作品です")) {
                    // A my-pixiv-only notice is accepted as the result without any failure flag.
                    workLog = workLog + "マイピク限定あり";
                    loader.setSource(src);
                    return;
                }

                final Document doc = org.jsoup.Jsoup.parse(src);

                final org.jsoup.nodes.Element errorMsgEl = doc.getElementsByClass("error-message").first();
                // This check does not return: flags and setSource apply and later branches still
                // run, but their setSource calls cannot replace the accepted source.
                if (errorMsgEl != null) {
                    if (errorMsgEl.text().contains("公開範囲が限定")) {
                        workLog = workLog + "404f ";
                        loader.isFileNotFound = true;
                        loader.isFileNotFoundAsSecure = true;
                        loader.setSource(src);
                    }
                }
                // An empty body means the page has not rendered yet, so another snapshot is
                // requested.
                if (doc.body().html().length() == 0) {
                    Log.d("debug", "★body is null");
                    workLog = workLog + "bodyNL\n";
                    if(loader.webView != null){
                        loader.kickViewSource(context, 500, kick);
                    }
                    return;
                }

                // show.php pages embedding the text as JSON: content and description are taken
                // with regexes that allow escaped quotes, unescaped as Java escapes, converted by
                // convertPixivJsonText and joined, description first with an <hr /> after it.
                if (src.contains(",\"content\":\"") && loader.urlStr.contains("show.php")) {
                    String body = StringUtil.getMatchString(src, "\"content\":\"([^\"\\\\]*+(?:\\\\.[^\"\\\\]*+)*+)\"");
                    if (body != null) {
                        workLog = workLog + "JSON ";
                        String desc = StringUtil.getMatchString(src, "\"description\":\"([^\"\\\\]*+(?:\\\\.[^\"\\\\]*+)*+)\"");
                        if (desc != null) {
                            desc = convertPixivJsonText(StringEscapeUtils.unescapeJava(desc));
                            desc += "<hr />";
                        } else {
                            desc = "";
                        }
                        Document doc2 = org.jsoup.Jsoup.parse(convertPixivJsonText(StringEscapeUtils.unescapeJava(body)));
                        doc2.title(doc.title());
                        loader.setSource(desc + doc2.outerHtml());
                        return;
                    }
                }
                // A novel-info block on a login-only or bookmark page is enough, unless the page
                // still links to show.php?id=0.
                final org.jsoup.nodes.Element secTop = doc.getElementsByClass("item-container novel-info").first();
                if (secTop != null) {
                    if ((GetIndexPixiv.isNeedLogin(loader.urlStr)
                            || GetIndexPixiv.isBookmarkPage(loader.urlStr))
                            && !src.contains("show.php?id=0\"")) {
                        workLog = workLog + "item-container ";

                        loader.setSource(src);
                        return;
                    }
                }

                if (src.contains("<h1>お使いのブラウザーはサポートされていません</h1>")) {
                    workLog = workLog + "ブラウザサポート ";
                    loader.isError = true;
                    loader.setSource(src);
                    return;
                }
                // A series page whose works grid holds at most one div is treated as an empty list
                // and accepted with isBlankPage.
                if (src.contains("/series")) {
                    final org.jsoup.nodes.Element gridsEl = doc.getElementsByClass("works-grid-list").first();
                    if (gridsEl != null && gridsEl.getElementsByTag("div").size() <= 1) {
                        workLog = workLog + "空白ページ ";
                        loader.isBlankPage = true;
                        loader.setSource(src);
                        return;
                    }
                }
                // Pre-formatted pages keep each page in an element with id page-N, collected from
                // loader.page on. An empty page element has not loaded yet, so the next button is
                // clicked and the method waits for another snapshot. Example: page-1 filled and
                // page-2 empty adds page-1, sets page to 2 and clicks next.
                if (src.contains("id=\"novel_text\"")) {
                    Log.d("debug", "★整形済テキスト!!!");
                    workLog = workLog + "整形済テキスト ";
                    for (org.jsoup.nodes.Element e = doc.getElementById("page-" + loader.page); e != null; e = doc.getElementById("page-" + loader.page)) {
                        if (e.text().length() <= 0) {
                            workLog = workLog + "次ページあり ";
                            loader.setCount(0);
                            loader.kickJsCommand(context, "javascript:document.getElementsByClassName(\"pager-next\")[0].click()", 500);
                            return;
                        }
                        workLog = workLog + "dataあり ";
                        loader.htmlTmp += e.outerHtml();
                        loader.htmlTmp += NetworkUtil.BR_BR_BR;
                        ++loader.page;
                    }
                    workLog = workLog + "次ページなし ";
                    Elements h3s = doc.getElementsByTag("h3");
                    String h3Text = !h3s.isEmpty() ? h3s.first().outerHtml() : "";
                    loader.setSource(h3Text + loader.htmlTmp);
                    return;
                }
                if (src.contains("class=\"novel-page\"")) {
                    // pixiv整形前のテキスト
                    Log.d("debug", "★整形前テキスト!!!");

                    workLog = workLog + "整形前テキスト ";
                    // Raw novel_text pages are converted by getPreEditPixivHtml; when it finds no
                    // novel_text element nothing is accepted and this branch requests no new
                    // snapshot.
                    String result = getPreEditPixivHtml(src);
                    if (result != null) {
                        loader.setSource(result);
                    }
                    return;
                }
                // For the bare site root, either login marker is enough, so checkLogin can then
                // read the result.
                if (loader.urlStr.equals("https://www.pixiv.net")) {
                    if (HtmlEditUtils.isLoginedPixiv(src)) {
                        Log.d("debug", "★ログイン中!!!");

                        workLog = workLog + "login ";
                        loader.setSource(src);
                        return;
                    }
                    if (HtmlEditUtils.isNotLoginedPixiv(src)) {
                        Log.d("debug", "★ログインしてないでこれは!!!");

                        workLog = workLog + "logout ";
                        loader.setSource(src);
                        return;
                    }
                }
                if (loader.urlStr.contains("mai-net.net")) {

                    workLog = workLog + "mai-net ";
                    loader.setSource(src);
                    return;
                }
                if (loader.urlStr.contains("novel.prcm.jp")) {
                    if (src.contains("chapter__body")) {

                        workLog = workLog + "pri ";
                        loader.setSource(src);
                        return;
                    }
                }
                // Archive pages are ready once the loading notice is gone and the body has text;
                // when a CONTENT element exists, the body is replaced by its contents.
                if (UrlChecker.isArchiveToday(loader.urlStr)) {
                    if (!src.contains("<pre>loading ")
                            && StringUtil.isNotEmpty(doc.body().text().trim())) {
                        org.jsoup.nodes.Element content = doc.getElementById("CONTENT");
                        if (content != null) {
                            doc.body().html(content.html());
                            src = doc.outerHtml();
                        }
                        workLog = workLog + "archivetoday ";
                        loader.setSource(src);
                        return;
                    }
                }
                // alphapolis: ready once the root element has lost the async-hide class and
                // novelBody has text.
                if(loader.urlStr.contains("alphapolis.co.jp")){
                    Log.d("html_1","★begin");
                    org.jsoup.nodes.Element novelBody = doc.getElementById("novelBody");
                    org.jsoup.nodes.Element htmlEl = doc.head().parent();
                    // async-hide が外れるまで待つ
                    if (htmlEl != null && !htmlEl.hasClass("async-hide")
                            && novelBody != null
                            && novelBody.text().trim().length() > 0){
                        workLog = workLog + "alphapolis ";
                        loader.setSource(src);
                        return;
                    }
                }
                // fanbox: a post body with text is accepted once every image has a src; an empty
                // src is filled from the link two levels up when it points to /images/post/,
                // otherwise the snapshot is rejected. Without a post body, a supporters-only
                // notice or more than one /posts/ link is accepted.
                if(loader.urlStr.contains("fanbox.cc/")) {

                    org.jsoup.nodes.Element body = doc.getElementsByClass("public-DraftEditor-content").first();
                    if(body != null){
                        if(body.hasText()){
                            // 画像のsrcがすべて埋まっているか
                            boolean hasNoImg = true;
                            for(org.jsoup.nodes.Element img : (Iterable<org.jsoup.nodes.Element>) body.getElementsByTag("img")){
                                if(StringUtil.isEmpty(img.attr("src"))){

                                    org.jsoup.nodes.Element parent = img.parent().parent();
                                    if(parent.tagName().equals("a")){
                                        String srcLink = parent.attr("href");
                                        if(srcLink!=null && srcLink.contains("/images/post/")){
                                            img.attr("src",srcLink);
                                        } else {
                                            hasNoImg = false;
                                        }
                                    } else{
                                        hasNoImg = false;
                                    }
                                }
                                Log.d("fanbox","img src = "+img.attr("src"));
                            }
                            if(hasNoImg){
                                workLog = workLog + "fanbox normal ";
                                loader.setSource(doc.outerHtml());
                                return;
                            }
                        }
                    } else {
                        if(doc.getElementsMatchingOwnText("支援すると\\s*閲覧できるようになります").size() > 0) {
                            workLog = workLog + "fanbox disable ";
                            loader.setSource(doc.outerHtml());
                            return;
                        }
                        if(doc.getElementsByAttributeValueContaining("href","/posts/").size() > 1) {
                            workLog = workLog + "fanbox index? ";
                            loader.setSource(doc.outerHtml());
                            return;
                        }
                    }

                }
                // cervan: a p-1 element means the text is present, and a deletion notice marks the
                // page missing.
                if (loader.urlStr.contains("https://cervan.jp/story/c/")) {
                    if (doc.getElementById("p-1")!=null) {
                        workLog = workLog + "cervan ";
                        loader.setSource(src);
                        return;
                    }
                    if(src.contains("削除されているため表示できません")){
                        loader.isFileNotFound = true;
                        loader.isFileNotFoundAsSecure = true;
                        loader.setSource(src);
                        return;
                    }
                }
                // Bookmark pages without any show.php link have not rendered their list yet, so
                // another snapshot is requested.
                if(GetIndexPixiv.isBookmarkPage(loader.urlStr)){

                    if (!src.contains("show.php")) {
                        Log.d("debug", "★ブックマーク、showなし");
                        if(loader.webView != null) {
                            loader.kickViewSource(context, 500, kick);
                        }
                        return;
                    }
                    Log.d("debug", "★ブックマーク、showあり");
                }

                // 表示するボタンを押す
                if (StringUtil.containsString(src, "<button type=\"button\" class=\".*\">表示する</button>")) {
                    // A content warning with a show button: the button's first class is read from
                    // the HTML, the button is clicked after 1 ms, the deadline is reset and a
                    // snapshot is requested 500 ms later.
                    Log.d("debug", "★debug20 表示するボタンを押す");
                    workLog = workLog + "閲覧注意\n";
                    String js = "javascript:document.getElementsByClassName(\""
                            + StringUtil.getMatchString(src, "<button type=\"button\" class=\"([^ ]+).*\">表示する</button>")
                            + "\")[0].click()";

                    loader.setCount(0);
                    loader.kickJsCommand(context, js, 1);
                    Log.d("debug", "★debug20 js:" + js);
                    loader.kickViewSource(context, 500, kick);
                    return;
                }

                // Paging B starts when a show.php page has an element whose own text is exactly 次へ
                // (next), and later snapshots stay here through hasPagingBtnB.
                org.jsoup.nodes.Element nextBtn = doc.getElementsMatchingOwnText("^次へ$").first();
                if ((url.contains("show.php") && nextBtn != null) || loader.hasPagingBtnB) {
                    workLog = workLog + "前後ボタン処理B\n";
                    loader.hasPagingBtnB = true;

                    org.jsoup.nodes.Element prevBtn = doc.getElementsMatchingOwnText("^前へ$").first();
                    String nextBtnClass;
                    if(nextBtn != null){
                        nextBtnClass = nextBtn.className();
                    } else {
                        nextBtnClass = prevBtn.className();
                    }
                    Log.d("debug", "nextBtnClass=" + nextBtnClass);

                    // The page id is the first id attribute made only of digits; a snapshot
                    // showing an earlier page than loader.page is stale, so it is skipped and
                    // another is requested.
                    String pgIdStr = StringUtil.getMatchString(src, " id=\"(\\d+)\"");
                    Log.d("debug", "pgId=" + pgIdStr);
                    int pgId = Integer.parseInt(pgIdStr);
                    if (pgId < loader.page) {
                        workLog = workLog + "前後ボタン処理B 回避 ";
                        loader.kickViewSource(context, 500, kick);
                        return;
                    }
                    // 途中のページから始まった場合は1ページ目に戻す
                    if (loader.page == 1 && pgId != 1) {
                        // Opened mid-novel (page 1 expected, another shown): the first link is
                        // pointed at #1 and clicked to return to the start before collecting.
                        workLog = workLog + "前後ボタンB 栞 ";
                        Log.d("debug", "★debug20 栞back js:javascript:document.getElementsByTagName(\"a\")[0].setAttribute(\"href\", \"#1\");document.getElementsByTagName(\"a\")[0].click(); nowpage:" + loader.page);
                        loader.setCount(0);
                        loader.kickJsCommand(context, "javascript:document.getElementsByTagName(\"a\")[0].setAttribute(\"href\", \"#1\");document.getElementsByTagName(\"a\")[0].click();", 500);
                        loader.kickViewSource(context, 500, kick);
                        return;
                    }
                    workLog = workLog + "click next from p" + pgId + "\n";
                    // Only figure, p and h2 children of the page's parent are kept, with NEW_PAGE
                    // between pages but not before the first one.
                    org.jsoup.nodes.Element rootEl = doc.getElementById(pgIdStr).parent();
                    if(!loader.htmlTmp.isEmpty()){
                        loader.htmlTmp += NEW_PAGE;
                    }
                    for(org.jsoup.nodes.Element el : (Iterable<org.jsoup.nodes.Element>) rootEl.children()){
                        final String tag = el.tagName();
                        if(tag.equals("figure") || tag.equals("p") || tag.equals("h2")){
                            loader.htmlTmp += el.outerHtml();
                        }
                    }

                    // On the last page the parent's content is replaced by all collected pages and
                    // given the SET_ID_CONTENT id, and the whole document is accepted.
                    if (nextBtn == null) {
                        workLog = workLog + "最終ページ\n";
                        rootEl.html(loader.htmlTmp);
                        rootEl.attr("id", SET_ID_CONTENT);
                        loader.setSource(doc.outerHtml());
                        Log.d("debug", "★debug20 最終ページ");
                        return;
                    }

                    // 次ページへ進む
                    String js = "javascript:document.getElementsByClassName(\""
                            + nextBtnClass + "\")[" + (prevBtn != null ? 1 : 0) + "].click()";
                    // Next and previous share a class; with a previous button present the next
                    // button is second, so index 1 is clicked, otherwise index 0.
                    Log.d("debug", "★debug20 nextPage js:" + js + " nowpage:" + loader.page);
                    ++loader.page;
                    loader.setCount(0);
                    loader.kickJsCommand(context, js, 500);
                    loader.kickViewSource(context, 500, kick);
                    return;
                }

                // The checks in this block run for pages without next/previous buttons in the
                // button markup; pages that have them go on to the page-number branch further
                // down.
                if (!StringUtil.containsString(src, "<button type=\"button\" class=\".*\">(次へ|前へ)</button>")) {
                    // Uploaded-image mode waits for an element with id 1; on a work without a next
                    // button it keeps that element's parent's figure and p children, each followed
                    // by BR_BR_BR, in an element given SET_ID_CONTENT.
                    if (loader.uploadedImageMode) {
                        if (doc.getElementById("1") == null) {
                            workLog = workLog + "UIM\n";
                            Log.d("debug", "★src UIM wait");
                            if(loader.webView != null) {
                                loader.kickViewSource(context, 500, kick);
                            }
                            return;
                        }
                        if (nextBtn == null) {
                            Log.d("debug", "★src OK UIM p1 ");
                            org.jsoup.nodes.Element el = doc.getElementById("1").parent();
                            for(org.jsoup.nodes.Element e : (Iterable<org.jsoup.nodes.Element>) el.children()){
                                final String tag = e.tagName();
                                if(tag.equals("figure") || tag.equals("p")){
                                    loader.htmlTmp += e.outerHtml();
                                    loader.htmlTmp += NetworkUtil.BR_BR_BR;
                                }
                            }
                            el.html(loader.htmlTmp);
                            el.attr("id", NetworkUtil.SET_ID_CONTENT);
                            loader.setSource(doc.outerHtml());
                            workLog = workLog + "OKu1\n";
                            return;
                        }
                    }

                    // Listing pages: bookmark and new-bookmark URLs need novel-contents, series
                    // URLs need one of several list markers, artwork pages need img-master images,
                    // and other pages are judged by work-info markers.
                    if (!loader.urlStr.contains("member.php") && !loader.urlStr.contains("/novels")) {
                        //お気に入り小説
                        if (GetIndexPixiv.isBookmarkPage(loader.urlStr)) {

                            if (src.contains("novel-contents")) {
                                Log.d("debug", "★src OK 5");
                                workLog = workLog + "OK5\n";
                                loader.setSource(src);
                                return;
                            }
                            Log.d("debug", "★src NG 5");
                            workLog = workLog + "NG5\n";
                        }
                        else if (loader.urlStr.contains("bookmark_new.php")) {

                            if (src.contains("novel-contents")) {
                                Log.d("debug", "★src OK 2");
                                workLog = workLog + "OK2\n";
                                loader.setSource(src);
                                return;
                            }
                            Log.d("debug", "★src NG 2");
                            workLog = workLog + "NG2\n";
                        } else if (loader.urlStr.contains("series")) {
                            if (src.contains("novel-contents")
                                    || src.contains("class=\"novellist series\"")
                                    || src.contains("novel-title\"")
                                    || src.contains("novel-info invisible")) {
                                Log.d("debug", "★src OK 4");
                                workLog = workLog + "OK4\n";
                                loader.setSource(src);
                                return;
                            }
                            Log.d("debug", "★src NG 4");
                            workLog = workLog + "NG4\n";
                        }
                        // 個別イラスト
                        else if (url.contains("/artworks/")) {
                            if (src.contains("img-master")) {
                                // When a thumbnail button bar is present, its first div is clicked
                                // to open all images and a new snapshot is requested; the page is
                                // accepted only once the bar is no longer found.
                                if(src.contains("work-details-thumb-buttons")
                                        && doc.getElementsByClass("work-details-thumb-buttons").first()!=null){
                                    Log.d("debug", "pixivimage click all");
                                    workLog = workLog + "openall\n";
                                    loader.kickJsCommand(context, "javascript:" +
                                            "javascript:document.getElementsByClassName(\"work-details-thumb-buttons\")[0]" +
                                            ".getElementsByTagName(\"div\")[0].click()", 500);
                                    loader.kickViewSource(context, 500, kick);
                                    return;
                                }
                                workLog = workLog + "IMGOK\n";
                                loader.setSource(src);
                                return;
                            }
                        } else if (!src.contains("works-info")
                                && !src.contains("div id=\"1\"")
                                && !src.contains("dataLayer = [{login:")
                                && !src.contains("dataLayer = [{\nlogin:")) {

                            Log.d("debug", "★src NG 3");
                            workLog = workLog + "NG3\n";
                        } else {

                            // With at least three elements of that class the third must have text;
                            // with fewer, a root element that is missing or not empty is enough.
                            Elements es = doc.getElementsByClass("sc-fzXfMC");
                            if (es.size() >= 3) {
                                if (!StringUtil.isEmpty(((org.jsoup.nodes.Element) es.get(2)).text())) {
                                    Log.d("debug", "★src OK 3a ");
                                    workLog = workLog + "OK3a\n";
                                    loader.setSource(src);
                                    return;
                                }
                                Log.d("debug", "★src NG 3a ");
                                workLog = workLog + "NG3a\n";
                            } else {
                                org.jsoup.nodes.Element el = doc.getElementById("root");
                                if (el == null || el.childNodeSize() != 0) {
                                    Log.d("debug", "★src OK 3");
                                    workLog = workLog + "OK3\n";
                                    loader.setSource(src);
                                    return;
                                }
                                Log.d("debug", "★src NG 3b ");
                                workLog = workLog + "NG3b\n";
                            }
                        }
                    } else {
                        // member.php and /novels pages: the marker class accepts at once;
                        // otherwise works-item entries need a novel-title or invisible-work
                        // container and no show.php?id=0 link.
                        if (src.contains("_2se7WAx")) {
                            Log.d("debug", "★src OK 1");
                            workLog = workLog + "OK1\n";
                            loader.setSource(src);
                            return;
                        }

                        if(doc.getElementsByClass("works-item").size() > 0){
                            Log.d("d", "★works-item がある");
                            if (src.contains("show.php?id=0")) {
                                Log.d("d", "★show.php?id=0 がある");
                                workLog = workLog + "NG6a\n";
                            } else {
                                if (!doc.getElementsByClass("novel-title").isEmpty() || !doc.getElementsByClass("invisible-work-container").isEmpty()) {
                                    workLog = workLog + "OK1b\n";
                                    loader.setSource(src);
                                    return;
                                }
                                workLog = workLog + "NG6b\n";
                            }
                        } else {
                            // ホームはあるが小説がないページ
                            boolean hasHome = false;
                            // A page with a ホーム (home) link but no 小説 (novels) link is a user page
                            // without novels and is accepted as it is.
                            boolean hasSyosetu = false;
                            for (org.jsoup.nodes.Element e : (Iterable<org.jsoup.nodes.Element>) doc.getElementsByTag("a")) {
                                if (e.text().trim().equals("ホーム")) {
                                    hasHome = true;
                                }
                                if (e.text().trim().equals("小説")) {
                                    hasSyosetu = true;
                                }
                            }
                            if (hasHome && !hasSyosetu) {
                                workLog = workLog + "小説なし ";
                                loader.setSource(src);
                                return;
                            }
                            if (doc.getElementsByClass("works-grid-list").first() != null) {
                                Log.d("debug", "★works-grid-list found");
                                workLog = workLog + "404ex2 ";
                                loader.setSource(src);
                                return;
                            }

                            Log.d("debug", "★src NG 1");
                            workLog = workLog + "NG1\n";
                            // After three repeats of an unusable snapshot the URL is fetched once
                            // over HTTP, and a FileNotFoundException there marks the page missing.
                            // A successful fetch falls through to another snapshot request; other
                            // exceptions end this call in the catch below.
                            if(!loader.doneAdditionalCheck && loader.sameSrcCount >= 3){
                                loader.doneAdditionalCheck = true;
                                try {
                                    // 同じソースが続く場合はhttpで取得し直し、404ならfile not foundとする
                                    Log.d("debug", "★追加チェックした");
                                    getHttpUrlConnection(loader.urlStr, WebNovelApplication.getUA());
                                }catch(FileNotFoundException fnf){
                                    workLog = workLog + "404ex ";
                                    loader.isFileNotFound = true;
                                    loader.setSource(src);
                                    return;
                                }
                            }
                        }
                    }

                    if(loader.webView != null) {
                        loader.kickViewSource(context, 500, kick);
                    }
                    return;
                }

                // Button paging: the page number comes from a div reading n/m, and the content
                // container is that div's great-grandparent.
                workLog = workLog + "前後ボタン処理\n";
                String pageBtnClass = StringUtil.getMatchString(src, "<button type=\"button\" class=\"([^ ]+).*\">(次へ|前へ)</button>");
                pageNumClass = StringUtil.getMatchString(src, "<div class=\"([^\" ]+)[^\"]*\">\\d+/\\d+</div>");
                int pageNum = Integer.valueOf(StringUtil.getMatchString(src, "<div class=\"" + pageNumClass + ".*\">(\\d+)/\\d+</div>"));
                // A page number below loader.page is a stale snapshot and is ignored, without a
                // new request.
                if (pageNum < loader.page) {
                    workLog = workLog + "前後ボタン処理 回避 ";
                    return;
                }
                // 途中のページから始まった場合は1ページ目に戻す
                if (loader.page == 1 && pageNum != 1) {
                    // Same return-to-start step as in paging B, but without a follow-up snapshot
                    // request.
                    workLog = workLog + "前後ボタン 栞  ";
                    Log.d("debug", "★debug20 栞back js:javascript:document.getElementsByTagName(\"a\")[0].setAttribute(\"href\", \"#1\");document.getElementsByTagName(\"a\")[0].click(); nowpage:" + loader.page);
                    loader.setCount(0);
                    loader.kickJsCommand(context, "javascript:document.getElementsByTagName(\"a\")[0].setAttribute(\"href\", \"#1\");document.getElementsByTagName(\"a\")[0].click();", 500);
                    return;
                }
                workLog = workLog + "前後ボタン処理 " + pageNum + "\n";
                // Paging buttons, all buttons and all links are removed before the content
                // container's HTML is appended with BR_BR_BR.
                doc.getElementsByClass(pageBtnClass).remove();
                String contentClass = doc.getElementsByClass(pageNumClass).first().parent().parent().parent().className();
                doc.getElementsByTag("button").remove();
                doc.getElementsByTag("a").remove();
                loader.htmlTmp += doc.getElementsByClass(contentClass).outerHtml();
                loader.htmlTmp += NetworkUtil.BR_BR_BR;

                // No next button means the last page: the first h1 is put in front of the
                // collected pages.
                if (!StringUtil.containsString(src, "<button type=\"button\" class=\".*\">次へ</button>")) {
                    workLog = workLog + "最終ページ\n";
                    String title = doc.getElementsByTag("h1").first().outerHtml();
                    loader.setSource(title + loader.htmlTmp);
                    Log.d("debug", "★debug20 最終ページ");
                    return;
                }

                // 次ページへ進む
                boolean isExistPrev = StringUtil.containsString(src, "<button type=\"button\" class=\".*\">前へ</button>");
                // The next button is the second of its class when a previous button exists,
                // otherwise the first.
                String js = "javascript:document.getElementsByClassName(\""
                        + pageBtnClass + "\")[" + (isExistPrev ? 1 : 0) + "].click()";
                Log.d("debug", "★debug20 js:" + js + " nowpage:" + loader.page);
                ++loader.page;
                loader.setCount(0);
                loader.kickJsCommand(context, js, 500);

            } catch (Exception e) {
                // Exceptions are recorded with the trace and the page-number class; no new
                // snapshot is requested here, so the fetch then relies on other triggers or on the
                // deadline.
                Log.d("debug", "★exception!!!!!!!!!!!!!!!!!");
                e.printStackTrace();

                workLog = workLog + "Exception:" + String.valueOf(e.getClass()) + "\n";
                FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
                crashlytics.setCustomKey("workLog", workLog);
                crashlytics.setCustomKey("pageNumClass", pageNumClass);
                crashlytics.setCustomKey("_log", "NU2665");
                crashlytics.recordException(e);
            }
        }



    }

    /**
     * Returns the value only when it is a non-empty string; a null map, a missing key or an empty
     * value all give null, and a non-string value fails the cast.
     */
    private static String getJsonValue(Map data, String key) {
        if(data != null) {
            if(data.containsKey(key)) {
                String content = (String) data.get(key);
                if(!StringUtil.isEmpty(content)) return content;
            }
        }
        return null;
    }

    /**
     * Delegating socket factory that clears the server name list on each socket it creates, so TLS
     * handshakes carry no SNI extension.
     */
    static class SniDisabledSSLSocketFactory extends SSLSocketFactory {

        private SSLSocketFactory baseSocketFactory;

        public SniDisabledSSLSocketFactory(SSLSocketFactory baseSocketFactory) {
            this.baseSocketFactory = baseSocketFactory;
        }

        /**
         * Assumes the base factory returns an SSLSocket; setServerNames with an empty list removes
         * any name the base factory set.
         */
        private Socket setSni(Socket socket) {
            SSLSocket sslSocket = (SSLSocket)socket;
            SSLParameters sslParameters = sslSocket.getSSLParameters();
            sslParameters.setServerNames(new ArrayList<>());
            sslSocket.setSSLParameters(sslParameters);
            return socket;
        }

        @Override
        public Socket createSocket(Socket socket, String host, int port, boolean b) throws IOException {
            return setSni(baseSocketFactory.createSocket(socket, host, port, b));
        }

        /**
         * Cipher suite queries pass through unchanged; only the createSocket overloads are
         * altered.
         */
        @Override
        public String[] getDefaultCipherSuites() {
            return baseSocketFactory.getDefaultCipherSuites();
        }

        @Override
        public String[] getSupportedCipherSuites() {
            return baseSocketFactory.getSupportedCipherSuites();
        }

        @Override
        public Socket createSocket(String s, int i) throws IOException {
            return setSni(baseSocketFactory.createSocket(s, i));
        }

        @Override
        public Socket createSocket(String s, int i, InetAddress inetAddress, int i1) throws IOException {
            return setSni(baseSocketFactory.createSocket(s, i, inetAddress, i1));
        }

        @Override
        public Socket createSocket(InetAddress inetAddress, int i) throws IOException {
            return setSni(baseSocketFactory.createSocket(inetAddress, i));
        }

        @Override
        public Socket createSocket(InetAddress inetAddress, int i, InetAddress inetAddress1, int i1) throws IOException {
            return setSni(baseSocketFactory.createSocket(inetAddress, i, inetAddress1, i1));
        }
    }

    /**
     * Returns the first X509 trust manager of the platform default factory; a null KeyStore makes
     * the factory use the system trust store. Any failure becomes IllegalStateException.
     */
    private static X509TrustManager getX509TrustManager() {
        try {
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init((KeyStore) null);
            for (TrustManager tm : tmf.getTrustManagers()) {
                if (tm instanceof X509TrustManager) {
                    return (X509TrustManager) tm;
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        throw new IllegalStateException("X509TrustManager not found");
    }

    /**
     * Metadata filled by getPixivMetaPreloadData, either from the meta-preload-data JSON or by
     * scraping the page's HTML.
     */
    public static class PixivMetaData {
        public String userId;
        public String userName;
        public String title;
        public String seriesTitle;
        public Double seriesNo;
        public String seriesId = null;
        public boolean isReplaceable = false;
        public String description;
        private String tags;
        public Integer length;
        public Date updateDate;
        public String content;
        public String html_content;
        public String getTagsForDB(){
            return tags;
        }
        public String getTagsForDisplay(){
            return StringUtil.convertFormatedTags(tags);
        }

        public Date getUpdateDate(){
            return updateDate;
        }
        public void setTags(String tags) {
            this.tags = tags;
        }
        /**
         * Formats the number without decimals; Gson reads JSON numbers in a raw Map as Double, so
         * order 3 arrives as 3.0 and is shown as 3.
         */
        public String getSeriesNo() {
            if(seriesNo == null) return null;
            return String.format("%.0f", seriesNo);
        }

        /**
         * Parses timestamps of the form date T time plus a numeric zone; on failure updateDate
         * keeps its previous value and the error is only printed.
         */
        public void setUpdateDate(String updateDateStr) {
            try {
                updateDate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").parse(updateDateStr);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        /**
         * A null string is ignored; parse failures go to Crashlytics and leave updateDate
         * unchanged.
         */
        public void setUpdateDate2(String updateDateStr) {
            try {
                if(updateDateStr != null){
                    updateDate = new SimpleDateFormat(TimeUtil.FORMAT_4).parse(updateDateStr);
                }
            } catch (ParseException e) {
                e.printStackTrace();
                FirebaseCrashlytics.getInstance().setCustomKey("_log", "NU2719");
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
    }

    /**
     * Replaces [pixivimage:ID] and [pixivimage:ID-N] tags with [resolveimage:ID:src], loading each
     * artwork page through the WebView to find the image URL. Tags whose image is not found stay
     * as they are, and an exception stops the remaining replacements but keeps those already made.
     */
    private static String getPixivImage(Context context, String retGot) {
        String html = retGot;
        if (retGot.contains("pixivimage:")) {
            try {
                String nowUrlStr = null;
                String html2 = null;
                for(String pixivImg : StringUtil.getMatchStringSet(retGot,"\\[pixivimage:([\\d-]+)\\]")){
                    Log.d("debug", "★pixivimage replace check " + pixivImg);
                    if(pixivImg.contains("-")){
                        String[] cols = pixivImg.split("-");
                        String id = cols[0];
                        // N is counted from 1 in the tag and from 0 in file names:
                        // [pixivimage:555-2] looks for an img-master src containing _p1_.
                        int page = Integer.parseInt(cols[1]) - 1;
                        String urlStr = "https://www.pixiv.net/artworks/" + id;
                        // The artwork page is reloaded only when the id differs from the previous
                        // tag's, so consecutive tags from one artwork share one WebView fetch.
                        if(!urlStr.equals(nowUrlStr)){

                            html2 = NetworkUtil.getFromWebView(urlStr, context,false,NetworkUtil.MODE_NORMAL);
                            nowUrlStr = urlStr;
                        }
                        Node el = org.jsoup.Jsoup.parse(html2).getElementsByAttributeValueMatching("src","/img-master/.*_p"+page+"_").first();
                        if (el != null) {
                            // data-src is preferred over src when it is set.
                            String src = el.attr("data-src");
                            if(StringUtil.isEmpty(src)){
                                src = el.attr("src");
                            }
                            final String extImgTag = String.format("[resolveimage:%s:%s]", id, src);
                            html = html.replaceAll("\\[pixivimage:"+pixivImg+"\\]", extImgTag);
                            Log.d("debug", "★pixivimage replace ok " + pixivImg);
                        } else{
                            Log.d("debug", "★pixivimage replace notfoundimage " + pixivImg);
                        }

                    } else {
                        String id = pixivImg;
                        // Tags without a page number take the first img-master image on the
                        // artwork page; every tag of this form loads its page again.
                        String html3 = NetworkUtil.getFromWebView("https://www.pixiv.net/artworks/" + id, context,false,NetworkUtil.MODE_NORMAL);
                        Node el = org.jsoup.Jsoup.parse(html3).getElementsByAttributeValueContaining("src","/img-master/").first();
                        if (el != null) {
                            final String srcImgTag = String.format("[resolveimage:%s:%s]", id, el.attr("src"));
                            html = html.replaceAll("\\[pixivimage:"+pixivImg+"\\]", srcImgTag);
                            Log.d("debug", "★pixivimage replace ok " + pixivImg);
                        } else{
                            Log.d("debug", "★pixivimage replace notfoundimage " + pixivImg);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                FirebaseCrashlytics.getInstance().setCustomKey("_log", "NU710");
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
        return html;
    }

    /**
     * Two sources: with a meta-preload-data element the JSON content is read, otherwise fields are
     * scraped from the HTML. The JSON path returns an empty object when there is no novel map and
     * null when that map is empty; the scraping path returns null unless both userId and title
     * were found.
     */
    public static NetworkUtil.PixivMetaData getPixivMetaPreloadData(Document doc, String urlStr) {
        Node metaData = doc.getElementById("meta-preload-data");
        if (metaData != null) {

            PixivMetaData pMeta = new PixivMetaData();
            String content = metaData.attr("content");
            // Gson into a raw Map yields nested maps, lists, strings, doubles and booleans, which
            // the casts below rely on.
            Map data = new Gson().fromJson(content, Map.class);
            data = (Map)data.get("novel");
            if(data == null) return pMeta;
            // Only the first entry of the novel map is read; the return inside the loop ends it.
            for(Object key : data.keySet()) {
                Map values = (Map) data.get(key);
                if(values.containsKey("description")){
                    String text = (String) values.get("description");
                    if (!StringUtil.isEmpty(text)) pMeta.description = text;
                }
                if(values.containsKey("title")){
                    String text = (String) values.get("title");
                    if(text != null) pMeta.title = text;
                }
                pMeta.userId = getJsonValue(values, "userId");
                pMeta.userName = getJsonValue(values, "userName");
                if(values.containsKey("seriesNavData")){
                    Map series = (Map) values.get("seriesNavData");
                    if(series != null) {
                        pMeta.seriesTitle = getJsonValue(series, "title");
                        pMeta.seriesNo = (Double) (series.get("order"));
                        Object seriesIdObj = series.get("seriesId");
                        // A numeric series id arrives as a double, e.g. 12345.0, and is stored as
                        // 12345; a string id is kept as it is.
                        if(seriesIdObj instanceof Double){
                            pMeta.seriesId = String.valueOf(((Double) seriesIdObj).intValue());
                        } else {
                            pMeta.seriesId = (String) series.get("seriesId");
                        }
                        if(series.containsKey("isReplaceable")) {
                            pMeta.isReplaceable = (Boolean) series.get("isReplaceable");
                        }
                    }
                }
                if(values.containsKey("tags")){
                    Map tags = (Map) values.get("tags");
                    // Tags come from tags.tags[].tag, escaped and joined with commas.
                    List<Map> tagList = (List<Map>)tags.get("tags");
                    StringBuilder tagStr = new StringBuilder();
                    for(Map tagMap : tagList){
                        addTag(tagStr,StringUtil.escapeTag((String)tagMap.get("tag")));
                    }
                    pMeta.setTags(tagStr.toString());
                }
                if(values.containsKey("createDate")){
                    pMeta.setUpdateDate(getJsonValue(values, "createDate"));
                }

                // content carries the novel text from the JSON; the scraping path fills
                // html_content instead.
                pMeta.content = (String)values.get("content");
                return pMeta;
            }
            return null;
        } else {
            Document doc2 = doc;
            PixivMetaData pMeta = new PixivMetaData();

            String userId = null;
            String userName = null;
            // User: first a /users/N link with a user-details-name class or a parent with class
            // name, then any such link with text, and finally the usericon block, whose id= link
            // and image title override earlier values.
            for (org.jsoup.nodes.Element e : (Iterable<org.jsoup.nodes.Element>) doc2.getElementsByAttributeValueMatching("href", "/users/\\d+$")) {
                String className = e.className();
                if (className.contains("user-details-name")) {
                    userId = StringUtil.getMatchString(e.attr("href"), "/users/(\\d+)");
                    userName = e.text();
                    break;
                } else {
                    // 親要素のクラス名で判定するパターン
                    if (e.parent().classNames().contains("name")) {
                        userId = StringUtil.getMatchString(e.attr("href"), "/users/(\\d+)");
                        userName = e.text();
                        break;
                    }
                }
            }
            // PC
            if (userName == null) {
                for (org.jsoup.nodes.Element e : (Iterable<org.jsoup.nodes.Element>) doc2.getElementsByAttributeValueMatching("href", "/users/\\d+$")) {
                    String text = e.text().trim();
                    if (!text.isEmpty()) {
                        userId = StringUtil.getMatchString(e.attr("href"), "/users/(\\d+)");
                        userName = text;
                        break;
                    }
                }
            }
            for (org.jsoup.nodes.Element e : (Iterable<org.jsoup.nodes.Element>) doc2.getElementsByClass("usericon")) {
                org.jsoup.nodes.Element a = e.getElementsByTag("a").first();
                if (a != null) {
                    String id = StringUtil.getMatchString(a.attr("href"), "id=(\\d+)");
                    if (id != null) {
                        userId = id;
                    }
                    if (a.children().size() > 0) {
                        String name = a.child(0).attr("title");
                        if (name != null) {
                            userName = name;
                        }
                    }
                }
            }


            String targetUrl = "";
            if (urlStr != null) {
                targetUrl = GetIndexPixiv.getShowId(urlStr);
            }
            String title = null;
            for (org.jsoup.nodes.Element el : (Iterable<org.jsoup.nodes.Element>) doc2.getElementsByClass("userdata")) {
                for (org.jsoup.nodes.Element titleEl : (Iterable<org.jsoup.nodes.Element>) el.getElementsByClass("title")) {
                    String text = titleEl.text();
                    if(StringUtil.isNotEmpty(text)) {
                        title = text;
                    }
                }
            }
            // From the document title #3 Foo | Bar - Baz - Qux, the title becomes Foo, the series
            // title Bar and the series number 3 (read as 3.0); these override values taken from
            // elements.
            String titleStr = StringUtil.getMatchStringForGrp(doc2.title(), "^(#\\d+ )*(.*?) \\| (.*?) - .* - ", 2);
            if (titleStr != null) {
                title = titleStr;
            }

            // 作品リンクからの取得
            if (title == null) {
                // Still untitled: the text of a link to this work's own show.php id is used.
                if (StringUtil.isNotEmpty(targetUrl)) {
                    Elements authorNameEls = doc2.getElementsByAttributeValueMatching("href", "/novel/show.php\\?id=" + targetUrl + "$");
                    for (org.jsoup.nodes.Element e : (Iterable<org.jsoup.nodes.Element>) authorNameEls) {
                        String text = e.text().trim();
                        if(StringUtil.isNotEmpty(text)) {
                            title = text;
                        }
                    }
                }
            }

            String seriesTitle = null;
            Double seriesNo = null;
            String seriesId = null;
            boolean isReplaceable = false;
            org.jsoup.nodes.Element seriesTitleEl = doc2.getElementsByClass("series-title").first();
            if (seriesTitleEl != null) {
                seriesTitle = seriesTitleEl.text();
            }
            String seriesTitleStr = StringUtil.getMatchString(doc2.title(), " \\| (.*?) - .* - ");
            if (seriesTitleStr != null) {
                seriesTitle = seriesTitleStr;
            }
            String numbersStr = StringUtil.getMatchStringForGrp(doc2.title(), "^(\\[R-18\\] )*#(\\d+) (.*?) - .* - ", 2);
            if (numbersStr != null) {
                seriesNo = Double.valueOf(numbersStr);
            }

            if(seriesTitle!= null) {

                // The series id comes from the first /series/ link whose text equals the series
                // title.
                Elements series = doc2.getElementsByAttributeValueMatching("href", "/series/");
                for (org.jsoup.nodes.Element e : (Iterable<org.jsoup.nodes.Element>) series) {
                    if (e.text().equals(seriesTitle)) {
                        seriesId = StringUtil.getMatchString(e.attr("href"), "/series/(\\d+)");
                        break;
                    }
                }
            }
            // The presence of this button id sets isReplaceable.
            if(doc2.getElementById("gtm-novel-work-show-replace-words-button") != null) {
                isReplaceable = true;
            }
            // Fallback series title: a link containing series in the element just before the first
            // h1.
            if(seriesTitle == null) {
                org.jsoup.nodes.Element h1 = doc2.getElementsByTag("h1").first();
                if (h1 != null) {
                    org.jsoup.nodes.Element parent = h1.previousElementSibling();
                    if (parent != null) {
                        org.jsoup.nodes.Element aTag = parent.getElementsByTag("a").first();
                        if (aTag != null && aTag.attr("href").contains("series")) {
                            seriesTitle = aTag.text();
                        }
                    }
                }
            }

            // タグ
            StringBuilder tags = new StringBuilder();
            // Tags come from badge elements, then from tag-value elements in tags-container, and
            // last from /tags/ links within the scoped ancestor found below.
            for (org.jsoup.nodes.Element el : (Iterable<org.jsoup.nodes.Element>) doc2.getElementsByClass("badge")) {
                addTag(tags, StringUtil.escapeTag(el.text()));
            }
            if (tags.length() == 0) {
                org.jsoup.nodes.Element tagsEl = doc2.getElementsByClass("tags-container").first();
                if (tagsEl != null) {
                    for (org.jsoup.nodes.Element el : (Iterable<org.jsoup.nodes.Element>) tagsEl.getElementsByClass("tag-value")) {
                        addTag(tags, StringUtil.escapeTag(el.text()));
                    }
                }
            }

            // 文字数
            org.jsoup.nodes.Element wordsCountEl = doc2.getElementsMatchingOwnText("[0-9,]+\\s*文字.*読了目安").first();
            // The word-count element is searched with the reading-time text, then without it, and
            // failing both the first h1 is used as the anchor.
            if(wordsCountEl== null){
                wordsCountEl = doc2.getElementsMatchingOwnText("[0-9,]+\\s*文字").first();
            }
            if(wordsCountEl== null){
                wordsCountEl = doc2.getElementsByTag("h1").first();
            }

            // h1を含む親要素まで最大3段さかのぼる
            org.jsoup.nodes.Element parent = null;
            // Starting at the anchor's parent, climb up to three more levels while no h1 is
            // inside; the result scopes the tag and date fallbacks.
            if (wordsCountEl != null) {
                parent = wordsCountEl.parent();
                if(parent.getElementsByTag("h1").size() == 0 && parent.hasParent()) {
                    parent = parent.parent();
                    if(parent.getElementsByTag("h1").size() == 0 && parent.hasParent()) {
                        parent = parent.parent();
                        if(parent.getElementsByTag("h1").size() == 0 && parent.hasParent()) {
                            parent = parent.parent();
                        }
                    }
                }
            }

            if(tags.length() == 0 && parent != null){
                Elements ps = parent.getElementsByAttributeValueContaining("href", "/tags/");
                for(org.jsoup.nodes.Element e : (Iterable<org.jsoup.nodes.Element>) ps){
                    addTag(tags, e.text().trim());
                }
            }


            // Date: a date-class element first, else text matching TimeUtil.REG_4 inside the
            // scoped ancestor, parsed by setUpdateDate2.
            org.jsoup.nodes.Element dateEl = doc2.getElementsByClass("date").first();
            String updateDateStr = null;
            if (dateEl != null) {
                updateDateStr = dateEl.text();
            }
            if (updateDateStr == null && parent != null) {
                org.jsoup.nodes.Element updateDateEl = parent.getElementsMatchingOwnText(TimeUtil.REG_4).first();
                if (updateDateEl != null) {
                    updateDateStr = updateDateEl.text().trim();
                }
            }

            String descriptionText = null;
            // Description: caption_long's inner HTML when present and non-empty; without it, the
            // first child of the first child of the second element after the first h1, when that
            // has text.
            org.jsoup.nodes.Element descriptionEl = doc2.getElementById("caption_long");
            if(descriptionEl != null){
                String descTmp = descriptionEl.html();
                if (!StringUtil.isEmpty(descTmp)) {
                    Log.d("pixiv","put > caption_long");
                    descriptionText =  descTmp;
                }
            } else {
                org.jsoup.nodes.Element h1El = doc2.getElementsByTag("h1").first();
                if(h1El != null){
                    org.jsoup.nodes.Element target = h1El.nextElementSibling();
                    if(target != null){
                        target = target.nextElementSibling();
                        if(target != null && target.childrenSize() > 0){
                            target = target.child(0);
                            if(target != null && target.childrenSize() > 0){
                                target = target.child(0);
                                if(target != null && target.hasText()) {
                                    descriptionText = target.outerHtml();
                                }
                            }
                        }
                    }
                }
            }

            Log.d("meta", userId + ":" + userName + ":" + seriesTitle + ":" + tags);
            pMeta.userId = userId;
            pMeta.userName = userName;
            pMeta.title = title;
            pMeta.seriesTitle = seriesTitle;
            pMeta.seriesNo = seriesNo;
            pMeta.seriesId = seriesId;
            pMeta.isReplaceable = isReplaceable;
            pMeta.tags = tags.toString();
            pMeta.description = descriptionText;
            pMeta.setUpdateDate2(updateDateStr);
            Log.d("debug", "meta series:" + pMeta.seriesTitle + ":" + pMeta.seriesNo);

            //【x,xxx文字】
            if (wordsCountEl != null) {
                // Word count: 12,345文字 gives 12345.
                String textCount = StringUtil.getMatchString(wordsCountEl.text(), "([0-9,]+)\\s*文字");
                if (textCount != null) {

                    pMeta.length = Integer.parseInt(textCount.replaceAll(",",""));
                }
            }
            // html_content is set only for pages merged by the WebView paging, whose container
            // carries SET_ID_CONTENT.
            Node h5 = doc2.getElementById(NetworkUtil.SET_ID_CONTENT);
            if(h5 != null) {
                pMeta.html_content = h5.outerHtml();
            }
            return pMeta.userId != null && pMeta.title != null ? pMeta : null;
        }
    }

    /**
     * Returns the first h3 followed by the novel_text element converted by convertPixivJsonText,
     * or null when there is no novel_text element; newlines in the raw markup become <br/> along
     * the way.
     */
    private static String getPreEditPixivHtml(String src) {

        org.jsoup.nodes.Element doc = org.jsoup.Jsoup.parse(src);
        Node el = doc.getElementById("novel_text");
        if (el != null) {
            //h3タグを取り出す
            Elements h3s = doc.getElementsByTag("h3");
            String title = !h3s.isEmpty() ? h3s.first().outerHtml() : "";
            String body = NetworkUtil.convertPixivJsonText(el.outerHtml());
            String html = title + body;
            return html;
        }
        return null;
    }
    //WebViewのクッキーをokhttpと共有する
    private static CookieJar getCookieJar(){
        return new CookieJar() {
            @Override
            public List<Cookie> loadForRequest(HttpUrl url) {
                // Requests carry the WebView's cookies for the URL, so a login made in the WebView
                // also applies to OkHttp. The header is split on commas and semicolons: a=1; b=2
                // gives two cookies, and pieces that Cookie.parse rejects are skipped.
                CookieManager cookieManager = CookieManager.getInstance();

                List<Cookie> cookies = new ArrayList<>();
                String cookieString = cookieManager.getCookie(url.toString());
                if (cookieString != null) {
                    String[] cookieHeaders = cookieString.split("[,;]");
                    for (int i = 0; i < cookieHeaders.length; i++) {
                        Cookie cookie = Cookie.parse(url, cookieHeaders[i].trim());
                        if (cookie != null)
                            cookies.add(cookie);
                    }
                }
                return cookies;
            }

            @Override
            public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
                CookieManager cookieManager = CookieManager.getInstance();
                for (Cookie cookie : cookies) {
                    // Cookies set by OkHttp responses are written back into the WebView store,
                    // keeping both sides in step.
                    cookieManager.setCookie(url.toString(), cookie.toString());
                }
            }
        };
    }
        /**
         * Built once and then reused: 10 s connect and read timeouts, the WebView cookie bridge
         * and the host-rewriting interceptor.
         */
        private static OkHttpClient getOkHttpClient () {
            if (client == null) {
                OkHttpClient.Builder builder = new OkHttpClient.Builder()
                        .connectTimeout(CONNECT_TIMEOUT_FOR_NORMAL_CON, TimeUnit.MILLISECONDS)
                        .readTimeout(CONNECT_TIMEOUT_FOR_NORMAL_CON, TimeUnit.MILLISECONDS)
                        .cookieJar(getCookieJar());
                Log.d("cookieJar", "use it");
                builder.addInterceptor(getSiteStubInterceptor());
                client = builder.build();
            }
            return client;
        }

        /**
         * When the system property novel.site.stub is set (host:port of the stand-in site server,
         * stubs/sitestub), every request goes there over http, the site's name kept in the Host
         * header. Unset, requests pass as they are.
         */
        private static okhttp3.Interceptor getSiteStubInterceptor() {
            // The property is read on every request, so it can change at run time. Only scheme,
            // host and port are rewritten; path and query stay, and the original host moves into
            // the Host header. A value that is not a valid host or host:port makes HttpUrl.get
            // throw.
            return chain -> {
                Request request = chain.request();
                String stub = System.getProperty("novel.site.stub");
                if (stub == null) {
                    return chain.proceed(request);
                }
                HttpUrl to = HttpUrl.get("http://" + stub);
                return chain.proceed(request.newBuilder().header("Host", request.url().host())
                        .url(request.url().newBuilder().scheme("http").host(to.host()).port(to.port()).build()).build());
            };
        }

        /**
         * akatsuki-novels URLs with isForceCert get a new client limited to TLS 1.2; every other
         * URL uses the shared client.
         */
        private static OkHttpClient getFixTlsVersionsClient (String urlStr){

            if (WebNovelApplication.isForceCert && urlStr.contains("www.akatsuki-novels.com")) {
                Log.d("debug", "tls1.2 okhttp fix");
                final ConnectionSpec tlsSpec = new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
                        .tlsVersions(TlsVersion.TLS_1_2)
                        .build();

                // Created anew on each call; it gets the cookie bridge inside the try block but
                // not the interceptor, and keeps OkHttp's default timeouts.
                OkHttpClient.Builder builder = new OkHttpClient.Builder()
                        .retryOnConnectionFailure(true)
                        .connectionSpecs(Collections.singletonList(tlsSpec));
                try {
                    SSLContext sc = SSLContext.getInstance("TLS");
                    TrustManager[] trustManagers = new TrustManager[]{
                            getX509TrustManager()
                    };
                    sc.init(null, trustManagers, new SecureRandom());
                    SSLSocketFactory sf = sc.getSocketFactory();
                    Log.d("debug", "tls?");

                    // for Cookie
                    builder.cookieJar(NetworkUtil.getCookieJar());

                    // The socket factory and the trust manager passed here both come from the
                    // platform default trust store.
                    builder.sslSocketFactory(sf, NetworkUtil.getX509TrustManager());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return builder.build();
            } else {
                return getOkHttpClient();
            }
        }

        /**
         * Called on loadUrl's failure paths, so successCountAfterLastError counts the successes
         * since the most recent failure.
         */
        private static void setLastError(String lastError) {
            NetworkUtil.lastError = lastError;
            successCountAfterLastError = 0;
        }

        private static void setSuccess() {
            successCountAfterLastError++;
        }

        /**
         * Exposes the redirect-following connection for debugging, without AccessLimiter.
         */
        public static InputStream openUrlHttpUrlConnectionDebug(String urlStr, String ua) throws IOException {
            return openUrlHttpUrlConnection(urlStr, ua);
        }

}
