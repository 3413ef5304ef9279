/*
 * Robolectric tests of BaseActivity's adverts, seen through AdActivity. setUp installs a fresh
 * copy of the built database and marks the user a doctor through userType "1". It also saves DB's
 * static random field, which tearDown puts back before resetting the DB singletons.
 * startWithFullScreenAdvert drives the full-screen path: it removes the active network, pins
 * random to 0, sets DISPLAY_ADERT in both the preferences and the intent, and idles the main
 * looper until the AdvertDialog is up. Tests then find the dialog by its tag and read the first
 * child of its llContent as the advert image.
 */
package com.weldanor.utils.user_interface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import androidx.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.weldanor.utils.R;
import com.weldanor.utils.SharedPreferencesUtils;
import com.weldanor.utils.db.embeded.DB;
import com.weldanor.utils.db.embeded.TestDatabase;
import com.weldanor.utils.user_interface.fragments.AdvertDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.Random;

/** Adverts of BaseActivity, started the way a caller's activity starts them. */
@RunWith(RobolectricTestRunner.class)
public class AdvertsTest {

    /** A caller's activity: its content view, and its small advert taken from the database. */
    public static class AdActivity extends BaseActivity<Object> {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            setActivityTheme();
            super.onCreate(savedInstanceState);
            // The content is an empty FrameLayout, so the llAdvert and adMobAdvert views that the
            // tests find come from BaseActivity and not from this view.
            setContentView(new FrameLayout(this));
        }

