/*
 * Runs the main screen of a VPN client. It fetches settings and a server list from a remote API,
 * lets the user pick a tunnel type, connects to a randomly chosen server, and shows interstitial
 * and native ads around connecting and disconnecting. Startup goes from onCreate to
 * initializeServer, which posts an initialize command to a domain from getNextApiDomain;
 * handleInitializeResponse saves the reply into prefs or retries on the next domain, and a delayed
 * refreshMainState replaces the splash with the main layout. A connect tap goes through
 * retryFindServer and fetchServerConfig, optionally a ping thread, then startVpnWithConfig and
 * startVpnService, while scheduleConnectionTimeoutCheck polls until the state leaves connecting.
 * The connectionState string, the failure and domain counters, interstitialAd and the resumed and
 * lifecycle flags are shared by these steps and by the state callbacks registered in onCreate.
 */
package com.xd.vpn;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.VpnService;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.StringRequestListener;
import com.google.android.ads.nativetemplates.NativeTemplateStyle;
import com.google.android.ads.nativetemplates.TemplateView;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.leeapk.msg.ads;
import com.squareup.picasso.Picasso;
import com.willy.ratingbar.ScaleRatingBar;
import com.xdwatsvpn.proxy.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds all screen, connection and ad state in one instance, reachable statically through
 * getInstance. It builds on h6.b_2, calls the inherited methods T, U, V, W, Y, P, N and O, and
 * overrides Q and S. U() and V() are read as boolean conditions throughout to choose between the
 * connected, connecting and disconnected screens.
 */
public class MainActivity extends h6.b_2 {

    /**
     * Set in onCreate and never cleared, so after onDestroy it still refers to the finished
     * activity until a new one is created. The connected callback reaches the activity through it.
     */
    private static MainActivity instance;

    /**
     * Both lists hold encrypted API endpoints filled in onCreate. getNextApiDomain decrypts one
     * entry per call and steps through the list in order, wrapping to the start. The VPN list is
     * used while a tunnel is up, the normal one otherwise.
     */
    private String[] normalDomains, vpnDomains;


    /**
     * True from the moment an interstitial is told to show until it is dismissed or fails to show.
     * onPause reads it so that losing focus to an ad during the connection check does not stop the
     * tunnel.
     */
    boolean adShowing = false;
    /**
     * resumed turns true in onResume and false only in onDestroy, not in onPause, so
     * loadInterstitial, scheduleInterstitial and the connected callback do nothing before the
     * first resume. appIdApplied stops applyAdmobAppId from running a second time once a stored
     * AppUnitId has been applied.
     */
    private boolean resumed = false, appIdApplied = false;
    /**
     * onResume adds one to resumeCount on every call, and on the fifteenth resume of the same
     * instance the app is restarted through restartApp.
     */
    private int resumeCount = 0, maxResumeCount = 15;
    /**
     * Holds the ip field of the server chosen in startVpnWithConfig. It is sent with the err_ip
     * report on a connection timeout and stored as real_ip when the connection check opens; before
     * any server is chosen, the initial literal is what gets sent.
     */
    private String realIp = "215.24.57.90";

    public static String appPackageName;
    /**
     * Start time of the current connection-timeout window. Null means the window has not started:
     * startVpnService and the connected callback clear it, and the first tick of
     * scheduleConnectionTimeoutCheck stamps it.
     */
    public static Date lastConnectAttempt;
    /**
     * Compared as a plain string everywhere. The setState methods write disconnected, connecting
     * or connected, and the same value is looked up through prefs.translate for the status text,
     * so the translation table needs an entry for each value.
     */
    public String connectionState = "disconnect";
    /**
     * Created in onCreate just before startInAppUpdate first uses it; startUpdateFlow needs it for
     * the flexible update request.
     */
    private AppUpdateManager updateManager;
    /**
     * Created first in onCreate. Nearly every method reads settings, writes through editor,
     * translates text or fetches key parts through it, so nothing here may run before onCreate
     * assigns it.
     */
    public PrefsManager prefs;
    /**
     * The currently loaded interstitial, or null. onAdShowedFullScreenContent sets it back to
     * null, so a loaded ad can be shown only once and a new load is needed for the next one.
     */
    InterstitialAd interstitialAd;
    /**
     * Kept as fields because later callbacks reach them: disconnectDialog is dismissed by
     * handleDeferredDisconnect and onResume, connectionCheckDialog by its timers and onPause, and
     * both by onDestroy.
     */
    private BottomSheetDialog disconnectDialog, connectionCheckDialog;
    /**
     * The in-layout toast, bound in onCreate after the network and VPN dialog checks. showToast
     * and the hide helpers move it by animating its vertical offset.
     */
    LinearLayout toastView;

    private TextView statusText;
    /**
     * Stacked status icons. Connected shows only connectIcon, connecting shows disconnectIcon with
     * connectingIcon spinning over it, and disconnected shows only disconnectIcon.
     */
    private ImageView disconnectIcon, connectIcon, connectingIcon;
    private RadioGroup vpnTypeGroup;
    private LinearLayout splashLayout, mainLayout;


