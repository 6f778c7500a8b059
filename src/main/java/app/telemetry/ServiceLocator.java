package app.telemetry;

import android.content.Context;

/**
 * The running SDK's services that its receivers and commands reach: the application context and
 * the trigger sources, each made once.
 */
public class ServiceLocator {
    public final Context context;
    private BatteryStateTrigger batteryTrigger;

    public ServiceLocator(Context context) {
        this.context = context.getApplicationContext();
    }

    public Context getContext() {
        return context;
    }

    public synchronized BatteryStateTrigger batteryTrigger() {
        if (batteryTrigger == null) {
            batteryTrigger = new BatteryStateTrigger(context);
        }
        return batteryTrigger;
    }
}
