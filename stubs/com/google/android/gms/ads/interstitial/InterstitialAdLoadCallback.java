package com.google.android.gms.ads.interstitial;

import com.google.android.gms.ads.LoadAdError;

/**
 * Stand-in for the ad service's interstitial load callback.
 */
public interface InterstitialAdLoadCallback {
    /**
     * The SDK's callback is an abstract class.
     */
    void onAdFailedToLoad(LoadAdError error);

    void onAdLoaded(InterstitialAd ad);
}
