/*
 * Checks whether the embedded database needs an update and runs the update behind a progress
 * dialog, then closes itself. onCreate reads launch flags from the package-named preferences and
 * records a tracker event when none of them apply. It then shows an UpdateDialog, or reuses one
 * already attached, carrying the optional next activity class. The dialog starts an
 * AskForUpdateTask once: on CRITICAL or TO_UPDATE it runs DoUpdateTask2 straight away while
 * ASK_FOR_UPDATE is unset and asks the user once it is set, and any other state goes to the result
 * callback. The result callback finishes the activity, starts the next activity only on TO_UPDATE,
 * refreshes the stored version and clears UPDATE_FROM_APP.
 */
package com.weldanor.utils.updateDbWithReminders;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.preference.PreferenceManager;

import com.weldanor.utils.R;
import com.weldanor.utils.TrackingApplication;
import com.weldanor.utils.VersionUtils;
import com.weldanor.utils.db.embeded.DB;
import com.weldanor.utils.db.embeded.DataBase;
import com.weldanor.utils.db.embeded.DbFileOperations;
import com.weldanor.utils.db.embeded.UpdateService;
import com.weldanor.utils.user_interface.fragments.FragmentDialogUtil;

public class UpdateActivity extends AppCompatActivity {

    /**
     * Cancels the update notification when a KEY_CLOSE broadcast arrives; it only receives
     * anything between onResume and onPause.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (UPDATE_ACTIVITY_KEY_CLOSE.equals(intent.getAction())) {
                UpdateActivity.hideNotyfication(context);
            }
        }
    };

    /**
     * Cancels only the update notification. getSystemService may return null, so the cancel is
     * skipped then.
     */
    public static void hideNotyfication(Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            notificationManager.cancel(UpdateService.UPDATE_NOTIFICATION_ID);
        }
    }

    /**
     * No next activity is stored, so after the update the activity just finishes.
     */
    public static Intent getStartIntent(Context context) {
        return getStartIntent(context, null);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Registration here is paired with unregistration in onPause, so the receiver is active
        // only while the activity is in the foreground.
        if (broadcastReceiver != null) {
            IntentFilter filter = new IntentFilter(UpdateActivity.UPDATE_ACTIVITY_KEY_CLOSE);
            filter.addAction(UpdateActivity.UPDATE_ACTIVITY_KEY_CLOSE);
            registerReceiver(broadcastReceiver, filter);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(broadcastReceiver);
    }

    public static Intent getStartIntent(Context context, Class<? extends Activity> next) {
        Intent intent = new Intent(context, UpdateActivity.class);
        // NEW_TASK lets non-activity contexts start this screen, SINGLE_TOP reuses an instance
        // already on top, and EXCLUDE_FROM_RECENTS keeps it out of the recents list.
        intent.setFlags(
                Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS |
                        Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        // A null next is stored too; updateDb then reads it back as null and creates the dialog
        // without a next class.
        intent.putExtra(NEXT_ACTIVITY_KEY, next);
        return intent;
    }

    private static final String UPDATE_ACTIVITY_KEY_CLOSE = "KEY_CLOSE";

    private static final String NEXT_ACTIVITY_KEY = "NEXT_ACTIVITY";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences prefs = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);

        // FIRST_UPDATE defaults to true, so on a fresh install no tracker event is sent even when
        // both other flags are false.
        boolean comeFromNotification = prefs.getBoolean("UPDATE_FROM_NOTIFICATION", false);
        boolean comeFromApp = prefs.getBoolean("UPDATE_FROM_APP", false);
        boolean isFirstUpdate = prefs.getBoolean("FIRST_UPDATE", true);

        // The event is recorded only when all three flags are false, for example a launch that
        // came from neither the app nor the notification after the first update.
        boolean isUpdateFromExternalIntent = !comeFromApp && !comeFromNotification && !isFirstUpdate;

        if (isUpdateFromExternalIntent) {
            TrackingApplication.trackerEvent(this, "AppShortcuts", "Aktualizacja");
        }

        updateDatabase(this);
    }

    private void updateDatabase(Activity activity) {
        startUpdateActivity();
    }


    /**
     * Kept in the default shared preferences, not in the package-named file that holds the
     * UPDATE_FROM_* flags.
     */
    private static final String ASK_FOR_UPDATE_KEY = "ASK_FOR_UPDATE";

    private static void setAskForUpdate(Context context, boolean flag) {
        SharedPreferences.Editor preferences = PreferenceManager.getDefaultSharedPreferences(context).edit();
        preferences.putBoolean(ASK_FOR_UPDATE_KEY, flag);
        preferences.apply();
    }

    private void startUpdateActivity() {
        SharedPreferences sharedPreferences = getSharedPreferences(getPackageName(), Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.apply();

        // Hides the action bar so only the progress dialog is visible.
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        updateDb();
    }

    private void updateDb() {
        Bundle args = getIntent().getExtras();
        final Class<? extends Activity> nextActivity;
        Class<? extends Activity> next = null;
        // The extra is read only when present; the cast to an Activity class is unchecked.
        if (args != null && args.containsKey(NEXT_ACTIVITY_KEY)) {
            next = (Class<? extends Activity>) args.getSerializable(NEXT_ACTIVITY_KEY);
        }
        nextActivity = next;

        final FragmentDialogUtil.ProgressDialogFragment dialog;

        final String fragmentManagerTag = UpdateActivity.class.getName();
        FragmentManager fm = getSupportFragmentManager();
        // An existing dialog under this tag is reused instead of adding a second one.
        Fragment fragmentDialog = fm.findFragmentByTag(fragmentManagerTag);
        if (fragmentDialog == null) {
            if (nextActivity != null) {
                dialog = UpdateDialog.newInstance(nextActivity);
            } else {
                dialog = UpdateDialog.newInstance();
            }
        } else {
            dialog = (FragmentDialogUtil.ProgressDialogFragment) fragmentDialog;
        }

        // show throws IllegalStateException once the fragment manager has saved its state; it is
        // caught and printed so onCreate still completes, without the dialog.
        try {
            dialog.show(fm, fragmentManagerTag);
            dialog.setProgress(0);
        } catch (IllegalStateException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Progress dialog that drives the check and the update and reports the outcome back to the
     * hosting activity.
     */
    public static class UpdateDialog extends FragmentDialogUtil.ProgressDialogFragment {

        /**
         * Both tasks stay null until started; onActivityCreated starts a check only while both are
         * null.
         */
        private UpdateService.DoUpdateTask2 update = null;
        private UpdateService.AskForUpdateTask askUpdate;

        /**
         * Built in onCreate, which runs before onActivityCreated, so the callbacks exist before
         * any task is started.
         */
        private UpdateService.Callback<DbFileOperations.UpgradeState> updateResultState = null;
        private UpdateService.Callback<Integer> updateProgress = null;

        public static FragmentDialogUtil.ProgressDialogFragment newInstance() {
            return newInstance(null);
        }

        public static FragmentDialogUtil.ProgressDialogFragment newInstance(Class<? extends Activity> next) {
            UpdateDialog dialog = new UpdateDialog();
            Bundle args = new Bundle();
            args.putSerializable(NEXT_ACTIVITY_KEY, next);
            dialog.setArguments(args);
            return dialog;
        }

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            // Does nothing once the fragment is detached, because getActivity then returns null.
            updateResultState = state -> {
                AppCompatActivity activity = (AppCompatActivity) getActivity();
                Bundle args = getArguments();
                if (activity != null) {
                    if (state == DbFileOperations.UpgradeState.ERROR) {
                        Toast.makeText(activity, activity.getString(R.string.updatingError), Toast.LENGTH_LONG).show();

                        Log.d("WREDNY BLAD",state.toString());
                    }
                    // The activity is finished for every state, including ERROR and UP_TO_DATE.
                    activity.finish();
                    if (args != null) {
                        if (args.getSerializable(NEXT_ACTIVITY_KEY) instanceof Class) {
                            // Only TO_UPDATE starts the next class; for example, a splash screen
                            // passed as next is relaunched after a successful update, while ERROR
                            // only finishes.
                            if (state == DbFileOperations.UpgradeState.TO_UPDATE) {
                                Class nextClass = (Class) args.getSerializable(NEXT_ACTIVITY_KEY);
                                Intent nextActivity = new Intent(activity, nextClass);
                                nextActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(nextActivity);
                            }
                        }
                    }
                    // Runs after finish() because the activity stays usable until it is destroyed.
                    updateDbVersion();
                    SharedPreferences sharedPreferences = activity.getSharedPreferences(activity.getPackageName(), Activity.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putBoolean("UPDATE_FROM_APP", false);
                    editor.apply();
                }
            };
            updateProgress = percent -> setProgress(percent);

        }

        /**
         * Pushes the database's current version string through a new observable with one
         * VersionObserver attached.
         */
        private void updateDbVersion() {
            VersionUtils.VersionObservable observable = new VersionUtils.VersionObservable();
            observable.addObserver(new VersionUtils.VersionObserver());
            observable.changeMe(DataBase.getInstance(getActivity()).getVersionAsString());
        }

        @Override
        public void onActivityCreated(@Nullable Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);

            final Activity activity = getActivity();
            if (askUpdate == null && update == null) {
                // The check result decides whether to update at once, ask the user, or report the
                // state directly.
                askUpdate = new UpdateService.AskForUpdateTask(getActivity(), state -> {
                    if (state == DbFileOperations.UpgradeState.CRITICAL || state == DbFileOperations.UpgradeState.TO_UPDATE) {
                        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
                        // While the flag is unset, the update runs without asking and the flag is
                        // set, so later checks that need an update show the question instead.
                        if (!preferences.getBoolean(ASK_FOR_UPDATE_KEY, false)) {
                            UpdateActivity.setAskForUpdate(activity, true);
                            update = new UpdateService.DoUpdateTask2(getActivity(), updateResultState);
                            update.setProgressListener(updateProgress);
                            update.execute();
                        } else {
                            askIfShouldUpdate(activity);
                        }
                    } else {
                        // UP_TO_DATE shows a toast and is then forwarded like every other
                        // non-update state, so the activity finishes.
                        if (state == DbFileOperations.UpgradeState.UP_TO_DATE) {
                            Toast.makeText(getActivity(), getString(R.string.databaseActual), Toast.LENGTH_SHORT).show();
                        }
                        if (updateResultState != null) {
                            updateResultState.callback(state);
                        }
                    }
                });
                askUpdate.execute();
            }
        }

        /**
         * Yes starts DoUpdateTask2 with the same callbacks; No leaves through onBackPressed
         * without updating. Each answer is recorded as a tracker event labelled with the chosen
         * string.
         */
        private void askIfShouldUpdate(Activity activity) {
            DialogInterface.OnClickListener onYesClick = (dialogInterface, which) -> {
                reportUpdateQuestionToGAorFirebase(activity, R.string.yes);
                update = new UpdateService.DoUpdateTask2(getActivity(), updateResultState);
                update.setProgressListener(updateProgress);
                update.execute();
            };

            DialogInterface.OnClickListener onNoClick = (dialogInterface, which) -> {
                reportUpdateQuestionToGAorFirebase(activity, R.string.no);
                if (activity != null) {
                    activity.onBackPressed();
                }
            };

            FragmentDialogUtil.showTwoAnswersDialog(activity,
                    getString(R.string.ud_title),
                    getString(R.string.update_message_question),
                    getString(R.string.yes),
                    getString(R.string.no),
                    onYesClick,
                    onNoClick, true);
        }

        private void reportUpdateQuestionToGAorFirebase(Activity activity, @StringRes int res) {
            TrackingApplication.trackerEvent(activity, "Alert", "Update question", getString(res));
        }

        /**
         * The message is set each time the dialog is fetched; the cast requires the base class to
         * have built a ProgressDialog.
         */
        @Override
        public Dialog getDialog() {
            ProgressDialog dialog = (ProgressDialog) super.getDialog();
            if (dialog != null) {
                dialog.setMessage(getString(R.string.ud_doing_message));
            }
            return dialog;
        }
    }

    /**
     * Nothing is written to outState and super is skipped, so a recreated activity receives no
     * saved fragment state; the annotation silences the lint warning about the missing super call.
     */
    @Override
    @SuppressLint("MissingSuperCall")
    protected void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public void onDestroy() {

        // Caches whether ads should be shown in the default preferences before the activity is
        // torn down.
        SharedPreferences.Editor preferences = PreferenceManager.getDefaultSharedPreferences(this).edit();
        preferences.putBoolean("SHOULD_SHOW_ADMOB", DB.getInstance(this).shouldShowAdMob(this));
        preferences.apply();

        super.onDestroy();
    }
}
