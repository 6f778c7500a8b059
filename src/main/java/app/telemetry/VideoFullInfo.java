/*
 * Mutable holder for seven playback measurements: four doubles and three ints, all public,
 * unchecked and zero until set. toString prints them on one line as VideoFullInfo{name=value,
 * ...}, in declared field order.
 */
package app.telemetry;

public final class VideoFullInfo {
    public double initialBufferTime;
    public double stallingRatio;
    public double videoPlayDuration;
    public double videoBitrate;
    public int videoResolution;
    public int videoCode;
    public int videoCodeProfile;

    @Override
    public String toString() {
        return "VideoFullInfo{" +
                "initialBufferTime=" + initialBufferTime +
                ", stallingRatio=" + stallingRatio +
                ", videoPlayDuration=" + videoPlayDuration +
                ", videoBitrate=" + videoBitrate +
                ", videoResolution=" + videoResolution +
                ", videoCode=" + videoCode +
                ", videoCodeProfile=" + videoCodeProfile +
                '}';
    }
}
