/*
 * Checks a server for a newer version of the local database when the service is started, and
 * either announces it in a notification or, for quiet updates, installs it at once. A start runs
 * checkForUpdate, which runs a shared AskForUpdateTask at most once per 10 minutes. Its result
 * reaches a callback that may open CriticalUpdateActivity, post a notification with now and later
 * actions, or run DoUpdateTask. The background tasks extend UpdateTask, which holds its context
 * weakly and shows progress through displayNotifyProgress under one notification id. It also
 * passes each result to a Callback and then to the static OnUpdateListener.
 */
package com.weldanor.utils.db.embeded;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.preference.PreferenceManager;

import com.weldanor.utils.R;
import com.weldanor.utils.Utils;
import com.weldanor.utils.db.UpdateUtils;
import com.weldanor.utils.db.embeded.DbFileOperations.UpdateData;
import com.weldanor.utils.db.embeded.DbFileOperations.UpgradeState;
import com.weldanor.utils.updateDbWithReminders.CriticalUpdateActivity;
import com.weldanor.utils.updateDbWithReminders.UpdateActivity;

import java.lang.ref.WeakReference;

import org.apache.commons.lang3.ArrayUtils;

/**
 * Service checking for DB update & executing it
 */
public class UpdateService extends Service {

    public static final String FIRST_UPDATE = "FIRST_UPDATE";
    public static String UPDATE_FINISHED = "UPDATE_FINISHED";

    /**
     * Written on each start as true and false, in the preferences file named after the package,
     * before the 10-minute check, so they are set even when no query follows.
     */
    public static final String UPDATE_FROM_NOTIFICATION = "UPDATE_FROM_NOTIFICATION";
    public static final String UPDATE_FROM_APP = "UPDATE_FROM_APP";

    public static final String SHOULD_SHOW_ADMOB = "SHOULD_SHOW_ADMOB";

    /**
     * The update offer and the progress display share this id, so posting progress replaces the
     * offer in the shade.
     */
    public static final int UPDATE_NOTIFICATION_ID = 1234;

    private static String UPDATE_NOTIFICATION_CHANNEL_ID = "UPDATE_NOTIFICATION_CHANNEL_ID";

    /**
     * 600,000 ms, the least gap between two server queries.
     */
    public static final long _10_MIN = 10 * 60 * 1000;
    public static final long _3_DAYS = 3 * 24 * 60 * 60 * 1000;

    public static final String LAST_CHECK_TIME = "LAST_CHECK_TIME";
    /**
     * Static, so it outlives one service instance: a start while a query runs starts no second
     * query and only swaps in its own callback.
     */
    private static AskForUpdateTask askForUpdateTask;

    private static final String KEY_NOW = "KEY_NOW";
    private static final String KEY_LATER = "KEY_LATER";

    private BroadcastReceiver broadcastReceiver;
    /**
     * Cached per process, so the channel is built and registered with the system at most once.
     */
    private static NotificationChannel updateNotificationChannel;

    private static OnUpdateListener onUpdateListener;

    private UpdateUtils.Application app;

    public static Intent getStartIntent(Context context) {
        return new Intent(context, UpdateService.class);
    }

    /**
     * Gives the title, text, icons, low priority and progress category shared by the offer and
     * progress notifications; callers override text and category.
     */
    private static NotificationCompat.Builder createNotyficationBase(Context context, String channelId) {
        final int smallIcon = R.drawable.update_icon;
        final int largeIcon = R.drawable.ic_launcher;
        NotificationCompat.Builder dbUpdateNotification =
                new NotificationCompat.Builder(context, channelId);
        dbUpdateNotification.setContentTitle(context.getString(R.string.app_name)
                .concat(context.getString(R.string.updateIsReady)));
        dbUpdateNotification.setContentText(context.getString(R.string.updateReadyToDownload));
        dbUpdateNotification.setSmallIcon(smallIcon);
        dbUpdateNotification.setPriority(NotificationCompat.PRIORITY_LOW);
        dbUpdateNotification.setCategory(NotificationCompat.CATEGORY_PROGRESS);
        dbUpdateNotification.setLargeIcon(BitmapFactory.decodeResource(context.getResources(),
                largeIcon));
        return dbUpdateNotification;
    }

