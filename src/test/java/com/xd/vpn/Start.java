/*
 * Prints the API server's address, gets the main screen from the Host rule, then prints its status
 * text and whether each listed view is shown.
 */
package com.xd.vpn;

import android.view.View;
import android.widget.TextView;

import com.xdwatsvpn.proxy.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start: the stand-in API server, then MainActivity launched in Robolectric, which
 * stands for the phone, run past the 10 s splash. It prints the status text and which of the main
 * screen's views are visible.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Rule
    public final Host host = new Host();

    @Test
    public void start() throws Exception {
        System.out.println("API server (stand-in): " + host.api.url());
        MainActivity app = host.mainScreen();
        System.out.println("initialize answered, past the 10 s splash");

        System.out.println("status text: " + ((TextView) app.findViewById(R.id.TXT_ping_details)).getText());
        String[] names = {"linear_splash", "linear_main", "Connection_VPN_Manager", "TXT_ping_details",
                "XD_SH_RadioBtn", "XD_TUNNEL_RadioBtn", "admobNativeAd", "custom_native_ads",
                "linearLayoutLanguage", "linearMenu", "xd_toast"};
        for (String name : names) {
            // getIdentifier resolves names at run time; an unknown name gives 0, findViewById
            // gives null and the loop stops with an exception.
            View view = app.findViewById(app.getResources().getIdentifier(name, "id", app.getPackageName()));
            // isShown is true only when the view and all its ancestors are visible and it is
            // attached to a window.
            System.out.println((view.isShown() ? "visible  " : "hidden   ") + name);
        }
    }
}
