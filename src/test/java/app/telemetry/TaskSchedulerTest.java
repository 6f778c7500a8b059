package app.telemetry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

public class TaskSchedulerTest {
    @Test
    public void aNewEventOfTheSameKindReplacesThePendingOneAndOtherKindsRunApart() throws Exception {
        ThreadPoolExecutor executor = new ThreadPoolExecutor(4, 4, 1, TimeUnit.SECONDS, new LinkedBlockingQueue<>());
        TaskScheduler scheduler = new TaskScheduler(executor);
        AtomicInteger wifiRuns = new AtomicInteger();
        AtomicInteger cellularRuns = new AtomicInteger();
        scheduler.setWifiConnectedTask(wifiRuns::incrementAndGet);
        scheduler.setCellularTask(cellularRuns::incrementAndGet);

        scheduler.dispatchTask(ConnectivityEvent.WIFI_CONNECTED_STATE_UPDATED);
        Thread.sleep(500);
        scheduler.dispatchTask(ConnectivityEvent.WIFI_CONNECTED_STATE_UPDATED);
        scheduler.dispatchTask(ConnectivityEvent.CELLULAR_CONNECTED_STATE_UPDATED);
        // an event whose handle is not set runs nothing
        scheduler.dispatchTask(ConnectivityEvent.WIFI_ON_OFF);

        executor.shutdown();
        executor.awaitTermination(10, TimeUnit.SECONDS);
        assertEquals(1, wifiRuns.get());
        assertEquals(1, cellularRuns.get());
        assertNull(scheduler.wifiConnectedFuture);
        assertNull(scheduler.wifiToggleFuture);
    }
}
