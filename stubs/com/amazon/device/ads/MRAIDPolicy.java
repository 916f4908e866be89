// Stand-in for com.amazon.device.ads.MRAIDPolicy (Amazon Publisher Services SDK), which is not
// served.
package com.amazon.device.ads;

public enum MRAIDPolicy {
    CUSTOM
}
