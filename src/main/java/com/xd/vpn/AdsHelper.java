package com.xd.vpn;

import android.util.Log;

import s2.o_2;

/**
 * Starts the ad SDK for the interstitial requests.
 */
public class AdsHelper {

    public void init(MainActivity activity) {
        o_2.a(activity, initializationStatus -> Log.i("AdsHelper", "ads SDK initialized"));
    }
}
