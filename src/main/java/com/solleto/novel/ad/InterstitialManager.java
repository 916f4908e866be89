/*
 * Loads and shows one full-screen interstitial ad through the Google Mobile Ads SDK, picking the
 * plain path or the Amazon-labelled path from the static adPtn when the manager is built. tryLoad
 * sets loadStatus to LOADING and calls load, which dispatches on priority.get(cursor). The load
 * callbacks either call adLoaded, or advance cursor and call load again, and finish returns the
 * manager to idle. tryShow mutes sound, shows the held ad and resets state; dismissal or a show
 * failure unmutes. A shared-preferences counter decides when loading is wanted, and a second click
 * on one ad switches later loads to a restricted ad unit.
 */
package com.solleto.novel.ad;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.amazon.device.ads.DTBAdUtil;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.solleto.novel.Constants;
import com.solleto.novel.PreferenceValues;
import com.solleto.novel.WebNovelApplication;
import com.solleto.novel.util.AdUtils;
import com.solleto.novel.util.DevelopUtil;
import com.solleto.novel.util.PreferenceUtils;

import java.util.ArrayList;
import java.util.List;

public class InterstitialManager {
    private final static String TAG = "InterstitialManager";
    /**
     * Read only in the constructor, so a change affects managers built afterwards. After the int
     * cast, 1 selects AMAZON and any other value, including the default 0, selects ADMOB.
     */
    public static long adPtn = 0;
    /**
     * Static, so it outlives a single manager. It is set from the ad's response info when an ad is
     * shown, and adClicked reads it, so it may hold the adapter of an ad shown by another
     * instance.
     */
    public static String lastDisplayedAdAdapter = null;

    public enum AdType
    {
        ADMOB, AMAZON, MAIO, ADFURI
    }

    // インターシャル広告全体の状況
    public static boolean failedFlag = false;

    /**
     * Only STATUS_NONE lets tryLoad start a load. tryLoad sets LOADING, adLoaded sets LOADED, and
     * finish puts it back to NONE.
     */
    public int loadStatus = STATUS_NONE;
    public final static int STATUS_NONE = 0;
    public final static int STATUS_LOADING = 1;
    public final static int STATUS_LOADED = 2;

    private boolean isLoaded = false;
    private View adView;
    private InterstitialAd admobAd;

    /**
     * When true, getAdmobKey picks the restricted unit. It starts from the constructor argument,
     * and adClicked turns it on and also persists it.
     */
    public boolean limitAdSrc = false;


    /**
     * Index into priority of the source being tried. A failed load advances it, and finish resets
     * it to 0. showAd reads it, so it must still point at the source that loaded.
     */
    private int cursor;
    /**
     * Reset in adLoaded, so the double-click rule counts clicks on one loaded ad only.
     */
    private int clickCount = 0;

    private Activity activity;

    private List<AdType> priority;

    public InterstitialManager(Activity activity, boolean _pref_limit_ad) {
        this.activity = activity;

        priority = new ArrayList();

        // Exactly one source is added. A failed load therefore moves cursor to 1, which ends the
        // chain in load.
        if( (int)adPtn != 1)
        {
            Log.d(TAG, "ptn ADMOB");
            priority.add(AdType.ADMOB);
        }
        else
        {
            Log.d(TAG, "ptn AMAZON");
            priority.add(AdType.AMAZON);
        }

        cursor = 0;

        this.limitAdSrc = _pref_limit_ad;
    }

    public void onCreate()
    {
    }
    public void onStart()
    {

    }
    public void onResume()
    {

    }
    public void onPause()
    {

    }
    public void onStop()
    {
    }
    public void onDestroy()
    {

    }


    /**
     * The developer check runs last, so the test unit wins over the restricted one. For example,
     * limitAdSrc true on a developer device still yields ADMOB_INTER_TEST.
     */
    private String getAdmobKey()
    {
        String ret = Constants.ADMOB_INTER;

        if (limitAdSrc) {
            Log.d(TAG, "制限用");
            ret = Constants.ADMOB_INTER_LIMITED;
        }

        if (DevelopUtil.isDeveloper()) {
            Log.d(TAG, "テスト用");
            ret = Constants.ADMOB_INTER_TEST;
        }
        return ret;
    }

