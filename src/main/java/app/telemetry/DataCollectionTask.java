package app.telemetry;

import com.cyleren.sdk.framework.AutomatedCollection;
import com.cyleren.sdk.framework.SdkState;

import java.util.TimerTask;

/**
 * Timer task that runs one tick of the periodic QoS scheduling. Each counter fires its test when
 * it is a multiple of its interval, then it is reset to the newly chosen interval.
 */
public final class DataCollectionTask extends TimerTask {
    public final boolean throughputEnabled;
    public final boolean serverResponseEnabled;
    public final boolean passiveEnabled;
    public final boolean videoEnabled;

    public DataCollectionTask(boolean throughputEnabled, boolean serverResponseEnabled, boolean passiveEnabled, boolean videoEnabled) {
        this.throughputEnabled = throughputEnabled;
        this.serverResponseEnabled = serverResponseEnabled;
        this.passiveEnabled = passiveEnabled;
        this.videoEnabled = videoEnabled;
    }

    @Override public void run() {
        try {
            // Restart the counters before they overflow
            if (AutomatedCollection.minQosIntervalSeconds == 2147483646) {
                AutomatedCollection.minQosIntervalSeconds = 0;
            }
            if (AutomatedCollection.qosCountdownA == 2147483646) {
                AutomatedCollection.qosCountdownA = 0;
            }
            if (AutomatedCollection.qosCountdownB == 2147483646) {
                AutomatedCollection.qosCountdownB = 0;
            }
            if (AutomatedCollection.qosCountdownC == 2147483646) {
                AutomatedCollection.qosCountdownC = 0;
            }

            // Throughput, server-response and passive tests are mutually exclusive within one
            // tick: the first due one wins and the others wait at least one more tick. Video is
            // checked independently.
            if (this.throughputEnabled && AutomatedCollection.minQosIntervalSeconds % AutomatedCollection.httpTestInterval == 0) {
                // The counter and the interval are set to the same new value, so the counter is
                // immediately a multiple of the interval again. After the increment it next fires
                // when it reaches twice that value.
                AutomatedCollection.minQosIntervalSeconds = AutomatedCollection.httpTestInterval =
                        IntervalUtils.computeInterval(SdkState.getCollector().throughputIntervalMin,
                                SdkState.getCollector().throughputIntervalMax);
                AutomatedCollection
                        .runQosTests(
                                true,
                                false,
                                0L,
                                CollectionTrigger.OnThroughputTimer);
            } else if(this.serverResponseEnabled && AutomatedCollection.qosCountdownA % AutomatedCollection.locationTestInterval == 0) {
                AutomatedCollection.qosCountdownA = AutomatedCollection.locationTestInterval =
                        IntervalUtils.computeInterval(SdkState.getCollector().serverResponseIntervalMin,
                                SdkState.getCollector().serverResponseIntervalMax);
                AutomatedCollection
                        .runQosTests(
                                false,
                                false,
                                0L,
                                            CollectionTrigger.OnServerResponseTimer);
            } else if(this.passiveEnabled && AutomatedCollection.qosCountdownC % AutomatedCollection.passiveTestInterval == 0){
                AutomatedCollection.qosCountdownC = AutomatedCollection.passiveTestInterval =
                        IntervalUtils.computeInterval(SdkState.getCollector().passiveIntervalMin,
                                SdkState.getCollector().passiveIntervalMax);
                AutomatedCollection.runQosTests(false, false, 0L, CollectionTrigger.OnPassiveTimer);
            }
            if(videoEnabled && AutomatedCollection.qosCountdownB % AutomatedCollection.callTestInterval == 0){
                // Unlike the other tests, the video interval is reused rather than recomputed.
                AutomatedCollection.qosCountdownB = AutomatedCollection.callTestInterval;
                AutomatedCollection.runQosTests(false, true, 0L, CollectionTrigger.VideoStart);
            }
            // All counters advance every tick, including the one just reset.
            AutomatedCollection.minQosIntervalSeconds++;
            AutomatedCollection.qosCountdownA++;
            AutomatedCollection.qosCountdownB++;
            AutomatedCollection.qosCountdownC++;
        } catch (Exception e) {
                Logger.error("AutomatedCollection", "Error inside data collection loop", e);
        }
    }
}
