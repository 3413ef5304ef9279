/*
 * Contract for device-specific navigation: it places a fragment by navigation level, hides panes
 * that should not show, forwards back presses, lists the current fragments and names the container
 * whose fragment renders the menu.
 */
package com.weldanor.utils.user_interface.interfaces;

import com.weldanor.utils.user_interface.enums.NavigationLevel;
import com.weldanor.utils.user_interface.fragments.BaseFragment;

import java.util.List;

public interface Navigable {
    void navigate(BaseFragment fragment, NavigationLevel level, boolean addToBackStack);

    void hideInvisibleSections(NavigationLevel level);

    void onBackPressed();

    List<BaseFragment> getFragments();

    int getMenuRendererContainerId();

}
