package app.telemetry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class NetworkStateMonitorTest {
    final Application app = RuntimeEnvironment.getApplication();
    final ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);

    NetworkStateMonitor monitor(int sdkInt) {
        ConnectivityInfo release = new ConnectivityInfo(sdkInt);
        return new NetworkStateMonitor(release, (WifiManager) app.getSystemService(Context.WIFI_SERVICE), cm,
                new NetworkCallbackRegistry(cm), new NetworkStateSource(app), new AddressFormatter(),
                new IpFormatter(), new SimInfo2(cm, release));
    }

    @Test
    public void activeCellularNetworkIsReportedThroughItsCapabilities() {
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
        NetworkStateMonitor monitor = monitor(35);

        assertEquals(ConnectionState.CONNECTED, monitor.getCellularState());
        assertEquals(ConnectionState.DISCONNECTED, monitor.getWifiState());
        assertTrue(monitor.isConnected());
        // Metering is read only with the network-state permission.
        assertNull(monitor.getMetered());
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE);
        assertEquals(Boolean.valueOf(cm.isActiveNetworkMetered()), monitor.getMetered());
    }

    @Test
    public void olderReleasesReadTheActiveNetworkInfoAndNoNetworkIsUnknown() {
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        NetworkStateMonitor monitor = monitor(22);
        assertEquals(ConnectionState.CONNECTED, monitor.getWifiState());
        assertEquals(ConnectionState.DISCONNECTED, monitor.getCellularState());
        assertEquals(ConnectivityManager.TYPE_WIFI, monitor.getLinkType());

        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals(ConnectionState.UNKNOWN, monitor.getCellularState());
        assertEquals(-1, monitor.getLinkType());
        assertNull(monitor.getValidated());
    }

    @Test
    public void availableListenersHearOfNetworksUntilTheyAreTakenOff() {
        NetworkStateMonitor monitor = monitor(35);
        List<Network> heard = new ArrayList<>();
        ConnectivityProvider.NetworkAvailableListener listener = heard::add;

        monitor.setAvailableListener(listener);
        assertEquals(1, shadowOf(cm).getNetworkCallbacks().size());
        Network network = cm.getActiveNetwork();
        shadowOf(cm).getNetworkCallbacks().iterator().next().onAvailable(network);
        assertSame(network, heard.get(0));

        monitor.removeAvailableListener(listener);
        assertTrue(shadowOf(cm).getNetworkCallbacks().isEmpty());
    }

    @Test
    public void cellularTriggerFiresWithItsScanTypesOnceTheNetworkEventSettles() throws Exception {
        NetworkStateMonitor monitor = monitor(35);
        ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 1, 0, TimeUnit.SECONDS, new LinkedBlockingQueue<>());
        CellularConnectionTrigger trigger = new CellularConnectionTrigger(monitor, new TaskScheduler(executor));
        List<Object> fired = new ArrayList<>();
        CountDownLatch done = new CountDownLatch(1);
        trigger.setListener((source, types) -> {
            fired.add(source);
            fired.add(types);
            done.countDown();
        });

        ConnectivityManager.NetworkCallback callback = shadowOf(cm).getNetworkCallbacks().iterator().next();
        callback.onAvailable(cm.getActiveNetwork());
        callback.onAvailable(cm.getActiveNetwork());

        assertTrue(done.await(10, TimeUnit.SECONDS));
        assertSame(trigger, fired.get(0));
        assertEquals(java.util.Arrays.asList(ScanType.CELLULAR_CONNECTED, ScanType.CELLULAR_DISCONNECTED), fired.get(1));
        // Two events within the settling time fire once.
        Thread.sleep(500);
        assertEquals(2, fired.size());
        trigger.setListener(null);
        assertTrue(shadowOf(cm).getNetworkCallbacks().isEmpty());
        executor.shutdownNow();
    }
}
