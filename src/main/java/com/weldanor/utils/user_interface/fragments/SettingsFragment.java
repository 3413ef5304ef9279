/*
 * Shows the settings screen from R.xml.preferences, storing its values in a preferences file named
 * after the package instead of the default file.
 */
package com.weldanor.utils.user_interface.fragments;

import android.os.Bundle;

import androidx.preference.PreferenceFragmentCompat;

import com.weldanor.utils.R;

public class SettingsFragment extends PreferenceFragmentCompat {

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // The file name must be set before the preferences are inflated so they bind to that file.
        getPreferenceManager().setSharedPreferencesName(getContext().getPackageName());
        setPreferencesFromResource(R.xml.preferences, rootKey);
    }
}
