// Stand-in for the ad SDK (not served here): its session manager, which numbers the app's
// sessions, keeps the latest ones in storage and refreshes the current session's uptime.
package com.appodeal.ads.utils.session

import com.appodeal.ads.context.ContextDefaults
import com.appodeal.ads.ext.jsonObject
import com.appodeal.ads.storage.DefaultStorage
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject
import java.util.UUID

internal data class Session(
    val uuid: String,
    val id: Long,
    val uptime: Long,
    val uptimeM: Long,
    val startTs: Long,
    val startTsM: Long,
)

internal data class SessionsState(val history: List<Session>)

internal interface SessionManager {
    val currentSession: Session?
    fun startSession()
    fun sessionJson(): JSONObject?
    fun setStoreSize(size: Int)
    fun setUpdateInterval(intervalMs: Long)
}

internal class StorageSessionAdapter(private val storage: DefaultStorage) {
    fun read(): List<Session> {
        val array = JSONArray(storage.getString("sessions") ?: "[]")
        return (0 until array.length()).map { index ->
            val json = array.getJSONObject(index)
            Session(
                json.getString("session_uuid"), json.getLong("session_id"), json.getLong("session_uptime"),
                json.getLong("session_uptime_m"), json.getLong("session_start_ts"), json.getLong("session_start_ts_m"),
            )
        }
    }

    fun write(sessions: List<Session>) {
        storage.putString("sessions", JSONArray(sessions.map { jsonObject(SessionJsonLambda(it)) }).toString())
    }
}

internal class SessionStorage(private val storage: StorageSessionAdapter) {
    fun load(storeSize: Int): SessionsState = SessionsState(storage.read().takeLast(storeSize))

    fun save(sessions: List<Session>) = storage.write(sessions)
}

internal class SessionTracker {
    val storeSizeFlow = MutableStateFlow(10)
    val updateIntervalFlow = MutableStateFlow(30_000L)
}

internal class SessionManagerImpl(
    val scope: CoroutineScope,
    private val contextDefaults: ContextDefaults,
    val storage: SessionStorage,
) : SessionManager {

    val sessionTracker = SessionTracker()
    val mutableState: MutableStateFlow<SessionsState> by lazy { StoreSizeProvider(this)() }
    var updateJob: Job? = null
    private var observing = false

    override val currentSession: Session? get() = mutableState.value.history.lastOrNull()

    override fun startSession() {
        val now = contextDefaults.currentTimeMillis()
        mutableState.update {
            val session = Session(UUID.randomUUID().toString(), (it.history.lastOrNull()?.id ?: 0) + 1, 0, 0, now / 1000, now)
            it.copy(history = it.history + session)
        }
        storage.save(mutableState.value.history)
        if (!observing) {
            observing = true
            val storeSizeObserver = StoreSizeObserver(this)
            val updateIntervalObserver = UpdateIntervalObserver(this)
            scope.launch { sessionTracker.storeSizeFlow.collect { storeSizeObserver(it) } }
            scope.launch { sessionTracker.updateIntervalFlow.collect { updateIntervalObserver(it) } }
        }
    }

    override fun sessionJson(): JSONObject? = currentSession?.let { jsonObject(SessionJsonLambda(it)) }

    override fun setStoreSize(size: Int) {
        sessionTracker.storeSizeFlow.value = size
    }

    override fun setUpdateInterval(intervalMs: Long) {
        sessionTracker.updateIntervalFlow.value = intervalMs
    }

    fun refreshUptime() {
        val now = contextDefaults.currentTimeMillis()
        mutableState.update { state ->
            val current = state.history.lastOrNull() ?: return@update state
            val uptimeM = now - current.startTsM
            state.copy(history = state.history.dropLast(1) + current.copy(uptime = uptimeM / 1000, uptimeM = uptimeM))
        }
        storage.save(mutableState.value.history)
    }
}

internal suspend fun updateSessionInterval(manager: SessionManagerImpl) {
    while (true) {
        delay(manager.sessionTracker.updateIntervalFlow.value)
        manager.refreshUptime()
    }
}
