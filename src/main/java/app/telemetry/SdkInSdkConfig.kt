/*
 * Wraps one nullable priorityList string as a value object whose equality, hash and text form
 * depend on that string alone.
 */
package app.telemetry

class SdkInSdkConfig(
    val priorityList: String?
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is SdkInSdkConfig) {
            return false
        }
        val _this = this
        if (_this.priorityList != other.priorityList) {
            return false
        }
        return true
    }

    override fun hashCode(): Int {
        // A null list hashes to 0, which matches equals treating two nulls as equal.
        val result = priorityList?.hashCode() ?: 0
        return result
    }

    override fun toString(): String {
        var result = "SdkInSdkConfig(priorityList="
        result += priorityList
        result += ")"
        return result
    }
}