    private static int count = 0;
    private final static int INT_AD_DISPLAY_CNT = 5;

    public static final String INT_AD_CNT = "INT_AD_CNT";

    /**
     * Reads, increments and writes back through apply(), which persists asynchronously. The count
     * lives in preferences, so it survives restarts and is shared by every instance using the same
     * preferences.
     */
    public void countUp()
    {
        SharedPreferences preferences = PreferenceUtils.getPreferences(activity);
        int cnt = preferences.getInt(INT_AD_CNT, 0) + 1;
        preferences.edit().putInt(INT_AD_CNT, cnt).apply();

        Log.d(TAG, "countUp to " + cnt );
    }

    /**
     * True once the stored count reaches INT_AD_DISPLAY_CNT - 1, which is 4. A stored 3 gives
     * false; after one countUp it is 4 and gives true. Only countReset lowers the count again.
     */
    public boolean needLoad() {
        SharedPreferences preferences = PreferenceUtils.getPreferences(activity);
        int cnt = preferences.getInt(INT_AD_CNT, 0);
        Log.d(TAG, "try cnt=" + cnt + "" );

        boolean dev = DevelopUtil.isDeveloper();
        return (cnt >= INT_AD_DISPLAY_CNT - 1);
    }

    /**
     * Static so callers can reset without an instance. Besides zeroing the counter, it clears the
     * failure flags of this manager and two others.
     */
    public static void countReset(Context context) {
        Log.d(TAG, "countReset " );
        SharedPreferences preferences = PreferenceUtils.getPreferences(context);
        preferences.edit().putInt(INT_AD_CNT, 0).apply();

        // インターの失敗判定も解除
        RewardInterstitialManager.failedFlag = false;
        RewardManager.failedFlag = false;
        failedFlag = false;
    }

    private boolean isLoaded()
    {
        return isLoaded;
    }

    /**
     * Entered from tryLoad and from each failed load. When cursor is past the end, finish must
     * run, or loadStatus would stay LOADING and block every later tryLoad.
     */
    private void load() {
        if (cursor >= priority.size()) {
            Log.d(TAG, "どれも表示できず");
            finish();
            return;
        }

        // Cleared before the new request, so canShow stays false until a load callback succeeds.
        isLoaded = false;

        AdType type = priority.get(cursor);
        Log.d(TAG, "ロード " + type.name());

            switch (type) {
                case ADMOB:
                    showAdmob();
                    break;
                case AMAZON:
                    showAmazon();
                    break;
            }
    }

    /**
     * True only between adLoaded and the next finish.
     */
    public boolean canShow()
    {
        if( isLoaded() )
        {
            return true;
        }
        else
        {
            return false;
        }
    }
    /**
     * Returns the manager to idle after a show or an exhausted chain. Without it, loadStatus would
     * never return to NONE and tryLoad would ignore every later call.
     */
    private void finish()
    {
        cursor = 0;
        isLoaded = false;
        loadStatus = STATUS_NONE;
    }

    /**
     * Calls are ignored while loading or loaded, so a waiting ad is not replaced before it is
     * shown.
     */
    public void tryLoad()
    {
        if( loadStatus == STATUS_NONE )
        {
            Log.d(TAG, "load begin");
            loadStatus = STATUS_LOADING;

            load();
        }
        else
        {
            Log.d(TAG, "load ignore.");
        }
    }

    /**
     * Sound is muted before showing; the full-screen callbacks unmute on dismissal or show
     * failure.
     */
    public boolean tryShow() {
        if( canShow() )
        {
            _muteSound();
            showAd();

            return true;
        }

        return false;
    }

