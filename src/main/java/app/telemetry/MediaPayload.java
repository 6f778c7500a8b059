package app.telemetry;

/**
 * A count of bytes downloaded and uploaded.
 */
public final class MediaPayload {
    public final long download;
    public final long upload;

    public MediaPayload(long download, long upload) {
        this.download = download;
        this.upload = upload;
    }
}
