/*
 * Runs InitialiseSdkCommand on the calling thread with the cached token. It does so only when SDK
 * settings are enabled, the startup state is ready and a token is cached; otherwise it does
 * nothing.
 */
package app.telemetry;

public final class ConditionalUploadTask implements Command {

    public final ServiceLocator serviceHost;

    public ConditionalUploadTask(final ServiceLocator serviceHost) {
        this.serviceHost = serviceHost;
    }

    @Override
    public void run() {
        // Settings are checked first, so disabled settings skip reading the cached config and the
        // startup state.
        if (!serviceHost.getSdkSettings().enabled) {
            return;
        }

        final CachedSdkConfig cachedSdkConfig = serviceHost.getCachedSdkConfig();
        final boolean ready = serviceHost.getStartupState().isReady();

        final String token = cachedSdkConfig.getToken();

        if (ready && token != null) {
            new InitialiseSdkCommand(serviceHost,
                    token).run();
        }
    }
}
