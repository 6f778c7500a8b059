package app.telemetry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import java.net.InetSocketAddress;
import java.net.PortUnreachableException;
import java.nio.channels.DatagramChannel;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The UDP packet train's three senders against a loopback UDP responder. */
@RunWith(RobolectricTestRunner.class)
public class UdpPacketTrainTest {
    private final List<Exception> errors = new CopyOnWriteArrayList<>();
    private ScheduledExecutorService timer;

    @Before
    public void runTheClock() {
        // the elapsed clock the senders pace by follows real time
        timer = RealTimeClock.follow();
    }

    @After
    public void stopTheClock() {
        timer.shutdownNow();
    }

    private static DatagramChannel connect(InetSocketAddress to) throws Exception {
        DatagramChannel channel = DatagramChannel.open();
        channel.connect(to);
        return channel;
    }

    private static PacketPool pool(ChannelParams params) {
        return new PacketPool(new byte[]{1, 2, 3, 4}, params.getPacketSize(), params.getEchoFactor());
    }

    private static void await(DatagramSenderBase sender) throws InterruptedException {
        sender.start();
        assertTrue(sender.done.await(10, TimeUnit.SECONDS));
        assertTrue(!sender.channel.isOpen());
    }

    @Test
    public void countedTrainSendsPacketsTimesRoundsAtTheTargetRateAndReadsEveryEcho() throws Exception {
        // 100 bytes at 160 kbps: one packet each 5000 us
        ChannelParams params = new ChannelParams(5, 2, 1, 100, 160, 2, 300);
        try (LoopbackUdpResponder responder = new LoopbackUdpResponder()) {
            UdpProbeSender sender = new UdpProbeSender(params, connect(responder.address()), pool(params), new ElapsedClock(), errors::add);
            await(sender);

            assertEquals(10, sender.sentCount);
            assertEquals(10, responder.packetsTaken.get());
            assertEquals(20, sender.received.size());
            assertEquals(9, sender.packets.get(9).sequenceNumber);
            long spread = sender.packets.get(9).elapsedSendTimeMicroseconds - sender.packets.get(0).elapsedSendTimeMicroseconds;
            // nine gaps at the target rate, give or take the clock's millisecond steps
            assertTrue(spread >= 8 * 5000L);
            UdpPacketPayload echo = sender.received.get(0);
            assertEquals(100, echo.payloadLength);
            assertEquals(2, echo.echoFactor);
            assertTrue(echo.elapsedReceivedTimeMicroseconds >= echo.elapsedSendTimeMicroseconds);
            assertTrue(errors.isEmpty());
        }
    }

    @Test
    public void windowTrainStopsAtItsCapacityAndOpenTrainWhenCancelled() throws Exception {
        try (LoopbackUdpResponder responder = new LoopbackUdpResponder()) {
            // capacity is window size times packet size: 1 x 30
            ChannelParams window = new ChannelParams(0, 0, 1, 30, 0, 1, 100);
            PacketWindow windowSender = new PacketWindow(window, connect(responder.address()), pool(window), new ElapsedClock(), errors::add);
            await(windowSender);
            assertEquals(30, windowSender.packets.size());
            assertEquals(30, windowSender.seenPairs.size());

            ChannelParams open = new ChannelParams(0, 0, 0, 30, 240, 1, 100);
            UdpProbeTask openSender = new UdpProbeTask(open, connect(responder.address()), pool(open), new ElapsedClock(), errors::add);
            timer.schedule(() -> openSender.cancelled.set(true), 200, TimeUnit.MILLISECONDS);
            await(openSender);
            assertTrue(openSender.packets.size() > 0);
            assertTrue(errors.isEmpty());
        }
    }

    @Test
    public void noResponderIsReportedToTheErrorSink() throws Exception {
        InetSocketAddress closed;
        try (LoopbackUdpResponder responder = new LoopbackUdpResponder()) {
            closed = responder.address();
        }
        ChannelParams params = new ChannelParams(20, 1, 1, 30, 240, 1, 200);
        UdpProbeSender sender = new UdpProbeSender(params, connect(closed), pool(params), new ElapsedClock(), errors::add);
        await(sender);

        assertTrue(sender.received.isEmpty());
        assertTrue(errors.get(0) instanceof PortUnreachableException);
    }
}
