/*
 * Checks the start screen's analytics and store links. tracker gives the tracker for the
 * global_tracker configuration. Its sent hits are counted before an action, so only the hits made
 * after it are checked. Both download buttons must send one click event and open the same store
 * page. The launch must report the screen, and back must finish the activity without asking.
 */
package com.draralia.drwidget_dawki;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class StartScreenTest {

    private static Tracker tracker() {
        return GoogleAnalytics.getInstance(RuntimeEnvironment.getApplication())
                .newTracker(com.weldanor.utils.R.xml.global_tracker);
    }

    @Test
    public void bothDownloadButtonsTrackTheClickAndOpenTheStorePage() {
        MainActivity activity = MainActivityTest.start();
        for (int button : new int[]{R.id.calcmedButton, R.id.downloadButton}) {
            // Counted again for each button, so the second pass looks only at the hit its own
            // click adds.
            int sent = tracker().getSentHits().size();
            activity.findViewById(button).performClick();
            // Advances the main looper clock by 200 ms, so click work posted with a delay up to
            // that long runs before the checks.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));

            List<Map<String, String>> hits = tracker().getSentHits();
            assertEquals(sent + 1, hits.size());
            Map<String, String> hit = hits.get(sent);
            // &ec and &ea are the event category and event action keys; both buttons report the
            // same pair.
            assertEquals("MED_CALC_DOWNLOAD", hit.get("&ec"));
            assertEquals("CLICK", hit.get("&ea"));
            // getNextStartedActivity also removes the intent it returns, so the second pass sees
            // only the activity its own click started.
            Intent store = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, store.getAction());
            assertEquals("market://details?id=com.draralia.drwidget_calcmed", store.getDataString());
        }
    }

    @Test
    public void startScreenIsReportedAndBackFinishesWithoutAsking() {
        // Counted before start, so the screen view sent during launch falls in the checked
        // sublist.
        int sent = tracker().getSentHits().size();
        MainActivity activity = MainActivityTest.start();

        List<Map<String, String>> hits = tracker().getSentHits();
        // &t is the hit type and &cd the screen name; the screen name is the fragment's class
        // name.
        assertTrue(hits.subList(sent, hits.size()).stream().anyMatch(hit -> "screenview".equals(hit.get("&t"))
                && DownloadAppFragment.class.getName().equals(hit.get("&cd"))));

        activity.onBackPressed();
        // Runs the posted back handling before checking that the activity is finishing.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}
