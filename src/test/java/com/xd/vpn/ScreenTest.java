/*
 * Robolectric tests that drive MainActivity through its own views and bottom sheets: the language
 * picker, a saved language with no entry, the menu's actions, the toast and the double-back exit.
 * Screens come from the Host rule, whose API server records each initialize request. Preferences
 * last across host.mainScreen() calls, so a test writes "lang" through one screen and checks the
 * next.
 */
package com.xd.vpn;

import static com.xd.vpn.Host.advance;
import static com.xd.vpn.Host.click;
import static com.xd.vpn.Host.sheet;
import static com.xd.vpn.Host.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.xdwatsvpn.proxy.R;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ScreenTest {

    @Rule
    public final Host host = new Host();

    /**
     * Throws ClassCastException if the id is not a TextView, and NullPointerException if nothing
     * under root has it.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The text of the first TextView under the sheet's view with this id. */
    private static String label(BottomSheetDialog sheet, int id) {
        // Assumes the view with this id is a ViewGroup whose first child is the label.
        return ((TextView) ((ViewGroup) sheet.findViewById(id)).getChildAt(0)).getText().toString();
    }

    @Test
    public void pickingALanguageRestartsInItAndShowsItsFlag() throws Exception {
        MainActivity app = host.mainScreen();
        app.findViewById(R.id.linearLayoutLanguage).performClick();
        // design_bottom_sheet is Material's container for the sheet content, so child 0 is the
        // picker, whose rows are the languages: exactly two, French second.
        ViewGroup rows = (ViewGroup) sheet().findViewById(R.id.design_bottom_sheet);
        ViewGroup list = (ViewGroup) rows.getChildAt(0);
        assertEquals(2, list.getChildCount());
        View french = list.getChildAt(1);
        assertEquals("Français", ((TextView) ((ViewGroup) french).getChildAt(1)).getText().toString());
        french.performClick();
        // Picking a row stores its code, finishes the activity and starts MainActivity again, so
        // the language applies from creation.
        assertEquals("fr", app.prefs.settings.getString("lang", ""));
        assertTrue(app.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        MainActivity restarted = host.mainScreen();
        // Index 1 is the restarted screen's request, the first screen's being index 0; with
        // lang=fr the server answers the French lang_content.
        assertEquals("fr", host.api.initializes.get(1).get("lang"));
        assertEquals("déconnecté", text(restarted.findViewById(R.id.parent), R.id.TXT_ping_details));
        assertEquals("SSH", text(restarted.findViewById(R.id.parent), R.id.XD_SH_RadioBtn));
        // The flag comes later than the texts, so the test polls rather than asserting at once.
        waitFor(() -> ((ImageView) restarted.findViewById(R.id.IMG_Language)).getDrawable() != null);

        restarted.findViewById(R.id.linearMenu).performClick();
        assertEquals("Partager", label(sheet(), R.id.parent_share));
    }

    @Test
    public void aSavedLanguageMissingFromTheListShowsNoFlagAndTheKeys() throws Exception {
        MainActivity first = host.mainScreen();
        // For "de" the server's languages lookup finds nothing and sends an empty lang_content, so
        // the keys show untranslated, such as "disconnected".
        first.prefs.editor.putString("lang", "de").commit();
        MainActivity app = host.mainScreen();
        assertEquals("disconnected", text(app.findViewById(R.id.parent), R.id.TXT_ping_details));
        // The pause and clock advance give any flag load time to land, so the null below means no
        // flag, not a slow one.
        Thread.sleep(500);
        advance(100);
        assertNull(((ImageView) app.findViewById(R.id.IMG_Language)).getDrawable());
    }

    @Test
    public void theMenuShowsTheNotificationSharesAndOpensThePrivacyPage() throws Exception {
        MainActivity app = host.mainScreen();
        System.out.println("SOURCEDIR " + app.getApplicationInfo().sourceDir + " " + new File(app.getApplicationInfo().sourceDir).exists());
        app.findViewById(R.id.linearMenu).performClick();
        click(sheet(), R.id.parent_notification);
        assertEquals("Welcome to the VPN client", text(sheet().findViewById(R.id.parent), R.id.TXT_content));

        app.findViewById(R.id.linearMenu).performClick();
        click(sheet(), R.id.parent_share);
        click(sheet(), R.id.linear_DownloadLink);
        // The chooser wraps the actual send intent in EXTRA_INTENT.
        Intent chooser = shadowOf(app).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("A fast and free VPN\n===\nhttps://example.com/download", share.getStringExtra(Intent.EXTRA_TEXT));

        app.findViewById(R.id.linearMenu).performClick();
        click(sheet(), R.id.parent_share);
        click(sheet(), R.id.linear_PlayStoreLink);
        share = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("A fast and free VPN\n===\nhttps://play.google.com/store/apps/details?id=com.xdwatsvpn.proxy", share.getStringExtra(Intent.EXTRA_TEXT));

        app.findViewById(R.id.linearMenu).performClick();
        click(sheet(), R.id.parent_share);
        click(sheet(), R.id.linear_ApkFile);
        share = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The APK goes out as a content URI under the app's provider, backed by a nonempty copy in
        // ExtractedApk.
        Uri apk = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://com.xdwatsvpn.proxy.provider/extracted_apk/vpnclient.apk", apk.toString());
        assertTrue(new File(app.getExternalCacheDir(), "ExtractedApk/vpnclient.apk").length() > 0);

        app.findViewById(R.id.linearMenu).performClick();
        click(sheet(), R.id.parent_privacy);
        assertEquals("https://example.com/privacy", shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void theToastShowsTranslatedThenHidesOrIsDismissedByATap() throws Exception {
        MainActivity app = host.mainScreen();
        app.prefs.editor.putString("lang", "fr").commit();
        app = host.mainScreen();
        // Title and body are looked up as keys in the French content, so ERROR shows as ERREUR.
        app.showToast("warning", 5000, "ERROR", "Try Again Click Connect");
        View toast = app.findViewById(R.id.xd_toast);
        assertTrue(toast.isShown());
        assertEquals("ERREUR", text(toast, R.id.TXT_title));
        assertEquals("Réessayez, touchez Connecter", text(toast, R.id.TXT_body));
        // 5600 is the 5000 ms duration plus 600 ms of margin.
        advance(5600);
        assertFalse(toast.isShown());

        app.showToast("success", 5000, "CONNECTED", "Connected WorldWide");
        advance(600);
        // The tap comes at 600 ms, well inside 5000, so a hidden toast at 1600 ms can only come
        // from the tap.
        toast.performClick();
        advance(1000);
        assertFalse(toast.isShown());
    }

    @Test
    public void backTwiceWithinTwoSecondsExits() throws Exception {
        MainActivity app = host.mainScreen();
        // The second press, 2000 ms after the first, does not exit; the third, 1900 ms after the
        // second, does, so the window is under 2000 ms and counts from the last press.
        app.onBackPressed();
        assertEquals("click back again to exit", ShadowToast.getTextOfLatestToast());
        advance(2000);
        app.onBackPressed();
        assertFalse(app.isFinishing());
        advance(1900);
        app.onBackPressed();
        assertTrue(app.isFinishing());
    }
}
