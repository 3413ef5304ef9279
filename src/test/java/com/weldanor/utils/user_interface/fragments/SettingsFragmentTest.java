/*
 * One Robolectric test: the update frequency picked through SettingsFragment's list dialog changes
 * the interval of the rescheduled update check. idle, app, JOB_TAG and runCheckJob come from
 * UpdateTestSupport. The flow is: add the fragment, open the preference's picker from the first
 * list row, choose an entry, then run the check job and read the one request left under JOB_TAG.
 */
package com.weldanor.utils.user_interface.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.preference.ListPreference;
import androidx.recyclerview.widget.RecyclerView;

import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobRequest;
import com.weldanor.utils.R;
import com.weldanor.utils.updateDbWithReminders.CheckUpdatesJob;
import com.weldanor.utils.updateDbWithReminders.UpdateTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Set;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest extends UpdateTestSupport {

    @Test
    public void pickedUpdateFrequencyChangesTheCheckSchedule() throws Exception {
        // Uses a plain AppCompatActivity as host, and commitNow attaches the fragment before
        // findPreference and getListView are called.
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        SettingsFragment settings = new SettingsFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, settings).commitNow();
        idle();

        ListPreference choice = settings.findPreference("updateFrequency");
        assertNotNull(choice);
        RecyclerView list = settings.getListView();
        // Assumes the update frequency is the first row, and the title assertion confirms it.
        View row = list.getChildAt(0);
        assertEquals(app.getString(R.string.chooseUpdateFrequency),
                ((TextView) row.findViewById(android.R.id.title)).getText().toString());
        row.performClick();
        idle();
        // androidx.preference shows a preference's dialog fragment under this tag.
        DialogFragment picker = (DialogFragment) settings.getParentFragmentManager()
                .findFragmentByTag("androidx.preference.PreferenceFragment.DIALOG");
        ListView options = ((AlertDialog) picker.getDialog()).getListView();
        // Picks the entry at position 1; the next assertion shows that its stored value is "2".
        options.performItemClick(options.getChildAt(1), 1, 1); // "Co 3 dni"
        idle();
        assertEquals("2", choice.getValue());

        // Runs the check job so it reschedules with the chosen frequency; afterwards exactly one
        // request must remain, with an interval of 3 × 24 × 3600 × 1000 = 259,200,000 ms.
        CheckUpdatesJob.runJobImmediately();
        runCheckJob();
        Set<JobRequest> next = JobManager.instance().getAllJobRequestsForTag(JOB_TAG);
        assertEquals(1, next.size());
        assertEquals(TimeUnit.DAYS.toMillis(3), next.iterator().next().getIntervalMs());
    }
}
