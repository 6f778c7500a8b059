/*
 * Declares a scan source tied to the app-bucket trigger. getScanTrigger reports
 * APP_BUCKET_TRIGGER, getScanTypes reports the five app-bucket scan types from active through
 * working set, and the constructor only stores the given bucket source.
 */
package app.telemetry;

import java.util.List;

public final class AppBucketTrigger extends ScanSourceBase {

    public final NetworkStateSource2 bucketSource;
    public ScanTrigger trigger = ScanTrigger.APP_BUCKET_TRIGGER;
    /**
     * The list is built once for each instance from a fixed array, so every call to getScanTypes
     * returns this same list object.
     */
    public final List<ScanType> supportedEvents = kotlin.collections.CollectionsKt.listOf(
            new ScanType[]{
                    ScanType.APP_BUCKET_ACTIVE,
                    ScanType.APP_BUCKET_FREQUENT,
                    ScanType.APP_BUCKET_RARE,
                    ScanType.APP_BUCKET_RESTRICTED,
                    ScanType.APP_BUCKET_WORKING_SET
            });

    public AppBucketTrigger(NetworkStateSource2 bucketSource) {
        this.bucketSource = bucketSource;
    }

    @Override
    public final ScanTrigger getScanTrigger() {
        return this.trigger;
    }

    @Override
    public final List<ScanType> getScanTypes() {
        return this.supportedEvents;
    }
}
