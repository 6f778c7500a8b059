/*
 * Holds the settings for a test request: the application context, endpoint, token and label, plus
 * debug, feature and extended mode flags, all public and mutable. enabled starts false and is not
 * set by the constructor.
 */
package app.telemetry;

import android.content.Context;

import java.io.Serializable;

public final class TestRequestParams implements Serializable {
    public Context appContext;
    public String endpoint;
    public String token;
    public boolean debugMode;
    public String label;
    public boolean featureEnabled;
    public boolean extendedMode;
    public boolean enabled = false;
    public TestRequestParams(
            final Context appContext,
            final String endpoint,
            final String token,
            final boolean debugMode,
            final String label,
            final boolean featureEnabled,
            final boolean extendedMode) {
        this.endpoint = endpoint;
        this.token = token;
        this.debugMode = debugMode;
        this.label = label;
        this.appContext = appContext;
        this.featureEnabled = featureEnabled;
        this.extendedMode = extendedMode;
    }
}
