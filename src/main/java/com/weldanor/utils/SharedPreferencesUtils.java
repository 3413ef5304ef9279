/*
 * Reads and writes single preference values. The string and boolean helpers use a private file
 * named after the running variant's Application name, so each variant keeps its own values.
 * getUserType reads the default preferences instead.
 */
package com.weldanor.utils;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.weldanor.utils.db.UpdateUtils;

import org.apache.commons.lang3.math.NumberUtils;

public class SharedPreferencesUtils {
    public static void setPreferencesStringValue(Context context, String stringName, String stringValue) {
        SharedPreferences prefs = context.getSharedPreferences(UpdateUtils.Application.fromContext(context).name(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(stringName, stringValue);
        // apply() updates the in-memory values at once and writes to disk in the background, so a
        // following get in the same process already sees the new value.
        editor.apply();
    }

    public static boolean getPreferencesBooleanValue(Context context, String stringName, boolean defaultValue) {
        SharedPreferences prefs = context.getSharedPreferences(UpdateUtils.Application.fromContext(context).name(), Context.MODE_PRIVATE);
        return prefs.getBoolean(stringName, defaultValue);
    }

    public static void setPreferencesBooleanValue(Context context, String stringName, boolean value) {
        SharedPreferences prefs = context.getSharedPreferences(UpdateUtils.Application.fromContext(context).name(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(stringName, value);
        editor.apply();
    }

    /**
     * This reads the default preferences, not the per-variant file: "userType", where the user
     * question stores its answer. A missing key yields UserType.NO_TYPE.
     */
    public static UserType getUserType(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // NumberUtils.toInt also falls back to the default for a stored non-numeric string, so
        // "abc" reads as NO_TYPE just like a missing key.
        int typeId = NumberUtils.toInt(preferences.getString("userType", null), UserType.NO_TYPE.getUserTypeId());
        return UserType.getUserTypeById(typeId);
    }
}
