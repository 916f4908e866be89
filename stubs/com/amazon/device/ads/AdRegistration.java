// Stand-in for com.amazon.device.ads.AdRegistration (Amazon Publisher Services SDK), which is not
// served. It accepts the calls and logs them; no key, no network.
package com.amazon.device.ads;

import android.content.Context;
import android.util.Log;

import java.util.Arrays;

public class AdRegistration {
    private static final String TAG = "AdRegistration";
    private static AdRegistration instance;

    private AdRegistration() {
    }

    public static synchronized AdRegistration getInstance(String appKey, Context context) {
        if (instance == null) {
            instance = new AdRegistration();
            Log.d(TAG, "getInstance " + appKey);
        }
        return instance;
    }

    /** True once getInstance has been called. */
    public static synchronized boolean isInitialized() {
        return instance != null;
    }

    public static void enableTesting(boolean enable) {
        Log.d(TAG, "enableTesting " + enable);
    }

    public static void setAdNetworkInfo(DTBAdNetworkInfo adNetworkInfo) {
        Log.d(TAG, "setAdNetworkInfo " + adNetworkInfo);
    }

    public static void setMRAIDSupportedVersions(String[] versions) {
        Log.d(TAG, "setMRAIDSupportedVersions " + Arrays.toString(versions));
    }

    public static void setMRAIDPolicy(MRAIDPolicy policy) {
        Log.d(TAG, "setMRAIDPolicy " + policy);
    }
}
