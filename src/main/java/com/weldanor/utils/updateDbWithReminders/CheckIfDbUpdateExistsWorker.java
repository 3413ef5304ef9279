/*
 * A WorkManager worker whose doWork does nothing and reports success each time, so any request
 * that runs it completes at once.
 */
package com.weldanor.utils.updateDbWithReminders;

import android.content.Context;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

public class CheckIfDbUpdateExistsWorker extends Worker {

    public CheckIfDbUpdateExistsWorker(Context context, WorkerParameters params) {
        super(context, params);
    }


    @Override
    public Result doWork() {


        return Result.success();
    }
}
