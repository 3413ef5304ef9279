/*
 * The update job starts this screen for a critical database update, and it shows only a yes/no
 * dialog held in a fragment. Opening it clears the ASK_FOR_UPDATE preference. Yes runs
 * Utils.doUpdate and closes the activity, while no just closes it, and each answer records a
 * tracking event. When a permission result for request code 0 arrives, a grant retries the update
 * and a denial shows an explanation.
 */
package com.weldanor.utils.updateDbWithReminders;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.preference.PreferenceManager;

import com.weldanor.utils.R;
import com.weldanor.utils.TrackingApplication;
import com.weldanor.utils.Utils;
import com.weldanor.utils.user_interface.fragments.FragmentDialogUtil;

public class CriticalUpdateActivity extends AppCompatActivity {


    public static Intent getStartIntent(Context context) {
        Intent intent = new Intent(context, CriticalUpdateActivity.class);
        // NEW_TASK is needed because the job starts this activity from a non-activity context.
        // SINGLE_TOP reuses an instance already on top, and EXCLUDE_FROM_RECENTS keeps the screen
        // out of the recent-apps list.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        return intent;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The action bar is hidden so that only the dialog is visible.
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        createCriticalUpdateDialog();
    }

    private void createCriticalUpdateDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        SharedPreferences.Editor editor =
                PreferenceManager.getDefaultSharedPreferences(this).edit();

        // The preference is cleared as soon as the dialog is built, before the user answers it.
        editor.putBoolean("ASK_FOR_UPDATE", false);
        editor.apply();
        builder.setPositiveButton(R.string.ud_positive, (dialog, which) -> {
            update();
            TrackingApplication.trackerEvent(this, "Alert",
                    "Critical update question", getString(R.string.yes));
        });
        builder.setNegativeButton(R.string.ud_negative, (dialog, which) -> {
            TrackingApplication.trackerEvent(this, "Alert",
                    "Critical update question", getString(R.string.no));
            finish();
        });
        builder.setTitle(R.string.ud_title);
        builder.setMessage(R.string.ud_critical_message);
        builder.setIcon(R.drawable.ic_launcher);

        String critical_update_tag = CriticalUpdateActivity.class.getName();
        FragmentManager fm = getSupportFragmentManager();

        // Looking up the tag avoids a second dialog when the activity is recreated and the
        // fragment manager has restored the earlier one.
        Fragment fragment = fm.findFragmentByTag(critical_update_tag);
        if (fragment == null) {
            FragmentDialogUtil.convertAlertDialog(builder)
                    .show(fm, critical_update_tag);
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        if (requestCode == 0) {
            // An empty grantResults array, as from a cancelled request, counts as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                update();
            } else {
                FragmentDialogUtil.showPermissionsInfoDialog(this, getString(R.string.noPermissionsToUpdateDbText), null);
            }

        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }


    /**
     * The activity finishes right after Utils.doUpdate returns, whatever that call does.
     */
    private void update() {
        Utils.doUpdate(this);
        finish();
    }
}
