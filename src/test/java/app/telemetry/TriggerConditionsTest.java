package app.telemetry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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

/** The battery and foreground trigger sources and the conditions tasks wait on. */
@RunWith(RobolectricTestRunner.class)
public class TriggerConditionsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void forgetSdk() {
        SdkHolder.serviceLocator = null;
    }

    @Test
    public void batteryBroadcastFiresTheBatteryTrigger() {
        SdkHolder.serviceLocator = new ServiceLocator(app);
        List<ScanType> fired = new ArrayList<>();
        SdkHolder.serviceLocator.batteryTrigger().setListener((source, types) -> fired.addAll(types));
        BatteryLevelReceiver receiver = new BatteryLevelReceiver();
        app.registerReceiver(receiver, receiver.getIntentFilter());

        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_LOW));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(ScanType.BATTERY_LOW, ScanType.BATTERY_OK), fired);

        // Another action handed to the receiver is ignored.
        fired.clear();
        receiver.onReceive(app, new Intent(Intent.ACTION_POWER_CONNECTED));
        assertTrue(fired.isEmpty());
    }

    @Test
    public void batteryConditionSplitsAtFifteenPercent() {
        BatteryStateTrigger battery = new BatteryStateTrigger(app);
        BatteryCondition low = new BatteryCondition(CheckOutcome.LOW, battery);
        BatteryCondition ok = new BatteryCondition(CheckOutcome.OK, battery);
        assertEquals(ScanType.BATTERY_LOW, low.getCurrentState());
        assertEquals(ScanType.BATTERY_OK, ok.getCurrentState());

        setBattery(30, 200);
        assertTrue(low.isSatisfied(null));
        assertFalse(ok.isSatisfied(null));

        setBattery(31, 200);
        assertFalse(low.isSatisfied(null));
        assertTrue(ok.isSatisfied(null));
    }

    @Test
    public void foregroundConditionFollowsTheForegroundFlag() {
        ForegroundState foreground = new ForegroundState();
        AppForegroundTrigger condition = new AppForegroundTrigger(new StateHolder(foreground));
        assertEquals(ScanType.APP_FOREGROUND, condition.getCurrentState());
        assertFalse(condition.isSatisfied(null));
        foreground.flag.set(true);
        assertTrue(condition.isSatisfied(null));
        foreground.reset();
        assertFalse(condition.isSatisfied(null));
    }

    private void setBattery(int level, int scale) {
        Intent changed = new Intent(Intent.ACTION_BATTERY_CHANGED);
        changed.putExtra("level", level);
        changed.putExtra("scale", scale);
        app.sendStickyBroadcast(changed);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
