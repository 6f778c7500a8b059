package app.telemetry

/**
 * An optional library a job needs at run time, named by a class DependencyChecker loads to see
 * whether it is present.
 */
enum class SdkDependency(private val className: String) {
    EXOPLAYER("com.google.android.exoplayer2.ExoPlayer");

    fun className(): String = className
}
