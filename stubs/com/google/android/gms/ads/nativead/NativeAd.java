/*
 * No ad content here, unlike the SDK's NativeAd.
 */
package com.google.android.gms.ads.nativead;

/**
 * Stand-in for the ad service's native ad.
 */
public class NativeAd {

    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd ad);
    }
}
