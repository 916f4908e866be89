// Stand-in for com.google.android.gms.ads.ResponseInfo (Google Mobile Ads), which is not served:
// which adapter served an ad. The stand-in ads are served by this SDK itself, so it reports the
// adapter name the real SDK gives its own network.
package com.google.android.gms.ads;

public final class ResponseInfo {
    private final String mediationAdapterClassName = "com.google.ads.mediation.admob.AdMobAdapter";

    public ResponseInfo() {
    }

    public String getMediationAdapterClassName() {
        return mediationAdapterClassName;
    }

    @Override
    public String toString() {
        return "{\"Mediation Adapter Class Name\": \"" + mediationAdapterClassName + "\"}";
    }
}
