package app.telemetry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.cyleren.sdk.framework.BandwidthEstimator;
import com.cyleren.sdk.framework.SdkState;
import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.TransferListener;
import com.google.android.exoplayer2.util.NetworkTypeObserver;

import android.net.Uri;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSystemClock;

/** The bandwidth meter each override builds, on Wi-Fi, and the sliding estimate's weighted median. */
@RunWith(RobolectricTestRunner.class)
public class BandwidthMeterFactoryTest {
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        SdkState.appContext = context;
        SdkState.networkClass = ConnectionType.WIFI;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        NetworkTypeObserver.resetForTests();
    }

    @After
    public void tearDown() {
        SdkState.networkClass = ConnectionType.UNKNOWN;
        new BandwidthEstimator.SlidingBandwidthMeter.EstimatorConfig();
        // The meter's network-change handler is static; a later test's network change must not reach it.
        BandwidthEstimator.typeListener = null;
        NetworkTypeObserver.resetForTests();
    }

    /** Override, general estimate 1 Mbps, Wi-Fi 7 Mbps, 2G to 5G mmWave 2..8 Mbps, window weight 2000. */
    private static AdaptiveConfig config(int override) {
        return new AdaptiveConfig(10000, 25000, 25000, 0.7f, 1_000_000L, 2000, override, 7_000_000L,
                2_000_000L, 3_000_000L, 4_000_000L, 5_000_000L, 6_000_000L, 7_500_000L, 8_000_000L,
                0L, 0L, 0L, false, 0.97f, 1.03f);
    }

    private long estimate(int override, BandwidthMeter.EventListener listener) {
        BandwidthMeter meter = new BandwidthMeterFactory(context, config(override), new LibraryChecker(), listener).createBandwidthMeter();
        // the connectivity broadcast a device sends when the meter's network observer registers
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        return meter.getBitrateEstimate();
    }

    @Test
    public void eachOverrideStartsFromItsOwnEstimateForTheNetwork() {
        // 0 (and any unknown value): the library's own estimate for Wi-Fi
        assertNotEquals(7_000_000L, estimate(0, null));
        assertEquals(estimate(0, null), estimate(42, null));
        // 1: the general estimate for every network
        assertEquals(1_000_000L, estimate(1, null));
        // 2 and 3: the Wi-Fi estimate
        assertEquals(7_000_000L, estimate(2, null));
        assertEquals(7_000_000L, estimate(3, null));
    }

    @Test
    public void slidingMeterTakesTheWeightedMedianOnceEnoughIsSampled() {
        List<long[]> samples = new ArrayList<>();
        BandwidthMeter meter = new BandwidthMeterFactory(context, config(3), new LibraryChecker(),
                (elapsedMs, bytes, bitrate) -> samples.add(new long[]{elapsedMs, bytes, bitrate})).createBandwidthMeter();
        TransferListener transfers = meter.getTransferListener();
        DataSpec spec = new DataSpec(Uri.parse("http://127.0.0.1/segment.ts"));

        // 250000 bytes in 1 s (2 Mbps): under 2 s and 512 KiB sampled, the Wi-Fi estimate stays
        transfers.onTransferStart(null, spec, true);
        ShadowSystemClock.advanceBy(Duration.ofMillis(1000));
        transfers.onBytesTransferred(null, spec, true, 250_000);
        transfers.onTransferEnd(null, spec, true);
        assertEquals(7_000_000L, meter.getBitrateEstimate());

        // 400000 bytes in 1 s (3.2 Mbps), weight 632 against 500: the median is the newer sample
        transfers.onTransferStart(null, spec, true);
        ShadowSystemClock.advanceBy(Duration.ofMillis(1000));
        transfers.onBytesTransferred(null, spec, true, 400_000);
        transfers.onTransferEnd(null, spec, true);
        assertEquals(3_200_000L, meter.getBitrateEstimate());

        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, samples.size());
        assertEquals(400_000L, samples.get(1)[1]);
        assertEquals(3_200_000L, samples.get(1)[2]);
    }
}
