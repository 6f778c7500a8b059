/*
 * Carries one scheduler job result as a JobResultBase and exposes its id, task, name, type,
 * endpoint and timestamp through the base getters. writeTo puts only the trigger type into the
 * JSON, while equality, hashing and toString cover all seven fields.
 */
package app.telemetry

import org.json.JSONObject

/**
 * triggerType is a public JvmField, while the other six constructor values are private and reached
 * only through the overrides.
 */
class SchedulerInfoResult(
    private val resultId: Long,
    private val taskId: Long,
    private val taskName: String,
    private val jobType: String,
    private val dataEndpoint: String,
    private val timeOfResult: Long,
    @JvmField val triggerType: String
) : JobResultBase() {
    override fun getDataEndpoint(): String {
        return dataEndpoint
    }

    /**
     * Adds only the trigger type under its key; no other field of this result is put into the
     * object here.
     */
    override fun writeTo(json: JSONObject) {
        json.put("JOB_RESULT_TRIGGER_TYPE", triggerType)
    }

    override fun getResultId(): Long {
        return resultId
    }

    override fun getJobType(): String {
        return jobType
    }

    override fun getTaskId(): Long {
        return taskId
    }

    /**
     * Compares all seven fields in constructor order, strings by content, and returns false at the
     * first difference.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is SchedulerInfoResult) {
            return false
        }
        val _this = this
        if (_this.resultId != other.resultId) {
            return false
        }
        if (_this.taskId != other.taskId) {
            return false
        }
        if (_this.taskName != other.taskName) {
            return false
        }
        if (_this.jobType != other.jobType) {
            return false
        }
        if (_this.dataEndpoint != other.dataEndpoint) {
            return false
        }
        if (_this.timeOfResult != other.timeOfResult) {
            return false
        }
        if (_this.triggerType != other.triggerType) {
            return false
        }
        return true
    }

    override fun getTaskName(): String {
        return taskName
    }

    override fun getTimeOfResult(): Long {
        return timeOfResult
    }

    override fun hashCode(): Int {
        val _this = this
        // Folds the fields in the same order as equals, so equal results hash alike.
        return ((((((_this.resultId.hashCode() * 31 + _this.taskId.hashCode()) * 31 + _this.taskName.hashCode()) * 31 + _this.jobType.hashCode()) * 31 + _this.dataEndpoint.hashCode()) * 31 + _this.timeOfResult.hashCode()) * 31 + _this.triggerType.hashCode())
    }

    override fun toString(): String {
        val _this = this
        return "SchedulerInfoResult(id=${_this.resultId}, taskId=${_this.taskId}, taskName=${_this.taskName}, jobType=${_this.jobType}, dataEndpoint=${_this.dataEndpoint}, timeOfResult=${_this.timeOfResult}, triggerType=${_this.triggerType})"
    }
}
