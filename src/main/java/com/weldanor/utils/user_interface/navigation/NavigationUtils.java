/*
 * Builds a view Intent with a market: URI so the Play Store listing for the given package name can
 * be opened.
 */
package com.weldanor.utils.user_interface.navigation;

import android.content.Intent;
import android.net.Uri;

public final class NavigationUtils {

    public static Intent getGooglePlayIntent(String packageName) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=".concat(packageName)));
    }

}
