/*
 * Serializes the results of one assistant job into a JSON object for upload. The job fields are
 * private and are reached only through the JobResultBase getters, while writeTo adds the
 * per-result array and the entity id.
 */
package app.telemetry

import org.json.JSONArray
import org.json.JSONObject

internal data class AssistantJobResult(
    private val id: Long,
    private val taskId: Long,
    private val taskName: String,
    private val jobType: String,
    private val dataEndpoint: String,
    private val timeOfResult: Long,
    @JvmField val assistantResults: List<AssistantResult>,
    @JvmField val entityId: String
) : JobResultBase() {
    public override fun getDataEndpoint() = dataEndpoint

    public override fun writeTo(json: JSONObject) {
        json.put("ASSISTANT_JOB_RESULT", JSONArray().apply {
            // Each result is serialized to text and then parsed into a new JSONObject, and that
            // new object is what goes into the array.
            assistantResults.forEach { put(JSONObject(it.toJson().toString())) }
        })
        json.put("ASSISTANT_ENTITY_ID", entityId)
    }

    public override fun getResultId() = id

    public override fun getJobType() = jobType

    public override fun getTaskId() = taskId

    public override fun getTaskName() = taskName

    public override fun getTimeOfResult() = timeOfResult
}
