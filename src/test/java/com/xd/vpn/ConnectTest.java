/*
 * Robolectric tests of the connect flow. They cover the tap, the server choice and ping, starting
 * XD_TUNNEL, the checker and rating sheets after connecting, the 20 s timeout, cancelling,
 * disconnecting, and the paths that restart the app. Each test reshapes the API's server_list or
 * the stored settings, then launches through Host. It moves the looper with advance and waitFor
 * and runs the requested service by hand, because Robolectric starts none itself. Paths that reach
 * restartApp surface as Host.Exit.
 */
package com.xd.vpn;

import static com.xd.vpn.Host.advance;
import static com.xd.vpn.Host.click;
import static com.xd.vpn.Host.sheet;
import static com.xd.vpn.Host.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.willy.ratingbar.ScaleRatingBar;
import com.xdwatsvpn.proxy.R;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVpnService;

@RunWith(RobolectricTestRunner.class)
public class ConnectTest {

    @Rule
    public final Host host = new Host();
    /**
     * The listening socket behind silentPort. It is closed after each test so its port is freed.
     */
    private ServerSocket silent;

    @After
    public void tearDown() throws Exception {
        if (silent != null) silent.close();
    }

    /** A remote that doesn't answer: a listening port whose backlog is full drops new connects. */
    private int silentPort() throws Exception {
        // Port 0 lets the system pick a free port, bound to loopback with a backlog of 1.
        silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        // Two connects fill the backlog and are never accepted. The app's own connect to this port
        // then hangs instead of completing, which keeps the attempt in its connecting state.
        for (int i = 0; i < 2; i++) new Socket().connect(silent.getLocalSocketAddress());
        return silent.getLocalPort();
    }

    /** The stand-in server's only server: remote on port, its tunnel entries as given. */
    private void server(String ip, int port, String tunnel) throws Exception {
        host.api.data.put("server_list", new JSONArray().put(new JSONObject().put("ip", ip)
                .put("config", "client\nremote 127.0.0.1 " + port + "\n").put("tunnel", new JSONObject(tunnel))));
    }

    private static String status(MainActivity app) {
        // TXT_ping_details carries the connection state text the user sees.
        return ((TextView) app.findViewById(R.id.TXT_ping_details)).getText().toString();
    }

    /** Taps connect and waits for the tunnel start the app asks for. */
    private static Intent tapConnect(MainActivity app) throws InterruptedException {
        app.findViewById(R.id.Connection_VPN_Manager).performClick();
        // Checked straight after the tap, before any looper turn has run.
        assertEquals("finding server", status(app));
        // One second lets the server choice and ping run before the test waits for the service
        // start.
        advance(1000);
        waitFor(() -> shadowOf(app).peekNextStartedService() != null);
        // peek leaves the intent queued, so runStartedService can take it next.
        return shadowOf(app).peekNextStartedService();
    }

    private MainActivity connected() throws Exception {
        MainActivity app = host.mainScreen();
        tapConnect(app);
        Host.runStartedService(app);
        waitFor(() -> app.connectionState.equals("connected"));
        return app;
    }

