package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.preference.PreferenceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

import app.model.LineStatus;
import loopback.TransitDataServer;

@RunWith(RobolectricTestRunner.class)
public class TubeApiTest {
    private TransitDataServer server;
    private final TransitDataServer.Data data = new TransitDataServer.Data();
    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        data.line(1, "Bakerloo", "B36305", 7, "Southbound", "Northbound", "BST 2 OXC 2 PIC")
                .status(false, 1, "Minor Delays", "Signal failure at Oxford Circus.");
        server = TransitDataServer.start(data);
        server.trustOnThisJvm();
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(TubeApi.URL_SETTING, server.baseUrl()).commit();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static <T> T offMain(Callable<T> call) throws Exception {
        return Executors.newSingleThreadExecutor().submit(call).get();
    }

    @Test
    public void lineStatus() throws Exception {
        ArrayList<LineStatus> lines = offMain(() -> TubeApi.getLineStatus(context));
        assertNotNull(lines);
        assertEquals("Minor Delays", lines.get(0).getStatus());
    }
}
