// Stand-in for net.pubnative.lite.sdk.HyBid (PubNative / Verve HyBid SDK), which is not served. It
// accepts the calls and logs them; no key, no network.
package net.pubnative.lite.sdk;

import android.app.Application;
import android.util.Log;

import net.pubnative.lite.sdk.vpaid.enums.AudioState;

public class HyBid {
    private static final String TAG = "HyBid";
    private static boolean initialized;

    private HyBid() {
    }

    public static synchronized void initialize(String appToken, Application application) {
        initialized = true;
        Log.d(TAG, "initialize " + appToken);
    }

    /** True once initialize has been called. */
    public static synchronized boolean isInitialized() {
        return initialized;
    }

    public static void setTestMode(boolean isTestMode) {
        Log.d(TAG, "setTestMode " + isTestMode);
    }

    public static void setLocationTrackingEnabled(boolean enabled) {
        Log.d(TAG, "setLocationTrackingEnabled " + enabled);
    }

    public static void setLocationUpdatesEnabled(boolean enabled) {
        Log.d(TAG, "setLocationUpdatesEnabled " + enabled);
    }

    public static void setVideoAudioStatus(AudioState audioState) {
        Log.d(TAG, "setVideoAudioStatus " + audioState);
    }
}
