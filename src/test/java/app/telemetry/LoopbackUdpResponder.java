package app.telemetry;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A UDP responder on 127.0.0.1 for the SDK's UDP tests: every packet it takes is sent back as many
 * times as the packet's echo factor (the byte after the two sequence numbers and two times) asks,
 * each copy with its echo sequence number set.
 */
final class LoopbackUdpResponder implements AutoCloseable {
    final DatagramSocket socket;
    final AtomicInteger packetsTaken = new AtomicInteger();
    private final Thread thread;

    LoopbackUdpResponder() throws IOException {
        socket = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
        thread = new Thread(this::serve, "udp-responder");
        thread.start();
    }

    private void serve() {
        byte[] buffer = new byte[65535];
        while (!socket.isClosed()) {
            try {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                socket.receive(packet);
                packetsTaken.incrementAndGet();
                int length = packet.getLength();
                int echoes = length > 24 ? Math.max(1, buffer[24]) : 1;
                for (int i = 0; i < echoes; i++) {
                    byte[] echo = new byte[length];
                    System.arraycopy(buffer, 0, echo, 0, length);
                    echo[6] = (byte) (i >> 8);
                    echo[7] = (byte) i;
                    socket.send(new DatagramPacket(echo, length, packet.getSocketAddress()));
                }
            } catch (IOException e) {
                return;
            }
        }
    }

    InetSocketAddress address() {
        return new InetSocketAddress(InetAddress.getLoopbackAddress(), socket.getLocalPort());
    }

    @Override
    public void close() throws InterruptedException {
        socket.close();
        thread.join(2000);
    }
}
