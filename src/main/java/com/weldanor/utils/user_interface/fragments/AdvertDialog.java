/*
 * Shows a given view in a full-screen dialog with a close button. Closing it with that button
 * writes false for "DISPLAY_ADERT" into both the host intent's extras and shared preferences.
 * displayAdvert dismisses any dialog already under the class tag before showing a new one, and
 * dissmisAdvert closes it from outside and clears the same flag. The view travels in an instance
 * field, and onDestroyView detaches it so it can be shown again later.
 */
package com.weldanor.utils.user_interface.fragments;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.weldanor.utils.R;
import com.weldanor.utils.SentryUtils;
import com.weldanor.utils.SharedPreferencesUtils;
import com.weldanor.utils.user_interface.BaseActivity;

import java.util.HashMap;

public class AdvertDialog extends DialogFragment {
    private static final String DIALOG_TAG = AdvertDialog.class.getName();
    private LinearLayout llContent = null;
    private View advert = null;

    /**
     * The old dialog is dismissed first, so the new view is not stacked over a previous advert.
     */
    public static void displayAdvert(FragmentManager fragmentManager, View advert) {
        DialogFragment df = (AdvertDialog) fragmentManager.findFragmentByTag(DIALOG_TAG);
        if (df != null) {
            df.dismiss();
        }
        df = AdvertDialog.newInstance(advert);
        df.show(fragmentManager, DIALOG_TAG);
    }

    /**
     * The flag is cleared only when a dialog was found; with none open, the intent extra and the
     * preference keep their values.
     */
    public static void dissmisAdvert(BaseActivity activity, FragmentManager fragmentManager) {
        AdvertDialog df = (AdvertDialog) fragmentManager.findFragmentByTag(AdvertDialog.DIALOG_TAG);
        if (df != null) {
            df.dismiss();
            activity.getIntent().putExtra("DISPLAY_ADERT", false);
            SharedPreferencesUtils.setPreferencesBooleanValue(activity, "DISPLAY_ADERT", false);
        }
    }

    /**
     * The view is kept in a field, not in arguments, so a dialog the framework rebuilds after
     * recreation has a null advert and shows only the close button.
     */
    public static AdvertDialog newInstance(View advert) {
        AdvertDialog f = new AdvertDialog();
        f.advert = advert;
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        setRetainInstance(false);
    }


    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog d = super.onCreateDialog(savedInstanceState);
        Window window = d.getWindow();
        window.setBackgroundDrawableResource(R.color.advertDialogBackground);
        // Touches outside do not close it, but the back key still cancels it, and that path does
        // not write the "DISPLAY_ADERT" flag.
        d.setCanceledOnTouchOutside(false);
        return d;
    }


    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.advert_view, container, false);
        ImageButton ibClose = v.findViewById(R.id.ibClose);

        ibClose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (getActivity() != null) {
                    // The flag is cleared in both places it is kept, the current intent's extras
                    // and the stored preference, before the dialog goes away.
                    getActivity().getIntent().putExtra("DISPLAY_ADERT", false);
                }
                SharedPreferencesUtils.setPreferencesBooleanValue(getActivity(), "DISPLAY_ADERT", false);
                dismiss();
            }
        });
        if (advert != null) {
            llContent = v.findViewById(R.id.llContent);
            // A WebView gets a transparent background and wrap-content size so the dialog's
            // background colour shows around it; other views keep the layout params they already
            // carry.
            if (advert instanceof WebView) {
                WebView wv = (WebView) advert;
                wv.setBackgroundColor(Color.TRANSPARENT);
                llContent.addView(wv, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            } else {
                llContent.addView(advert);
            }
        }
        return v;
    }


    public void onDestroyView() {
        Dialog dialog = getDialog();
        // onCreate turns retention off, so this branch runs only if retention is later turned on;
        // a null dismiss message keeps the view teardown from reporting the dialog as dismissed.
        if (dialog != null && getRetainInstance()) {
            dialog.setDismissMessage(null);
            if (getActivity() != null) {
                getActivity().getIntent().putExtra("DISPLAY_ADERT", false);
            }
            SharedPreferencesUtils.setPreferencesBooleanValue(getActivity(), "DISPLAY_ADERT", false);
        }
        super.onDestroyView();
        // Detaching the content lets the same advert view be added to another dialog later, since
        // a view that still has a parent cannot be added again.
        if (llContent != null) {
            llContent.removeAllViews();
        }
    }


    /**
     * show throws IllegalStateException once the host has saved its state; the exception is
     * reported with the tag and logged, and the advert is skipped instead of crashing.
     */
    public void show(FragmentManager manager, String tag) {
        try {
            super.show(manager, tag);
        } catch (IllegalStateException ex) {
            HashMap<String, String> extras = new HashMap<>();
            extras.put("tag", tag);
            SentryUtils.logSentryDefaultError(ex, "Reklamy", "Błąd wyświetlania reklamy", extras);
            Log.d("ABSDIALOGFRAG", "Exception", ex);
        }
    }
}
