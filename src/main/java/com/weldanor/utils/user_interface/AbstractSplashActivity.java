/*
 * Base splash screen. It applies a Polish locale unless the TRANSLATED preference is true, sets an
 * optional layout, and in onStart starts a loader that inspects the embedded database on a
 * background thread. OK launches the subclass's success intent with the advert and close-question
 * flags. NO_DATA routes to UpdateActivity with this class as the next activity, and DOWNLOADING
 * does the same as OK after a four second delay. UNKNOWN_ERROR and a null result (the loader's
 * failure value) match no branch, so the splash stays open.
 */
package com.weldanor.utils.user_interface;

import android.app.LoaderManager;
import android.content.Context;
import android.content.Intent;
import android.content.Loader;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import com.weldanor.utils.SharedPreferencesUtils;
import com.weldanor.utils.Utils;
import com.weldanor.utils.db.embeded.DataBase;
import com.weldanor.utils.updateDbWithReminders.UpdateActivity;
import com.weldanor.utils.user_interface.fragments.FragmentDialogUtil;

import java.util.Locale;

public abstract class AbstractSplashActivity extends AppCompatActivity implements LoaderManager.LoaderCallbacks<AbstractSplashActivity.State> {

    public enum State {
        OK,
        UNKNOWN_ERROR,
        NO_DATA,
        DOWNLOADING,
    }

    public static void putAdvertFlag(Intent intent) {
        intent.putExtra("DISPLAY_ADERT", true);
    }

    public static void putCloseQuestionFlag(Intent intent) {
        intent.putExtra("ASK_BEFORE_CLOSE", true);
    }

    /**
     * Sets the extra to false and also marks the stored user as a doctor.
     */
    public static void putDontAskIsADoctorQuestionFlagAndSetUserADoctor(Context context, Intent intent) {
        intent.putExtra("ASK_IF_IS_A_DOCTOR", false);
        FragmentDialogUtil.UserDialog.setUserDoctorType(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        boolean isTranslated;
        // A missing key counts as not translated, so the Polish locale is applied.
        if (prefs.contains("TRANSLATED")) {
            isTranslated = prefs.getBoolean("TRANSLATED", false);
        } else {
            isTranslated = false;
        }
        if (!isTranslated) {
            Locale.setDefault(Utils.PL);
            Configuration config = getResources().getConfiguration();
            // setLocale is used from API 17; older versions assign the locale field directly.
            if (Utils.isAndroidVersionOrHigher(Build.VERSION_CODES.JELLY_BEAN_MR1)) {
                config.setLocale(Utils.PL);
            } else {
                config.locale = Utils.PL;
            }
            getResources().updateConfiguration(config, getResources().getDisplayMetrics());
        }

        // null means the subclass supplies no layout.
        final Integer contentView = getContentView();
        if (contentView != null) {
            setContentView(contentView);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Loader id 0; initLoader reuses an existing loader with that id instead of creating
        // another.
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public Loader<State> onCreateLoader(int id, Bundle args) {
        // Open database: runs the subclass work and returns OK. Closed but present: returns
        // NO_DATA so the update runs first. Neither: still runs the subclass work and returns OK.
        return new BackgroundLoader.SpalshLoader<>(this, (context, arg) -> {
            DataBase db = DataBase.getInstance(getApplicationContext());
            if (DataBase.isOpen(db)) {
                loadInBackground();
                return State.OK;
            } else if (db.hasDb()) {
                return State.NO_DATA;
            }
            loadInBackground();
            return State.OK;
        });
    }

    /**
     * Hook for subclasses; runs on the loader's background thread, not the UI thread.
     */
    protected void loadInBackground() {}

    @Override
    public final void onLoadFinished(Loader<State> loader, State data) {
        if (State.OK == data) {
            Intent intent = createOnSuccesIntent();
            putCloseQuestionFlag(intent);
            putAdvertFlag(intent);
            SharedPreferencesUtils.setPreferencesBooleanValue(this, "DISPLAY_ADERT", true);
            startActivity(intent);
            finish();
        } else if (data == State.NO_DATA) {
            // Passing this class makes the update screen relaunch this splash after a TO_UPDATE
            // result.
            startActivity(UpdateActivity.getStartIntent(this, this.getClass()));
            finish();
        } else if (data == State.DOWNLOADING) {
            // The handler is created on the main thread where onLoadFinished runs, so the delayed
            // launch also runs there after 4000 ms.
            Handler handle = new Handler();
            handle.postDelayed(() -> {
                Intent intent = createOnSuccesIntent();
                putCloseQuestionFlag(intent);
                putAdvertFlag(intent);
                SharedPreferencesUtils.setPreferencesBooleanValue(this, "DISPLAY_ADERT", true);
                startActivity(intent);
                finish();
            }, 4000);
        }
    }

    @Override
    public final void onLoaderReset(Loader<State> loader) {}

    protected abstract Intent createOnSuccesIntent();

    /**
     * Subclasses override this to return a layout resource id.
     */
    protected Integer getContentView() {
        return null;
    }

}
