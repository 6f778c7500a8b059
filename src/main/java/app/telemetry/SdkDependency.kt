package app.telemetry

/**
 * An optional library a job needs at run time, named by a class DependencyChecker loads to see
 * whether it is present.
 */
enum class SdkDependency(private val className: String) {
    EXOPLAYER("com.google.android.exoplayer2.ExoPlayer"),
    EXOPLAYER_DASH("com.google.android.exoplayer2.source.dash.DashMediaSource"),
    EXOPLAYER_HLS("com.google.android.exoplayer2.source.hls.HlsMediaSource");

    fun className(): String = className
}
