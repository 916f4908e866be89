/*
 * Loads one rewarded interstitial ad through Google Mobile Ads and, after the user accepts a
 * notice dialog, shows it muted and grants a timed ad-free reward when the reward listener fires.
 * loadAd moves loadStatus from NONE to LOADING. The load callback then either stores the ad and
 * marks it LOADED, or resets to NONE and reports the failure. showAd resets loadStatus and the
 * per-show flags. The reward listener and the dismiss and failure callbacks then choose between
 * the reward, a skip message and an error dialog; dismissal and show failure both end by calling
 * the caller's dismiss listener.
 */
package com.solleto.novel.ad;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAdLoadCallback;
import com.solleto.novel.Constants;
import com.solleto.novel.PreferenceValues;
import com.solleto.novel.WebNovelApplication;
import com.solleto.novel.logic.DialogUtils;
import com.solleto.novel.util.AdUtils;
import com.solleto.novel.util.DevelopUtil;
import com.solleto.novel.util.TimeUtil;

import java.util.Date;

public class RewardInterstitialManager {
    private RewardedInterstitialAd rewardedInterstitialAd;
    private final static String TAG = "RewardInterstitialMgr";

    public final static int STATUS_NONE = 0;
    public final static int STATUS_LOADING = 1;
    public final static int STATUS_LOADED = 2;

    /**
     * Static and shared. Each error overload sets it, even when the report itself is skipped.
     */
    public static boolean failedFlag = false;
    public static boolean enableAd = false;

    /**
     * Cleared when the user accepts the dialog; nothing in this class sets it.
     */
    public static boolean useOnce = false;

    /**
     * Set when the ad shows or the reward fires; it keeps a later show failure from raising the
     * error dialog.
     */
    boolean successed = false;
    /**
     * Set by the reward listener and consumed by checkSkip on dismissal.
     */
    boolean rewarded = false;

    /**
     * Only checkSkip assigns it, and always to true, so callers must clear it themselves.
     */
    public boolean isSkipped = false;
    public boolean isStopTime = false;

    public int loadStatus = STATUS_NONE;

    public RewardInterstitialManager(Context context) {
    }

    /**
     * Returns early unless idle, so at most one load is in flight or one ad is waiting.
     */
    public void loadAd(Context context)
    {
        if( loadStatus != STATUS_NONE ) {
            Log.d(TAG, "load ignore.");
            return ;
        }

        Log.d(TAG, "広告ロード");

        loadStatus = STATUS_LOADING;

        String adUnit = Constants.ADMOB_REWARD_INTER;
        DevelopUtil.isDeveloper();

        // The load is asynchronous, so PostLoadVideo runs as soon as the request is started, not
        // when the ad arrives.
        AdUtils.PreLoadVideo();

        RewardedInterstitialAd.load( context, adUnit,
                new AdRequest.Builder().build(),
                new RewardedInterstitialAdLoadCallback() {
                    private boolean debugTimeoutOnce = true;

                    private boolean debugDelay(RewardedInterstitialAd ad, int sec,
                                               boolean success, ResponseInfo error )
                    {
                        if( debugTimeoutOnce )
                        {
                            debugTimeoutOnce = false;
                            RewardedInterstitialAdLoadCallback cb = this;

                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if( success )
                                    {
                                        cb.onAdLoaded(ad);
                                    }
                                    else
                                    {
                                        debugError1( error );
                                    }
                                }
                            }, sec*1000);
                            return true;
                        }
                        return false;
                    }

