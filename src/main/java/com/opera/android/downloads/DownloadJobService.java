/*
 * Schedules a single JobScheduler job that, once its network condition is met, asks the download
 * manager to refresh its network state. The job uses one fixed id, so scheduling again replaces
 * the pending job and cancelling removes it.
 */
package com.opera.android.downloads;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;

import unnamed.AppCore;
import unnamed.DownloadManager;

public class DownloadJobService extends JobService {

    private static final int JOB_ID = 1001;

    /**
     * anyNetwork true allows any connection; false waits for an unmetered one.
     */
    public static void scheduleDownloadJob(boolean anyNetwork) {
        // Scheduling with the same JOB_ID replaces any pending job.
        JobScheduler.class.cast(AppCore.getContext().getSystemService(Context.JOB_SCHEDULER_SERVICE)).schedule(new JobInfo.Builder(JOB_ID, new ComponentName(AppCore.getContext(), DownloadJobService.class)).setRequiredNetworkType(anyNetwork ? JobInfo.NETWORK_TYPE_ANY : JobInfo.NETWORK_TYPE_UNMETERED).build());
    }

    public static void cancelDownloadJob() {
        JobScheduler.class.cast(AppCore.getContext().getSystemService(Context.JOB_SCHEDULER_SERVICE)).cancel(JOB_ID);
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        DownloadManager.refreshNetworkState();
        // The refresh runs synchronously, so false tells the scheduler the work is already done.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // false asks the scheduler not to reschedule a stopped job.
        return false;
    }
}
