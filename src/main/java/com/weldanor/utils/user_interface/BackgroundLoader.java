/*
 * Wraps a task object in an AsyncTaskLoader: the task gets the context and the stored arguments,
 * and any throwable is logged and turned into a null result. Every start forces a new load and
 * every stop cancels it. SpalshLoader passes no arguments and stretches the background work to at
 * least one second.
 */
package com.weldanor.utils.user_interface;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class BackgroundLoader<T> extends AsyncTaskLoader<T> {

    private static final String TAG = BackgroundLoader.class.getName();
    /**
     * A null task makes loadInBackground return null.
     */
    private final BackgroungTask<T> background;
    private Bundle args = null;

    public Bundle getArgs() {
        return args;
    }

    public interface BackgroungTask<T> {
        T loadInBackground(Context context, Bundle args) throws Throwable;
    }

    public BackgroundLoader(Context context, Bundle args, BackgroungTask<T> task) {
        super(context);
        this.background = task;
        this.args = args;
    }

    @Override
    public T loadInBackground() {
        if (background == null) {
            return null;
        }
        try {
            return background.loadInBackground(getContext(), getArgs());
        } catch (Throwable throwable) {
            // Any failure, including Errors, becomes null, so callers must treat null as failure.
            Log.e(TAG, throwable.getMessage(), throwable);
            return null;
        }
    }

    @Override
    protected void onStartLoading() {
        // Always forces a fresh load and never delivers a cached result.
        forceLoad();
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    public static class SpalshLoader<T> extends BackgroundLoader<T> {
        public SpalshLoader(Context context, BackgroundLoader.BackgroungTask<T> task) {
            super(context, null, task);
        }

        @Override
        protected T onLoadInBackground() {
            // Example: 300 ms of work leads to a 700 ms sleep; 1500 ms of work leads to no sleep.
            long begin = System.currentTimeMillis();

            T data = super.onLoadInBackground();

            // keep the splash visible for at least one second
            long timeToSleep = begin + 1000 - System.currentTimeMillis();
            if (timeToSleep > 0) {
                try {
                    Thread.sleep(timeToSleep);
                } catch (InterruptedException e) {
                    // An interruption only logs and returns the data early.
                    Log.v("SplashLoader", "Interrupted");
                }
            }
            return data;
        }
    }
}
