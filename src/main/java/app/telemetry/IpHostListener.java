package app.telemetry;

public final class IpHostListener implements HostDetector.HostDetectionListener {
    public final DownloadSession session;

    public IpHostListener(DownloadSession downloadSession) {
        this.session = downloadSession;
    }

    @Override
    public final void onHostDetected(String host, String address, String message) {
        DownloadSessionBase downloadSessionBase = this.session;
        downloadSessionBase.hostInfo.host = host;
        downloadSessionBase.hostInfo.address = address;
        downloadSessionBase.dispatchEvent("IP_HOST_DETECTED", null);
    }

    @Override
    public final void onHostError() {
        this.session.dispatchEvent("IP_HOST_ERROR", null);
    }
}
