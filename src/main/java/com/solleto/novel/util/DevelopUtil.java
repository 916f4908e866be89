package com.solleto.novel.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Browser;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreSettings;
import com.solleto.novel.BuildConfig;
import com.solleto.novel.PreferenceValues;
import com.solleto.novel.R;
import com.solleto.novel.WebNovelApplication;
import com.solleto.novel.db.Episode;
import com.solleto.novel.db.FetchTarget;
import com.solleto.novel.logic.DialogUtils;
import com.solleto.novel.ui.component.PopupMenuAdapter;

import org.jsoup.nodes.Document;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import javax.net.ssl.SSLException;

/**
 * Device, build, network and debug helpers shared by the whole app. Every member is static.
 */
public class DevelopUtil {
    private static final String TAG = "DevelopUtil";

    /**
     * A page whose author refuses registration carries &lt;meta name="noregist"&gt;. The string
     * and the parsed-document checks look for the same element.
     */
    private static final String NO_REGIST_META = "noregist";
    private static final Pattern NO_REGIST_PATTERN = Pattern.compile(
            "<meta\\s[^>]*name\\s*=\\s*[\"']?" + NO_REGIST_META + "[\"'\\s/>]", Pattern.CASE_INSENSITIVE);

    private static final String PC_MODE_UA = "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0.0.0 Safari/537.36";

    /**
     * Developer builds only; a release build is never a developer.
     */
    public static boolean isDeveloper() {
        return BuildConfig.DEBUG;
    }

    public static boolean isEmulator() {
        return Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.startsWith("unknown")
                || Build.MODEL.contains("google_sdk")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for")
                || Build.MANUFACTURER.contains("Genymotion")
                || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"))
                || "google_sdk".equals(Build.PRODUCT);
    }

    /**
     * Amazon Fire devices.
     */
    public static boolean isKindle() {
        return "Amazon".equalsIgnoreCase(Build.MANUFACTURER);
    }

    // ---- user agents ----

    /**
     * The device's own mobile WebView UA, as saved by WebNovelApplication.
     */
    public static String getMobileModeUA() {
        return WebNovelApplication.getUA();
    }

    public static String getPcModeUA() {
        return PC_MODE_UA;
    }

    // ---- network ----

    public static boolean isConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Thread.sleep without the checked exception. An interrupt ends the wait early and is kept.
     */
    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Pause between two page requests to the same site (アクセス制限回避). syosetu.org limits
     * access hardest, so it gets the longer pause.
     */
    public static void sleepAvoidAccessError(String url) {
        if (url != null && url.contains("syosetu.org")) {
            sleep(2000L);
        } else {
            sleep(1000L);
        }
    }

