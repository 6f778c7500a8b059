package app.telemetry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.telephony.CellInfo;
import android.telephony.TelephonyManager;

import com.cyleren.sdk.framework.SdkState;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.CellIdentityWcdmaBuilder;
import org.robolectric.shadows.CellInfoWcdmaBuilder;

import app.cell.CellType;

/** The cell-type conditions over the cells the device sees, and the location-improved trigger. */
@RunWith(RobolectricTestRunner.class)
public class CellAndLocationConditionsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void forgetSdk() {
        SdkState.appContext = null;
    }

    @Test
    public void cellTypeConditionsLookForTheirTechnologyAndWcdmaNeedsItsRelease() throws Exception {
        SdkState.appContext = app;
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE);
        TelephonyBase telephony = AppServices.getInstance();
        TelephonyManager tm = telephony.getTelephonyManager();
        List<CellInfo> cells = Arrays.asList(CellReportsTest.lte(), CellInfoWcdmaBuilder.newBuilder()
                .setCellIdentity(CellIdentityWcdmaBuilder.newBuilder().setCid(77).build()).build());
        shadowOf(tm).setAllCellInfo(cells);
        shadowOf(tm).setCallbackCellInfos(cells);
        FiveGStateMonitor current = new FiveGStateMonitor(new TelephonyManagerWrapper(app, telephony,
                new ConnectivityInfo(35)), null);

        CellTypeCheck lte = new CellTypeCheck(CellType.LTE_CELL, current);
        assertEquals(ScanType.LTE_CELL, lte.getCurrentState());
        assertTrue(lte.isSatisfied(null));
        assertFalse(new CellTypeCheck(CellType.GSM_CELL, current).isSatisfied(null));
        assertFalse(new CellTypeCheck(CellType.CDMA_CELL, current).isSatisfied(null));
        assertTrue(new CellTypeCheck(CellType.WCDMA_CELL, current).isSatisfied(null));
        // before API 18 a WCDMA cell is not counted
        FiveGStateMonitor old = new FiveGStateMonitor(new TelephonyManagerWrapper(app, telephony,
                new ConnectivityInfo(17)), null);
        assertFalse(new CellTypeCheck(CellType.WCDMA_CELL, old).isSatisfied(null));

        shadowOf(tm).setAllCellInfo(Collections.emptyList());
        shadowOf(tm).setCallbackCellInfos(Collections.emptyList());
        assertFalse(lte.isSatisfied(null));
    }

    private static LocationRecord fix(double latitude, double longitude, long time) {
        return new LocationRecord(latitude, longitude, "gps", 0L, time, time, 0.0, 0f, 0f, 5f, 0, false, null, null,
                null);
    }

    /** A task whose settings ask 200 m between locations and fixes no older than a minute. */
    private ExecutionContext locatedTask() {
        BackgroundConfig config = new BackgroundConfig("", false, "", 10, 0, 0, 0L, 0L, false, false, false, 0, false,
                false, false, false, false);
        config.minDistance = 200L;
        config.locationMaxAge = 60_000L;
        return new ExecutionContext(5L, "located", "http://127.0.0.1:9/",
                new ScheduleData(ScheduleConfig.ScheduleType.FIXED_WINDOW, 0L, 0L, 0L, -1, -1L, -1L, 0L, 0L, 0, false,
                        false, false),
                Collections.emptyList(), new TaskSettings(new OperatorSource(app), new ElapsedClock(), -1,
                        new InMemoryResults(), new ConnectivityInfo(), config));
    }

    @Test
    public void theScanTaskTellsItsListenerUnlessItsRecordIsAFreshFix() {
        CellScanController controller = new CellScanController(new ElapsedClock(), locatedTask(), null);
        int[] ready = {0};
        controller.setListener(() -> ready[0]++);
        controller.createTask(fix(51.5, -0.12, System.currentTimeMillis())).run();
        assertEquals(0, ready[0]);
        controller.createTask(fix(51.5, -0.12, System.currentTimeMillis() - 120_000L)).run();
        assertEquals(1, ready[0]);
        controller.createTask(DefaultStateHolder.DEFAULT_STATE).run();
        assertEquals(2, ready[0]);
    }

    @Test
    public void aNewFixFiresTheTriggerWhichAcceptsItOnlyFarEnoughAndFresh() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationSession session = new LocationSession(app, LocationManager.GPS_PROVIDER);
        ExecutionContext task = locatedTask();
        LocationImprovedTrigger trigger = new LocationImprovedTrigger(session,
                new CellScanController(new ElapsedClock(), task, null));
        List<ScanType> fired = new ArrayList<>();
        trigger.setListener((source, types) -> fired.addAll(types));
        session.resume();

        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(51.5);
        location.setLongitude(-0.12);
        location.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.singletonList(ScanType.LOCATION_HAS_IMPROVED), fired);

        long now = System.currentTimeMillis();
        task.lastLocation = fix(51.5, -0.12, now);
        // about 150 m north: not far enough; about 300 m: improved, unless the fix is stale
        assertFalse(trigger.isLocationImproved(fix(51.50135, -0.12, now), task));
        assertTrue(trigger.isLocationImproved(fix(51.5027, -0.12, now), task));
        assertFalse(trigger.isLocationImproved(fix(51.5027, -0.12, now - 120_000L), task));

        // without a listener it leaves the session
        trigger.setListener(null);
        assertFalse(session.hasStateListener(trigger));
        session.stop();
    }
}
