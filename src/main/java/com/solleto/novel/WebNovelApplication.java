/*
 * Process-wide startup and shared state for the app, built as an Android Application subclass
 * whose static fields and helpers the rest of the app reads. onCreate runs the startup sequence in
 * order: night mode and process detection, Firebase setup, per-process WebView data directories,
 * browser probing, database-mode selection, a scan for corrupt preference files, analytics and
 * crash-report identity, and alarms. Startup ends with ad test IDs, the global cookie handler and
 * user agent, and a background control-data refresh. Several steps depend on earlier ones.
 * appContext, cookieManager, dataFileDir and instanceId are all assigned in onCreate before the
 * helpers that read them run. Ad SDK setup is separate: initMobileAds runs at most once, and its
 * completion callback shows or hides the banner.
 */
package com.solleto.novel;

import androidx.multidex.MultiDex;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Single;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;
import android.util.Xml;
import android.view.View;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatDelegate;

import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.DTBAdNetwork;
import com.amazon.device.ads.DTBAdNetworkInfo;
import com.amazon.device.ads.MRAIDPolicy;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.messaging.FirebaseMessaging;
import com.solleto.novel.ad.BannerManager;
import com.solleto.novel.job.BackgroundUpdateReceiver;
import com.solleto.novel.logic.DialogUtils;
import com.solleto.novel.ui.NovelListActivity;
import com.solleto.novel.util.AdUtils;
import com.solleto.novel.util.ControlDataProvider;
import com.solleto.novel.util.DevelopUtil;
import com.solleto.novel.util.FileUtil;
import com.solleto.novel.util.NotificationHelper;
import com.solleto.novel.util.PreferenceUtils;

import com.google.gson.Gson;

