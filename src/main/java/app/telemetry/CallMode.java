package app.telemetry;

/**
 * The call state an audio call condition waits for; each reports the scan type of its name.
 */
public enum CallMode {
    AUDIO_ON_CALL,
    AUDIO_NOT_ON_CALL,
    AUDIO_ON_TELEPHONY_CALL,
    AUDIO_NOT_ON_TELEPHONY_CALL,
    AUDIO_ON_VOIP_CALL,
    AUDIO_NOT_ON_VOIP_CALL;

    public final ScanType getScanType() {
        return ScanType.valueOf(name());
    }
}
