package app.telemetry;

import java.nio.ByteBuffer;

/**
 * Makes the packets of one UDP test: each gets the test id, the next sequence number, the payload
 * length and the echo factor, and is written in the layout UdpPacketPayload reads back (test id,
 * sequence and echo sequence numbers, send time in microseconds and ms, echo factor), padded with
 * zeros to the payload length.
 */
public final class PacketPool {
    public static final int HEADER_BYTES = 25;

    public final byte[] testId;
    public final int payloadLength;
    public final int echoFactor;
    public int nextSequenceNumber;
    public ByteBuffer buffer;

    public PacketPool(byte[] testId, int payloadLength, int echoFactor) {
        this.testId = testId;
        this.payloadLength = Math.max(payloadLength, HEADER_BYTES);
        this.echoFactor = echoFactor;
        this.buffer = ByteBuffer.allocate(this.payloadLength);
    }

    public final synchronized UdpPacketPayload next() {
        UdpPacketPayload payload = new UdpPacketPayload(payloadLength);
        System.arraycopy(testId, 0, payload.testId, 0, payload.testId.length);
        payload.sequenceNumber = nextSequenceNumber++;
        payload.echoFactor = echoFactor;
        return payload;
    }

    public final synchronized ByteBuffer encode(UdpPacketPayload payload) {
        ByteBuffer out = buffer;
        out.clear();
        out.put(payload.testId);
        out.putShort((short) payload.sequenceNumber);
        out.putShort((short) payload.echoSequenceNumber);
        out.putLong(payload.elapsedSendTimeMicroseconds);
        out.putLong(payload.sendTime);
        out.put((byte) payload.echoFactor);
        while (out.hasRemaining()) {
            out.put((byte) 0);
        }
        out.flip();
        return out;
    }

    public final synchronized void clear() {
        buffer.clear();
    }
}
