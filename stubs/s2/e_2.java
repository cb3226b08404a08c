package s2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.nativead.NativeAd;

/**
 * Stand-in for the ad service's native ad loader: a unit id "null" or empty fails to load, any
 * other loads an ad, answered on the main thread.
 */
public class e_2 {

    private final String unitId;
    private final NativeAd.OnNativeAdLoadedListener loaded;
    private final c_2 listener;

    private e_2(String unitId, NativeAd.OnNativeAdLoadedListener loaded, c_2 listener) {
        this.unitId = unitId;
        this.loaded = loaded;
        this.listener = listener;
    }

    public void a(f_2 request) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (unitId == null || unitId.isEmpty() || unitId.equals("null")) {
                listener.n(new m_2("no ad unit: " + unitId));
            } else {
                loaded.a(new NativeAd());
            }
        });
    }

    /** The loader builder. */
    public static class a_2 {
        private final String unitId;
        private NativeAd.OnNativeAdLoadedListener loaded;
        private c_2 listener;

        public a_2(Context context, String unitId) {
            this.unitId = unitId;
        }

        public a_2 c(NativeAd.OnNativeAdLoadedListener loaded) {
            this.loaded = loaded;
            return this;
        }

        public a_2 e(c_2 listener) {
            this.listener = listener;
            return this;
        }

        public e_2 a() {
            return new e_2(unitId, loaded, listener);
        }
    }
}
