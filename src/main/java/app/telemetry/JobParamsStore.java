/*
 * Holds one public, mutable map from Long keys to JobParameters.
 */
package app.telemetry;

import android.app.job.JobParameters;

import java.util.HashMap;

public final class JobParamsStore {
    public final HashMap<Long, JobParameters> jobParams = new HashMap<>();
}
