/*
 * Chooses a pane layout for the device once and runs every fragment switch through it.
 * getNavigationDevice creates a single shared Navigable on its first call, picking single-column,
 * large or extra-large handling from nodeType and the screen size bucket. Later calls only rebind
 * that device to the calling activity. navigate fixes the order every subclass follows: pop an
 * earlier entry with the same tag, let doNavigate add the replace, maybe record it on the back
 * stack, commit, execute at once, then let the subclass update pane visibility.
 */
package com.weldanor.utils.user_interface.navigation.device;

import android.content.Context;
import android.content.res.Configuration;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.weldanor.utils.R;
import com.weldanor.utils.user_interface.BaseActivity;
import com.weldanor.utils.user_interface.enums.NavigationLevel;
import com.weldanor.utils.user_interface.fragments.BaseFragment;
import com.weldanor.utils.user_interface.interfaces.Navigable;

public abstract class AbstractNavigation implements Navigable {

    /**
     * Set from the activity class in injectContext and used both as log tag and as back-stack tag
     * prefix.
     */
    protected String CLASS_NAME;
    protected BaseActivity context;
    /**
     * Static and created once, so nodeType and screen size are read only on the first call and
     * later activities reuse that choice.
     */
    private static Navigable device;

    /**
     * Example: nodeType 2 on a normal screen falls through to the switch and gets
     * SingleCollumnNavigation, while nodeType 0 on an xlarge screen gets XLargeNavigation.
     */
    public static Navigable getNavigationDevice(@NonNull BaseActivity context, int nodeType) {
        int deviceSize = getDeviceSize(context);
        if (device == null) {
            // nodeType 1: always single column, 2: large layout on large and xlarge screens
            if (nodeType == 1) {
                device = new SingleCollumnNavigation(context);
            } else if (nodeType == 2 && (deviceSize == Configuration.SCREENLAYOUT_SIZE_LARGE || deviceSize == Configuration.SCREENLAYOUT_SIZE_XLARGE)) {
                device = new LargeNavigation(context);
            } else {
                switch (deviceSize) {
                    case Configuration.SCREENLAYOUT_SIZE_XLARGE:
                        device = new XLargeNavigation(context);
                        break;
                    case Configuration.SCREENLAYOUT_SIZE_LARGE:
                        device = new LargeNavigation(context);
                        break;
                    default:
                        device = new SingleCollumnNavigation(context);
                }
            }
            // A null level makes the pane subclasses derive depth from visible fragments, so panes
            // are set up right after creation.
            device.hideInvisibleSections(null);
        } else
            ((AbstractNavigation) device).injectContext(context);
        return device;
    }

    /**
     * A fragment counts as on screen only if it is added, visible and not detached; subclasses
     * count these to infer depth when no level is given.
     */
    boolean visibleToUser(BaseFragment fragment) {
        return fragment.isVisible() && fragment.isAdded() && !fragment.isDetached();
    }

    /**
     * Masks screenLayout down to its size bucket, dropping the other flags packed into the same
     * int.
     */
    protected static int getDeviceSize(Context ctx) {
        return (ctx.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK);
    }

    /**
     * True for normal, large and xlarge buckets; small and undefined have lower constants and give
     * false.
     */
    public static boolean canDisplayAdvert(Context ctx) {
        return getDeviceSize(ctx) >= Configuration.SCREENLAYOUT_SIZE_NORMAL;
    }

    public AbstractNavigation(@NonNull BaseActivity context) {
        injectContext(context);
    }

    /**
     * Called again on a reused device so that fragment manager and view lookups use the current
     * activity, not the one that created it.
     */
    public void injectContext(BaseActivity context) {
        this.context = context;
        this.CLASS_NAME = context.getClass().getName();
    }

    @Override
    public final void navigate(BaseFragment fragment, NavigationLevel level, boolean addToBackStack) {
        String message = String.format("Navigate Level %s:%s", level, fragment.getClass().getCanonicalName());
        Log.i(CLASS_NAME, message);
        String backStackTag = getBackStackTag(level, fragment);
        FragmentManager fm = context.getSupportFragmentManager();
        // Inclusive pop by tag removes an earlier entry for the same activity, level and fragment
        // class and everything above it, so repeated navigation does not pile up; with a null tag
        // (FIRST or null level) only the top entry is popped.
        fm.popBackStack(backStackTag, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        FragmentTransaction ft = fm.beginTransaction();
        doNavigate(fragment, ft, level);
        // FIRST-level moves are never recorded, so addToBackStack only affects deeper levels.
        if (level != NavigationLevel.FIRST && addToBackStack)
            ft.addToBackStack(backStackTag);
        // Does not throw if navigation happens after the activity saved its state. The panes are
        // filled at once, so hideInvisibleSections sees the new fragment.
        ft.commitAllowingStateLoss();
        fm.executePendingTransactions();
        // Runs after the transaction executed, so pane contents already include the new fragment.
        hideInvisibleSections(level);
    }

    /**
     * Null for FIRST or a null level, otherwise CLASS_NAME followed by _level:fragment class name,
     * unique per activity, level and fragment class.
     */
    String getBackStackTag(NavigationLevel level, BaseFragment fragment) {
        return !NavigationLevel.FIRST.equals(level) && level != null
                ? CLASS_NAME.concat(String.format("_%s:%s", level.toString(), fragment.getClass().getName()))
                : null;
    }

    /**
     * Implementations add their replace to ft and leave committing to navigate.
     */
    protected abstract void doNavigate(BaseFragment fragment, FragmentTransaction ft, NavigationLevel level);

    @Override
    public void onBackPressed() {
    }

    @Override
    public void hideInvisibleSections(NavigationLevel level) {
        // A single pane needs no hiding, so the default only logs.
        Log.i(getClass().getName(), "hideInvisibleSections works only with tablets");
    }

    @Override
    public int getMenuRendererContainerId() {
        // The main pane drives the menu unless a subclass tracks another.
        return R.id.content;
    }

}
