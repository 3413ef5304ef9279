/*
 * Base fragment that loads its data on an AsyncTask once the activity is created, caches the
 * result, and replays it to onPostExecute when a retained instance sees a new activity. Subclasses
 * plug in through doInBackground, onPreExecute, onPostExecute and onRestoreFragmentState. Progress
 * and advert-filter listeners come from the host activity when it implements those interfaces. The
 * advert filter fires at most once until it is reset by load completion, resume or back press.
 */
package com.weldanor.utils.user_interface.fragments;

import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.weldanor.utils.TrackingApplication;
import com.weldanor.utils.Utils;
import com.weldanor.utils.user_interface.BaseActivity;
import com.weldanor.utils.user_interface.NavigateActivity;
import com.weldanor.utils.user_interface.enums.NavigationLevel;
import com.weldanor.utils.user_interface.navigation.OnAdvertFilter;
import com.weldanor.utils.user_interface.navigation.OnAdvertFilter.AdvertFilter;
import com.weldanor.utils.user_interface.progress_indicator.OnProgressListener;

abstract public class BaseFragment extends Fragment {


    /**
     * Set from the host activity in onActivityCreated; while it is null, showProgress and
     * hideProgress do nothing.
     */
    protected OnProgressListener onProgressListener = null;

    public void setOnProgressListener(OnProgressListener onProgressListener) {
        this.onProgressListener = onProgressListener;
    }

    /**
     * Result of the last delivered load; it survives activity recreation because top-level
     * fragments are retained.
     */
    private Object asyncResult = null;

    private AsyncFragment startTask = null;

    private OnAdvertFilter onAdvertFilter = null;

    /**
     * Blocks repeat calls in invokeOnAdvertFilter until forceOnAdvertFilter or a finished load
     * resets it.
     */
    private boolean advertDisplayed = false;


    public void setOnAdvertFilter(OnAdvertFilter onAdvertFilter) {
        this.onAdvertFilter = onAdvertFilter;
    }

    protected final void invokeOnAdvertFilter(AdvertFilter filter) {
        // The flag is set only after a listener ran, so a call made before the activity attaches
        // one does not block later calls.
        if (onAdvertFilter != null && !advertDisplayed) {
            onAdvertFilter.onAdvertFilter(filter);
            advertDisplayed = true;
        }
    }

    /**
     * reloadAdvert passes null here, while a finished load passes AdvertFilter.empty(), so the
     * listener receives both.
     */
    protected void forceOnAdvertFilter(AdvertFilter filter) {
        advertDisplayed = false;
        invokeOnAdvertFilter(filter);
    }

    protected void reloadAdvert() {
        forceOnAdvertFilter(null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only fragments with no parent fragment are retained; below API 17 nothing is retained,
        // so the cached result is lost on recreation and the data loads again.
        if (Utils.isAndroidVersionOrHigher(Build.VERSION_CODES.JELLY_BEAN_MR1)) {
            if (getParentFragment() == null) {
                setRetainInstance(true);
            }
        }
    }


    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        if (getArguments() != null) {
            outState.putBundle("ARGUMENTS_KEY", getArguments());
        }
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        TrackingApplication.trackerReport(getActivity(), this);
        AppCompatActivity ab = (AppCompatActivity) getActivity();
        if (ab != null) {
            ab.invalidateOptionsMenu();
        }
        // The listeners are wired on every call so a retained fragment points at the recreated
        // activity, not at the old one.
        if (ab instanceof OnProgressListener) {
            setOnProgressListener((OnProgressListener) getActivity());
        } else {
            Log.w(BaseFragment.class.getName(), String.format("Activity: %s is not a instanceof %s", ab, OnProgressListener.class.getName()));
        }
        if (ab instanceof OnAdvertFilter) {
            setOnAdvertFilter((OnAdvertFilter) ab);
        }
        // A task and a result together mean this retained instance already loaded, so the result
        // is replayed and saved state restored without new background work. If a task is still
        // running with no result, a second task starts.
        if (startTask != null && asyncResult != null) {
            onPostExecute(asyncResult);
            if (savedInstanceState != null) {
                onRestoreFragmentState(savedInstanceState);
            }
        } else {
            startTask = new AsyncFragment();
            startTask.execute();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling an unfinished task means AsyncTask calls onCancelled instead of
        // onPostExecute, so no result is delivered to a destroyed fragment, and progress still
        // ends.
        if (startTask != null && startTask.getStatus() != AsyncTask.Status.FINISHED) {
            startTask.cancel(true);
        }
    }

    private class AsyncFragment extends AsyncTask<Void, Void, Object> {

        @Override
        protected void onPreExecute() {
            showProgress();
            BaseFragment.this.onPreExecute();
        }

        protected Object doInBackground(Void... unused) {
            Log.v(BaseFragment.class.getName(), "doInBackground");
            return BaseFragment.this.doInBackground();
        }

        @Override
        protected void onPostExecute(Object model) {
            // With no view or activity the result is dropped uncached, so the next
            // onActivityCreated loads again. The progress indicator still ends.
            if (BaseFragment.this.getView() == null || BaseFragment.this.getActivity() == null) {
                hideProgress();
                return;
            }
            // The flag is reset before the subclass callback. If the subclass calls
            // invokeOnAdvertFilter there, its filter wins and the empty filter below is skipped.
            advertDisplayed = false;
            BaseFragment.this.onPostExecute(model);
            invokeOnAdvertFilter(AdvertFilter.empty());
            // The result is cached only after it was delivered to a live view, so
            // onActivityCreated replays only results that were shown.
            asyncResult = model;
            hideProgress();
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            hideProgress();
        }
    }

    /**
     * The default returns a new non-null Object, so a subclass that loads nothing still gets a
     * cached result and skips the reload on recreation.
     */
    protected Object doInBackground() {
        return new Object();
    }

    protected void onPreExecute() {
        return;
    }

    protected void onPostExecute(Object model) {
        return;
    }

    protected void onRestoreFragmentState(Bundle savedInstanceState) {
    }

    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(com.weldanor.utils.R.menu.emptymenu, menu);
    }

    public void onBackPressed() {
        reloadAdvert();
    }

    /**
     * Returns null when the host is not a NavigateActivity.
     */
    protected NavigationLevel getCurrentLevel(boolean calculateFullScreen) {
        BaseActivity a = getActivityBase();
        if (a instanceof NavigateActivity) {
            return ((NavigateActivity) a).getCurrentLevel(calculateFullScreen);
        }
        return null;
    }


    public BaseActivity getActivityBase() {
        return (BaseActivity) super.getActivity();
    }

    protected void showProgress() {
        if (onProgressListener != null) {
            onProgressListener.onStartAction();
        }
    }

    protected void hideProgress() {
        if (onProgressListener != null) {
            onProgressListener.onFinishAction();
        }
    }

    public void onResume() {

        // The host's advert subject is cleared before resume, and reloadAdvert then sends a null
        // filter; getActivityBase casts the host, so a host that is not a BaseActivity throws
        // ClassCastException.
        if (getActivity() != null && getActivity() instanceof NavigateActivity) {
            ((NavigateActivity) getActivity()).setDrugForAdvert(null);
        }
        super.onResume();
        getActivityBase().onBaseFragmentResume();
        reloadAdvert();
        getCurrentLevel(false);
    }
}
