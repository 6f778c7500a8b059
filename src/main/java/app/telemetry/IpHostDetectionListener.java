/*
 * Forwards host-detection callbacks to an upload test. A resolved host and IP are stored in the
 * test's stats before an IP_HOST_DETECTED event is dispatched, and a failure dispatches
 * IP_HOST_ERROR.
 */
package app.telemetry;

public final class IpHostDetectionListener implements HostDetector.HostDetectionListener {
    public final UploadTest uploadTest;

    public IpHostDetectionListener(UploadTest uploadTest) {
        this.uploadTest = uploadTest;
    }

    @Override
    public final void updateNames(String host, String ip, String label) {
        DownloadSessionBase downloadSessionBase = this.uploadTest;
        downloadSessionBase.stats.ip = ip;
        downloadSessionBase.stats.host = host;
        downloadSessionBase.dispatchEvent("IP_HOST_DETECTED", null);
    }

    @Override
    public final void onHostError() {
        this.uploadTest.dispatchEvent("IP_HOST_ERROR", null);
    }
}
