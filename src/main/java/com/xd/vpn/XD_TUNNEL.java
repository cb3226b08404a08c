/*
 * A started, unbound service that hands its work back to MainActivity. A start intent whose action
 * is "start" makes it call MainActivity's P, and stop calls Y and then stops the service. From
 * onCreate to onDestroy it keeps itself in a static field, so other code can reach the running
 * instance.
 */
package com.xd.vpn;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

/**
 * The tunnel service. Started with action "start" and a type (xd_sh or xd_tunnel), it connects
 * the profile that MainActivity loaded with W, so the engine's state callbacks reach
 * MainActivity's listener.
 */
public class XD_TUNNEL extends Service {

    private static XD_TUNNEL instance;

    /** The running service, null before onCreate and after onDestroy. */
    public static XD_TUNNEL getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before any start command arrives, so the instance is already visible while starts
        // are handled.
        instance = this;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, a missing action or any other action does nothing. The type extra is only
        // logged here.
        if (intent != null && "start".equals(intent.getStringExtra("action"))) {
            Log.e("XD_TUNNEL", "start " + intent.getStringExtra("type"));
            MainActivity.getInstance().P();
        }
        // Not sticky: if the process is killed, the system does not recreate the service with a
        // null intent.
        return START_NOT_STICKY;
    }

    /** Disconnects the engine and stops this service. */
    public void stop() {
        MainActivity.getInstance().Y();
        // stopSelf without a startId stops the service no matter which starts are still pending.
        stopSelf();
    }

    @Override
    public void onDestroy() {
        // Cleared before super.onDestroy, so getInstance does not hand out this destroyed service.
        instance = null;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is refused. Other code reaches the service only by starting it and through
        // getInstance.
        return null;
    }
}
