package com.cyleren.sdk.framework;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * TUSDKRunningReceiver - SDK 运行状态广播接收器
 */
public class TUSDKRunningReceiver extends BroadcastReceiver {
    @SuppressWarnings("unused")
    private static String TAG = "TUSDKRunningReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        // All handling is delegated, so this receiver keeps no state of its own.
        SdkRunningMonitor.handleRunningIntent(context, intent);
    }
}
