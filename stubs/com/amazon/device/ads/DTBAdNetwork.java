// Stand-in for com.amazon.device.ads.DTBAdNetwork (Amazon Publisher Services SDK), which is not
// served.
package com.amazon.device.ads;

public enum DTBAdNetwork {
    ADMOB
}
