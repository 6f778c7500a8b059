package com.cyleren.sdk.data.task

import android.app.job.JobInfo
import android.app.job.JobParameters
import android.app.job.JobScheduler
import android.app.job.JobService
import android.content.ComponentName
import android.content.Context
import android.os.Bundle

/**
 * The SDK service's work as a job: the system runs it at once and it carries out the command in
 * its extras as TaskSdkService does.
 */
class ExecutingJobService : JobService() {
    override fun onStartJob(params: JobParameters): Boolean {
        TaskSdkService.run(params.transientExtras)
        return false
    }

    override fun onStopJob(params: JobParameters): Boolean = false

    companion object {
        const val JOB_ID = 1122115567

        @JvmStatic
        fun start(context: Context, extras: Bundle) {
            val scheduler = context.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler
            val job = JobInfo.Builder(JOB_ID, ComponentName(context, ExecutingJobService::class.java))
                .setOverrideDeadline(0L)
                .setTransientExtras(extras)
                .build()
            scheduler.schedule(job)
        }
    }
}
