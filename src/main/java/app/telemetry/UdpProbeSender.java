/*
 * Limits a DatagramSenderBase to packetCount times rounds packets: each added packet counts toward
 * the limit, and canSend turns false once the limit is reached or the cancelled flag is set.
 */
package app.telemetry;

import java.nio.channels.DatagramChannel;

/**
 * Class for sending udp probes.
 */
public final class UdpProbeSender extends DatagramSenderBase {
    public int sentCount = 0;
    public int sendLimit;

    public UdpProbeSender(final ChannelParams udpSendTaskParams,
                          final DatagramChannel channel,
                          final PacketPool packetPool,
                          final ElapsedClock clockSource,
                          final ErrorSink errorSink) {
        super(udpSendTaskParams, channel, packetPool, clockSource, errorSink);
        // Example: 10 packets per round over 3 rounds gives a limit of 30.
        sendLimit = udpSendTaskParams.getPacketCount() * udpSendTaskParams.getRounds();
    }

    @Override
    public final boolean canSend() {
        return sentCount < sendLimit && !cancelled.get();
    }

    @Override
    public final void addPacket(UdpPacketPayload packet) {
        packets.add(packet);
        sentCount++;
    }
}
