package app.telemetry;

public final class IpHostDetectionListener implements HostDetector.HostDetectionListener {
    public final UploadTest uploadTest;

    public IpHostDetectionListener(UploadTest uploadTest) {
        this.uploadTest = uploadTest;
    }

    @Override
    public final void onHostDetected(String ip, String host, String label) {
        SpeedTest.DownloadSessionBase downloadSessionBase = this.uploadTest;
        // ip and host are stored before the dispatch, so handlers of IP_HOST_DETECTED can read
        // them from the state.
        downloadSessionBase.state.ip = ip;
        downloadSessionBase.state.host = host;
        downloadSessionBase.dispatch("IP_HOST_DETECTED", null);
    }

    @Override
    public final void onHostError() {
        // The error path dispatches without changing the stored ip or host.
        this.uploadTest.dispatch("IP_HOST_ERROR", null);
    }
}
