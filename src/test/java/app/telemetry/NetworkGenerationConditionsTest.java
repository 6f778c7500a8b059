package app.telemetry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;
import android.telephony.TelephonyDisplayInfo;
import android.telephony.TelephonyManager;

import com.cyleren.sdk.framework.SdkState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The network-generation and 5G conditions, read from the phone's data network and display info. */
@RunWith(RobolectricTestRunner.class)
public class NetworkGenerationConditionsTest {
    private TelephonyBase telephony;
    private TelephonyManager tm;
    private FiveGStateMonitor monitor;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SdkState.appContext = app;
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, "android.permission.READ_BASIC_PHONE_STATE");
        telephony = AppServices.getInstance();
        tm = telephony.getTelephonyManager();
        telephony.startListening();
        monitor = new FiveGStateMonitor(new TelephonyManagerWrapper(app, telephony, new ConnectivityInfo()),
                null);
    }

    @After
    public void tearDown() {
        telephony.stopListening();
    }

    private boolean holds(ScanType state) {
        return new ConnectionStateMatcher(state, monitor).isSatisfied(null);
    }

    private void override(int networkType, int overrideType) {
        shadowOf(tm).setTelephonyDisplayInfo(new TelephonyDisplayInfo(networkType, overrideType, false));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void eachGenerationFollowsTheDataNetworkType() {
        shadowOf(tm).setDataNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
        assertTrue(holds(ScanType.FOUR_G_CONNECTED));
        assertFalse(holds(ScanType.FOUR_G_DISCONNECTED));
        assertTrue(holds(ScanType.THREE_G_DISCONNECTED));
        assertFalse(holds(ScanType.FIVE_G_STANDALONE_CONNECTED));

        shadowOf(tm).setDataNetworkType(TelephonyManager.NETWORK_TYPE_HSPAP);
        assertTrue(holds(ScanType.THREE_G_CONNECTED));
        assertFalse(holds(ScanType.FOUR_G_CONNECTED));

        // 1xRTT is a CDMA 2G type, EV-DO a CDMA 3G one.
        shadowOf(tm).setDataNetworkType(TelephonyManager.NETWORK_TYPE_1xRTT);
        assertTrue(holds(ScanType.TWO_G_CONNECTED));
        shadowOf(tm).setDataNetworkType(TelephonyManager.NETWORK_TYPE_EVDO_A);
        assertTrue(holds(ScanType.THREE_G_CONNECTED));

        // Standalone 5G is the NR data type itself.
        shadowOf(tm).setDataNetworkType(TelephonyManager.NETWORK_TYPE_NR);
        assertTrue(holds(ScanType.FIVE_G_CONNECTED));
        assertTrue(holds(ScanType.FIVE_G_STANDALONE_CONNECTED));
        assertFalse(holds(ScanType.FIVE_G_STANDALONE_DISCONNECTED));

        // No data network is no generation: every "disconnected" condition holds.
        shadowOf(tm).setDataNetworkType(TelephonyManager.NETWORK_TYPE_UNKNOWN);
        assertTrue(holds(ScanType.TWO_G_DISCONNECTED));
        assertTrue(holds(ScanType.FIVE_G_DISCONNECTED));
    }

    @Test
    public void fiveGAndMmWaveFollowTheDisplayOverride() {
        shadowOf(tm).setDataNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
        override(TelephonyManager.NETWORK_TYPE_LTE, TelephonyDisplayInfo.OVERRIDE_NETWORK_TYPE_NONE);
        assertFalse(holds(ScanType.FIVE_G_AVAILABLE));
        assertTrue(holds(ScanType.FIVE_G_MMWAVE_DISABLED));

        override(TelephonyManager.NETWORK_TYPE_LTE, TelephonyDisplayInfo.OVERRIDE_NETWORK_TYPE_NR_NSA);
        assertTrue(holds(ScanType.FIVE_G_AVAILABLE));
        assertFalse(holds(ScanType.FIVE_G_MMWAVE_ENABLED));
        // NSA 5G rides on LTE: the data generation stays 4G and standalone stays off.
        assertTrue(holds(ScanType.FOUR_G_CONNECTED));
        assertTrue(holds(ScanType.FIVE_G_STANDALONE_DISCONNECTED));

        override(TelephonyManager.NETWORK_TYPE_LTE, TelephonyDisplayInfo.OVERRIDE_NETWORK_TYPE_NR_ADVANCED);
        assertTrue(holds(ScanType.FIVE_G_AVAILABLE));
        assertTrue(holds(ScanType.FIVE_G_MMWAVE_ENABLED));
        assertFalse(holds(ScanType.FIVE_G_MMWAVE_DISABLED));
    }

    @Test
    public void aStateThatIsNoGenerationIsRefused() {
        assertEquals(ScanType.FOUR_G_CONNECTED, new ConnectionStateMatcher(ScanType.FOUR_G_CONNECTED, monitor).getCurrentState());
        try {
            holds(ScanType.BATTERY_LOW);
            fail();
        } catch (Errors.UnknownTestTypeException expected) {
        }
    }
}