    /**
     * Does nothing for quiet updates, so a quiet DoUpdateTask runs without any notification. For
     * progress 42 the bar shows 42 of 100 and the info reads "42 %".
     */
    private static void displayNotifyProgress(Context context, String msg, int progress) {
        if (UpdateUtils.Application.fromContext(context).isQuietUpdate())
            return;
        NotificationManager notificationManager = (NotificationManager)context
                .getSystemService(NOTIFICATION_SERVICE);
        createNotificationChannel(context, notificationManager);
        NotificationCompat.Builder dbUpdateNotification = createNotyficationBase(context,
                UPDATE_NOTIFICATION_CHANNEL_ID);
        dbUpdateNotification.setProgress(100, progress, false);
        dbUpdateNotification.setContentText(msg);
        dbUpdateNotification.setContentInfo(String.format(Utils.PL, "%d %%", progress));
        dbUpdateNotification.setAutoCancel(true);

        // Tapping the progress notification sends this broadcast once. Its action differs from the
        // update-later intent, so both can use request code 2 without one PendingIntent replacing
        // the other.
        Intent closeIntent = new Intent("KEY_CLOSE");
        PendingIntent closePendingIntent = PendingIntent.getBroadcast(
                context, 2, closeIntent, PendingIntent.FLAG_ONE_SHOT);
        dbUpdateNotification.setContentIntent(closePendingIntent);

        // -1 marks a finished run: the bar and the percentage are removed and only the message
        // stays.
        if(progress == -1) {
            dbUpdateNotification.setProgress(0, 0, false);
            dbUpdateNotification.setContentInfo(null);
        }

        if (notificationManager != null)
            notificationManager.notify(UPDATE_NOTIFICATION_ID, dbUpdateNotification.build());
    }

    public static void setOnUpdateListener(OnUpdateListener onUpdateListener) {
        UpdateService.onUpdateListener = onUpdateListener;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent comes when the system restarts the sticky service; such a restart runs no
        // check and asks not to be restarted again.
        if (intent == null)
            return START_NOT_STICKY;
        // Read on each start, because the update callback and buildUpdateNotification depend on
        // it.
        app = UpdateUtils.Application.fromContext(this);
        checkForUpdate();

        return START_STICKY;
    }

