package app.telemetry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The receivers ReceiverFactory makes by type. */
@RunWith(RobolectricTestRunner.class)
public class ReceiverFactoryTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void forgetSdk() {
        SdkHolder.serviceLocator = null;
    }

    @Test
    public void shutdownBroadcastFiresTheShutdownTrigger() {
        SdkHolder.serviceLocator = new ServiceLocator(app);
        List<ScanType> fired = new ArrayList<>();
        SdkHolder.serviceLocator.shutdownTrigger().setListener((source, types) -> fired.addAll(types));
        ShutdownReceiver receiver =
                (ShutdownReceiver) new ReceiverFactory().createReceiver(ReceiverType.DEVICE_SHUTDOWN);
        app.registerReceiver(receiver, receiver.getIntentFilter());

        app.sendBroadcast(new Intent(Intent.ACTION_SHUTDOWN));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(ScanType.DEVICE_SHUTDOWN), fired);

        // Another action handed to the receiver is ignored.
        fired.clear();
        receiver.onReceive(app, new Intent(Intent.ACTION_BATTERY_LOW));
        assertTrue(fired.isEmpty());
    }
}
