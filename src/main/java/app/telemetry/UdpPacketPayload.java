package app.telemetry;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Random;

/**
 * Holds one UDP probe packet: an identifier, sequence numbers, timing fields and the echo factor.
 */
public final class UdpPacketPayload {
    public static Random random = new Random();
    public long elapsedReceivedTimeMicroseconds;
    public int echoFactor;
    public int echoSequenceNumber;
    public long elapsedSendTimeMicroseconds;
    public int payloadLength;
    public int sequenceNumber;
    public long sendTime;
    public byte[] testId;

    public UdpPacketPayload() {
        this.echoFactor = 1;
        this.testId = new byte[4];
    }

    public UdpPacketPayload(int payloadLength) {
        this.echoFactor = 1;
        this.testId = new byte[4];
        this.payloadLength = payloadLength;
    }

    public UdpPacketPayload(ByteBuffer byteBuffer) {
        this.echoFactor = 1;
        this.testId = new byte[4];
        // The length is the buffer's full capacity, not its remaining bytes.
        this.payloadLength = byteBuffer.capacity();
        ((Buffer) byteBuffer).position(0);
        byteBuffer.get(this.testId);
        // The sequence number is read as a signed short, so wire values above 32767 come out
        // negative.
        this.sequenceNumber = byteBuffer.getShort();
        this.echoSequenceNumber = byteBuffer.getShort();
        this.elapsedSendTimeMicroseconds = byteBuffer.getLong();
        this.sendTime = byteBuffer.getLong();
        // The echo factor is one signed byte and replaces the default of 1.
        this.echoFactor = byteBuffer.get();
    }

    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("UdpPacketPayload {mPayloadLength=");
        sb.append(this.payloadLength);
        sb.append(", mEchoFactor=");
        sb.append(this.echoFactor);
        sb.append(", mSequenceNumber=");
        sb.append(this.sequenceNumber);
        sb.append(", mEchoSequenceNumber=");
        sb.append(this.echoSequenceNumber);
        sb.append(", mElapsedSendTimeMicroseconds=");
        sb.append(this.elapsedSendTimeMicroseconds);
        sb.append(", mElapsedReceivedTimeMicroseconds=");
        sb.append(this.elapsedReceivedTimeMicroseconds);
        sb.append(", mSendTime=");
        sb.append(this.sendTime);
        sb.append(", mTestId=");
        sb.append(Arrays.toString(this.testId));
        sb.append('}');
        return sb.toString();
    }
}
