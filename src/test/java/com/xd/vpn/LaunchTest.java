/*
 * Robolectric tests of the path from launch to the main screen. They cover the initialize
 * request's fields and auth hash, the retries over domains, the no-network and other-VPN sheets,
 * the open message, forced updates, and the radios allowed by the global flags. Each test shapes
 * host.api.data or the phone's networks before launching through Host. It then checks the requests
 * ApiServer recorded, the stored settings and the visible views.
 */
package com.xd.vpn;

import static com.xd.vpn.Host.advance;
import static com.xd.vpn.Host.click;
import static com.xd.vpn.Host.sheet;
import static com.xd.vpn.Host.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.xdwatsvpn.proxy.R;

import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Rule
    public final Host host = new Host();

    @Test
    public void launchInitializesThenShowsTheMainScreenAfterTheSplash() throws Exception {
        MainActivity app = host.launchAnswered();

        // initializes holds each initialize request's fields, in the order they arrived.
        Map<String, String> sent = host.api.initializes.get(0);
        // Hour precision in UTC: the expected auth changes every hour. It can only differ from the
        // sent one if the hour turns between the request and this line.
        SimpleDateFormat hour = new SimpleDateFormat("yyyy-MM-dd'T'HH'Z'");
        hour.setTimeZone(TimeZone.getTimeZone("UTC"));
        Keys keys = new Keys();
        StringBuilder auth = new StringBuilder();
        // SHA-256 of one Keys string, the formatted hour and a second Keys string concatenated,
        // turned into hex below.
        for (byte b : MessageDigest.getInstance("SHA-256").digest((keys.getc5c3b6f1606c45e7462a4fb4babec5f1("") + hour.format(new Date()) + keys.get4b01a51dee9e3a205824aea188bb4a02("")).getBytes())) {
            // %02x keeps leading zeros, so each byte is always two lowercase characters and the
            // whole string is 64.
            auth.append(String.format("%02x", b));
        }
        assertEquals(auth.toString(), sent.get("auth"));
        assertEquals("en", sent.get("lang"));
        assertEquals("com.xdwatsvpn.proxy", sent.get("package"));
        assertEquals("40", sent.get("version"));
        assertEquals(Host.ANDROID_ID, sent.get("username"));
        // With Host's connected mobile network, the network field is something other than the text
        // null.
        assertNotEquals("null", sent.get("network"));
        assertEquals("test-interstitial-unit", app.prefs.settings.getString("InterstitialUnitId", ""));
        // Both servers from the default answer are stored before the splash ends.
        assertEquals(2, new org.json.JSONArray(app.prefs.settings.getString("server_list", "")).length());
        assertTrue(app.findViewById(R.id.linear_splash).isShown());

        advance(10600);
        assertFalse(app.findViewById(R.id.linear_splash).isShown());
        assertTrue(app.findViewById(R.id.linear_main).isShown());
        assertTrue(app.findViewById(R.id.XD_SH_RadioBtn).isShown());
        assertTrue(app.findViewById(R.id.XD_TUNNEL_RadioBtn).isShown());
        assertEquals("disconnected", ((TextView) app.findViewById(R.id.TXT_ping_details)).getText().toString());
    }

    @Test
    public void aPhoneWithArabicDigitsIsStillAnswered() throws Exception {
        // A default locale whose digits are not ASCII. launchAnswered times out unless the answer
        // is still handled and privacy_url stored.
        Locale.setDefault(new Locale("ar", "EG"));
        host.launchAnswered();
    }

    @Test
    public void aNonSuccessAnswerToastsItsBodyAndAsksTheNextDomainSixTimesAtMost() throws Exception {
        host.api.data.put("result", "error").put("body", "under maintenance");
        host.launch();
        // The count reaches six requests and then stops. After more real time and a further second
        // of looper time it is still 6.
        waitFor(() -> host.api.initializes.size() == 6);
        Thread.sleep(300);
        advance(1000);
        assertEquals(6, host.api.initializes.size());
        assertEquals("under maintenance", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aNetworkErrorAsksTheNextDomain() throws Exception {
        // Nothing listens on loopback port 1, so the first initialize fails with a network error.
        System.setProperty("xd.api", "http://127.0.0.1:1/");
        MainActivity app = host.launch();
        Thread.sleep(1000);
        // Switched back after a second, so the next domain the app asks reaches the server and
        // only that request is recorded.
        System.setProperty("xd.api", host.api.url());
        waitFor(() -> app.prefs.settings.contains("privacy_url"));
        assertEquals(1, host.api.initializes.size());
    }

    @Test
    public void withoutNetworkTheWifiSheetRetryRestartsTheActivity() {
        // Mobile off with wifi already off leaves no network at all.
        Host.network(ConnectivityManager.TYPE_MOBILE, "MOBILE", false);
        MainActivity app = host.launch();

        BottomSheetDialog sheet = sheet();
        // The sheet cannot be dismissed; retry is the only way on.
        assertFalse(shadowOf(sheet).isCancelable());
        click(sheet, R.id.BTN_RetryVpn);
        assertTrue(app.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // No initialize request is sent while there is no network.
        assertTrue(host.api.initializes.isEmpty());
    }

    @Test
    public void anotherActiveVpnShowsTheVpnSheetOncePerInstall() throws Exception {
        // A connected network of the VPN type marks another VPN as active.
        Host.network(ConnectivityManager.TYPE_VPN, "VPN", true);
        MainActivity app = host.launch();

        BottomSheetDialog sheet = sheet();
        click(sheet, R.id.XD_BTN_SettingsVpn);
        assertEquals("android.net.vpn.SETTINGS", shadowOf(app).getNextStartedActivity().getAction());
        click(sheet, R.id.XD_BTN_RetryVpn);
        assertTrue(app.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // The next launch shows no new sheet: the latest dialog is still the first one, even
        // though the VPN network is still connected.
        host.launchAnswered();
        assertEquals(sheet, sheet());
    }

    @Test
    public void theOpenMessageShowsOnEveryThirdLaunchWhenItIsNew() throws Exception {
        MainActivity app = null;
        // Launches 1 and 2 show no dialog; the third shows the open message.
        for (int launch = 1; launch <= 3; launch++) {
            assertEquals(null, ShadowDialog.getLatestDialog());
            app = host.launchAnswered();
        }
        assertEquals("Welcome to the VPN client", ((TextView) sheet().findViewById(R.id.TXT_content)).getText().toString());

        // Setting the count to 5 puts the next launch on a third one again. No dialog shows,
        // because the message is no longer new.
        app.prefs.editor.putInt("open_main_app", 5).commit();
        ShadowDialog.reset();
        host.launchAnswered();
        assertEquals(null, ShadowDialog.getLatestDialog());
    }

    @Test
    public void aForcedUpdateSheetCannotBeCancelledAndOpensTheUpdateUrlOrTheStorePage() throws Exception {
        // last_version 41 is above the version 40 the app sends, and update_force makes the sheet
        // non-cancelable.
        host.api.data.put("last_version", 41).put("update_force", true);
        MainActivity app = host.launchAnswered();

        BottomSheetDialog sheet = sheet();
        assertFalse(shadowOf(sheet).isCancelable());
        click(sheet, R.id.BTN_update);
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        // With no store app installed, BTN_update opens the answer's update URL.
        assertEquals("https://example.com/update", open.getDataString());

        String store = "https://play.google.com/store/apps/details?id=com.xdwatsvpn.proxy";
        ResolveInfo storeApp = new ResolveInfo();
        storeApp.activityInfo = new ActivityInfo();
        storeApp.activityInfo.packageName = "store";
        // Registering an activity for the store URL and turning on checkActivities makes the store
        // page resolvable, so the same button now opens it instead.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(store)), storeApp);
        shadowOf(app.getApplication()).checkActivities(true);
        click(sheet, R.id.BTN_update);
        assertEquals(store, shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void theGlobalFlagsDecideTheRadiosAndTheType() throws Exception {
        // Both flags on: radios shown and type xd_sh. Exactly one on: radios hidden and that type
        // chosen. Both off: radios hidden and type openvpn.
        boolean[][] flags = {{true, true}, {true, false}, {false, true}, {false, false}};
        String[] types = {"xd_sh", "xd_sh", "xd_tunnel", "openvpn"};
        for (int i = 0; i < 4; i++) {
            host.api.data.put("global_enable_xd_sh", flags[i][0]).put("global_enable_xd_tunnel", flags[i][1]);
            MainActivity app = host.mainScreen();
            int shown = flags[i][0] && flags[i][1] ? View.VISIBLE : View.GONE;
            assertEquals(shown, app.findViewById(R.id.XD_SH_RadioBtn).getVisibility());
            assertEquals(shown, app.findViewById(R.id.XD_TUNNEL_RadioBtn).getVisibility());
            assertEquals(types[i], app.prefs.settings.getString("VpnType", ""));
        }
    }
}
