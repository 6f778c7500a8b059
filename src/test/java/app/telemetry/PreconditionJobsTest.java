package app.telemetry;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTrafficStats;

/** The check jobs a task runs before its tests: a failed check ends the task with ERROR. */
@RunWith(RobolectricTestRunner.class)
public class PreconditionJobsTest {
    private ScheduledExecutorService timer;
    private Context context;
    private PublicIpStore ips;

    @Before
    public void start() {
        context = RuntimeEnvironment.getApplication();
        ips = new PublicIpStore(context);
        // the elapsed clock the traffic check times its sample by follows real time
        timer = RealTimeClock.follow();
    }

    @After
    public void stop() {
        timer.shutdownNow();
    }

    private JobState run(BaseJob job, BackgroundConfig config) throws Exception {
        return OneJobTask.run(OneJobTask.task(7L, "hourly", context, new InMemoryResults(), config, job));
    }

    /** Public IPs are kept for 60 s; a location fix for 60 s. */
    private BackgroundConfig config() {
        BackgroundConfig config = new BackgroundConfig("", false, "", 10, 0, 0, 60_000L, 0L, false, false, false,
                0, false, false, false, false, false);
        config.locationMaxAge = 60_000L;
        return config;
    }

    private FreshLocationOrWifiIpTask freshCheck(SessionController session) {
        return new FreshLocationOrWifiIpTask(new ElapsedClock(), session, ips, null);
    }

    private void storeWifiIp(long ageMs) {
        ips.setPublicIpJson("{\"1\":{\"ip\":\"203.0.113.7\",\"time\":" + (System.currentTimeMillis() - ageMs) + "}}");
    }

    @Test
    public void theTaskGoesOnWithARecentWifiPublicIp() throws Exception {
        storeWifiIp(59_000L);
        assertEquals(JobState.FINISHED, run(freshCheck(new LocationSession(context, LocationManager.GPS_PROVIDER)), config()));
    }

    @Test
    public void withNeitherARecentFixNorARecentWifiIpTheCheckFails() throws Exception {
        LocationSession noFix = new LocationSession(context, LocationManager.GPS_PROVIDER);
        storeWifiIp(61_000L);
        assertEquals(JobState.ERROR, run(freshCheck(noFix), config()));
        // an IP of another network type is no Wi-Fi IP, and a malformed store holds none
        ips.setPublicIpJson("{\"0\":{\"ip\":\"203.0.113.7\",\"time\":" + System.currentTimeMillis() + "}}");
        assertEquals(JobState.ERROR, run(freshCheck(noFix), config()));

        LocationSession recentFix = new LocationSession(context, LocationManager.GPS_PROVIDER);
        recentFix.resume();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(51.51);
        fix.setLongitude(-0.13);
        fix.setTime(System.currentTimeMillis() - 30_000L);
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(JobState.FINISHED, run(freshCheck(recentFix), config()));
    }

    /** Traffic of the given bytes arrives while the check samples. */
    private JobState checkTraffic(long maxDownloadRate, long maxUploadRate, int downloaded) throws Exception {
        ShadowTrafficStats.setTotalRxBytes(1_000_000);
        ShadowTrafficStats.setTotalTxBytes(1_000);
        timer.schedule(() -> ShadowTrafficStats.setTotalRxBytes(1_000_000 + downloaded), 100, TimeUnit.MILLISECONDS);
        BackgroundConfig config = config();
        config.dataLimits = new TestLimits(maxDownloadRate, maxUploadRate, 500L);
        return run(new LowDataTransferTest(new TrafficStats2(), new ElapsedClock(), null), config);
    }

    @Test
    public void theTrafficCheckFailsWhenTheDeviceDownloadsFasterThanItsLimit() throws Exception {
        // 250,000 bytes in about 0.5 s: about 500 thousand bytes a second
        assertEquals(JobState.ERROR, checkTraffic(400L, 0L, 250_000));
        assertEquals(JobState.FINISHED, checkTraffic(1_000L, 0L, 250_000));
        // with no limits nothing is sampled
        assertEquals(JobState.FINISHED, checkTraffic(0L, 0L, 250_000));
    }
}
