/*
 * Checks the rate dialog shown through ScreenHost. Showing it twice still adds one fragment. Rate
 * now opens the store and stops further asks. A missing store keeps the screen open. Not now moves
 * the install date forward. Each test starts from reset navigation and a fresh host, reads
 * RATE_QUESTION and INSTALL_DATE from the app's own preferences, and answers by clicking the
 * AlertDialog's button and then advancing the main looper.
 */
package com.weldanor.utils.rate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import androidx.fragment.app.DialogFragment;

import com.weldanor.utils.user_interface.ScreenHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class RateUtilsTest {

    /**
     * Tag under which RateUtils adds its DialogFragment; both answer and the duplicate count look
     * the dialog up by it.
     */
    private static final String TAG = "RATE_DIALOG_TAG";
    private ScreenHost host;

    @Before
    public void startHost() throws ReflectiveOperationException {
        // Navigation is reset before every host is started, so each test begins on a new host.
        ScreenHost.resetNavigation();
        host = ScreenHost.start(ScreenHost.intent());
    }

    private SharedPreferences prefs() {
        // The preferences file named after the package, mode 0 (private), where the rate code
        // keeps its flags.
        return host.getSharedPreferences(host.getPackageName(), 0);
    }

    private void show() {
        RateUtils.showRateDialog(host, "Dawki");
        // Idling runs the pending fragment transaction, so the dialog exists before anyone looks
        // it up.
        ScreenHost.idle();
    }

    private void answer(int button) {
        DialogFragment rate = (DialogFragment) host.getSupportFragmentManager().findFragmentByTag(TAG);
        ((AlertDialog) rate.getDialog()).getButton(button).performClick();
        // 200 ms of looper time lets work posted by the click run before the asserts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    @Test
    public void oneDialogPerActivityAndRateNowOpensTheStoreAndStopsAsking() {
        show();
        // A second show while the first dialog is up must not add another fragment with the tag.
        show();
        assertEquals(1, host.getSupportFragmentManager().getFragments().stream()
                .filter(f -> TAG.equals(f.getTag())).count());

        answer(DialogInterface.BUTTON_POSITIVE);

        Intent store = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // Rate now must send ACTION_VIEW to the market URI built from the package name.
        assertEquals("market://details?id=" + host.getPackageName(), store.getDataString());
        assertTrue(prefs().getBoolean("RATE_QUESTION", false));
    }

    @Test
    public void rateNowWithoutAStoreKeepsTheScreenAndStopsAsking() {
        // checkActivities(true) makes a start with no matching activity throw, as on a device
        // without a store; the screen must survive and asking must still stop.
        shadowOf(host.getApplication()).checkActivities(true);
        show();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertFalse(host.isFinishing());
        assertTrue(prefs().getBoolean("RATE_QUESTION", false));
    }

    @Test
    public void notNowMovesTheInstallDateAndThisVariantIsNeverAsked() {
        long monthAgo = System.currentTimeMillis() - 30L * 24 * 60 * 60 * 1000;
        prefs().edit().putLong("INSTALL_DATE", monthAgo).commit();
        // An install date 30 days back still gives false, so this variant never asks on its own.
        assertFalse(RateUtils.requireShowRateDialog(host));

        // Taken before the click, so the moved INSTALL_DATE must be at least this time.
        long before = System.currentTimeMillis();
        show();
        answer(DialogInterface.BUTTON_NEGATIVE);

        assertTrue(prefs().getLong("INSTALL_DATE", 0) >= before);
        assertFalse(prefs().getBoolean("RATE_QUESTION", false));
    }
}
