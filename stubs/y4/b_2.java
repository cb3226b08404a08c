package y4;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.net.Uri;

/**
 * Stand-in for the app store's update manager. It answers "no update" unless a test sets update.
 */
public class b_2 {

    /** What the store offers; null is no update. Only a test sets it. */
    public static a_2 update;

    public d_2 a() {
        return new d_2(update != null ? update : new a_2(0, 1, false));
    }

    /** Starts the store's update screen for a result. */
    public void b(a_2 info, int type, Activity activity, int requestCode) throws IntentSender.SendIntentException {
        activity.startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName())), requestCode);
    }
}
