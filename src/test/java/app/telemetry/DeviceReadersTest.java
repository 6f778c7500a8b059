package app.telemetry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.KeyguardManager;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.WindowManager;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class DeviceReadersTest {
    final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void memoryAndStorageAreReadFromTheirServices() {
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        info.totalMem = 4_000_000_000L;
        info.availMem = 1_500_000_000L;
        shadowOf(am).setMemoryInfo(info);
        MemoryMonitor memory = new MemoryMonitor(am, new MemoryUnitConverter());
        assertEquals(Long.valueOf(4_000_000_000L), memory.getTotalMemory());
        assertEquals(2_500_000_000L, memory.getUsedMemory());

        File dir = app.getFilesDir();
        ShadowStatFs.registerStats(dir, 5000, 1000, 1000);
        StorageStats storage = new StorageStats(new ConnectivityInfo(), new MemoryUnitConverter());
        assertEquals(1000L * ShadowStatFs.BLOCK_SIZE, StorageStats.getAvailableBytes(storage, dir.getPath()));
        assertEquals(5000L * ShadowStatFs.BLOCK_SIZE, StorageStats.getTotalBytes(storage, dir.getPath()));
        assertEquals(0L, StorageStats.getAvailableBytes(storage, new File(dir, "absent").getPath()));
        // A size that could not be read is unknown, not zero.
        assertNull(storage.getDataDirectorySize(path -> 0L));
    }

    @Test
    public void settingsReadAsTheCodeMapsThem() {
        SettingsReader settings = new SettingsReader(app.getContentResolver(), new ConnectivityInfo());
        assertEquals(Boolean.FALSE, settings.readMobileDataEnabled());
        assertNull(settings.readPreferredNetworkMode());
        Settings.Global.putInt(app.getContentResolver(), "mobile_data", 1);
        Settings.Global.putInt(app.getContentResolver(), "airplane_mode_on", 1);
        Settings.Global.putInt(app.getContentResolver(), "preferred_network_mode", 33);
        assertEquals(Boolean.TRUE, settings.readMobileDataEnabled());
        assertEquals(Boolean.TRUE, settings.readAirplaneMode());
        assertEquals(Integer.valueOf(33), settings.readPreferredNetworkMode());
        assertNull(new SettingsReader(app.getContentResolver(), new ConnectivityInfo(16)).readMobileDataEnabled());
    }

    @Test
    public void screenAndLockStateAndScreenSides() {
        PowerManager pm = (PowerManager) app.getSystemService(Context.POWER_SERVICE);
        KeyguardManager km = (KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE);
        shadowOf(pm).setIsInteractive(false);
        shadowOf(km).setKeyguardLocked(true);
        DeviceInteractiveState state = new DeviceInteractiveState(pm, km, new ConnectivityInfo());
        assertEquals(Boolean.FALSE, state.isScreenInteractive());
        assertEquals(Boolean.TRUE, state.isDeviceLocked());
        assertNull(new DeviceInteractiveState(null, null, new ConnectivityInfo()).isScreenInteractive());

        WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        ShadowDisplay display = shadowOf(wm.getDefaultDisplay());
        display.setRealWidth(2400);
        display.setRealHeight(1080);
        ScreenSizeProvider screen = new ScreenSizeProvider(wm);
        assertEquals(1080, screen.getScreenWidth());
        assertEquals(2400, screen.getScreenHeight());
    }

    @Test
    public void activeNetworkIsReportedOnlyWithTheNetworkStatePermission() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, true, NetworkInfo.State.CONNECTED));
        NetworkStatusProvider status = new NetworkStatusProvider(new NetworkStateSource(app), cm);
        assertEquals(-1, status.getNetworkTypeAndSubtype().type);
        assertEquals(false, status.isNetworkConnected());

        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_NETWORK_STATE);
        assertEquals(ConnectivityManager.TYPE_MOBILE, status.getNetworkTypeAndSubtype().type);
        assertEquals(TelephonyManager.NETWORK_TYPE_LTE, status.getNetworkTypeAndSubtype().subtype);
        assertEquals(true, status.isNetworkConnected());
    }

    @Test
    public void deviceIdIsMadeOnceFromTheTimeAndEightCharactersAndKept() {
        PrefsStore prefs = new PrefsStore(app.getSharedPreferences("sdk", Context.MODE_PRIVATE));
        DeviceIdProvider ids = new DeviceIdProvider(prefs, new Clock2());
        long before = System.currentTimeMillis();
        String id = ids.getOrCreateDeviceId();

        String[] parts = id.split("_");
        assertEquals(2, parts.length);
        assertEquals(true, Long.parseLong(parts[0]) >= before);
        assertEquals(true, parts[1].matches("[0-9A-Za-z]{8}"));
        assertEquals(id, ids.getOrCreateDeviceId());
        // An empty stored id counts as none.
        prefs.putString("DEVICE_ID_TIME", "");
        assertEquals(false, ids.getOrCreateDeviceId().isEmpty());
    }

    @Test
    public void appStandbyBucketAndPowerStateAreReadOnReleasesThatHaveThem() {
        UsageStatsManager usage = (UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE);
        PowerManager pm = (PowerManager) app.getSystemService(Context.POWER_SERVICE);
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(usage).setCurrentAppStandbyBucket(UsageStatsManager.STANDBY_BUCKET_RARE);
        shadowOf(pm).setIsPowerSaveMode(true);
        shadowOf(pm).setIsDeviceIdleMode(true);

        AppStateMonitor state = new AppStateMonitor(pm, am, usage, app.getPackageName(), app.getPackageName(),
                new ConnectivityInfo());
        assertEquals(Integer.valueOf(UsageStatsManager.STANDBY_BUCKET_RARE), state.getLevel());
        assertEquals(Boolean.TRUE, state.isCellular());
        assertEquals(Boolean.TRUE, state.isRoaming());

        AppStateMonitor older = new AppStateMonitor(pm, am, usage, app.getPackageName(), app.getPackageName(),
                new ConnectivityInfo(22));
        assertNull(older.getLevel());
        assertNull(older.isRoaming());
        assertEquals(Boolean.TRUE, older.isCellular());
    }
}
