package com.appodeal.ads.utils

import android.app.Activity
import com.appodeal.ads.Appodeal
import com.appodeal.ads.storage.DefaultStorage
import com.appodeal.ads.utils.session.DefaultSessionManager
import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import testing.idleUntil

@RunWith(RobolectricTestRunner::class)
class SessionTest {

    @Test
    fun sessionsAreNumberedKeptAndTimed() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        Appodeal.initialize(activity, "key", 0)
        val first = DefaultSessionManager.currentSession!!

        val json = DefaultSessionManager.sessionJson()!!
        assertEquals(first.uuid, json.getString("session_uuid"))
        assertEquals(first.id, json.getLong("session_id"))
        assertEquals(first.startTsM / 1000, json.getLong("session_start_ts"))
        assertEquals(first.startTsM, json.getLong("session_start_ts_m"))
        assertEquals(0, json.getLong("session_uptime"))
        assertEquals(0, json.getLong("session_uptime_m"))

        DefaultSessionManager.startSession()
        assertEquals(first.id + 1, DefaultSessionManager.currentSession!!.id)

        // only the latest sessions are kept
        DefaultSessionManager.setStoreSize(1)
        idleUntil { JSONArray(DefaultStorage.getString("sessions")).length() == 1 }

        // the current session's uptime is refreshed at the update interval
        DefaultSessionManager.setUpdateInterval(20)
        idleUntil { DefaultSessionManager.currentSession!!.uptimeM >= 20 }
        val current = DefaultSessionManager.currentSession!!
        assertEquals(current.uptimeM / 1000, current.uptime)
        assertTrue(JSONArray(DefaultStorage.getString("sessions")).getJSONObject(0).getLong("session_uptime_m") > 0)
        DefaultSessionManager.setUpdateInterval(30_000)
        DefaultSessionManager.setStoreSize(10)
    }
}
