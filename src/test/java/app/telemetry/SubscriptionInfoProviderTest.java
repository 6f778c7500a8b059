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
import android.telephony.TelephonyManager;

import java.util.Arrays;
import java.util.Map;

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

    @Test
    public void eachActiveSimGetsItsOwnTelephonyManagerAndWithoutPermissionTheBaseOneStands() {
        twoSims();
        TelephonyManager base = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        TelephonyManager simA = org.robolectric.shadow.api.Shadow.newInstanceOf(TelephonyManager.class);
        TelephonyManager simB = org.robolectric.shadow.api.Shadow.newInstanceOf(TelephonyManager.class);
        shadowOf(base).setTelephonyManagerForSubscriptionId(3, simA);
        shadowOf(base).setTelephonyManagerForSubscriptionId(7, simB);
        ConnectivityInfo release = new ConnectivityInfo();
        NetworkStateSource permissions = new NetworkStateSource(app);

        Map<Integer, TelephonyManager> withoutPermission = new TelephonyManagerRegistry(base, provider(), permissions,
                release, 1, new TelephonyListener() { }).getTelephonyManagersBySubscriptionId();
        assertEquals(1, withoutPermission.size());
        assertTrue(withoutPermission.get(1) == base);

        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        TelephonyManagerRegistry registry = new TelephonyManagerRegistry(base, provider(), permissions, release, 1,
                new TelephonyListener() { });
        Map<Integer, TelephonyManager> managers = registry.getTelephonyManagersBySubscriptionId();
        assertEquals(2, managers.size());
        assertTrue(managers.get(3) == simA);
        assertTrue(managers.get(7) == simB);
        // The same active ids are served from the managers already built.
        assertTrue(registry.getTelephonyManagersBySubscriptionId() == managers);
    }
}
