package app.telemetry;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.cyleren.sdk.data.task.ExecutingJobService;
import com.cyleren.sdk.data.task.TaskSdkService;

/**
 * Turns alarm broadcasts into a request to reschedule the SDK's tasks.
 */
public final class AlarmPipelineReceiver extends ReceiverBase implements IntentReceiver {
    @Override
    public final IntentFilter getIntentFilter() {
        IntentFilter intentFilter = new IntentFilter();
        // Only the plain alarm action is registered here. The long-running action is still
        // accepted when an intent is delivered explicitly.
        intentFilter.addAction("com.cyleren.sdk.data.receiver.ALARM_PIPELINE");
        return intentFilter;
    }

    @Override
    public final void handleIntent(Context context, Intent intent) {
        intent.getAction();
        String action = intent.getAction();
        if (action != null) {
            int hashCode = action.hashCode();
            // The hash check only narrows the choice. The equals call decides, because different
            // strings can share a hash.
            if (hashCode != -668556555
                    ? hashCode == 525290350 && action.equals("com.cyleren.sdk.data.receiver.ALARM_PIPELINE")
                    : action.equals("com.cyleren.sdk.data.receiver.LONG_RUNNING_ALARM_PIPELINE")) {
                ServiceLocator taskHost = SdkHolder.serviceLocator;
                taskHost.getTaskScheduler().getClass();
                Bundle bundle = new Bundle();
                BundleExtras.putCommand(bundle, TaskCommand.Type.RESCHEDULE_TASKS);
                // The application context is set before the scheduling service starts, because
                // that service runs under it.
                taskHost.setApplication((Application) context.getApplicationContext());
                // JobScheduler is used where the device supports it. Otherwise a plain service is
                // started.
                if (taskHost.getDeviceInfo().supportsJobScheduler()) {
                    ExecutingJobService.Companion.start(context, bundle);
                } else {
                    context.startService(TaskSdkService.Companion.createIntent(context, bundle));
                }
                return;
            }
        }
        intent.getAction();
    }
}
