/*
 * Drives CheckUpdatesJob through the job library under Robolectric. runJobImmediately asks for an
 * immediate run, and runCheckJob executes that pending exact request the way the platform alarm
 * service would. The tests cover the notification a newer server version produces, the single
 * replaced request that periodic frequencies leave, and the one immediate run of the at-start
 * frequency. The updateFrequency preference chooses what the job schedules next.
 */
package com.weldanor.utils.updateDbWithReminders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobRequest;
import com.weldanor.utils.R;
import com.weldanor.utils.db.embeded.TestDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Set;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class CheckUpdatesJobTest extends UpdateTestSupport {

    @Test
    public void newerVersionPostsTheNotificationWhoseNowOpensTheUpdateScreenAndLaterClearsIt() throws Exception {
        // Installed V0 against a served V1; two runs must still end in one notification whose Now
        // starts only one update screen.
        TestDatabase.make(TestDatabase.path(app), V0);
        serve(V1);
        for (int run = 0; run < 2; run++) {
            CheckUpdatesJob.runJobImmediately();
            runCheckJob();
        }

        android.app.Notification notification = updateNotification();
        // Exactly two actions are expected: Now and Later.
        assertEquals(2, notification.actions.length);
        tap(notification, R.string.updateNow);
        assertEquals(UpdateActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // The started-activity queue must now be empty, so the single tap started only one screen.
        assertNull("one update screen for each tap", shadowOf(app).getNextStartedActivity());
        tap(notification, R.string.updateLater);
        assertNull(updateNotification());
    }

    private void setUpdateFrequency(String frequency) {
        app.getSharedPreferences(app.getPackageName(), 0).edit().putString("updateFrequency", frequency).commit();
    }

    @Test
    public void periodicFrequenciesKeepOneRequestThatEachRunReplaces() throws Exception {
        // Frequencies 1 and 2 each get three runs; every run replaces the request, so one must
        // remain.
        for (String frequency : new String[]{"1", "2"}) {
            setUpdateFrequency(frequency);
            for (int run = 0; run < 3; run++) {
                CheckUpdatesJob.runJobImmediately();
                runCheckJob();
            }

            Set<JobRequest> next = JobManager.instance().getAllJobRequestsForTag(JOB_TAG);
            // The frequency is the failure message, so a failure names the pass that kept more or
            // fewer than one request.
            assertEquals(frequency, 1, next.size());
            JobRequest request = next.iterator().next();
            assertTrue(request.isPeriodic());
            // Worked values: frequency 1 expects a 15-minute period with 5 minutes of flex;
            // frequency 2 expects 3 days with 5 hours of flex.
            assertEquals(frequency.equals("1") ? TimeUnit.MINUTES.toMillis(15) : TimeUnit.DAYS.toMillis(3),
                    request.getIntervalMs());
            assertEquals(frequency.equals("1") ? TimeUnit.MINUTES.toMillis(5) : TimeUnit.HOURS.toMillis(5),
                    request.getFlexMs());
            // Clears every request so the next frequency starts from an empty manager.
            JobManager.instance().cancelAll();
        }
    }

    @Test
    public void atStartOnlyFrequencySchedulesOneImmediateRunPerProcess() throws Exception {
        // Frequency 3 leaves one exact request after the first run, and running that one schedules
        // nothing more.
        setUpdateFrequency("3");
        CheckUpdatesJob.runJobImmediately();
        runCheckJob();

        Set<JobRequest> next = JobManager.instance().getAllJobRequestsForTag(JOB_TAG);
        assertEquals(1, next.size());
        assertTrue(next.iterator().next().isExact());
        runCheckJob();
        assertTrue(JobManager.instance().getAllJobRequestsForTag(JOB_TAG).isEmpty());
    }
}
