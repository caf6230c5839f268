/*
 * Stand-in for the ad service's loader. No ad is ever loaded.
 */
package com.app.ads;

import android.app.Activity;

public class AdHelper {

    public static void loadAds(Activity activity, Object listener) {
    }
}
