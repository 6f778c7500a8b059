package app.telemetry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSubscriptionManager;
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder;

@RunWith(RobolectricTestRunner.class)
public class SubscriptionInfoProviderTest {
    final Application app = RuntimeEnvironment.getApplication();
    final SubscriptionManager sm = (SubscriptionManager) app.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);

    SubscriptionInfoProvider provider() {
        return new SubscriptionInfoProvider(new ConnectivityInfo(), new NetworkStateSource(app), sm);
    }

    void twoSims() {
        SubscriptionInfo first = SubscriptionInfoBuilder.newBuilder().setId(3).setSimSlotIndex(0)
                .setCarrierName("Carrier A").setMcc("310").setMnc("260").setIsEmbedded(true).buildSubscriptionInfo();
        SubscriptionInfo second = SubscriptionInfoBuilder.newBuilder().setId(7).setSimSlotIndex(1)
                .setCarrierName("Carrier B").setMcc("234").setMnc("15").buildSubscriptionInfo();
        shadowOf(sm).setActiveSubscriptionInfoList(Arrays.asList(first, second));
        ShadowSubscriptionManager.setDefaultDataSubscriptionId(7);
    }

    @Test
    public void simsAreReadWithThePhoneStatePermission() {
        twoSims();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        SubscriptionInfoProvider sims = provider();

        assertEquals(Arrays.asList(3, 7), sims.getActiveSubscriptionIds());
        assertEquals("Carrier B", sims.getCarrierName(7));
        assertEquals(Integer.valueOf(1), sims.getSimSlotIndex(7));
        assertEquals(Boolean.TRUE, sims.isEmbedded(3));
        assertEquals("310260", sims.getMccMnc(3));
        assertEquals("[\"310260\",\"23415\"]", sims.getMccMncJson());
        assertTrue(sims.isDefaultDataSubscription(7));
        assertEquals(Integer.valueOf(2), sims.getActiveSubscriptionCount());
    }

    @Test
    public void withoutThePermissionNothingIsReadAndTheEmptyCodeListIsKept() {
        twoSims();
        SubscriptionInfoProvider sims = provider();

        assertTrue(sims.getActiveSubscriptionIds().isEmpty());
        assertNull(sims.getCarrierName(7));
        assertNull(sims.getActiveSubscriptionCount());
        assertEquals("", sims.getMccMncJson());
        // The code list is worked out once per instance.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        assertEquals("", sims.getMccMncJson());
        assertEquals("Carrier B", sims.getCarrierName(7));
    }
}
