package app.telemetry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.PortUnreachableException;
import java.nio.channels.DatagramChannel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A UDP probe session started by ScheduledSendTask against the loopback UDP responder. */
@RunWith(RobolectricTestRunner.class)
public class ProbeSessionTest {
    private static ProbeSession run(InetSocketAddress to) throws Exception {
        SenderContext owner = new SenderContext(new ChannelParams(5, 1, 5, 16, 0, 1, 300L), 0, 0);
        DatagramChannel channel = DatagramChannel.open();
        channel.connect(to);
        new ScheduledSendTask(owner, channel, new byte[16], 20L).run();
        for (int i = 0; i < 200 && owner.finished.isEmpty(); i++) Thread.sleep(25);
        assertEquals(1, owner.finished.size());
        assertEquals(0, owner.running.get());
        ProbeSession session = owner.finished.get(0);
        assertFalse(session.channel.isOpen());
        return session;
    }

    @Test
    public void sessionSendsItsPacketsAndCountsTheEchoes() throws Exception {
        try (LoopbackUdpResponder responder = new LoopbackUdpResponder()) {
            ProbeSession session = run(responder.address());
            assertEquals(5, session.sent.get());
            assertEquals(5, responder.packetsTaken.get());
            assertEquals(5, session.received.get());
            assertEquals(null, session.error);
        }
    }

    @Test
    public void sessionWithNoServerStopsOnTheUnreachablePort() throws Exception {
        InetSocketAddress nobody;
        try (DatagramSocket socket = new DatagramSocket(0, java.net.InetAddress.getLoopbackAddress())) {
            nobody = new InetSocketAddress(java.net.InetAddress.getLoopbackAddress(), socket.getLocalPort());
        }
        ProbeSession session = run(nobody);
        assertTrue(String.valueOf(session.error), session.error instanceof PortUnreachableException);
        assertEquals(0, session.received.get());
        assertTrue(session.sent.get() < 5);
    }
}
