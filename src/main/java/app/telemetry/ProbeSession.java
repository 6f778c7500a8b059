package app.telemetry;

import java.io.IOException;
import java.net.StandardSocketOptions;
import java.nio.ByteBuffer;
import java.nio.channels.DatagramChannel;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * One UDP probe session on a connected channel: the payload is sent packetCount times, delay ms
 * apart, and the server's echoes are counted as they arrive; echoWaitMs after the last send the
 * watcher ends it. The first I/O error stops the sending and is kept.
 */
public final class ProbeSession {
    public final ChannelParams config;
    public final DatagramChannel channel;
    public final byte[] data;
    public final SessionCallback callback;
    public final int sendOptions;
    public final int receiveOptions;
    public final AtomicInteger sent = new AtomicInteger();
    public final AtomicInteger received = new AtomicInteger();
    public volatile ScheduledFuture<?> sendFuture;
    public volatile IOException error;

    public ProbeSession(ChannelParams config, DatagramChannel channel, byte[] data, SessionCallback callback,
                        int sendOptions, int receiveOptions) {
        this.config = config;
        this.channel = channel;
        this.data = data;
        this.callback = callback;
        this.sendOptions = sendOptions;
        this.receiveOptions = receiveOptions;
        try {
            if (sendOptions > 0) {
                channel.setOption(StandardSocketOptions.SO_SNDBUF, sendOptions);
            }
            if (receiveOptions > 0) {
                channel.setOption(StandardSocketOptions.SO_RCVBUF, receiveOptions);
            }
            channel.configureBlocking(false);
        } catch (IOException e) {
            error = e;
        }
    }

    /** Counts the echoes that have arrived, without waiting for more. */
    public void drainEchoes() {
        ByteBuffer buffer = ByteBuffer.allocate(Math.max(data.length, config.getPacketSize()) + 1);
        try {
            while (channel.isOpen()) {
                buffer.clear();
                if (channel.read(buffer) <= 0) {
                    return;
                }
                received.incrementAndGet();
            }
        } catch (IOException e) {
            if (error == null) {
                error = e;
            }
        }
    }

    public void close() {
        try {
            channel.close();
        } catch (IOException ignored) {
        }
    }

    /** Sends one packet per run and schedules the next; after the last, the watcher. */
    public final class SendLoop implements Runnable {
        public final ScheduledExecutorService service;
        public final int packetCount;
        public final ProbeSessionWatcher watcher;
        public final long delay;

        public SendLoop(ScheduledExecutorService service, int packetCount, ProbeSessionWatcher watcher, long delay) {
            this.service = service;
            this.packetCount = packetCount;
            this.watcher = watcher;
            this.delay = delay;
        }

        @Override
        public void run() {
            try {
                drainEchoes();
                if (error == null && sent.get() < packetCount) {
                    channel.write(ByteBuffer.wrap(data));
                    if (sent.incrementAndGet() < packetCount) {
                        sendFuture = service.schedule(this, delay, TimeUnit.MILLISECONDS);
                        return;
                    }
                }
            } catch (IOException e) {
                error = e;
            }
            // delayed tasks still run after shutdown, so the watcher ends the session and the thread
            service.schedule(watcher, config.getEchoWaitMs(), TimeUnit.MILLISECONDS);
            service.shutdown();
        }
    }
}
