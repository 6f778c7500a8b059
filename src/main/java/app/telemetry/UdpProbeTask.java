package app.telemetry;

import java.nio.channels.DatagramChannel;

public final class UdpProbeTask extends DatagramSenderBase {
    public UdpProbeTask(ChannelParams channelParams, DatagramChannel datagramChannel, PacketPool packetPool, ElapsedClock clockSource, ErrorSink errorSink) {
        super(channelParams, datagramChannel, packetPool, clockSource, errorSink);
    }

    /**
     * Keeps sending until the shared cancelled flag is set. No count or time limit applies in this
     * class.
     */
    @Override
    public final boolean canSend() {
        return !this.cancelled.get();
    }
}
