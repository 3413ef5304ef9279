/*
 * Reports errors to Sentry in two steps. First a breadcrumb is recorded on the current Sentry
 * context, carrying a category, a message, an optional string map and a DEFAULT or HTTP type. Then
 * the error itself is captured. Recording first matters, since Sentry attaches the context's
 * breadcrumbs to events captured afterwards. Every method here uses level ERROR, and the
 * three-argument overloads pass null data.
 */
package com.weldanor.utils;

import io.sentry.Sentry;
import io.sentry.context.Context;
import io.sentry.event.Breadcrumb;
import io.sentry.event.BreadcrumbBuilder;

import java.util.HashMap;

public class SentryUtils {
    public static void logSentryDefaultError(Exception e, String category, String message, HashMap<String, String> data) {
        createBreadcrumb(category, message, data, Breadcrumb.Level.ERROR, Breadcrumb.Type.DEFAULT);
        // Exception arguments bind to this overload; the Throwable overload below takes other
        // throwables such as Errors.
        Sentry.capture(e);
    }

    public static void logSentryDefaultError(Throwable e, String category, String message, HashMap<String, String> data) {
        createBreadcrumb(category, message, data, Breadcrumb.Level.ERROR, Breadcrumb.Type.DEFAULT);
        Sentry.capture(e);
    }

    public static void logSentryDefaultError(String e, String category, String message, HashMap<String, String> data) {
        createBreadcrumb(category, message, data, Breadcrumb.Level.ERROR, Breadcrumb.Type.DEFAULT);
        // The String overload sends a message event, not an exception with a stack trace.
        Sentry.capture(e);
    }

    public static void logSentryDefaultError(String e, String category, String message) {
        logSentryDefaultError(e, category, message, null);
    }

    public static void logSentryDefaultError(Exception e, String category, String message) {
        logSentryDefaultError(e, category, message, null);
    }

    public static void logSentryHttpError(Exception e, String category, String message, HashMap<String, String> data) {
        createBreadcrumb(category, message, data, Breadcrumb.Level.ERROR, Breadcrumb.Type.HTTP);
        Sentry.capture(e);
    }

    public static void logSentryHttpError(Throwable e, String category, String message, HashMap<String, String> data) {
        createBreadcrumb(category, message, data, Breadcrumb.Level.ERROR, Breadcrumb.Type.HTTP);
        Sentry.capture(e);
    }

    private static void createBreadcrumb(String category, String message, HashMap<String, String> data, Breadcrumb.Level level, Breadcrumb.Type type) {
        BreadcrumbBuilder breadcrumb = new BreadcrumbBuilder();
        breadcrumb.setCategory(category);
        // Null data leaves the breadcrumb without a data map instead of passing null to the
        // builder.
        if (data != null)
            breadcrumb.setData(data);
        breadcrumb.setLevel(level);
        breadcrumb.setType(type);
        Context breadCrumbContext = Sentry.getContext();
        breadcrumb.setMessage(message);
        breadCrumbContext.recordBreadcrumb(breadcrumb.build());
    }
}