import com.google.gson.reflect.TypeToken;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.lang.ref.WeakReference;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpCookie;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.pubnative.lite.sdk.HyBid;
import net.pubnative.lite.sdk.vpaid.enums.AudioState;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class WebNovelApplication extends Application {

    public static String debugErrMsg = null;
    private static final String TAG = "WebNovelApplication";

    public static Single<List<String>> getNoRegsitUrlList(Context context)
    {
        // The Single emits exactly once. It emits the cached list when there is one. Otherwise it
        // reads the url field of the noRegist/url Firestore document. Any exception thrown while
        // starting the request becomes onError.
        return Single.create(callback -> {
            try {
            // Only a successful read of an existing document fills the cache. When the document is
            // missing, an empty list is emitted without caching, so the next call queries
            // Firestore again.
            if (noRegsitUrlList == null) {
                getFirestore(context).collection("noRegist").document("url").get()
                        .addOnCompleteListener(task -> {
                            // A failed task reaches both listeners. This branch only records the
                            // exception to Crashlytics, and the failure listener below is the one
                            // that emits onError.
                            if (task.isSuccessful()) {
                                DocumentSnapshot document = task.getResult();
                                if (document.exists()) {
                                    Log.d(TAG, "successful get no regist url.");
                                    // The stored value is cast straight to List<String>. It is
                                    // kept in the static cache, so later subscribers get the same
                                    // list object without a network call.
                                    noRegsitUrlList = (List<String>) document.getData().get("url");
                                    callback.onSuccess(noRegsitUrlList);
                                } else {
                                    Log.d(TAG, "No such document");
                                    callback.onSuccess(new ArrayList<>());
                                }
                            } else {
                                Log.d(TAG, "get failed with ", task.getException());
                                FirebaseCrashlytics.getInstance().recordException(task.getException());
                            }
                        })
                        .addOnFailureListener(e -> {
                            e.printStackTrace();
                            callback.onError(e);
                        });
            }
            else {
                callback.onSuccess(noRegsitUrlList);
            }
            } catch (Exception e) {
                callback.onError(e);
            }
        });
    }

    private static String instanceId = null;
    public static String currentFCMToken = null;
    public static Boolean estarLoginCheck = null;

    public static boolean pixivLogined = false;
    /**
     * Updates the in-memory login flag and, when a context is given, the persisted login state and
     * the lost-login message flag. With a null context only the static field changes.
     */
    public static void setPixivLogined(boolean isLogined, Context context)
    {
        Log.d("pixiv", "login checked = " + isLogined);
        pixivLogined = isLogined;
        if (isLogined && context != null)
        {
            PreferenceValues pv = PreferenceValues.getInstance(context);
            if (!pv.isPixivLogined())
            {
                Log.d("pixiv", "pv login set true");
                pv.setPixivLogined(true);
            }
            // A successful login clears any pending lost-login message flag back to 0.
            if (pv.getPixivLoginLostMsgFlg() > 0)
            {
                pv.setPixivLoginLostMsgFlg(0);
            }
        }
        else if (!isLogined && context != null)
        {
            PreferenceValues pv = PreferenceValues.getInstance(context);
            // The message flag is raised to 1 only when a login had been persisted and the flag is
            // still below 2. For example, a stored login with flag 0 plus a false check gives flag
            // 1. A flag already at 2 is left unchanged.
            if (pv.isPixivLogined() && pv.getPixivLoginLostMsgFlg() < 2)
            {
                Log.d("pixiv", "login lost");
                pv.setPixivLoginLostMsgFlg(1);
            }
        }
    }
    public static boolean checkedPixivLogin = false;
    public static boolean isPixivLogined() {
        return pixivLogined;
    }
    public static boolean pixivApiStop = false;
    public static boolean isTestDataSending = true;
    public static boolean backToNovelList = false;
    public static String errorMsgTmp;
    /**
     * A null value means not yet measured. The pixel height is cached for all views until
     * applyListItemHeight clears it.
     */
    private static Integer listItemHeight = null;
    public static int getListItemHeight(View view)
    {
        if (listItemHeight == null)
        {
            // When KEY_LIST_ITEM_THIN is true the smaller book_item_height dimension is used.
            // Otherwise book_item_height_max is used.
            boolean reducePx = PreferenceUtils.getPreferences(view.getContext()).getBoolean("KEY_LIST_ITEM_THIN", false);
            if (reducePx) {
                listItemHeight = view.getResources().getDimensionPixelSize(R.dimen.book_item_height);
            } else {
                listItemHeight = view.getResources().getDimensionPixelSize(R.dimen.book_item_height_max);
            }
        }
        return listItemHeight;
    }
    public static void applyListItemHeight()
    {
        // Clearing the cache makes the next getListItemHeight call read the preference and
        // dimension again, so a changed thin-item setting takes effect.
        listItemHeight = null;
    }

    private static String userAgent = null;
    public static String getUA()
    {
        if (userAgent == null)
        {
            // Until initUA or saveUA assigns userAgent, callers get this fixed default. It is the
            // same string initUA uses when no PREF_UA is stored.
            return "Mozilla/5.0 (Linux; Android 5.0.2; C6833 Build/14.5.A.0.270) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/45.0.2454.99 Mobile Safari/537.36";
        }
        return userAgent;
    }

    public static boolean hasReadDataFileError = false;
    public static boolean isLowerSpaceInDataDir = false;
    public static boolean hasWriteDataFileError = false;

    public static int DB_MODE_DATA_AT_FILE = 1;
    public static int DB_MODE_DATA_AT_DB = 0;
    /**
     * Holds the Firestore instance weakly. getFirestore asks FirebaseFirestore.getInstance again
     * whenever the reference has been cleared.
     */
    private static WeakReference<FirebaseFirestore> firestore = new WeakReference<>(null);
    /**
     * Either DB_MODE_DATA_AT_FILE or DB_MODE_DATA_AT_DB. It is set by initDbMode or setDbMode and
     * read by isDbWithFile and the Crashlytics keys.
     */
    private static int dbMode;
    /**
     * Directory for file-mode data. It falls back to the internal files directory when no stored
     * path exists. checkSdCardLost needs it to be non-null.
     */
    public static String dataFileDir;
    private static CookieManager cookieManager;
    /**
     * Recomputed by setCrashlyticsDataUserSetting whenever dataFileDir is set. It is true when the
     * data directory lies inside the app's files directory.
     */
    public static boolean epDirIsInner = true;
    public static boolean initializedAdMob = false;
    public static boolean isChangedFetchTargetData = false;

    public static String debugLog = "";
    public static boolean canShowAdfuri(Context context)
    {
        // Returns true for any non-developer build. A developer build returns true only when the
        // adfurikun_test manifest flag is set.
        return !com.solleto.novel.util.DevelopUtil.isDeveloper() || isAdfuriTest(context);
    }

    public static boolean noWebView = false;
    public static boolean isForceCert = false;
    public void checkBrowserApp()
    {
        // Probes three packages in turn and records each version as a Crashlytics custom key, or
        // "none" when the package is absent.
        PackageManager pm = getPackageManager();
        FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
        boolean hasGoogleWebView = false;
        try {
            {
                PackageInfo info = pm.getPackageInfo("com.android.chrome", PackageManager.GET_META_DATA);
                Log.i("inschk", "com.android.chrome" + " : " + info.versionName + ":" + info.versionCode);
                crashlytics.setCustomKey("com.android.chrome", info.versionName + ":" + info.versionCode);

                chromeVer = info.versionName + ":" + info.versionCode;
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.d("inschk", "com.android.chrome" + " : none");
            crashlytics.setCustomKey("com.android.chrome", "none");
        }
        try {
            {
                PackageInfo info = pm.getPackageInfo("com.google.android.webview", PackageManager.GET_META_DATA);
                Log.i("inschk", "com.google.android.webview" + " : " + info.versionName + ":" + info.versionCode);
                crashlytics.setCustomKey("com.google.android.webview", info.versionName + ":" + info.versionCode);

                webviewVer = info.versionName + ":" + info.versionCode;
                hasGoogleWebView = true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.d("inschk", "com.google.android.webview" + " : none");
            crashlytics.setCustomKey("com.google.android.webview", "none");
        }
        try {
            {
                PackageInfo info = pm.getPackageInfo("com.android.webview", PackageManager.GET_META_DATA);
                Log.i("inschk", "com.android.webview" + " : " + info.versionName + ":" + info.versionCode);
                crashlytics.setCustomKey("com.android.webview", info.versionName + ":" + info.versionCode);

                // If both WebView packages are installed, this second probe overwrites webviewVer.
                // The browser package alone never sets hasGoogleWebView.
                webviewVer = info.versionName + ":" + info.versionCode;
                hasGoogleWebView = true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.d("inschk", "com.android.webview" + " : none");
            crashlytics.setCustomKey("com.android.webview", "none");
        }
        // noWebView is raised only when neither WebView package exists and the running platform
        // needs one according to needWebViewSDK.
        if (!hasGoogleWebView && needWebViewSDK())
        {
            Log.d("inschk", "WebViewが必要だが見つからない");
            noWebView = true;
        }
        else {
            noWebView = false;
        }
    }
    public static boolean needWebViewSDK()
    {
        // Kindle devices, as reported by DevelopUtil, never require the WebView package.
        if (com.solleto.novel.util.DevelopUtil.isKindle()){
            return false;
        }
        int ver = Build.VERSION.SDK_INT;
        // A WebView package is needed on SDK 23 and below or SDK 29 and above. For example, SDK 26
        // returns false and SDK 30 returns true.
        return (ver <= 23 || ver >= 29);
    }

    public static String webviewVer;
    public static String chromeVer;

    /**
     * Starts as false. checkTestDevice sets it from the ad request's test-device check, and
     * checkTestId can then force it to true.
     */
    private static boolean isDebug;
    public static boolean isDebug()
    {
        return isDebug;
    }
    public static void checkTestDevice(Context context)
    {
        try {

            // The ad request's own test-device check runs first, and checkTestId can only upgrade
            // the result to true, never reset it. Any failure is logged to Crashlytics and leaves
            // the previous value.
            isDebug = AdUtils.getAdRequest(false).isTestDevice(context);
            checkTestId();

            Log.d("test", "isDebug=" + isDebug);

        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }
    private static void checkTestId()
    {
        // Compares instanceId against fixed IDs. It matches nothing until onCreate has copied the
        // instance ID from preferences.
        if ("c37d0d8b-4e59-4d19-8dbb-03e7b9225f33".equals(instanceId))
        {
            isDebug = true;
        }
        else if ("8c9333c3-4990-4fb7-9d43-00899da2943a".equals(instanceId))
        {
            isDebug = true;
        }
        else if ("72423b78-2158-4e03-9975-e2fefd6c961a".equals(instanceId))
        {
            isDebug = true;
        }
    }


    /**
     * Null until the first isAdfuriTest call reads the manifest meta-data. After that the boolean
     * is cached for the process.
     */
    private static Boolean adfuriTestMode = null;
    public static boolean isAdfuriTest(Context context)
    {
        if (adfuriTestMode == null) {
            try {
                // Bundle.getBoolean returns false when the adfurikun_test key is absent from the
                // application's meta-data.
                adfuriTestMode = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData.getBoolean("adfurikun_test");
                Log.d("TestMode", "adfurikun_test  " + adfuriTestMode);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return adfuriTestMode;
    }
    public static void loadCookie(Context context) {
        // Restores cookies persisted by saveCookie into cookieManager. cookieManager must already
        // exist, which onCreate ensures before calling this.
        String cookieSJson = PreferenceValues.getInstance(context).getCookieJson();
        if (cookieSJson == null || cookieSJson.length() == 0) {
            Log.d("DEBUG", "cookie NONE");
        } else {
            Log.d("DEBUG", "cookie load");
            Gson converter = new Gson();
            // The stored JSON has the shape domain → (cookie name → value), matching what
            // saveCookie writes.
            java.lang.reflect.Type cookieMapType = new TypeToken<Map<String, Map<String, String>>>(){}.getType();
            Map<String, Map<String, String>> cookieMap = (Map<String, Map<String, String>>) converter.fromJson(cookieSJson, cookieMapType);
            boolean debug = com.solleto.novel.util.DevelopUtil.isDeveloper();
            for (String domain: cookieMap.keySet()) {
                Map<String, String> hash = cookieMap.get(domain);
                for (String key: hash.keySet()) {
                    String value = hash.get(key);
                    // Only name and value are persisted. Each cookie is rebuilt with path "/" and
                    // version 0, and its domain is reused as the store URI.
                    HttpCookie cookie = new HttpCookie(key, value);
                    cookie.setDomain(domain);
                    cookie.setPath("/");

                    cookie.setVersion(0);
                    if (debug) Log.d("dumpcookie9L", key + " /  " + domain + " / " + value);
                    cookieManager.getCookieStore().add(URI.create(domain), cookie);
                }
            }
        }
    }
    public static void saveCookie(Context context)
    {
        // Groups every cookie in the store by domain and keeps only name and value. Two cookies
        // with the same name and domain collapse into one, and the last one seen wins.
        Map<String, Map<String, String>> cookieMap = new HashMap<>();
        Map<String, String> cookies = new HashMap<>();
        for (HttpCookie cookie: getCookieManager().getCookieStore().getCookies())
        {
            String domain = cookie.getDomain();
            // Reuses the existing map for a domain so cookies from the same domain accumulate in
            // one inner map.
            if (cookieMap.containsKey(domain))
            {
                cookies = cookieMap.get(domain);
            }
            else
            {
                cookies = new HashMap<>();
            }
            cookies.put(cookie.getName(), cookie.getValue());
            cookieMap.put(domain, cookies);
        }
        Gson converter = new Gson();
        String json = converter.toJson(cookieMap);

        PreferenceValues preferenceValues = PreferenceValues.getInstance(context);
        // saveAll is called right after setting the JSON so the cookie snapshot is written out
        // together with the other preference values.
        preferenceValues.setCookieJson(json);
        preferenceValues.saveAll();
        // A cookie save also clears the pixivApiStop flag.
        pixivApiStop = false;
        Log.d("DEBUG", "cookie save");
    }

    public static CookieManager getCookieManager() {
        // Created lazily for callers that run before onCreate. onCreate itself replaces the field
        // with a new CookieManager regardless.
        if (cookieManager == null)
        {
            cookieManager = new CookieManager();
        }
        return cookieManager;
    }


    private static FirebaseAnalytics firebase;
    public static void applyOptOut(Context context)
    {
        // Analytics collection defaults to on when enableGoogleAnalytics has never been set.
        boolean isEnable = PreferenceUtils.getPreferences(context).getBoolean("enableGoogleAnalytics", true);
        Log.d("OptOut", "isEnable=" + isEnable);
        FirebaseAnalytics.getInstance(context).setAnalyticsCollectionEnabled(isEnable);
    }
    public static FirebaseAnalytics getFirebase(Context context) {
        // Only the first call applies the opt-out setting. Later calls return the cached instance,
        // so a changed preference needs a direct applyOptOut call.
        if (firebase == null) {
            firebase = FirebaseAnalytics.getInstance(context);
            applyOptOut(context);
        }
        return firebase;
    }
    public static FirebaseFirestore getFirestore(Context context) {
        FirebaseFirestore result = firestore.get();
        if (result == null) {
            result = FirebaseFirestore.getInstance();
            firestore = new WeakReference<>(result);
        }
        return result;
    }

    private static List<String> noRegsitUrlList;


    public static void setNightMode(PreferenceValues pv)
    {
        // Any theme other than DARK maps to MODE_NIGHT_NO.
        if (pv.getTheme() == PreferenceValues.Theme.DARK) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        }
        else {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        }
    }
    public static PreferenceValues.Theme getNowTheme() {
        // Any mode other than MODE_NIGHT_YES, including follow-system, is reported as LIGHT.
        if (AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES) {
            return PreferenceValues.Theme.DARK;
        }
        return PreferenceValues.Theme.LIGHT;
    }
    /**
     * Assigned first thing in onCreate. The static DB-check-mode toggles depend on it and fail on
     * a null context before then.
     */
    private static Context appContext;
    public static void enableDbCheckMode() {
        Log.d("WebNovelApplication", "enableDbCheckMode");
        // Uses commit rather than apply so the flag is on disk before the method returns.
        PreferenceUtils.getPreferences(appContext).edit().putBoolean(PreferenceValues.KEY_DB_CHECK_MODE, true).commit();
    }
    public static void disableDbCheckMode() {
        PreferenceUtils.getPreferences(appContext).edit().putBoolean(PreferenceValues.KEY_DB_CHECK_MODE, false).commit();
    }

    public static boolean startInitializeAdMob = false;
    public static void initMobileAds(final Context context, final PreferenceValues pv, final BannerManager adManager, Application app) {
        // The flag is set before the SDK finishes initializing, so any later call, even during
        // initialization, returns at once. Only the first caller's pv and adManager are used.
        if (startInitializeAdMob) return;
        startInitializeAdMob = true;
        Log.d("MobileAds", "init start");

        // Initialize the Mobile Ads SDK.
        MobileAds.initialize(context, initializationStatus -> {
            Log.d("MobileAds", "init finish");
            Log.d("init", "HyBid " + HyBid.isInitialized());
            Log.d("init", "APS " + AdRegistration.isInitialized());
            // Runs after MobileAds initialization completes. It marks ads as initialized,
            // evaluates test-device status, switches partner SDKs to test mode for developers,
            // logs each adapter state, and then shows or hides the banner.
            initializedAdMob = true;
            WebNovelApplication.checkTestDevice(context);
            if (com.solleto.novel.util.DevelopUtil.isDeveloper()) {
                Log.d("TestMode", "Amazon APS test mode on");
                AdRegistration.enableTesting(true);
                Log.d("test", "PubNative test mode on");
                HyBid.setTestMode(true);
            }
            Map<String, AdapterStatus> statusMap = initializationStatus.getAdapterStatusMap();
            for (String adapterClass : statusMap.keySet()) {
                AdapterStatus status = statusMap.get(adapterClass);
                Log.d("MobileAds", adapterClass + " : " + status.getInitializationState());
            }
            // When ads are enabled, the banner is resumed. A reward video is preloaded only if a
            // reward log exists and the list screen's rewardManager has been created. Otherwise
            // the banner is hidden.
            if (pv.isShowAd() == true) {
                adManager.resume();
                if (pv.hasRewardLog()) {
                    if (NovelListActivity.rewardManager != null) {
                        Log.d("reward", "pre load reward.");
                        NovelListActivity.rewardManager.prepareAdVideo(false, true);
                    }
                }
            } else {
                adManager.hide();
            }
        });

        // The partner SDK setup below runs as soon as initialization has been requested, without
        // waiting for the MobileAds callback.
        AdUtils.OnStartApp();

        // Registers the Amazon app ID, declares AdMob as the mediating network, allows MRAID 1.0
        // to 3.0, and sets a custom MRAID policy.
        AdRegistration.getInstance(Constants.AMAZON_APS_APP_ID, context);
        AdRegistration.setAdNetworkInfo(new DTBAdNetworkInfo(DTBAdNetwork.ADMOB));
        AdRegistration.setMRAIDSupportedVersions(new String[] {"1.0", "2.0", "3.0"});
        AdRegistration.setMRAIDPolicy(MRAIDPolicy.CUSTOM);

        Log.d("amazon", "init ? " + AdRegistration.isInitialized());

        // HyBid is initialized with location tracking and location updates disabled and video
        // audio muted.
        HyBid.initialize(Constants.PUBNATIVE_APP_KEY, app);
        HyBid.setLocationTrackingEnabled(false);
        HyBid.setLocationUpdatesEnabled(false);
        HyBid.setVideoAudioStatus(AudioState.MUTED);
    }

    public static void initCrashlytics(Context context) {
        FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
        crashlytics.setCrashlyticsCollectionEnabled(true);
    }

    public static void initDbMode(Context context, PreferenceValues pv) {
        SharedPreferences pref = pv.getPreferences();
        // A stored mode of -1 means no mode has been chosen yet, so one is picked from the
        // previous install version code.
        if (pv.getDbMode() == -1) {
            int prevVer = pref.getInt("INSTALL_VER_CODE", -1);
            // Only an upgrade from a build below 543 keeps data in the database. For example, a
            // previous version of 500 selects DB mode. A version of 600, or no recorded version
            // (-1), selects file mode.
            if (prevVer != -1 && prevVer < 543) {
                setDbMode(context, WebNovelApplication.DB_MODE_DATA_AT_DB, pv);
            } else {
                setDbMode(context, WebNovelApplication.DB_MODE_DATA_AT_FILE, pv);
            }
        } else {
            // An already chosen mode is only loaded here, not written back. A missing directory
            // falls back to internal storage for this run without being persisted.
            dbMode = pv.getDbMode();
            dataFileDir = pv.getDataFileDir();
            if (dataFileDir == null) {
                dataFileDir = FileUtil.getInternalFileDir(context).getPath();
            }
            if (isDbWithFile()) {
                Log.d("file", "DBモードをファイルに設定");
            } else {
                Log.d("file", "DBモードをDBに設定");
            }
        }
    }

    public static boolean isDbWithFile() {
        return dbMode == DB_MODE_DATA_AT_FILE;
    }

    public static void setDbMode(Context context, int mode, PreferenceValues pv)
    {
        // Persists the mode and records it as a Crashlytics key. In file mode it also ensures
        // dataFileDir is set, storing the internal directory when no path was saved. DB mode
        // leaves dataFileDir unchanged.
        dbMode = mode;
        FirebaseCrashlytics.getInstance().setCustomKey("db_mode", dbMode);
        pv.setDbMode(dbMode);
        if (isDbWithFile()) {
            Log.d("file", "DBモードをファイルに設定");
            String pathExternalData = pv.getDataFileDir();
            if (pathExternalData == null) {
                dataFileDir = FileUtil.getInternalFileDir(context).getPath();
                pv.setDataFileDir(dataFileDir);
            } else {
                dataFileDir = pathExternalData;
            }
        } else {
            Log.d("file", "DBモードをDBに設定");
        }
    }

    public static void checkSdCardLost(final Activity activity) {
        // Acts only when FileUtil reports the data location missing. Users who chose to continue
        // earlier are never asked again.
        if (FileUtil.checkSdCardLost() == false) {
            PreferenceValues pv = PreferenceValues.getInstance(activity);
            if (pv.getIgnoreNotFoundDataDir()) return;
            // dataFileDir must already be set by initDbMode, since new File(null) throws. The
            // parent path is shown, with a placeholder when there is none.
            File parent = new File(dataFileDir).getParentFile();
            String parentPath = parent != null ? parent.getPath() : "不明";
            Log.d("file", "EPファイル格納先が存在しない");
            String defaultMessage =
                    "本文データの保存先が見つかりません。\n" +
                            "\n保存先 = " + parentPath +
                            "\n※機種によりますが保存先が/storage/から始まるパスの場合はSDカードの可能性が高いです" +
                            "\n\n保存先をSDカードに変更している場合はSDカードが接続されていない、又は、別のSDカードが接続されている事が原因の可能性があります。\n" +
                            "その場合、保存に使用していたSDカードを接続して「再確認」ボタンを押してください。\n" +
                            "アプリを閉じる場合は「終了」ボタンを押してください。\n" +
                            "このまま使用する場合は「このまま使用する」ボタンを押してください。" +
                            "ただし、ダウンロード済み本文データにアクセス出来ない場合、閲覧時に再ダウンロードが発生する可能性があります。(非推奨)";
            // The re-check button calls this method again, so the dialog reappears until the
            // storage is found or the user picks another button. Exit finishes the activity.
            // Continue sets the ignore flag.
            DialogUtils.alert(activity, "", defaultMessage, "再確認", (dialog, which) -> checkSdCardLost(activity), "終了", (dialog, which) -> {
                activity.finish();
            }, "このまま使用する", (dialog, which) -> pv.setIgnoreNotFoundDataDir(true));
        }
    }

    public static boolean checkSdCardLostForJob() {
        // Same storage check without any UI. It returns false when the data location is missing
        // and true otherwise.
        if (FileUtil.checkSdCardLost() == false) {
            Log.d("file", "EPファイル格納先が存在しない");
            return false;
        }
        return true;
    }


    public static String getInstanceId() {
        return instanceId;
    }

    @Override
    public void onCreate()
    {
        // The static context is stored before anything else, and night mode is applied before
        // super.onCreate so the first activity starts with the right theme.
        appContext = getApplicationContext();
        PreferenceValues pv = PreferenceValues.getInstance(this);
        setNightMode(pv);
        isEInkMode = pv.isEInkMode();

        Log.d("debug", "WebNovelApplication - onCreate");
        super.onCreate();

        // 現在のプロセス名を取得
        String currentProcessName = getProcessName(this);
        String packageName = getPackageName();

        // Android 9(Pie)以降の場合は、WebViewがプロセス単位で分離されているので制御
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // From Android 9 a WebView data directory cannot be shared between processes. Any
            // process other than the main one gets its own suffix. Failures are recorded with the
            // process name and startup continues.
            try {
                // PackageNameとProcessNameがイコールでない場合
                if (!packageName.equals(currentProcessName)) {
                    // Diff data directory
                    WebView.setDataDirectorySuffix(currentProcessName);
                }

                Log.d("debug", "★processName " + currentProcessName);
            } catch (Exception e) {
                FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
                crashlytics.setCustomKey("processName", currentProcessName);
                crashlytics.recordException(e);
                e.printStackTrace();
            }
        }

        // Firebase must be initialized before getFirebase and the Firestore setup that follows.
        FirebaseApp.initializeApp(getApplicationContext()); // firebase利用前に初期化する必要あり.
        getFirebase(getApplicationContext());

        // Only the main process, whose name equals the package name, gets the main Firestore setup
        // and FCM token fetch. A null process name takes the other branch.
        if (currentProcessName != null && currentProcessName.equals(packageName)) {
            com.solleto.novel.util.DevelopUtil.setupFirestore(this);
            Log.d(TAG, "setup firestore(main) : " + currentProcessName + " : " + packageName);
            setupFirestoreMessaging();
        }
        else
        {
            com.solleto.novel.util.DevelopUtil.setupFirestoreNotMain(this);
            Log.d(TAG, "setup firestore(other) : " + currentProcessName + " : " + packageName);
        }

        NotificationHelper.createChannel(this);

        checkBrowserApp();

        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

        // A fresh CookieManager is created here and later configured and filled at the end of
        // onCreate.
        cookieManager = new CookieManager();

        initCrashlytics(this);
        // initDbMode must run before setCrashlyticsDataUserSetting, which reads dbMode and
        // dataFileDir.
        initDbMode(this, pv);

        // 破損した設定ファイルを検出する
        try {
            // Scans the app's shared_prefs directory for files whose name contains pref.xml and
            // test-parses each one to detect corrupt preference files. Any exception in the scan
            // is recorded and startup continues.
            ApplicationInfo app;
                app = getPackageManager().getApplicationInfo(getPackageName(), 0);
            File destDir = new File(app.dataDir + File.separator + "shared_prefs" + File.separator);
            if (destDir.isDirectory()) {
                String[] files = destDir.list();
                for (String str: files) {
                    File item = new File(destDir, str);
                    if (item.getName().contains("pref.xml"))
                    {
                        String xmlData = "";
                        // The raw text is read separately, so it can be attached to the debug
                        // report if parsing fails. A read failure leaves it empty.
                        try {
                            StringBuilder sb = new StringBuilder();
                            BufferedReader br = new BufferedReader(new FileReader(item));
                            try {
                                String line = br.readLine();

                                while (line != null) {
                                    sb.append(line + System.getProperty("line.separator"));
                                    line = br.readLine();
                                }
                            } finally {
                                br.close();
                            }
                            xmlData = sb.toString();
                        }catch (Exception e){

                        }

                        XmlPullParser parser = Xml.newPullParser();

                        try (FileInputStream fileInput = new FileInputStream(item)) {

                            //reading the XML file.
                            parser.setInput(fileInput, "UTF-8");
                            int eventType = parser.getEventType();
                            // The whole document is walked, including the text of each name tag,
                            // only to find out whether an XmlPullParserException is thrown.
                            while (eventType != XmlPullParser.END_DOCUMENT) {
                                if (eventType == XmlPullParser.START_TAG && parser.getName().equals("name")) {
                                    parser.nextText();
                                }
                                eventType = parser.next();
                            }
                        } catch (XmlPullParserException e) {
                            e.printStackTrace();
                            boolean isDeleted = false;
                            // The corrupt file is deleted only when both the build brand and model
                            // strings match. Everywhere else it is left in place and only
                            // reported.
                            if (android.os.Build.BRAND.contains("KYOCERA") && android.os.Build.MODEL.contains("DIGNO")) {
                                try {
                                    item.delete();
                                    isDeleted = true;
                                    Log.d("pref", "★pref.xml削除した2");
                                } catch (Exception ee) {
                                }
                            }
                            // The report carries the base debug parameters, the file text and
                            // whether the file was deleted.
                            Map<String, Object> debugAdditionalData;
                            debugAdditionalData = com.solleto.novel.util.DevelopUtil.getDebugParamBase(this);
                            debugAdditionalData.put("desc", "設定ファイル破損？");
                            debugAdditionalData.put("pref.xml", xmlData);
                            debugAdditionalData.put("deleted", isDeleted);
                            com.solleto.novel.util.DevelopUtil.sendDebugData(this, "debug/prefInvalid1", debugAdditionalData);
                        }
                    }
                }
            }
        }catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.d("debug", "★pref.xml削除 失敗");
        }

        // The same preference instance ID becomes the analytics user ID, the Crashlytics user ID
        // and the static instanceId.
        firebase.setUserId(pv.getInstanceId());
        FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();

        crashlytics.setUserId(pv.getInstanceId());
        // instanceId has to be set here, before checkTestId runs below, otherwise the fixed-ID
        // comparison cannot match.
        instanceId = pv.getInstanceId();

        setCrashlyticsDataUserSetting(this, pv, crashlytics);
        if (BuildConfig.DEBUG == false)
        {
            Log.e("test", "BuildConfig.DEBUG = false");
        }
        // Schedules every background update alarm through BackgroundUpdateReceiver.
        BackgroundUpdateReceiver.startAlarmAll(getApplicationContext());

        String deviceId = Constants.TEST_DEVICE_IDS;
        // TEST_DEVICE_IDS is a comma-separated list. For example, "a,b" gives the two IDs a and b.
        List<String> testDeviceIds = new ArrayList<>(Arrays.asList(deviceId.split(",")));
        RequestConfiguration configuration =
                new RequestConfiguration.Builder().setTestDeviceIds(testDeviceIds).build();
        MobileAds.setRequestConfiguration(configuration);
        checkTestId();

        CookieManager cm = getCookieManager();
        // Accepts all cookies and installs this manager as the JVM-wide default handler. Stored
        // cookies are then loaded into it, which is why it must exist before loadCookie.
        cm.setCookiePolicy(CookiePolicy.ACCEPT_ALL);
        CookieHandler.setDefault(cm);
        WebNovelApplication.loadCookie(WebNovelApplication.this);
        initUA();
        pv.applyEnableWebViewDlTimeoutLong();

        isForceCert = pv.getForceCert();

        WebNovelApplication application = WebNovelApplication.this;
        // Forces a control-data refresh on an IO thread. Completion is observed on the main thread
        // and nothing is done with it.
        Completable.fromAction(() -> ControlDataProvider.getInstance(application).forceUpdate(application))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> {});
    }

    public static boolean isEInkMode = false;
    private void initUA() {
        SharedPreferences pref = PreferenceUtils.getPreferences(WebNovelApplication.this);
        // Falls back to the same fixed default as getUA when PREF_UA has never been saved.
        String uaString = pref.getString("PREF_UA", "Mozilla/5.0 (Linux; Android 5.0.2; C6833 Build/14.5.A.0.270) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/45.0.2454.99 Mobile Safari/537.36");
        userAgent = uaString;
        Log.d("debug", "UA=" + uaString);
    }
    public static void saveUA(String ua, Context context) {
        Log.d("debug", "UA=" + ua);
        SharedPreferences pref = PreferenceUtils.getPreferences(context);
        String uaPref = pref.getString("PREF_UA", null);
        // Writes asynchronously and updates the in-memory value only when the user agent differs
        // from the stored one.
        if (!ua.equals(uaPref)) {
            pref.edit().putString("PREF_UA", ua).apply();
            userAgent = ua;
        }
    }
    public static void setCrashlyticsDataUserSetting(Context context, PreferenceValues pv, FirebaseCrashlytics crashlytics)
    {
        // Records user settings as Crashlytics keys and refreshes epDirIsInner from the current
        // dataFileDir.
        crashlytics.setCustomKey("enable_double_task", pv.getEnableDoubleTask());
        crashlytics.setCustomKey("db_mode", dbMode);
        if (dataFileDir != null)
        {
            // Uses a substring test. A dataFileDir that contains the files directory path, such as
            // a subfolder of it, counts as inner storage.
            boolean isInner = dataFileDir.contains(context.getFilesDir().getPath());
            crashlytics.setCustomKey("db_isInner", isInner);
            Log.d("file", "isInner=" + isInner);
            epDirIsInner = isInner;
        }
        crashlytics.setCustomKey("db_conv_sts", pv.getDbConvertStatus());
    }


    /**
     * Finds this process by matching its pid in the running-process list. It returns null for a
     * null context, a null list or no match.
     */
    private String getProcessName(Context context) {
        // プロセスIDを元にプロセス名を取得
        if (context == null) {
            return null;
        }

        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningAppList = manager.getRunningAppProcesses();

        if (runningAppList != null) {
            for (ActivityManager.RunningAppProcessInfo processInfo : runningAppList) {
                if (processInfo.pid == android.os.Process.myPid()) {
                    return processInfo.processName;
                }
            }
        }

        return null;
    }


    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);

        // MultiDex must be installed right after the base context is attached, before any classes
        // from secondary dex files are loaded.
        MultiDex.install(this);
    }

    private void setupFirestoreMessaging() {
        // Fetches the FCM registration token asynchronously. On success it is stored in
        // currentFCMToken. On failure a warning is logged and the field keeps its previous value.
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(Task<String> task) {
                        if (!task.isSuccessful()) {
                            Log.w(TAG, "Fetching FCM registration token failed", task.getException());
                            return;
                        }

                        // Get new FCM registration token
                        currentFCMToken = task.getResult();

                        Log.d(TAG, "messaging token : " + currentFCMToken);
                    }
                });
    }
}
