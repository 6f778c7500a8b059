package com.cyleren.sdk.data.task

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.IBinder
import app.telemetry.BundleExtras
import app.telemetry.ScanTrigger
import app.telemetry.SdkHolder
import app.telemetry.ServiceAction
import app.telemetry.TaskCommand

/**
 * The SDK's service: carries out the command or action in the extras it is started with on the
 * running SDK's task scheduler, then stops.
 */
class TaskSdkService : Service() {
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        run(intent?.extras)
        stopSelf(startId)
        return START_NOT_STICKY
    }

    override fun onBind(intent: Intent?): IBinder? = null

    companion object {
        @JvmStatic
        fun createIntent(context: Context, extras: Bundle): Intent =
            Intent(context, TaskSdkService::class.java).putExtras(extras)

        /**
         * RESCHEDULE_TASKS resets tasks stuck for over an hour and runs the queued ones;
         * STOP_MONITORING stops every stored task. Without a running SDK nothing happens.
         */
        @JvmStatic
        fun run(extras: Bundle?) {
            val scheduler = SdkHolder.serviceLocator?.taskScheduler ?: return
            if (BundleExtras.getCommand(extras) == TaskCommand.Type.RESCHEDULE_TASKS) {
                scheduler.rescheduleStaleTasks(false)
                scheduler.executeSortedTasks(ScanTrigger.SCHEDULE_PRECONFIGURED_TASK_TRIGGER)
            }
            if (BundleExtras.getAction(extras) == ServiceAction.STOP_MONITORING) {
                for (task in scheduler.taskRepository.getAll()) {
                    scheduler.jobDispatcher.remove(task)
                }
            }
        }
    }
}
