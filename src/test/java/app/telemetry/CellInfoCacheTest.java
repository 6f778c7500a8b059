package app.telemetry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.telephony.CellInfo;
import android.telephony.TelephonyManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.Executor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTelephonyManager;

@RunWith(RobolectricTestRunner.class)
public class CellInfoCacheTest {
    Application app;
    TelephonyManager tm;
    ShadowTelephonyManager shadowTm;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowTm = shadowOf(tm);
    }

    CellInfoCache cache(int cellInfoUpdaterMethod, long timeoutMs) {
        ConnectivityInfo release = new ConnectivityInfo();
        NetworkStateSource permissions = new NetworkStateSource(app);
        Executor direct = Runnable::run;
        BackgroundConfig config = new BackgroundConfig("", false, "", 10, 0, cellInfoUpdaterMethod, 0L, 0L,
                false, true, false, 0, false, false, false, false, false);
        return new CellInfoCache(release, new DeviceInfo(app, release), permissions,
                new SdkComponents(config, permissions, new ExecutorStore(direct, direct), release),
                new ElapsedClock(), new TimeoutSettings(timeoutMs));
    }

    @Test
    public void registeredLteCellBecomesTheCellTower() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowTm.setAllCellInfo(Arrays.<CellInfo>asList(CellReportsTest.gsm(), CellReportsTest.lte()));

        CellTower tower = cache(0, 60_000).getRegisteredCell(tm);

        assertEquals(NetworkTypes.Generation.FOUR_G, tower.generation);
        assertEquals("234", tower.mcc);
        assertEquals("015", tower.mnc);
        assertEquals(Integer.valueOf(4100), tower.areaCode);
        assertEquals(Integer.valueOf(301), tower.pci);
        assertEquals(Long.valueOf(1234567), tower.cellId);
        assertEquals(Integer.valueOf(6300), tower.arfcn);
    }

    @Test
    public void listIsServedFromTheCacheUntilItsTimeoutPasses() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowTm.setAllCellInfo(Arrays.<CellInfo>asList(CellReportsTest.lte()));
        CellInfoCache held = cache(0, 60_000);
        CellInfoCache expiring = cache(0, 0);
        held.getCellInfos(tm);
        expiring.getCellInfos(tm);

        shadowTm.setAllCellInfo(Collections.<CellInfo>emptyList());

        assertEquals(1, held.getCellInfos(tm).size());
        assertTrue(expiring.getCellInfos(tm).isEmpty());
    }

    @Test
    public void withoutLocationPermissionNoCellsAreRead() {
        shadowTm.setAllCellInfo(Arrays.<CellInfo>asList(CellReportsTest.lte()));
        CellInfoCache cache = cache(1, 60_000);

        assertTrue(cache.getCellInfos(tm).isEmpty());
        assertNull(cache.getRegisteredCell(tm));
    }

    @Test
    public void updaterMethodAsksForAFreshListAndItWinsWhenItHasCells() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowTm.setAllCellInfo(Arrays.<CellInfo>asList(CellReportsTest.gsm()));
        shadowTm.setCallbackCellInfos(Arrays.<CellInfo>asList(CellReportsTest.lte()));

        assertTrue(cache(0, 60_000).fetchCellInfos(tm).get(0) instanceof android.telephony.CellInfoGsm);
        CellInfo fresh = cache(1, 60_000).fetchCellInfos(tm).get(0);
        assertTrue(fresh instanceof android.telephony.CellInfoLte);
    }
}
