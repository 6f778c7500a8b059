package app.telemetry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.telephony.CellInfo;
import android.telephony.ServiceState;
import android.telephony.SignalStrength;
import android.telephony.TelephonyDisplayInfo;
import android.telephony.TelephonyManager;

import com.cyleren.sdk.data.telephony.TelephonyPhoneStateListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTelephonyManager;

/**
 * A subscription's phone state listener as PhoneStateListenerSetup starts it, and the network
 * state tracker and trace reporters fed by it.
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneStateListenerTest {
    Application app;
    TelephonyManager tm;
    ShadowTelephonyManager shadowTm;
    CellInfoCache cache;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowTm = shadowOf(tm);
        ConnectivityInfo release = new ConnectivityInfo();
        NetworkStateSource permissions = new NetworkStateSource(app);
        Executor direct = Runnable::run;
        BackgroundConfig config = config(true);
        cache = new CellInfoCache(release, new DeviceInfo(app, release), permissions,
                new SdkComponents(config, permissions, new ExecutorStore(direct, direct), release),
                new ElapsedClock(), new TimeoutSettings(60_000));
    }

    static BackgroundConfig config(boolean telephonyCallbacks) {
        return new BackgroundConfig("", false, "", 10, 0, 0, 0L, 0L,
                false, telephonyCallbacks, false, 0, false, false, false, false, false);
    }

    PhoneStateController controller(boolean telephonyCallbacks) {
        ConnectivityInfo release = new ConnectivityInfo();
        TaskSettings settings = new TaskSettings(new OperatorSource(app), new ElapsedClock(), -1, new InMemoryResults(),
                release, config(telephonyCallbacks));
        return new PhoneStateController(tm, release, () -> settings, new NetworkStateSource(app), cache,
                Runnable::run, new DeviceInfo(app, release));
    }

    /** Reports service state and display info the way a subscription's tracker does. */
    static final class Tracker extends NetworkStateTracker {
        Tracker(PhoneStateController controller) {
            super(controller, null);
        }

        @Override
        public void onServiceStateChanged(ServiceState serviceState) {
            updateNetworkType(new InternalServiceState(serviceState.getState(), null, null, null, null));
        }

        @Override
        public void onDisplayInfoChanged(TelephonyDisplayInfo displayInfo) {
            updateDisplayInfo(displayInfo);
        }
    }

    static List<String> names(ConnectivityState state) {
        List<String> names = new ArrayList<>();
        for (TraceEvent event : state.events) {
            names.add(event.name);
        }
        return names;
    }

    @Test
    public void telephonyCallbackFeedsControllerTrackerAndCellCache() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE);
        PhoneStateController controller = controller(true);
        new PhoneStateListenerSetup(controller).invoke();
        CellSignalMonitor monitor = (CellSignalMonitor) controller.phoneStateListener;
        assertSame(monitor.modernCallback, shadowTm.getLastTelephonyCallback());

        ConnectivityState state = new ConnectivityState();
        Tracker tracker = new Tracker(controller);
        tracker.listener = new ElapsedSample(state, state);
        controller.registerCallbacks(tracker);

        SignalStrength signal = new SignalStrength();
        shadowTm.setSignalStrength(signal);
        ServiceState service = new ServiceState();
        service.setState(ServiceState.STATE_IN_SERVICE);
        shadowTm.setServiceState(service);
        shadowTm.setTelephonyDisplayInfo(new TelephonyDisplayInfo(TelephonyManager.NETWORK_TYPE_LTE,
                TelephonyDisplayInfo.OVERRIDE_NETWORK_TYPE_NR_NSA));
        List<CellInfo> cells = Arrays.<CellInfo>asList(CellReportsTest.lte());
        shadowTm.setAllCellInfo(cells);

        assertSame(signal, controller.signalStrength);
        assertEquals(ServiceState.STATE_IN_SERVICE, controller.serviceState.getState());
        assertEquals(Arrays.asList("SERVICE_STATE_DETECTED", "DISPLAY_INFO_DETECTED"), names(state));
        assertEquals(TelephonyDisplayInfo.OVERRIDE_NETWORK_TYPE_NR_NSA, state.events.get(1).attributes[1].value);
        assertEquals(cells, cache.cachedCellInfos);

        controller.phoneStateListener.stopListening();
        shadowTm.setSignalStrength(new SignalStrength());
        assertSame(signal, controller.signalStrength);
    }

    @Test
    public void withoutFineLocationTheCallbackLeavesCellListsAlone() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        PhoneStateController controller = controller(true);
        new PhoneStateListenerSetup(controller).invoke();
        CellSignalMonitor monitor = (CellSignalMonitor) controller.phoneStateListener;

        assertNull(monitor.modernCallback);
        assertSame(monitor.legacyCallback, shadowTm.getLastTelephonyCallback());
        shadowTm.setAllCellInfo(Arrays.<CellInfo>asList(CellReportsTest.lte()));
        assertTrue(cache.cachedCellInfos.isEmpty());
    }

    @Test
    public void settingOffUsesOnePhoneStateListenerAndAttachesLateControllers() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        PhoneStateController controller = controller(false);
        PhoneStateListenerSetup setup = new PhoneStateListenerSetup(controller);
        setup.invoke();
        StateMonitorBase listener = controller.phoneStateListener;
        setup.invoke();

        assertTrue(listener instanceof TelephonyPhoneStateListener);
        assertSame(listener, controller.phoneStateListener);
        assertEquals(1, listener.signalControllers.size());
        SignalStrength signal = new SignalStrength();
        shadowTm.setSignalStrength(signal);
        assertSame(signal, controller.signalStrength);

        // a tracker registered after the first service state is told of it at once
        ServiceState service = new ServiceState();
        service.setState(ServiceState.STATE_OUT_OF_SERVICE);
        shadowTm.setServiceState(service);
        ConnectivityState state = new ConnectivityState();
        Tracker tracker = new Tracker(controller);
        tracker.listener = new ElapsedSample(state, state);
        controller.registerCallbacks(tracker);
        assertEquals(Collections.singletonList("SERVICE_STATE_DETECTED"), names(state));
        assertEquals(ServiceState.STATE_OUT_OF_SERVICE, state.events.get(0).attributes[0].value);

        tracker.unregister();
        shadowTm.setServiceState(new ServiceState());
        assertEquals(1, state.events.size());
        assertFalse(controller.listeners.contains(tracker));
    }

    @Test
    public void trackerReportsFirstValueOnceThenOnlyChanges() {
        ConnectivityState state = new ConnectivityState();
        Tracker tracker = new Tracker(null);
        tracker.listener = new ElapsedSample(state, state);

        tracker.updateDisplayInfo(null);
        TelephonyDisplayInfo lte = new TelephonyDisplayInfo(TelephonyManager.NETWORK_TYPE_LTE, 0);
        tracker.updateDisplayInfo(lte);
        tracker.updateDisplayInfo(new TelephonyDisplayInfo(TelephonyManager.NETWORK_TYPE_LTE, 0));
        tracker.updateDisplayInfo(new TelephonyDisplayInfo(TelephonyManager.NETWORK_TYPE_NR, 0));
        tracker.updateNetworkType(new InternalServiceState(0, null, null, null, null));
        tracker.updateNetworkType(new InternalServiceState(1, null, null, null, null));

        assertEquals(Arrays.asList("DISPLAY_INFO_DETECTED", "DISPLAY_INFO_CHANGED", "SERVICE_STATE_DETECTED",
                "SERVICE_STATE_CHANGED"), names(state));
        assertEquals(TelephonyManager.NETWORK_TYPE_NR, state.events.get(1).attributes[0].value);
    }
}
