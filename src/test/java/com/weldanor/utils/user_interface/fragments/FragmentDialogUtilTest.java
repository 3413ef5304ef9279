/*
 * Robolectric tests for the dialogs of FragmentDialogUtil. A ScreenHost started with
 * ASK_IF_IS_A_DOCTOR set shows the user question. A positive answer stores "1" and a neutral
 * answer stores "2" under the default preference "userType", and the question is not shown again
 * while a value is stored. After the activity is recreated, the rebuilt question belongs to the
 * new activity. The permissions-info and two-answers dialogs show the text they are given and pass
 * button clicks to the listeners.
 */
package com.weldanor.utils.user_interface.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceManager;

import com.weldanor.utils.R;
import com.weldanor.utils.user_interface.ScreenHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FragmentDialogUtilTest {

    /**
     * Runs before every test so each one starts from a reset ScreenHost navigation; the declared
     * ReflectiveOperationException comes from that call.
     */
    @Before
    public void freshNavigation() throws ReflectiveOperationException {
        ScreenHost.resetNavigation();
    }

    /**
     * Starts a host with ASK_IF_IS_A_DOCTOR true, which shows the question unless an answer is
     * already stored (checked in the first test).
     */
    private static ScreenHost startAsking() {
        Intent intent = ScreenHost.intent().putExtra("ASK_IF_IS_A_DOCTOR", true);
        return ScreenHost.start(intent);
    }

    /**
     * Throws ClassCastException if the id is not a TextView, and NullPointerException if the
     * dialog has no such view.
     */
    private static String text(AlertDialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** Answers the user question shown on the host's start and returns the stored user type. */
    private static String answer(ScreenHost host, int button) {
        // Is null when the host shows no question, so the click below then fails with
        // NullPointerException.
        FragmentDialogUtil.UserDialog question = (FragmentDialogUtil.UserDialog) host
                .getSupportFragmentManager().findFragmentByTag(FragmentDialogUtil.UserDialog.TAG);
        ((AlertDialog) question.getDialog()).getButton(button).performClick();
        // Lets the click's queued work finish before the preference is read.
        ScreenHost.idle();
        // Returns null when nothing is stored under "userType".
        return PreferenceManager.getDefaultSharedPreferences(host).getString("userType", null);
    }

    @Test
    public void userQuestionIsAskedUntilAnsweredYesStoresOneNoStoresTwo() {
        // Yes stores "1" and makes isDoctor true, a second start then asks nothing, and once the
        // key is removed the question returns, where neutral stores "2".
        ScreenHost host = startAsking();
        assertEquals("1", answer(host, DialogInterface.BUTTON_POSITIVE));
        assertTrue(FragmentDialogUtil.UserDialog.isDoctor(host));

        host = startAsking();
        assertNull(host.getSupportFragmentManager().findFragmentByTag(FragmentDialogUtil.UserDialog.TAG));

        // commit writes at once, unlike apply, so the key is already gone when the next host
        // checks it.
        PreferenceManager.getDefaultSharedPreferences(host).edit().remove("userType").commit();
        host = startAsking();
        assertEquals("2", answer(host, DialogInterface.BUTTON_NEUTRAL));
        assertFalse(FragmentDialogUtil.UserDialog.isDoctor(host));
    }

    @Test
    public void userQuestionRebuiltAfterRotationBelongsToTheNewScreen() {
        // Built through an ActivityController so the test can call recreate.
        ActivityController<ScreenHost> screen = Robolectric.buildActivity(ScreenHost.class,
                ScreenHost.intent().putExtra("ASK_IF_IS_A_DOCTOR", true)).setup();
        ScreenHost.idle();
        screen.recreate();
        ScreenHost.idle();

        FragmentDialogUtil.UserDialog question = (FragmentDialogUtil.UserDialog) screen.get()
                .getSupportFragmentManager().findFragmentByTag(FragmentDialogUtil.UserDialog.TAG);
        // The dialog's context may wrap the activity in several ContextWrapper layers, so the loop
        // unwraps base contexts until it reaches an Activity.
        Context context = question.getDialog().getContext();
        while (!(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        // assertSame proves the rebuilt dialog uses the recreated activity, and answering through
        // it still stores "1".
        assertSame(screen.get(), context);
        assertEquals("1", answer(screen.get(), DialogInterface.BUTTON_POSITIVE));
    }

    @Test
    public void permissionsAndTwoAnswersDialogsShowWhatTheyAreGiven() {
        ScreenHost host = ScreenHost.start(ScreenHost.intent());
        List<String> clicks = new ArrayList<>();

        // The call's result is not used, so the shown dialog is fetched from
        // ShadowDialog.getLatestDialog.
        FragmentDialogUtil.showPermissionsInfoDialog(host, "Need storage", (d, w) -> clicks.add("ok"));
        AlertDialog permissions = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(permissions.isShowing());
        // The title must come from R.string.weNeedsPermissions, read from the appcompat alertTitle
        // view.
        assertEquals(host.getString(R.string.weNeedsPermissions), text(permissions, androidx.appcompat.R.id.alertTitle));
        assertEquals("Need storage", text(permissions, android.R.id.message));
        assertEquals(host.getString(R.string.ok), permissions.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        permissions.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        AlertDialog twoAnswers = FragmentDialogUtil.showTwoAnswersDialog(host, "Title", "Message", "Go", "Stay",
                (d, w) -> clicks.add("go"), (d, w) -> clicks.add("stay"), false);
        assertTrue(twoAnswers.isShowing());
        assertEquals("Title", text(twoAnswers, androidx.appcompat.R.id.alertTitle));
        assertEquals("Message", text(twoAnswers, android.R.id.message));
        assertEquals("Go", twoAnswers.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals("Stay", twoAnswers.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        // The last argument, false, must leave the dialog non-cancelable.
        assertFalse(org.robolectric.Shadows.shadowOf(twoAnswers).isCancelable());
        twoAnswers.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ScreenHost.idle();

        // The order shows that "ok" came from the permissions dialog and "stay" from the negative
        // button, and that the positive "go" listener never ran.
        assertEquals(List.of("ok", "stay"), clicks);
        // The negative click must also dismiss the dialog.
        assertFalse(twoAnswers.isShowing());
    }
}
