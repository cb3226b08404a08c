package com.leeapk.msg;

import android.app.Activity;

/**
 * Stand-in for an outside messaging library that shows its maker's message at start: it shows
 * nothing.
 */
public class ads {

    public static void ShowMyMsg(Activity activity) {
    }
}
