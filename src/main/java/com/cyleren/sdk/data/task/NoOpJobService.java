package com.cyleren.sdk.data.task;

import android.app.job.JobParameters;
import android.app.job.JobService;

/**
 * The job the SDK schedules to be woken at a task's time: starting the process is its whole work,
 * so it ends at once.
 */
public final class NoOpJobService extends JobService {
    @Override
    public boolean onStartJob(JobParameters params) {
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }
}
