package app.telemetry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.cyleren.sdk.framework.SdkState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The data budget the active tests draw on, counted per network and kind of test. */
@RunWith(RobolectricTestRunner.class)
public class DataBudgetTest {
    private Context context;

    @Before
    public void onWifiWithALimit() {
        context = RuntimeEnvironment.getApplication();
        SdkState.appContext = context;
        QoSSettings.instance = null;
        context.getSharedPreferences(QoSSettings.PREFS_NAME, 0).edit().putLong("wifiDataLimit", 300_000L).commit();
        SdkState.collector = new ConfigurationContainer();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    @Test
    public void aTestRunsOnlyWhileItsBytesFitTheLimit() {
        // A micro throughput test with three 56-byte server response packets: 164948 bytes.
        assertTrue(TestEligibility.isDynamicEligible(context, TestSizeProfile.MICRO_TEST, 56, 3, false));
        assertEquals(0L, DataUsageStore.getUsage(context, "w_limit_0"));
        assertTrue(TestEligibility.isDynamicEligible(context, TestSizeProfile.MICRO_TEST, 56, 3, true));
        assertEquals(164_948L, DataUsageStore.getUsage(context, "w_limit_0"));
        assertFalse(TestEligibility.isDynamicEligible(context, TestSizeProfile.MICRO_TEST, 56, 3, true));
        // Video tests count under their own counter.
        assertTrue(TestEligibility.isVideoEligible(context, 200_000L, true));
        assertEquals(200_000L, DataUsageStore.getUsage(context, "w_limit_1"));
    }
}
