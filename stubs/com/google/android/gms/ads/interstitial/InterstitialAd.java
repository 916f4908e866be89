// Stand-in for com.google.android.gms.ads.interstitial.InterstitialAd (Google Mobile Ads), which is
// not served (shared part: FullScreenAdStandIn). load always gives an ad (reported on the main
// looper); show reports, on the main looper, onAdShowedFullScreenContent, onAdImpression and
// onAdDismissedFullScreenContent, and a second show of the same ad fails as in the real SDK. No
// key, no network, nothing is displayed.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenAdStandIn;

public class InterstitialAd extends FullScreenAdStandIn {
    private InterstitialAd() {
    }

    public static void load(Context context, String adUnitId, AdRequest adRequest, InterstitialAdLoadCallback loadCallback) {
        InterstitialAd ad = new InterstitialAd();
        ad.handler.post(() -> loadCallback.onAdLoaded(ad));
    }

    public void show(Activity activity) {
        present(null);
    }
}
