package app.telemetry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.telephony.ServiceState;

import java.lang.reflect.Proxy;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A service state read through the tracker ProbeFactory builds, with the NR setting off and on. */
@RunWith(RobolectricTestRunner.class)
public class ServiceStateReaderTest {
    @After
    public void resetReaders() {
        TelephonySnapshot.cachedMethods = null;
        TelephonySnapshot.nrFrequencyLookup = true;
        TelephonySnapshot.endcLookup = true;
    }

    @Test
    public void theNrFieldsAreReadOnlyWhenTheSettingAsks() {
        Snapshot snapshot = new Snapshot();
        SettingsStore settings = (SettingsStore) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{SettingsStore.class}, (proxy, method, args) -> snapshot);
        ServiceStateReader reader = new ServiceStateReader(settings,
                new ProbeFactory(new ServiceStateApi34Parser(), new ConnectivityInfo(), e -> { }));
        ServiceState state = new ServiceState();
        state.setState(ServiceState.STATE_IN_SERVICE);

        snapshot.data.value = false;
        assertEquals(new InternalServiceState(ServiceState.STATE_IN_SERVICE, null, null, null, null), reader.readState(state));

        snapshot.data.value = true;
        InternalServiceState read = reader.readState(state);
        assertEquals(ServiceState.STATE_IN_SERVICE, read.state);
        // no mobile data registration: no NR state; the frequency range and EN-DC are read
        assertNull(reader.signalTracker.nrState);
        assertNotNull(reader.signalTracker.nrFrequencyRange);
        assertNotNull(reader.signalTracker.nrAvailability);
    }
}