    private void checkForUpdate() {
        final SharedPreferences settings = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        long lastCheckTime = settings.getLong(LAST_CHECK_TIME, 0);

        SharedPreferences.Editor editor = settings.edit();
        final long currentTime = System.currentTimeMillis();
        // The time is stored only when a query will follow, so repeated starts cannot keep pushing
        // the window forward.
        if (currentTime - lastCheckTime >= _10_MIN)
            editor.putLong(LAST_CHECK_TIME, currentTime);
        editor.putBoolean(UPDATE_FROM_NOTIFICATION, true);
        editor.putBoolean(UPDATE_FROM_APP, false);
        editor.apply();

        // Only a start that queries the server stores its time, so starts less than 10 minutes
        // (600,000 ms) after the last query are skipped without moving the window forward.
        if (currentTime - lastCheckTime < _10_MIN)
            return;

        // Runs on the main thread when AskForUpdateTask finishes. UP_TO_DATE and any other result
        // not listed leave shouldCreateNotification false, so nothing is shown.
        Callback<UpgradeState> askForUpdateCallback = result -> {
            Log.d("UPDATE_TYPE", result.name());

            boolean shouldCreateNotification = false;
            switch (result) {
                // When critical updates are not allowed, or app is null, there is no break and
                // control falls into TO_UPDATE, so the update is then treated as an ordinary one.
                case CRITICAL:
                    if (app != null && app.allowCriticalUpdate()) {
                        UpdateService.this.startActivity(
                                CriticalUpdateActivity.getStartIntent(UpdateService.this));
                        // a critical update is always announced
                        shouldCreateNotification = true;
                        shouldCreateNotification |= Utils.isUpdateIntervalPassed(UpdateService.this);
                        break;
                    }
                case TO_UPDATE:
                    shouldCreateNotification |= Utils.isUpdateIntervalPassed(UpdateService.this);
                    break;
            }
            if (!shouldCreateNotification)
                return;
            // Quiet mode stores ASK_FOR_UPDATE as false and installs at once instead of asking;
            // after the upgrade the DataBase singleton is refreshed and fetched again.
            if (app.isQuietUpdate()) {
                SharedPreferences.Editor preferencesEditor = PreferenceManager
                        .getDefaultSharedPreferences(UpdateService.this).edit();
                preferencesEditor.putBoolean("ASK_FOR_UPDATE", false);
                preferencesEditor.apply();
                new DoUpdateTask(UpdateService.this, updateResult -> {
                    DataBase.getInstance(UpdateService.this).refreshInstance();
                    DataBase.getInstance(UpdateService.this);
                }).execute();
                return;
            }
            Notification notification = buildUpdateNotification();
            NotificationManager notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
            createNotificationChannel(UpdateService.this, notificationManager);
            if (notificationManager != null)
                notificationManager.notify(UPDATE_NOTIFICATION_ID, notification);
        };
        // A new task is made only when none exists or the last one has finished; a running query
        // is reused.
        if (askForUpdateTask == null ||
                askForUpdateTask.getStatus() == AsyncTask.Status.FINISHED) {
            askForUpdateTask = new AskForUpdateTask(UpdateService.this,
                    askForUpdateCallback);
            askForUpdateTask.execute();
        }
        if (askForUpdateTask != null)
            askForUpdateTask.setCallback(askForUpdateCallback);
    }

