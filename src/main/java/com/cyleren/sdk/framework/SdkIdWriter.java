package com.cyleren.sdk.framework;

import android.content.Context;
import android.content.SharedPreferences;

import app.telemetry.LogLevel;
import app.telemetry.DeviceCapabilities;
import app.telemetry.DeviceIdStore;
import app.telemetry.MessageBuilder;
import app.telemetry.QoSSettings;
import app.telemetry.ErrorLogger;
import app.telemetry.SdkPreferences;
import app.telemetry.UtilityFunctions;

/**
 * SDK ID 写入器
 * 在配置或设备条件允许时将设备标识写入 SharedPreferences，否则交由 DeviceIdStore 处理
 */
public final class SdkIdWriter implements Runnable {
    /**
     * Holds the context and ID captured at construction; run() reads both only when it executes,
     * possibly on another thread.
     */
    public final Context context;
    public final String id;

    public SdkIdWriter(Context context, String id) {
        this.context = context;
        this.id = id;
    }

    @Override
    public void run() {
        Context context = this.context;
        int storeState = DeviceIdStore.state;
        String id = this.id;
        try {
            // The ID is written to preferences when the device ID setting is true or the device is
            // restricted; otherwise the store is reset instead.
            if (!UtilityFunctions.toBoolean(QoSSettings.getInstance(context).getDeviceIdSetting(), false)
                    && !SdkState.getCollector().isLocationRestricted()) {
                DeviceIdStore.instance.reset(context);
            } else {
                SharedPreferences.Editor editor = context
                        .getSharedPreferences(SdkPreferences.getMultiSdkPrefsName(context), 0).edit();
                editor.putString("app_config0", id);
                // commit() writes synchronously, so the ID is on disk before run() returns.
                editor.commit();
            }
        } catch (Exception e) {
            // Any failure is only logged at warning level and never propagates to the caller's
            // thread.
            int low = LogLevel.WARNING.low;
            ErrorLogger.logError(e, MessageBuilder.start("Set ID Failed "), low, "TUDeviceInfo", e);
        }
    }
}
