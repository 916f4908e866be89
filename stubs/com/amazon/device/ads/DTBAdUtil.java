// Stand-in for com.amazon.device.ads.DTBAdUtil (Amazon Publisher Services SDK), which is not served.
// It builds the extras Bundle for the APS AdMob adapter from the slot and size; no bid is fetched.
package com.amazon.device.ads;

import android.os.Bundle;

public class DTBAdUtil {
    private DTBAdUtil() {
    }

    public static Bundle createAdMobBannerRequestBundle(String slotUUID, int width, int height) {
        Bundle bundle = createAdMobInterstitialRequestBundle(slotUUID);
        bundle.putInt("amazon_custom_event_width", width);
        bundle.putInt("amazon_custom_event_height", height);
        return bundle;
    }

    public static Bundle createAdMobInterstitialRequestBundle(String slotUUID) {
        Bundle bundle = new Bundle();
        bundle.putString("amazon_custom_event_slot_uuid", slotUUID);
        return bundle;
    }
}