    /**
     * Both source types keep their result in admobAd. finish runs even when admobAd is null, so
     * the next tryLoad always fetches a fresh ad.
     */
    private void showAd()
    {
        AdType type = priority.get(cursor);
        Log.d(TAG, "show "+type.name());

        switch( type )
        {
            case ADMOB:
            case AMAZON:
                if( admobAd != null)
                {
                    admobAd.show(activity);
                    setLastAdapterName(admobAd);
                }
                break;
        }

        finish();
    }

    private void _unmuteSound() {
        Log.d(TAG, "unmute!");
        AdUtils.UnmuteSound(activity.getApplicationContext());
    }

    private void _muteSound() {
        Log.d(TAG, "mute!");
        AdUtils.MuteSound(activity.getApplicationContext());
    }

    private void setLastAdapterName(InterstitialAd ad)
    {
        ResponseInfo adInfo = ad.getResponseInfo();
        String adapterName = adInfo.getMediationAdapterClassName();
        Log.d(TAG, "adapter = "+adapterName );
        lastDisplayedAdAdapter = adapterName;
    }

    /**
     * Despite the name, this only starts an asynchronous load; the outcome arrives in the callback
     * below.
     */
    private void showAdmob()
    {
        Log.d(TAG, "load admob");

        AdRequest adRequest = new AdRequest.Builder().build();

        String key = getAdmobKey();

        InterstitialAd.load( activity, key, adRequest,
                new InterstitialAdLoadCallback() {

                    @Override
                    public void onAdLoaded(InterstitialAd ad) {
                        // Stored before adLoaded so canShow and showAd see it. The full-screen
                        // callback is attached afterwards, before any show.
                        admobAd = ad;

                        adLoaded();

                        Log.i(TAG, "onAdLoaded admob");

                        admobAd.setFullScreenContentCallback(
                                new FullScreenContentCallback() {

                                    @Override
                                    public void onAdDismissedFullScreenContent() {
                                        Log.d(TAG, "The ad was dismissed.");
                                        _unmuteSound();
                                    }

                                    @Override
                                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                                        Log.d(TAG, "onAdFailedToShowFullScreenContent");
                                        super.onAdFailedToShowFullScreenContent(adError);
                                        _unmuteSound();
                                    }

                                    @Override
                                    public void onAdShowedFullScreenContent() {
                                        // Dropping the reference once shown prevents the same ad
                                        // from being shown twice.
                                        admobAd = null;
                                        Log.d(TAG, "The ad was shown.");
                                    }

                                    @Override
                                    public void onAdImpression() {
                                        Log.d(TAG, "onAdImpression");
                                        super.onAdImpression();
                                    }

                                    @Override
                                    public void onAdClicked() {
                                        Log.d(TAG, "onAdClicked");
                                        super.onAdClicked();
                                        // Feeds the double-click rule in adClicked.
                                        adClicked();
                                    }
                                });

                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        Log.d(TAG, "load admob failed. msg=" + loadAdError.getMessage() + " code=" + loadAdError.getCode());
                        admobAd = null;

                        int errCode = loadAdError.getCode();
                        // Code 2 stops here. Nothing is reported, and the manager returns to idle
                        // so that a later tryLoad can start again.
                        if (2 == errCode) {
                            finish();
                            return;
                        } else if(3 == errCode) {
                            // 広告に在庫がなかった場合
                            Log.d("debug", "バナー広告のロードに失敗した(在庫)");
                        } else {
                            Log.d("debug", "バナー広告のロードに失敗した(その他)");
                        }

                        // Every code except 2, including 3, is reported with a prefix, for example
                        // "admob_3". Then cursor advances and load either tries the next source or
                        // finishes.
                        error("admob_"+errCode, loadAdError );

                        cursor++;

                        load();

                    }
                });
    }

    /**
     * failedFlag is set even on debug builds or emulators, where the analytics event is skipped.
     */
    public void error(String type)
    {
        failedFlag = true;

        if( WebNovelApplication.isDebug() ) return ;
        if( DevelopUtil.isEmulator() ) return ;

        Bundle bundle = new Bundle();
        bundle.putString("type", type );
        WebNovelApplication.getFirebase(activity).logEvent("INTERSTITIAL_FAILED", bundle);
    }

    /**
     * Reporting is delegated to BannerManager.error under the INTERSTITIAL_FAILED event; the flag
     * is set first.
     */
    public void error(String type, LoadAdError adError)
    {
        failedFlag = true;

        BannerManager.error(activity, "INTERSTITIAL_FAILED", type, adError );
    }

    /**
     * Loads with the same getAdmobKey unit as showAdmob, using prebuilt callbacks. Failures are
     * reported with the "amazon_" prefix, and code 2 returns to idle unreported.
     */
    private void showAmazon()
    {
        FullScreenContentCallback fullScreenContentCallback = new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                super.onAdDismissedFullScreenContent();
                Log.d(TAG, "Amazon: The ad was dismissed.");

                _unmuteSound();
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                super.onAdFailedToShowFullScreenContent(adError);
                Log.d(TAG, "Amazon: The ad was failed showing.");

                _unmuteSound();
            }

            @Override
            public void onAdShowedFullScreenContent() {
                super.onAdShowedFullScreenContent();

                // Same as the other path: once shown, the ad cannot be shown again.
                admobAd = null;
                Log.d(TAG, "Amazon: The ad was shown.");
            }

            @Override
            public void onAdClicked() {
                super.onAdClicked();
                adClicked();
            }
        };

        InterstitialAdLoadCallback interstitialAdLoadCallback = new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd ad) {
                Log.d(TAG, "Amazon: onAdLoaded");
                admobAd = ad;

                adLoaded();

                admobAd.setFullScreenContentCallback(fullScreenContentCallback);
            }

            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                Log.d(TAG, "Amazon: load amazon failed. msg=" + adError.getMessage() + " code=" + adError.getCode());
                admobAd = null;

                int errCode = adError.getCode();
                if(2 == errCode) {
                    finish();
                    return ;
                } else if(3 == errCode) {
                    // 広告に在庫がなかった場合
                    Log.d("debug", "バナー広告のロードに失敗した(在庫)");
                } else {
                    Log.d("debug", "バナー広告のロードに失敗した(その他)");
                }

                error("amazon_"+errCode, adError );

                cursor++;

                load();
            }
        };

        String key = getAdmobKey();

        DTBAdUtil.createAdMobInterstitialRequestBundle ( Constants.AMAZON_APS_INTER_UUID );
        AdRequest adRequest = new AdRequest.Builder()
                .build();

        InterstitialAd.load( activity, key, adRequest,
                interstitialAdLoadCallback );
    }

    /**
     * On the second click of one loaded ad, clickCount becomes 2. The restricted source is then
     * enabled, persisted through PreferenceValues and logged only once, because limitAdSrc guards
     * it. Every click from the second on recreates the activity when the last adapter name
     * contains the shown substring.
     */
    private void adClicked()
    {
        clickCount++;

        Log.d( TAG, "clicked="+clickCount + " / "+lastDisplayedAdAdapter );

        if( activity != null )
        {
            if( clickCount > 1 )
            {

                Log.d(TAG, "二重クリック "+clickCount);

                if( limitAdSrc == false )
                {
                    Log.d(TAG, "広告ソースを制限");
                    PreferenceValues instance = PreferenceValues.getInstance(activity);

                    instance.setLimitAdSrc(true);
                    limitAdSrc = true;

                    Bundle bundle = new Bundle();
                    bundle.putString("type", "inter" );
                    WebNovelApplication.getFirebase(activity).logEvent("LIMIT_AD_SRC", bundle);
                }
                if( lastDisplayedAdAdapter != null )
                {
                    if( lastDisplayedAdAdapter.contains("applovin"))
                    {
                        Log.d(TAG, "recreate!");
                        activity.recreate();
                    }
                }
            }
        }
    }

    /**
     * Sets the three fields that canShow, adClicked and tryLoad depend on.
     */
    private void adLoaded()
    {
        isLoaded = true;

        clickCount = 0;

        loadStatus = STATUS_LOADED;
    }
}
