package com.appodeal.ads.context

import android.app.Activity
import com.appodeal.ads.Appodeal
import com.appodeal.ads.analytics.Analytics
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import testing.idleUntil
import testing.resetAds

@RunWith(RobolectricTestRunner::class)
class LifecycleTest {

    @Before
    fun setUp() = resetAds()

    private fun navigation(state: String) =
        BreadcrumbsProvider.breadcrumbs.all.filter { it.key == "Navigation" && it.attributes["State"] == state }

    @Test
    fun theObserverFollowsTheResumedActivityAndLeavesBreadcrumbs() {
        val first = Robolectric.buildActivity(Activity::class.java).create()
        Appodeal.initialize(first.get(), "key", 0)
        val resumedBefore = navigation("Resume").size
        first.start().resume()
        assertSame(first.get(), ActivityStore.shared.currentActivity?.get())

        // the second screen resumes before the first one pauses: the first one's pause keeps it
        val second = Robolectric.buildActivity(Activity::class.java).setup()
        first.pause()
        assertSame(second.get(), ActivityStore.shared.currentActivity?.get())
        second.pause()
        assertNull(ActivityStore.shared.currentActivity)

        idleUntil { navigation("Resume").size >= resumedBefore + 2 && navigation("Pause").isNotEmpty() }
        assertEquals(Activity::class.java.name, navigation("Resume").last().attributes["Screen"])
    }

    @Test
    fun lowMemoryIsReportedAsAMemoryWarning() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        Appodeal.initialize(activity, "key", 0)
        val from = Analytics.all.size

        RuntimeEnvironment.getApplication().onLowMemory()

        val warning = Analytics.all.drop(from).single()
        assertEquals("MemoryWarning", warning.name)
        assertTrue(warning.params.isEmpty())
    }
}
