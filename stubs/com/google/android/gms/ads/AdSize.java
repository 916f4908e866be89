// Stand-in for com.google.android.gms.ads.AdSize (Google Mobile Ads), which is not served: a banner
// size in dp.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.DisplayMetrics;

public final class AdSize {
    public static final AdSize BANNER = new AdSize(320, 50);

    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * The given width with a height in the banner's aspect ratio, at most 15% of the screen height
     * and at least 50 dp.
     */
    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int maxHeight = Math.round(metrics.heightPixels / metrics.density * 0.15f);
        int height = Math.max(50, Math.min(Math.round(width * 50f / 320f), maxHeight));
        return new AdSize(width, height);
    }

    public int getHeight() {
        return height;
    }

    public int getHeightInPixels(Context context) {
        return Math.round(height * context.getResources().getDisplayMetrics().density);
    }

    @Override
    public String toString() {
        return width + "x" + height;
    }
}
