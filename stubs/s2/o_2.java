package s2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the ad service's SDK entry: initialization answers at once, on the main thread.
 */
public class o_2 {

    public static void a(Context context, y2.c_2 listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.a(new y2.b_2()));
    }
}
