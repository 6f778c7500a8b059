/*
 * Holds the result of one HTTP HEAD latency job. Its identity, task, type, endpoint and time are
 * returned through the JobResultBase getters, and writeTo adds the list of latency results to a
 * JSON object.
 */
package app.telemetry

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

data class HttpHeadLatencyJobResult(
    private val id: Long,
    private val taskId: Long,
    private val taskName: String,
    private val jobType: String,
    private val dataEndpoint: String,
    private val timeOfResult: Long,
    @JvmField val latencyList: List<TestResult>
) : JobResultBase() {
    override fun getResultId(): Long = id
    override fun getTaskId(): Long = taskId
    override fun getTaskName(): String = taskName
    override fun getJobType(): String = jobType
    override fun getDataEndpoint(): String = dataEndpoint
    override fun getTimeOfResult(): Long = timeOfResult

    @Throws(JSONException::class)
    override fun writeTo(`object`: JSONObject) {
        val jsonArray = JSONArray()
        for (jobResult in latencyList) {
            jsonArray.put(jobResult.toJson())
        }
        // The array is stored as its string form, not as a nested JSONArray, so a reader has to
        // parse this value again.
        `object`.put("http_head_latencies", jsonArray.toString())
    }
}
