/*
 * Maps the android-job tag "job_check_update" to a new CheckUpdatesJob built on the creator's
 * context. Any other tag returns null, which leaves it for another registered creator.
 */
package com.weldanor.utils.updateDbWithReminders;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobCreator;

public class CheckUpdatesJobCreator implements JobCreator {

    private Context context;

    public CheckUpdatesJobCreator(Context context) {
        this.context = context;
    }

    @Nullable
    @Override
    public Job create(@NonNull String tag) {
        if ("job_check_update".equals(tag)) {
            return new CheckUpdatesJob(context);
        } else {
            return null;
        }
    }
}
