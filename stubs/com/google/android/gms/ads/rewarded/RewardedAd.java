// Stand-in for com.google.android.gms.ads.rewarded.RewardedAd (Google Mobile Ads), which is not
// served. load always gives an ad (reported on the main looper). show plays it through at once: on
// the main looper it reports onAdShowedFullScreenContent and onAdImpression, then the reward (one
// "Reward") only to the OnUserEarnedRewardListener given to show, then
// onAdDismissedFullScreenContent; a second show of the same ad fails as in the real SDK. No key,
// no network, nothing is displayed.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenAdStandIn;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

public class RewardedAd extends FullScreenAdStandIn {
    private RewardedAd() {
    }

    public static void load(Context context, String adUnitId, AdRequest adRequest, RewardedAdLoadCallback loadCallback) {
        RewardedAd ad = new RewardedAd();
        ad.handler.post(() -> loadCallback.onAdLoaded(ad));
    }

    public void show(Activity activity, OnUserEarnedRewardListener onUserEarnedRewardListener) {
        present(onUserEarnedRewardListener);
    }
}