        @Override
        protected View getSmallAdvert() {
            // The bitmap comes from the installed database, so the small advert the tests see is
            // the database's 8-pixel-wide image.
            return advertFromBitmap(DB.getInstance(this).getSmallAdvert(this), false, null, true);
        }
    }

    /**
     * The database path is derived from this context's package name through
     * UpdateUtils.Application.fromContext.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();
    /**
     * DB's Random as found before the test, kept so tearDown can restore it after a test has
     * pinned it.
     */
    private Object random;

    @Before
    public void setUp() throws Exception {
        // install first resets the DB and DataBase singletons, so each test opens a new copy of
        // the built file rather than state left by an earlier test.
        TestDatabase.install(ctx, null);
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putString("userType", "1").commit();
        Settings.Secure.putString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID, "robolectric");
        random = randomField().get(null);
    }

    @After
    public void tearDown() throws Exception {
        randomField().set(null, random);
        TestDatabase.reset();
    }

    private static Field randomField() throws Exception {
        // The field is static, so get and set take null as their target.
        Field random = DB.class.getDeclaredField("random");
        random.setAccessible(true);
        return random;
    }

    /** As after the splash: DISPLAY_ADERT in the intent and the preferences; no network, so no html advert. */
    private AdActivity startWithFullScreenAdvert(boolean advertOn) throws Exception {
        shadowOf((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // Every nextInt(bound) call gives 0 whatever the bound, so DB's choice among adverts is
        // the same in every run.
        randomField().set(null, new Random() {
            @Override
            public int nextInt(int bound) {
                return 0; // the doctor's image banner with a url (6), not the html one (7)
            }
        });
        SharedPreferencesUtils.setPreferencesBooleanValue(ctx, "DISPLAY_ADERT", true);
        Intent intent = new Intent(ctx, AdActivity.class).putExtra("DISPLAY_ADERT", true)
                .putExtra("ASK_IF_IS_A_DOCTOR", false);
        // ADVERT_ON is added only when false; with true it stays absent and the activity uses its
        // default.
        if (!advertOn) {
            intent.putExtra("ADVERT_ON", false);
        }
        AdActivity activity = Robolectric.buildActivity(AdActivity.class, intent).setup().get();
        // Idling runs the main-thread work left after setup, such as the dialog fragment's
        // transaction, before the test looks for the dialog.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static AdvertDialog dialog(AdActivity activity) {
        // Null when no advert dialog was shown or after it has been dismissed.
        return (AdvertDialog) activity.getSupportFragmentManager().findFragmentByTag(AdvertDialog.class.getName());
    }

    private static ImageView advert(AdActivity activity) {
        // The advert image is the first child of the dialog's llContent.
        return (ImageView) ((ViewGroup) dialog(activity).getView().findViewById(R.id.llContent)).getChildAt(0);
    }

    @Test
    public void fullScreenAdvertForADoctorClosedByItsButton() throws Exception {
        AdActivity activity = startWithFullScreenAdvert(true);
        assertEquals(8, ((BitmapDrawable) advert(activity).getDrawable()).getBitmap().getWidth());

        // Closing must clear DISPLAY_ADERT in both places, in the preferences and in the intent,
        // or the advert would show again.
        dialog(activity).getView().findViewById(R.id.ibClose).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(dialog(activity));
        assertFalse(SharedPreferencesUtils.getPreferencesBooleanValue(activity, "DISPLAY_ADERT", true));
        assertFalse(activity.getIntent().getBooleanExtra("DISPLAY_ADERT", true));

        // The same start without ADVERT_ON gives no dialog, and a user type of "2" gives none even
        // with ADVERT_ON.
        assertNull(dialog(startWithFullScreenAdvert(false)));
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putString("userType", "2").commit();
        assertNull(dialog(startWithFullScreenAdvert(true)));
    }

    @Test
    public void fullScreenAdvertWithOnlyAnImageShowsItsImage() throws Exception {
        // the doctor's big banner loses its url
        TestDatabase.execSQL(TestDatabase.path(ctx), "DELETE FROM o_url WHERE oid=?", 6);
        // Without a url the advert still shows the same 8-pixel-wide image.
        assertEquals(8, ((BitmapDrawable) advert(startWithFullScreenAdvert(true)).getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void clickOnAUrlAdvertTracksAndOpensItOnceIn3Seconds() throws Exception {
        AdActivity activity = startWithFullScreenAdvert(true);
        ImageView advert = advert(activity);
        // Baseline hit count: the test ends expecting exactly one more, so the second click must
        // send no hit.
        int hits = hits().size();

        advert.performClick();
        // Advances the main looper's clock by 100 ms, enough to run the work posted by the click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("http://example.org/reklama-duza", opened.getDataString());
        // "&ec" and "&ea" are the Analytics hit keys for the event's category and action.
        Map<String, String> hit = hits().get(hits().size() - 1);
        assertEquals("KlikNaDuzaReklame", hit.get("&ec"));
        assertEquals("URL = example.org/reklama-duza", hit.get("&ea"));
        assertNull(dialog(activity));
        assertFalse(activity.getIntent().getBooleanExtra("DISPLAY_ADERT", true));

        // This second click comes about 100 ms after the first, inside the window named by the
        // test, so it opens nothing and tracks nothing.
        advert.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(hits + 1, hits().size());
    }

    @Test
    public void adMobBannerWhenTheDatabaseAllowsItOtherwiseTheSmallAdvert() throws Exception {
        // With the cfg as built, the small advert is visible and the AdMob container stays empty.
        AdActivity activity = Robolectric.buildActivity(AdActivity.class).setup().get();
        ViewGroup small = activity.findViewById(R.id.llAdvert);
        assertEquals(View.VISIBLE, small.getVisibility());
        assertEquals(8, ((BitmapDrawable) ((ImageView) small.getChildAt(0)).getDrawable()).getBitmap().getWidth());
        assertEquals(0, ((ViewGroup) activity.findViewById(R.id.adMobAdvert)).getChildCount());

        // Reinstalling resets the singletons, so the changed cfg below is read by a new DB
        // instance.
        TestDatabase.install(ctx, null);
        TestDatabase.setCfg(ctx, "show_admod", "true");
        // The stored SHOULD_SHOW_ADMOB preference is removed before the second activity starts.
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().remove("SHOULD_SHOW_ADMOB").commit();
        activity = Robolectric.buildActivity(AdActivity.class).setup().get();
        ViewGroup adMob = activity.findViewById(R.id.adMobAdvert);
        assertEquals(View.VISIBLE, adMob.getVisibility());
        assertTrue(adMob.getChildAt(0) instanceof AdView);
        assertEquals(View.GONE, activity.findViewById(R.id.llAdvert).getVisibility());
    }

    private List<Map<String, String>> hits() {
        // Hits sent so far by the tracker built from global_tracker, each one a map of hit
        // parameters.
        return GoogleAnalytics.getInstance(ctx).newTracker(com.weldanor.utils.R.xml.global_tracker).getSentHits();
    }
}
