/*
 * Robolectric tests of the ad paths. Each test changes the API answer in host.api.data before
 * launching through Host, then checks what the app logged, showed or started. The branches covered
 * are the AdMob and custom native views, the rule that gates the interstitial, an interstitial
 * unit of "null", and the in-app update results. For the update results, the store's fake update
 * manager is swapped in by reflection.
 */
package com.xd.vpn;

import static com.xd.vpn.Host.advance;
import static com.xd.vpn.Host.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager;
import com.xdwatsvpn.proxy.R;

import java.lang.reflect.Field;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    @Rule
    public final Host host = new Host();

    /** How often the app logged this message under this tag. */
    private static long logged(String tag, String message) {
        // Only exact message matches are counted; a message with extra text after it is not.
        return ShadowLog.getLogsForTag(tag).stream().filter(log -> log.msg.equals(message)).count();
    }

    @Test
    public void theAppIdIsAppliedOnceThenTheNativeAdFillsItsTemplate() throws Exception {
        MainActivity app = host.mainScreen();
        // Exactly one log line, although the launch turns the looper through the whole 10.6 s
        // splash. The app id is therefore applied only once.
        assertEquals(1, logged("****>", "ReNamed Found: test-app-unit"));
        // With the default answer the AdMob view shows and the custom card is hidden. The next
        // test sets show_custom_ads_native to get the reverse.
        assertEquals(View.VISIBLE, app.findViewById(R.id.admobNativeAd).getVisibility());
        assertEquals(View.GONE, app.findViewById(R.id.custom_native_ads).getVisibility());
    }

    @Test
    public void theCustomNativeCardShowsItsImageOpensItsUrlAndCloses() throws Exception {
        host.api.data.put("show_custom_ads_native", true);
        MainActivity app = host.mainScreen();
        View card = app.findViewById(R.id.custom_native_ads);
        assertTrue(card.isShown());
        assertEquals(View.GONE, app.findViewById(R.id.admobNativeAd).getVisibility());
        // Picasso loads the image off the main thread, so waitFor turns the looper until the
        // drawable is set.
        waitFor(() -> ((ImageView) app.findViewById(R.id.custom_native_ads_image)).getDrawable() != null);
        card.performClick();
        assertEquals("https://example.com/native-offer", shadowOf(app).getNextStartedActivity().getDataString());
        // The close control sits inside the card and hides the whole card.
        app.findViewById(R.id.linearLayout_close_ads_custom).performClick();
        assertEquals(View.GONE, card.getVisibility());
    }

    @Test
    public void theOpenAppInterstitialShowsOnlyWhereTheVpnRuleAllows() throws Exception {
        host.mainScreen();
        // With the default answer the interstitial shows at least once during launch and splash.
        assertTrue(logged("========>", "interstitial is Showed.") > 0);

        // Setting ShowAds_WhenVpnDisabled to false while no VPN runs should block the interstitial
        // on this second launch.
        host.api.data.put("ShowAds_WhenVpnDisabled", false);
        host.launchAnswered();
        // The log is cleared after the second launch's answer arrives, so the count covers only
        // that launch's 10.6 s splash.
        ShadowLog.clear();
        advance(10600);
        assertEquals(0, logged("========>", "interstitial is Showed."));

    }

    @Test
    public void anInterstitialUnitOfNullFailsToLoadAndShowsNothing() throws Exception {
        // The unit id is the literal text "null", not JSON null. The failure message repeats it.
        host.api.data.getJSONArray("admob_list").getJSONObject(0).put("InterstitialUnitId", "null");
        host.mainScreen();
        assertEquals(0, logged("========>", "interstitial is Showed."));
        assertEquals(1, logged("========>", "onAdFailedToLoad AdmobInterstitial: no ad unit: null | null"));
    }

    @Test
    public void withoutAStoreNoUpdateStartsAndAnOfferedUpdatesResultIsHandled() throws Exception {
        MainActivity app = host.launch();
        // Robolectric has no Play Store, so the update check logs that exactly once and starts no
        // update flow for a result.
        advance(100);
        assertEquals(1, ShadowLog.getLogsForTag("===========>").stream().filter(log -> log.msg.contains("Play Store")).count());
        assertNull(shadowOf(app).getNextStartedActivityForResult());

        // the store's own test manager, offering version 60, in place of the one that found no store
        FakeAppUpdateManager store = new FakeAppUpdateManager(app);
        store.setUpdateAvailable(60);
        // updateManager is private, so reflection installs the fake in the running activity after
        // launch.
        Field updateManager = MainActivity.class.getDeclaredField("updateManager");
        updateManager.setAccessible(true);
        updateManager.set(app, store);

        // The app treats request code 124 as an update result. A result code of 1 is neither OK
        // nor CANCELED, so the toast prints the raw number.
        app.onActivityResult(124, 1, null);
        advance(100);
        assertEquals("Update Failed! Result Code: 1", ShadowToast.getTextOfLatestToast());
        // After a failure the app asks for the update again, so the fake shows its confirmation
        // dialog once more.
        assertTrue(store.isConfirmationDialogVisible());

        // Rejecting hides the fake's dialog, so the next assert sees whether the app asks again.
        store.userRejectsUpdate();
        app.onActivityResult(124, Activity.RESULT_CANCELED, null);
        advance(100);
        assertEquals("Please Update to latest version", ShadowToast.getTextOfLatestToast());
        assertTrue(store.isConfirmationDialogVisible());

        store.userRejectsUpdate();
        app.onActivityResult(124, Activity.RESULT_OK, null);
        advance(100);
        // RESULT_OK is -1, which the toast prints as is. After a success the app asks for no
        // further update.
        assertEquals("Update success! Result Code: -1", ShadowToast.getTextOfLatestToast());
        assertFalse(store.isConfirmationDialogVisible());
    }
}
