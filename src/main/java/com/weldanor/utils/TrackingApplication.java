/*
 * Application subclass that sets up update jobs and analytics at process start. onCreate stores a
 * Google Analytics tracker in the instance field ga and sets the static firebaseAnalytics only
 * when app_firebase is non-empty. The static helpers then send screen views and events, reaching
 * ga through the activity's Application and Firebase only when it was set, so they rely on
 * onCreate having run. Names get a locale tag outside Polish and the ADDITIONAL_STRING prefix.
 */
package com.weldanor.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import com.evernote.android.job.JobManager;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.weldanor.utils.updateDbWithReminders.CheckUpdatesJobCreator;
import com.weldanor.utils.updateDbWithReminders.UpdateActivity;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class TrackingApplication extends Application{
    /**
     * One screen-view hit map is reused for every trackerReport; the screen name goes through
     * setScreenName on the tracker, not through this map.
     */
    private static final Map<String, String> SCREEN = new HitBuilders.ScreenViewBuilder().build();
    @SuppressWarnings({"FieldCanBeLocal", "WeakerAccess"})
    public static String ADDITIONAL_STRING = null;
    private static String log_text = "event: category = %s";
    /**
     * Stays null when app_firebase is empty, which turns every Firebase branch below into a no-op.
     */
    private static FirebaseAnalytics firebaseAnalytics;
    // Google Analytics
    private Tracker ga = null;

    @Override
    public void onCreate() {
        super.onCreate();

        JobManager.create(this).addJobCreator(new CheckUpdatesJobCreator(this));
        createGoogleAnalyticsBase();
        // Firebase inicjalizowany tylko, gdy app_firebase nie jest pusty
        if (!getString(R.string.app_firebase).isEmpty()) {
            FirebaseApp.initializeApp(this);
            firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        }
        UpdateActivity.hideNotyfication(this);
    }

    private void createGoogleAnalyticsBase() {
        createGA(this);
    }

    private void createGA(Application application) {
        GoogleAnalytics analytics = GoogleAnalytics.getInstance(application);
        ga = analytics.newTracker(R.xml.global_tracker);
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }

    /**
     * Example: an object of class com.example.app.ui.SettingsActivity with additionalInfo "" in a
     * Polish locale gives the bare class name. In any other locale additionalInfo first becomes
     * something like "[en]", so the empty check never fires and the name gains "_[en]".
     * additionalInfo must be non-null.
     */
    public static void trackerReport(Activity activity, Object object, String additionalInfo) {
        if (!shouldSendToGA())
            return;

        try {
            Application application = activity.getApplication();
            Tracker ga;
            // Outside a TrackingApplication this only logs NONE with the class name and sends
            // nothing, unlike trackerEvent.
            if (application instanceof TrackingApplication)
                ga = ((TrackingApplication) application).ga;
            else {
                Log.d("TRACKING", String.format("%s:%s",
                        "NONE", object.getClass().getName()));
                return;
            }

            ga.enableExceptionReporting(true);
            ga.enableAdvertisingIdCollection(true);

            if (!Utils.languageIsPolish()) {
                additionalInfo = String.format("%s[%s]", additionalInfo, Locale.getDefault().getLanguage());
            }

            String info;
            if (additionalInfo.isEmpty())
                info = object.getClass().getName();
            else
                info = String.format("%s_%s", object.getClass().getName(), additionalInfo);

            if (ADDITIONAL_STRING != null && !ADDITIONAL_STRING.isEmpty()) {
                info = String.format("%s_%s", ADDITIONAL_STRING, info);
            }

            ga.setScreenName(info);
            ga.send(SCREEN);
            if (firebaseAnalytics != null) {
                Bundle bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.LOCATION, Locale.getDefault().getLanguage());
                // Nazwa zdarzenia: ostatnie 32 znaki, bez kropek, myślników i spacji
                String eventName = info.replaceAll("\\.", "_");
                // Continuing the example, com_example_app_ui_SettingsActivity has 35 characters,
                // so its last 32 are kept, _example_app_ui_SettingsActivity, and the leading
                // underscore is then dropped.
                if (eventName.length() > 32)
                    eventName = eventName.substring(eventName.length() - 32);
                if (eventName.startsWith("_"))
                    eventName = eventName.substring(1);
                eventName = eventName.replaceAll("-", "_");
                eventName = eventName.replaceAll(" ", "_");
                firebaseAnalytics.logEvent(eventName, bundle);
            }
            Log.d("TRACKING", info);
        } catch (IllegalStateException e) {
            e.printStackTrace();
            HashMap<String, String> debugData = new HashMap<>();
            debugData.put("Object", object.toString());
            debugData.put("additionalInfo", additionalInfo);
            String category = "Błąd raportowania";
            String message = "Błąd wysyłania raportu GA lub Firebase";

            SentryUtils.logSentryHttpError(e, category, message, debugData);
        }
    }

    public static void trackerReport(Activity activity, Object object) {
        if (!shouldSendToGA())
            return;

        trackerReport(activity, object, "");
    }

    /**
     * Returns the application's tracker when there is one; otherwise it builds a new tracker from
     * global_tracker on every call.
     */
    private static Tracker createBaseGoogleAnalyticsTracker(Activity activity) {
        Tracker ga;

        if (activity.getApplication() instanceof TrackingApplication)
            ga = ((TrackingApplication) activity.getApplication()).ga;
        else {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(activity);
            ga = analytics.newTracker(R.xml.global_tracker);
        }

        if (ga != null) {
            ga.enableExceptionReporting(true);
            ga.enableAdvertisingIdCollection(true);
        }

        return ga;
    }

    public static void trackerEvent(Activity activity, String category, String action) {
        if (!shouldSendToGA())
            return;

        Tracker ga = createBaseGoogleAnalyticsTracker(activity);

        // The locale tag is added before the prefix. Category Search, action open, a German locale
        // and ADDITIONAL_STRING A give category A_Search[de] and action A_open.
        if (!Utils.languageIsPolish()) {
            category = String.format("%s[%s]", category, Locale.getDefault().getLanguage());
        }

        if (ADDITIONAL_STRING != null && !ADDITIONAL_STRING.isEmpty()) {
            category = String.format("%s_%s", ADDITIONAL_STRING, category);
            action = String.format("%s_%s", ADDITIONAL_STRING, action);
        }

        HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder();
        builder.setCategory(category);
        builder.setAction(action);

        Log.d("TRACKER_TTT", builder.build().toString());
        ga.send(builder.build());
        if (firebaseAnalytics != null) {
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, action);
            bundle.putString(FirebaseAnalytics.Param.LOCATION, Locale.getDefault().getLanguage());
            // Unlike in trackerReport, the category goes to Firebase as the event name unchanged,
            // with no shortening or character replacement.
            firebaseAnalytics.logEvent(category, bundle);
        }
        Log.d("TRACKING", String.format(log_text, category));
    }

    public static void trackerEvent(Activity activity, String category, String action, String label) {
        if (!shouldSendToGA())
            return;

        Tracker ga = createBaseGoogleAnalyticsTracker(activity);

        if (!Utils.languageIsPolish()) {
            category = String.format("%s[%s]", category, Locale.getDefault().getLanguage());
        }

        if (ADDITIONAL_STRING != null && !ADDITIONAL_STRING.isEmpty()) {
            category = String.format("%s_%s", ADDITIONAL_STRING, category);
            action = String.format("%s_%s", ADDITIONAL_STRING, action);
            // The label also gets the prefix, and it is sent to Firebase as ITEM_CATEGORY while
            // the action goes as ITEM_NAME.
            label = String.format("%s_%s", ADDITIONAL_STRING, label);
        }

        HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder();
        builder.setCategory(category);
        builder.setAction(action);
        builder.setLabel(label);
        ga.send(builder.build());
        if (firebaseAnalytics != null) {
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, label);
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, action);
            bundle.putString(FirebaseAnalytics.Param.LOCATION, Locale.getDefault().getLanguage());
            firebaseAnalytics.logEvent(category, bundle);
        }
        Log.d("TRACKING", String.format(log_text, category));
    }

    /**
     * Always true, so each early return guarded by this check is never taken.
     */
    private static boolean shouldSendToGA() {
        return true;
    }
}
