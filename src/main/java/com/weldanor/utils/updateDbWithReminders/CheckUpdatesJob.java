/*
 * Runs background checks for database updates through the android-job library. Depending on the
 * result, it opens a critical-update screen, updates quietly or posts a notification with "later"
 * and "now" actions. Each job the creator builds creates the notification channel if needed and
 * reschedules "job_check_update" from the stored frequency. onRunJob then starts an
 * UpdateService.AskForUpdateTask on the main thread, whose callback receives the upgrade state.
 * The channel, the running task and the receiver are static, so every job in the process shares
 * them. onRunJob must set app before the callback or the notification builders use it.
 */
package com.weldanor.utils.updateDbWithReminders;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Icon;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.preference.PreferenceManager;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobRequest;
import com.weldanor.utils.R;
import com.weldanor.utils.Utils;
import com.weldanor.utils.db.UpdateUtils;
import com.weldanor.utils.db.embeded.DataBase;
import com.weldanor.utils.db.embeded.DbFileOperations;
import com.weldanor.utils.db.embeded.UpdateService;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class CheckUpdatesJob extends Job {

    private static final AtomicInteger Db_NOTIFICATION_ID = new AtomicInteger(0);
    /**
     * The channel is created once per process by createNotificationChannel; a non-null value skips
     * creating it again.
     */
    private static NotificationChannel updateNotificationChannel;
    /**
     * Only one ask task is shared by all jobs. A new one starts only when there is none yet or the
     * last one has finished.
     */
    private static UpdateService.AskForUpdateTask askForUpdateTask = null;
    private static String UPDATE_NOTIFICATION_CHANNEL_ID = "UPDATE_NOTIFICATION_CHANNEL_ID";
    /** Static like Utils.showAtStart, so "3" schedules its immediate run once per process. */
    private static boolean runAtStart = true;
    /**
     * The context comes from the creator and is used for preferences, notifications, starting
     * activities and registering the receiver.
     */
    private Context context;
    /**
     * Set in onRunJob and read later by the callback, the notification builders and the broadcast
     * receiver.
     */
    private UpdateUtils.Application app;
    /** Static, so a later job's notification replaces the receiver of an earlier job's. */
    private static BroadcastReceiver broadcastReceiver;

    /**
     * Each construction reschedules the request, so a change to the stored frequency takes effect
     * the next time the library builds a job.
     */
    public CheckUpdatesJob(Context context) {
        this.context = context;
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        createNotificationChannel(context, notificationManager);
        schedulePeriodicJob(context);
    }

    private static void schedulePeriodicJob(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                context.getPackageName(), Context.MODE_PRIVATE);
        String updateFrequency;
        // The stored frequency chooses the schedule: "1" runs every 15 minutes with a 5-minute
        // flex, "2" runs every 3 days with a 5-hour flex, each replacing the earlier request, and
        // "3" runs once right away in each process. Any other value schedules nothing.
        if (sharedPreferences.contains("updateFrequency")) {
            updateFrequency = sharedPreferences.getString("updateFrequency", "1");
        } else {
            updateFrequency = "1";
        }
        JobRequest.Builder jobBuilder;

        switch (updateFrequency) {

            case "1":

                jobBuilder = new JobRequest.Builder("job_check_update");
                jobBuilder.setPeriodic(TimeUnit.MINUTES.toMillis(15), TimeUnit.MINUTES.toMillis(5));
                // Both periodic variants wait for a connected network before running.
                jobBuilder.setRequiredNetworkType(JobRequest.NetworkType.CONNECTED);
                jobBuilder.setUpdateCurrent(true);
                JobRequest request = jobBuilder.build();
                request.schedule();


                break;
            case "2":

                jobBuilder = new JobRequest.Builder("job_check_update");
                jobBuilder.setPeriodic(TimeUnit.DAYS.toMillis(3), TimeUnit.HOURS.toMillis(5));
                jobBuilder.setRequiredNetworkType(JobRequest.NetworkType.CONNECTED);
                jobBuilder.setUpdateCurrent(true);
                jobBuilder.build().schedule();
                break;
            case "3":

                if (runAtStart) {
                    runAtStart = false;
                    runJobImmediately();
                }

                break;

        }

    }

    /**
     * Unlike the periodic requests, this one sets no network requirement and does not ask to
     * replace a pending request with the same tag.
     */
    public static void runJobImmediately() {
        JobRequest.Builder builder =
                new JobRequest.Builder("job_check_update");
        builder.startNow();
        JobRequest request = builder.build();
        request.schedule();
    }

    @NonNull
    @Override
    protected Result onRunJob(@NonNull Params params) {

        // The value is kept in the field because the callback runs later, when the ask task
        // delivers its result.
        app = UpdateUtils.Application.fromContext(context);
        UpdateService.Callback<DbFileOperations.UpgradeState> callback = upgradeState -> {
            Log.d("UPDATE_TYPE", upgradeState.name());
            boolean show = false;
            // CRITICAL has no break and falls through to TO_UPDATE. If the critical branch ran,
            // show stays true; otherwise it depends only on the update interval. Any other state
            // leaves show false.
            switch (upgradeState) {
                case CRITICAL:
                    if (app != null && app.allowCriticalUpdate()) {

                        Intent startIntent = CriticalUpdateActivity.getStartIntent(context);
                        context.startActivity(startIntent);
                        show = true;

                    }
                case TO_UPDATE:

                    // The |= keeps a true value set by the critical branch even when the interval
                    // has not yet passed.
                    show |= Utils.isUpdateIntervalPassed(context);

                    break;


            }
            if (show) {

                // In quiet mode no notification is posted. ASK_FOR_UPDATE is cleared, the update
                // runs at once, and its completion refreshes the shared DataBase instance.
                if (app.isQuietUpdate()) {
                    SharedPreferences.Editor editor =
                            PreferenceManager.getDefaultSharedPreferences(context).edit();

                    editor.putBoolean("ASK_FOR_UPDATE", false);
                    editor.apply();

                    new UpdateService.DoUpdateTask(context, updateResult -> {
                        DataBase.getInstance(context).refreshInstance();
                        DataBase.getInstance(context);
                    }).execute();

                } else {
                    Notification notification;
                    // Notification.Builder with a channel id needs Android O, so older versions
                    // build the notification through NotificationCompat instead.
                    if (Utils.isAndroidVersionOrHigher(Build.VERSION_CODES.O)) {
                        notification = buildUpdateNotification();
                    } else {
                        notification = buildUpdateCompatNotification();
                    }

                    NotificationManager notificationManager =
                            (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

                    // The static channel check means this call creates the channel at most once
                    // per process.
                    createNotificationChannel(context, notificationManager);
                    if (notificationManager != null) {
                        // The fixed id makes each new update notification replace the
                        // previous one instead of adding another.
                        notificationManager.notify(UpdateService.UPDATE_NOTIFICATION_ID, notification);
                    }

                }
            }
        };

        // AsyncTask.execute must be called on the main thread, which is why it is posted to the
        // main looper. While an earlier task is pending or running, no second task is started.
        if ((askForUpdateTask == null || askForUpdateTask.getStatus() == AsyncTask.Status.FINISHED)) {
            askForUpdateTask = new UpdateService.AskForUpdateTask(context, callback);
            new Handler(context.getMainLooper()).post(() -> askForUpdateTask.execute());
        }
        // For a task still running from an earlier job, this swaps in the newest callback, so the
        // result is handled with this job's context and app.
        if (askForUpdateTask != null) {
            askForUpdateTask.setCallback(callback);
        }
        // The job reports success at once; the check itself finishes asynchronously after the job
        // has returned.
        return Result.SUCCESS;
    }


    private static void createNotificationChannel(Context context,
                                                  NotificationManager notificationManager) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (updateNotificationChannel == null) {
                CharSequence name = context.getString(R.string.dbUpdate);
                String description = context.getString(R.string.updateDbDescr);
                // The channel uses default importance with lights and vibration turned off, so the
                // update notice stays unobtrusive.
                int importance = NotificationManager.IMPORTANCE_DEFAULT;
                updateNotificationChannel = new NotificationChannel(UPDATE_NOTIFICATION_CHANNEL_ID,
                        name,
                        importance);
                updateNotificationChannel.setDescription(description);
                updateNotificationChannel.enableLights(false);
                updateNotificationChannel.enableVibration(false);

                notificationManager.createNotificationChannel(updateNotificationChannel);
            }
        }
    }

    /**
     * Before Android O there are no channel settings, so this compat builder sets PRIORITY_DEFAULT
     * itself. Otherwise it fills the same title, text and icons as the platform builder.
     */
    private static NotificationCompat.Builder createNotyficationCompatBase(Context context, String channelId) {
        final int DB_UPDATE_ICON = R.drawable.update_icon;
        final int APP_ICON = R.drawable.ic_launcher;
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId);
        builder.setContentTitle(context.getString(R.string.app_name) +
                context.getString(R.string.updateIsReady));
        String content = context.getString(R.string.updateReadyToDownload);
        builder.setContentText(content);

        builder.setSmallIcon(DB_UPDATE_ICON);
        builder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
        builder.setCategory(Notification.CATEGORY_PROGRESS);
        builder.setAutoCancel(true);
        builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), APP_ICON));

        return builder;
    }

    /**
     * The Notification.Builder(Context, String) constructor exists only from Android O, so only
     * buildUpdateNotification calls this method, behind the version check.
     */
    private static Notification.Builder createNotyficationBase(Context context, String channelId) {
        final int DB_UPDATE_ICON = R.drawable.update_icon;
        final int APP_ICON = R.drawable.ic_launcher;
        Notification.Builder builder = new Notification.Builder(context, channelId);
        builder.setContentTitle(context.getString(R.string.app_name) +
                context.getString(R.string.updateIsReady));
        String content = context.getString(R.string.updateReadyToDownload);
        builder.setContentText(content);

        builder.setSmallIcon(DB_UPDATE_ICON);

        builder.setCategory(Notification.CATEGORY_PROGRESS);
        builder.setAutoCancel(true);
        builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), APP_ICON));

        return builder;
    }


    /**
     * The action strings add app.name() to fixed prefixes; for an Application named A they are
     * "KEY_NOWA" and "KEY_LATERA". Request codes 1 and 2 keep the two pending intents apart, and
     * FLAG_UPDATE_CURRENT updates an existing one instead of creating another.
     */
    private Notification buildUpdateNotification() {

        Notification.Builder builder = createNotyficationBase(context, UPDATE_NOTIFICATION_CHANNEL_ID);
        String actionOnYes = String.format("%s%s", "KEY_NOW", app.name());
        String actionOnNo = String.format("%s%s", "KEY_LATER", app.name());
        Intent actionNowIntent = new Intent(actionOnYes);
        PendingIntent actionOnYesIntent = PendingIntent.getBroadcast(context, 1,
                actionNowIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        Intent actionLaterIntent = new Intent(actionOnNo);
        PendingIntent actionOnNoIntent = PendingIntent.getBroadcast(context, 2,
                actionLaterIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // The receiver is registered on the context before the notification is posted, so it
        // catches taps only while it stays registered.
        createReceiverForNowAndLaterIntent(actionOnYes, actionOnNo);

        Notification.Action actionLater =
                new Notification.Action.Builder(Icon.createWithResource("", R.drawable.ic_close),
                        context.getString(R.string.updateLater), actionOnNoIntent)
                        .build();
        builder.addAction(actionLater);

        Notification.Action actionNow =
                new Notification.Action.Builder(Icon.createWithResource("", R.drawable.ic_do_update),
                        context.getString(R.string.updateNow), actionOnYesIntent)
                        .build();
        builder.addAction(actionNow);
        // Tapping the notification body sends the same "now" broadcast as the update-now action.
        builder.setContentIntent(actionOnYesIntent);
        // This category replaces the CATEGORY_PROGRESS set by the base builder.
        builder.setCategory(Notification.CATEGORY_MESSAGE);
        return builder.build();
    }

    /**
     * Registers a receiver on the job's context, in place of an earlier job's, that hides the
     * notification for "later". For "now", it opens the update screen only if the receiving
     * context resolves to the same application as this job.
     */
    private void createReceiverForNowAndLaterIntent(final String actionOnYes, final String actionOnNo) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(actionOnNo);
        intentFilter.addAction(actionOnYes);

        // Only one receiver is kept: the earlier one is unregistered before the static field takes
        // the new one.
        if (broadcastReceiver != null) {
            context.unregisterReceiver(broadcastReceiver);
        }
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (actionOnNo.equals(intent.getAction())) {
                    UpdateActivity.hideNotyfication(context);
                } else if (actionOnYes.equals(intent.getAction())) {
                    UpdateUtils.Application application =
                            UpdateUtils.Application.fromContext(context);
                    if (application == app) {
                        context.startActivity(UpdateActivity.getStartIntent(context));
                    }
                }
            }
        };
        context.registerReceiver(broadcastReceiver, intentFilter);
    }

    /**
     * The compat version for systems before Android O uses the same action strings, request codes
     * and receiver as buildUpdateNotification.
     */
    private Notification buildUpdateCompatNotification() {

        NotificationCompat.Builder builder = createNotyficationCompatBase(context, UPDATE_NOTIFICATION_CHANNEL_ID);
        String actionOnYes = String.format("%s%s", "KEY_NOW", app.name());
        String actionOnNo = String.format("%s%s", "KEY_LATER", app.name());
        Intent actionNowIntent = new Intent(actionOnYes);
        PendingIntent actionOnYesIntent = PendingIntent.getBroadcast(context, 1,
                actionNowIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        Intent actionLaterIntent = new Intent(actionOnNo);
        PendingIntent actionOnNoIntent = PendingIntent.getBroadcast(context, 2,
                actionLaterIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        createReceiverForNowAndLaterIntent(actionOnYes, actionOnNo);

        NotificationCompat.Action actionLater =
                new NotificationCompat.Action.Builder(R.drawable.ic_close,
                        context.getString(R.string.updateLater), actionOnNoIntent)
                        .build();
        builder.addAction(actionLater);

        NotificationCompat.Action actionNow =
                new NotificationCompat.Action.Builder(R.drawable.ic_do_update,
                        context.getString(R.string.updateNow), actionOnYesIntent)
                        .build();
        builder.addAction(actionNow);
        builder.setContentIntent(actionOnYesIntent);
        builder.setCategory(NotificationCompat.CATEGORY_MESSAGE);
        return builder.build();
    }


}
