/*
 * Checks where AbstractSplashActivity goes once its loader has looked at the installed database. A
 * current file leads to the caller's success intent, carrying the ask-before-close and advert
 * flags. An old or missing file leads to UpdateActivity, carrying the splash class to come back
 * to. Splash is the minimal subclass, the file is built with TestDatabase.make, and the database
 * singletons are reset before and after every test, so each splash opens the file anew.
 */
package com.weldanor.utils.user_interface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.weldanor.utils.SharedPreferencesUtils;
import com.weldanor.utils.db.embeded.TestDatabase;
import com.weldanor.utils.updateDbWithReminders.UpdateActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class AbstractSplashActivityTest {

    /** A caller's splash: on success it opens ScreenHost. */
    public static class Splash extends AbstractSplashActivity {
        @Override
        protected Intent createOnSuccesIntent() {
            // ScreenHost is the screen the success case expects.
            return new Intent(this, ScreenHost.class);
        }
    }

    /**
     * Runs both before and after, so an open database never carries over between tests.
     */
    @Before
    @After
    public void forgetDatabase() throws Exception {
        TestDatabase.reset();
    }

    /** Builds the app's database file with the update server's make command. */
    private static void makeDatabase(Integer version) throws Exception {
        File path = TestDatabase.path(RuntimeEnvironment.getApplication());
        TestDatabase.make(path, version);
        assertTrue(path.isFile());
    }

    /** Runs the splash until its loader has finished and it has started the next screen. */
    private static Intent next() throws InterruptedException {
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        // Polls up to 100 times, 50 ms apart (about 5 s), idling the looper each round so the
        // loader's result can be delivered.
        for (int i = 0; i < 100; i++) {
            ScreenHost.idle();
            Intent next = shadowOf(splash).getNextStartedActivity();
            if (next != null) {
                // Moving on to the next screen must also finish the splash.
                assertTrue(splash.isFinishing());
                return next;
            }
            Thread.sleep(50);
        }
        fail("the splash started nothing");
        return null;
    }

    @Test
    public void openDatabaseLeadsToTheSuccessIntentWithAdvertAndCloseFlags() throws Exception {
        // null keeps the make command's own version, which the splash accepts as current.
        makeDatabase(null);
        Intent next = next();

        assertEquals(ScreenHost.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("ASK_BEFORE_CLOSE", false));
        // The advert flag must be set both as an extra and as a stored preference.
        assertTrue(next.getBooleanExtra("DISPLAY_ADERT", false));
        assertTrue(SharedPreferencesUtils.getPreferencesBooleanValue(
                RuntimeEnvironment.getApplication(), "DISPLAY_ADERT", false));
    }

    @Test
    public void oldOrMissingDatabaseLeadsToTheUpdateScreenWithTheSplashNext() throws Exception {
        // A database built at version 1000 counts as old, so the splash sends the user to the
        // update screen.
        makeDatabase(1000);
        // Round 0 has the old file; the reset and delete at its end make round 1 cover a missing
        // database.
        for (int round = 0; round < 2; round++) {
            Intent next = next();
            assertEquals(UpdateActivity.class.getName(), next.getComponent().getClassName());
            // NEXT_ACTIVITY carries the Splash class as the screen to open after the update.
            assertEquals(Splash.class, next.getSerializableExtra("NEXT_ACTIVITY"));

            forgetDatabase();
            TestDatabase.path(RuntimeEnvironment.getApplication()).delete();
        }
    }
}
