/*
 * Places fragments into three panes on large screens, showing at most two side by side. doNavigate
 * picks the pane from the navigation level, or from how many panes hold visible fragments when no
 * level is given. hideInvisibleSections then shows the two deepest filled panes, or only the main
 * one for full-screen levels. contentId records which pane should drive the options menu and is
 * reset on each visibility pass.
 */
package com.weldanor.utils.user_interface.navigation.device;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentTransaction;

import com.weldanor.utils.R;
import com.weldanor.utils.user_interface.BaseActivity;
import com.weldanor.utils.user_interface.enums.NavigationLevel;
import com.weldanor.utils.user_interface.fragments.BaseFragment;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class LargeNavigation extends AbstractNavigation {

    /**
     * Set by hideInvisibleSections: content2 while the third pane is filled, otherwise content.
     */
    private int contentId = R.id.content;

    public LargeNavigation(@NonNull BaseActivity context) {
        super(context);
    }

    @Override
    protected void doNavigate(BaseFragment fragment, FragmentTransaction ft, NavigationLevel level) {
        int nodeLevel = 0;
        if (level == null) {
            for (BaseFragment f : getFragments()) {
                if (visibleToUser(f)) {
                    nodeLevel++;
                }
            }
            // Count minus one is the deepest filled pane, e.g. two visible fragments give 1 and
            // content2 is replaced; with none the result is -1 and content is used.
            nodeLevel--; //replace last not first
        } else {
            nodeLevel = level.getLevel();
        }
        boolean fullScreen = level != null && level.isWithFullScreen();
        int newViewId = R.id.content;
        // Level 0 maps to content, 1 to content2, 2 or more to content3; a full-screen level
        // always uses content.
        if (nodeLevel >= 1 && !fullScreen)
            newViewId = R.id.content2;
        if (nodeLevel >= 2 && !fullScreen) {
            newViewId = R.id.content3;
        }
        String backStackTag = getBackStackTag(level, fragment);
        // The fragment is tagged with the same name navigate uses for its back-stack entry.
        if (backStackTag != null)
            ft.replace(newViewId, fragment, backStackTag);
        else
            ft.replace(newViewId, fragment);
        // Runs before commit, so child counts still show the previous fragments; navigate repeats
        // the call after executing the transaction.
        hideInvisibleSections(level);
    }

    @Override
    public void hideInvisibleSections(NavigationLevel level) {
        int nodeLevel = 0;
        boolean fullScreen = false;
        if (level == null) {
            for (BaseFragment f : getFragments()) {
                if (visibleToUser(f)) {
                    nodeLevel++;
                }
            }
            nodeLevel--;
        } else {
            nodeLevel = level.getLevel();
            fullScreen = level.isWithFullScreen();
        }
        int visible = View.VISIBLE;
        int hide = View.GONE;
        int visibility;
        // Outside full-screen levels content2 and content3 are dereferenced, so the layout must
        // contain both.
        ViewGroup content = (ViewGroup) context.findViewById(R.id.content);
        ViewGroup content2 = (ViewGroup) context.findViewById(R.id.content2);
        ViewGroup content3 = (ViewGroup) context.findViewById(R.id.content3);

        // Every pane starts hidden and the chosen ones are overwritten with VISIBLE; the linked
        // map applies them in put order.
        Map<ViewGroup, Integer> visibilities = new LinkedHashMap<>(3);
        visibilities.put(content, hide);
        visibilities.put(content2, hide);
        visibilities.put(content3, hide);
        contentId = R.id.content;
        if (fullScreen) {
            visibilities.put(content, visible);
        } else {
            // Third pane filled: show panes two and three, hide the main pane and move the menu to
            // content2; second pane filled: show main and second; otherwise only main.
            if (content3.getChildCount() > 0) {
                contentId = R.id.content2;
                visibilities.put(content2, visible);
                visibilities.put(content3, visible);
            } else if (content2.getChildCount() > 0) {
                visibilities.put(content, visible);
                visibilities.put(content2, visible);
            } else
                visibilities.put(content, visible);
        }
        for (Map.Entry<ViewGroup, Integer> entry : visibilities.entrySet()) {
            if (entry != null) {
                if (entry.getKey() != null && entry.getValue() != null) {
                    visibility = entry.getValue();
                    (entry.getKey()).setVisibility(visibility);
                }
            }
        }

        // Rebuilds the options menu so it follows the container now returned by
        // getMenuRendererContainerId.
        context.supportInvalidateOptionsMenu();

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Back is forwarded to the fragment in each pane in pane order, whether or not that pane
        // is shown.
        for (Integer containerId : new Integer[]{R.id.content, R.id.content2, R.id.content3}) {
            BaseFragment f = (BaseFragment) context.getSupportFragmentManager().findFragmentById(containerId);
            if (f != null)
                f.onBackPressed();
        }
    }

    @Override
    public List<BaseFragment> getFragments() {
        List<BaseFragment> fragments = new ArrayList<>();
        // Empty panes are skipped, so the list size is the number of filled panes.
        for (Integer containerId : new Integer[]{R.id.content, R.id.content2, R.id.content3}) {
            BaseFragment f = (BaseFragment) context.getSupportFragmentManager().findFragmentById(containerId);
            if (f != null)
                fragments.add(f);
        }
        return fragments;
    }

    @Override
    public int getMenuRendererContainerId() {
        return contentId;
    }
}
