/*
 * Loads AdMob rewarded ads from up to three ad unit IDs at once, tracks each load as a RequestAd
 * in requestList, shows the best loaded one on request, and then extends the stored ad-free time.
 * A show starts from startShow, or from prepareAdVideo for a preload; both reset cursor and call
 * prepare, which calls loadAdmobReward, and every load callback ends in prepareFinish.
 * prepareFinish uses checkRequestStatus to decide from the request statuses whether to show now,
 * keep waiting or report an error. A 10-second observer moves a slow user request into a waiting
 * mode whose result showWaitingResult reports later, and finishProcess resets the shared flags
 * after a show or a failure. Some state is static (waitingFlag, lastDisplayedAdapter, failedFlag,
 * adPtn), so every instance sees it.
 */
package com.solleto.novel.ad;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.solleto.novel.Constants;
import com.solleto.novel.PreferenceValues;
import com.solleto.novel.WebNovelApplication;
import com.solleto.novel.logic.DialogUtils;
import com.solleto.novel.ui.EpisodeActivity;
import com.solleto.novel.ui.NovelListActivity;
import com.solleto.novel.util.AdUtils;
import com.solleto.novel.util.DevelopUtil;
import com.solleto.novel.util.StringUtil;
import com.solleto.novel.util.TimeUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class RewardManager {
    private static String TAG = "RewardManager";

    public static boolean enableRewardSuggest;

    /**
     * When true, type 0 requests use Constants.ADMOB_REWARD_LIMITED instead of the default ID. It
     * starts from the constructor argument and is switched on, and persisted, after a repeated
     * click on a shown ad.
     */
    public boolean limitAdSrc = false;
    /**
     * Set to true by both error overloads, including in the debug and emulator case where the
     * event itself is not sent.
     */
    public static boolean failedFlag;
    /**
     * Read only in the constructor and by singleMode. 5 selects single-ID mode. 4 leaves priority
     * empty, so prepare goes straight to its all-sources-failed branch. 3 and any other value use
     * a single ADMOB entry.
     */
    public static long adPtn = 3; // 広告パターン

    /**
     * Return values of checkRequestStatus. Both LOADED values mean loadedRequest now points at the
     * request to show.
     */
    private static final int REQUEST_STATUS_NONE = 0;
    private static final int REQUEST_STATUS_LOADING = 1;
    private static final int REQUEST_STATUS_LOADED_HIGH = 2;
    private static final int REQUEST_STATUS_LOADED_NORMAL = 3;
    private static final int REQUEST_STATUS_ERROR = 9;
    private int clickCount = 0;


    /**
     * Values of waitingFlag. changeToPrepare sets WAITING after a timeout. prepareFinish, prepare
     * or showErrorDialog move it to PREPARED or ERROR, and showWaitingResult or finishProcess
     * returns it to NONE. Because the field is static, every instance shares it.
     */
    private static final int WAIT_NONE = 0;
    private static final int WAIT_WAITING = 1;
    private static final int WAIT_PREPARED = 2;
    private static final int WAIT_ERROR = 3;
    public static int waitingFlag = WAIT_NONE;

    /**
     * Holds the full ResponseInfo.toString() of the last ad shown. onAdClicked matches a substring
     * against it.
     */
    public static String lastDisplayedAdapter;


    /**
     * Values of state. STATE_PREPARE_AND_SHOW marks a user-started attempt, STATE_NONE makes
     * prepare do nothing, and isSuggestOkSrc answers true only in STATE_PREPARED.
     */
    private static final int STATE_NONE = 0;
    private static final int STATE_PREPARING = 1;
    private static final int STATE_PREPARED = 2;
    private static final int STATE_SHOWING = 3;
    private static final int STATE_PREPARE_AND_SHOW = 4;

    public enum AdType {
        ADMOB,
        MAIO,
        ADFURI,
    }

    // status: 0=未完了, 1=ロード完了, 2=表示済み, -1=エラー
    private class RequestAd{
        /**
         * type picks the ad unit in loadAd. 2 and 1 are the two extra IDs requested in multi-ID
         * mode, and 0 is the normal (or limited) ID. loadAdmobReward keeps at most one request of
         * each type in the list.
         */
        int type;
        RewardedAd admobReward = null;
        int status = 0;

        RequestAd(int type) {
            this.type = type;
        }

        /**
         * Status -1 makes checkRequestStatus treat the request as failed and cleanRequestList drop
         * it. This runs on a load failure, on a failed show and also on dismissal, so a dismissed
         * ad is likewise finished. Clearing the RewardedAd reference keeps it from being shown
         * twice.
         */
        public void error() {
            status = -1;
            admobReward = null;
        }

        /**
         * Runs both when the show starts and on a click. Status 2 is skipped by every status
         * check, and cleanRequestList removes the request.
         */
        public void showed() {
            status = 2;
            admobReward = null;
        }

    }

    /**
     * Sources tried in order through cursor. Only ADMOB has a loader in prepare.
     */
    private List<AdType> priority;
    private Context context;

    private int state = STATE_NONE;
    /**
     * Index into priority. prepare treats cursor >= priority.size() as every source having failed.
     */
    private int cursor;
    /**
     * Text for the error dialogs, written by the load-failure callback before it reaches
     * nextAdSrc.
     */
    private String errMsg = null;
    /**
     * Weak references let the activity and banner be collected while loads are pending. The
     * getters then return null, so the dialog and show paths check for null before use.
     */
    private WeakReference<BannerManager> otherBannerManager;
    private WeakReference<Activity> otherActivity;

    /**
     * Set by setAdReward and consumed by checkSkip when the ad is dismissed. If no reward arrived
     * first, the view counts as skipped.
     */
    private boolean rewarded = false;
    public boolean isSkipped = false;
    public boolean isSuggested = false;
    public boolean isLoadForSuggest = false; // おすすめメッセージによる広告読み込み
    public boolean isLoadForRewardedUser = false; // 特典成功ユーザーに向けた動画プリロード
    /**
     * Set by finishProcess and cleared by each start path. While true, prepare and showAd return
     * early and the timeout observer stops.
     */
    private boolean disabled = false;

    /**
     * True only for an attempt the user started. It lets prepareFinish show or fail directly, and
     * it is cleared once the request is shown, finished or turned into waiting mode.
     */
    private boolean startByUser = false;
    private boolean isMaioinitialized = false;

    /**
     * Holds loading, loaded, shown and failed requests alike. Shown and failed entries stay until
     * cleanRequestList runs.
     */
    private List<RequestAd> requestList = new ArrayList<>();
    /**
     * Set as a side effect of checkRequestStatus and checkAnyLoadedAd. showLoadedRequest reads it,
     * so one of those checks must run first.
     */
    private RewardManager.RequestAd loadedRequest = null;

    /**
     * priority is fixed from adPtn here. Changing adPtn later changes singleMode but not the list.
     * For example, adPtn 4 gives an empty list, and 3, 5 or any other value gives [ADMOB].
     */
    public RewardManager(NovelListActivity activity, BannerManager bannerManager, boolean srcFlag){
        setOther(activity, bannerManager);
        // Only the application context is kept strongly. The activity goes into the weak reference
        // set by setOther.
        context=activity.getApplicationContext();

        priority = new ArrayList<>();


        switch ((int) adPtn){
            case 3:
                priority.add(AdType.ADMOB);
                break;
            case 4:
                break;
            case 5:
                priority.add(AdType.ADMOB);
                break;
            default:
                priority.add(AdType.ADMOB);
                break;

        }

        limitAdSrc = srcFlag;
    }

    public void onResume(){

    }

    public void onPause(){

    }

    public void onStart() {

    }

    public void onStop() {

    }

    public void onDestroy() {

    }

    private boolean singleMode() {
        return adPtn == 5;
    }

    /**
     * Every public entry point calls this first, so dialogs and progress UI go to the latest
     * activity and banner passed in.
     */
    public void setOther(Activity activity, BannerManager bannerManager){
        otherBannerManager=new WeakReference<>(bannerManager);
        otherActivity=new WeakReference<>(activity);
    }

    /**
     * Returns null when no banner was set or it has been collected.
     */
    @Nullable
    private BannerManager getBannerManager(){
        if(otherBannerManager!=null){
            return otherBannerManager.get();
        }
        return null;
    }

    @Nullable
    private Activity getDialogActivity(){
        if(otherActivity!=null){
            return otherActivity.get();
        }
        return null;
    }

    /**
     * The progress bar exists only on NovelListActivity, so for any other activity or null this
     * does nothing.
     */
    private void dismissProgressBar(Activity activity){
        if(activity instanceof NovelListActivity){
            ((NovelListActivity)activity).dismissProgressBar();
        }
    }

    private void showProgressBar(Activity activity){
        if(activity instanceof NovelListActivity){
            ((NovelListActivity)activity).showProgressBar();
        }
    }

    /**
     * Handles both activity types that have a full cover. A null activity fails both instanceof
     * checks and does nothing.
     */
    private void dismissFullCover(Activity activity){
        if(activity instanceof NovelListActivity){
            ((NovelListActivity)activity).dismissFullCover();
        }
        else if(activity instanceof EpisodeActivity){
            ((EpisodeActivity)activity).dismissFullCover();
        }
    }

    /**
     * Each load failure ends here. The outcome is judged by prepareFinish from the statuses in
     * requestList, and cursor is left where it is.
     */
    private void nextAdSrc(){
        prepareFinish();
    }

    // 次の広告準備
    private void prepare(){
        // Reached when priority is empty or cursor has gone past its end. A user-started attempt
        // gets errMsg in a dialog, a pending wait becomes an error, and the flags are reset if the
        // activity is still alive.
        if(cursor>=priority.size()){
            Log.d(TAG, "リワード広告 どれも表示できず");
            if(state==STATE_PREPARE_AND_SHOW && startByUser){
                // ユーザーからの要求により準備開始した場合はエラーメッセージを表示
                Activity activity= getDialogActivity();
                if(activity!=null){
                    DialogUtils.alert(activity,"エラー", errMsg);
                }
            }
            // 待機中だった場合、待機終了（失敗）
            if(waitingFlag==WAIT_WAITING){
                Log.d(TAG, "WAIT_ERROR");
                waitingFlag=WAIT_ERROR;
            }
            if(startByUser){
                // Same side effect as in showErrorDialog for a failed user-started attempt.
                RewardInterstitialManager.useOnce=true;
                Log.d("RewardIn" , "useOnce = true");
            }
            Activity activity=getDialogActivity();
            if(activity!=null){
                finishProcess(activity);
            }
        }
        else if(disabled || state==STATE_NONE){
            Log.d(TAG, "cancel?");
        }
        else{
            AdType adtype= priority.get(cursor);
            Log.d(TAG,"prepare " + adtype.name());
            switch (adtype){
                case ADMOB:
                    loadAdmobReward();
                    break;
            }
        }
    }


    // 表示済み・エラーのリクエストを取り除く
    private void cleanRequestList(){
        // Requests still loading (0) or loaded but unshown (1) are kept, so a pending load
        // survives finishProcess and can still be shown later.
        Iterator<RequestAd> adsIterator = requestList.iterator();
        while(adsIterator.hasNext()) {
            int status = adsIterator.next().status;
            if (status == 2 || status == -1) {
                adsIterator.remove();
            }
        }

    }

    // AdMobリワード広告の読み込み
    private void loadAdmobReward() {
        Log.d(TAG, "広告ロード");

        // Counts existing requests per type, so a type only gets a new request when none of that
        // type is left in the list. A failed one counts as gone only after cleanRequestList.
        int highHighCount = 0;
        int highCount= 0;
        int normalCount= 0;

        for(RequestAd ad : requestList){
            if(ad.type==0){
                normalCount+=1;
            }
            else if(ad.type==1){
                highCount+=1;
            }
            else if(ad.type==2){
                highHighCount +=1;
            }
        }

        // In multi-ID mode types 2 and 1 are always requested, including for preloads. In single
        // mode neither is, and only a type 0 request can be made.
        if(!singleMode()){
            if(highHighCount==0){
                Log.d(TAG, "request high high.");
                RequestAd ad=new RequestAd(2);
                requestList.add(ad);
                loadAd(ad);
            }

            if(highCount==0){
                Log.d(TAG, "request high.");
                RequestAd ad=new RequestAd(1);
                requestList.add(ad);
                loadAd(ad);
            }
        }

        // 通常IDはおすすめ・特典ユーザー向けプリロード以外で、ユーザーからの要求時のみ読み込む
        if(isLoadForSuggest || isLoadForRewardedUser){
            return;
        }
        if(!startByUser){
            Log.d("LowReward", "xxxx");
            return;
        }

        PreferenceValues pref = PreferenceValues.getInstance(context);
        // When pref.isRewardTime() is false, the stored low-reward record is removed before the
        // normal request is made.
        if(!pref.isRewardTime()){
            Log.d("LowReward", "remove log");
            pref.removeLowReward();
        }
        Log.d("LowReward", "can use");


        if(normalCount==0){
            Log.d(TAG, "request normal.");
            RequestAd ad=new RequestAd(0);
            requestList.add(ad);
            loadAd(ad);

        }
    }

    /**
     * Choosing adid: a developer build always gets the test ID. Otherwise single mode uses
     * ADMOB_REWARD_APS2, and multi mode uses the HIGH_HIGH ID for type 2 and the HIGH ID for type
     * 1. Type 0 gets the LIMITED ID when limitAdSrc is set and the default ADMOB_REWARD otherwise.
     */
    private void loadAd(RequestAd requestAd){
        String adid=Constants.ADMOB_REWARD;
        AdRequest adRequest;
        if(singleMode()){
            // 単一ID
            Log.d(TAG, "シングル用ID");
            adid= Constants.ADMOB_REWARD_APS2;
            if(DevelopUtil.isDeveloper()){
                Log.d(TAG, "テスト用ID");
                adid= Constants.ADMOB_REWARD_TEST; // テスト
            }
        }
        else{
            // 複数ID
            if(DevelopUtil.isDeveloper()){
                Log.d(TAG, "テスト用ID");
                adid= Constants.ADMOB_REWARD_TEST; // テスト
            }
            else if(requestAd.type==2){
                Log.d(TAG, "高高単価用ID");
                adid= Constants.ADMOB_REWARD_HIGH_HIGH_CPM; // 高高単価用
            }
            else if(requestAd.type==1){
                Log.d(TAG, "高単価用ID");
                adid= Constants.ADMOB_REWARD_HIGH_CPM; // 高単価用
            }
            else if(limitAdSrc){
                Log.d(TAG, "制限用ID");
                adid= Constants.ADMOB_REWARD_LIMITED; // 制限用
            }
            else{
                Log.d(TAG, "通常用ID");
            }

        }

        // 動画先読み開始
        AdUtils.PreLoadVideo();

        adRequest = new AdRequest.Builder().build();

        RewardedAd.load(
                context,
                adid,
                adRequest,
                new RewardedAdLoadCallback() {
                    private boolean flag=true;

                    // デバッグ用 遅延でエラー
                    private void debug(LoadAdError loadAdError){
                        new Handler().postDelayed(() -> onAdFailedToLoad(loadAdError),15*1000);
                    }

                    // デバッグ用 一度だけ遅延して成功または失敗
                    private boolean debugDelay(RewardedAd admobReward, int sec, boolean isSuccess, ResponseInfo responseInfo){
                        if(!flag){
                            return false;
                        }
                        flag=false;
                        new Handler().postDelayed(() -> {
                            if(isSuccess) {
                                onAdLoaded(admobReward);
                            }
                            else{
                                debugError1(responseInfo);
                            }
                        },sec*1000);
                        return true;
                    }

                    private void debugError1(ResponseInfo responseInfo){
                        AdError ae=new AdError(AdRequest.ERROR_CODE_NO_FILL,"在庫なし","domain");
                        LoadAdError e = new LoadAdError(AdRequest.ERROR_CODE_NO_FILL,"在庫なし","domain",ae,responseInfo);
                        onAdFailedToLoad(e);

                    }

                    // The full-screen callback is attached before prepareFinish can show the ad.
                    // clickCount is reset so that repeated-click detection counts per loaded ad.
                    private void loaded(RewardedAd admobReward){
                        Log.d(TAG, "loaded : type=" + requestAd.type);
                        requestAd.status=1;
                        requestAd.admobReward = admobReward;
                        setAdmobCallback(requestAd);

                        prepareFinish();
                        clickCount=0;
                    }

                    @Override
                    public void onAdLoaded(@NonNull RewardedAd admobReward) {
                        loaded(admobReward);
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        // The request is marked failed first, so the status check reached through
                        // nextAdSrc already sees it. The offline case takes priority over the
                        // error code and sends no analytics event.
                        int errCode = loadAdError.getCode();
                        Log.d(TAG, "failed : type=" + requestAd.type + " : " + loadAdError.getMessage() + " cd=" + errCode);

                        requestAd.error();
                        if (!DevelopUtil.isConnected(context)) {
                            errMsg = "ネットワークエラーが発生しました。";
                            nextAdSrc();
                            return;
                        }

                        int code = errCode;
                        switch (code) {
                            case AdRequest.ERROR_CODE_NO_FILL:
                                // Only no-fill and the default branch report through error(). The
                                // network-error branch just sets the message.
                                error("admob1_" + code, loadAdError);

                                errMsg = "表示できる広告がありませんでした。しばらく後でもう一度お試しください。";
                                nextAdSrc();
                                break;


                            case AdRequest.ERROR_CODE_NETWORK_ERROR:
                                errMsg = "ネットワークエラーが発生しました。";
                                nextAdSrc();
                                break;


                            case AdRequest.ERROR_CODE_INVALID_REQUEST:
                            case AdRequest.ERROR_CODE_APP_ID_MISSING:
                            default:
                                // The default branch adds the Play Services availability result to
                                // both the event name ("admob2_<code>_<playCode>") and the
                                // message.
                                int playCode= GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
                                error("admob2_"+ code + "_" + playCode, loadAdError);

                                errMsg = "エラーにより動画広告を再生できませんでした。(コード=" + code + ", " + playCode  + ")";

                                nextAdSrc();
                                break;
                        }
                    }
                });

        // 動画先読み終了
        AdUtils.PostLoadVideo();
    }

    // 広告準備の完了処理
    private void prepareFinish(){
        // With a pending wait, a success or error is stored in waitingFlag and shown at once only
        // while NovelListActivity is showing. Otherwise isWaitingEnd turns true so
        // showWaitingResult can report it later. Without a wait, only a user-started attempt acts:
        // it shows or fails now, and LOADING waits for the next callback.
        Log.d(TAG,"prepare finish");

        Activity activity=getDialogActivity();
        BannerManager bannerManager=getBannerManager();

        if(waitingFlag ==WAIT_WAITING){
            int status= checkRequestStatus();
            if(status==REQUEST_STATUS_LOADED_NORMAL || status==REQUEST_STATUS_LOADED_HIGH){
                Log.d(TAG, "WAIT_PREPARED");
                waitingFlag=WAIT_PREPARED;
                if(NovelListActivity.isShowing && activity!=null && bannerManager!=null){
                    showWaitingResult(activity, bannerManager);
                }
            }
            else if(status==REQUEST_STATUS_ERROR){
                Log.d(TAG, "WAIT_ERROR");
                waitingFlag=WAIT_ERROR;
                // 読み込み失敗
                if(NovelListActivity.isShowing && activity!=null && bannerManager!=null) {
                    showWaitingResult(activity, bannerManager);
                    finishProcess(activity);
                }
            }
            else if (checkAnyLoadedAd()) {
                if(activity!=null) {
                    Log.d(TAG, "WAIT_PREPARED (b)");
                    waitingFlag = WAIT_PREPARED;
                    if (NovelListActivity.isShowing && bannerManager != null) {
                        showWaitingResult(activity, bannerManager);
                    }
                }
            }
            return;
        }


        // 待機していない場合
        if(startByUser){
            int status= checkRequestStatus();
            if(status==REQUEST_STATUS_LOADED_NORMAL || status==REQUEST_STATUS_LOADED_HIGH){
                // 直接ユーザーからの表示要求についての処理
                if(activity!=null) {
                    showLoadedRequest(activity);
                }
            }
            else if(status==REQUEST_STATUS_ERROR){
                showErrorDialog();
            }
        }
    }

    /**
     * The dialog appears only for a user-started attempt with a non-empty errMsg. The flags are
     * reset only if the activity is still reachable.
     */
    private void showErrorDialog(){
        Log.d(TAG, "リワード広告 どれも表示できず");
        Activity activity=getDialogActivity();

        // 待機中フラグを終了
        if(waitingFlag ==WAIT_WAITING){
            Log.d(TAG, "WAIT_ERROR");
            waitingFlag=WAIT_ERROR;
        }
        // ユーザーからの要求で処理した場合、エラーメッセージを表示
        if(startByUser){
            RewardInterstitialManager.useOnce=true;
            Log.d("RewardIn" , "useOnce = true");
            if(StringUtil.isNotEmpty(errMsg)) {
                if(activity!=null){
                    DialogUtils.alert(activity, "エラー", errMsg);
                }

            }
        }
        if(activity!=null){
            finishProcess(activity);
        }
    }

    // 自身の処理を終了（フラグ類の初期化）
    private void finishProcess(Activity activity){
        // disabled=true turns later prepare, showAd and timeout checks into no-ops until the next
        // start path clears it. Loads still in progress stay in requestList and keep calling
        // prepareFinish when they finish.
        disabled=true;
        state=STATE_NONE;
        waitingFlag=WAIT_NONE;
        Log.d(TAG, "WAIT_NONE");
        dismissProgressBar(activity);
        startByUser=false;
        isLoadForSuggest = false;
        isLoadForRewardedUser = false;
        cleanRequestList();
    }

    /**
     * The sound is muted in showAd just before show() and restored on dismissal or a failed show.
     */
    private void _muteSound(){
        AdUtils.MuteSound(context);
    }

    private void _unmuteSound() {
        AdUtils.UnmuteSound(context);
    }

    private void setAdmobCallback(RequestAd requestAd){
        requestAd.admobReward.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdClicked() {
                super.onAdClicked();
                requestAd.showed();

                // clickCount counts clicks since this ad loaded. The second and later clicks,
                // while startByUser is set and the activity is alive, switch on limitAdSrc once
                // (saved and logged) and may recreate the activity.
                clickCount += 1;
                if(startByUser){
                    Activity activity=getDialogActivity();
                    if(activity!=null && clickCount>1){
                        Log.d(TAG,"二重クリック " + clickCount);

                        // 広告ソースを制限
                        if(!limitAdSrc){
                            Log.d(TAG,"広告ソースを制限");
                            PreferenceValues.getInstance(context).setLimitAdSrc(true);
                            limitAdSrc = true;

                            Bundle bundle = new Bundle();
                            bundle.putString("type", "reward");
                            FirebaseAnalytics firebaseAnalytics = WebNovelApplication.getFirebase(context);
                            firebaseAnalytics.logEvent("LIMIT_AD_SRC", bundle);
                        }


                        // AppLovinの場合のみ、Activityを再生成
                        if(lastDisplayedAdapter!=null && lastDisplayedAdapter.contains("applovin")){
                            Log.d(TAG, "recreate!");
                            activity.recreate();
                        }
                    }
                }
            }

            @Override
            public void onAdDismissedFullScreenContent() {
                // checkSkip depends on setAdReward having set rewarded before the dismissal
                // arrives. Otherwise the user sees the interrupted-viewing alert.
                Log.d(TAG, "admob:Ad was dismissed.");
                requestAd.error();
                _unmuteSound();
                checkSkip();

                dismissFullCover(getDialogActivity());
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                // Unlike dismissal, a failed show calls no checkSkip, so no skip alert or
                // isSkipped change happens.
                Log.d(TAG, "admob:Ad failed to show.");
                requestAd.error();
                _unmuteSound();

                dismissFullCover(getDialogActivity());
            }

            @Override
            public void onAdShowedFullScreenContent() {
                Log.d(TAG, "admob:Ad was shown.");
            }

        });
    }

    private void setLastAdapterName(ResponseInfo responseInfo){
        String str=responseInfo.toString();
        if(DevelopUtil.isDeveloper()){
            Log.d(TAG, "[DEV]responseInfo = " + str);
        }
        lastDisplayedAdapter = str;
    }

    // 広告表示
    private void showAd(Activity activity, RequestAd requestAd){
        // A manager already finished by finishProcess does not show, and the request stays loaded
        // in the list.
        if(disabled){
            Log.d(TAG, "disabled.");
            return;
        }
        _muteSound();
        Log.d(TAG, "ad show : type=" + requestAd.type);
        RewardedAd admobReward=requestAd.admobReward;
        setLastAdapterName(admobReward.getResponseInfo());
        // show() returns while the ad is still on screen. The request is removed and the flags
        // reset right after it, and the reward lambda and full-screen callback act on requestAd
        // later.
        admobReward.show(activity, (RewardItem item) -> {
            // 報酬獲得時
            PreferenceValues.getInstance(activity).setAdmobRewardSuccessRun(true);

            setAdReward(activity, "admob", requestAd);
        });

        requestAd.showed();
        requestList.remove(requestAd);
        finishProcess(activity);
    }

    /**
     * Consumes the reward flag from one show, so the next dismissal starts from false. isSkipped
     * is set true on a skip and not reset in this class.
     */
    private void checkSkip(){
        if (rewarded){
            rewarded = false;
        }
        else{
            // 広告をスキップ
            isSkipped = true;

            Activity dialogActivity=getDialogActivity();
            if (dialogActivity!=null) {
                DialogUtils.alert(dialogActivity, "", "動画視聴が中断されました");
            }
            Log.d("reward","skipped!");
        }
    }

    // 報酬の適用（広告非表示期限を12時間延長、最大48時間）
    public static boolean applyReward(PreferenceValues pref, Date now){
        // Besides moving the limit, a reward turns on the rewarded-user suggestion and clears the
        // reward-interstitial skip date and count.
        pref.setSuggestForRewardedUser(true);
        pref.removeRewardInterSkippedDate();
        pref.setRewardInterSkippedCnt(0);


        Date limitDate = pref.getRewardTime();
        boolean firstFlag = (limitDate==null);

        // A missing or expired limit restarts from now, so an expired limit never carries over.
        if(limitDate==null || limitDate.before(new Date())){
            limitDate=now;
        }
        // Example: a limit 40 hours ahead becomes 52 hours ahead, which is over 48, so it is
        // clamped to now plus 48 hours. A limit 10 hours ahead becomes 22 hours ahead and is kept.
        limitDate = TimeUtil.getOffsetDateByMinute(limitDate, 720); // 12時間
        long ltime = TimeUtil.getElapsedTimeByMiliSec(now, limitDate);
        long MAX_TIME= TimeUnit.HOURS.toMillis(48);
        if(MAX_TIME<ltime){
            Log.d(TAG,"48時間制限");
            limitDate= TimeUtil.getOffsetDateByMilliSec(now, MAX_TIME);
        }

        pref.setRewardTime(limitDate);
        pref.saveAll();


        Log.d("reward", "new limit=" + StringUtil.getDateString(pref.getRewardTime()));

        // Returns true only if no reward time was stored before this reward.
        return firstFlag;
    }

    /**
     * Takes the first loaded request in list order whatever its type, and stores it in
     * loadedRequest as a side effect.
     */
    private boolean checkAnyLoadedAd(){
        for(RequestAd ad : requestList){
            if(ad.status==1){
                loadedRequest=ad;
                return true;
            }
        }
        return false;
    }

    /**
     * Also sets loadedRequest whenever it returns a LOADED value. A single type 2 request of any
     * status counts as a started multi-ID attempt; without one, multi mode reports NONE.
     */
    private int checkRequestStatus(){
        boolean remain_enable_admob =false;
        boolean remain=false;
        boolean highHighRemain=false;
        boolean highHighLoaded=false;
        boolean highLoaded=false;
        boolean normalLoaded=false;
        RequestAd highRequest =null;
        RequestAd normalRequest =null;
        RequestAd highHighRequest =null;
        // 高高がロード完了 --> success high
        // 高がロード完了し、高高がロード中でなければ --> success high
        // なければ、ひとつでもロード中のものがあれば --> loading
        // なければ、通常がロード完了していれば --> success normal
        // すべてエラー --> error

        for(RequestAd ad : requestList){
            // remain_enable_admob is set by any type 2 request, even a failed one, while
            // highHighRemain tracks only a type 2 request still loading.
            if(ad.type==2){
                remain_enable_admob =true;
                if(ad.status==1){
                    highHighLoaded=true;
                    highHighRequest=ad;
                }
                else if(ad.status==0){
                    highHighRemain=true;
                }
            }
            else if (ad.type==1){
                if(ad.status==1){
                    highLoaded=true;
                    highRequest=ad;
                }
            }
            else{
                if(ad.status==1){
                    normalLoaded=true;
                    normalRequest=ad;
                }
            }
            if(ad.status==0){
                remain=true;
            }
        }

        // 単一IDモードの場合、通常状態までで決定
        if(singleMode()){
            if(normalLoaded){
                loadedRequest=normalRequest;
                return REQUEST_STATUS_LOADED_NORMAL;
            }
        }
        else{
            // 複数IDモードで高高のリクエストがなければ未開始
            if(!remain_enable_admob){
                return REQUEST_STATUS_NONE;
            }
        }
        if(highHighLoaded){
            loadedRequest=highHighRequest;
            return REQUEST_STATUS_LOADED_HIGH;
        }
        // Example: type 2 failed and type 1 loaded gives HIGH with the type 1 request. If type 2
        // is still loading instead, the result is LOADING.
        if(highLoaded && !highHighRemain){
            loadedRequest=highRequest;
            return REQUEST_STATUS_LOADED_HIGH;
        }

        if(remain){
            return REQUEST_STATUS_LOADING;
        }
        // Example: types 2 and 1 failed and type 0 loaded gives NORMAL. If every request failed,
        // the result is ERROR.
        if(normalLoaded){
            loadedRequest=normalRequest;
            return REQUEST_STATUS_LOADED_NORMAL;
        }
        return REQUEST_STATUS_ERROR;
    }

    private void hideBanner(){
        BannerManager bannerManager= getBannerManager();
        if(bannerManager!=null){
            bannerManager.hide();
        }
    }

    // リワード再生の完了
    public void setAdReward(Activity activity, String src, RequestAd requestAd){
        // Runs from the reward lambda passed to show(). isShowAd is read before applyReward, so
        // the event choice reflects the state before the extension.
        rewarded = true;

        PreferenceValues pref = PreferenceValues.getInstance(context);
        Date nowDate=new Date();

        boolean beforeShow = pref.isShowAd();
        boolean firstFlag = applyReward(pref, nowDate);


        hideBanner();
        finishProcess(activity);


        boolean aflag = pref.isAdmobRewardSuccessRun();
        FirebaseAnalytics fa = FirebaseAnalytics.getInstance(context);
        fa.setUserProperty("admob_reward_success", String.valueOf(aflag));
        if(!aflag){
            Bundle bundle = new Bundle();
            bundle.putBoolean("dev", DevelopUtil.isDeveloper());
            WebNovelApplication.getFirebase(context).logEvent("REWARD_FINISH_ONLY_MAIO", bundle);

            Map<String, Object> map = DevelopUtil.getDebugParamBase(context);
            DevelopUtil.sendDebugData(context, "debug/rewardMaioOnly", map);
        }


        Bundle bundle = new Bundle();
        boolean suggestFlag = isSuggested;
        bundle.putBoolean("suggested", suggestFlag);
        bundle.putString("src", src);

        // FIRST_REWARD_FINISH is sent when no limit was stored before, REWARD_FINISH_CONTINUE when
        // pref.isShowAd() was false beforehand, and REWARD_FINISH otherwise.
        if(firstFlag){
            Log.d(TAG, "send event FIRST_REWARD_FINISH : isSuggested=" + isSuggested);
            WebNovelApplication.getFirebase(context).logEvent("FIRST_REWARD_FINISH", bundle);
        }
        else{
            if(!beforeShow){
                Log.d(TAG, "send event REWARD_FINISH_CONTINUE : isSuggested=" + isSuggested);
                WebNovelApplication.getFirebase(context).logEvent("REWARD_FINISH_CONTINUE", bundle);
            }
            else {
                Log.d(TAG, "send event REWARD_FINISH : isSuggested=" + isSuggested);
                WebNovelApplication.getFirebase(context).logEvent("REWARD_FINISH", bundle);
            }
        }

        pref.removeRewardSuggestSkippedDate();
        if(isSuggested){
            pref.setRewardSuggestSkippedCnt(0);
        }
        else{
            pref.setRewardSuggestSkippedCnt(0);
        }


        // 現在のリワード情報を記録

        if(requestAd != null && requestAd.type == 0){
            // Only rewards from a type 0 request start the low-reward cooldown. A null request is
            // treated like a high one.
            pref.setLowRewardCooldown(new Date());
        }
        else{
            Log.d("LowReward", "not set （高単価)");
        }


        // Time left from now to the new limit, for example about 12 hours after a first reward.
        String timeStr=TimeUtil.getElapsedTimeByHM(nowDate, pref.getRewardTime());

        DialogUtils.alert(getDialogActivity(), "完了", timeStr + " 広告を解除します");
        Log.d("reward", "new limit=" + timeStr);
    }

    // エラー発生
    public void error(String s){
        // failedFlag is set even in debug builds and on emulators, where the REWARD_FAILED event
        // is not sent.
        failedFlag = true;
        boolean isDev =WebNovelApplication.isDebug() || DevelopUtil.isEmulator();
        if(isDev){
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putString("type", s);
        FirebaseAnalytics firebaseAnalytics = WebNovelApplication.getFirebase(context);
        firebaseAnalytics.logEvent("REWARD_FAILED", bundle);
    }

    // エラー発生
    public void error(String s, LoadAdError loadAdError){
        // Unlike the one-argument overload, this one always forwards to BannerManager.error
        // without the debug check.
        failedFlag = true;
        BannerManager.error(context, "REWARD_FAILED", s, loadAdError);
    }

    // 読み込み完了待ち
    public boolean isWaitingEnd(){
        // True once a wait has ended either way, until showWaitingResult or finishProcess sets
        // WAIT_NONE.
        return (waitingFlag ==WAIT_PREPARED || waitingFlag ==WAIT_ERROR);
    }

    /**
     * The remaining-time line appears only when the stored limit is in the future. isAgain=false
     * adds two notes about stock, and isAgain=true adds the menu hint at the end.
     */
    public String createDialogMessage(boolean isAgain){
        PreferenceValues pref=PreferenceValues.getInstance(context);
        String remainTime = "";
        Date limitDate = pref.getRewardTime();

        if(limitDate!=null && limitDate.after(new Date())){
            Log.d("reward", "limit=" + StringUtil.getDateString(pref.getRewardTime()));
            remainTime = String.format("広告非表示残り時間 %s\n\n", TimeUtil.getElapsedTimeByHM(new Date(), pref.getRewardTime()));
        }

        String addMsg = isAgain ? "\n小説一覧のメニュー「動画広告を視聴して広告解除」からいつでも実行できます" : "";
        String dialogMsg = "動画広告を視聴して頂く事で、12時間広告を解除できます\n\n" + remainTime;
        if(!isAgain){
            dialogMsg += "" +
                    "※「再生する」ボタンを押してから広告の在庫を確認します。広告が無かった場合は再生できません\n" +
                    "※1日に複数回再生すると在庫が無くなる可能性が高くなる傾向にあります\n";
        }
        dialogMsg += "" +
                "※最大で48時間まで加算できます\n" +
                "※視聴を中断した場合は解除されませんのでご注意ください\n" +
                "※基本的にミュート状態で再生開始しますが、広告の提供元によっては音声が再生される可能性があるためご注意ください\n" +
                addMsg;
        return dialogMsg;
    }

    /**
     * The dialog cannot be cancelled, so one of the two buttons must be pressed. Both buttons
     * apply the checkbox and log it, and only the positive one starts a show, marked as suggested.
     */
    public void suggestRewardDialog(Activity activity, BannerManager bannerManager){
        setOther(activity, bannerManager);
        String dialogMsg = createDialogMessage(true);
        CheckBox checkBox = new CheckBox(activity);
        checkBox.setText("今後、このメッセージを表示しない");
        LinearLayout layout = new LinearLayout(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);

        layout.setPadding(40,40,40,40);
        layout.setLayoutParams(params);
        layout.addView(checkBox);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(dialogMsg);
        builder.setView(layout);
        builder.setCancelable(false);
        builder.setPositiveButton("再生する", (dialog, which) -> {
                boolean flag=checkBox.isChecked();
                suggestNeverOption(flag);

                Bundle bundle = new Bundle();
                bundle.putBoolean("never", flag);
                WebNovelApplication.getFirebase(context).logEvent("REWARD_SUGGEST_GO", bundle);

                startShow(activity, bannerManager, true);
        });
        builder.setNegativeButton("スキップ", (dialog, which) -> {
                dismissFullCover(getDialogActivity());
                PreferenceValues pref=PreferenceValues.getInstance(context);
                pref.incrementRewardSuggestSkippedCnt();
                pref.setRewardSuggestSkippedDate(new Date().getTime());

                boolean flag=checkBox.isChecked();
                suggestNeverOption(flag);

                Bundle bundle = new Bundle();
                bundle.putBoolean("never", flag);
                WebNovelApplication.getFirebase(context).logEvent("REWARD_SUGGEST_SKIP", bundle);
        });
        AlertDialog dialog=builder.create();
        dialog.show();
        // Runs as soon as the dialog is shown, before any button, and clears the flag that
        // applyReward sets.
        PreferenceValues.getInstance(activity).setSuggestForRewardedUser(false);
    }

    /**
     * A checked box stores -1 as the suggestion count. An unchecked box leaves the count
     * unchanged.
     */
    private void suggestNeverOption(boolean isNever){
        if(isNever) {
            Log.d("suggest", "今後表示しないにチェック");
            PreferenceValues.getInstance(context).setSuggestRewardCnt(-1);
        }
    }

    // 準備中（待機）状態に切り替え
    private void changeToPrepare(Activity activity){
        // Clearing startByUser hands the result over to waitingFlag. prepareFinish then takes its
        // waiting branch, and later timeout checks return early.
        state = STATE_PREPARING;
        waitingFlag = WAIT_WAITING;
        Log.d(TAG, "WAIT_WAITING");
        dismissProgressBar(activity);
        startByUser = false;

    }


    /**
     * Each startShow posts one check 10 seconds later. It acts only if the same user attempt is
     * still unfinished and LOADING, and then shows an already loaded ad or switches to waiting
     * mode with a notice.
     */
    private void kickTimeoutObserver() {
        new Handler().postDelayed(() -> {
            if(disabled || !startByUser){
                Log.d(TAG, "timeout check -> 既に完了");
                return;
            }

            // 10秒後もロード中の場合のみ処理する
            int status= checkRequestStatus();
            if(status!=REQUEST_STATUS_LOADING){
                return;
            }

            // 読み込み済みの広告があればそのまま再生
            Activity activity=getDialogActivity();
            if(checkAnyLoadedAd() && activity!=null) {
                Log.d(TAG, "timeout -> show loaded ad.");
                showLoadedRequest(activity);
                return;
            }

            AdType adtype= AdType.ADMOB;

            Bundle bundle = new Bundle();
            bundle.putString("type", adtype.name());
            bundle.putString("type2", "通知待機");
            FirebaseAnalytics firebaseAnalytics = WebNovelApplication.getFirebase(context);
            firebaseAnalytics.logEvent("REWARD_TIMEOUT", bundle);

            // 待機中に変更し、準備完了時にメッセージを表示する
            if(activity!=null){
                changeToPrepare(activity);
                DialogUtils.alert(activity,"","動画の読み込みに時間がかかっています。準備完了時にメッセージを表示します。");
            }
            Log.d(TAG, "timeout check -> timeout!");
        },1000*10);
    }

    /**
     * Uses loadedRequest from the last status check. startByUser is cleared first so the attempt
     * counts as handled, and the list is pruned after the show.
     */
    private void showLoadedRequest(Activity activity){
        startByUser=false;
        showAd(activity, loadedRequest);
        loadedRequest =null;
        cleanRequestList();
    }

    /**
     * A prepared wait asks for confirmation before showing, and an errored wait shows errMsg.
     * waitingFlag is reset in every case, also when PREPARED has no loadedRequest, which ends the
     * wait without a dialog.
     */
    public void showWaitingResult(Activity activity, BannerManager bannerManager){
        setOther(activity, bannerManager);
        if(waitingFlag ==WAIT_PREPARED && loadedRequest!=null){
            // 準備完了（success)
            DialogUtils.alert(getDialogActivity(), "", "動画広告が再生可能になりました。再生しますか？", (dialog, which) -> {
                Bundle bundle = new Bundle();
                WebNovelApplication.getFirebase(context).logEvent("REWARD_WAIT_OK", bundle);

                showLoadedRequest(activity);
            });
        }
        else if(waitingFlag ==WAIT_ERROR){
            // エラーが出た (failed)
            Bundle bundle = new Bundle();
            WebNovelApplication.getFirebase(context).logEvent("REWARD_WAIT_ERR", bundle);

            DialogUtils.alert(activity, "動画広告エラー",errMsg);
        }
        // 待機フラグをクリア
        waitingFlag =WAIT_NONE;
    }

    /**
     * Like isLoadingError, this also updates loadedRequest through checkRequestStatus.
     */
    public boolean isLoaded(){
        int status=checkRequestStatus();
        return (status==REQUEST_STATUS_LOADED_HIGH || status==REQUEST_STATUS_LOADED_NORMAL);
    }

    public boolean isLoadingError(){
        int status=checkRequestStatus();
        return status==REQUEST_STATUS_ERROR;
    }



    // バナークリック/おすすめ経由での広告表示開始
    // 準備が必要な場合はプログレス表示して準備を開始
    public void startShow(Activity activity, BannerManager bannerManager, boolean isSuggested){
        // 今すぐ広告表示を要求
        setOther(activity, bannerManager);
        // startByUser lets prepareFinish show or fail as soon as loading settles, and clearing
        // waitingFlag drops any earlier wait.
        this.isSuggested=isSuggested;
        startByUser=true;
        waitingFlag = WAIT_NONE;

        int status=checkRequestStatus();
        if(status==REQUEST_STATUS_NONE){
            state=STATE_PREPARE_AND_SHOW;
            Log.d(TAG, "待機中：準備開始");

            showProgressBar(activity);

            cursor=0;
            disabled=false;
            isLoadForSuggest = false;
            isLoadForRewardedUser = false;
            prepare();

        }
        else if(status==REQUEST_STATUS_LOADING){
            Log.d(TAG, "準備中：一気処理に変更");
            showProgressBar(activity);
            state=STATE_PREPARE_AND_SHOW;
            disabled=false;
        }
        else if(status==REQUEST_STATUS_LOADED_NORMAL || status==REQUEST_STATUS_LOADED_HIGH){
            // Shows at once. finishProcess then sets disabled, so the timeout observer posted
            // below returns at its first check.
            Log.d(TAG, "準備完了済：表示処理実行");
            showLoadedRequest(activity);
        }
        else{
            // Clears the failed entries first, so loadAdmobReward counts them as gone and requests
            // every type again.
            Log.d(TAG, "エラー状態：準備開始");
            cleanRequestList();

            state=STATE_PREPARE_AND_SHOW;
            showProgressBar(activity);
            cursor=0;
            disabled=false;
            isLoadForSuggest = false;
            isLoadForRewardedUser = false;
            prepare();
        }

        kickTimeoutObserver();
    }


    /**
     * True only in STATE_PREPARED when the current priority entry is ADMOB.
     */
    public boolean isSuggestOkSrc(){
        if(state!=STATE_PREPARED){
            return false;
        }
        return priority.get(cursor).ordinal()==AdType.ADMOB.ordinal();
    }

    public boolean isPreparedAdVideo(){
        if(isLoaded()){
            return true;
        }
        return false;
    }

    /**
     * Starts a background load only when checkRequestStatus reports NONE. The two flags make
     * loadAdmobReward skip the type 0 request, and startByUser is left as it is.
     */
    public void prepareAdVideo(boolean isLoadForSuggest, boolean isLoadForRewardedUser){
        int status=checkRequestStatus();
        if(status!=REQUEST_STATUS_NONE){
            Log.d(TAG, "prepare rq. but already begin.");
        }
        else {
            state = STATE_PREPARING;
            cursor = 0;
            disabled = false;
            this.isLoadForSuggest = isLoadForSuggest;
            this.isLoadForRewardedUser = isLoadForRewardedUser;
            prepare();
        }

    }

}
