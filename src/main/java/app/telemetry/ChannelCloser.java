/*
 * Tears down a DatagramSenderBase as a Runnable: clears its packet pool when one is set, closes
 * its channel, stops its executor with shutdownNow, then calls finish.
 */
package app.telemetry;

import android.os.Looper;

/**
 * Class for closing datagram socket.
 */
public final class ChannelCloser implements Runnable {
    public final DatagramSenderBase channel;

    public ChannelCloser(DatagramSenderBase channel) {
        this.channel = channel;
    }

    @Override
    public void run() {
        // A null pool is skipped.
        if (channel.packetPool != null) {
            channel.packetPool.clear();
        }
        StringBuilders.of("channelCloserRunnable run() called From thread: ").append(Thread.currentThread().getId())
                .append(" isMainThread [").append(Looper.myLooper() == Looper.getMainLooper()).append("]");
        channel.closeChannel();
        channel.executor.shutdownNow();
        channel.finish();
    }
}
