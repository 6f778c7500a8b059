package app.telemetry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * The polled network type (SamplePoller over NetworkTypeResolver, reported by
 * NetworkChangeHandler) and the sampler's keep-alive tick.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkSamplingTest {
    Application app;
    TelephonyManager tm;
    NetworkTypeResolver resolver;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        ConnectivityInfo release = new ConnectivityInfo();
        resolver = new NetworkTypeResolver(app, new NetworkStateSource(app), release, new DeviceInfo(app, release));
    }

    static List<String> names(ConnectivityState state) {
        List<String> names = new ArrayList<>();
        synchronized (state.events) {
            for (TraceEvent event : state.events) {
                names.add(event.name);
            }
        }
        return names;
    }

    @Test
    public void pollerReportsTheFirstNetworkTypeThenEachChange() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf(tm).setDataNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
        ConnectivityState state = new ConnectivityState();
        PollingSession session = new PollingSession(new PollingSession.NetworkSampler(resolver, tm),
                new NetworkChangeHandler(state, state));
        Thread poller = new Thread(new SamplePoller(session));
        poller.start();
        long deadline = System.currentTimeMillis() + 5000;
        while (names(state).isEmpty() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
        assertFalse(state.networkChanged);
        shadowOf(tm).setDataNetworkType(TelephonyManager.NETWORK_TYPE_NR);
        while (names(state).size() < 2 && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
        Thread.sleep(700);
        poller.interrupt();
        poller.join(2000);

        assertEquals(Arrays.asList("NETWORK_DETECTED", "NETWORK_CHANGED"), names(state));
        assertEquals(TelephonyManager.NETWORK_TYPE_LTE, state.events.get(0).attributes[1].value);
        assertEquals(TelephonyManager.NETWORK_TYPE_NR, state.events.get(1).attributes[1].value);
        assertTrue(state.networkChanged);
        assertFalse(poller.isAlive());
    }

    @Test
    public void networkTypeComesFromTheManagerOnlyWithPhoneStatePermission() {
        shadowOf(tm).setDataNetworkType(TelephonyManager.NETWORK_TYPE_NR);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).clearAllNetworks();
        shadowOf(cm).addNetwork(ShadowNetwork.newInstance(7), ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_HSPA,
                true, NetworkInfo.State.CONNECTED));

        // targeting Q+ without phone-state permission: network-state permission gives the mobile subtype
        assertEquals(0, resolver.getNetworkType(tm));
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE);
        assertEquals(TelephonyManager.NETWORK_TYPE_HSPA, resolver.getNetworkType(tm));

        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        assertEquals(TelephonyManager.NETWORK_TYPE_NR, resolver.getNetworkType(tm));
        assertEquals(-1, resolver.getNetworkType(null));
    }

    @Test
    public void keepAliveTicksTheSamplerUntilItStops() throws Exception {
        SpeedSampler sampler = new SpeedSampler();
        List<Double> heard = new ArrayList<>();
        sampler.listener = sample -> {
            synchronized (heard) {
                heard.add(sample);
            }
        };
        sampler.samples.add(12.5);
        sampler.running = true;
        Thread runner = new Thread(new KeepAliveRunner(sampler));
        runner.start();
        Thread.sleep(1500);
        sampler.running = false;
        runner.join(3000);

        assertFalse(runner.isAlive());
        synchronized (heard) {
            assertTrue(heard.size() >= 1 && heard.size() <= 3);
            assertEquals(Double.valueOf(12.5), heard.get(0));
        }
    }
}
