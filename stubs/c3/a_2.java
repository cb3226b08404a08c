package c3;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import s2.f_2;
import s2.l_2;
import s2.m_2;

/**
 * Stand-in for the ad service's interstitial: a unit id "null" or empty fails to load, any other
 * loads; showing tells the callback shown, then dismissed on the next turn of the main thread.
 */
public class a_2 {

    private l_2 callback;

    public static void a(Context context, String unitId, f_2 request, b_2 loadCallback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (unitId == null || unitId.isEmpty() || unitId.equals("null")) {
                loadCallback.a(new m_2("no ad unit: " + unitId));
            } else {
                loadCallback.b(new a_2());
            }
        });
    }

    public void b(l_2 callback) {
        this.callback = callback;
    }

    /** Shows the ad. */
    public void d(Activity activity) {
        callback.e();
        new Handler(Looper.getMainLooper()).post(callback::b);
    }
}
