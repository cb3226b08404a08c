package com.google.android.gms.ads;

/**
 * Stand-in for the ad service's full-screen ad callback.
 */
public interface FullScreenContentCallback {
    /**
     * The SDK's is an abstract class with more callbacks.
     */
    void onAdDismissedFullScreenContent();

    void onAdFailedToShowFullScreenContent(AdError error);

    void onAdShowedFullScreenContent();
}
