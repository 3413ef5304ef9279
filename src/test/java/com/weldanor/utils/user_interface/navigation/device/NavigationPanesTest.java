/*
 * Robolectric tests of the navigation devices AbstractNavigation picks by screen size. With
 * "large" qualifiers, LargeNavigation shows only the two newest panes. With "xlarge",
 * XLargeNavigation keeps the first pane visible and opens the second and third panes inside
 * content_2and3_container. A test with the default configuration checks that the progress view
 * hides once a pane whose view was detached has finished loading. shown encodes visibilities as
 * strings, and backReachesEveryPane checks that one back press reaches each given pane and returns
 * to level SECOND.
 */
package com.weldanor.utils.user_interface.navigation.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;


import com.weldanor.utils.R;
import com.weldanor.utils.updateDbWithReminders.UpdateTestSupport;
import com.weldanor.utils.user_interface.ScreenHost;
import com.weldanor.utils.user_interface.ScreenHost.Pane;
import com.weldanor.utils.user_interface.enums.NavigationLevel;
import com.weldanor.utils.user_interface.interfaces.Navigable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class NavigationPanesTest {

    /**
     * Set by start; both fields are null until a test calls it.
     */
    private ScreenHost host;
    private Navigable navigation;

    /**
     * Resets before and after each test, so no test leaves navigation state behind.
     */
    @Before
    @After
    public void freshNavigation() throws ReflectiveOperationException {
        ScreenHost.resetNavigation();
    }

    private void start() {
        host = ScreenHost.start(ScreenHost.intent());
        navigation = AbstractNavigation.getNavigationDevice(host, 0);
    }

    private Pane show(NavigationLevel level) {
        return show(new Pane(), level);
    }

    private Pane show(Pane pane, NavigationLevel level) {
        // Every call through show passes true; only the outside-the-back-stack test navigates with
        // false.
        navigation.navigate(pane, level, true);
        ScreenHost.idle();
        return pane;
    }

    /**
     * Returns null for an empty container and throws ClassCastException if it holds a fragment
     * that is not a Pane.
     */
    private Pane in(int pane) {
        return (Pane) host.getSupportFragmentManager().findFragmentById(pane);
    }

    /** The visibility of each view named, "V" or "G", e.g. "VVG". */
    private String shown(int... views) {
        StringBuilder shown = new StringBuilder();
        for (int view : views) {
            // Any state other than VISIBLE, including INVISIBLE, is written as 'G'.
            shown.append(host.findViewById(view).getVisibility() == View.VISIBLE ? 'V' : 'G');
        }
        return shown.toString();
    }

    private void backReachesEveryPane(Pane... panes) {
        host.onBackPressed();
        ScreenHost.idle();
        for (Pane pane : panes) {
            // Each pane counts its own back presses, so each must have received exactly one.
            assertEquals(1, pane.backPresses);
        }
        assertEquals(NavigationLevel.SECOND, host.getCurrentLevel(true));
        assertNull(in(R.id.content3));
    }

    @Test
    @Config(qualifiers = "large")
    public void largeScreenShowsTheNewestTwoPanesAndFragmentsReachTheActivityAdvert() {
        start();
        assertTrue(navigation instanceof LargeNavigation);
        Pane first = in(R.id.content);
        assertEquals("VGG", shown(R.id.content, R.id.content2, R.id.content3));

        // The count taken before navigating shows that opening a pane increases host.smallAdverts.
        int adverts = host.smallAdverts;
        Pane second = show(NavigationLevel.SECOND);
        assertTrue(host.smallAdverts > adverts);
        assertSame(second, in(R.id.content2));
        assertEquals("VVG", shown(R.id.content, R.id.content2, R.id.content3));

        Pane third = show(NavigationLevel.THIRD);
        assertSame(third, in(R.id.content3));
        assertEquals(NavigationLevel.THIRD, host.getCurrentLevel(true));
        // Once THIRD is open, the first pane is hidden because only the two newest panes are
        // shown.
        assertEquals("GVV", shown(R.id.content, R.id.content2, R.id.content3));

        backReachesEveryPane(first, second, third);
        // After back, the first pane returns beside the second.
        assertEquals("VVG", shown(R.id.content, R.id.content2, R.id.content3));
    }

    @Test
    @Config(qualifiers = "large")
    public void largeScreenShowsASecondPaneOpenedOutsideTheBackStack() {
        start();
        Pane second = new Pane();
        navigation.navigate(second, NavigationLevel.SECOND, false);
        ScreenHost.idle();
        assertSame(second, in(R.id.content2));
        assertEquals("VVG", shown(R.id.content, R.id.content2, R.id.content3));
    }

    /** Loads until released. */
    public static class SlowPane extends Pane {
        /**
         * doInBackground waits on this latch for at most 10 seconds and then loads normally, so a
         * test that never releases it does not hang.
         */
        final CountDownLatch release = new CountDownLatch(1);

        @Override
        protected Object doInBackground() {
            try {
                release.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                // Restores the interrupt flag that catching InterruptedException cleared.
                Thread.currentThread().interrupt();
            }
            return super.doInBackground();
        }
    }

    private static void awaitLoads() throws Exception {
        // Waits for background loads first, then idles so their main-thread completion work runs.
        UpdateTestSupport.awaitAsyncTasks();
        ScreenHost.idle();
    }

    @Test
    public void progressEndsWhenAPaneWithoutItsViewHasLoaded() throws Exception {
        start();
        awaitLoads();
        View progress = host.getSupportFragmentManager().findFragmentByTag("PROGRESS_TAG").getView();
        SlowPane slow = new SlowPane();
        show(slow, NavigationLevel.SECOND);
        // The progress view stays visible while SlowPane is blocked.
        assertEquals(View.VISIBLE, progress.getVisibility());

        // Detaching removes the pane's view before its load ends, yet once it is released the
        // progress must still become GONE.
        host.getSupportFragmentManager().beginTransaction().detach(slow).commit();
        ScreenHost.idle();
        slow.release.countDown();
        awaitLoads();
        assertEquals(View.GONE, progress.getVisibility());
    }

    @Test
    @Config(qualifiers = "xlarge")
    public void xlargeScreenKeepsTheFirstPaneAndOpensTheOthersByLevel() {
        start();
        assertTrue(navigation instanceof XLargeNavigation);
        Pane first = in(R.id.content);
        // On xlarge the container for the second and third panes starts hidden along with both
        // panes.
        assertEquals("VGGG", shown(R.id.content, R.id.content_2and3_container, R.id.content2, R.id.content3));

        Pane second = show(NavigationLevel.SECOND);
        assertSame(second, in(R.id.content2));
        assertEquals("VVVG", shown(R.id.content, R.id.content_2and3_container, R.id.content2, R.id.content3));

        Pane third = show(NavigationLevel.THIRD);
        assertSame(third, in(R.id.content3));
        // Unlike the large layout, the first pane stays visible when THIRD opens.
        assertEquals("VVVV", shown(R.id.content, R.id.content_2and3_container, R.id.content2, R.id.content3));

        backReachesEveryPane(first, second, third);
        assertEquals("VVVG", shown(R.id.content, R.id.content_2and3_container, R.id.content2, R.id.content3));
    }
}
