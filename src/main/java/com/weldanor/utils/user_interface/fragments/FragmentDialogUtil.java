/*
 * Dialog helpers. UserDialog asks once whether the user is a doctor and stores the answer as
 * "userType" in the default shared preferences. ProgressDialogFragment shows a horizontal progress
 * bar for a data download, and ConvertedDialog wraps a caller's AlertDialog.Builder in a
 * DialogFragment. All three fragments are retained and not cancelable, and they clear the dismiss
 * message when their view is torn down. The two static helpers build and show themed alert dialogs
 * directly, outside any fragment.
 */
package com.weldanor.utils.user_interface.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.view.ContextThemeWrapper;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AlertDialog.Builder;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.preference.PreferenceManager;

import com.weldanor.utils.R;
import com.weldanor.utils.TrackingApplication;

import org.apache.commons.lang3.StringUtils;

public abstract class FragmentDialogUtil {

    /**
     * "userType" holds "1" for yes and "2" for no; any non-blank value counts as answered.
     */
    public static class UserDialog extends DialogFragment {
        public static final String TAG = UserDialog.class.getName();
        private AlertDialog.Builder dialog;

        /**
         * The dialog opens only when no answer is stored and no fragment is already attached under
         * TAG, so calling this again does not add a second dialog once the first is attached.
         */
        public static void showIfNeed(AppCompatActivity activity) {
            boolean userChecked = isUserChecked(activity);
            FragmentManager manager = activity.getSupportFragmentManager();
            if (!userChecked && manager.findFragmentByTag(UserDialog.TAG) == null) {
                UserDialog userDialog = new UserDialog();
                userDialog.show(manager, UserDialog.TAG);
            }
        }

        /**
         * Stores "1" directly, as the yes button does, but without sending a tracking event.
         */
        public static void setUserDoctorType(Context context) {
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
            Editor editor = sharedPref.edit();
            editor.putString("userType", "1");
            editor.apply();
        }


        /**
         * A missing or blank value counts as unanswered, so a stored whitespace string brings the
         * question back.
         */
        public static boolean isUserChecked(Context context) {
            SharedPreferences sharedPref = PreferenceManager
                    .getDefaultSharedPreferences(context);
            String userChecked = sharedPref.getString("userType", null);
            return StringUtils.isNotBlank(userChecked);

        }

        public static boolean isDoctor(Context context) {
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
            // The empty default avoids a null check; only an exact "1" counts as a doctor.
            String userType = sharedPref.getString("userType", "");
            return userType.equals("1");
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            super.onDismiss(dialog);
            final Activity activity = getActivity();
            // Forwarding lets the activity react once the answer is stored.
            if (activity instanceof DialogInterface.OnDismissListener) {
                ((DialogInterface.OnDismissListener) activity).onDismiss(dialog);
            }
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setStyle(DialogFragment.STYLE_NO_TITLE, 0);
            setRetainInstance(true);
            // With cancelable false, back and outside touches do not close it, so the user must
            // press one of the two buttons.
            setCancelable(false);
        }


        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            // The builder is made for the current activity. onDestroyView drops it, so the retained
            // fragment rebuilds its dialog for the recreated activity.
            if (dialog == null) {
                final FragmentActivity activity = getActivity();
                dialog = new AlertDialog.Builder(activity);
                dialog.setIcon(R.drawable.ic_launcher);
                dialog.setTitle(R.string.userQuestionTitle);
                dialog.setMessage(R.string.userQuestion);

                // The neutral "no" button stores "2" and the positive "yes" button stores "1"; the
                // lambda parameter named dialog hides the builder field inside these lambdas.
                dialog.setNeutralButton(R.string.no, (dialog, which) -> setUserType("2"));
                dialog.setPositiveButton(R.string.yes, (dialog, which) -> setUserType("1"));
            }

            return dialog.create();
        }


        public void onDestroyView() {
            if (getDialog() != null && getRetainInstance()) {
                getDialog().setDismissMessage(null);
            }
            // Dropping the builder makes the next onCreateDialog build a new one for the current
            // activity.
            dialog = null;
            super.onDestroyView();
        }

