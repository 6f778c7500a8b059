package app.telemetry;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * A broadcast receiver of the SDK: the actions it is registered for and what it does with one.
 */
public interface IntentReceiver {
    IntentFilter getIntentFilter();

    void handleIntent(Context context, Intent intent);
}
