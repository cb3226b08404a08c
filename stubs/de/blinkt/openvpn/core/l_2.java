package de.blinkt.openvpn.core;

import android.util.Log;

import java.net.Socket;

/**
 * Stand-in for the VPN engine's status: the session that h6.b_2 opens.
 */
public class l_2 {

    /** Set while a session is connecting or connected. */
    public static volatile Socket session;
    public static volatile boolean connected;

    /** A session is connecting or connected. */
    public static boolean l() {
        return session != null;
    }

    /** A session is connecting. */
    public static boolean j() {
        return session != null && !connected;
    }

    /** Logs an error given as a string resource id. */
    public static void n(int resId) {
        Log.e("VpnStatus", "error, string resource " + resId);
    }
}
