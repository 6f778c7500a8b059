package app.telemetry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.telephony.TelephonyManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import network.NetworkClassifier;

/**
 * The connection-change and connected-state triggers the SDK's start registers, and the rules of
 * the connected-state, audio-call and per-generation conditions.
 */
@RunWith(RobolectricTestRunner.class)
public class ConnectivityTriggersTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);

    @After
    public void forgetSdk() {
        SdkHolder.serviceLocator = null;
    }

    /** A task whose one job counts down ran; it is due now and waits for the triggers given. */
    static ExecutionContext waitingTask(Context context, long id, ScheduleConfig.ScheduleType type,
                                        List<ScanType> triggers, CountDownLatch ran) {
        BaseJob job = new BaseJob(null) {
            @Override
            public String getTypeName() {
                return "SCHEDULER_INFO";
            }

            @Override
            public void execute(long taskId, String taskName, String dataEndpoint, boolean manual) {
                ran.countDown();
                finish(taskId, taskName);
            }
        };
        TaskSettings settings = new TaskSettings(new OperatorSource(context), new ElapsedClock(), -1,
                new InMemoryResults(), new ConnectivityInfo(), new BackgroundConfig("", false, "", 10, 0, 0, 0L, 0L,
                        false, false, false, 0, false, false, false, false, false));
        ScheduleData now = new ScheduleData(type, System.currentTimeMillis(), 0L, 3_600_000L, -1, -1L, -1L,
                System.currentTimeMillis() - 1000L, 0L, 0, false, false, false);
        return new ExecutionContext(id, "on-network-" + id, "http://127.0.0.1:9/", now,
                Collections.singletonList(job), settings, false, new FlagProvider(), new ResultFactory(),
                triggers);
    }

    @Test
    public void eventTasksOnAConnectionChangeOrOnBeingConnectedRunWhenTheDefaultNetworkChanges() throws Exception {
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
        ServiceLocator locator = new ServiceLocator(app);
        SdkHolder.serviceLocator = locator;
        locator.getStartupHandler().start();
        TaskScheduler2 scheduler = locator.getTaskScheduler();
        CountDownLatch changed = new CountDownLatch(1);
        CountDownLatch connected = new CountDownLatch(1);
        scheduler.runTask(waitingTask(app, 41L, ScheduleConfig.ScheduleType.EVENT_BASED,
                Collections.singletonList(ScanType.CONNECTION_CHANGED), changed), false, ScanTrigger.SCHEDULE_PRECONFIGURED_TASK_TRIGGER);
        scheduler.runTask(waitingTask(app, 42L, ScheduleConfig.ScheduleType.EVENT_BASED,
                Collections.singletonList(ScanType.CONNECTED), connected), false, ScanTrigger.SCHEDULE_PRECONFIGURED_TASK_TRIGGER);
        assertEquals(2, scheduler.getTaskRepository().getPending().size());
        Thread.sleep(300L);
        assertEquals(1L, changed.getCount());
        assertEquals(1L, connected.getCount());

        // event-based tasks run on their sources' events only
        for (ConnectivityManager.NetworkCallback callback : new ArrayList<>(shadowOf(cm).getNetworkCallbacks())) {
            callback.onAvailable(ShadowNetwork.newInstance(7));
        }
        // both sources wait out the scheduler's four-second debounce before they report
        assertTrue(changed.await(10, TimeUnit.SECONDS));
        assertTrue(connected.await(10, TimeUnit.SECONDS));
    }

    @Test
    public void connectedStateConditionsFollowTheActiveNetwork() {
        ConnectivityInfo release = new ConnectivityInfo(35);
        NetworkCallbackRegistry callbacks = new NetworkCallbackRegistry(cm);
        ConnectivityProvider provider = new NetworkStateMonitor(release, null, cm, callbacks,
                new NetworkStateSource(app), new AddressFormatter(), new IpFormatter(), new SimInfo2(cm, release));
        TaskScheduler events = new TaskScheduler(new java.util.concurrent.ThreadPoolExecutor(1, 1, 0L,
                TimeUnit.MILLISECONDS, new java.util.concurrent.LinkedBlockingQueue<>()));
        ConnectivityStateHandler handler = new ConnectivityStateHandler(provider, events, callbacks);
        ConnectedStateCondition up = new ConnectedStateCondition(ConnectionState.CONNECTED, handler);
        ConnectedStateCondition down = new ConnectedStateCondition(ConnectionState.DISCONNECTED, handler);
        assertEquals(ScanType.CONNECTED, up.getCurrentState());
        assertEquals(ScanType.DISCONNECTED, down.getCurrentState());

        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
        assertTrue(up.isSatisfied(null));
        assertFalse(down.isSatisfied(null));

        // a network with neither cellular nor Wi-Fi transport counts as not connected
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), ShadowNetworkCapabilities.newInstance());
        assertFalse(up.isSatisfied(null));
        assertTrue(down.isSatisfied(null));
        events.executor.shutdownNow();
    }

    @Test
    public void audioCallConditionsReadTheAudioModeForTelephonyAndVoipAndTheCallStateForAnyCall() {
        CallStateProvider calls = new CallStateProvider(app);
        List<AudioCallCondition> conditions = new ArrayList<>();
        for (CallMode mode : CallMode.values()) {
            conditions.add(new AudioCallCondition(mode, calls));
        }
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);

        audio.setMode(AudioManager.MODE_IN_CALL);
        assertEquals(List.of(false, true, true, false, false, true), satisfied(conditions));
        audio.setMode(AudioManager.MODE_IN_COMMUNICATION);
        assertEquals(List.of(false, true, false, true, true, false), satisfied(conditions));
        // ringing counts as both a telephony and a VoIP call
        audio.setMode(AudioManager.MODE_RINGTONE);
        assertEquals(List.of(false, true, true, false, true, false), satisfied(conditions));

        // on/not on any call follows the phone's call state, whatever the audio mode
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        audio.setMode(AudioManager.MODE_NORMAL);
        assertEquals(List.of(true, false, false, true, false, true), satisfied(conditions));
        assertEquals(ScanType.AUDIO_NOT_ON_VOIP_CALL, conditions.get(5).getCurrentState());
    }

    private static List<Boolean> satisfied(List<AudioCallCondition> conditions) {
        List<Boolean> result = new ArrayList<>();
        for (AudioCallCondition condition : conditions) {
            result.add(condition.isSatisfied(null));
        }
        return result;
    }

    @Test
    public void networkTypeSelectorGivesEachGenerationItsOwnValueAndRefusesFiveG() {
        ModemSignalConfig values = new ModemSignalConfig();
        values.defaultThreshold = 1;
        values.twoGThreshold = 2;
        values.twoGPlusThreshold = 3;
        values.threeGThreshold = 4;
        values.threeGPlusThreshold = 5;
        values.fourGThreshold = 6;
        NetworkTypeSelector selector = NetworkTypeSelector.INSTANCE;
        assertEquals(1, selector.getValueForNetworkType(TelephonyManager.NETWORK_TYPE_UNKNOWN, values));
        assertEquals(2, selector.getValueForNetworkType(TelephonyManager.NETWORK_TYPE_GPRS, values));
        assertEquals(3, selector.getValueForNetworkType(TelephonyManager.NETWORK_TYPE_EDGE, values));
        assertEquals(4, selector.getValueForNetworkType(TelephonyManager.NETWORK_TYPE_UMTS, values));
        assertEquals(5, selector.getValueForNetworkType(TelephonyManager.NETWORK_TYPE_HSPAP, values));
        assertEquals(6, selector.getValueForNetworkType(TelephonyManager.NETWORK_TYPE_LTE, values));
        assertEquals(NetworkClassifier.Generation.FIVE_G, NetworkClassifier.classify(TelephonyManager.NETWORK_TYPE_NR));
        try {
            selector.getValueForNetworkType(TelephonyManager.NETWORK_TYPE_NR, values);
            throw new AssertionError("5G has no value of its own");
        } catch (Errors.UnknownTestTypeException expected) {
            // refused
        }
    }
}
