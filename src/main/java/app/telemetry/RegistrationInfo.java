package app.telemetry;

import android.content.Context;

import java.io.Serializable;

/**
 * One deployment-key request: a key check (deploymentKey set) or a registration from a key and
 * referrer (registrationKey set). It travels in the result broadcast, so the context is not
 * serialized.
 */
public final class RegistrationInfo implements Serializable {
    public final transient Context context;
    public String deploymentKey;
    public final String registrationKey;
    public final boolean notify;
    public final String referrer;
    public final boolean retainOnFailure;
    public final boolean forceCheck;
    public Boolean result;

    public RegistrationInfo(Context context, String deploymentKey, String registrationKey, boolean notify,
                            String referrer, boolean retainOnFailure, boolean forceCheck) {
        this.context = context;
        this.deploymentKey = deploymentKey;
        this.registrationKey = registrationKey;
        this.notify = notify;
        this.referrer = referrer;
        this.retainOnFailure = retainOnFailure;
        this.forceCheck = forceCheck;
    }
}
