/*
 * Limits sending on a datagram channel to capacity, the window size times the packet size, for
 * example 10 times 100 gives 1000. Each added packet also puts a new int[] into seenPairs; arrays
 * hash by identity, so every call adds an element, and canSend turns false after capacity calls,
 * or at once when cancelled.
 */
package app.telemetry;

import java.nio.channels.DatagramChannel;
import java.util.HashSet;

public final class PacketWindow extends DatagramSenderBase {
    public final HashSet seenPairs = new HashSet();
    public final int capacity;

    public PacketWindow(ChannelParams channelParams, DatagramChannel channel, PacketPool packetPool, ElapsedClock clockSource, ErrorSink errorSink) {
        super(channelParams, channel, packetPool, clockSource, errorSink);
        this.capacity = channelParams.getWindowSize() * channelParams.getPacketSize();
    }

    @Override
    public final void addPacket(UdpPacketPayload udpPacketPayload) {
        this.packets.add(udpPacketPayload);
        this.seenPairs.add(new int[]{udpPacketPayload.echoSequenceNumber, udpPacketPayload.sequenceNumber});
    }

    @Override
    public final boolean canSend() {
        if (this.cancelled.get()) {
            return false;
        }
        return this.seenPairs.size() < this.capacity;
    }
}
