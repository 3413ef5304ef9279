package com.weldanor.utils.updateDbWithReminders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Looper;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobProxy;
import com.evernote.android.job.JobRequest;
import com.evernote.android.job.util.JobCat;
import com.evernote.android.job.v14.PlatformAlarmService;
import com.weldanor.utils.Utils;
import com.weldanor.utils.db.embeded.TestDatabase;
import com.weldanor.utils.db.embeded.UpdateService;

import org.junit.After;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Shared by the update tests: the stand-in update server on 127.0.0.1:8765 (where the app's
 * update_server_url points), the library's static state made fresh for every test, and waits for
 * the app's background work.
 */
public abstract class UpdateTestSupport {

    protected static final long V0 = 1690000000L, V1 = 1700000000L, V2 = 1710000000L;
    protected static final String JOB_TAG = "job_check_update";
    protected final Application app = RuntimeEnvironment.getApplication();
    protected final File served = new File("target/update-test/" + getClass().getSimpleName() + ".db");
    private Process server;

    /** Serves a database file with this data_version, starting the server on first use. */
    protected void serve(long version) throws Exception {
        TestDatabase.make(served, version);
        long deadline = System.currentTimeMillis() + 60_000;
        while (server == null) {
            Process p = new ProcessBuilder("python3", "stubs/update-server/server.py", "serve",
                    served.getPath(), "--port", "8765").redirectErrorStream(true).start();
            BufferedReader out = new BufferedReader(new InputStreamReader(p.getInputStream()));
            FutureTask<String> ready = new FutureTask<>(out::readLine);
            new Thread(ready).start();
            String line = ready.get(10, TimeUnit.SECONDS);
            if (line != null && line.startsWith("serving ")) {
                server = p;
            } else {
                p.destroyForcibly().waitFor(5, TimeUnit.SECONDS);
                // 8765 is fixed by the app's setting: wait while another run holds it.
                if (System.currentTimeMillis() > deadline) fail("update server did not start: " + line);
                Thread.sleep(1000);
            }
        }
    }

    protected void stopServer() throws Exception {
        if (server != null) {
            server.destroy();
            if (!server.waitFor(5, TimeUnit.SECONDS)) server.destroyForcibly().waitFor(5, TimeUnit.SECONDS);
            server = null;
        }
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, for at most 10 s. */
    protected static void waitUntil(String what, BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10_000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > deadline) fail("timed out waiting for " + what);
            Thread.sleep(20);
        }
    }

    /**
     * Waits until the AsyncTasks already handed to AsyncTask's serial executor (the app's update
     * tasks and fragment loads) have done their background work; their results wait for the main
     * looper.
     */
    public static void awaitAsyncTasks() throws Exception {
        FutureTask<Void> marker = new FutureTask<>(() -> null);
        AsyncTask.SERIAL_EXECUTOR.execute(marker);
        marker.get(10, TimeUnit.SECONDS);
    }

    /** The update notification (id 1234) as posted, or null. */
    protected Notification updateNotification() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(UpdateService.UPDATE_NOTIFICATION_ID);
    }

    /** Sends the notification action with this title, as a tap on it does. */
    protected void tap(Notification notification, int titleRes) throws Exception {
        for (Notification.Action action : notification.actions) {
            if (app.getString(titleRes).contentEquals(action.title)) {
                action.actionIntent.send();
                idle();
                return;
            }
        }
        fail("no action " + app.getString(titleRes));
    }

    /**
     * Runs the pending immediate check job the way android-job's PlatformAlarmService runs the work
     * queued for it (JobProxy.Common: pending request, then JobManager's executor and the registered
     * JobCreator), then waits for the job's update check.
     */
    protected void runCheckJob() throws Exception {
        JobRequest pending = null;
        for (JobRequest request : JobManager.instance().getAllJobRequestsForTag(JOB_TAG)) {
            if (request.isExact()) pending = request;
        }
        assertNotNull("no immediate check job scheduled", pending);
        JobProxy.Common common = new JobProxy.Common(Robolectric.setupService(PlatformAlarmService.class),
                new JobCat("PlatformAlarmService"), pending.getJobId());
        assertEquals(Job.Result.SUCCESS, common.executeJobRequest(common.getPendingRequest(true, true), null));
        idle(); // the job hands its check to the main thread
        awaitAsyncTasks();
        idle();
    }

    /** The library keeps these in statics, which outlive a test in Robolectric's sandbox. */
    @BeforeClass
    public static void resetStatics() throws Exception {
        TestDatabase.reset();
        setStatic(Utils.class, "updateService", null);
        setStatic(Utils.class, "showAtStart", true);
        setStatic(UpdateService.class, "askForUpdateTask", null);
        setStatic(UpdateService.class, "updateNotificationChannel", null);
        setStatic(CheckUpdatesJob.class, "askForUpdateTask", null);
        setStatic(CheckUpdatesJob.class, "updateNotificationChannel", null);
        setStatic(CheckUpdatesJob.class, "runAtStart", true);
        setStatic(CheckUpdatesJob.class, "broadcastReceiver", null);
        // TrackingApplication.onCreate registers its JobCreator on a new JobManager only when none is left.
        setStatic(JobManager.class, "instance", null);
    }

    @After
    public void tearDown() throws Exception {
        stopServer();
        resetStatics();
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
