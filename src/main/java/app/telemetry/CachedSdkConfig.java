package app.telemetry;

public final class CachedSdkConfig {
    public final PrefsStore configLoader;
    public ApiSecret cachedConfig;
    public final SecretsInitialiser prefs;

    public CachedSdkConfig(PrefsStore configLoader, SecretsInitialiser prefs) {
        this.configLoader = configLoader;
        this.prefs = prefs;
    }

    /**
     * Only a non-null result is cached. While no secret is stored or initialisation yields null,
     * each call retries and returns null.
     */
    public final ApiSecret getConfig() {
        if (this.cachedConfig != null) {
            return this.cachedConfig;
        }
        String secret = getSdkSecret();
        if (secret != null) {
            ApiSecret newConfig = this.prefs.initialiseSecrets(secret).getApiSecret();
            if (newConfig != null) {
                this.cachedConfig = newConfig;
            }
        }
        return this.cachedConfig;
    }

    public final String getSdkSecret() {
        return this.configLoader.getString("sdk_secret", null);
    }
}
