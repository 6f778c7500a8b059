/*
 * Builds a new BroadcastReceiver for the given ReceiverType on every call; nothing is cached, so
 * each call gives a distinct instance.
 */
package app.telemetry;

import android.content.BroadcastReceiver;

public final class ReceiverFactory {
    public final BroadcastReceiver createReceiver(ReceiverType receiverType) {
        switch (receiverType) {
            case BATTERY_STATE:
                return new BatteryLevelReceiver();
            case DEVICE_SHUTDOWN:
                return new ShutdownReceiver();
            case POWER_STATE:
                return new PowerStateReceiver();
            case SCREEN_STATE:
                return new ScreenStateReceiver();
            case RADIO_STATE:
                return new RadioStateReceiver();
            case WIFI_SCAN:
                return new WifiScanReceiver2(System.currentTimeMillis());
            // Reached only by a constant not listed above; a null receiverType throws
            // NullPointerException at the switch instead.
            default:
                throw new kotlin.NoWhenBranchMatchedException();
        }
    }
}
