/*
 * Loads and shows one AdMob rewarded video that carries Amazon APS bid extras, tracks progress in
 * a Status state machine, and turns an earned reward into an ad-free period stored in preferences.
 * load() only preloads the ad. loadAndPlay() reserves playback so the load callback starts the
 * video itself, play(activity, bannerManager) shows an ad that is already cached, and stopPlay()
 * cancels a reservation. The activity and banner manager used for dialogs and banner hiding are
 * held weakly through setActivity, so playback and error dialogs wait or are skipped when they are
 * gone. Sound is muted while the ad is shown and unmuted when it is rewarded or closed.
 */
package com.solleto.novel.ad;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.amazon.admob_adapter.APSAdMobCustomEvent;
import com.amazon.device.ads.DTBAdUtil;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.solleto.novel.Constants;
import com.solleto.novel.PreferenceValues;
import com.solleto.novel.WebNovelApplication;
import com.solleto.novel.logic.DialogUtils;
import com.solleto.novel.ui.NovelListActivity;
import com.solleto.novel.util.AdUtils;
import com.solleto.novel.util.DevelopUtil;
import com.solleto.novel.util.StringUtil;
import com.solleto.novel.util.TimeUtil;

import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class RewardManager2 {
    private static String TAG = RewardManager2.class.getSimpleName();
    /**
     * Application context taken in the constructor, so this object never holds the creating
     * activity itself; used for loading, sound and analytics.
     */
    private Context context;
    /**
     * Ad from the last successful load; set back to null after a reward, or after a dismissal
     * during PLAYING, so the next load starts fresh.
     */
    private RewardedAd rewardedAd;
    private RewardedAdLoadCallback rewardedAdLoadCallback;
    /**
     * Weak references let a finished activity or banner manager be collected; setActivity replaces
     * both together.
     */
    private WeakReference<Activity> otherActivity;
    private WeakReference<BannerManager> otherBannerManager;
    private Status status = Status.NONE;
    /**
     * Text prepared by the last load failure and shown by showErrMsg.
     */
    private String errMsg = null;

    /**
     * LOADING and LOADING_NO_PLAY differ only in the load callbacks: on success LOADING starts
     * playback while LOADING_NO_PLAY stops at LOADED, and on failure only LOADING shows the error
     * dialog.
     */
    public enum Status {
        NONE, // 訪問前
        LOADING, // 訪問中(再生予約あり)
        LOADING_NO_PLAY, // 訪問中(再生予約なし)
        LOADED,
        ERROR,
        PLAYING,
    }

    public RewardManager2(Activity activity) {
        context = activity.getApplicationContext();
    }

    private void _muteSound(){
        Log.d(TAG, "mute!");
        AdUtils.MuteSound(context);
    }

    private void _unmuteSound(){
        Log.d(TAG, "unmute!");
        AdUtils.UnmuteSound(context);
    }

    // 報酬適用
    public static boolean applyReward(PreferenceValues pref, Date now) {
        boolean ret = true;

        pref.setSuggestForRewardedUser(true); // 報酬扱いのユーザにする
        pref.removeRewardInterSkippedDate(); // 提案スキップ削除
        pref.setRewardInterSkippedCnt(0); // 提案スキップ回数

        // With no stored reward time, or one already past, the extension starts from now;
        // otherwise the 12 hours are added on top of the remaining time.
        Date rewardTime = pref.getRewardTime();
        if (rewardTime == null || rewardTime.before(new Date())) {
            rewardTime = now;
        }

        rewardTime = TimeUtil.getOffsetDateByMinute(rewardTime, 12 * 60);

        // 報酬表示限度は最大48時間とする
        long miliSec48Hours = TimeUnit.HOURS.toMillis(48);

        // Caps the limit at now plus 48 hours: 40 h remaining + 12 h = 52 h, which is over 48 h,
        // so the limit becomes now + 48 h; 10 h remaining gives 22 h, which is kept.
        if (miliSec48Hours < TimeUtil.getElapsedTimeByMiliSec(now, rewardTime))
        {
            Log.d(TAG, "48時間制限");
            rewardTime = TimeUtil.getOffsetDateByMilliSec(now, miliSec48Hours);
        }
        pref.setRewardTime(rewardTime);
        pref.saveAll();

        Log.d("reward", "new limit=" + StringUtil.getDateString(pref.getRewardTime()));

        // The result is false whenever a reward time reads back after saving, and true only if it
        // reads back null.
        if (pref.getRewardTime() != null) {
            ret = false;
        }
        return ret;
    }

    /**
     * Only NovelListActivity has a progress bar to dismiss; any other activity, or null, is
     * ignored.
     */
    private void dismissProgressBar(Activity activity) {
        if (activity instanceof NovelListActivity) {
            ((NovelListActivity) activity).dismissProgressBar();
        }
    }

    // 報酬処理完了
    private void finishProcess(Activity activity) {
        // 待機ダイアログ
        dismissProgressBar(activity);
    }

    // BannerManager のゲッター
    private BannerManager getBannerManager() {
        // Returns null both when no reference was ever set and when its referent has been
        // collected, so callers must check.
        if (otherBannerManager != null) {
            BannerManager manager = otherBannerManager.get();
            if (manager != null) {
                return manager;
            }
        }
        return null;
    }

    // ダイアログを出す元となるアクティビティを取得する
    private Activity getDialogActivity() {
        if (otherActivity != null) {
            Activity a = otherActivity.get();
            if (a != null) {
                return a;
            }
        }
        return null;
    }

    private void hideBanner() {
        BannerManager bannerManager = getBannerManager();
        if (bannerManager != null) {
            bannerManager.hide();
        }
    }

    private void loadAmazon() {
        // RewardedAdLoadCallback インスタンスを作成する.
        this.rewardedAdLoadCallback = new RewardedAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);

                Log.d(TAG, "onAdFailedToLoad(APS)");
                // Status is read before it is overwritten: the dialog appears only if playback had
                // been reserved, so failed background preloads stay silent.
                boolean isError = status == Status.LOADING;
                status = Status.ERROR;
                int errCd = loadAdError.getCode();

                Log.d(TAG, "errCd=" + errCd + " errMsg=" + loadAdError.getMessage());
                // Network errors are not sent to analytics; no-fill and all other codes are, with
                // a type string built from the code.
                switch (errCd) {
                    case AdRequest.ERROR_CODE_NETWORK_ERROR:
                        errMsg = "ネットワークエラーが発生しました。";
                        break;
                    case AdRequest.ERROR_CODE_NO_FILL:
                        error("admob1_" + errCd, loadAdError);
                        errMsg = "表示できる広告がありませんでした。しばらく後でもう一度お試しください。";
                        break;
                    default:
                        // Inside this branch a local status shadows the field; it holds the Play
                        // services availability result, which goes into both the analytics type
                        // and the shown code.
                        int status = GoogleApiAvailability.getInstance()
                                .isGooglePlayServicesAvailable(context);
                        error("admob2_" + errCd + "_" + status, loadAdError);
                        errMsg = "エラーにより動画広告を再生できませんでした。(コード="
                                + errCd + ", " + status + ")";
                }
                if (isError)
                    showErrMsg();
            }

            @Override
            public void onAdLoaded(RewardedAd ad) {
                rewardedAd = ad;

                Log.d(TAG, "onAdLoaded(APS)");

                // LOADING means loadAndPlay is waiting, so the video starts at once; after load()
                // or stopPlay() the ad is kept as LOADED for a later play call.
                if (status == Status.LOADING) {
                    play();
                } else {
                    status = Status.LOADED;
                }
            }
        };

        // APS bid parameters for the configured slot are attached as network extras for the APS
        // custom event adapter, and the AdMob rewarded unit is then loaded with them.
        Bundle extras =
                DTBAdUtil.createAdMobInterstitialRequestBundle(Constants.AMAZON_APS_REWARD_UUID);

        // リワード動画をプリロードする
        AdUtils.PreLoadVideo();

        AdRequest adRequest = new AdRequest.Builder()
                .addNetworkExtrasBundle(APSAdMobCustomEvent.class, extras).build();

        RewardedAd.load(context, Constants.ADMOB_REWARD_APS2, adRequest, this.rewardedAdLoadCallback);

        // RewardedAd.load returns before the ad arrives, so this runs right after the request is
        // sent, not after loading ends.
        AdUtils.PostLoadVideo();
    }

    private void showAmazon() {
        Activity activity = getDialogActivity();

        // Nothing is muted or shown when there is no ad or the activity is gone.
        if (rewardedAd == null || activity == null) {
            return;
        }

        // 音をミュートにする
        _muteSound();

        // The dismissal reset runs only while still PLAYING; the reward listener below sets NONE
        // first, so a dismissal after an earned reward does nothing more.
        rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                // Closed before the reward was earned: reset so a later load can start again.
                if (status == Status.PLAYING) {
                    status = Status.NONE;
                    rewardedAd = null;
                    rewardedAdLoadCallback = null;
                    _unmuteSound();
                }
            }
        });

        // Runs when the reward is earned: applies it, then clears the ad and callback so a later
        // load() or loadAndPlay() is accepted from NONE.
        rewardedAd.show(activity, rewardItem -> {
            Log.i("RewardedEvent", "Reward received with currency " + rewardItem.getType() + ", amount " + rewardItem.getAmount());
            setAdReward("AMAZON");

            status = Status.NONE;

            rewardedAd = null;
            rewardedAdLoadCallback = null;

            // 音を戻す
            _unmuteSound();
        });
    }

    private void showErrMsg() {
        Activity activity = getDialogActivity();
        if (activity != null) {
            DialogUtils.alert(activity, "", errMsg);
        }
    }

    /**
     * Sends a REWARD_FAILED event carrying only the type string, and only from non-debug builds on
     * real devices.
     */
    public void error(String type) {
        // デバッグ時・エミュレータでは送信しない
        if (WebNovelApplication.isDebug() || DevelopUtil.isEmulator()) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("type", type);
        WebNovelApplication.getFirebase(context).logEvent("REWARD_FAILED", bundle);
    }

    public boolean isLoaded() {
        return status == Status.LOADED;
    }

    // 動画広告を読み込むのみ
    public void load() {
        // Accepted only from NONE or ERROR, so a running load, a cached ad or a playing ad is left
        // alone; after this, loadAndPlay is refused too, and a cached ad is shown through
        // play(activity, bannerManager).
        if (status == Status.NONE || status == Status.ERROR) {
            status = Status.LOADING_NO_PLAY;
            loadAmazon();
        } else {
            Log.d(TAG, "load ignore");
        }
    }

    // 動画広告を読み込み再生する
    public void loadAndPlay(Activity activity, BannerManager bannerManager) {
        // Refused in every other state, LOADED included.
        if ((status != Status.NONE && status != Status.ERROR)) {
            return;
        }

        status = Status.LOADING;
        setActivity(activity, bannerManager);
        loadAmazon();
    }

    // 動画広告を再生する
    public void play(Activity activity, BannerManager bannerManager) {
        // The references must be stored first, because play() reads the activity through them.
        setActivity(activity, bannerManager);
        play();
    }

    public void setActivity(Activity activity, BannerManager bannerManager) {
        otherBannerManager = new WeakReference<>(bannerManager);
        otherActivity = new WeakReference<>(activity);
    }

    public void setAdReward(String network) {
        PreferenceValues pref = PreferenceValues.getInstance(context);

        final Date now = new Date();

        // Calls RewardManager.applyReward rather than the static method above; its result is
        // ignored.
        RewardManager.applyReward(pref, now);

        // A null activity skips the progress bar dismissal and the completion dialog, but the
        // reward and analytics still run.
        final Activity activity = getDialogActivity();
        hideBanner();
        finishProcess(activity);

        // Stores the preference flag as a user property; when the flag is false an extra event and
        // a debug payload are also sent.
        boolean isSuccess = pref.isAdmobRewardSuccessRun();
        FirebaseAnalytics.getInstance(context).setUserProperty("admob_reward_success", String.valueOf(isSuccess));
        if (!isSuccess) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("dev", DevelopUtil.isDeveloper());
            WebNovelApplication.getFirebase(context).logEvent("REWARD_FINISH_ONLY_MAIO", bundle);
            Map<String, Object> param = DevelopUtil.getDebugParamBase(context);
            DevelopUtil.sendDebugData(context, "debug/rewardMaioOnly", param);
        }
        pref.removeRewardSuggestSkippedDate(); // 提案スキップ削除
        pref.setRewardSuggestSkippedCnt(0); // 提案スキップ回数
        if (activity != null) {
            // The span from now to the stored reward time, in hours and minutes, goes into the
            // completion dialog.
            String rewardTime = TimeUtil.getElapsedTimeByHM(now, pref.getRewardTime());
            DialogUtils.alert(activity, "完了",
                    rewardTime + " 広告を解除します");
            Log.d("reward", "new limit=" + rewardTime);
        }
    }

    /**
     * Cancels only a playback reservation: a load in flight then ends as LOADED or ERROR without
     * showing the ad or an error dialog.
     */
    public void stopPlay() {
        if (status == Status.LOADING) {
            status = Status.LOADING_NO_PLAY;
        }
    }

    private void play() {
        // With an ad ready but no activity, status drops to LOADED so play(activity,
        // bannerManager) can show it later; with no ad, status is left as it was.
        if (rewardedAd == null || getDialogActivity() == null) {
            if (rewardedAd != null) {
                status = Status.LOADED;
            }
            return;
        }
        status = Status.PLAYING;
        showAmazon();
    }

    /**
     * Hands the failure to BannerManager under the REWARD_FAILED event name; unlike error(String),
     * this method checks nothing before delegating.
     */
    public void error(String type, LoadAdError errorCode) {
        BannerManager.error(context, "REWARD_FAILED", type, errorCode);
    }

    public void onDestroy() {}

    public void onPause() {}

    public void onResume() {}

    public void onStart() {}

    public void onStop() {}
}
