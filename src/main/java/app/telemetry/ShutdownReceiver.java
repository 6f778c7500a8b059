package app.telemetry;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Hears the device shutting down and fires the DEVICE_SHUTDOWN trigger's source.
 */
public final class ShutdownReceiver extends ReceiverBase implements IntentReceiver {
    @Override
    public IntentFilter getIntentFilter() {
        return new IntentFilter(Intent.ACTION_SHUTDOWN);
    }

    @Override
    public void handleIntent(Context context, Intent intent) {
        if (Intent.ACTION_SHUTDOWN.equals(intent.getAction())) {
            getServiceLocator().shutdownTrigger().notifyTriggered();
        }
    }
}
