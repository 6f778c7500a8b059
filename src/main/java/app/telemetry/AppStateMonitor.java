/*
 * Reports power and app-activity facts about one app for telemetry by querying PowerManager,
 * UsageStatsManager and ActivityManager. Each getter returns null when its manager was not
 * supplied or when ConnectivityInfo says the needed platform API is missing, so callers must treat
 * null as unknown rather than false. No state changes after construction, and every call queries
 * the system afresh.
 */
package app.telemetry;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.usage.UsageStatsManager;
import android.os.PowerManager;

import java.util.List;

@SuppressLint( "NewApi")
public final class AppStateMonitor implements NetworkStateSource2 {
    public final ActivityManager activityManager;
    public final String packageName;
    public final PowerManager powerManager;
    public final String processName;
    public final ConnectivityInfo settings;
    public final UsageStatsManager usageStatsManager;

    /**
     * The fourth argument becomes packageName and the fifth processName; packageName feeds the
     * usage-stats and battery-optimization checks, while processName is used only by the
     * foreground check.
     */
    public AppStateMonitor(
            PowerManager powerManager,
            ActivityManager activityManager,
            UsageStatsManager usageStatsManager,
            String str,
            String str2,
            ConnectivityInfo connectivityInfo
    ) {
        this.powerManager = powerManager;
        this.activityManager = activityManager;
        this.usageStatsManager = usageStatsManager;
        this.processName = str2;
        this.packageName = str;
        this.settings = connectivityInfo;
    }

    @Override
    public final Integer getLevel() {
        if (this.usageStatsManager == null || !this.settings.hasStandbyBucketApi()) {
            return null;
        }
        // Returns the raw standby bucket of the calling app; getAppStandbyBucket takes no package
        // argument.
        return Integer.valueOf(this.usageStatsManager.getAppStandbyBucket());
    }

    @Override
    public final Boolean isCellular() {
        if (this.powerManager == null || !this.settings.hasLollipopApis()) {
            return null;
        }
        // Returns whether the device is in power save mode, gated on the Lollipop API check.
        return this.powerManager.isPowerSaveMode();
    }

    @Override
    public final Boolean isConnected() {
        if (this.usageStatsManager == null || !this.settings.hasDozeApis()) {
            return null;
        }
        return this.usageStatsManager.isAppInactive(this.packageName);
    }

    @Override
    public final Boolean isDataRoaming() {
        ActivityManager activityManager = this.activityManager;
        if (activityManager == null) {
            return null;
        }
        List<ActivityManager.RunningAppProcessInfo> runningAppProcesses =
                activityManager.getRunningAppProcesses();
        if (runningAppProcesses == null) {
            return null;
        }
        for (ActivityManager.RunningAppProcessInfo runningAppProcessInfo : runningAppProcesses) {
            // Importance 100 is ActivityManager's IMPORTANCE_FOREGROUND, so TRUE means a running
            // process named processName is in the foreground; FALSE when none matches, including
            // an empty list.
            if (runningAppProcessInfo.importance == 100
                    && runningAppProcessInfo.processName.equals(this.processName)) {
                return Boolean.TRUE;
            }
        }
        return Boolean.FALSE;
    }

    @Override
    public final Boolean isEmergencyOnly() {
        if (!this.settings.hasDozeApis() || this.powerManager == null) {
            return null;
        }
        return this.powerManager.isIgnoringBatteryOptimizations(this.packageName);
    }

    @Override
    public final Boolean isRoaming() {

        if (this.powerManager == null || !this.settings.hasDozeApis()) {
            return null;
        }
        return this.powerManager.isDeviceIdleMode();
    }
}
