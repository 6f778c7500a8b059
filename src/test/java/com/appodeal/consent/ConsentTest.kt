package com.appodeal.consent

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.os.Looper
import android.preference.PreferenceManager
import com.appodeal.consent.cache.PrivacyPreferences
import com.google.android.ump.ConsentInformation as Ump
import com.google.android.ump.UserMessagingPlatform
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import testing.LoopbackServer
import testing.idleUntil
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ConsentTest {

    private lateinit var server: LoopbackServer
    private lateinit var activity: Activity

    // the consent manager lives for the process; each test starts it afresh and leaves it so
    private fun freshConsentManager() =
        listOf("privacyPreferences" to PrivacyPreferences(), "information" to null, "status" to ConsentManager.ConsentStatus.Unknown)
            .forEach { (name, value) -> ConsentManager::class.java.getDeclaredField(name).apply { isAccessible = true }.set(null, value) }

    @Before
    fun setUp() {
        freshConsentManager()
        server = LoopbackServer().answer("/form", "<html>form</html>")
        ConsentManager.consentUrl = server.url("/consent")
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    }

    @After
    fun tearDown() {
        server.close()
        ConsentManager.consentUrl = null
        freshConsentManager()
    }

    private fun update() {
        var done = false
        ConsentManager.requestConsentInfoUpdate(activity) { done = true }
        idleUntil { done }
    }

    private fun answerForm(button: Int) {
        ConsentManager.showConsentForm(activity) {}
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun revoke() {
        var done = false
        ConsentManager.revoke(activity) { done = true }
        idleUntil { done }
    }

    @Test
    fun theServersFormIsKeptAndRevokeClearsEveryPurpose() {
        server.answer("/consent", """{"cmp":"none","consent":{"required":true},"form_url":"${server.url("/form")}"}""")
        update()
        assertEquals(ConsentManager.ConsentStatus.Required, ConsentManager.getStatus())
        assertEquals("<html>form</html>", File(activity.cacheDir, "stack_consent_dir/form.html").readText())

        val iab = PreferenceManager.getDefaultSharedPreferences(activity)
        iab.edit().putString("IABTCF_TCString", "CPx").putString("IABConsent_ConsentString", "BOx")
            .putString("IABUSPrivacy_String", "1YNN").putString("IABGPP_HDR_GppString", "DBA")
            .putString("IABTCF_AddtlConsent", "1~").putString("distance_measurement", "km").commit()
        answerForm(DialogInterface.BUTTON_POSITIVE)
        assertTrue(ConsentManager.hasConsent())

        // the next request tells the server the consent given
        update()
        assertEquals(ConsentManager.ConsentStatus.Obtained, ConsentManager.getStatus())
        val sent = JSONObject(server.requests.last { it.startsWith("POST /consent") }.substringAfter("/consent "))
        assertTrue(JSONObject(sent.getString("consent")).getBoolean("consent"))
        assertEquals("CPx", sent.getJSONObject("iab").getString("IABTCF_TCString"))

        revoke()
        assertEquals(ConsentManager.ConsentStatus.Required, ConsentManager.getStatus())
        assertFalse(ConsentManager.hasConsent())
        assertEquals(setOf("distance_measurement"), iab.all.keys)
        assertTrue(activity.getSharedPreferences("stack_consent_file", Context.MODE_PRIVATE).all.isEmpty())
    }

    @Test
    fun googlesPlatformKeepsItsOwnConsentAndIsResetOnRevoke() {
        server.answer("/consent", """{"cmp":"ump","consent":{"required":true}}""")
        update()
        val ump = UserMessagingPlatform.getConsentInformation(activity)
        assertEquals(Ump.REQUIRED, ump.consentStatus)
        assertFalse(File(activity.cacheDir, "stack_consent_dir/form.html").exists())

        answerForm(DialogInterface.BUTTON_NEGATIVE)
        assertEquals(Ump.OBTAINED, ump.consentStatus)
        update()
        assertEquals(ConsentManager.ConsentStatus.Obtained, ConsentManager.getStatus())

        revoke()
        assertEquals(Ump.UNKNOWN, ump.consentStatus)
    }

    @Test
    fun noConsentIsAskedWhereTheServerSaysItDoesNotApply() {
        server.answer("/consent", """{"cmp":"none","consent":{"required":false},"form_url":"${server.url("/form")}"}""")
        update()
        assertEquals(ConsentManager.ConsentStatus.NotRequired, ConsentManager.getStatus())
    }

    @Test
    fun aConsentServerWithoutItsFormLeavesTheStatusUnknown() {
        server.answer("/consent", """{"cmp":"none","consent":{"required":true},"form_url":"${server.url("/missing")}"}""")
        update()
        assertEquals(ConsentManager.ConsentStatus.Unknown, ConsentManager.getStatus())
    }
}
