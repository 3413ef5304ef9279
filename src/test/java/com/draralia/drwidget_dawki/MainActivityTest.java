/*
 * Checks the first launch of the main activity. start builds the activity from the package's
 * launcher intent and runs it through setup; the other tests reuse it. The test expects the
 * download fragment in the content pane, a hidden action bar, a drawer locked closed and a stored
 * user type of doctor.
 */
package com.draralia.drwidget_dawki;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.weldanor.utils.SharedPreferencesUtils;
import com.weldanor.utils.UserType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    static MainActivity start() {
        // The manifest's launcher intent starts the activity as the home screen would, with the
        // launcher action and category.
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
    }

    @Test
    public void startShowsDownloadScreenWithoutBarOrDrawerAndMakesTheUserADoctor() {
        MainActivity activity = start();

        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content)
                instanceof DownloadAppFragment);
        assertFalse(activity.getSupportActionBar().isShowing());
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // The drawer sits at the start edge; locked closed means it cannot be opened by a swipe.
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawer.getDrawerLockMode(GravityCompat.START));
        assertEquals(UserType.DOCTOR, SharedPreferencesUtils.getUserType(activity));
    }
}
