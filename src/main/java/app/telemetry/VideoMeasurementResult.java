/*
 * Holds the public, mutable fields of one video playback measurement, each preset to a default,
 * and renders them as a multi-line debug string. Numeric metrics start at -1, except mTestDuration
 * and mTimeoutReason, which start at 0. Most strings start empty. mPlatform starts as the UNKNOWN
 * keyword, and mInterface, mRequestedQuality and mScreenInfo start null.
 */
package app.telemetry;

public final class VideoMeasurementResult {
    public long mInitialisationTime = -1L;
    public long mTimeToFirstFrame = -1L;
    public long mBufferingTime = -1L;
    public long mBufferingCounter = -1L;
    public long mSeekingTime = -1L;
    public long mSeekingCounter = -1L;
    public String mTrafficEvents = "";
    public String mBufferingUpdatesEvents = "";
    /**
     * Defaults to the UNKNOWN platform's keyword rather than an empty string.
     */
    public String mPlatform = VideoPlatforms.Platform.UNKNOWN.getKeyword();
    /**
     * Starts null, and toString then prints it as the text null inside quotes, since StringBuilder
     * appends a null String that way.
     */
    public String mInterface;
    public String mResource = "";
    public long mDuration = -1L;
    public boolean mIsNetworkChanged = false;
    public String mIp = "";
    public String mHost = "";
    /**
     * Unlike most metrics, this starts at 0 rather than the -1 marker.
     */
    public long mTestDuration = 0L;
    public long mBitrate = -1L;
    public String mMime = "";
    public int mVideoHeight = -1;
    public int mVideoWidth = -1;
    public String mCodec = "";
    public int mProfile = -1;
    public int mLevel = -1;
    // -1 marks a value that was not measured
    public double mInitialBufferTime = -1;
    public double mStallingRatio = -1;
    public double mVideoPlayDuration = -1;
    public int mVideoResolution = -1;
    public int mVideoCode = -1;
    public int mVideoCodeProfile = -1;
    /**
     * Starts at 0 rather than the -1 marker used by the other numeric metrics.
     */
    public int mTimeoutReason = 0;
    public long mRequestedVideoLengthMillis = -1L;
    public String mRequestedQuality;
    public boolean mIsQualityChanged = false;
    public String mScreenInfo;
    public boolean mIgnoreScreenResolution;

    @Override
    public String toString() {
        // Only mTrafficEvents is cut, to its first 100 characters, so a 250-character traffic log
        // prints just 100 of them. mBufferingUpdatesEvents and every other value print in full.
        // From mTestDuration on, numbers and booleans are wrapped in quotes just like strings.
        return new StringBuilder().append("\nVideoMeasurementResult{")
                .append("\n  mInitialisationTime = ").append(mInitialisationTime)
                .append("\n  mTimeToFirstFrame = ").append(mTimeToFirstFrame)
                .append("\n  mBufferingTime = ").append(mBufferingTime)
                .append("\n  mBufferingCounter = ").append(mBufferingCounter)
                .append("\n  mSeekingTime = ").append(mSeekingTime)
                .append("\n  mSeekingCounter = ").append(mSeekingCounter)
                .append("\n  mTrafficEvents = '").append(mTrafficEvents.length() > 100 ? mTrafficEvents.substring(0, 100) : mTrafficEvents)
                .append('\'').append("\n  mBufferingUpdatesEvents = '").append(mBufferingUpdatesEvents)
                .append('\'').append("\n  mPlatform = '").append(mPlatform)
                .append('\'').append("\n  mInterface = '").append(mInterface)
                .append('\'').append("\n  mResource = '").append(mResource)
                .append('\'').append("\n  mDuration = ").append(mDuration)
                .append("\n  mIsNetworkChanged = ").append(mIsNetworkChanged)
                .append("\n  mIp = '").append(mIp)
                .append('\'').append("\n  mHost = '").append(mHost)
                .append('\'').append("\n  mTestDuration = '").append(mTestDuration)
                .append('\'').append("\n  mBitrate = '").append(mBitrate)
                .append('\'').append("\n  mMime = '").append(mMime)
                .append('\'').append("\n  mVideoHeight = '").append(mVideoHeight)
                .append('\'').append("\n  mVideoWidth = '").append(mVideoWidth)
                .append('\'').append("\n  mCodec = '").append(mCodec)
                .append('\'').append("\n  mProfile = '").append(mProfile)
                .append('\'').append("\n  mLevel = '").append(mLevel)
                .append('\'').append("\n  mInitialBufferTime = '").append(mInitialBufferTime)
                .append('\'').append("\n  mStallingRatio = '").append(mStallingRatio)
                .append('\'').append("\n  mVideoPlayDuration = '").append(mVideoPlayDuration)
                .append('\'').append("\n  mVideoResolution = '").append(mVideoResolution)
                .append('\'').append("\n  mVideoCode = '").append(mVideoCode)
                .append('\'').append("\n  mVideoCodeProfile = '").append(mVideoCodeProfile)
                .append('\'').append("\n  mTimeoutReason = '").append(mTimeoutReason)
                .append('\'').append("\n  mRequestedVideoLengthMillis = '").append(mRequestedVideoLengthMillis)
                .append('\'').append("\n  mIsQualityChanged = '").append(mIsQualityChanged)
                .append('\'').append("\n  mRequestedQuality = '").append(mRequestedQuality)
                .append('\'').append("\n  mIgnoreScreenResolution = '").append(mIgnoreScreenResolution)
                .append('\'').append('}')
                .toString();
    }
}
