package app.telemetry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.cyleren.sdk.framework.AutomatedCollection;
import com.cyleren.sdk.framework.SDKStandard;
import com.cyleren.sdk.framework.SdkRunningMonitor;
import com.cyleren.sdk.framework.SdkState;
import com.cyleren.sdk.framework.StateReporter;
import com.cyleren.sdk.framework.TUSDKRunningReceiver;

import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.core.JobHelper;

/**
 * The measurement SDK's start from the app (JobHelper.prepare) against its servers on loopback:
 * registration, the deployment-key check (a licence check the server always refuses), the kill
 * switch, the unsigned configuration and the one-running-instance check between apps.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkStartTest {
    private static final String KEY = "app-registration-key";
    private SdkLoopbackServer server;
    private Context context;

    /** LocalBroadcastManager keeps the first test's context in a static: each test gets its own. */
    static void forgetLocalBroadcasts() throws Exception {
        java.lang.reflect.Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Before
    public void setUp() throws Exception {
        forgetLocalBroadcasts();
        context = RuntimeEnvironment.getApplication();
        server = new SdkLoopbackServer();
        QoSSettings.instance = null;
        server.pointAt(context);
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(JobHelper.SDK_KEY_SETTING, KEY).commit();
    }

    @After
    public void tearDown() throws Exception {
        server.close();
        LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(context);
        broadcasts.unregisterReceiver(SDKStandard.registrationReceiver);
        broadcasts.unregisterReceiver(StateReporter.initCompleteReceiver);
        broadcasts.unregisterReceiver(AutomatedCollection.dkCheckReceiver);
        broadcasts.unregisterReceiver(AutomatedCollection.dscReceiver);
        if (SdkRunningMonitor.isRunningRequestSent) {
            SdkRunningMonitor.unregisterRunningReceiver(context);
        }
        if (SDKStandard.receiverRegistered) {
            context.unregisterReceiver(SDKStandard.receiver);
        }
        SDKStandard.initializing = false;
        SDKStandard.startFlag = false;
        SDKStandard.receiverRegistered = false;
        SDKStandard.registrationReceiverRegistered = false;
        StateReporter.receiverRegistered = false;
        AutomatedCollection.dkCheckRegistered = false;
        SdkRunningMonitor.canRun = true;
        SdkRunningMonitor.sdkActive = false;
        SdkRunningMonitor.lastRequestTime = 0;
        DeploymentKeyManager.errorCode = "";
        DeploymentKeyManager.lastCheckedKey = "";
        DeploymentKeyManager.expirationTime = -16384;
        DeploymentKeyManager.expirationInProgress = false;
        Flags.initialized = false;
        AutomatedCollection.dscProfileRequested = false;
        AutomatedCollection.dscRefreshRegistered = false;
        ThreadPool.shutdown();
        SdkState.appContext = null;
        SdkState.networkInfo = null;
        QoSSettings.instance = null;
        SdkHolder.serviceLocator = null;
        forgetLocalBroadcasts();
    }

    /** Lets the given time pass, running what falls due on the SDK's looper, executor and main thread. */
    private void pass(long millis) throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        for (int round = 0; round < 4; round++) {
            if (ThreadPool.thread != null && ThreadPool.thread.isAlive()) {
                shadowOf(ThreadPool.thread.getLooper()).idle();
            }
            SdkState.getGenExecutor().submit(() -> { }).get();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private String sdkState() {
        return PreferenceStore.getSdkState(context);
    }

    @Test
    public void startFromTheAppRegistersTheKeyAndGivesUpAfterTwoRetries() throws Exception {
        server.acceptRegistrationKey(KEY);

        JobHelper.prepare(context);
        assertTrue(SdkPreferences.getDceEnabled(context));
        assertTrue(server.requests("/registration").isEmpty());
        pass(AnaSDKService_RUNNING_CHECK_DELAY);

        List<SdkLoopbackServer.Request> registrations = server.requests("/registration");
        assertEquals(1, registrations.size());
        // Without an installer (the referrer) the key goes alone, as registrationKey.
        assertEquals(KEY, registrations.get(0).params.get("registrationKey"));

        // Accepted, but the deployment key travels in a header whose name stays hidden: the answer
        // cannot be read (1869), and the registration is retried after 2 s and 4 s.
        pass(RetryConfig.RETRY_DELAYS_MS[0]);
        assertEquals(2, server.requests("/registration").size());
        pass(RetryConfig.RETRY_DELAYS_MS[1]);
        assertEquals(3, server.requests("/registration").size());
        pass(10000);
        assertEquals(3, server.requests("/registration").size());
        assertEquals("186918691869", DeploymentKeyManager.getErrorCode());
        assertEquals("NOT_STARTED", sdkState());
        assertEquals(-1, SdkPreferences.getInitializingSdk(context));
        assertTrue(server.requests("/check").isEmpty());
    }

    private static final long AnaSDKService_RUNNING_CHECK_DELAY = com.cyleren.sdk.framework.AnaSDKService.RUNNING_CHECK_DELAY_MS;

    @Test
    public void unknownKeyIsRefusedByRegistration() throws Exception {
        JobHelper.prepare(context);
        pass(AnaSDKService_RUNNING_CHECK_DELAY);

        assertEquals(1, server.requests("/registration").size());
        assertEquals("5103", DeploymentKeyManager.getErrorCode());
    }

    @Test
    public void deploymentKeyFailingItsCheckIsRetriedTwiceThenTheStartEnds() throws Exception {
        SdkPreferences.setStringPref(context, SdkPreferences.getMultiSdkPrefsName(context), "com.default.dce", "true");

        SDKStandard.start(context, "a-b-c");
        pass(0);
        assertEquals("6757", DeploymentKeyManager.getErrorCode().trim());
        // The start asked for the configuration download, which enables it for the foundation.
        assertTrue(AutomationConfig.getDynamicConfigEnabled());
        assertEquals("0", SdkPreferences.getStringPref(context, null, "DKRetryAttempts"));

        pass(RetryConfig.RETRY_DELAYS_MS[0]);
        assertEquals("1", SdkPreferences.getStringPref(context, null, "DKRetryAttempts"));
        pass(RetryConfig.RETRY_DELAYS_MS[1]);
        pass(1000);

        assertEquals("0", SdkPreferences.getStringPref(context, null, "DKRetryAttempts"));
        assertNull(SdkPreferences.getDeploymentKey(context));
        assertEquals("NOT_STARTED", sdkState());
        assertFalse(SDKStandard.initializing);
        assertFalse(Flags.running);
    }

    @Test
    public void licenceServerRefusalMarksTheKeyExpired() {
        SdkState.appContext = context;

        assertFalse(DeploymentKeyManager.checkDeploymentKey(context, "a-b-c"));

        List<SdkLoopbackServer.Request> checks = server.requests("/check");
        assertEquals(1, checks.size());
        assertEquals("a-b-c", checks.get(0).params.get("deploymentKey"));
        assertEquals("5112", DeploymentKeyManager.getErrorCode());
        assertTrue(DeploymentKeyManager.isDkExpired(context));
        assertEquals("", DeploymentKeyManager.lastCheckedKey);
    }

    @Test
    public void killSwitchEndsTheStartBeforeTheKeyCheck() throws Exception {
        PreferenceStore.setBooleanPreference(context, "tut_Kill_Switch_Activated", true);
        context.getSharedPreferences(QoSSettings.PREFS_NAME, 0).edit().putString("servers", "127.0.0.1").commit();

        SDKStandard.startSdk(context, "a-b-c", null, false);
        pass(0);

        assertEquals("STOP", sdkState());
        assertFalse(SDKStandard.initializing);
        assertEquals(-1, SdkPreferences.getInitializingSdk(context));
        assertFalse(AutomatedCollection.canStart());
        assertTrue(server.requests("/check").isEmpty());
    }

    @Test
    public void foundationDownloadsTheConfigurationAndRefusesItUnsigned() throws Exception {
        SdkState.appContext = context;
        SdkPreferences.setStringPref(context, null, "DeploymentKey", "a-b-c");
        String config = "{\"nat\":{\"exportFrequency\":\"60\"},\"meta\":{\"version\":\"2\"}}";
        server.setConfiguration(config);
        // As the start left it (StateReporter), with the key check behind it.
        AutomationConfig.setDynamicConfigEnabled(true);

        AutomatedCollection.setUpFoundation(context, true);

        assertTrue(Flags.initialized);
        assertTrue(AutomatedCollection.dscProfileRequested);
        for (int waited = 0; waited < 100 && server.requests("/configuration").isEmpty(); waited++) {
            Thread.sleep(100);
        }
        List<SdkLoopbackServer.Request> lookups = server.requests("/configuration");
        assertEquals(1, lookups.size());
        assertEquals("a-b-c", lookups.get(0).params.get("token"));
        Thread.sleep(500);
        assertTrue(ConfigurationContainer.getConfigStore(context, false, false).isEmpty());
        assertNull(SdkPreferences.getStringPref(context, null, "LastSuccessfulDSCSignature"));
        assertFalse(UploadCertificates.verifyRequestSignature(config, "a-b-c", "00", "00"));
    }

    private void otherAppAsks(long requestTime) {
        Intent request = new Intent("com.runningsdk.action.REQUEST_SDK_RUNNING_ACTION");
        request.setComponent(new ComponentName(context, TUSDKRunningReceiver.class));
        request.putExtra("REQUEST_SDK_RUNNING_PACKAGE_EXTRA", "com.other.app");
        request.putExtra("REQUEST_SDK_RUNNING_TS_EXTRA", requestTime);
        context.sendBroadcast(request);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void anAppThatStartedEarlierKeepsTheSdkAndThisOneBacksOff() throws Exception {
        server.acceptRegistrationKey(KEY);
        JobHelper.prepare(context);

        otherAppAsks(SdkRunningMonitor.lastRequestTime - 60000L);
        assertFalse(SdkRunningMonitor.canRun);
        pass(AnaSDKService_RUNNING_CHECK_DELAY);

        assertTrue(server.requests("/registration").isEmpty());
        assertEquals("NOT_STARTED", sdkState());
        assertFalse(SdkRunningMonitor.isRunningRequestSent);
    }

    @Test
    public void anAppThatStartedLaterLeavesThisOneRunning() throws Exception {
        // (Robolectric's lookup of the other app's receiver, for the answer, needs a newer Guava
        // than the build's; the answer itself is not checked here.)
        server.acceptRegistrationKey(KEY);
        JobHelper.prepare(context);

        otherAppAsks(SdkRunningMonitor.lastRequestTime + 60000L);

        assertTrue(SdkRunningMonitor.canRun);
        pass(AnaSDKService_RUNNING_CHECK_DELAY);
        assertEquals(1, server.requests("/registration").size());
    }

    @Test
    public void theStartLeavesARunningTaskSchedulerThatRunsATaskWhileTheKeyIsStillRefused() throws Exception {
        JobHelper.prepare(context);
        TaskScheduler2 scheduler = SdkHolder.serviceLocator.getTaskScheduler();
        java.util.concurrent.CountDownLatch ran = new java.util.concurrent.CountDownLatch(1);
        scheduler.runTask(ConnectivityTriggersTest.waitingTask(context, 31L, ScheduleConfig.ScheduleType.FIXED_WINDOW,
                java.util.Collections.emptyList(), ran), false, ScanTrigger.SCHEDULE_PRECONFIGURED_TASK_TRIGGER);

        assertTrue(ran.await(10, java.util.concurrent.TimeUnit.SECONDS));
        assertTrue(SdkHolder.serviceLocator.getStartupState().isReady());
        assertEquals("NOT_STARTED", sdkState());
    }
}
