package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.nativead.NativeAd;

/**
 * Stand-in for the ad service's native ad loader: a unit id "null" or empty fails to load, any
 * other loads an ad, answered on the main thread.
 */
public class AdLoader {

    private final String unitId;
    private final NativeAd.OnNativeAdLoadedListener loaded;
    private final AdListener listener;

    private AdLoader(String unitId, NativeAd.OnNativeAdLoadedListener loaded, AdListener listener) {
        this.unitId = unitId;
        this.loaded = loaded;
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(() -> {
            // Decides by unit id alone and never goes to the network, unlike the SDK loader; the
            // request is ignored.
            if (unitId == null || unitId.isEmpty() || unitId.equals("null")) {
                listener.onAdFailedToLoad(new LoadAdError("no ad unit: " + unitId));
            } else {
                loaded.onNativeAdLoaded(new NativeAd());
            }
        });
    }

    /** The loader builder. */
    public static class Builder {
        private final String unitId;
        private NativeAd.OnNativeAdLoadedListener loaded;
        private AdListener listener;

        public Builder(Context context, String unitId) {
            this.unitId = unitId;
        }

        public Builder forNativeAd(NativeAd.OnNativeAdLoadedListener loaded) {
            this.loaded = loaded;
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            this.listener = listener;
            return this;
        }

        public AdLoader build() {
            return new AdLoader(unitId, loaded, listener);
        }
    }
}
