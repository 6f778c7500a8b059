/*
 * Keeps geo state in a private SharedPreferences file under fixed keys: a last-update time,
 * last-sent times kept per priority, a counter, an enable flag and two objects stored as JSON. The
 * interface getters and setters go through the typed store and read helpers. Each write commits
 * and returns whether it succeeded, and each read returns null when the value is absent.
 */
package app.location

import android.content.Context
import android.content.SharedPreferences
import de.geo.truth.components.room.GtDatabase

class GeoPreferences(context: Context) : KeyValueStore {

    /**
     * Fetched once, at construction, unlike prefs, which opens later.
     */
    val gtDatabase: GtDatabase = DatabaseProvider.INSTANCE.getDatabase(context)

    override fun getDatabase(): DatabaseProvider = gtDatabase

    /**
     * Opening the file waits until prefs is first read, and lazy does it once.
     */
    private val preferencesLazy = lazy {
        context.getSharedPreferences("de-prefs-filename", Context.MODE_PRIVATE)
    }

    val prefs: SharedPreferences
        get() = preferencesLazy.value

    companion object {
        const val GEO_TRUTH_PUBLIC_ENABLE = "pub-enable-geo-truth-key"
        const val GEO_LAST_UPDATE_KEY = "geo-h-a-c-key"
        const val GEO_LAST_SENT_KEY = "last-sent-key"
        const val GEO_LD_WITH_COUNTER_KEY = "ld-wi-count-key"
        const val GEO_SETTINGS_KEY = "settings-key"
        const val GEO_RESULT_KEY = "geo-result-key"
    }

    override fun getLastUpdate(): Long? =
        readLong(GEO_LAST_UPDATE_KEY)

    override fun getLong2(priority: Priority): Long? {
        return readLong(lastSentKey(priority))
    }

    override fun getInt2(): Int? =
        readInt(GEO_LD_WITH_COUNTER_KEY)


    /**
     * Writes the same key that getLastUpdate reads.
     */
    override fun putLong2(value: Long): Boolean {
        return storeLong(GEO_LAST_UPDATE_KEY, value)
    }

    override fun putLongFor(value: Long, priority: Priority): Boolean {
        return storeLong(lastSentKey(priority), value)
    }

    override fun putInt2(value: Int): Boolean {
        return storeInt(GEO_LD_WITH_COUNTER_KEY, value)
    }

    override fun putBoolean2(value: Boolean): Boolean {
        return storeBoolean(GEO_TRUTH_PUBLIC_ENABLE, value)
    }

    override fun putSession(value: RuntimeSettings): Boolean {
        return storeObject(GEO_SETTINGS_KEY, value)
    }

    override fun putValue(value: SettingValue): Boolean {
        return storeObject(GEO_RESULT_KEY, value)
    }

    override fun getSession(): RuntimeSettings? {
            return prefs.getString(GEO_SETTINGS_KEY, null)?.let { SettingsJson.fromJson(it) }
        }

    override fun getBoolean2(): Boolean? {
            return readBoolean(GEO_TRUTH_PUBLIC_ENABLE)
        }

    /**
     * Appends the priority's code to the prefix, so each priority gets its own key, for example a
     * code of 102 gives last-sent-key102.
     */
    fun lastSentKey(priority: Priority): String {
        return GEO_LAST_SENT_KEY + priority.code
    }

    fun storeLong(key: String, value: Long): Boolean {
        // commit writes at once on the calling thread and returns false if the write fails.
        return prefs.edit().putLong(key, value).commit()
    }

    fun storeInt(key: String, value: Int): Boolean {
        return prefs.edit().putInt(key, value).commit()
    }

    fun storeBoolean(key: String, value: Boolean): Boolean {
        return prefs.edit().putBoolean(key, value).commit()
    }

    fun <T : IntHashHelper> storeObject(key: String, element: T): Boolean {
        return prefs.edit().putString(key, JsonConverter.toJson(element).toString()).commit()
    }

    // -1 marks a missing value
    fun readInt(key: String): Int? {
        // A stored -1 is read back as null, just like a missing key.
        val res = prefs.getInt(key, -1)
        return if (res == -1) null else res
    }

    // -1 marks a missing value
    fun readLong(key: String): Long? {
        val res = prefs.getLong(key, -1L)
        return if (res == -1L) null else res
    }

    fun readBoolean(key: String): Boolean? {
        // Booleans have no spare value to mark absence, so contains decides between null and the
        // stored value.
        return if (prefs.contains(key)) {
            prefs.getBoolean(key, false)
        } else {
            null
        }
    }
}
