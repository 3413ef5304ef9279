/*
 * Decides when to ask the user to rate the app and shows that question as a dialog fragment.
 * requireShowRateDialog stores the time of the first check as "INSTALL_DATE" in preferences named
 * after the package. It returns true once more than a week has passed since that time, as long as
 * "RATE_QUESTION" is unset. The dialog's positive button opens the store page and sets
 * "RATE_QUESTION", so later checks return false. Its negative button resets "INSTALL_DATE" to now,
 * which starts another week's wait.
 */
package com.weldanor.utils.rate;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.weldanor.utils.AppUtils;
import com.weldanor.utils.R;
import com.weldanor.utils.TrackingApplication;

public class RateUtils {

    public static boolean requireShowRateDialog(Context context) {
        boolean requireRate = false;

        // If none of the three AppUtils checks passes, the method returns false before any
        // preference is read or written.
        boolean isSupportApp = AppUtils.isDrugBasePolfarmex(context) || AppUtils.isRiboo(context)
                || AppUtils.isDrugBaseOlaZax(context);
        if (!isSupportApp)
            return requireRate;

        SharedPreferences sharedPreferences = context.getSharedPreferences(
                context.getPackageName(), Context.MODE_PRIVATE);

        long currentTimeMillis = System.currentTimeMillis();
        // The first call records its own time, so the week is counted from the first check rather
        // than from the real install.
        if (!sharedPreferences.contains("INSTALL_DATE")) {

            final SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putLong("INSTALL_DATE", currentTimeMillis);
            editor.apply();

        }

        // apply() updates the in-memory preferences at once, so this read returns the time just
        // stored even though the disk write may still be pending.
        long installDate = sharedPreferences.getLong("INSTALL_DATE", currentTimeMillis);

        boolean rateQuestionAnswered = sharedPreferences.getBoolean("RATE_QUESTION", false);

        // A week is 604,800,000 ms. With a first check at time t, calls return false up to t +
        // 604,800,000 and true after that, because the comparison below is strict.
        long week = 1000L * 60L * 60L * 24L * 7L;
        if (!rateQuestionAnswered && currentTimeMillis > installDate + week) {
            requireRate = true;
        }
        return requireRate;
    }

    public static void showRateDialog(AppCompatActivity activity, String appName) {

        final FragmentManager fm = activity.getSupportFragmentManager();
        final String rateDialog_tag = "RATE_DIALOG_TAG";
        // A dialog already attached under this tag, such as one the fragment manager restored
        // after recreation, stops a second one from being added.
        Fragment fragment = fm.findFragmentByTag(rateDialog_tag);

        if (fragment == null) {
            RateDialog rateDialog = new RateDialog();
            // Kept in the arguments, so a dialog rebuilt after recreation keeps the name.
            Bundle args = new Bundle();
            args.putString("appName", appName);
            rateDialog.setArguments(args);

            rateDialog.show(fm, rateDialog_tag);
        }
    }

    public static class RateDialog extends DialogFragment {

        /**
         * This name is used when no arguments were set or they hold no "appName".
         */
        private String appName = "DrWidget";

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final Context activity = getActivity();
            if (getArguments() != null) {
                appName = getArguments().getString("appName", appName);
            }
            final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setIcon(R.drawable.ic_launcher);
            builder.setTitle(R.string.rateApp);
            builder.setMessage(getString(R.string.rateCaption, appName));
            builder.setPositiveButton(R.string.rateNow, (dialog, which) -> {
                Context context = ((AlertDialog) dialog).getContext();
                Intent intent = new Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=" + context.getPackageName()));
                dialog.dismiss();
                try {
                    context.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Log.w(RateUtils.class.getName(), "No store app", e);
                }

                SharedPreferences.Editor editor = context.getSharedPreferences(
                        context.getPackageName(), Context.MODE_PRIVATE).edit();

                // The flag is set whether or not the store opened, so the question is not asked
                // again either way.
                editor.putBoolean("RATE_QUESTION", true);
                TrackingApplication.trackerEvent(getActivity(), "Alert", "Rate Question",
                        getString(R.string.yes));
                editor.apply();
            });
            builder.setNegativeButton(R.string.notNow,
                    (dialog, which) -> {


                        // The captured activity is null if the fragment was not attached when the
                        // dialog was built. In that case the wait is not restarted, but the event
                        // is still tracked.
                        if (activity != null) {
                            SharedPreferences.Editor editor = activity.getSharedPreferences(
                                    activity.getPackageName(), Context.MODE_PRIVATE).edit();

                            editor.putLong("INSTALL_DATE", System.currentTimeMillis());
                            editor.apply();
                        }

                        TrackingApplication.trackerEvent(getActivity(), "Alert", "Rate Question",
                                getString(R.string.no));
                        dialog.dismiss();

                    });
            return builder.create();
        }

    }
}
