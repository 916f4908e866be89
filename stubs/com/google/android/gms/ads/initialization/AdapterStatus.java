// Stand-in for com.google.android.gms.ads.initialization.AdapterStatus (Google Mobile Ads), which is
// not served.
package com.google.android.gms.ads.initialization;

public interface AdapterStatus {
    State getInitializationState();

    enum State {
        NOT_READY,
        READY
    }
}
