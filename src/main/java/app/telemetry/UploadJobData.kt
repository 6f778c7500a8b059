/*
 * Pairs an upload endpoint with the job results destined for it.
 */
package app.telemetry

data class UploadJobData(
    val dataEndpoint: String,
    val jobResults: List<JobResultBase>
)
