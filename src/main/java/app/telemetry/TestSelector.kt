package app.telemetry

import java.util.Random

/**
 * Draws one download test item by its probability: each item's probability is a slice of the
 * 1..100 range, as the video test draws its items.
 */
object TestSelector {
    @JvmStatic
    fun select(plans: List<ThroughputDownloadTestConfig>): ThroughputDownloadTestConfig? {
        val draw = Random().nextInt(100) + 1
        var sum = 0
        for (plan in plans) {
            val probability = plan.probability ?: 0
            if (draw > sum && draw <= sum + probability) return plan
            sum += probability
        }
        return null
    }
}
