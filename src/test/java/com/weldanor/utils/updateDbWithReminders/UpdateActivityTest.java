/*
 * Tests the update screen end to end against the local update server. doUpdate calls
 * Utils.doUpdate from MainActivity, catches the UpdateActivity start it asks for, and builds that
 * screen by hand. finishes then waits for the screen to close. The cases cover a first install
 * with full progress and then an equal version, the confirmation question when ASK_FOR_UPDATE is
 * set, and the open database reading a replaced file. They also cover a download that fails after
 * the version check, and yes or no on CriticalUpdateActivity. DataBase.getVersion and reads
 * through DB show which file is open after each step.
 */
package com.weldanor.utils.updateDbWithReminders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.preference.PreferenceManager;

import com.draralia.drwidget_dawki.MainActivity;
import com.weldanor.utils.R;
import com.weldanor.utils.Utils;
import com.weldanor.utils.db.embeded.DB;
import com.weldanor.utils.db.embeded.DataBase;
import com.weldanor.utils.db.embeded.TestDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class UpdateActivityTest extends UpdateTestSupport {

    /** Utils.doUpdate from the app's screen; the update screen it asks for, created. */
    private ActivityController<UpdateActivity> doUpdate() {
        Utils.doUpdate(Robolectric.buildActivity(MainActivity.class).setup().get());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // BaseActivity starts it 100 ms later
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(UpdateActivity.class.getName(), started.getComponent().getClassName());
        // Only builds the controller; each caller chooses how far to run the lifecycle, as the
        // download-failure test stops at start.
        return Robolectric.buildActivity(UpdateActivity.class, started);
    }

    private static DialogFragment progressFragment(UpdateActivity activity) {
        // The progress dialog fragment is tagged with UpdateActivity's class name.
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(UpdateActivity.class.getName());
    }

    private static void finishes(UpdateActivity activity) throws InterruptedException {
        // Runs the main looper for up to 10 s, so the task's result can finish the screen.
        waitUntil("the update screen to finish", activity::isFinishing);
    }

    /** Answers the update question that appears after the given dialog. */
    private static void answer(Dialog before, int button) throws InterruptedException {
        // ShadowDialog keeps the latest dialog across screens, so comparing against the earlier
        // one (null if none) keeps a stale question from being answered again.
        waitUntil("the update question", () -> ShadowDialog.getLatestDialog() != before
                && ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog question = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(question.isShowing());
        question.getButton(button).performClick();
        idle();
    }

    @Test
    public void firstUpdateReplacesTheDatabaseWithProgressThenAnEqualVersionIsUpToDate() throws Exception {
        // No database file is made first, so this first update goes ahead without a question.
        serve(V1);
        UpdateActivity first = doUpdate().setup().get();
        finishes(first);

        // The progress dialog must end at 100.
        assertEquals(100, ((ProgressDialog) progressFragment(first).getDialog()).getProgress());
        assertEquals(V1, DataBase.getInstance(app).getVersion());
        // Drug 1 comes from the served file; reading it through DB shows DB opened the new file.
        assertEquals("Dolorex", DB.getInstance(app).findDrug(app, 1).getName());
        // DB reports the version as a string, so V1 is compared in decimal form.
        assertEquals(String.valueOf(V1), DB.getInstance(app).getVersion(app));

        // The server still offers V1, equal to the installed version, so the second run only shows
        // the databaseActual toast.
        UpdateActivity again = doUpdate().setup().get();
        finishes(again);
        assertEquals(app.getString(R.string.databaseActual), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void laterUpdatesAskFirstNoLeavesYesUpdates() throws Exception {
        // With V0 installed and ASK_FOR_UPDATE on, the newer V1 waits for an answer before
        // downloading.
        TestDatabase.make(TestDatabase.path(app), V0);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("ASK_FOR_UPDATE", true).commit();
        serve(V1);

        UpdateActivity no = doUpdate().setup().get();
        answer(null, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(no.isFinishing());
        // Refusing leaves the V0 file in place.
        assertEquals(V0, DataBase.getInstance(app).getVersion());

        // Remembered so the next answer waits for the second screen's own question.
        Dialog previous = ShadowDialog.getLatestDialog();
        UpdateActivity yes = doUpdate().setup().get();
        answer(previous, DialogInterface.BUTTON_POSITIVE);
        finishes(yes);
        assertEquals(V1, DataBase.getInstance(app).getVersion());
    }

    /** Gives the file a drug 4 of this name. */
    private static void addDrug(File file, String name) {
        // gid 4 is used so that findDrug(app, 4) in the test reads this row.
        TestDatabase.execSQL(file, "INSERT INTO g (gid, name) VALUES (4, ?)", name);
    }

    @Test
    public void theOpenDatabaseReadsTheNewFileAfterAnUpdate() throws Exception {
        serve(V0);
        // The row is added after the served file is built, so finding it in the app proves the
        // download replaced the local file.
        addDrug(served, "Stary lek");
        finishes(doUpdate().setup().get());
        assertEquals("Stary lek", DB.getInstance(app).findDrug(app, 4).getName());

        // The served file is rebuilt at V2 with a different drug 4; the already open DB must then
        // read the new name, not a row of the replaced file.
        serve(V2);
        addDrug(served, "Nowy lek");
        Dialog previous = ShadowDialog.getLatestDialog();
        UpdateActivity second = doUpdate().setup().get();
        answer(previous, DialogInterface.BUTTON_POSITIVE);
        finishes(second);
        assertEquals(V2, DataBase.getInstance(app).getVersion());
        assertEquals("Nowy lek", DB.getInstance(app).findDrug(app, 4).getName());
    }

    @Test
    public void downloadFailingAfterTheCheckGivesTheUpdatingError() throws Exception {
        serve(V1);
        // Stopping at start splits the lifecycle, so the server can be stopped between the check
        // and the download.
        ActivityController<UpdateActivity> screen = doUpdate().create().start();
        awaitAsyncTasks(); // the server has answered the check; it is gone before the download
        stopServer();
        // Resuming lets the check's result arrive and the download begin against the stopped
        // server.
        screen.resume().visible();

        finishes(screen.get());
        assertEquals(app.getString(R.string.updatingError), ShadowToast.getTextOfLatestToast());
        // No database was installed before or by the failed download, and the version reads -1.
        assertEquals(-1, DataBase.getInstance(app).getVersion());
    }

    @Test
    public void criticalUpdateQuestionYesOpensTheUpdateScreenNoFinishes() throws Exception {
        CriticalUpdateActivity yes = Robolectric.buildActivity(CriticalUpdateActivity.class,
                CriticalUpdateActivity.getStartIntent(app)).setup().get();
        // Yes on the critical question starts UpdateActivity and finishes the question screen.
        answer(null, DialogInterface.BUTTON_POSITIVE);
        assertEquals(UpdateActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(yes.isFinishing());

        Dialog previous = ShadowDialog.getLatestDialog();
        CriticalUpdateActivity no = Robolectric.buildActivity(CriticalUpdateActivity.class,
                CriticalUpdateActivity.getStartIntent(app)).setup().get();
        // No finishes the screen and starts nothing.
        answer(previous, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(no.isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
