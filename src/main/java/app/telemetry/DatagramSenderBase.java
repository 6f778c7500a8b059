package app.telemetry;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.DatagramChannel;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A UDP packet train over a connected channel: packets are sent at the target rate while the
 * subclass's canSend allows, each sent packet goes to addPacket, and the server's echoes are read
 * with their receive times until the channel closes, echoWaitMs after the last send (ChannelCloser).
 */
public abstract class DatagramSenderBase implements Runnable {
    public final ChannelParams channelParams;
    public final DatagramChannel channel;
    public final PacketPool packetPool;
    public final ElapsedClock clockSource;
    public final ErrorSink errorSink;
    public final AtomicBoolean cancelled = new AtomicBoolean(false);
    public final List<UdpPacketPayload> packets = new CopyOnWriteArrayList<>();
    public final List<UdpPacketPayload> received = new CopyOnWriteArrayList<>();
    public final ScheduledExecutorService executor = Executors.newScheduledThreadPool(2);
    public final CountDownLatch done = new CountDownLatch(1);

    public DatagramSenderBase(ChannelParams channelParams, DatagramChannel channel, PacketPool packetPool, ElapsedClock clockSource, ErrorSink errorSink) {
        this.channelParams = channelParams;
        this.channel = channel;
        this.packetPool = packetPool;
        this.clockSource = clockSource;
        this.errorSink = errorSink;
    }

    public abstract boolean canSend();

    public void addPacket(UdpPacketPayload packet) {
        packets.add(packet);
    }

    /**
     * Starts reading echoes and the send loop, each on the executor.
     */
    public final void start() {
        executor.execute(this::receiveEchoes);
        executor.execute(this);
    }

    @Override
    public void run() {
        long interval = channelParams.sendIntervalMicros();
        long nextSend = clockSource.nowMicros();
        try {
            while (canSend()) {
                UdpPacketPayload payload = packetPool.next();
                payload.elapsedSendTimeMicroseconds = clockSource.nowMicros();
                payload.sendTime = System.currentTimeMillis();
                channel.write(packetPool.encode(payload));
                addPacket(payload);
                nextSend += interval;
                long wait = nextSend - clockSource.nowMicros();
                if (wait > 0) {
                    TimeUnit.MICROSECONDS.sleep(wait);
                }
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } catch (IOException e) {
            errorSink.onError(e);
        }
        executor.schedule(new ChannelCloser(this), channelParams.getEchoWaitMs(), TimeUnit.MILLISECONDS);
    }

    /**
     * Reads echoes until the channel is closed; each keeps its receive time.
     */
    public final void receiveEchoes() {
        ByteBuffer buffer = ByteBuffer.allocate(Math.max(channelParams.getPacketSize(), PacketPool.HEADER_BYTES));
        while (channel.isOpen()) {
            try {
                buffer.clear();
                int read = channel.read(buffer);
                long receivedAt = clockSource.nowMicros();
                if (read < PacketPool.HEADER_BYTES) {
                    continue;
                }
                byte[] bytes = new byte[read];
                buffer.flip();
                buffer.get(bytes);
                UdpPacketPayload echo = new UdpPacketPayload(ByteBuffer.wrap(bytes));
                echo.elapsedReceivedTimeMicroseconds = receivedAt;
                received.add(echo);
            } catch (ClosedChannelException e) {
                return;
            } catch (IOException e) {
                // an ICMP port-unreachable answer: nothing listens there
                errorSink.onError(e);
                return;
            }
        }
    }

    public final void closeChannel() {
        try {
            channel.close();
        } catch (IOException ignored) {
        }
    }

    public void finish() {
        done.countDown();
    }
}
