package com.weldanor.utils;

import java.util.Locale;

/**
 * Alert type stored in the cfg table under the key alert_type. NOT_IN_DB stands for a missing
 * table, a missing row or a value that names no constant.
 */
public enum AlertType {
    NOT_IN_DB;

    /**
     * Matches the trimmed value against the constant names, ignoring case. Null, empty and unknown
     * values give NOT_IN_DB.
     */
    public static AlertType getAlertTypeFromString(String value) {
        if (value == null || value.trim().isEmpty()) {
            return NOT_IN_DB;
        }
        final String name = value.trim().toUpperCase(Locale.US);
        for (AlertType alertType : values()) {
            if (alertType.name().equals(name)) {
                return alertType;
            }
        }
        return NOT_IN_DB;
    }
}
