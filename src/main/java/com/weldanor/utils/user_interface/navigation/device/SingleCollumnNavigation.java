/*
 * Keeps every screen in one content pane and tags each fragment with the name of its navigation
 * level, or FIRST when none is given. getFragments finds fragments again by those level tags, and
 * back presses are forwarded to each one found.
 */
package com.weldanor.utils.user_interface.navigation.device;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.weldanor.utils.R;
import com.weldanor.utils.user_interface.BaseActivity;
import com.weldanor.utils.user_interface.enums.NavigationLevel;
import com.weldanor.utils.user_interface.fragments.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class SingleCollumnNavigation extends AbstractNavigation {

    /**
     * All levels share this pane, so each replace swaps out the current screen.
     */
    private static final int viewId = R.id.content;

    public SingleCollumnNavigation(BaseActivity context) {
        super(context);
    }

    @Override
    protected void doNavigate(BaseFragment fragment, FragmentTransaction ft, NavigationLevel level) {
        // A null transaction leaves navigation without a replace.
        if (ft != null) {
            if (level != null) {
                ft.replace(viewId, fragment, level.toString());
            } else {
                ft.replace(viewId, fragment, NavigationLevel.FIRST.toString());
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        for (BaseFragment f : getFragments()) {
            f.onBackPressed();
        }
    }

    @Override
    public List<BaseFragment> getFragments() {
        List<BaseFragment> fragments = new ArrayList<>();
        FragmentManager fm = context.getSupportFragmentManager();
        // One tag lookup per NavigationLevel constant, so the list holds at most one fragment per
        // level, in enum order.
        for (NavigationLevel level : NavigationLevel.values()) {
            BaseFragment f = (BaseFragment) fm.findFragmentByTag(level.toString());
            if (f != null)
                fragments.add(f);
        }
        return fragments;
    }

}
