package app.telemetry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.cyleren.sdk.framework.SdkState;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The database export: the DB goes zipped to the export server, the tables are emptied, and the
 * outcome is broadcast to the SDK's export receiver.
 */
@RunWith(RobolectricTestRunner.class)
public class DatabaseExportTest {
    private final List<Intent> completions = new ArrayList<>();
    private UploadServer server;
    private Context context;
    private File zip;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        SdkState.appContext = context;
        server = new UploadServer();
        QoSSettings.instance = null;
        QoSSettings.getInstance(context).prefs.edit().putString("exportUrl", server.url()).commit();
        ConfigReader.rebuildDatabase();
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                completions.add(intent);
            }
        }, new IntentFilter("tusdk_6"));
        zip = new File(context.getFilesDir(), "TEMPZIP.zip");
        InsertDataHelper.insertConnection(ConnectivityTracker.snapshot(context, System.currentTimeMillis(), ConnectionType.WIFI));
        assertEquals(1, DatabaseUtils.countRows(SdkState.getDatabase(), ConnectionTable.CONNECTION_TABLE));
    }

    @After
    public void tearDown() {
        server.close();
    }

    private void export() throws Exception {
        ExportLauncher.startExport(context, SdkState.getDatabase(), "dk-key", true);
        SdkState.getGenExecutor().submit(() -> { }).get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void exportUploadsTheZippedDatabaseAndEmptiesIt() throws Exception {
        export();

        assertEquals(1, server.bodies.size());
        assertTrue(server.bodies.get(0).startsWith("PK"));
        assertEquals(0, DatabaseUtils.countRows(SdkState.getDatabase(), ConnectionTable.CONNECTION_TABLE));
        assertFalse(zip.exists());
        assertTrue(PreferenceStore.getLongOrZero(context, "Last_Export_Time") > 0L);
        assertEquals(1, completions.size());
        assertTrue(completions.get(0).getBooleanExtra("tusdk_3", false));
        assertTrue(completions.get(0).getBooleanExtra("tusdk_4", false));
    }

    @Test
    public void refusedUploadKeepsTheZipForTheNextExport() throws Exception {
        server.statuses.add(500);

        export();

        assertEquals(1, server.bodies.size());
        assertTrue(zip.isFile());
        assertTrue(PreferenceStore.getBooleanPreference(context, "LAST_EXPORT_FAILED"));
        assertEquals(1, completions.size());
        assertFalse(completions.get(0).getBooleanExtra("tusdk_3", true));

        // The next export sends the kept rows again and, accepted, clears the failure.
        export();

        assertEquals(2, server.bodies.size());
        assertFalse(zip.exists());
        assertFalse(PreferenceStore.getBooleanPreference(context, "LAST_EXPORT_FAILED"));
        assertTrue(PreferenceStore.getBooleanPreference(context, "FIRST_SUCCESS_EXPORT_AFTER_FAIL"));
    }
}
