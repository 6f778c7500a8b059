/*
 * Runnable that starts the given service's SDK when the service is initialised and either not
 * running or forceRestart is set; an uninitialised service is never started.
 */
package app.telemetry;

import com.cyleren.sdk.framework.AnaSDKService;

public final class DelayedServiceStart implements Runnable {

    public final AnaSDKService service;

    public final boolean       forceRestart;

    public    DelayedServiceStart(final AnaSDKService service, final boolean forceRestart) {
        this.service = service;
        this.forceRestart = forceRestart;
    }

    @Override
    public void run() {
        if (service.initialised &&
            (!service.running || forceRestart) ) {

            service.startSdk();

        }
    }
}