    @Test
    public void connectPingsTheServerStartsTheTunnelAndConnects() throws Exception {
        MainActivity app = host.mainScreen();
        app.prefs.editor.putInt("open_app", 1).commit();
        Intent start = tapConnect(app);
        assertEquals("start", start.getStringExtra("action"));
        assertEquals("xd_sh", start.getStringExtra("type"));
        assertEquals("connecting", status(app));
        assertEquals("VPN Client", app.T().p);
        assertTrue(app.T().L);

        Host.runStartedService(app);
        waitFor(() -> app.connectionState.equals("connected"));
        assertTrue(app.U());
        assertEquals("127.0.0.1", app.prefs.settings.getString("real_ip", ""));
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification's PendingIntent is unwrapped to the Intent it fires, which has to
        // reopen MainActivity.
        Intent open = shadowOf(shadowOf(notifications).getAllNotifications().get(0).contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());

        BottomSheetDialog checker = sheet();
        // The checker sheet's close button stays hidden for the first 15 s. By 17 s the sheet has
        // closed itself.
        assertEquals(View.INVISIBLE, checker.findViewById(R.id.close_dialog).getVisibility());
        advance(15000);
        assertEquals(View.VISIBLE, checker.findViewById(R.id.close_dialog).getVisibility());
        advance(2000);
        assertFalse(checker.isShowing());
        assertEquals("CONNECTED", ((TextView) app.findViewById(R.id.TXT_title)).getText().toString());

        // Once the checker closes, the rating sheet is the latest dialog.
        BottomSheetDialog rate = sheet();
        ScaleRatingBar stars = rate.findViewById(R.id.ratingBar);
        // Sending with no stars set only shows a toast.
        click(rate, R.id.bt_send_review);
        assertEquals("Choose Rate On Stars Between 1 to 5", ShadowToast.getTextOfLatestToast());
        // Five stars stores rate and opens the app's store page.
        stars.setRating(5);
        click(rate, R.id.bt_send_review);
        assertTrue(app.prefs.settings.getBoolean("rate", false));
        assertEquals("https://play.google.com/store/apps/details?id=com.xdwatsvpn.proxy", shadowOf(app).getNextStartedActivity().getDataString());
        // Three stars shows a thank-you toast and closes the sheet without opening the store.
        stars.setRating(3);
        click(rate, R.id.bt_send_review);
        assertEquals("Thanks :(", ShadowToast.getTextOfLatestToast());
        assertFalse(rate.isShowing());
    }

    @Test
    public void aTapWhileConnectingCancels() throws Exception {
        // With host_ping on loopback and CheckPing false, the server is chosen without a real
        // ping. The silent remote keeps the tunnel from finishing.
        server("127.0.0.9", silentPort(), "{'xd_sh':{'host_ping':'127.0.0.1','CheckPing':false}}");
        MainActivity app = host.mainScreen();
        tapConnect(app);
        Host.runStartedService(app);
        advance(2000);
        assertTrue(app.V());

        app.findViewById(R.id.Connection_VPN_Manager).performClick();
        advance(100);
        assertFalse(app.V());
        assertEquals("disconnected", status(app));
        // The cancel stops the service through stopSelf, which the shadow records.
        assertTrue(shadowOf(XD_TUNNEL.getInstance()).isStoppedBySelf());
    }

    @Test
    public void aConnectThatTakes20SecondsTimesOutAndReportsTheServerIp() throws Exception {
        server("127.0.0.9", 1, "{'xd_sh':{'host_ping':'127.0.0.1','CheckPing':false}}");
        MainActivity app = host.mainScreen();
        tapConnect(app);
        advance(2500);
        // lastConnectAttempt is static and is checked periodically. Backdating it by 19 s leaves
        // the attempt under the limit, so it keeps connecting.
        MainActivity.lastConnectAttempt = new Date(System.currentTimeMillis() - 19000);
        advance(2500);
        assertEquals("connecting", app.connectionState);

        // Backdated by 20 s, the next check gives up and reports the failure.
        MainActivity.lastConnectAttempt = new Date(System.currentTimeMillis() - 20000);
        advance(2500);
        assertEquals("disconnected", status(app));
        assertEquals("Try Again Click Connect", ((TextView) app.findViewById(R.id.TXT_body)).getText().toString());
        // The failed server's ip and the ANDROID_ID reach the API asynchronously, so waitFor turns
        // the looper until the report arrives.
        waitFor(() -> !host.api.errIps.isEmpty());
        assertEquals("127.0.0.9", host.api.errIps.get(0).get("ip"));
        assertEquals(Host.ANDROID_ID, host.api.errIps.get(0).get("username"));
    }

