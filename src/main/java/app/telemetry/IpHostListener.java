/*
 * Feeds host-detection outcomes into a DownloadSession: a success writes the host and address into
 * the session stats before dispatching IP_HOST_DETECTED, so handlers see the new values, and a
 * failure only dispatches IP_HOST_ERROR. The message argument is not used.
 */
package app.telemetry;

public final class IpHostListener implements HostDetector.HostDetectionListener {
    public final DownloadSession session;

    public IpHostListener(DownloadSession downloadSession) {
        this.session = downloadSession;
    }

    @Override
    public final void updateNames(String host, String address, String message) {
        DownloadSessionBase downloadSessionBase = this.session;
        downloadSessionBase.stats.host = host;
        downloadSessionBase.stats.ip = address;
        downloadSessionBase.dispatchEvent("IP_HOST_DETECTED", null);
    }

    @Override
    public final void onHostError() {
        this.session.dispatchEvent("IP_HOST_ERROR", null);
    }
}
