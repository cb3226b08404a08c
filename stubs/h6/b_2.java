package h6;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;

import de.blinkt.openvpn.VpnProfile;
import de.blinkt.openvpn.core.l_2;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the VPN engine SDK's base activity (an OpenVPN-style engine). Connecting is a TCP
 * connection to the "remote HOST PORT" line of the loaded profile text, made on a background
 * thread: e() first, then f() when it opens or g() when it fails. No traffic is routed.
 */
public abstract class b_2 extends Activity {

    /** The engine's state listener. */
    public interface c_2 {
        /** unknown state */
        void a();

        void b();

        void c();

        /** authentication failed */
        void d();

        /** connecting */
        void e();

        /** connected */
        void f();

        /** connection closed */
        void g();
    }

    /** The activity bound with g6.b_2.a: its S() is the intent of the connected notification. */
    public static b_2 bound;

    private static final List<c_2> listeners = new CopyOnWriteArrayList<>();
    /**
     * A remote line with no port matches nothing here, so connecting fails; OpenVPN accepts
     * "remote HOST" alone and falls back to its default port.
     */
    private static final Pattern REMOTE = Pattern.compile("(?m)^\\s*remote\\s+(\\S+)\\s+(\\d+)");
    private static String profileText = "";
    private static VpnProfile profile;

    private c_2 listener;

    /** Loads the profile text. */
    public void W(String text) {
        profileText = text;
        profile = new VpnProfile();
    }

    /** The profile loaded with W. */
    public VpnProfile T() {
        return profile;
    }

    /** Connects the loaded profile. */
    public void P() {
        Y();
        Socket session = new Socket();
        l_2.session = session;
        Matcher remote = REMOTE.matcher(profileText);
        new Thread(() -> {
            for (c_2 l : listeners) l.e();
            try {
                if (!remote.find()) throw new IllegalArgumentException("no remote in the profile");
                // Only the first remote line is tried, always over TCP, and any failure goes
                // straight to g(); OpenVPN itself uses UDP unless the profile sets proto tcp, and
                // it moves on through the remaining remote entries.
                session.connect(new InetSocketAddress(remote.group(1), Integer.parseInt(remote.group(2))), 10000);
                synchronized (l_2.class) {
                    if (l_2.session != session) return;
                    l_2.connected = true;
                }
                notifyConnected();
                for (c_2 l : listeners) l.f();
            } catch (Exception e) {
                synchronized (l_2.class) {
                    if (l_2.session != session) return;
                    l_2.session = null;
                }
                for (c_2 l : listeners) l.g();
            }
        }).start();
    }

    /** Disconnects. */
    public void Y() {
        Socket session;
        synchronized (l_2.class) {
            session = l_2.session;
            l_2.session = null;
            l_2.connected = false;
        }
        if (session == null) return;
        try {
            session.close();
        } catch (Exception ignored) {
        }
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(1);
    }

    /** Connected. */
    public boolean U() {
        return l_2.connected;
    }

    /** Connecting or connected. */
    public boolean V() {
        return l_2.session != null;
    }

    public void N(c_2 listener) {
        this.listener = listener;
        listeners.add(listener);
    }

    public void O() {
        listeners.remove(listener);
    }

    public abstract String Q(String encrypted);

    /** The intent of the notification the engine posts when connected. */
    public abstract Intent S();

    private static void notifyConnected() {
        b_2 host = bound;
        if (host == null) return;
        NotificationManager manager = (NotificationManager) host.getSystemService(NOTIFICATION_SERVICE);
        manager.createNotificationChannel(new NotificationChannel("vpn", "VPN", NotificationManager.IMPORTANCE_LOW));
        manager.notify(1, new Notification.Builder(host, "vpn")
                .setSmallIcon(android.R.drawable.ic_lock_lock)
                .setContentTitle(profile.p)
                .setContentIntent(PendingIntent.getActivity(host, 0, host.S(), PendingIntent.FLAG_IMMUTABLE))
                .build());
    }
}
