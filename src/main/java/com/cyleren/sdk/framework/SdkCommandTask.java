/*
 * Runs one SDK start call on whichever thread executes it: without useAlt it starts with name,
 * address and context, with useAlt only with context and name. Exceptions from either call are
 * swallowed.
 */
package com.cyleren.sdk.framework;

import android.content.Context;

public final class SdkCommandTask implements Runnable {
    public final boolean useAlt;
    public final String name, address;
    public final Context context;

    public SdkCommandTask(boolean useAlt, String name, String address, Context context) {
        this.useAlt = useAlt;
        this.name = name;
        this.address = address;
        this.context = context;
    }

    @Override
    public void run() {
        try {
            if (!useAlt) SDKStandard.startWithReferrer(name, address, context);
            else SDKStandard.start(context, name);
        } catch (Exception ignored) {

        }
    }
}