                    private void debugDelayError(LoadAdError adError)
                    {
                        RewardedInterstitialAdLoadCallback cb = this;

                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                cb.onAdFailedToLoad(adError);
                            }
                        }, 15000);
                    }

                    private void debugError1(ResponseInfo info )
                    {
                        AdError adError = new AdError(3, "在庫なし", "domain");
                        LoadAdError loadAdError = new LoadAdError(3, "在庫なし", "domain", adError, info );
                        onAdFailedToLoad(loadAdError);
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError adError) {
                        // Back to NONE so a later loadAd can retry.
                        loadStatus = STATUS_NONE;

                        Log.e(TAG, "onAdFailedToLoad " + adError.getMessage());

                        // Reported as "admob2" through the LoadAdError overload, which also sets
                        // failedFlag.
                        error(context, "admob2", adError);
                    }

                    @Override
                    public void onAdLoaded(RewardedInterstitialAd ad) {
                        loadStatus = STATUS_LOADED;

                        rewardedInterstitialAd = ad;
                        Log.e(TAG, "onAdLoaded");
                    }

                });

        AdUtils.PostLoadVideo();
    }

    /**
     * isEnable always returns true, so this comes down to whether an ad is held.
     */
    public boolean canShow()
    {
        if( rewardedInterstitialAd != null && isEnable() )
        {
            return true;
        }

        return false;
    }

    /**
     * The ad is shown only from the dialog's accept action. The suggestion flag is cleared as soon
     * as the dialog is shown, whether or not the user accepts.
     */
    public void showRewardInterstitialDialog(Activity activity, BannerManager bannerManager,
                                             DialogInterface.OnDismissListener dismissListener)
    {
        Log.d(TAG, "リワードインタースティシャル動画広告を表示" );

        DialogUtils.noticeRewardInterstitialAdDialog(activity, "",
                "動画広告を視聴すると12時間広告を解除できます" +
                        "\n\n※視聴を中断した場合は解除されませんのでご注意ください" +
                        "\n\n※ミュート状態で再生しますが、広告の提供元によっては音声が再生される可能性があるためご注意ください",
                (dialogInterface, i) -> {
                    Log.d("RewardIn", "show ad");

                    RewardInterstitialManager.useOnce = false;

                    showAd(activity, bannerManager, dismissListener );

                    Bundle bundle = new Bundle();
                    WebNovelApplication.getFirebase(activity).logEvent("REWARD_INTER_SHOW", bundle);
                },
                dismissListener);

        PreferenceValues instance = PreferenceValues.getInstance(activity);
        instance.setSuggestForRewardedUser(false);
    }

    /**
     * Does nothing when no ad is held; the dismiss listener is then not called. loadStatus returns
     * to NONE so a new loadAd can start while this ad plays.
     */
    private void showAd(Activity activity, BannerManager bannerManager,
                        DialogInterface.OnDismissListener dismissListener ) {
        if (rewardedInterstitialAd != null) {
            _muteSound(activity);

            Log.d(TAG, "showAd" );
            successed = false;
            rewarded = false;
            loadStatus = STATUS_NONE;
            // Captured so dismissal clears the field only when no newer ad has been loaded into it
            // meanwhile.
            final RewardedInterstitialAd shownAd = rewardedInterstitialAd;

            // The callback is attached before show so that no show event is missed.
            rewardedInterstitialAd.setFullScreenContentCallback(
                new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        Log.i(TAG, "onAdDismissedFullScreenContent");
                        // Called when ad is dismissed.
                        
                        _unmuteSound(activity);

                        if (rewardedInterstitialAd == shownAd) {
                            rewardedInterstitialAd = null;
                        }

                        checkSkip(activity);

                        dismissListener.onDismiss(null);
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        Log.i(TAG, "onAdFailedToShowFullScreenContent : " + adError.getMessage() );

                        _unmuteSound(activity);

                        // Unlike dismissal, this clears the field unconditionally.
                        rewardedInterstitialAd = null;

                        // If the ad already showed or rewarded, the failure is neither reported
                        // nor announced.
                        if(!successed) {
                            error(activity, "admob1", adError );
                            failedDialog( activity );
                        }

                        dismissListener.onDismiss(null);
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        Log.i(TAG, "onAdShowedFullScreenContent");
                        successed = true;
                    }
                });
            // The reward listener applies the reward stamped with the current time and hides the
            // banner. It then tells the user the remaining span, computed from now to the stored
            // reward time.
            rewardedInterstitialAd.show(activity, rewardItem -> {
                    Log.d("RewardInter", "rewarded?");
                    successed = true;
                    rewarded = true;

                    PreferenceValues instance = PreferenceValues.getInstance(activity);

                    Date currentTime = new Date();

                    RewardManager.applyReward( instance, currentTime );

                    bannerManager.hide();

                    Bundle bundle = new Bundle();
                    WebNovelApplication.getFirebase(activity).logEvent("REWARD_INTER_FINISH", bundle);

                    String elapsedTimeByHM = TimeUtil.getElapsedTimeByHM(currentTime, instance.getRewardTime());


                    DialogUtils.alert(activity, "完了",
                            elapsedTimeByHM+" 広告を解除します");

                    Log.d("reward", "new limit="+elapsedTimeByHM);
                    });
        }

    }

    public boolean isEnable() {
        return true;
    }

    /**
     * Reports through BannerManager.error under REWARD_INTER_FAILED, then sets failedFlag.
     */
    public void error(Context applicationContext, String type, LoadAdError adError) {
        BannerManager.error(applicationContext, "REWARD_INTER_FAILED", type, adError);

        failedFlag = true;
    }
    /**
     * Skipped on debug builds and emulators. Domain and message are added only when adError is not
     * null.
     */
    public static void error(Context applicationContext, String report_event, String type, AdError adError) {
        if( WebNovelApplication.isDebug() ) return ;
        if( DevelopUtil.isEmulator() ) return ;

        Bundle bundle = new Bundle();
        bundle.putString("type", type );
        if( adError != null ) {
            bundle.putString("domain", adError.getDomain());
            bundle.putString("message", adError.getMessage());
        }
        WebNovelApplication.getFirebase(applicationContext).logEvent(report_event, bundle);
    }
    /**
     * Uses the static reporter above with REWARD_INTER_FAILED; failedFlag is set even when the
     * report is skipped.
     */
    public void error(Context applicationContext, String type, AdError adError) {
        error(applicationContext, "REWARD_INTER_FAILED", type, adError);

        failedFlag = true;

    }

    private void _muteSound(Activity activity) {
        Log.d(TAG, "mute!");

        AdUtils.MuteSound(activity.getApplicationContext());
    }

    private void _unmuteSound(Activity activity) {
        Log.d(TAG, "unmute!");

        AdUtils.UnmuteSound(activity.getApplicationContext());
    }


    private void failedDialog(Activity activity)
    {
        if( activity == null )
        {
            return ;
        }

        DialogUtils.alertError(activity, "広告の表示に失敗しました" );
    }

    /**
     * Returns false and consumes the rewarded flag when the reward was granted. Otherwise it marks
     * the show as skipped and alerts the user when an activity is given.
     */
    private boolean checkSkip(Activity activity) {
        if( rewarded )
        {
            rewarded = false;
            return false;
        }

        Log.d("reward", "skipped!");
        isSkipped = true;

        if( activity != null )
        {
            DialogUtils.alert(activity, "", "動画視聴が中断されました");
        }
        return true;
    }
}
