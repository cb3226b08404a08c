package com.google.android.gms.ads;

/**
 * Stand-in for the ad service's ad listener.
 */
public interface AdListener {
    /**
     * The SDK's AdListener is an abstract class.
     */
    void onAdFailedToLoad(LoadAdError error);
}
