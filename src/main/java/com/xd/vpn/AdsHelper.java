/*
 * Starts the Google Mobile Ads SDK with the activity as context and logs under AdsHelper once its
 * initialization completes.
 */
package com.xd.vpn;

import android.util.Log;

import com.google.android.gms.ads.MobileAds;

/**
 * Starts the ad SDK for the interstitial requests.
 */
public class AdsHelper {

    public void init(MainActivity activity) {
        MobileAds.initialize(activity, initializationStatus -> Log.i("AdsHelper", "ads SDK initialized"));
    }
}
