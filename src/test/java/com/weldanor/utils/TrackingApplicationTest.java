/*
 * Checks how TrackingApplication builds the names it sends. A set ADDITIONAL_STRING is put, with
 * an underscore, before the category, action, label and screen name. Outside the Polish locale,
 * the category and screen also get the language in brackets. With the Polish locale and no prefix,
 * names are sent unchanged. restore resets both the static prefix and the default locale, so later
 * tests start clean.
 */
package com.weldanor.utils;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Locale;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class TrackingApplicationTest {

    /**
     * Captured when the test instance is made, before any test changes the default.
     */
    private final Locale locale = Locale.getDefault();

    @After
    public void restore() {
        TrackingApplication.ADDITIONAL_STRING = null;
        Locale.setDefault(locale);
    }

    private static Map<String, String> last(Activity activity) {
        // last returns the newest hit, so each assertion checks the hit sent just before it.
        Tracker tracker = GoogleAnalytics.getInstance(activity).newTracker(R.xml.global_tracker);
        List<Map<String, String>> hits = tracker.getSentHits();
        return hits.get(hits.size() - 1);
    }

    @Test
    public void eventsAndScreensGetTheLanguageSuffixOutsidePolishAndThePrefixWhenSet() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String screen = Activity.class.getName();

        Locale.setDefault(Locale.US);
        TrackingApplication.ADDITIONAL_STRING = "DAWKI";
        TrackingApplication.trackerEvent(activity, "Alert", "Rate");
        // Under Locale.US the language is en, so the category becomes DAWKI_Alert[en]; the action
        // gets only the prefix.
        assertEquals("DAWKI_Alert[en]", last(activity).get("&ec"));
        assertEquals("DAWKI_Rate", last(activity).get("&ea"));
        TrackingApplication.trackerEvent(activity, "Alert", "Rate", "Yes");
        assertEquals("DAWKI_Alert[en]", last(activity).get("&ec"));
        // The three-argument form also sets the label (&el), which gets the prefix but not the
        // language.
        assertEquals("DAWKI_Yes", last(activity).get("&el"));
        TrackingApplication.trackerReport(activity, activity, "list");
        assertEquals("screenview", last(activity).get("&t"));
        // A screen report with an extra part joins the activity class name and that part with an
        // underscore, then adds the prefix and the language.
        assertEquals("DAWKI_" + screen + "_list[en]", last(activity).get("&cd"));

        // Polish default locale and a null prefix: neither addition applies.
        Locale.setDefault(Utils.PL);
        TrackingApplication.ADDITIONAL_STRING = null;
        TrackingApplication.trackerEvent(activity, "Alert", "Rate", "Yes");
        assertEquals("Alert", last(activity).get("&ec"));
        assertEquals("Yes", last(activity).get("&el"));
        TrackingApplication.trackerReport(activity, activity);
        assertEquals(screen, last(activity).get("&cd"));
    }
}
