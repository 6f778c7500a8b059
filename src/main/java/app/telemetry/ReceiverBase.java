package app.telemetry;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The SDK's broadcast receivers: each received intent goes to the receiver's handleIntent, which
 * reaches the SDK's services through the running SDK's service locator.
 */
public abstract class ReceiverBase extends BroadcastReceiver {
    public ServiceLocator getServiceLocator() {
        return SdkHolder.serviceLocator;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (this instanceof IntentReceiver) {
            ((IntentReceiver) this).handleIntent(context, intent);
        }
    }
}
