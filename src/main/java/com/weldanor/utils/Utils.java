/*
 * Groups device, locale and update-scheduling helpers. Update decisions use the package-named
 * preference file: doUpdate records that the update came from the app before opening the update
 * screen, and isUpdateIntervalPassed applies the chosen frequency. Two statics live only as long
 * as the process: showAtStart, used by the start-only policy, and updateService, which
 * startUpdateService stores so stopUpdateService can cancel it.
 */
package com.weldanor.utils;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.util.Log;
import android.widget.Toast;

import com.weldanor.utils.db.embeded.UpdateService;
import com.weldanor.utils.updateDbWithReminders.UpdateActivity;

import java.util.Locale;

@SuppressWarnings("SameParameterValue")
public class Utils {
    /**
     * languageIsPolish compares toString forms, so only a default locale of exactly pl_PL counts;
     * plain pl or pl_DE does not.
     */
    public final static Locale PL = new Locale("pl","PL");
    private static boolean showAtStart = true;
    private static PendingIntent updateService = null;

    /**
     * A null context or a missing connectivity service yields false; otherwise a true result needs
     * an active network that reports connected.
     */
    public static boolean isNetworkAvailable(Context context) {
        if (context == null)
            return false;

        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(
                Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        }
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Large and xlarge screen layouts count as tablets; small, normal and undefined sizes do not.
     */
    public static boolean isTablet(Context context) {
        boolean xlarge = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) ==
                Configuration.SCREENLAYOUT_SIZE_XLARGE);
        boolean large = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) ==
                Configuration.SCREENLAYOUT_SIZE_LARGE);
        return (xlarge || large);
    }

    public static void doUpdate(Context context) {
        if (isNetworkAvailable(context)) {
            SharedPreferences.Editor editor = context.getSharedPreferences(
                    context.getPackageName(), Context.MODE_PRIVATE).edit();
            editor.putBoolean("UPDATE_FROM_NOTIFICATION", false);
            editor.putBoolean("UPDATE_FROM_APP", true);
            editor.apply();
            context.startActivity(UpdateActivity.getStartIntent(context.getApplicationContext()));
        } else {
            Toast.makeText(context, R.string.noInternetConnectionFound, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Decides whether an update check should run now, based on the updateFrequency preference. The
     * preference is stored as a string and defaults to "1". A value outside "1" to "4" falls
     * through the switch and yields false.
     */
    public static boolean isUpdateIntervalPassed(Context context) {
        String packageName = context.getPackageName();
        SharedPreferences sharedPreferences = context.getSharedPreferences(packageName, Context.MODE_PRIVATE);
        boolean update = false;

        String updateFrequency = "1";
        if (sharedPreferences.contains("updateFrequency")) {
            updateFrequency = sharedPreferences.getString("updateFrequency", "1");
        }

        switch (updateFrequency) {
            case "1": //Default
                update = true;
                break;
            case "2": //Co 3 dni
                long lastTime = sharedPreferences.getLong("LAST_QUERY_TIME_KEY", 0);
                // With no stored time the last time is 0, so the first check passes.
                update = (System.currentTimeMillis() - lastTime > UpdateService._3_DAYS);
                // The time is stored only when the check passes, so the three days run from the
                // last passed check, not from the last call.
                if (update) {
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putLong("LAST_QUERY_TIME_KEY", System.currentTimeMillis());
                    editor.apply();
                }
                break;
            case "3": //wylącz oprócz automatycznego przy starcie aplikacji
                // True on the first call in a process and false on every later call until the
                // process restarts.
                update = showAtStart;
                showAtStart = false;
                break;
            case "4": //Całkowicie wyłączone
                break;
        }

        return update;
    }

    public static void startUpdateService(Activity activity) {
        Log.d("UPDATE_SERVICE", "Uruchomiono UpdateService");
        AlarmManager alarmManager = (AlarmManager) activity.getSystemService(
                Context.ALARM_SERVICE);
        Intent i = UpdateService.getStartIntent(activity);
        // Uses request code 0 and no flags; the result is kept in updateService so
        // stopUpdateService can cancel it.
        updateService = PendingIntent.getService(
                activity, 0, i, 0);
        if (alarmManager != null) {
            // Fires first right away, at the current elapsed time, then every
            // UpdateService._10_MIN, waking the device if it is asleep.
            alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                    SystemClock.elapsedRealtime(), UpdateService._10_MIN,
                    updateService);
        }
    }

    public static boolean languageIsPolish() {
        return Locale.getDefault().toString().equals(PL.toString());
    }

    public static void stopUpdateService(Activity activity) {
        Log.d("UPDATE_SERVICE", "Zatrzymano UpdateService");
        // If startUpdateService has not run in this process, updateService is null and nothing is
        // cancelled.
        if (updateService != null) {
            AlarmManager alarmManager = (AlarmManager) activity.getApplicationContext().getSystemService(
                    Context.ALARM_SERVICE);
            if (alarmManager != null)
                alarmManager.cancel(updateService);
        }
    }

    /**
     * Example: levelAPI 21 on a device with SDK_INT 23 gives true; levelAPI 24 gives false.
     */
    public static boolean isAndroidVersionOrHigher(int levelAPI) {
        return android.os.Build.VERSION.SDK_INT >= levelAPI;
    }
}
