/*
 * Test subclass of NavigateActivity: its start fragment is a Pane, it has no menu view, and it
 * counts setSmallAdvert calls before running the inherited one. Static helpers build its intent,
 * start it through Robolectric's full setup and idle the main looper. resetNavigation clears
 * AbstractNavigation's static device field by reflection. Without that reset, the strategy chosen
 * by one test's activity would carry over to the next.
 */
package com.weldanor.utils.user_interface;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.weldanor.utils.user_interface.fragments.BaseFragment;
import com.weldanor.utils.user_interface.navigation.device.AbstractNavigation;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/** A caller's NavigateActivity for the tests: a Pane at the start, setSmallAdvert calls counted. */
public class ScreenHost extends NavigateActivity {
    /**
     * Raised on each setSmallAdvert call, before the inherited method runs.
     */
    public int smallAdverts;

    /** Drops AbstractNavigation's static strategy, so the next activity picks one for its screen. */
    public static void resetNavigation() throws ReflectiveOperationException {
        Field device = AbstractNavigation.class.getDeclaredField("device");
        device.setAccessible(true);
        // The field is static, so null is passed as the target.
        device.set(null, null);
    }

    public static Intent intent() {
        return new Intent(RuntimeEnvironment.getApplication(), ScreenHost.class);
    }

    public static ScreenHost start(Intent intent) {
        // setup runs the activity through create, start, resume and visible. The idle that follows
        // runs posted work, so the start Pane is in place on return.
        ScreenHost host = Robolectric.buildActivity(ScreenHost.class, intent).setup().get();
        idle();
        return host;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Override
    protected BaseFragment getStartFragment() {
        return new Pane();
    }

    @Override
    protected View getMenuView(LayoutInflater inflater, ViewGroup container, boolean attachToRoot) {
        return null;
    }

    @Override
    protected void setSmallAdvert() {
        smallAdverts++;
        super.setSmallAdvert();
    }

    /** A caller's fragment: a plain view, back presses counted. */
    public static class Pane extends BaseFragment {
        public int backPresses;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
            return new FrameLayout(inflater.getContext());
        }

        @Override
        public void onBackPressed() {
            // Counted first, then the inherited handling runs so back navigation still works.
            backPresses++;
            super.onBackPressed();
        }
    }
}
