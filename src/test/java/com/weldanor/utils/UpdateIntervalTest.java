/*
 * Checks Utils.isUpdateIntervalPassed for each updateFrequency value, which passed stores in the
 * preferences named after the package. The checks build on one another. "1" always passes and "4"
 * never does. "3" passes once. "2" passes once, then not again until LAST_QUERY_TIME_KEY is more
 * than three days back.
 */
package com.weldanor.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import com.weldanor.utils.updateDbWithReminders.UpdateTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class UpdateIntervalTest extends UpdateTestSupport {

    private final SharedPreferences settings = app.getSharedPreferences(app.getPackageName(), 0);

    private boolean passed(String updateFrequency) {
        settings.edit().putString("updateFrequency", updateFrequency).commit();
        return Utils.isUpdateIntervalPassed(app);
    }

    @Test
    public void updateIntervalPassedFollowsUpdateFrequency() {
        assertTrue(Utils.isUpdateIntervalPassed(app)); // not chosen yet: every check
        assertTrue(passed("1"));
        assertTrue(passed("1"));

        assertTrue(passed("2"));
        assertFalse(passed("2")); // within 3 days of the last one
        // Moved back three days and one minute, so the check does not fall on the exact boundary.
        settings.edit().putLong("LAST_QUERY_TIME_KEY",
                System.currentTimeMillis() - TimeUnit.DAYS.toMillis(3) - 60_000).commit();
        assertTrue(passed("2"));

        assertTrue(passed("3")); // once, at the app's start
        assertFalse(passed("3"));

        assertFalse(passed("4"));
    }
}
