package app.telemetry

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

data class HttpHeadLatencyJobResult(
    val id: Long,
    val taskId: Long,
    val taskName: String,
    val jobType: String,
    val dataEndpoint: String,
    val timeOfResult: Long,
    val latencyList: List<TestResult>
) : JobResultBase() {
    override fun id(): Long = id
    override fun taskId(): Long = taskId
    override fun taskName(): String = taskName
    override fun jobType(): String = jobType
    override fun dataEndpoint(): String = dataEndpoint
    override fun timeOfResult(): Long = timeOfResult

    /**
     * The latencies are written as a JSON array serialised to a string, not as a nested array; an
     * empty list gives "[]".
     */
    @Throws(JSONException::class)
    override fun writeTo(`object`: JSONObject) {
        val jsonArray = JSONArray()
        for (jobResult in latencyList) {
            jsonArray.put(jobResult.toJson())
        }
        `object`.put("http_head_latencies", jsonArray.toString())
    }
}