    /**
     * FLAG_IMMUTABLE is required from API 31 and exists from API 23. The extras of a later
     * intent replace those of an earlier one.
     */
    public static int getPendingIntentFlag() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        }
        return PendingIntent.FLAG_UPDATE_CURRENT;
    }

    /**
     * A WebView cookie value for url, the first whose name matches nameRegex; null if none.
     */
    public static String getCookieValue(String url, String nameRegex) {
        String cookies = android.webkit.CookieManager.getInstance().getCookie(url);
        if (cookies == null) {
            return null;
        }
        for (String cookie : cookies.split(";")) {
            String[] pair = cookie.trim().split("=", 2);
            if (pair.length == 2 && pair[0].matches(nameRegex)) {
                return pair[1];
            }
        }
        return null;
    }

    // ---- paging ----

    /**
     * Page (from 1) that holds item no, with perPage items a page: 1..perPage give 1.
     */
    public static int getPageNo(int no, int perPage) {
        return (no - 1) / perPage + 1;
    }

    /**
     * Page to check when count items are already known: the page holding the last of them, or
     * page 1 when there are none.
     */
    public static int getCheckPage(int count, int perPage) {
        if (count <= 0) {
            return 1;
        }
        return getPageNo(count, perPage);
    }

    /**
     * Cuts list into consecutive pieces of at most size items.
     */
    public static <T> List<List<T>> splitList(List<T> list, int size) {
        List<List<T>> result = new ArrayList<>();
        for (int i = 0; i < list.size(); i += size) {
            result.add(new ArrayList<>(list.subList(i, Math.min(i + size, list.size()))));
        }
        return result;
    }

    // ---- registration refused ----

    public static boolean isNoRegist(String html) {
        return html != null && NO_REGIST_PATTERN.matcher(html).find();
    }

    public static boolean isNoRegist(Document doc) {
        return doc != null && doc.selectFirst("meta[name=" + NO_REGIST_META + "]") != null;
    }

    // ---- debug reports ----

    /**
     * Firestore keeps its disk cache for the main process only.
     */
    public static void setupFirestore(Context context) {
        setupFirestore(context, true);
    }

    /**
     * The app's other processes may not share the main process's disk cache.
     */
    public static void setupFirestoreNotMain(Context context) {
        setupFirestore(context, false);
    }

    private static void setupFirestore(Context context, boolean persistence) {
        try {
            FirebaseFirestore firestore = WebNovelApplication.getFirestore(context);
            FirebaseFirestoreSettings settings = new FirebaseFirestoreSettings.Builder()
                    .setPersistenceEnabled(persistence)
                    .build();
            firestore.setFirestoreSettings(settings);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A new mutable map with the fields every debug report carries; callers add their own.
     */
    public static Map<String, Object> getDebugParamBase(Context context) {
        Map<String, Object> map = new HashMap<>();
        map.put("date", StringUtil.getNowDateYMDHMS());
        map.put("instanceId", WebNovelApplication.getInstanceId());
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            map.put("versionName", info.versionName);
            map.put("versionCode", info.versionCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
        map.put("sdk", Build.VERSION.SDK_INT);
        map.put("maker", Build.MANUFACTURER);
        map.put("model", Build.MODEL);
        return map;
    }

    /**
     * Adds data to the collection path + "/data" + versionCode, as NetworkUtil.sendTestData does.
     * Failures are only logged.
     */
    public static void sendDebugData(Context context, String path, Map<String, Object> data) {
        try {
            FirebaseFirestore firestore = WebNovelApplication.getFirestore(context);
            int ver = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
            firestore.collection(path + "/data" + ver).add(data);
            Log.d(TAG, "debug send " + path);
        } catch (Exception e) {
            Log.d(TAG, "debug send error " + path);
            e.printStackTrace();
        }
    }

    /**
     * The episode and its target, for the "開発者にデータを提供" menu.
     */
    public static void sendEpData(Activity activity, FetchTarget target, Episode ep) {
        boolean sent = NetworkUtil.sendTestData(activity, "epData", ep, target, "");
        Toast.makeText(activity, sent ? "送信しました" : "送信に失敗しました", Toast.LENGTH_SHORT).show();
    }

    /**
     * Each newline becomes "[\n]" with a literal backslash, as NetworkUtil does for its reports.
     */
    public static String convertLineFeedForFirestore(String value) {
        if (value == null) {
            return null;
        }
        return value.replaceAll("\n", "[\\\\n]");
    }

    /**
     * Stored under PREF_ERR_LOG: the time of the run, then the collected errors.
     */
    public static String getErrorLogMessage(String errorLogMsg) {
        return StringUtil.getNowDateYMDHMS() + "\n" + errorLogMsg;
    }

    /**
     * Shows once, then clears, the message reserved for the next screen (a DB conversion's result)
     * and the one kept under PREF_CRASH_REASON_MSG (why the last run failed).
     */
    public static void showReservedMsg(Activity activity, PreferenceValues pv) {
        String reserved = pv.getReservedDialogMsg();
        if (StringUtil.isNotEmpty(reserved)) {
            pv.setReservedDialogMsg(null);
            DialogUtils.alert(activity, "", reserved);
        }
        String msg = pv.getPreferences().getString("PREF_CRASH_REASON_MSG", null);
        if (StringUtil.isNotEmpty(msg)) {
            pv.getPreferences().edit().remove("PREF_CRASH_REASON_MSG").apply();
            DialogUtils.alert(activity, "エラー", msg);
        }
    }

    public static void timeLog(Date start) {
        Log.d("time", (new Date().getTime() - start.getTime()) + "ms");
    }

    /**
     * Stores the number of downloaded episodes, in the DB or in files.
     */
    public static void refreshDownloadCount(Context context, SQLiteDatabase db) {
        long count = Episode.findEpNotFileCount(db) + Episode.findEpWithFileCount(db);
        PreferenceValues.getInstance(context).setDownloadCount(count);
    }

    // ---- exceptions ----

    /**
     * True when the message of e or of one of its causes contains text.
     */
    public static boolean checkExceptionMessage(Throwable e, String text) {
        for (Throwable t = e; t != null; t = t.getCause()) {
            if (t.getMessage() != null && t.getMessage().contains(text)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isDiskFullException(Exception e) {
        return checkExceptionMessage(e, "ENOSPC") || checkExceptionMessage(e, "No space left");
    }

    /**
     * Plain network failures (timeouts, lost connections, DNS, TLS) are not reported.
     */
    public static boolean isSendException(Exception e) {
        return !(e instanceof SocketTimeoutException
                || e instanceof SocketException
                || e instanceof UnknownHostException
                || e instanceof SSLException);
    }

    /**
     * The app that provides the WebView: Chrome on Android 7 to 9, the WebView app otherwise.
     */
    public static String getDependWebViewAppName() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
            return "Chrome";
        }
        return "Android System WebView";
    }

    // ---- screen ----

    /**
     * Applies the activity theme; call before setContentView. Night mode is applied by
     * WebNovelApplication.setNightMode.
     */
    public static void setTheme(PreferenceValues pv, Activity activity) {
        if (pv.isEInkMode()) {
            activity.setTheme(R.style.AppTheme_EInk);
        }
    }

    public static int convertDpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static int getAppDisplayHeight(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.heightPixels;
    }

    public static int getStatusBarSize(Activity activity) {
        int resId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resId > 0) {
            return activity.getResources().getDimensionPixelSize(resId);
        }
        return 0;
    }

    /**
     * May be called off the main thread.
     */
    public static void setVisibilityOnMain(View view, boolean visible) {
        new Handler(Looper.getMainLooper()).post(() -> view.setVisibility(visible ? View.VISIBLE : View.GONE));
    }

    /**
     * The menu hangs from the toolbar at its right edge and may be as tall as the web view.
     */
    public static PopupMenuAdapter.PopupLayout getPopupLayout(Activity activity, View toolbar, View webView) {
        PopupMenuAdapter.PopupLayout pl = new PopupMenuAdapter.PopupLayout();
        pl.width = Math.min(convertDpToPx(activity, 280), webView.getWidth());
        pl.height = webView.getHeight();
        pl.anchor = toolbar;
        pl.offsetX = toolbar.getWidth() - pl.width;
        return pl;
    }

    public static void copyToClipboard(Context context, String label, String text) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        cm.setPrimaryClip(ClipData.newPlainText(label, text));
    }

    public static void openBrowser(Activity activity, String url) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /**
     * referer is the page the link was found on.
     */
    public static void openBrowser(Activity activity, String url, String referer) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        Bundle headers = new Bundle();
        headers.putString("Referer", referer);
        intent.putExtra(Browser.EXTRA_HEADERS, headers);
        activity.startActivity(intent);
    }

    public static void startForegroundService(Context context, Intent intent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    // ---- files ----

    /**
     * Writes text as UTF-8, replacing the file. Failures are only logged.
     */
    public static void writeFile(String path, String text) {
        try (OutputStream out = new FileOutputStream(new File(path))) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The file as UTF-8 text, or "" when it can't be read.
     */
    public static String readFile(String path) {
        try (InputStream in = new FileInputStream(new File(path))) {
            return new String(StringUtil.readAll(in), StandardCharsets.UTF_8);
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }
}
