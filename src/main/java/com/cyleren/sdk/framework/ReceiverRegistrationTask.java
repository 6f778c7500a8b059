/*
 * Runnable that registers a shared broadcast receiver and then starts the SDK. It only acts when
 * the DCE preference is enabled for the stored context; otherwise it returns without doing
 * anything. If registering SDKStandard's receiver for the "tusdk_45" action fails, the exception
 * is caught and a message printed, and startSdk still runs with the stored tag, name and force
 * flag.
 */
package com.cyleren.sdk.framework;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

import app.telemetry.SdkPreferences;
import app.telemetry.ThreadPool;
import app.telemetry.UtilityFunctions;

public final class ReceiverRegistrationTask implements Runnable
{
    public final Context appContext;
    public final String sourceTag;
    public final String sourceName;
    public final boolean forced;

    public ReceiverRegistrationTask(final Context context, final String tag, final String name, final boolean force)
    {
        appContext = context;
        sourceTag = tag;
        sourceName = name;
        forced = force;
    }

    @Override
    public void run()
    {
        if (SdkPreferences.getDceEnabled(appContext))
        {
            Context context = appContext;
            boolean flag = SDKStandard.startFlag;
            try
            {
                IntentFilter filter = new IntentFilter("tusdk_45");
                BroadcastReceiver receiver = SDKStandard.receiver;
                // Called before ThreadPool.handler is read, so the handler passed on the next line
                // is prepared first.
                ThreadPool.ensureHandler();
                UtilityFunctions.registerReceiverCompat(context, receiver, filter, ThreadPool.handler);
                // Reached only when registration returns without throwing, so the flag stays
                // unchanged after a failure.
                SDKStandard.receiverRegistered = true;
            }
            catch (Exception e)
            {
                System.out.println("Unexpected exception during BroadcastReceiver registration.");
            }

            SDKStandard.startSdk(appContext, sourceTag, sourceName, forced);
        }
    }
}
