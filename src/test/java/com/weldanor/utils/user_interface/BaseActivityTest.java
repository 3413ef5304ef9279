/*
 * Robolectric test of back handling in ScreenHost when it is started with the close-question flag.
 * After navigating to a second-level Pane, the first back press pops that level without asking.
 * The next back press, at the first level, shows the exit question. Its negative button keeps the
 * activity open, and its positive button finishes it. freshNavigation clears AbstractNavigation's
 * static strategy before each test.
 */
package com.weldanor.utils.user_interface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.weldanor.utils.R;
import com.weldanor.utils.user_interface.enums.NavigationLevel;
import com.weldanor.utils.user_interface.fragments.FragmentDialogUtil;
import com.weldanor.utils.user_interface.navigation.device.AbstractNavigation;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    @Before
    public void freshNavigation() throws ReflectiveOperationException {
        ScreenHost.resetNavigation();
    }

    private static AlertDialog question(ScreenHost host) {
        // The question is looked up by the FragmentDialogUtil class-name tag. The result is null
        // when no question is showing.
        DialogFragment dialog = (DialogFragment) host.getSupportFragmentManager()
                .findFragmentByTag(FragmentDialogUtil.class.getName());
        return dialog == null ? null : (AlertDialog) dialog.getDialog();
    }

    private static void back(ScreenHost host) {
        host.onBackPressed();
        ScreenHost.idle();
    }

    @Test
    public void startedToAskItAsksOnBackOnlyAtTheFirstLevelAndNoStaysYesCloses() {
        Intent intent = ScreenHost.intent();
        AbstractSplashActivity.putCloseQuestionFlag(intent);
        AbstractSplashActivity.putDontAskIsADoctorQuestionFlagAndSetUserADoctor(RuntimeEnvironment.getApplication(), intent);
        ScreenHost host = ScreenHost.start(intent);
        AbstractNavigation.getNavigationDevice(host, 0)
                .navigate(new ScreenHost.Pane(), NavigationLevel.SECOND, true);
        // Idling lets the navigation's fragment transaction finish before the first back press.
        ScreenHost.idle();

        back(host);
        // The first back press only leaves the second level: no question appears and the back
        // stack is empty.
        assertNull(question(host));
        assertEquals(0, host.getSupportFragmentManager().getBackStackEntryCount());

        back(host);
        AlertDialog dialog = question(host);
        assertEquals(host.getString(R.string.exit),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The negative answer dismisses the question and leaves the activity running.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ScreenHost.idle();
        assertFalse(host.isFinishing());
        assertNull(question(host));

        back(host);
        // The question appears again on the next back press, and the positive answer finishes the
        // activity.
        question(host).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ScreenHost.idle();
        assertTrue(host.isFinishing());
    }
}
