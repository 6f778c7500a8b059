package testing

import android.os.Looper
import com.appodeal.ads.Appodeal
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf

/** Runs the main looper until the condition holds; work on other threads posts back to it. */
fun idleUntil(condition: () -> Boolean) {
    repeat(500) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        Thread.sleep(10)
    }
    assertTrue(condition())
}

/** The ad SDK lives for the process; each test starts its waterfalls afresh. */
fun resetAds() {
    Appodeal.destroy(Appodeal.BANNER_VIEW or Appodeal.INTERSTITIAL or Appodeal.REWARDED_VIDEO or Appodeal.MREC)
    (Appodeal::class.java.getDeclaredField("adUnits").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
}
