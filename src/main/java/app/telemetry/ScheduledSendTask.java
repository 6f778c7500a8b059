/*
 * When run, builds one ProbeSession from the owner's test config and send and receive options plus
 * this task's channel and payload, signals start on a new PoolHandle, then schedules the session's
 * send loop on a new one-thread scheduler and keeps that future in sendFuture.
 */
package app.telemetry;

import java.nio.channels.DatagramChannel;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public final class ScheduledSendTask implements Runnable {
    public final SenderContext owner;
    public final DatagramChannel channel;
    public final byte[] data;
    public final long delay;

    public ScheduledSendTask(SenderContext owner, DatagramChannel channel, byte[] data, long delay) {
        this.owner = owner;
        this.channel = channel;
        this.data = data;
        this.delay = delay;
    }

    @Override
    public void run() {
        SenderContext s = owner;
        SessionCallback callback;
        ProbeSession state = new ProbeSession(s.testConfig, channel, data, callback = s.new PoolHandle(), owner.sendOptions, owner.receiveOptions);
        callback.onStart();
        ScheduledExecutorService service = Executors.newScheduledThreadPool(1);
        int packetCount = state.config.getPacketCount();
        ProbeSessionWatcher watcher = new ProbeSessionWatcher(state);
        // Scheduled with zero delay; the delay field goes to SendLoop instead, along with the
        // packet count and a watcher on the session.
        state.sendFuture = service.schedule(state.new SendLoop(service, packetCount, watcher, delay), 0L, TimeUnit.MILLISECONDS);
    }
}
