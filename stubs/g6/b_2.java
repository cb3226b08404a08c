package g6;

import android.app.Activity;

/**
 * Stand-in for the VPN engine's binder: binds an activity to the engine and unbinds it.
 */
public class b_2 {

    public static void a(Activity activity) {
        h6.b_2.bound = (h6.b_2) activity;
    }

    public static void c(Activity activity) {
        if (h6.b_2.bound == activity) h6.b_2.bound = null;
    }
}
