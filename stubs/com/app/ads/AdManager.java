/*
 * Stand-in for the interstitial ad service. No ad is ever loaded, so isFullAdLoaded is always false
 * and the screens go on as they do without an ad.
 */
package com.app.ads;

import android.app.Application;

public class AdManager {

    public static boolean isFullAdLoaded(Application application) {
        return false;
    }

    public static void showFullAd() {
    }

    public static void loadAd(Application application) {
    }
}
