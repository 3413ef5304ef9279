/*
 * Lays out up to three columns on extra-large screens, revealing the second and third as the
 * navigation level deepens. doNavigate chooses the pane from the level, or from the count of
 * visible fragments when the level is null, and updates visibility before adding its replace.
 * hideInvisibleSections shows content2 and its container from level 1 and content3 from level 2,
 * unless the level is full screen; each view lookup tolerates a missing pane.
 */
package com.weldanor.utils.user_interface.navigation.device;

import android.view.View;

import androidx.fragment.app.FragmentTransaction;

import com.weldanor.utils.R;
import com.weldanor.utils.user_interface.BaseActivity;
import com.weldanor.utils.user_interface.enums.NavigationLevel;
import com.weldanor.utils.user_interface.fragments.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class XLargeNavigation extends AbstractNavigation {

    /**
     * Becomes content_2and3_container when content2 is shown, else content; returned by
     * getMenuRendererContainerId.
     */
    private int contentId = R.id.content;

    public XLargeNavigation(BaseActivity activity) {
        super(activity);
    }

    @Override
    protected void doNavigate(BaseFragment fragment, FragmentTransaction ft, NavigationLevel level) {
        // Example: three visible fragments and a null level give 2, so content3 is replaced.
        int nodeLevel = 0;
        if (level == null) {
            for (BaseFragment f : getFragments()) {
                if (visibleToUser(f)) {
                    nodeLevel++;
                }
            }
            nodeLevel--; //replace last not first
        } else {
            nodeLevel = level.getLevel();
        }
        boolean fullScreen = level != null && level.isWithFullScreen();
        int newViewId = R.id.content;
        if (nodeLevel >= 1 && !fullScreen)
            newViewId = R.id.content2;
        if (nodeLevel >= 2 && !fullScreen) {
            newViewId = R.id.content3;
        }
        // Visibility follows the target level before the replace is added; navigate calls it again
        // once the transaction has executed.
        hideInvisibleSections(level);
        ft.replace(newViewId, fragment);
    }

    @Override
    public void hideInvisibleSections(NavigationLevel level) {
        // Same depth rule as doNavigate, so both agree on which pane the level reaches.
        int nodeLevel = 0;
        boolean fullScreen = false;
        if (level == null) {
            for (BaseFragment f : getFragments()) {
                if (visibleToUser(f)) {
                    nodeLevel++;
                }
            }
            nodeLevel--; //replace last not first
        } else {
            nodeLevel = level.getLevel();
            fullScreen = level.isWithFullScreen();
        }
        View content2 = context.findViewById(R.id.content2);
        View content2and3container = context.findViewById(R.id.content_2and3_container);
        contentId = R.id.content;
        // From level 1 without full screen the second column and its container appear, and the
        // menu container changes only if content2 exists.
        if (nodeLevel >= 1 && !fullScreen) {
            if (content2and3container != null) {
                content2and3container.setVisibility(View.VISIBLE);
            }
            if (content2 != null) {
                content2.setVisibility(View.VISIBLE);
                contentId = R.id.content_2and3_container;
            }
        } else {
            if (content2 != null)
                content2.setVisibility(View.GONE);
            if (content2and3container != null) {
                content2and3container.setVisibility(View.GONE);
            }
        }

        View content3 = context.findViewById(R.id.content3);
        // content3 needs level 2 or deeper, e.g. level 1 shows columns one and two and hides the
        // third.
        if (nodeLevel >= 2 && content3 != null && !fullScreen) {
            content3.setVisibility(View.VISIBLE);
        } else {
            if (content3 != null)
                content3.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Back goes to the fragment in each pane in pane order, shown or not.
        for (Integer containerId : new Integer[]{R.id.content, R.id.content2, R.id.content3}) {
            BaseFragment f = (BaseFragment) context.getSupportFragmentManager().findFragmentById(containerId);
            if (f != null)
                f.onBackPressed();
        }
    }

    @Override
    public List<BaseFragment> getFragments() {
        List<BaseFragment> fragments = new ArrayList<>();
        // Fragments are listed in pane order, skipping empty panes.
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