    /**
     * Needed from Android O, where a notification without a registered channel is not shown;
     * lights, vibration and sound are off so progress updates stay silent.
     */
    @TargetApi(Build.VERSION_CODES.O)
    private static void createNotificationChannel(Context context, NotificationManager notificationManager) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Create a notification channel
            if (updateNotificationChannel == null) {
                updateNotificationChannel = new NotificationChannel(
                        UPDATE_NOTIFICATION_CHANNEL_ID,
                        context.getString(R.string.dbUpdate),
                        NotificationManager.IMPORTANCE_DEFAULT);
                updateNotificationChannel.setDescription(context.getString(R.string.updateDbDescr));
                updateNotificationChannel.enableLights(false);
                updateNotificationChannel.enableVibration(false);
                updateNotificationChannel.setSound(null, null);
                notificationManager.createNotificationChannel(updateNotificationChannel);
            }
        }
    }

    /**
     * Registers a fresh receiver each time it is called; the receiver lives only as long as this
     * service, and onDestroy removes it.
     */
    private Notification buildUpdateNotification() {
        NotificationCompat.Builder dbUpdateNotification = createNotyficationBase(this,
                UPDATE_NOTIFICATION_CHANNEL_ID);

        // The action strings are KEY_NOW or KEY_LATER followed by the application's name, so
        // variants installed side by side each get their own broadcasts.
        final String keyNowWithAppName = String.format("%s%s", KEY_NOW, app.name());
        final String keyLaterWithAppName = String.format("%s%s", KEY_LATER, app.name());
        PendingIntent updateNowPendingIntent = PendingIntent.getBroadcast(
                this, 1, new Intent(keyNowWithAppName),
                PendingIntent.FLAG_UPDATE_CURRENT);
        PendingIntent updateLaterPendingIntent = PendingIntent.getBroadcast(
                this, 2, new Intent(keyLaterWithAppName),
                PendingIntent.FLAG_UPDATE_CURRENT);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(keyLaterWithAppName);
        intentFilter.addAction(keyNowWithAppName);
        // The previous notification's receiver is replaced, so one tap starts one screen.
        if (broadcastReceiver != null) {
            unregisterReceiver(broadcastReceiver);
        }
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (keyLaterWithAppName.equals(intent.getAction())) {
                    UpdateActivity.hideNotyfication(context);
                } else if (keyNowWithAppName.equals(intent.getAction())) {
                    // Starts the update screen only if the tapping context maps to the same
                    // application that built the notification.
                    if (UpdateUtils.Application.fromContext(context) == app)
                        UpdateService.this.startActivity(
                                UpdateActivity.getStartIntent(UpdateService.this));
                }
            }
        };
        registerReceiver(broadcastReceiver, intentFilter);

        NotificationCompat.Action updateLaterNotificationAction =
                new NotificationCompat.Action.Builder(R.drawable.ic_close,
                        getString(R.string.updateLater),
                        updateLaterPendingIntent).build();
        dbUpdateNotification.addAction(updateLaterNotificationAction);
        NotificationCompat.Action updateDBNotificationAction =
                new NotificationCompat.Action.Builder(R.drawable.ic_do_update,
                        getString(R.string.updateNow),
                        updateNowPendingIntent).build();
        dbUpdateNotification.addAction(updateDBNotificationAction);
        // A tap on the notification body acts like the update-now action.
        dbUpdateNotification.setContentIntent(updateNowPendingIntent);
        dbUpdateNotification.setCategory(NotificationCompat.CATEGORY_MESSAGE);

        return dbUpdateNotification.build();
    }

    /**
     * unregisterReceiver throws IllegalArgumentException for a receiver that is not registered; it
     * is caught, so a destroy with no notification ever built still completes.
     */
    @Override
    public void onDestroy() {
        try{
            this.unregisterReceiver(broadcastReceiver);
        }catch(IllegalArgumentException e){
            Log.d("UPDATE RECEIVER", "Receiver not registered");
        }
        super.onDestroy();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Downloads and applies the update. upgrade reports progress through callback, which becomes
     * publishProgress and then the progress notification in UpdateTask.onProgressUpdate.
     */
    @Deprecated
    public static class DoUpdateTask extends UpdateTask<UpgradeState>
            implements Callback<Integer> {

        public DoUpdateTask(Context context, Callback<UpgradeState> callback) {
            super(context, callback);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shows 0% before the download starts, when the context is still reachable.
            if(weakContext.get() != null) {
                UpdateService.displayNotifyProgress(weakContext.get(),
                    weakContext.get().getString(R.string.gettingData), 0);
            }
        }

        @Override
        protected UpgradeState doInBackground(Void... args) {
            DataBase instance = DataBase.getInstance(weakContext.get());
            // The server is asked for data relative to the installed database version.
            UpdateData updateData = app.getUpdateServerData(instance.getVersion());
            return instance.upgrade(weakContext.get(), updateData, this);
        }

        @Override
        public void onPostExecute(UpgradeState result) {
            // The screen or service that started the update is gone: only the callback hears the
            // result.
            if (weakContext.get() == null) {
                super.onPostExecute(result);
                return;
            }
            // TO_UPDATE is shown with the success text and UP_TO_DATE with a toast; every other
            // state gets the failure text with the bar removed.
            if(result == UpgradeState.TO_UPDATE) {
                UpdateService.displayNotifyProgress(
                    weakContext.get(),
                    weakContext.get().getString(R.string.resultDataExecuteSucceed), -1);
                DB.images.clear();
            } else if (result == UpgradeState.UP_TO_DATE) {
                UpdateActivity.hideNotyfication(weakContext.get());
                Toast.makeText(weakContext.get(),
                    weakContext.get().getString(R.string.databaseActual),
                        Toast.LENGTH_SHORT).show();
            } else {
                UpdateService.displayNotifyProgress(
                    weakContext.get(),
                    weakContext.get().getString(R.string.resultDataExecuteFailed), -1);
            }

            // Runs the callback and listener before the finish flags are stored.
            super.onPostExecute(result);

            // UPDATE_FINISHED and SHOULD_SHOW_ADMOB go to the default preferences, not the
            // package-named file that checkForUpdate writes.
            SharedPreferences.Editor preferencesEditor =
                    PreferenceManager.getDefaultSharedPreferences(weakContext.get()).edit();
            preferencesEditor.putBoolean(UpdateService.UPDATE_FINISHED, true);
            preferencesEditor.putBoolean(UpdateService.SHOULD_SHOW_ADMOB,
                    DB.getInstance(weakContext.get()).shouldShowAdMob(weakContext.get()));
            preferencesEditor.apply();
        }

        @Override
        public void callback(Integer progress) {
            publishProgress(progress);
        }
    }

    /**
     * Adds an optional progress listener on top of the notification progress of DoUpdateTask.
     */
    public static class DoUpdateTask2 extends DoUpdateTask {

        public Callback<Integer> progressListener = null;

        public DoUpdateTask2(Context context, Callback<UpgradeState>callback) {
            super(context, callback);
        }

        public void setProgressListener(Callback<Integer>progressListener) {
            this.progressListener = progressListener;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            // Only calls carrying exactly one value are forwarded; the notification was already
            // updated by super.
            if (progressListener != null && values.length == 1) {
                progressListener.callback(values[0]);
            }
        }
    }

    /**
     * Only asks whether an update exists and changes nothing locally.
     */
    public static class AskForUpdateTask extends UpdateTask<UpgradeState> {
        public AskForUpdateTask(Context context,
                Callback<UpgradeState> callback) {
            super(context, callback);
        }

        @Override
        public UpgradeState doInBackground(Void... args) {
            DataBase dataBase = DataBase.getInstance(weakContext.get());
            // A missing database or missing server data both count as UP_TO_DATE, so no
            // notification follows.
            if(dataBase == null)
                return UpgradeState.UP_TO_DATE;
            UpdateData updateData = app.getUpdateServerData(dataBase.getVersion());
            return updateData == null ? UpgradeState.UP_TO_DATE :
                    dataBase.updateExists(weakContext.get(), updateData.getCheck());
        }
    }

    /**
     * Holds the context weakly so a running task does not keep a finished screen or service alive;
     * app is fixed when the task is created.
     */
    private static abstract class UpdateTask<RESULT>
            extends AsyncTask<Void, Integer, RESULT> {
        protected WeakReference<Context> weakContext;
        protected Callback<RESULT> callback;
        protected UpdateUtils.Application app;
        public UpdateTask(Context context, Callback<RESULT> callback) {
            weakContext = new WeakReference<>(context);
            this.callback = callback;
            this.app = UpdateUtils.Application.fromContext(context);
        }

        @Override
        public void onPostExecute(RESULT result) {
            // The listener is told only when a callback is set, and always after it.
            if (callback != null) {
                callback.callback(result);
                if (onUpdateListener != null) {
                    // For WEZ_DAWKE the Runnable returned by onUpdate is run; for other
                    // applications only onUpdate itself is called.
                    if (UpdateUtils.Application.fromContext(weakContext.get())
                            == UpdateUtils.Application.WEZ_DAWKE)
                        onUpdateListener.onUpdate().run();
                    else
                        onUpdateListener.onUpdate();
                }
            }
        }

        public void setCallback(Callback<RESULT> callback) {
            this.callback = callback;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            // ArrayUtils.getLength returns 0 for a null array, so null and empty varargs are both
            // skipped, as is progress after the starting screen or service is gone.
            if ((ArrayUtils.getLength(values) > 0) && weakContext.get() != null) {
                UpdateService.displayNotifyProgress(weakContext.get(),
                        weakContext.get().getString(R.string.updatingInProgress),
                        values[0]);
            }
        }
    }

    /**
     * Receives one result or progress value on the main thread.
     */
    public interface Callback<T> {
        void callback(T param);
    }

    /**
     * Static hook told after every finished task that has a callback.
     */
    public interface OnUpdateListener {
        Runnable onUpdate();
    }
}
