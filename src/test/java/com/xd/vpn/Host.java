/*
 * A JUnit rule that sets up a fresh phone environment before each test and takes it down after. It
 * points xd.api at a new ApiServer, clears Picasso, sets ANDROID_ID, makes mobile data up and wifi
 * down, grants VPN permission, and installs a SecurityManager. The launch methods record each
 * controller so that after can shut every activity down. advance runs main-looper work on virtual
 * time. waitFor pairs real sleeps with 1 ms advances for work that finishes on other threads.
 */
package com.xd.vpn;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.PicassoProvider;
import com.xd.vpn.api.ApiServer;

import java.security.Permission;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowVpnService;
import org.robolectric.util.ReflectionHelpers;

/**
 * The phone's part, which Robolectric leaves to its host, as a rule around each test: the
 * stand-in API server that xd.api points at, the PicassoProvider that Android would create, the
 * ANDROID_ID and networks, the VPN permission the user has given, started services and
 * activities run, and the main looper turned until the app has done what is waited for.
 * restartApp's exit(0) would end the JVM: there it throws Exit instead, an Error as the app
 * catches exceptions around it.
 */
public class Host extends ExternalResource {

    public static class Exit extends Error {
    }

    /** The phone's ANDROID_ID, which Robolectric leaves unset. */
    public static final String ANDROID_ID = "5f2b8c9d0e1a3b47";

    public ApiServer api;
    /**
     * Every activity launched in this test, in order, so controller and after can find them.
     */
    private final List<ActivityController<MainActivity>> launched = new ArrayList<>();

    @Override
    protected void before() throws Exception {
        api = new ApiServer();
        System.setProperty("xd.api", api.url());
        // each test is a new app process: Picasso's singleton and its threads start anew
        ReflectionHelpers.setStaticField(Picasso.class, "singleton", null);
        // Registering the provider runs its onCreate, which gives Picasso the application context
        // before any Picasso.get() call.
        Robolectric.setupContentProvider(PicassoProvider.class);
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, ANDROID_ID);
        // A null prepare result means VPN permission is already given, so connect does not ask for
        // it.
        ShadowVpnService.setPrepareResult(null);
        // Mobile connected and wifi disconnected: the app sees a working network and no other VPN.
        network(ConnectivityManager.TYPE_MOBILE, "MOBILE", true);
        network(ConnectivityManager.TYPE_WIFI, "WIFI", false);
        System.setSecurityManager(new SecurityManager() {
            // An empty checkPermission allows every other check, including
            // setSecurityManager(null) in after.
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                // Only an exit whose stack contains restartApp throws. Any other exit returns from
                // the check and goes on to end the JVM.
                for (StackTraceElement e : Thread.currentThread().getStackTrace()) {
                    if (e.getMethodName().equals("restartApp")) throw new Exit();
                }
            }
        });
    }

    /** Sets the phone's network of this type, named as Android names it. */
    public static void network(int type, String name, boolean connected) {
        // The arguments are detailed state, type, subtype 0, available true and the matching plain
        // state.
        NetworkInfo info = ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                type, 0, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        // newInstance leaves the type name unset, so it is written straight into the field that
        // getTypeName reads.
        ReflectionHelpers.setField(info, "mTypeName", name);
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(type, info);
    }

    public MainActivity launch() {
        // setup runs create, start, postCreate, resume and visible in that order.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        launched.add(controller);
        return controller.get();
    }

    /**
     * Launches MainActivity and waits until it has handled this launch's initialize answer, which
     * stores privacy_url in the same turn as its other fields.
     */
    public MainActivity launchAnswered() throws InterruptedException {
        // Removing privacy_url first means the wait below sees only this launch's answer, not one
        // an earlier launch in the same test stored. The file name matches PrefsManager's
        // package-named preferences.
        RuntimeEnvironment.getApplication().getSharedPreferences("com.xdwatsvpn.proxy", 0).edit().remove("privacy_url").commit();
        MainActivity app = launch();
        waitFor(() -> app.prefs.settings.contains("privacy_url"));
        return app;
    }

    /** Launches MainActivity and waits for its initialize answer and the 10 s splash. */
    public MainActivity mainScreen() throws InterruptedException {
        MainActivity app = launchAnswered();
        // 10600 ms is the 10 s splash plus a 600 ms margin.
        advance(10600);
        return app;
    }

    public ActivityController<MainActivity> controller(MainActivity app) {
        // Null for an activity that was not launched through this rule.
        for (ActivityController<MainActivity> c : launched) if (c.get() == app) return c;
        return null;
    }

    /** Runs the XD_TUNNEL start that the app asked for. */
    public static void runStartedService(MainActivity app) {
        // getNextStartedService takes the intent off the queue, so each call runs the next start
        // in line.
        Intent intent = shadowOf(app).getNextStartedService();
        Robolectric.buildService(XD_TUNNEL.class, intent).create().startCommand(0, 1);
    }

    public static BottomSheetDialog sheet() {
        return (BottomSheetDialog) ShadowDialog.getLatestDialog();
    }

    public static void click(BottomSheetDialog sheet, int id) {
        View view = sheet.findViewById(id);
        view.performClick();
        // Idling runs the work the click posted before the test asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Turns the main looper until done holds, for 15 s of real time at most. The app's clock moves
     * on 1 ms a turn meanwhile, so that no 10 s step of the app falls due while the host waits.
     */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        // A 15 s real limit with 5 ms sleeps allows about 3000 turns at most, so the app's clock
        // moves on by roughly 3 s at most while waiting.
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            Thread.sleep(5);
            advance(1);
        }
    }

    /** Moves the app's clock on by ms, running what falls due. */
    public static void advance(long ms) {
        // idleFor moves the paused main looper's clock forward and runs each task as it falls due,
        // in time order.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Disconnects the engine and destroys the activities, so no listener outlives its test. */
    @Override
    protected void after() {
        // Y runs for every launched activity, destroyed or not. destroy runs only for those the
        // test did not destroy itself.
        for (ActivityController<MainActivity> c : launched) {
            c.get().Y();
            if (!c.get().isDestroyed()) c.destroy();
        }
        api.stop();
        // Restores the default so the next test's rule starts from none.
        System.setSecurityManager(null);
        // lastConnectAttempt is static, so a backdated value would otherwise carry into the next
        // test.
        MainActivity.lastConnectAttempt = null;
    }
}
