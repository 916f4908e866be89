// Stand-in for com.amazon.device.ads.DTBAdNetworkInfo (Amazon Publisher Services SDK), which is not
// served.
package com.amazon.device.ads;

public class DTBAdNetworkInfo {
    private final DTBAdNetwork adNetwork;

    public DTBAdNetworkInfo(DTBAdNetwork adNetwork) {
        this.adNetwork = adNetwork;
    }

    @Override
    public String toString() {
        return "DTBAdNetworkInfo{" + adNetwork + "}";
    }
}
