package y4;

import android.content.Context;

/**
 * Stand-in for the app store's update manager factory.
 */
public class c_2 {

    public static b_2 a(Context context) {
        return new b_2();
    }
}
