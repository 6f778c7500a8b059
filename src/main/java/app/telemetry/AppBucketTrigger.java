package app.telemetry;

import java.util.List;

/**
 * Scan source for app standby bucket changes, covering all five bucket events.
 */
public final class AppBucketTrigger extends ScanSourceBase {

    public final NetworkStateSource2 bucketSource;
    public TriggerCatalog.ScanTrigger trigger = TriggerCatalog.ScanTrigger.APP_BUCKET_TRIGGER;
    public final List<TriggerCatalog.ScanType> supportedEvents = kotlin.collections.o_2.m(
            new TriggerCatalog.ScanType[]{
                    TriggerCatalog.ScanType.APP_BUCKET_ACTIVE,
                    TriggerCatalog.ScanType.APP_BUCKET_FREQUENT,
                    TriggerCatalog.ScanType.APP_BUCKET_RARE,
                    TriggerCatalog.ScanType.APP_BUCKET_RESTRICTED,
                    TriggerCatalog.ScanType.APP_BUCKET_WORKING_SET
            });

    public AppBucketTrigger(NetworkStateSource2 bucketSource) {
        this.bucketSource = bucketSource;
    }

    @Override
    public final TriggerCatalog.ScanTrigger getTriggerType() {
        return this.trigger;
    }

    @Override
    public final List<TriggerCatalog.ScanType> getSupportedEvents() {
        return this.supportedEvents;
    }
}
