// Stand-in for the ad network's interstitials, which are not rebuilt here: no ad ever loads, so
// the callback runs at once and adShown stays false.
package com.eltato.realghostdetector;

import android.app.Activity;

public class Ads {
    public static boolean adShown;

    public static void showReallyInterstitialAd(Runnable afterAd, Activity activity) {
        afterAd.run();
    }
}