        private void setUserType(String value) {
            SharedPreferences sharedPref = PreferenceManager
                    .getDefaultSharedPreferences(getActivity());
            Editor editor = sharedPref.edit();
            editor.putString("userType", value);
            // The tracking labels are offset from the stored values: "1" logs USER_TYPE_0 and "2"
            // logs USER_TYPE_1.
            if (value.equals("1")){
                TrackingApplication.trackerEvent(getActivity(), "Alert", "UserType Question", "USER_TYPE_0");
            } else if (value.equals("2")) {
                TrackingApplication.trackerEvent(getActivity(), "Alert", "UserType Question", "USER_TYPE_1");
            }
            // apply updates the in-memory preferences at once and writes to disk later, so
            // isUserChecked sees the answer right away.
            editor.apply();
        }
    }

    public static class ProgressDialogFragment extends DialogFragment {

        private ProgressDialog progress = null;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setStyle(DialogFragment.STYLE_NO_TITLE, 0);
            setRetainInstance(true);
            setCancelable(false);
        }


        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final Activity activity = getActivity();
            // A new ProgressDialog is built each time the dialog is created, and the field follows
            // it so setProgress updates the dialog that is shown.
            progress = new ProgressDialog(activity);
            progress.setTitle(getString(R.string.app_name));
            progress.setIcon(R.drawable.ic_launcher);
            progress.setMessage(getString(R.string.downloadingAndUnzippingData));
            progress.setCancelable(false);
            progress.setCanceledOnTouchOutside(false);
            progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            // Restores the value saved in onSaveInstanceState, so a recreated dialog resumes at
            // the same progress.
            if (savedInstanceState != null) {
                progress.setProgress(savedInstanceState.getInt("PROGRESS"));
            }
            return progress;
        }


        public void onDestroyView() {
            if (getDialog() != null && getRetainInstance()) {
                getDialog().setDismissMessage(null);
            }
            super.onDestroyView();
        }

        /**
         * Calls made before the dialog exists are dropped, not queued.
         */
        public void setProgress(int value) {
            if (progress != null) {
                progress.setProgress(value);
            }
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            super.onDismiss(dialog);
            final Activity activity = getActivity();
            if (activity instanceof DialogInterface.OnDismissListener) {
                ((DialogInterface.OnDismissListener) activity).onDismiss(dialog);
            }
        }

        @Override
        public void onSaveInstanceState(Bundle outState) {
            super.onSaveInstanceState(outState);
            // Needs onCreateDialog to have run first, since the field is null before that.
            outState.putInt("PROGRESS", progress.getProgress());
        }
    }


    public static class ConvertedDialog extends DialogFragment {

        private Builder builder;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setCancelable(false);
            setRetainInstance(true);
        }


        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Without a builder from convertAlertDialog, for example in an instance the framework
            // created, an empty builder for the current activity is used and gives a blank dialog.
            if (builder == null) {
                builder = new Builder(getActivity());
            }
            return builder.create();
        }


        public void onDestroyView() {
            if (getDialog() != null && getRetainInstance()) {
                getDialog().setDismissMessage(null);
            }
            super.onDestroyView();
        }
    }

    /**
     * The builder is handed over through a field, not through arguments.
     */
    public static DialogFragment convertAlertDialog(Builder builder) {
        ConvertedDialog ad = new ConvertedDialog();
        ad.builder = builder;
        return ad;
    }


    /**
     * Shown directly, not through a fragment, so it is not restored after the activity is
     * recreated; its one OK button calls the given listener.
     */
    public static void showPermissionsInfoDialog(Activity activity, String message, OnClickListener okListener) {
        ContextThemeWrapper ctw = new ContextThemeWrapper(activity, R.style.PermissionsDialogTheme);
        Builder builder = new Builder(ctw);
        builder.setMessage(message);
        builder.setTitle(ctw.getString(R.string.weNeedsPermissions));
        builder.setIcon(R.drawable.ic_launcher);
        builder.setPositiveButton(ctw.getString(R.string.ok), okListener);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Returns the dialog already shown so the caller can dismiss it; cancelable decides whether
     * back can close it.
     */
    public static AlertDialog showTwoAnswersDialog(Context context, String dialogTitle, String message, String positiveStr, String negativeStr, OnClickListener positiveOnCLick, OnClickListener negativeOnCLick, boolean cancelable) {
        ContextThemeWrapper ctw = new ContextThemeWrapper(context, R.style.PermissionsDialogTheme);
        Builder builder = new Builder(ctw);
        builder.setMessage(message);
        builder.setTitle(dialogTitle);
        builder.setIcon(R.drawable.ic_launcher);
        builder.setPositiveButton(positiveStr, positiveOnCLick);
        builder.setCancelable(cancelable);
        builder.setNegativeButton(negativeStr, negativeOnCLick);
        final AlertDialog dialog = builder.create();
        dialog.show();
        return dialog;
    }
}
