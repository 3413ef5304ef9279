package com.weldanor.utils.user_interface;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.webkit.WebView;

/**
 * WebView that can be created on Android 5.0 and 5.1, where inflating a WebView with an
 * AppCompat context crashes on missing resources. There it gets a context with a plain
 * configuration instead.
 */
public class WebViewLollipopFixed extends WebView {

    public WebViewLollipopFixed(Context context) {
        super(getFixedContext(context));
    }

    private static Context getFixedContext(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                && Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
            return context.createConfigurationContext(new Configuration());
        }
        return context;
    }
}
