/*
 * Exercises the database update service under Robolectric in three ways. An alarm-driven check
 * against the local update server posts the update notification, throttles repeat checks and
 * stops. An update task whose screen has been collected still reports its result. An archive
 * without the database entry is refused. The server, the notification lookup, the waits and the
 * static reset come from UpdateTestSupport. alarmFires drives the alarm path: it fires the
 * scheduled alarm, then builds the service by hand from the intent the alarm sent, because
 * Robolectric only records a started service and does not run it.
 */
package com.weldanor.utils.db.embeded;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;

import com.weldanor.utils.db.embeded.DbFileOperations.UpgradeState;
import com.draralia.drwidget_dawki.MainActivity;
import com.weldanor.utils.R;
import com.weldanor.utils.Utils;
import com.weldanor.utils.updateDbWithReminders.UpdateActivity;
import com.weldanor.utils.updateDbWithReminders.UpdateTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class UpdateServiceTest extends UpdateTestSupport {

    /**
     * Shadow of the app's AlarmManager; the tests read the repeating alarm that
     * Utils.startUpdateService schedules and fire it by hand.
     */
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

    /** Fires the alarm and starts the service with the intent its PendingIntent sends. */
    private void alarmFires() {
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        Intent start = shadowOf(app).getNextStartedService();
        // The alarm's PendingIntent must target UpdateService, otherwise the service built below
        // would not be the one the alarm asks for.
        assertEquals(UpdateService.class.getName(), start.getComponent().getClassName());
        // startCommand(0, 1) runs onStartCommand with flags 0 and start id 1 on the freshly
        // created service.
        Robolectric.buildService(UpdateService.class, start).create().startCommand(0, 1);
    }

    @Test
    public void alarmStartedServiceNotifiesOfANewerVersionAsksAtMostEvery10MinutesAndStops() throws Exception {
        // The installed file gets version V0 while the server offers V1, so the check sees a newer
        // version.
        TestDatabase.make(TestDatabase.path(app), V0);
        serve(V1);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Utils.startUpdateService(activity);
        // Starting the service schedules a repeating alarm every UpdateService._10_MIN.
        assertEquals(UpdateService._10_MIN, alarms.peekNextScheduledAlarm().getIntervalMs());

        alarmFires();
        waitUntil("the update notification", () -> updateNotification() != null);
        Notification notification = updateNotification();
        // Now must start UpdateActivity, and Later must then remove the notification.
        tap(notification, R.string.updateNow);
        assertEquals(UpdateActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        tap(notification, R.string.updateLater);
        assertNull(updateNotification());

        alarmFires();
        // The background work and its main-thread result are drained first, so the null below
        // means no notification was posted, not that one is still pending.
        awaitAsyncTasks();
        idle();
        assertNull("asked the server again within 10 minutes", updateNotification());

        // 11 minutes later
        app.getSharedPreferences(app.getPackageName(), 0).edit()
                .putLong(UpdateService.LAST_CHECK_TIME, System.currentTimeMillis() - 11 * 60 * 1000).commit();
        // With LAST_CHECK_TIME moved 11 minutes back, the 10-minute gap has passed and this alarm
        // checks the server again.
        alarmFires();
        waitUntil("the update notification", () -> updateNotification() != null);

        // Stopping the service must cancel its alarm, leaving none scheduled.
        Utils.stopUpdateService(activity);
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void anUpdateOutlivingItsScreenReportsOnlyToItsCallback() throws Exception {
        List<UpgradeState> results = new ArrayList<>();
        UpdateService.DoUpdateTask2 task = new UpdateService.DoUpdateTask2(app, results::add);
        // weakContext is declared on DoUpdateTask's superclass, so reflection looks it up there.
        Field context = UpdateService.DoUpdateTask.class.getSuperclass().getDeclaredField("weakContext");
        context.setAccessible(true);
        ((WeakReference<?>) context.get(task)).clear(); // the screen was collected
        // With the context cleared, progress must not throw, and the result must still reach the
        // callback exactly once as TO_UPDATE.
        task.onProgressUpdate(50);
        task.onPostExecute(UpgradeState.TO_UPDATE);
        assertEquals(List.of(UpgradeState.TO_UPDATE), results);
    }

    @Test
    public void anArchiveWithoutTheDatabaseEntryIsNotExtracted() throws Exception {
        File dir = new File("target/update-test");
        dir.mkdirs();
        // The archive holds only an entry named other.db, so extractFile finds no database entry
        // and must throw IOException.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(dir, "other.zip")))) {
            zip.putNextEntry(new ZipEntry("other.db"));
            zip.write(1);
        }
        assertThrows(IOException.class, () -> DbFileOperations.extractFile(
                new DbFileOperations.TmpFileData(dir.getPath(), "other.zip"), null));
    }
}
