/*
 * Holds four nullable byte counts for storage and RAM, free and used, as a value object. Its
 * equality, hash and text form each cover all four fields in declaration order.
 */
package app.telemetry

class DeviceInfoCoreResult(
    val storageFreeBytes: Long?,
    val storageUsedBytes: Long?,
    val ramFreeBytes: Long?,
    val ramUsedBytes: Long?
) {
    /**
     * Equal only to another DeviceInfoCoreResult whose four counts all match, where two nulls in
     * the same position count as equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is DeviceInfoCoreResult) {
            return false
        }
        val _this = this
        if (_this.storageFreeBytes != other.storageFreeBytes) {
            return false
        }
        if (_this.storageUsedBytes != other.storageUsedBytes) {
            return false
        }
        if (_this.ramFreeBytes != other.ramFreeBytes) {
            return false
        }
        if (_this.ramUsedBytes != other.ramUsedBytes) {
            return false
        }
        return true
    }

    override fun hashCode(): Int {
        val _this = this
        // Folds the fields with a multiplier of 31 and counts null as 0, so values that are equal
        // under equals always share a hash.
        return (((_this.storageFreeBytes?.hashCode() ?: 0) * 31 + (_this.storageUsedBytes?.hashCode() ?: 0)) * 31 + (_this.ramFreeBytes?.hashCode() ?: 0)) * 31 + (_this.ramUsedBytes?.hashCode() ?: 0)
    }

    override fun toString(): String {
        val _this = this
        return "DeviceInfoCoreResult(storageFreeBytes=${_this.storageFreeBytes}, storageUsedBytes=${_this.storageUsedBytes}, ramFreeBytes=${_this.ramFreeBytes}, ramUsedBytes=${_this.ramUsedBytes})"
    }
}
