/*
 * Callback that hands a listener an AdvertFilter, whose only state is an optional bannerId that
 * toString formats with %d, printing null while unset.
 */
package com.weldanor.utils.user_interface.navigation;

import androidx.annotation.NonNull;

import com.weldanor.utils.Utils;

public interface OnAdvertFilter {

    void onAdvertFilter(@NonNull OnAdvertFilter.AdvertFilter filter);

    class AdvertFilter {

        private Integer bannerId;

        public static AdvertFilter empty() {
            return new AdvertFilter();
        }

        /**
         * Private, so instances come only from empty().
         */
        private AdvertFilter() {
        }

        @NonNull
        @Override
        public String toString() {
            return String.format(Utils.PL, "bannerId:%d", bannerId);
        }

    }

}
