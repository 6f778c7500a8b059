package app.telemetry;

import android.net.Uri;

import java.net.InetAddress;

/**
 * Finds the host a stream is served from: on its own thread, the URL's host name and its first
 * two addresses go to the listener (or onHostError where there is no host or it does not resolve),
 * then the listener hears that detection finished.
 */
public final class HostDetector {
    public interface HostDetectionListener {
        default void onFinished() {
        }

        void updateNames(String primaryName, String secondaryName, String tertiaryName);

        /** The host could not be found (no host in the URL, or its name did not resolve). */
        default void onHostError() {
        }
    }

    public void detectHost(final String url, final HostDetectionListener listener) {
        Thread thread = new Thread(() -> {
            try {
                String host = Uri.parse(url).getHost();
                if (host == null) {
                    listener.onHostError();
                } else {
                    InetAddress[] addresses = InetAddress.getAllByName(host);
                    listener.updateNames(host, addresses.length > 0 ? addresses[0].getHostAddress() : null,
                            addresses.length > 1 ? addresses[1].getHostAddress() : null);
                }
            } catch (Exception e) {
                listener.onHostError();
            } finally {
                listener.onFinished();
            }
        }, "HOST-DETECTOR-THREAD");
        thread.start();
    }
}
