/*
 * Writes a session's uuid, id, uptimes and start timestamps into a JSON object builder under fixed
 * session_ keys.
 */
package com.appodeal.ads.utils.session

import com.appodeal.ads.ext.JsonObjectBuilder

/**
 * Because it is a function value, an instance can be passed wherever a builder lambda is expected.
 */
internal class SessionJsonLambda(private val session: Session) : (JsonObjectBuilder) -> Unit {

    override operator fun invoke(builder: JsonObjectBuilder): Unit = with(builder) {
        hasValue("session_uuid", session.uuid)
        hasValue("session_id", session.id)
        hasValue("session_uptime", session.uptime)
        hasValue("session_uptime_m", session.uptimeM)
        hasValue("session_start_ts", session.startTs)
        hasValue("session_start_ts_m", session.startTsM)
    }
}
