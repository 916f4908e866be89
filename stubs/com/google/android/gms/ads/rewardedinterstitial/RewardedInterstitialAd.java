// Stand-in for com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd (Google
// Mobile Ads), which is not served. Same behaviour as the RewardedAd stand-in, through
// FullScreenAdStandIn: load always gives an ad (reported on the main looper); show reports, on the
// main looper, onAdShowedFullScreenContent, onAdImpression, the reward (one "Reward") only to the
// OnUserEarnedRewardListener given to show, then onAdDismissedFullScreenContent; a second show of
// the same ad fails. No key, no network, nothing is displayed.
package com.google.android.gms.ads.rewardedinterstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenAdStandIn;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

public class RewardedInterstitialAd extends FullScreenAdStandIn {
    private RewardedInterstitialAd() {
    }

    public static void load(Context context, String adUnitId, AdRequest adRequest, RewardedInterstitialAdLoadCallback loadCallback) {
        RewardedInterstitialAd ad = new RewardedInterstitialAd();
        ad.handler.post(() -> loadCallback.onAdLoaded(ad));
    }

    public void show(Activity activity, OnUserEarnedRewardListener onUserEarnedRewardListener) {
        present(onUserEarnedRewardListener);
    }
}
