/*
 * Builds a drawer activity. onCreate inflates the layout, puts the subclass's menu view into the
 * drawer and wires the toggle; on a fresh start only, it navigates to the start fragment. Every
 * navigation step goes through the navigation object from AbstractNavigation, which is also told
 * the new level whenever the back stack changes. getCurrentLevel reads the level back from the
 * newest back stack entry's name, so it relies on the tag format that navigation writes.
 */
package com.weldanor.utils.user_interface;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;

import com.weldanor.utils.R;
import com.weldanor.utils.user_interface.enums.NavigationLevel;
import com.weldanor.utils.user_interface.fragments.BaseFragment;
import com.weldanor.utils.user_interface.interfaces.Navigable;
import com.weldanor.utils.user_interface.navigation.device.AbstractNavigation;

/**
 * Activity with a navigation drawer (holding getMenuView's view) beside the content panes. The
 * start fragment is shown at level FIRST through the strategy that fits the screen.
 */
public abstract class NavigateActivity extends BaseActivity<Object> {

    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle drawerToggle;

    protected abstract BaseFragment getStartFragment();

    protected abstract View getMenuView(LayoutInflater inflater, ViewGroup container, boolean attachToRoot);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.navigate_activity);
        drawerLayout = findViewById(R.id.drawer_layout);
        ViewGroup drawer = findViewById(R.id.navigation_drawer);
        // attachToRoot is false, so the view is added by hand below; a null menu leaves the drawer
        // empty.
        View menu = getMenuView(getLayoutInflater(), drawer, false);
        if (menu != null) {
            drawer.addView(menu);
        }
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawerLayout.addDrawerListener(drawerToggle);
        // Makes the toolbar indicator match whether the drawer is open or closed right now.
        drawerToggle.syncState();
        // After each push or pop, the navigation gets the new current level, with full-screen
        // levels kept as they are, so it can hide the sections that level does not show.
        getSupportFragmentManager().addOnBackStackChangedListener(
                () -> getNavigation().hideInvisibleSections(getCurrentLevel(true)));
        // After a recreation the fragment manager restores the fragments and back stack itself;
        // navigating again would add a second start fragment.
        if (savedInstanceState == null) {
            getNavigation().navigate(getStartFragment(), NavigationLevel.FIRST, false);
        }
    }

    private Navigable getNavigation() {
        return AbstractNavigation.getNavigationDevice(this, 0);
    }

    public void showNavigationDrawer(boolean show) {
        // Locked closed, the drawer cannot be opened by a swipe or by the toggle. The indicator
        // icon is handled separately in showNavigationAsArrow.
        drawerLayout.setDrawerLockMode(show ? DrawerLayout.LOCK_MODE_UNLOCKED
                : DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    public void showNavigationAsArrow(boolean arrow) {
        // With the drawer indicator off, the toggle shows the up arrow in place of the drawer
        // icon.
        drawerToggle.setDrawerIndicatorEnabled(!arrow);
    }

    /**
     * The level of the newest back stack entry (its name holds the level, see
     * AbstractNavigation.getBackStackTag), FIRST with an empty back stack. Without
     * calculateFullScreen a full-screen level is answered as its plain level.
     */
    public NavigationLevel getCurrentLevel(boolean calculateFullScreen) {
        FragmentManager fm = getSupportFragmentManager();
        int count = fm.getBackStackEntryCount();
        if (count == 0) {
            return NavigationLevel.FIRST;
        }
        String name = fm.getBackStackEntryAt(count - 1).getName();
        // The name is read as the class name, one separator, the level constant and a colon. With
        // class name "a.B" (length 3), start is 4, and the name "a.B_FIRST:x" gives FIRST. A name
        // in another form throws: indexOf gives -1 and substring fails, or valueOf rejects an
        // unknown constant.
        int start = getClass().getName().length() + 1;
        NavigationLevel level = NavigationLevel.valueOf(name.substring(start, name.indexOf(':', start)));
        // parse with false maps the level's number back to the level without full screen.
        return calculateFullScreen ? level : NavigationLevel.parse(level.getLevel(), false);
    }

    @Override
    public void navigateBack() {
        // Back goes to the navigation object, which decides what to pop.
        getNavigation().onBackPressed();
    }
}