    @Test
    public void theDisconnectSheetClosesOrDisconnects20SecondsAfterOk() throws Exception {
        MainActivity app = connected();
        // 17 s lets the checker sheet close before the disconnect tap.
        advance(17000);
        app.findViewById(R.id.Connection_VPN_Manager).performClick();
        BottomSheetDialog sheet = sheet();
        // bt_no only closes the sheet; the connection stays up.
        click(sheet, R.id.bt_no);
        assertFalse(sheet.isShowing());

        advance(3000);
        app.findViewById(R.id.Connection_VPN_Manager).performClick();
        sheet = sheet();
        // After OK the sheet shows progress. The disconnect falls due 20 s later: still connected
        // at 19.9 s, disconnected at 20 s.
        click(sheet, R.id.bt_ok);
        assertEquals("Disconnecting", ((TextView) sheet.findViewById(R.id.del_title_txt)).getText().toString());
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.progressBar).getVisibility());
        advance(19900);
        assertTrue(app.U());
        advance(100);
        assertFalse(app.U());
        assertEquals("disconnected", status(app));
        assertFalse(sheet.isShowing());
    }

    @Test
    public void aTunnelThatClosesWhileConnectingShowsDisconnected() throws Exception {
        server("127.0.0.9", 1, "{'xd_sh':{'host_ping':'127.0.0.1','CheckPing':false}}");
        MainActivity app = host.mainScreen();
        tapConnect(app);
        // Nothing answers on remote port 1, so the tunnel ends during connecting. The state has to
        // reach disconnected rather than stay connecting.
        Host.runStartedService(app);
        waitFor(() -> status(app).equals("disconnected"));
    }

    @Test
    public void aDisconnectDueWhilePausedHappensOnResume() throws Exception {
        MainActivity app = connected();
        advance(17000);
        app.findViewById(R.id.Connection_VPN_Manager).performClick();
        click(sheet(), R.id.bt_ok);
        // The 20 s disconnect falls due while the activity is paused. It runs only once the
        // activity resumes.
        host.controller(app).pause();
        advance(20000);
        assertTrue(app.U());
        host.controller(app).resume();
        assertFalse(app.U());
        assertEquals("disconnected", status(app));
    }

    @Test
    public void leavingDuringTheCheckerDropsTheConnectionUnlessAnAdShows() throws Exception {
        MainActivity app = connected();
        // adShowing marks that an ad has taken the screen, so pausing during the checker keeps the
        // connection.
        app.adShowing = true;
        host.controller(app).pause();
        assertTrue(app.U());
        host.controller(app).resume();
        app.adShowing = false;
        // Without it, pausing while the checker is up drops the connection at once.
        host.controller(app).pause();
        assertFalse(app.U());
        host.controller(app).resume();
        assertEquals("disconnected", status(app));
    }

    @Test
    public void destroyUnbindsTheEngineAndDismissesTheChecker() throws Exception {
        MainActivity app = connected();
        BottomSheetDialog checker = sheet();
        // Lifecycle steps run in their real order down to destroy.
        host.controller(app).pause().stop().destroy();
        assertFalse(checker.isShowing());
        assertNull(h6.b_2.bound);
    }

    @Test
    public void theRadiosStoreTheTypeAndRefuseAChangeWhileAVpnRuns() throws Exception {
        MainActivity app = host.mainScreen();
        RadioButton tunnel = app.findViewById(R.id.XD_TUNNEL_RadioBtn);
        // A click on the radio stores VpnType at once, before any connect.
        tunnel.performClick();
        assertEquals("xd_tunnel", app.prefs.settings.getString("VpnType", ""));
        Intent start = tapConnect(app);
        assertEquals("xd_tunnel", start.getStringExtra("type"));
        Host.runStartedService(app);
        waitFor(app::U);

        ((RadioButton) app.findViewById(R.id.XD_SH_RadioBtn)).performClick();
        assertEquals("Disconnect VPN and Try Again", ShadowToast.getTextOfLatestToast());
        assertTrue(tunnel.isChecked());
        assertEquals("xd_tunnel", app.prefs.settings.getString("VpnType", ""));
    }

    @Test
    public void withoutVpnPermissionConnectAsksForIt() throws Exception {
        MainActivity app = host.mainScreen();
        // A non-null prepare intent means permission is not yet given. Host sets null, meaning
        // granted, before each test.
        ShadowVpnService.setPrepareResult(new Intent("android.net.vpn.PREPARE"));
        app.findViewById(R.id.Connection_VPN_Manager).performClick();
        // 85 is the request code the app uses for the system's VPN permission screen.
        assertEquals(85, shadowOf(app).getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void bothTypesSwitchedOffConnectThroughTheEngineAlone() throws Exception {
        // With both types off the app connects through its plain type and starts no XD_TUNNEL.
        host.api.data.put("global_enable_xd_sh", false).put("global_enable_xd_tunnel", false);
        MainActivity app = host.mainScreen();
        app.findViewById(R.id.Connection_VPN_Manager).performClick();
        advance(1000);
        waitFor(() -> app.connectionState.equals("connected"));
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void aServerWithoutTheTypesEntryIsPickedAgainstAnother() throws Exception {
        // An entry that has only an xd_tunnel tunnel while the selected type is xd_sh.
        JSONObject missing = new JSONObject().put("ip", "127.0.0.8").put("config", "remote 127.0.0.1 1\n")
                .put("tunnel", new JSONObject("{'xd_tunnel':{'host_ping':'127.0.0.1','CheckPing':false}}"));
        server("127.0.0.9", 1, "{'xd_sh':{'host_ping':'127.0.0.1','CheckPing':false}}");
        host.api.data.getJSONArray("server_list").put(missing).put(missing).put(missing);
        MainActivity app = host.mainScreen();
        tapConnect(app);
        advance(2500);
        // Date(0) puts the attempt far past the 20 s limit, so the next check times out.
        MainActivity.lastConnectAttempt = new Date(0);
        advance(2500);
        waitFor(() -> !host.api.errIps.isEmpty());
        assertEquals("127.0.0.9", host.api.errIps.get(0).get("ip"));
    }

    @Test
    public void serversWithoutTheTypesEntryOrAValidCheckPingEndInTryAgainAndARestart() throws Exception {
        // Two bad servers in turn: the first lacks an xd_sh entry, the second lacks CheckPing.
        for (String tunnel : new String[]{"{'xd_tunnel':{'host_ping':'127.0.0.1','CheckPing':false}}", "{'xd_sh':{'host_ping':'127.0.0.1'}}"}) {
            server("127.0.0.9", 1, tunnel);
            MainActivity app = host.mainScreen();
            app.findViewById(R.id.Connection_VPN_Manager).performClick();
            // restartApp's exit throws Exit out of the looper turn that runs it.
            assertThrows(Host.Exit.class, () -> advance(1000));
            assertEquals("Try Again", status(app));
        }
    }

    @Test
    public void tenFailedPingsInARowEndInTryAgainAndARestart() throws Exception {
        // The host name cannot resolve and CheckPing is true, so every ping fails.
        server("127.0.0.9", 1, "{'xd_sh':{'host_ping':'no such host','CheckPing':true}}");
        MainActivity app = host.mainScreen();
        app.findViewById(R.id.Connection_VPN_Manager).performClick();
        advance(1000);
        // waitFor with a condition that never holds turns the looper until the tenth failure
        // restarts the app. That restart surfaces as Exit, not as waitFor's 15 s timeout.
        assertThrows(Host.Exit.class, () -> waitFor(() -> false));
        assertEquals("Try Again", status(app));
        assertTrue(app.isFinishing());
    }

    @Test
    public void aDataTunnelThatDoesNotDecryptEndsInARestart() throws Exception {
        MainActivity app = host.mainScreen();
        // The stored data_tunnel is valid Base64 but not ciphertext for the app's key.
        // CryptoUtil.decrypt therefore returns empty and the app restarts.
        app.prefs.editor.putString("server_list", "[{'ip':'127.0.0.9','config':'remote 127.0.0.1 1','data_tunnel':'bm90IGVuY3J5cHRlZA=='}]").commit();
        app.findViewById(R.id.Connection_VPN_Manager).performClick();
        assertThrows(Host.Exit.class, () -> advance(1000));
        // The relaunch carries only FLAG_ACTIVITY_NEW_TASK.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, shadowOf(app).getNextStartedActivity().getFlags());
    }
}
