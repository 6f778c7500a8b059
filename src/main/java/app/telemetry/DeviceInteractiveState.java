package app.telemetry;

import android.annotation.SuppressLint;
import android.app.KeyguardManager;
import android.os.PowerManager;

/**
 * Reports whether the screen is interactive and whether the keyguard is locked. Each returns null
 * when its system service is absent.
 */
public final class DeviceInteractiveState implements DeviceStateSource {
    public PowerManager powerManager;
    public KeyguardManager keyguardManager;
    public ConnectivityInfo connectivityInfo;

    public DeviceInteractiveState(PowerManager powerManager, KeyguardManager keyguardManager, ConnectivityInfo connectivityInfo) {
        this.powerManager = powerManager;
        this.keyguardManager = keyguardManager;
        this.connectivityInfo = connectivityInfo;
    }

    @Override
    @SuppressLint({"NewApi"})
    public final Boolean isScreenInteractive() {
        boolean interactive;
        PowerManager powerManager = this.powerManager;
        if (powerManager == null) {
            return null;
        }
        // isInteractive exists from API 20 on. Older releases fall back to isScreenOn.
        if (this.connectivityInfo.sdkInt >= 20) {
            interactive = powerManager.isInteractive();
        } else {
            interactive = powerManager.isScreenOn();
        }
        return Boolean.valueOf(interactive);
    }

    @Override
    @SuppressLint({"NewApi"})
    public final Boolean isDeviceLocked() {
        KeyguardManager keyguardManager = this.keyguardManager;
        if (keyguardManager == null) {
            return null;
        }
        return Boolean.valueOf(keyguardManager.isKeyguardLocked());
    }
}
