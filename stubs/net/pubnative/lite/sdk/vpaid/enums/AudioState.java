// Stand-in for net.pubnative.lite.sdk.vpaid.enums.AudioState (PubNative / Verve HyBid SDK), which is
// not served.
package net.pubnative.lite.sdk.vpaid.enums;

public enum AudioState {
    MUTED
}