    /**
     * Together with lifecycleState this carries a confirmed disconnect across a trip to the
     * background. handleDeferredDisconnect sets the flag when lifecycleState is not resume, and
     * onResume performs the stop and clears it. lifecycleState is written resume in onResume and
     * pause in onPause and onDestroy.
     */
    private boolean pendingDisconnect = false;
    private String lifecycleState = "resume";
    /**
     * One shared animation object that spins about the view's centre. onCreate sets it to one
     * second per turn, repeating without end, and both the connected and disconnected screens
     * cancel it.
     */
    private RotateAnimation spinAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5f);


    /**
     * Selected protocol: xd_sh, xd_tunnel or openvpn. It picks which service type startVpnService
     * launches and is the key looked up in the decrypted per-type config, where its host_ping and
     * CheckPing entries are read.
     */
    private String vpnType = "xd_sh";
    public static int appVersionCode;
    /**
     * Set by startUpdateFlow when the store offers a version at least ten codes ahead.
     * onActivityResult then restarts the update flow even after the user cancels.
     */
    private boolean updateAvailable = false;

    /**
     * Counts failed server picks in one connect attempt, including ping failures, missing per-type
     * configs and errors in the ping setup. Ten failures end the attempt. A successful ping, a
     * skipped ping and retryFindServer reset it.
     */
    private int maxPingFailures = 10, pingFailures = 0;

    /**
     * Indexes of the next entry in each encrypted domain list, plus one attempt counter shared by
     * both lists. Nothing shown lowers domainAttempts, so one activity instance gets at most six
     * domains in total, counting both initialize retries and err_ip reports. The timeout path
     * rewinds only normalDomainIndex.
     */
    private int normalDomainIndex = 0, vpnDomainIndex = 0, maxDomainAttempts = 6, domainAttempts = 0;


    /**
     * Base delay in milliseconds, used in multiples. Twice it (1000 ms) passes before
     * retryFindServer fetches a server, four times (2000 ms) before startVpnWithConfig re-enables
     * the connect button, and six times (3000 ms) before the re-enable after a cancel or
     * disconnect tap.
     */
    private final int pingDelayMs = 500;


    /*======================== METHOD: GET INSTANCE =========================*/
    public static MainActivity getInstance() {
        // Returns null before the first onCreate has run.
        return instance;
    }

    /**
     * Runs on the thread from startPingThread. That method passes its arguments in a different
     * order: serverConfig receives the chosen server's output config, and allConfig receives the
     * decrypted per-type config that holds host_ping. Every outcome is handed back to the UI
     * thread, because the apply methods and handlePingError touch views.
     */
    private void runPingCheck(boolean shouldPing, JSONObject serverConfig, JSONObject allConfig) {
        try {
            // With CheckPing false the host is not pinged; the failure count still resets and the
            // server is accepted as is.
            if (!shouldPing) {
                pingFailures = 0;
                Log.e("===========>", "Success Ping (Don't Need Ping)");
                runOnUiThread(() -> applyConfigNoPing(serverConfig));
                return;
            }

            String pingHost;
            try {
                // A per-type entry without host_ping ends the app through restartApp rather than
                // counting as a failed ping.
                pingHost = allConfig.getJSONObject(vpnType).getString("host_ping");
            } catch (JSONException ex) {
                restartApp();
                ex.printStackTrace();
                return;
            }

            // Ping the host twice, 2 second timeout
            Process process = Runtime.getRuntime().exec(new String[]{"/system/bin/ping", "-c", "2", "-W", "2", pingHost});
            int returnVal = process.waitFor();

            // Drain the ping output
            BufferedReader stdInput = new BufferedReader(new InputStreamReader(process.getInputStream()));
            while ((stdInput.readLine()) != null) {
            }

            // The exit status alone decides the result. ping returns 0 when at least one of the
            // two replies arrived, so a single lost packet still passes. Any non-zero status, from
            // no reply or an unknown host, goes through handlePingError, which picks another
            // server.
            if (returnVal == 0) {
                // Reset ping failure count
                pingFailures = 0;
                Log.e("===========>", "Success Ping");
                runOnUiThread(() -> applyConfigAfterPing(serverConfig));
            } else {
                runOnUiThread(() -> handlePingError());
            }
        } catch (IOException | InterruptedException e) {
            // A ping that can't run counts as a failed one.
            e.printStackTrace();
            runOnUiThread(() -> handlePingError());
        }
    }

    /**
     * Called on the UI thread. It counts one failure and starts a fresh random pick. The loop ends
     * because fetchServerConfig stops at maxPingFailures and calls startVpnWithConfig with null,
     * which restarts the app.
     */
    private void handlePingError() {
        Log.e("===========>", "Error Ping - Getting new Config");

        pingFailures++;

        fetchServerConfig();
    }

    /**
     * Must run on the UI thread, because it disables the connect button and may set the status
     * text. Each call picks one server from the stored server_list, then does one of four things:
     * starts the VPN directly, hands the server to the ping thread, retries through
     * handlePingError, or gives up through startVpnWithConfig(null).
     */
    private void fetchServerConfig() {
        Log.e("=====>", "Getting Config ...");

        // disable Connect Button
        findViewById(R.id.Connection_VPN_Manager).setAlpha(0.5f);
        // The button stays disabled until startVpnWithConfig posts its re-enable 2 s later.
        // onConnectButtonClicked treats an alpha below 1 as busy and ignores taps meanwhile.
        findViewById(R.id.Connection_VPN_Manager).setEnabled(false);


        JSONObject outputConfig = new JSONObject();
        JSONObject chosenServer;
        JSONObject config;
        try {
            // Get the list of servers
            JSONArray serverList = new JSONArray(prefs.settings.getString("server_list", ""));

            // Choose a random server
            int min = 0;
            // An empty or unparseable stored list throws JSONException above and goes to the catch
            // below, which restarts the app. Because max is length minus one, nextInt receives the
            // length: with three servers, nextInt(3) yields 0, 1 or 2, each with equal chance.
            // Each call picks independently, so a retry can land on the same server again.
            int max = serverList.length() - 1;
            int randomIndex = new Random().nextInt((max - min) + 1) + min;
            chosenServer = serverList.getJSONObject(randomIndex);

            // Set the output config
            outputConfig.put("config", chosenServer.getString("config"));
            // config and ip are required of every server entry regardless of type, so an entry
            // missing either fails the pick in the catch below. In the type check that follows,
            // openvpn always takes the direct path and xd_tunnel never does. xd_sh takes it only
            // when both global flags are false, and the flags count as true when absent.
            outputConfig.put("ip", chosenServer.getString("ip"));

            // Without an enabled xd_sh / xd_tunnel type the plain config is used directly
            if ((!prefs.settings.getBoolean("global_enable_xd_tunnel", true) && !prefs.settings.getBoolean("global_enable_xd_sh", true)
                    || !vpnType.equals("xd_sh")) && !vpnType.equals("xd_tunnel")) {
                // Return the output config
                startVpnWithConfig(outputConfig);
                return;
            }

            // Get the JSON object for the configuration
            config = new JSONObject(Q(CryptoUtil.decrypt(prefs.keys.get4c0a51c7cda8932593d21e274efd1dff(CryptoUtil.decode("5SawLFEe7cZsi5e8YusHcb6w08hKKVAqdFqpTffqXX8=")) + "." + prefs.keys.get0cd0ec5955f325c7587f7bda4554bcd6(CryptoUtil.decode("5SawLFEe7cZsi5e8YusHcb6w08hKKVAqdFqpTffqXX8=")) + "." + prefs.keys.get16498eb79686a2dc2c552b15c2c1f7a0(CryptoUtil.decode("5SawLFEe7cZsi5e8YusHcb6w08hKKVAqdFqpTffqXX8=")),
                    chosenServer.getString("data_tunnel"),
                    prefs.keys.get5c61c34891ec5879f6d658a16cf14e99(CryptoUtil.decode("5SawLFEe7cZsi5e8YusHcb6w08hKKVAqdFqpTffqXX8=")) + "." + prefs.keys.get92a03cf1fe62000e7ec664610003135c(CryptoUtil.decode("5SawLFEe7cZsi5e8YusHcb6w08hKKVAqdFqpTffqXX8=")) + "." + prefs.keys.getfe85113606297a309881305f512359e7(CryptoUtil.decode("5SawLFEe7cZsi5e8YusHcb6w08hKKVAqdFqpTffqXX8="))
            )));

            // config is data_tunnel decrypted by CryptoUtil with key parts from prefs.keys joined
            // by dots, then passed through Q. It must parse as a JSON object with an entry per VPN
            // type. A server without an entry for the current type sends this back to another
            // random pick. Each miss counts as a ping failure, and at the cap the miss goes on to
            // the "Try Again" restart below.
            if (!config.has(vpnType) && pingFailures < maxPingFailures) {
                // Restart server fetch
                handlePingError();
                return;
            }
            Log.e("----->", "FIND CONFIG");
        } catch (JSONException e) {
            // Any JSON failure in the pick ends the attempt through startVpnWithConfig(null),
            // which restarts the app rather than trying another server. Examples are a missing
            // field, or decrypted text that is not a JSON object.
            e.printStackTrace();
            startVpnWithConfig(null);
            return;
        }

        try {
            // Check the VPN type
            if (vpnType.equals("xd_tunnel") || vpnType.equals("xd_sh")) {
                // data_tunnel is saved to prefs before the ping runs, so it holds the most
                // recently tried server even if that server then fails. CheckPing is read per
                // type; if it is missing or not a boolean, the throw reaches the catch below as
                // one more failure.
                Log.e("====>", "ping");
                // Check if max ping failures reached
                if (pingFailures >= maxPingFailures) {
                    // Reset the max ping failures counter
                    pingFailures = 0;
                    // Set the status text to "try again"
                    statusText.setText(prefs.translate("Try Again"));
                    // The cap can also be reached here by a server that lacks the per-type entry,
                    // since that check only retries below the cap. startVpnWithConfig(null)
                    // restarts the app, so the Try Again text and the reset counter last only
                    // until the process ends.
                    startVpnWithConfig(null);
                    return;
                }

                // Save the data tunnel
                prefs.editor.putString("data_tunnel", chosenServer.getString("data_tunnel")).apply();

                // check ping
                startPingThread(outputConfig, config, config.getJSONObject(vpnType).getBoolean("CheckPing"));
                return;
            }
        } catch (Exception e) {
            // Any failure in this block, including a bad CheckPing or a failed getString, retries
            // with a new random server and counts as a ping failure.
            Log.e("===========>", "ERROR::::::::::::::" + e);
            handlePingError();
            return;
        }

        // Return the output config
        startVpnWithConfig(outputConfig);
    }

    /**
     * Both apply methods do the same thing: show the translated current state, then start the VPN
     * with the accepted server. One is called on the no-ping path and the other after a passed
     * ping, and both run on the UI thread.
     */
    private void applyConfigNoPing(final JSONObject outputConfig) {
        statusText.setText(prefs.translate(connectionState));
        startVpnWithConfig(outputConfig);
    }

    private void applyConfigAfterPing(final JSONObject outputConfig) {
        statusText.setText(prefs.translate(connectionState));
        startVpnWithConfig(outputConfig);
    }

    /**
     * A new thread is started for each accepted pick, since the ping waits on an external process;
     * nothing keeps a reference to it.
     */
    public void startPingThread(JSONObject outputConfig, JSONObject config, boolean shouldPing) {
        new Thread(() -> runPingCheck(shouldPing, outputConfig, config)).start();
    }

    /**
     * Null means no usable server, and the whole app is restarted. Otherwise the config text is
     * handed to W, and several fields of T() are set from the app name and the IPv4 and IPv6 block
     * preferences (IPv4 defaults to off, IPv6 to on). The server ip is then remembered. An
     * exception in that block is swallowed, so the vibration, service start and state change still
     * run.
     */
    private void startVpnWithConfig(JSONObject outputConfig) {
        if (outputConfig == null) {
            // No usable config: restart the app
            restartApp();
            return;
        }

        // Re-enables the button 2 s later whatever the connection outcome, so the user can cancel
        // while the state is still connecting.
        new Handler().postDelayed(() -> {
            // enable Connect Button
            findViewById(R.id.Connection_VPN_Manager).setEnabled(true);
            findViewById(R.id.Connection_VPN_Manager).setAlpha(1.0f);
        }, pingDelayMs * 4);

        try {
            String xd_stunnel_content = outputConfig.getString("config");
            W(xd_stunnel_content);

            T().p0 = true;
            T().Y = false;
            T().p = getString(R.string.app_name);
            T().M = prefs.settings.getBoolean("mXDBlockIPV4", false);
            T().L = prefs.settings.getBoolean("mXDBlockIPV6", true);

            realIp = outputConfig.getString("ip");
            Log.e("=======>", realIp);
        } catch (Exception ignored) {
        }

        vibrateOnUi();

        // startVpnService starts the timeout chain, whose first tick comes 2.5 s later. By then
        // setStateConnecting below has set the connecting state that the tick checks for.
        startVpnService();

        setStateConnecting();
    }

    /**
     * Only the service start depends on the type. xd_sh and xd_tunnel each need their global flag,
     * which counts as true when absent, to launch XD_TUNNEL with the matching action and type
     * extras. Every other case, including openvpn, calls P() instead. The timeout chain is started
     * in all cases.
     */
    private void startVpnService() {
        Intent startPiston;

        if (vpnType.equals("xd_sh")) {
            if (!prefs.settings.getBoolean("global_enable_xd_sh", true)) {
                // The connection attempt has failed.
                P();
            } else {
                // xd_sh
                startPiston = new Intent(this, XD_TUNNEL.class);
                startPiston.putExtra("action", "start");
                startPiston.putExtra("type", "xd_sh");
                startService(startPiston);
            }
        } else if (vpnType.equals("xd_tunnel") && prefs.settings.getBoolean("global_enable_xd_tunnel", true)) {
            // xd_tunnel
            startPiston = new Intent(this, XD_TUNNEL.class);
            startPiston.putExtra("action", "start");
            startPiston.putExtra("type", "xd_tunnel");
            startService(startPiston);
        } else {
            // The connection attempt has failed.
            P();
        }

        // Clearing the stamp makes the first timeout tick open a fresh 20 s window instead of
        // measuring from an older attempt.
        lastConnectAttempt = null;
        scheduleConnectionTimeoutCheck();
    }


    /*=========== time out config section  =================*/
    private void scheduleConnectionTimeoutCheck() {
        // Polls every 2.5 s while connectionState is connecting. Worked through: the tick at 2.5 s
        // stamps the start, and the tick at 22.5 s is the first to see 20 s elapsed. A stuck
        // attempt is therefore abandoned about 22.5 s after the service start. secondsBetween
        // truncates, so 19.9 s counts as 19 and waits for the next tick. Any other state at a tick
        // ends the chain.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (connectionState.equals("connecting")) {
                    // check if the connection attempt is taking too long
                    Date timeoutStartTime = lastConnectAttempt;
                    if (timeoutStartTime == null) {
                        // start a new timeout check
                        lastConnectAttempt = new Date();
                    } else if (secondsBetween(timeoutStartTime, new Date()) >= 20) {
                        // connection attempt has timed out
                        Y();
                        try {
                            XD_TUNNEL.getInstance().stop();
                        } catch (Exception ignored) {
                        }
                        // setStateDisconnected changes connectionState at once. The chain
                        // scheduled below therefore runs one more tick, sees disconnected and
                        // stops.
                        setStateDisconnected();
                        showToast("warning", 5000, prefs.translate("ERROR"), prefs.translate("Try Again Click Connect"));
                        // clear last connect attempt timestamp
                        lastConnectAttempt = null;
                        // Rewinding the normal list makes the report start from its first domain
                        // when no VPN is up. The lookup still uses one of the shared domain
                        // attempts, and once they are spent getNextApiDomain returns null for this
                        // post.
                        normalDomainIndex = 0;

                        // Reports the server that timed out at low priority. The response and any
                        // error are ignored, and any exception while building the request is
                        // swallowed.
                        try {
                            // Report the failed server ip
                            AndroidNetworking.post(getNextApiDomain())
                                    // add auth
                                    .addBodyParameter("auth", buildAuthToken())
                                    .addBodyParameter("command", "err_ip")
                                    .addBodyParameter("package", getPackageName())
                                    .addBodyParameter("version", String.valueOf(appVersionCode))
                                    .addBodyParameter("username", getAndroidId())
                                    .addBodyParameter("ip", realIp)

                                    .setPriority(Priority.LOW)
                                    .build()
                                    .getAsString(new StringRequestListener() {
                                        @Override
                                        public void onError(ANError anError) {}

                                        @Override
                                        public void onResponse(String jsonResponse) {}
                                    });
                        } catch (Exception ignored) {
                        }
                    }

                    // schedule next timeout check
                    scheduleConnectionTimeoutCheck();
                }
            }
        }, 2500);
    }

    /**
     * Whole seconds between two dates, truncated toward zero: 2,500 ms gives 2 and 19,999 ms gives
     * 19. The result is negative if end precedes start.
     */
    public static int secondsBetween(Date start, Date end) {
        long diffInMilliseconds = end.getTime() - start.getTime();
        return (int) TimeUnit.MILLISECONDS.toSeconds(diffInMilliseconds);
    }
    /*=================== end  ======================*/

    private void vibrateShort() {
        // A 50 ms buzz. API 26 and later use VibrationEffect with the default amplitude; older
        // releases use the plain duration overload.
        Vibrator v = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            v.vibrate(VibrationEffect.createOneShot(50, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            v.vibrate(50);
        }
    }

    /**
     * Posts the buzz to the UI thread so callers on any thread can use it.
     */
    private void vibrateOnUi() {
        runOnUiThread(() -> vibrateShort());
    }


    /**
     * Each setState method writes connectionState on the calling thread right away and posts only
     * the view update. Later checks of connectionState therefore see the new value before the
     * screen shows it.
     */
    public void setStateDisconnected() {
        connectionState = "disconnected";
        runOnUiThread(() -> showDisconnectedState());
    }

    private void setStateConnected() {
        connectionState = "connected";
        runOnUiThread(() -> showConnectedState());
    }

    private void setStateConnecting() {
        connectionState = "connecting";
        runOnUiThread(() -> showConnectingState());
    }


    /**
     * Runs AdsHelper's init with this activity. loadInterstitial posts it 250 ms after starting a
     * load.
     */
    private void initAdSdk() {
        new AdsHelper().init(MainActivity.this);

    }

    /**
     * Returns early only while no AppUnitId is stored (the lookup default is the literal empty).
     * On first launch that holds until handleInitializeResponse stores one and calls this again.
     * appIdApplied is set before the metadata work, so a failure in it is not retried. Once the
     * Mobile Ads SDK reports initialisation, onAdConfigLoaded starts the native and open-app ads.
     */
    private void applyAdmobAppId() {
        if (prefs.settings.getString("AppUnitId", "empty").equals("empty")) {
            return;//no AppUnitId so No Apply !
        }
        appIdApplied = true;

        // The server's id is written into the metaData Bundle that getApplicationInfo returned for
        // this call, and read back for the log. A missing package or a missing metadata Bundle is
        // logged and skipped, and the SDK is initialised either way.
        try {
            ApplicationInfo ai = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = ai.metaData;

            String Result = metaData.getString("com.google.android.gms.ads.APPLICATION_ID");
            Log.e("****>", "Name Found: " + Result);

            ai.metaData.putString("com.google.android.gms.ads.APPLICATION_ID", prefs.settings.getString("AppUnitId", "null"));
            Result = metaData.getString("com.google.android.gms.ads.APPLICATION_ID");
            Log.e("****>", "ReNamed Found: " + Result);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("****>", "Failed to load meta-data, NameNotFound: " + e.getMessage());
        } catch (NullPointerException e) {
            Log.e("****>", "Failed to load meta-data, NullPointer: " + e.getMessage());
        }

        // initialize the ads SDK
        MobileAds.initialize(this, initializationStatus -> onAdConfigLoaded(initializationStatus));

    }

    /**
     * Copies the installed APK from sourceDir into ExtractedApk in the external cache, named after
     * the app label lowercased with spaces removed, then offers it through a chooser. The file is
     * exposed through the FileProvider authority package name plus .provider, which must match the
     * manifest. If the directory or file cannot be created it returns without a message, and an
     * existing copy is overwritten.
     */
    private void shareApk() {

        ApplicationInfo api = getApplicationContext().getApplicationInfo();
        String apkPath = api.sourceDir;

        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("*/*");

        File originalApk = new File(apkPath);

        try {
            File tempFile = new File(getExternalCacheDir() + "/ExtractedApk");

            //If File is not present create directory
            if (!tempFile.isDirectory()) if (!tempFile.mkdirs()) return;
            tempFile = new File(tempFile.getPath() + "/" + getString(api.labelRes).replace(" ", "").toLowerCase() + ".apk");

            //If file is not present create it
            if (!tempFile.exists() && !tempFile.createNewFile()) {
                return;
            }

            //copy apk to temp path for sharing
            InputStream in = new FileInputStream(originalApk);
            OutputStream out = new FileOutputStream(tempFile);

            // Copies in 1 KB chunks until read reports the end of the stream.
            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }

            in.close();
            out.close();

            share.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".provider", tempFile));
            startActivity(Intent.createChooser(share, "Share app via"));

        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * connectLoad true, passed only by the connected callback, forces a new request even when an
     * ad is already loaded; false shows a loaded ad instead of loading another. Nothing happens
     * before the first onResume. ShowAds_WhenVpnDisabled defaults to true; only when the server
     * turns it off are ads limited to times when V() returns true.
     */
    private void loadInterstitial(final boolean connectLoad) {

        //to escape from random crashes
        if (!resumed) {
            Log.e("========>", "returned");
            return;
        }

        //Run on MainUiThread
        runOnUiThread(() -> {

            //Show Interstitial only if ads are allowed without VPN or the VPN is enabled
            if (!prefs.settings.getBoolean("ShowAds_WhenVpnDisabled", true) && !V()) {
                Log.e("---->", "ads return");
                return;
            }
            Log.e("---->", "ads continue");


            //Request only once when Starting
            if (interstitialAd != null && connectLoad == false) {
                // Show the already loaded ad.
                scheduleInterstitial(0);
                Log.e("========>", "interstitial Video is Loaded (Return From Load).");
                return;
            }

            //Initialize Ads
            new Handler().postDelayed(() -> initAdSdk(), 250);

            Log.i("------->", "InterstitialUnitId: " + prefs.settings.getString("InterstitialUnitId", "null"));

            Log.e("========>", "REQUEST");

            // The SDK helper posted just above starts 250 ms after this request is issued, not
            // before it.
            AdRequest adRequest = new AdRequest.Builder().build();

            // When no unit id is stored it falls back to the literal null, and the resulting load
            // failure is only logged.
            InterstitialAd.load(this, prefs.settings.getString("InterstitialUnitId", "null"), adRequest, new InterstitialAdLoadCallback() {

                @Override
                public void onAdFailedToLoad(LoadAdError adError) {

                    adShowing = false;

                    Log.e("========>", "onAdFailedToLoad AdmobInterstitial: " + adError.getMessage() + " | " + prefs.settings.getString("InterstitialUnitId", "null"));

                }

                @Override
                public void onAdLoaded(InterstitialAd ad) {
                    // Kept only until the ad is shown; the callbacks below track adShowing and
                    // clear this field.
                    interstitialAd = ad;
                    Log.e("========>", "onAdLoaded");

                    interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {

                        @Override
                        public void onAdDismissedFullScreenContent() {

                            adShowing = false;
                            Log.e("========>", "dismissed");

                            // After a normal show interstitialAd is already null, since
                            // onAdShowedFullScreenContent cleared it, so each dismissal queues the
                            // next load. The resumed guard in loadInterstitial still applies.
                            if (interstitialAd == null) {
                                Log.e("========>", "REQUEST 2");
                                loadInterstitial(false);
                            }
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {

                            adShowing = false;
                            Log.d("TAG", "The ad failed to show.");
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                            // Clearing the field here keeps the later scheduleInterstitial slots
                            // from showing the same ad object twice.
                            adShowing = true;
                            interstitialAd = null;
                            Log.d("TAG", "The ad was shown.");
                        }
                    });
                }
            });
        });
    }

    /**
     * Uses the same ad gate as loadInterstitial, then requests one AdMob native ad for unitId and
     * hands it to showAdmobNative. Load failures are only logged.
     */
    private void showNativeCustomAd(String unitId) {

        if (!prefs.settings.getBoolean("ShowAds_WhenVpnDisabled", true) && !V()) {
            Log.e("---->", "ads return");
            return;
        }
        Log.e("---->", "ads continue");

        Log.e("=======>", "Native: " + unitId);

        new AdLoader.Builder(this, unitId).forNativeAd(ad -> showAdmobNative(ad)).withAdListener(new AdListener() {

            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                Log.e("=======>", adError.toString());
            }
        }).build().loadAd(new AdRequest.Builder().build());
    }

    /**
     * Reveals the template view and fills it with default styling; each newly loaded ad replaces
     * the previous one in the same view.
     */
    private void showAdmobNative(NativeAd ad) {


        TemplateView admobTemp = findViewById(R.id.admobNativeAd);

        admobTemp.setVisibility(View.VISIBLE);

        admobTemp.setStyles(new NativeTemplateStyle.Builder().build());

        admobTemp.setNativeAd(ad);

    }

    /**
     * Pushes the native request onto the UI thread, since showCustomNativeAd can be reached from
     * the SDK init callback.
     */
    public void showCustomNativeAdOnUi(final String unitId) {
        runOnUiThread(() -> showNativeCustomAd(unitId));
    }

    /**
     * Returns the img URL of the lang_list entry whose symbol matches the saved lang, which
     * defaults to en. With no match or an unparseable list it returns the literal null, and
     * Picasso is then asked to load that.
     */
    private String getLanguageImageUrl() {

        try {
            JSONArray langList = new JSONArray(prefs.settings.getString("lang_list", ""));

            for (int i = 0; i < langList.length(); i++) {
                JSONObject jsonObject = langList.getJSONObject(i);
                if (jsonObject.getString("symbol").equals(prefs.settings.getString("lang", "en"))) {
                    return jsonObject.getString("img");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "null";
    }


    /**
     * seconds is used as a delay in milliseconds, so callers pass 5000 for a five-second toast.
     * Types other than success and warning leave the previous background image. Title and message
     * go through prefs.translate here, on top of any translation the caller already did.
     */
    public void showToast(final String type, final int seconds, String title, String message) {

        toastView.setEnabled(true);
        toastView.setVisibility(View.VISIBLE);

        ImageView imgBg = toastView.findViewById(R.id.IMG_bg);

        if (type.equals("success")) {
            imgBg.setImageResource(R.drawable.toast_success);
        } else if (type.equals("warning")) {
            imgBg.setImageResource(R.drawable.toast_warning);
        }

        TextView toastTitle = toastView.findViewById(R.id.TXT_title);
        TextView content = toastView.findViewById(R.id.TXT_body);

        toastTitle.setText(prefs.translate(title));
        content.setText(prefs.translate(message));

        // Start the animation to slide in the toastView from the bottom of the screen
        toastView.setTranslationY(500);
        // Starts 500 px below, overshoots to 100 px above its resting place in 300 ms, then
        // settles at 0 in 200 ms.
        toastView.animate()
                .translationY(-100)
                .setDuration(300)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // After the animation ends, settle the toastView in place
                        toastView.animate()
                                .translationY(0)
                                .setDuration(200)
                                .setListener(new AnimatorListenerAdapter() {
                                    @Override
                                    public void onAnimationEnd(Animator animator) {

                                    }
                                });
                    }
                });

        // Hide toastView after the given delay in milliseconds
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                hideToast();
            }
        }, seconds);
    }

    /**
     * Used for taps and when leaving the app. Touch is turned off first so a tap during the
     * slide-out is ignored. GONE is set again after 1 s, independent of the animation's end
     * callback.
     */
    private void dismissToast() {
        toastView.setEnabled(false); // disable the ability to respond to touch events
        hideToast();
        // Hide toastView after animation finishes
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                toastView.setVisibility(View.GONE);
            }
        }, 1000);
    }

    /**
     * Reverses the entry motion: up to -100 in 300 ms, then down to 500 in 200 ms. The view
     * becomes GONE only when that second leg ends.
     */
    private void hideToast() {
        // Lift the toastView slightly, then slide it out at the bottom of the screen
        toastView.animate()
                .translationY(-100)
                .setDuration(300)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        toastView.animate()
                                .translationY(500)
                                .setDuration(200)
                                .setListener(new AnimatorListenerAdapter() {
                                    @Override
                                    public void onAnimationEnd(Animator animator) {
                                        toastView.setVisibility(View.GONE); // make the toastView invisible after the animation is finished
                                    }
                                });
                    }
                });
    }


    /**
     * With show true, the server's custom card is shown, opens url on tap and loads imgUrl with
     * Picasso. With show false, the card is hidden and an AdMob native ad for nativeUnitId is
     * requested in its place.
     */
    private void showCustomNativeAd(final boolean show, final String url, final String imgUrl, final String nativeUnitId) {
        CardView adCardView = findViewById(R.id.custom_native_ads);

        if (show) {
            adCardView.setVisibility(View.VISIBLE);
            adCardView.setOnClickListener(v -> openLink(url, v));
            ImageView imageView = findViewById(R.id.custom_native_ads_image);
            Picasso.get().load(imgUrl).into(imageView);
        } else {
            adCardView.setVisibility(View.GONE);
            showCustomNativeAdOnUi(nativeUnitId);
        }

    }

    private void closeCustomAds(View v) {
        findViewById(R.id.custom_native_ads).setVisibility(View.GONE);
    }


    private void openLink(final String linkUrl, View v) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(linkUrl)));
    }


    /**
     * The Settings.Secure ANDROID_ID string, sent as the username field in API requests.
     */
    public String getAndroidId() {
        return Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Overrides the base class and is the second decryption layer that fetchServerConfig applies
     * to the already decrypted data_tunnel text. Each of its two key arguments joins a key part
     * from prefs.keys with fixed literal text. Changing the literals or the key parts changes the
     * keys, and server data no longer decrypts.
     */
    @Override
    public String Q(String encryptedString) {
        return CryptoUtil.decrypt(prefs.keys.get6cf9409a3d91e55057d28a9114b6747a(CryptoUtil.decode("5SawLFEe7cZsi5e8YusHcb6w08hKKVAqdFqpTffqXX8=")) + "openvpnMainActivity",
                encryptedString,
                "thisToast" + prefs.keys.getb65b9f0ca59ce4652474c1aa7e0f15ba(CryptoUtil.decode("5SawLFEe7cZsi5e8YusHcb6w08hKKVAqdFqpTffqXX8=")));
    }

    /**
     * Hashes a key part, the current UTC time truncated to the hour, and a second key part with
     * SHA-256, and writes the digest as lowercase hex. The token changes once per UTC hour, so a
     * request built near the hour boundary uses whichever hour the device clock shows. Each of the
     * 32 digest bytes becomes two hex digits, giving 64 characters.
     */
    public String buildAuthToken() {
        Date currentTime = new Date();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH'Z'", Locale.US);
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        String utcTime = dateFormat.format(currentTime);
        String com = prefs.keys.getc5c3b6f1606c45e7462a4fb4babec5f1(CryptoUtil.decode("5SawLFEe7cZsi5e8YusHcb6w08hKKVAqdFqpTffqXX8=")) + utcTime + prefs.keys.get4b01a51dee9e3a205824aea188bb4a02(CryptoUtil.decode("5SawLFEe7cZsi5e8YusHcb6w08hKKVAqdFqpTffqXX8="));
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            byte[] encodedhash = md.digest(com.getBytes());
            StringBuilder hexString = new StringBuilder();
            for (byte b : encodedhash) {
                String hex = Integer.toHexString(0xff & b);
                // toHexString drops leading zeros, so a byte of 0x0a gives a, and the padding
                // restores 0a to keep two digits per byte.
                if (hex.length() == 1) hexString.append('0');
                hexString.append(hex);
            }
            return hexString.toString();
        } catch (Exception e) {
            // If SHA-256 is unavailable, the activity is finished and the literal xxxx is returned
            // to the request already being built.
            finish();
        }
        return "xxxx";
    }


    /**
     * True if any network reported as WIFI or MOBILE is connected. An exception while checking
     * counts as online, so onCreate does not stop at the no-internet sheet in that case.
     */
    private boolean isNetworkAvailable() {
        try {
            boolean wifiInUse = false;
            boolean useCellular = false;
            ConnectivityManager connMgr = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
            NetworkInfo[] allNetworks = connMgr.getAllNetworkInfo();
            for (NetworkInfo ni : allNetworks) {
                if (ni.getTypeName().equalsIgnoreCase("WIFI")) if (ni.isConnected()) wifiInUse = true;
                if (ni.getTypeName().equalsIgnoreCase("MOBILE"))
                    if (ni.isConnected()) useCellular = true;
            }
            return useCellular || wifiInUse;
        } catch (Exception e) {
            Log.e("--->", "internet check");
        }
        return true;
    }

    /**
     * True if any network of type VPN is in the CONNECTED state, which covers VPNs run by other
     * apps as well as this one. An exception counts as no VPN.
     */
    public boolean isVpnActive() {
        try {
            // Setup Connectivity Manager
            ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);

            // Check if VPN is active
            final NetworkInfo[] allNetworkInfos = cm.getAllNetworkInfo();
            for (NetworkInfo info : allNetworkInfos) {
                if ("VPN".equalsIgnoreCase(info.getTypeName()) && info.getState() == NetworkInfo.State.CONNECTED) {
                    return true; // VPN is active
                }
            }
        } catch (Exception e) {
            Log.e("--->", "vpn check");
            return false;
        }

        return false; // VPN not active
    }

    /**
     * Shows the sheet only when some VPN is connected, V() is false and the sheet has never been
     * shown, as recorded in vpn_dialog_once_showed. The flag is saved before showing, so it
     * appears at most once per stored preferences. Passing true makes the sheet non-cancelable.
     * Returns true when shown so onCreate stops its setup.
     */
    public boolean showVpnEnabledDialog(boolean canDismiss) {

        if (!isVpnActive() || V() || prefs.settings.getBoolean("vpn_dialog_once_showed", false)) {
            return false;
        }

        prefs.editor.putBoolean("vpn_dialog_once_showed", true).apply();

        BottomSheetDialog dialogBuilder = new BottomSheetDialog(this, R.style.SheetDialog);
        dialogBuilder.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogBuilder.setContentView(R.layout.dialog_vpn_is_enabled);
        dialogBuilder.setCancelable(!canDismiss);

        Button retry_vpn = dialogBuilder.findViewById(R.id.XD_BTN_RetryVpn);
        Button settings_vpn = dialogBuilder.findViewById(R.id.XD_BTN_SettingsVpn);

        retry_vpn.setOnClickListener(view -> onRetryVpnClicked(dialogBuilder, view));
        settings_vpn.setOnClickListener(this::openVpnSettings);

        prefs.applyLanguage((ViewGroup) dialogBuilder.findViewById(R.id.parent));
        dialogBuilder.show();
        return true;
    }

    // retry by clicking
    public void retryFindServer() {
        // Shows finding server and locks the button. After 1 s it resets the failure count, so the
        // new attempt gets the full ten picks.
        statusText.setText(prefs.translate("finding server"));

        // disable Connect Button
        findViewById(R.id.Connection_VPN_Manager).setAlpha(0.5f);
        findViewById(R.id.Connection_VPN_Manager).setEnabled(false);

        // Use a handler to delay the execution
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                pingFailures = 0;

                // get a new server, then continue with the connection flow
                fetchServerConfig();
            }
        }, pingDelayMs * 2); // Delay of 1000ms = 1 second
    }

    /**
     * Parses the initialize reply and saves its settings into prefs one key at a time. Each put is
     * applied immediately, so if a later key is missing, the keys saved before it stay and the
     * catch retries initialize with the next API domain. A result other than success shows the
     * body as a toast and also tries the next domain. Retries end once getNextApiDomain returns
     * null.
     */
    private void handleInitializeResponse(String s) {
        try {
            JSONObject obj = new JSONObject(s);

            if ((obj.getString("result")).equals("success")) {

                Log.e("#####->", "SUCCESS INITIALIZE");

                // get server_list and save
                prefs.editor.putString("server_list", obj.getJSONArray("server_list").toString()).apply();

                // get admob_list and save
                JSONObject admbObj = obj.getJSONArray("admob_list").getJSONObject(0);
                // Only the first admob_list entry is used.
                prefs.editor.putString("AppUnitId", admbObj.getString("AppUnitId")).apply();
                prefs.editor.putString("InterstitialUnitId", admbObj.getString("InterstitialUnitId")).apply();
                prefs.editor.putString("NativeUnitId", admbObj.getString("NativeUnitId")).apply();

                // get enabled vpn types
                prefs.editor.putBoolean("global_enable_xd_tunnel", obj.getBoolean("global_enable_xd_tunnel")).apply();
                prefs.editor.putBoolean("global_enable_xd_sh", obj.getBoolean("global_enable_xd_sh")).apply();

                // get rate dialog
                prefs.editor.putBoolean("show_rate_dialog", obj.getBoolean("show_rate_dialog")).apply();


                // if no vpn type is assigned yet, use the default one
                if (prefs.settings.getString("VpnType", "").equals("")) {
                    // default_protocol is applied only when no VpnType is stored yet, so an
                    // earlier choice survives later replies.
                    prefs.editor.putString("VpnType", obj.getString("default_protocol")).apply();
                }

                // Any stored type other than xd_sh, including openvpn, checks the xd_tunnel
                // button. Checking fires the group's listener, which, while no VPN runs, stores
                // the checked button's type back into VpnType.
                if (prefs.settings.getString("VpnType", "xd_sh").equals("xd_sh")) {
                    vpnTypeGroup.check(R.id.XD_SH_RadioBtn);
                } else { // XD_Tunnel
                    vpnTypeGroup.check(R.id.XD_TUNNEL_RadioBtn);
                }


                // opt  IPV4/6
                prefs.editor.putBoolean("mXDBlockIPV4", obj.getBoolean("mXDBlockIPV4")).apply();
                prefs.editor.putBoolean("mXDBlockIPV6", obj.getBoolean("mXDBlockIPV6")).apply();


                // get lang_list and save
                prefs.editor.putString("lang_content", obj.getJSONObject("lang_content").toString()).apply();
                prefs.editor.putString("lang_list", (obj.getJSONArray("lang_list")) + "").apply();

                try {
                    prefs.setLanguageContent(new JSONObject(prefs.settings.getString("lang_content", "")));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // if language not chosen then:
                if (!prefs.settings.getBoolean("Language_chosen", false)) {
                    // Language_chosen is saved as true before deciding, so the first-launch chance
                    // is used up even when the reply's ShowLangList_WhenOpenAppFirstTime is false.
                    prefs.editor.putBoolean("Language_chosen", true).apply();

                    if (obj.getBoolean("ShowLangList_WhenOpenAppFirstTime")) {
                        prefs.showLanguageDialog();
                    }
                }
                //Admob Apps
                prefs.editor.putBoolean("ShowIn_OpenApp_AdmobInterstitial", admbObj.getBoolean("ShowIn_OpenApp_AdmobInterstitial")).apply();
                prefs.editor.putBoolean("Enable_AdmobOpenApp", admbObj.getBoolean("Enable_AdmobOpenApp")).apply();
                prefs.editor.putString("AppOpenUnitId", admbObj.getString("AppOpenUnitId")).apply();

                //CustomAds
                prefs.editor.putBoolean("show_custom_ads", obj.getBoolean("show_custom_ads")).apply();
                prefs.editor.putString("CustomAds_full_url", obj.getString("CustomAds_full_url")).apply();
                prefs.editor.putString("CustomAds_full_img", obj.getString("CustomAds_full_img")).apply();
                prefs.editor.putString("CustomAds_full_id", obj.getString("CustomAds_full_id")).apply();

                prefs.editor.putString("notification", obj.getString("notification")).apply();
                prefs.editor.putBoolean("ShowAds_WhenVpnDisabled", obj.getBoolean("ShowAds_WhenVpnDisabled")).apply();

                // Runs before the remaining keys are read, so the update sheet can appear even if
                // a later key is missing.
                checkForceUpdate(obj.getInt("last_version"), obj.getBoolean("update_force"), obj.getString("update_url"));

                prefs.editor.putBoolean("show_custom_ads_native", obj.getBoolean("show_custom_ads_native")).apply();
                prefs.editor.putString("CustomAds_native_img", obj.getString("CustomAds_native_img")).apply();
                prefs.editor.putString("CustomAds_native_url", obj.getString("CustomAds_native_url")).apply();

                prefs.editor.putString("share_content", obj.getString("share_content")).apply();
                prefs.editor.putString("share_url", obj.getString("share_url")).apply();
                prefs.editor.putString("support_url", obj.getString("support_url")).apply();
                //Apply App Id for AdMob
                if (!appIdApplied) applyAdmobAppId();

                prefs.editor.putString("privacy_url", obj.getString("privacy_url")).apply();

                // The open message is shown on launches where open_main_app is a multiple of
                // three, such as the 3rd, 6th and 9th, and only when it differs from the last one
                // shown. The literal empty means there is no message.
                if (!obj.getString("open_message").equals("empty")) {
                    if (prefs.settings.getInt("open_main_app", 1) % 3 == 0) {
                        if (!prefs.settings.getString("last_open_message", "").equals(obj.getString("open_message"))) {
                            showOpenMessageDialog((obj.getString("open_message")));
                            prefs.editor.putString("last_open_message", obj.getString("open_message")).apply();
                        }
                    }
                }

                // Re-applies translations to the main layout now that lang_content has been
                // updated, and loads the language image at 100 by 100.
                prefs.applyLanguage((ViewGroup) findViewById(R.id.parent)); // render the chosen language
                Picasso.get().load(getLanguageImageUrl()).resize(100, 100).into((ImageView) findViewById(R.id.IMG_Language));

            } else {
                Toast.makeText(getApplicationContext(), obj.getString("body"), Toast.LENGTH_LONG).show();
                initializeServer(getNextApiDomain());
                Log.e("#####->", "Error Domain");
            }
        } catch (Exception e) {
            initializeServer(getNextApiDomain());
            Log.e("#####->", "Error Domain: " + e);
        }
    }

    /**
     * Shows text in a bottom sheet after passing it through prefs.translate; used for the server's
     * open message and for the stored notification.
     */
    private void showOpenMessageDialog(String message) {
        BottomSheetDialog dialogBuilder = new BottomSheetDialog(this, R.style.SheetDialog);
        dialogBuilder.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogBuilder.setContentView(R.layout.dialog_only_text);

        TextView txtContent = dialogBuilder.findViewById(R.id.TXT_content);
        txtContent.setText(prefs.translate(message));

        prefs.applyLanguage((ViewGroup) dialogBuilder.findViewById(R.id.parent)); // to render
        dialogBuilder.show();
    }

    /**
     * Compares the installed versionCode with last_version from the server, and update_force true
     * makes the sheet non-cancelable. For example, installed 40 with last_version 41 shows it,
     * while 41 against 41 does not.
     */
    private void checkForceUpdate(int lastVersion, Boolean forceUpdate, String updateUrl) {
        PackageManager pm = this.getPackageManager();
        PackageInfo pi;
        try {
            pi = pm.getPackageInfo(this.getPackageName(), 0);
            if (pi.versionCode < lastVersion) {
                showUpdateDialogOnUi(!forceUpdate, updateUrl);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void showUpdateDialogOnUi(boolean cancelable, String updateUrl) {
        if (isFinishing()) return;
        runOnUiThread(() -> showUpdateDialog(cancelable, updateUrl));
    }

    /**
     * The window attributes are copied, widened to full width, and set back only after show().
     */
    private void showUpdateDialog(boolean cancelable, String updateUrl) {
        BottomSheetDialog dialogBuilder = new BottomSheetDialog(this, R.style.SheetDialog);
        dialogBuilder.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogBuilder.setContentView(R.layout.dialog_update);
        dialogBuilder.setCancelable(cancelable);

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialogBuilder.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        dialogBuilder.findViewById(R.id.BTN_update).setOnClickListener(v -> openUpdateLink(updateUrl, v));

        prefs.applyLanguage((ViewGroup) dialogBuilder.findViewById(R.id.parent));
        dialogBuilder.show();
        dialogBuilder.getWindow().setAttributes(lp);
    }

    // open the update link, falling back to the Play Store page
    private void openUpdateLink(String updateUrl, View v) {
        String packageName = getPackageName();
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(updateUrl)));
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    /**
     * Maps the checked button to a type: the xd_sh button gives xd_sh, and any other checked
     * button gives xd_tunnel.
     */
    private String getSelectedVpnType(RadioGroup g) {

        RadioButton selectedRadioButton = findViewById(g.getCheckedRadioButtonId());

        if (selectedRadioButton.getId() == R.id.XD_SH_RadioBtn) {
            return "xd_sh";
        }

        return "xd_tunnel";
    }

    /**
     * Alpha below 1 is the busy marker: each path that starts work dims the button to 0.5 and
     * restores 1 later, and a tap while dimmed does nothing. The four cases are checked in order,
     * so a connecting attempt is cancelled before U() is looked at.
     */
    private void onConnectButtonClicked(View view) {

        if (findViewById(R.id.Connection_VPN_Manager).getAlpha() < 1.0f) {
            return;
        }

        // disable Connect Button
        findViewById(R.id.Connection_VPN_Manager).setAlpha(0.5f);
        findViewById(R.id.Connection_VPN_Manager).setEnabled(false);

        // Case 1 sets the state to disconnected itself before the stop, so the timeout chain ends
        // at its next tick. The button comes back 3 s later.
        if (connectionState.equals("connecting")) {

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // enable Connect Button
                    findViewById(R.id.Connection_VPN_Manager).setEnabled(true);
                    findViewById(R.id.Connection_VPN_Manager).setAlpha(1.0f);
                }
            }, pingDelayMs * 6);

            // CASE 1 - when disconnect WHEN CONNECTING
            connectionState = "disconnected";
            vibrateOnUi();
            Y();
            try {
                XD_TUNNEL.getInstance().stop();
            } catch (Exception ignored) {
            }
            setStateDisconnected();
            return;
        }

        // CASE 2 - when be CONNECTED now - show disconnect dialog
        if (U()) {
            // Case 2 tries an interstitial now and again 2 s later; each try shows only if an ad
            // is loaded at that moment.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // enable Connect Button
                    findViewById(R.id.Connection_VPN_Manager).setEnabled(true);
                    findViewById(R.id.Connection_VPN_Manager).setAlpha(1.0f);
                }
            }, pingDelayMs * 6);
            scheduleInterstitial(0);
            scheduleInterstitial(2000);
            showDisconnectDialogSafe();
            return;
        }

        // case 3 - ask for the VPN permission if not granted yet
        Intent VPNService = VpnService.prepare(this);
        // prepare returns null when this app may already run a VPN; otherwise the returned Intent
        // asks the user for permission, started with request code 85. The button is restored at
        // once so the user can tap again.
        if (VPNService != null) {
            findViewById(R.id.Connection_VPN_Manager).setAlpha(1.0f);
            findViewById(R.id.Connection_VPN_Manager).setEnabled(true);

            try {
                startActivityForResult(VPNService, 85);
            } catch (ActivityNotFoundException ane) {
                de.blinkt.openvpn.core.l_2.n(R.string.no_vpn_support_image); // show vpn permission error
            }
            return;
        }

        // case 4 - retry to configure
        retryFindServer();

    }

    /**
     * Shows a loaded interstitial now; used as the step 6 s after the ads SDK starts.
     */
    private void scheduleInterstitialDelayed() {
        scheduleInterstitial(0);
    }

    /**
     * Both entry points return when the activity is finishing, so no sheet is opened on an
     * activity that is going away.
     */
    private void showConnectionChecker() {
        if (isFinishing()) return;
        runOnUiThread(() -> showConnectionCheckerDialog());
    }

    /**
     * Full-screen, non-cancelable sheet shown once the tunnel reports connected. Both timers use
     * one local Handler, so cancelConnectionCheck can remove them together. Without that,
     * finishConnectionCheck would still fire after a manual close.
     */
    private void showConnectionCheckerDialog() {
        if (isFinishing()) return;

        // initial dialog
        connectionCheckDialog = new BottomSheetDialog(this, R.style.SheetDialog);
        connectionCheckDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        connectionCheckDialog.setContentView(R.layout.dialog_connection_checker);
        connectionCheckDialog.setCancelable(false);

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(connectionCheckDialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;

        // show the close button after 15s and close the dialog after 17s
        Handler handler = new Handler();
        handler.postDelayed(this::showCloseButton, 15000);
        handler.postDelayed(this::finishConnectionCheck, 17000);

        // Requests a fresh interstitial for the tries at 15 s and 17 s.
        loadInterstitial(false);


        // Saves the ip of the connected server under real_ip.
        prefs.editor.putString("real_ip", realIp).apply();

        connectionCheckDialog.findViewById(R.id.close_dialog).setOnClickListener(view -> cancelConnectionCheck(handler, view));

        connectionCheckDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Counted only when the dismissal happens with U() true. open_app goes up by one,
                // and the rate sheet is offered on even counts such as 2, 4 and 6. That continues
                // until the user rates above four stars or the server sets show_rate_dialog false.
                // open_app above 2 also changes what onPause does.
                if (U()) {

                    prefs.editor.putInt("open_app", prefs.settings.getInt("open_app", 0) + 1).apply();

                    if (prefs.settings.getInt("open_app", 0) % 2 == 0) {
                        if (!prefs.settings.getBoolean("rate", false)) {
                            if (prefs.settings.getBoolean("show_rate_dialog", true)) {  // rate dialog allowed by the server
                                showRateDialog();
                            }
                        }
                    }

                }
            }
        });

        prefs.applyLanguage((ViewGroup) connectionCheckDialog.findViewById(R.id.parent));

        connectionCheckDialog.show();
        connectionCheckDialog.getWindow().setAttributes(lp);

    }

    /**
     * Manual close: stops the tunnel through Y() and XD_TUNNEL, cancels both pending timers, then
     * dismisses the sheet. The dismiss listener then sees U() in whatever state the stop left it.
     */
    private void cancelConnectionCheck(final Handler handler, View v) {
        Y();
        try {
            XD_TUNNEL.getInstance().stop();
        } catch (Exception ignored) {
        }
        handler.removeCallbacksAndMessages(null);
        connectionCheckDialog.dismiss();
    }

    /**
     * Runs at 15 s: exposes the close button and tries to show an interstitial.
     */
    private void showCloseButton() {
        connectionCheckDialog.findViewById(R.id.close_dialog).setVisibility(View.VISIBLE);

        scheduleInterstitial(0);
    }

    /**
     * Runs at 17 s: closes the sheet, shows the success toast only if U() is still true, then
     * tries another interstitial.
     */
    private void finishConnectionCheck() {
        connectionCheckDialog.dismiss();

        //when finish the progressbar
        if (U()) {
            showToast("success", 5000, prefs.translate("CONNECTED"), prefs.translate("Connected WorldWide"));
        }

        //When after closing the ConnectionDialog
        scheduleInterstitial(0);
    }

    /**
     * A rating above 4 marks rate as done and opens the Play Store listing, leaving the sheet
     * open. Zero asks for a choice, and any other rating thanks the user and closes the sheet. The
     * show is skipped when the activity is finishing or destroyed, and any error from show is
     * swallowed.
     */
    private void showRateDialog() {
        BottomSheetDialog dialogBuilder = new BottomSheetDialog(this, R.style.SheetDialog);
        dialogBuilder.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogBuilder.setContentView(R.layout.dialog_rate_us);
        dialogBuilder.setCancelable(true);


        ScaleRatingBar rating_bar = dialogBuilder.findViewById(R.id.ratingBar);

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialogBuilder.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        dialogBuilder.findViewById(R.id.close_dialog).setOnClickListener(view -> dismissSheet(dialogBuilder, view));


        dialogBuilder.findViewById(R.id.bt_send_review).setOnClickListener(v -> {

            if (rating_bar.getRating() > 4) {
                prefs.editor.putBoolean("rate", true).apply();

                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
            } else if (rating_bar.getRating() == 0) {
                Toast.makeText(this, "Choose Rate On Stars Between 1 to 5", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, "Thanks :(", Toast.LENGTH_SHORT).show();
                dialogBuilder.dismiss();
            }

        });


        prefs.applyLanguage((ViewGroup) dialogBuilder.findViewById(R.id.parent));
        if (isFinishing()) {
            return;
        }
        if (isDestroyed()) {
            return;
        }
        try {
            dialogBuilder.show();
            dialogBuilder.getWindow().setAttributes(lp);
        } catch (Exception ignored) {
        }

    }

    private static void dismissSheet(BottomSheetDialog dialogBuilder, View v) {

        dialogBuilder.dismiss();

    }

    private void closeDisconnectDialog(View view) {
        disconnectDialog.dismiss();
    }

    private void onDisconnectDeclined(View v) {
        disconnectDialog.dismiss();
    }

    private void showDisconnectDialogSafe() {
        if (isFinishing()) return;
        runOnUiThread(() -> showDisconnectDialog());
    }

    /**
     * Stores the new sheet in disconnectDialog, replacing any earlier one. The confirm handler,
     * the deferred disconnect and onResume all act on this field.
     */
    private void showDisconnectDialog() {
        disconnectDialog = new BottomSheetDialog(this, R.style.SheetDialog);
        disconnectDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        disconnectDialog.setContentView(R.layout.dialog_disconnector);
        disconnectDialog.setCancelable(true);

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(disconnectDialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        disconnectDialog.findViewById(R.id.close_dialog).setOnClickListener(view -> closeDisconnectDialog(view));
        disconnectDialog.findViewById(R.id.bt_ok).setOnClickListener(view -> onDisconnectConfirmed(view));
        disconnectDialog.findViewById(R.id.bt_no).setOnClickListener(view -> onDisconnectDeclined(view));

        prefs.applyLanguage((ViewGroup) disconnectDialog.findViewById(R.id.parent));
        disconnectDialog.show();
        disconnectDialog.getWindow().setAttributes(lp);
    }

    /**
     * Does nothing if U() is already false. Otherwise the stop is delayed 20 s while interstitials
     * are tried at 0, 2, 6, 10 and 15 s. A shown ad clears interstitialAd, so a later try shows
     * something only if another ad has finished loading by then, from the load here or a reload
     * after dismissal. Meanwhile the sheet becomes a non-cancelable progress view.
     */
    private void onDisconnectConfirmed(View v) {
        if (U()) {
            // disconnect after 20s, while interstitials are shown
            new Handler().postDelayed(this::handleDeferredDisconnect, 20000);
            scheduleInterstitial(0);
            loadInterstitial(false);
            scheduleInterstitial(2000);
            scheduleInterstitial(6000);
            scheduleInterstitial(10000);
            scheduleInterstitial(15000);

            // switch the dialog to the progress state
            disconnectDialog.setCancelable(false);
            disconnectDialog.findViewById(R.id.bt_ok).setVisibility(View.GONE);
            disconnectDialog.findViewById(R.id.bt_no).setVisibility(View.GONE);
            TextView title = disconnectDialog.findViewById(R.id.del_title_txt);
            title.setText(prefs.translate("Disconnecting"));
            disconnectDialog.findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
            disconnectDialog.findViewById(R.id.disconnect_alert).setVisibility(View.GONE);


        }

    }

    /**
     * Runs 20 s after confirmation. lifecycleState is pause whenever onPause ran last, which
     * includes the time a full-screen ad covers the activity. An ad on screen at the 20 s mark
     * therefore defers the stop to onResume.
     */
    private void handleDeferredDisconnect() {
        if (lifecycleState.equals("resume")) {
            pendingDisconnect = false;
            // CASE:1 - app is in the foreground, disconnect now
            Y();
            try {
                XD_TUNNEL.getInstance().stop();
            } catch (Exception ignored) {
            }
            setStateDisconnected();
            disconnectDialog.dismiss();
            scheduleInterstitial(0); // update
        } else {
            // CASE:2 - app is in the background, disconnect when the user comes back
            pendingDisconnect = true;
        }
    }

    private void onUpdateStateChanged(AppUpdateInfo updateState) {
        updateState.availableVersionCode();
        // && binds tighter than ||, so this reads as (available && flexible allowed) || in progress.
        if (updateState.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE && updateState.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE) || updateState.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
            startUpdateFlow(updateState);
        }
    }

    private void startUpdateFlow(AppUpdateInfo updateState) {
        try {
            // updateAvailable is set when availableVersionCode() minus 10 is at least
            // appVersionCode. For example, with appVersionCode 40, an available 50 sets it and 49
            // does not. 124 is the request code onActivityResult checks.
            if ((updateState.availableVersionCode() - 10) >= appVersionCode) {
                updateAvailable = true;
            }
            updateManager.startUpdateFlowForResult(updateState, AppUpdateType.FLEXIBLE, this, 124);
        } catch (IntentSender.SendIntentException e) {
            e.printStackTrace();
        }
    }

    private static void logError(Exception e) {
        Log.e("===========>", e.toString());
    }

    // open the system VPN settings
    private void openVpnSettings(View view) {
        Intent intent = new Intent("android.net.vpn.SETTINGS");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    // restart the activity from the "VPN is enabled" dialog
    private void onRetryVpnClicked(BottomSheetDialog dialogBuilder, View view) {
        // finish comes before startActivity, so the new instance repeats every onCreate check,
        // including the conditions for this sheet.
        dialogBuilder.dismiss();
        Intent i = new Intent(this, MainActivity.class);
        finish();
        startActivity(i);
    }

    // restart the activity from the "no internet" dialog
    private void onRetryWifiClicked(BottomSheetDialog dialogBuilder, View view) {
        // The new instance runs isNetworkAvailable again in its onCreate and shows this sheet
        // again while no network is connected.
        dialogBuilder.dismiss();
        Intent i = new Intent(this, MainActivity.class);
        finish();
        startActivity(i);
    }


    /**
     * Callable from any thread: the resumed guard is checked on the caller's thread, then the
     * delay is posted from the UI thread.
     */
    private void scheduleInterstitial(int milisecondsToWait) {

        //to escape from random crashes

        if (!resumed) {
            Log.e("========>", "returned");
            return;
        }

        //Run on MainUiThread

        runOnUiThread(() -> postShowInterstitial(milisecondsToWait));
    }

    /**
     * new Handler() binds to the UI thread's looper here, because scheduleInterstitial reaches
     * this method through runOnUiThread.
     */
    private void postShowInterstitial(int milisecondsToWait) {

        new Handler().postDelayed(() -> showInterstitialIfReady(), milisecondsToWait);
    }


    /**
     * adShowing is set before show(), so the onPause caused by the ad does not stop a pending
     * connection check; the SDK callbacks reset it.
     */
    private void showInterstitialIfReady() {

        //Show Interstitial only if ads are allowed without VPN or the VPN is enabled
        if (!prefs.settings.getBoolean("ShowAds_WhenVpnDisabled", true) && !V()) {
            Log.e("---->", "ads return");
            return;
        }
        Log.e("---->", "ads continue");

        if (interstitialAd != null) {
            adShowing = true;
            interstitialAd.show(this);
            Log.e("========>", "interstitial is Showed.");
        } else {
            Log.e("========>", "The interstitial ad wasn't ready yet.");
        }
    }

    private void showConnectedState() {
        disconnectIcon.setVisibility(View.INVISIBLE);
        connectIcon.setVisibility(View.VISIBLE);
        spinAnimation.cancel();
        connectingIcon.setVisibility(View.INVISIBLE);
        statusText.setText(prefs.translate(connectionState));
    }

    private void showConnectingState() {
        disconnectIcon.setVisibility(View.VISIBLE);
        connectIcon.setVisibility(View.INVISIBLE);
        connectingIcon.setVisibility(View.VISIBLE);
        // startAnimation restarts the spin from the beginning each time the connecting state is
        // shown.
        connectingIcon.startAnimation(spinAnimation);
        statusText.setText(prefs.translate(connectionState));
    }

    private void showDisconnectedState() {
        disconnectIcon.setVisibility(View.VISIBLE);
        connectIcon.setVisibility(View.INVISIBLE);
        spinAnimation.cancel();
        connectingIcon.setVisibility(View.INVISIBLE);
        statusText.setText(prefs.translate(connectionState));
    }

    /**
     * Starts a new MainActivity in a new task, finishes this one, then ends the whole process with
     * exit(0). Nothing after a call to this method can be relied on to run.
     */
    public void restartApp() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
        Runtime.getRuntime().exit(0);
    }

    /**
     * Fades to transparent over 500 ms and sets GONE at the end. The listener stays attached to
     * the view's animator afterwards.
     */
    private void fadeOutView(LinearLayout view) {
        view.animate()
                .alpha(0f)
                .setDuration(500)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        view.setVisibility(View.GONE);
                    }
                });
    }

    /**
     * Clearing the listener matters: a view faded out earlier keeps that listener on its animator,
     * and without the reset the end of this fade-in would set the view GONE again.
     */
    public void fadeInView(LinearLayout view) {
        view.setVisibility(View.VISIBLE);
        view.animate()
                .alpha(1f)
                .setDuration(500)
                .setListener(null);
    }

    /**
     * Both flags are read with a default of false here, unlike the true default in
     * fetchServerConfig and startVpnService, so missing flags count as disabled and lead to
     * openvpn. With exactly one type enabled, both buttons are hidden and that type is forced.
     * With both enabled the buttons are shown and the current choice is left as is.
     */
    private void updateVpnTypeVisibility() {
        if (!prefs.settings.getBoolean("global_enable_xd_sh", false) && prefs.settings.getBoolean("global_enable_xd_tunnel", false)) {  // xd_tunnel only
            vpnType = "xd_tunnel";
            prefs.editor.putString("VpnType", "xd_tunnel").apply();
            findViewById(R.id.XD_TUNNEL_RadioBtn).setVisibility(View.GONE);
            findViewById(R.id.XD_SH_RadioBtn).setVisibility(View.GONE);
            ((RadioButton) findViewById(R.id.XD_TUNNEL_RadioBtn)).setChecked(true);
            ((RadioButton) findViewById(R.id.XD_SH_RadioBtn)).setChecked(false);
        }
        if (prefs.settings.getBoolean("global_enable_xd_sh", false) && !prefs.settings.getBoolean("global_enable_xd_tunnel", false)) {  // xd_sh only
            vpnType = "xd_sh";
            prefs.editor.putString("VpnType", "xd_sh").apply();
            findViewById(R.id.XD_TUNNEL_RadioBtn).setVisibility(View.GONE);
            findViewById(R.id.XD_SH_RadioBtn).setVisibility(View.GONE);
            ((RadioButton) findViewById(R.id.XD_TUNNEL_RadioBtn)).setChecked(false);
            ((RadioButton) findViewById(R.id.XD_SH_RadioBtn)).setChecked(true);
        }
        if (!prefs.settings.getBoolean("global_enable_xd_sh", false) && !prefs.settings.getBoolean("global_enable_xd_tunnel", false)) {  // openvpn
            findViewById(R.id.XD_TUNNEL_RadioBtn).setVisibility(View.GONE);
            findViewById(R.id.XD_SH_RadioBtn).setVisibility(View.GONE);
            // Unchecking a button fires the group's listener, which stores that button's type, so
            // the type is set after it.
            ((RadioButton) findViewById(R.id.XD_TUNNEL_RadioBtn)).setChecked(false);
            ((RadioButton) findViewById(R.id.XD_SH_RadioBtn)).setChecked(false);
            vpnType = "openvpn";
            prefs.editor.putString("VpnType", "openvpn").apply();
        }
        if (prefs.settings.getBoolean("global_enable_xd_sh", false) && prefs.settings.getBoolean("global_enable_xd_tunnel", false)) {  // all vpn
            findViewById(R.id.XD_TUNNEL_RadioBtn).setVisibility(View.VISIBLE);
            findViewById(R.id.XD_SH_RadioBtn).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Asks Play Core for update info; success goes to onUpdateStateChanged and failure is only
     * logged.
     */
    private void startInAppUpdate() {
        updateManager.getAppUpdateInfo().addOnSuccessListener(updateNeeded -> onUpdateStateChanged(updateNeeded)).addOnFailureListener(error -> logError(error));
    }

    private void resetBackPressed() {
        backPressedOnce = false;
    }

    boolean backPressedOnce = false;

    /**
     * A second back press within 2 s finishes the activity. The first shows a hint and arms the
     * flag, which resetBackPressed clears on the main looper.
     */
    @Override
    public void onBackPressed() {
        if (backPressedOnce) {
            finish();
            return;
        }
        backPressedOnce = true;

        Toast.makeText(MainActivity.this, "click back again to exit", Toast.LENGTH_SHORT).show();
        new Handler(Looper.getMainLooper()).postDelayed(this::resetBackPressed, 2000);
    }

    /**
     * Overrides the base class. It returns an explicit intent for this activity with SINGLE_TOP,
     * so an instance already on top is reused rather than stacked.
     */
    @Override
    public Intent S() {
        Intent intent = new Intent();
        intent.setClassName(getPackageName(), MainActivity.class.getName());
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        return intent;
    }

    /**
     * Handles 124, the in-app update request code. OK shows success and stops. Any other
     * non-cancel result shows failure and starts the flow again, and cancel starts it again only
     * when updateAvailable was set.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 124) {
            if (resultCode == RESULT_CANCELED) {
                Toast.makeText(getApplicationContext(), "Please Update to latest version", Toast.LENGTH_LONG).show();
                if (!updateAvailable) {
                    return;
                }
            } else {
                if (resultCode == RESULT_OK) {
                    Toast.makeText(getApplicationContext(), "Update success! Result Code: " + resultCode, Toast.LENGTH_LONG).show();
                    return;
                }
                Toast.makeText(getApplicationContext(), "Update Failed! Result Code: " + resultCode, Toast.LENGTH_LONG).show();
            }
            startInAppUpdate();
        }
    }

    /**
     * Order matters: prefs must exist before anything reads settings. The radio group, toast view,
     * networking client and state listener are set up only after the network and VPN sheet checks,
     * so they stay unset when either sheet makes onCreate return early.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ads.ShowMyMsg(this);
        setContentView(R.layout.activity_main);
        instance = this;
        prefs = new PrefsManager(this);
        g6.b_2.a(this);
        try {
            appVersionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        appPackageName = getApplicationContext().getPackageName();
        if (de.blinkt.openvpn.core.l_2.l()) {
            Y();
            try {
                XD_TUNNEL.getInstance().stop();
            } catch (Exception ignored) {
            }
        }
        pendingDisconnect = false;
        // Counts launches; handleInitializeResponse uses this count to show the open message on
        // every third launch.
        prefs.editor.putInt("open_main_app", prefs.settings.getInt("open_main_app", 0) + 1).apply();

        // encrypted API domains
        normalDomains = new String[]{"YLVC5udggnxSy14hMppv5Zk0PXKmQA+cLuW0vNma9YDFJ+LrQUUreZlLm0mG7qBZ",
                "bp+2RwsPOYb8imueN0bG89BBlmGD/dgws/Z3AGMezKnledAT0eQz+IMApkUKXSKD",
                "YLVC5udggnxSy14hMppv5Zk0PXKmQA+cLuW0vNma9YDFJ+LrQUUreZlLm0mG7qBZ",
                "bp+2RwsPOYb8imueN0bG89BBlmGD/dgws/Z3AGMezKnledAT0eQz+IMApkUKXSKD",
                "UzoYzCcVUpxTBVs7uejW6ym/NzOTZCQHOmwTjdt9SoSB/0FDJR4BXZzxcFAsL7aul9QfcfEts0FUjpMleR8WqA=="};
        vpnDomains = new String[]{"bp+2RwsPOYb8imueN0bG89BBlmGD/dgws/Z3AGMezKnledAT0eQz+IMApkUKXSKD",
                "YLVC5udggnxSy14hMppv5Zk0PXKmQA+cLuW0vNma9YDFJ+LrQUUreZlLm0mG7qBZ",
                "bp+2RwsPOYb8imueN0bG89BBlmGD/dgws/Z3AGMezKnledAT0eQz+IMApkUKXSKD",
                "YLVC5udggnxSy14hMppv5Zk0PXKmQA+cLuW0vNma9YDFJ+LrQUUreZlLm0mG7qBZ",
                "UzoYzCcVUpxTBVs7uejW6ym/NzOTZCQHOmwTjdt9SoSB/0FDJR4BXZzxcFAsL7aul9QfcfEts0FUjpMleR8WqA=="};

        // Applies translations cached from the previous run before the network reply arrives.
        if (!prefs.settings.getString("lang_content", "").equals("")) {
            try {
                prefs.setLanguageContent(new JSONObject(prefs.settings.getString("lang_content", "")));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            prefs.applyLanguage((ViewGroup) findViewById(R.id.parent));
        }

        splashLayout = findViewById(R.id.linear_splash);
        mainLayout = findViewById(R.id.linear_main);
        statusText = findViewById(R.id.TXT_ping_details);
        disconnectIcon = findViewById(R.id.IMG_BT_N_disconnect_vpn);
        connectIcon = findViewById(R.id.IMG_BT_N_connect_vpn);
        connectingIcon = findViewById(R.id.IMG_BT_N_connecting_vpn);
        spinAnimation.setDuration(1000);
        spinAnimation.setRepeatCount(Animation.INFINITE);

        // Without a connected WIFI or MOBILE network, a non-cancelable sheet is shown and setup
        // stops; its retry button restarts the activity.
        if (!isNetworkAvailable()) {
            BottomSheetDialog dialogBuilder = new BottomSheetDialog(this, R.style.SheetDialog);
            dialogBuilder.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialogBuilder.setContentView(R.layout.dialog_wifi_not_found);
            dialogBuilder.setCancelable(false);
            Button retry_wifi = dialogBuilder.findViewById(R.id.BTN_RetryVpn);
            retry_wifi.setOnClickListener(view -> onRetryWifiClicked(dialogBuilder, view));
            prefs.applyLanguage((ViewGroup) dialogBuilder.findViewById(R.id.parent));
            dialogBuilder.show();
            return;
        }

        if (showVpnEnabledDialog(true)) {
            return;
        }

        vpnTypeGroup = findViewById(R.id.Choose_VpnType);
        if (prefs.settings.getString("VpnType", "xd_sh").equals("xd_sh")) {
            vpnTypeGroup.check(R.id.XD_SH_RadioBtn);
        } else {
            vpnTypeGroup.check(R.id.XD_TUNNEL_RadioBtn);
        }
        // The listener is attached only after the initial check, so restoring the saved choice
        // here does not write VpnType back.
        vpnType = prefs.settings.getString("VpnType", "xd_sh");
        vpnTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // A change is accepted only while V(), U() and de.blinkt.openvpn.core.l_2.j() are
                // all false. The stored type is lowercased and then read back into vpnType.
                if (!V() && !U() && !de.blinkt.openvpn.core.l_2.j()) {
                    prefs.editor.putString("VpnType", getSelectedVpnType(group).toLowerCase()).apply();
                    vpnType = prefs.settings.getString("VpnType", "xd_sh");
                    return;
                }
                // the type can't change while a VPN is running: restore the saved selection
                Toast.makeText(getApplicationContext(), prefs.translate("Disconnect VPN and Try Again"), Toast.LENGTH_LONG).show();
                // This check fires the listener again. With the VPN still running it lands here
                // once more, and checking the button that is already checked fires no further
                // change.
                if (prefs.settings.getString("VpnType", "xd_sh").equals("xd_sh")) {
                    vpnTypeGroup.check(R.id.XD_SH_RadioBtn);
                } else {
                    vpnTypeGroup.check(R.id.XD_TUNNEL_RadioBtn);
                }
            }
        });

        // networking client with 5 second timeouts
        OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        TimeUnit unit = TimeUnit.SECONDS;
        // All AndroidNetworking requests share this client. Connect, read and write each time out
        // after 5 s, which bounds how long an initialize attempt waits before onError moves to the
        // next domain. It must be set up before initializeServer posts.
        AndroidNetworking.initialize(this, clientBuilder.connectTimeout(5L, unit).readTimeout(5L, unit).writeTimeout(5L, unit).build());
        initializeServer(getNextApiDomain());

        toastView = findViewById(R.id.xd_toast);
        toastView.setOnClickListener(view -> onToastClicked(view));
        findViewById(R.id.Connection_VPN_Manager).setOnClickListener(view -> onConnectButtonClicked(view));
        // N registers a callback object with seven methods. a, d and g stop the tunnel and set the
        // disconnected state, e moves to connecting, f handles the connected case, and b and c do
        // nothing. O() in onDestroy removes it.
        N(new h6.b_2.c_2() {
            @Override
            public void a() {
                Log.e("----->", "onUnknown");
                Y();
                try {
                    XD_TUNNEL.getInstance().stop();
                } catch (Exception ignored) {
                }
                setStateDisconnected();
            }

            @Override
            public void b() {}

            @Override
            public void c() {}

            @Override
            public void d() {
                Log.e("----->", "onAuthFailed");
                Y();
                try {
                    XD_TUNNEL.getInstance().stop();
                } catch (Exception ignored) {
                }
                setStateDisconnected();
            }

            @Override
            public void e() {
                // Guarded so repeated calls do not restart the spin animation.
                if (!connectionState.equals("connecting")) {
                    setStateConnecting();
                }
            }

            @Override
            public void f() {
                lastConnectAttempt = null;
                Log.e("========>", "CONNECTED");
                // When not resumed, only the state is set here, which ends the timeout chain.
                // onResume sets the screen from U() instead.
                if (!resumed) {
                    Log.e("========>", "returned");
                    connectionState = "connected";
                    return;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // true forces a fresh interstitial load even when one is already held.
                        loadInterstitial(true);
                        vibrateOnUi();
                        getInstance().showConnectionChecker();
                        scheduleInterstitial(0);
                        findViewById(R.id.Connection_VPN_Manager).setEnabled(true);
                        findViewById(R.id.Connection_VPN_Manager).setAlpha(1.0f);
                        getInstance().setStateConnected();
                    }
                });
            }

            @Override
            public void g() {
                Log.e("----->", "onConnectClose");
                Y();
                try {
                    XD_TUNNEL.getInstance().stop();
                } catch (Exception ignored) {
                }
                setStateDisconnected();
            }
        });
        findViewById(R.id.linearLayout_close_ads_custom).setOnClickListener(view -> closeCustomAds(view));
        findViewById(R.id.linearLayoutLanguage).setOnClickListener(view -> onLanguageClicked(view));
        findViewById(R.id.linearMenu).setOnClickListener(view -> onMenuClicked(view));
        if (!appIdApplied) {
            applyAdmobAppId();
        }
        updateManager = AppUpdateManagerFactory.create(getApplicationContext());
        startInAppUpdate();
    }

    @Override
    protected void onDestroy() {

        // resumed is cleared so ad calls from pending timers stop. Sheets still showing are
        // dismissed before super.onDestroy, so their windows are not leaked.
        resumed = false;
        lifecycleState = "pause";
        Log.e("========>", "onDestroy");


        g6.b_2.c(this);

        O(); // unsubscribe the listener so the closed instance can be freed
        try {
            if (connectionCheckDialog != null) if (connectionCheckDialog.isShowing())
                connectionCheckDialog.dismiss();
        } catch (Exception ignored) {
        }
        try {
            if (disconnectDialog != null) if (disconnectDialog.isShowing())
                disconnectDialog.dismiss();
        } catch (Exception ignored) {
        }

        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        lifecycleState = "pause";
        if (connectionCheckDialog != null && connectionCheckDialog.isShowing()) {
            Log.e("------>", adShowing + "::::");
            // leaving the app during the connection check (not for an ad) drops the connection
            if (!adShowing) {
                Y();
                try {
                    XD_TUNNEL.getInstance().stop();
                } catch (Exception ignored) {
                }
                try {
                    connectionCheckDialog.dismiss();
                } catch (Exception ignored) {
                }
                dismissToast();
            }
        }
        // Leaving the app mid-attempt stops the tunnel only once open_app exceeds 2, that is after
        // at least three counted connection checks. The state is not changed here; onResume
        // recomputes it from U() and V().
        if (connectionState.equals("connecting") && prefs.settings.getInt("open_app", 0) > 2) {
            Y();
            try {
                XD_TUNNEL.getInstance().stop();
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        Log.e("========>", "onResume");
        lifecycleState = "resume";
        // Completes a disconnect that handleDeferredDisconnect deferred while the app was in the
        // background.
        if (pendingDisconnect) {
            pendingDisconnect = false;
            Y();
            try {
                XD_TUNNEL.getInstance().stop();
            } catch (Exception ignored) {
            }
            setStateDisconnected();
            disconnectDialog.dismiss();
            scheduleInterstitial(0);
        }
        // The status bar is drawn transparent over a full-screen layout; API 23 and later also
        // request dark status bar icons.
        int sdkInt = Build.VERSION.SDK_INT;
        getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
        getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        if (sdkInt >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        getWindow().setStatusBarColor(0);
        // The screen state is rebuilt from U() and V() on each resume, which also picks up a
        // connection that finished while the activity was not resumed.
        if (U()) {
            setStateConnected();
        } else if (V()) {
            setStateConnecting();
        } else {
            setStateDisconnected();
        }
        // On the fifteenth resume of this instance the process is restarted.
        if (++resumeCount >= maxResumeCount) {
            restartApp();
        }
    }


    private void onToastClicked(View view) {
        dismissToast();
    }

    private void onLanguageClicked(View view) {
        prefs.showLanguageDialog();
    }

    private void onMenuClicked(View view) {
        showOptionsMenu();
    }

    /**
     * Shares share_content and share_url separated by a line of three equals signs, with the app
     * name as subject.
     */
    private void onTextShareClicked(BottomSheetDialog dialogBuilder, View v) {
        dialogBuilder.dismiss();
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        String sShareBody = prefs.settings.getString("share_content", "") + "\n===\n" + prefs.settings.getString("share_url", "");
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
        sendIntent.putExtra(Intent.EXTRA_TEXT, sShareBody);
        startActivity(Intent.createChooser(sendIntent, getString(R.string.app_name)));
    }

    /**
     * Same message as the text share, with this package's Play Store URL in place of share_url.
     */
    private void onPlayStoreShareClicked(BottomSheetDialog dialogBuilder, View v) {
        dialogBuilder.dismiss();
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        String sShareBody = prefs.settings.getString("share_content", "") + "\n===\n" + "https://play.google.com/store/apps/details?id=" + getPackageName();
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
        sendIntent.putExtra(Intent.EXTRA_TEXT, sShareBody);
        startActivity(Intent.createChooser(sendIntent, getString(R.string.app_name)));
    }

    private void onApkShareClicked(BottomSheetDialog dialogBuilder, View v) {
        dialogBuilder.dismiss();
        shareApk();
    }

    private void showShareOptions() {
        BottomSheetDialog dialogBuilder = new BottomSheetDialog(this, R.style.SheetDialog);
        dialogBuilder.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogBuilder.setContentView(R.layout.dialog_share_options_friends);
        dialogBuilder.setCancelable(true);


        LinearLayout downloadLink = dialogBuilder.findViewById(R.id.linear_DownloadLink);
        LinearLayout apkFile = dialogBuilder.findViewById(R.id.linear_ApkFile);
        LinearLayout playStoreLink = dialogBuilder.findViewById(R.id.linear_PlayStoreLink);

        apkFile.setOnClickListener(v -> onApkShareClicked(dialogBuilder, v));

        downloadLink.setOnClickListener(v -> onTextShareClicked(dialogBuilder, v));

        playStoreLink.setOnClickListener(v -> onPlayStoreShareClicked(dialogBuilder, v));

        prefs.applyLanguage((ViewGroup) dialogBuilder.findViewById(R.id.parent));
        dialogBuilder.show();
    }

    /**
     * Bottom menu with notification, share and privacy entries; each handler dismisses this sheet
     * before opening the next screen.
     */
    private void showOptionsMenu() {
        BottomSheetDialog dialogBuilder = new BottomSheetDialog(this, R.style.SheetDialog);
        dialogBuilder.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogBuilder.setContentView(R.layout.bottom_options_menu);
        dialogBuilder.setCancelable(true);


        View notification = dialogBuilder.findViewById(R.id.parent_notification);
        View share = dialogBuilder.findViewById(R.id.parent_share);
        View privacy = dialogBuilder.findViewById(R.id.parent_privacy);

        notification.setOnClickListener(v -> onNotificationClicked(dialogBuilder, v));
        share.setOnClickListener(v -> onShareClicked(dialogBuilder, v));
        privacy.setOnClickListener(v -> onPrivacyClicked(dialogBuilder, v));


        prefs.applyLanguage((ViewGroup) dialogBuilder.findViewById(R.id.parent));
        dialogBuilder.show();
    }

    private void onNotificationClicked(BottomSheetDialog dialogBuilder, View v) {
        dialogBuilder.dismiss();
        // Shows the last stored notification text, or the fallback text when none has been saved.
        showOpenMessageDialog((prefs.settings.getString("notification", "please try again later")));
    }

    private void onShareClicked(BottomSheetDialog dialogBuilder, View v) {

        dialogBuilder.dismiss();
        showShareOptions();
    }

    private void onPrivacyClicked(BottomSheetDialog dialogBuilder, View v) {
        dialogBuilder.dismiss();
        // Opens the stored privacy_url; the fallback URL is used until an initialize reply has
        // stored one.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(prefs.settings.getString("privacy_url", "https://google.com"))));
    }

    /**
     * A null domain means the six domain attempts are spent, and the chain of initialize retries
     * stops. Every call, including each retry, posts its own refreshMainState: after 10 s
     * normally, or 15 s when the stored server list parses as an empty array. A missing or
     * unparseable list keeps the 10 s delay.
     */
    private void initializeServer(final String apiDomain) {
        if (apiDomain == null) {
            return;
        }

        int initDelay = 10000;
        try {
            JSONArray serverList = new JSONArray(prefs.settings.getString("server_list", ""));
            if (serverList.length() <= 0) {
                initDelay = 15000;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // show the main screen after the delay
        new Handler().postDelayed(() -> {
            refreshMainState();
        }, initDelay);

        // network is sent as the active network's type number and extra info joined by a colon, or
        // the literal null if there is no active network.
        String networkType = "null";
        try {
            ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
            NetworkInfo ni = cm.getActiveNetworkInfo();
            networkType = ni.getType() + ":" + ni.getExtraInfo();
        } catch (Exception ignored) {
        }

        // Make the API request
        AndroidNetworking.post(apiDomain)
                // add auth
                .addBodyParameter("auth", buildAuthToken())
                .addBodyParameter("command", "initialize")
                // user settings
                .addBodyParameter("lang", prefs.settings.getString("lang", "en"))
                // other data
                .addBodyParameter("package", getPackageName())
                .addBodyParameter("version", String.valueOf(appVersionCode))
                .addBodyParameter("network", networkType)
                .addBodyParameter("username", getAndroidId())


                .setPriority(Priority.HIGH)
                .build()
                .getAsString(new StringRequestListener() {
                    @Override
                    public void onError(ANError anError) {
                        Log.e("#####->", "Error AnError: " + anError.getErrorDetail() + " | " + anError.getErrorCode());
                        // A failed request retries with the next domain from getNextApiDomain,
                        // which may switch lists if a VPN came up meanwhile.
                        initializeServer(getNextApiDomain());
                    }

                    @Override
                    public void onResponse(String jsonResponse) {
                        Log.e("====>", jsonResponse);
                        handleInitializeResponse(jsonResponse);
                    }
                });

    }

    /**
     * The list is chosen on each call from U() and isVpnActive(), but the attempt counter is
     * shared, so switching lists does not restore attempts. The index wraps after the last entry:
     * with five entries, index 4 goes back to 0. Both lists are decrypted with the same two key
     * parts.
     */
    private String getNextApiDomain() {
        // VPN domains are used while a VPN is running, the normal ones otherwise

        if (U() || isVpnActive()) {
            Log.e("#####->", "Used VPN DOMAIN");
            Log.e("--->", "DOMAIN VPN ENABLED");
            // Stop after the maximum number of attempts
            if (this.domainAttempts >= this.maxDomainAttempts) {
                return null;
            }

            this.domainAttempts++;

            // Decrypt and return the current VPN domain
            String decryptedDomain = CryptoUtil.decrypt(prefs.keys.get6bc7738a0c8132416105ddef25ae2a62(CryptoUtil.decode("5SawLFEe7cZsi5e8YusHcb6w08hKKVAqdFqpTffqXX8=")),
                    vpnDomains[vpnDomainIndex],
                    prefs.keys.get16498eb79686a2dc2c552b15c2c1f7a0(CryptoUtil.decode("5SawLFEe7cZsi5e8YusHcb6w08hKKVAqdFqpTffqXX8="))
            );

            // Increment the index for the next domain attempt
            if (this.vpnDomainIndex < vpnDomains.length - 1) {
                this.vpnDomainIndex++;
            } else {
                this.vpnDomainIndex = 0;
            }

            return decryptedDomain;
        }

        Log.e("#####->", "Used NORMAL DOMAIN");
        Log.e("--->", "DOMAIN");

        // Stop after the maximum number of attempts
        if (this.domainAttempts >= this.maxDomainAttempts) {
            return null;
        }

        this.domainAttempts++;

        // Decrypt and return the current normal domain
        String decryptedDomain = CryptoUtil.decrypt(prefs.keys.get6bc7738a0c8132416105ddef25ae2a62(CryptoUtil.decode("5SawLFEe7cZsi5e8YusHcb6w08hKKVAqdFqpTffqXX8=")),
                normalDomains[normalDomainIndex],
                prefs.keys.get16498eb79686a2dc2c552b15c2c1f7a0(CryptoUtil.decode("5SawLFEe7cZsi5e8YusHcb6w08hKKVAqdFqpTffqXX8="))
        );

        // Increment the index for the next domain attempt
        if (this.normalDomainIndex < normalDomains.length - 1) {
            this.normalDomainIndex++;
        } else {
            this.normalDomainIndex = 0;
        }

        return decryptedDomain;
    }

    /**
     * Called from each initializeServer timer. restartApp ends the process, so the layout swap
     * below takes effect only with a non-empty, parseable server list. It then fades from splash
     * to main, tries an interstitial, applies the enabled VPN types and shows the state from U()
     * and V().
     */
    private void refreshMainState() {
        // restart the app when no server list was received
        if (!prefs.settings.getString("server_list", "").equals("")) {
            try {
                JSONArray serverList = new JSONArray(prefs.settings.getString("server_list", ""));
                if (serverList.length() <= 0) {
                    restartApp();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                restartApp();
            }
        } else {
            restartApp();
        }

        fadeOutView(splashLayout);
        fadeInView(mainLayout);

        scheduleInterstitial(0);
        updateVpnTypeVisibility();

        if (U()) {
            setStateConnected();
        } else if (V()) {
            setStateConnecting();
        } else {
            setStateDisconnected();
        }
    }

    /*===================================*/
    private void onAdConfigLoaded(InitializationStatus initializationStatus) {
        // Called once the ads SDK is initialized.

        try {
            // Errors while showing the native or custom ad are swallowed. When the server enables
            // the open-app interstitial, a load is requested at once, and the ad is shown 6 s
            // later if it has arrived by then.
            showCustomNativeAd(prefs.settings.getBoolean("show_custom_ads_native", false), prefs.settings.getString("CustomAds_native_url", ""), prefs.settings.getString("CustomAds_native_img", ""), prefs.settings.getString("NativeUnitId", "null"));
        } catch (Exception ignored) {
        }

        //Show OpenApp Interstitial if enabled by the server, 6s after the SDK initialized
        if (prefs.settings.getBoolean("ShowIn_OpenApp_AdmobInterstitial", false)) {
            loadInterstitial(false);

            new Handler().postDelayed(() -> scheduleInterstitialDelayed(), 6000);
        }
    }

}
