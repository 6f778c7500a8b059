/*
 * Enforces a per-test transfer budget over 30-day periods. Requested download and upload sizes are
 * inflated to estimated on-the-wire bytes, and the running total for each test id lives in
 * QuotaStore beside that period's start time. checkQuotaForTestType picks the sizes from the
 * test's size profile and calls tryConsumeQuota, which either only checks or also records the
 * usage. applyThroughputFactor separately scales a value by the standby-bucket factors from the
 * collector settings.
 */
package app.telemetry;

import android.content.Context;

import com.cyleren.sdk.framework.SdkState;

public final class TestSizeQuota {

    /**
     * Guards the read, compare and write of each test's usage counter, so two callers in this
     * process cannot both spend the same remaining budget.
     */
    public static final Object quotaLock = new Object();

    // Estimates the bytes on the wire: packets of at most 1500 bytes with 40 bytes of overhead each, plus four extra packets.
    public static final long estimateTransferSize(long sizeBytes) {
        // Zero returns at once, which also avoids dividing by a zero packet size below.
        if (sizeBytes == 0L) {
            return sizeBytes;
        }
        long packetSize = 1500L;
        // Sizes up to 1500 bytes travel as one packet of that size, and larger ones as 1500-byte
        // packets.
        if (sizeBytes <= 1500L) {
            packetSize = sizeBytes;
        }
        // Integer division drops partial packets: 1000 bytes gives 1040 * 5 = 5200, 3000 gives
        // 1540 * 6 = 9240, and 3001 also gives 9240.
        return (packetSize + 40L) * (sizeBytes / packetSize + 4L);
    }

    /**
     * Scales the delta by the favourable factor when the app standby bucket is at or below the
     * inclusive favourable bucket and by the unfavourable factor above it; the result is
     * truncated to a whole number.
     */
    public static final long applyThroughputFactor(long targetQuota, int size) {
        if (!SdkState.getCollector().appStandbyBucketDeltaFactorEnabled) {
            // With the factor feature off, the value passes through unchanged.
            return targetQuota;
        }
        // A bucket equal to the threshold counts as favourable: threshold 20 with bucket 20
        // applies the favourable factor.
        if (size <= SdkState.getCollector().inclusiveFavourableAppStandbyBucket) {
            // The double product is truncated toward zero, so 999 with factor 1.25 gives 1248.75,
            // returned as 1248.
            return (long) (((double) targetQuota) * SdkState.getCollector().favourableAppStandbyBucketDeltaFactor);
        }
        return (long) (((double) targetQuota) * SdkState.getCollector().unfavourableAppStandbyBucketDeltaFactor);
    }

    public static final boolean tryConsumeQuota(Context context, long amount, long amountUpload, DynamicTest testConfig, boolean persist) {
        // Both directions are charged: 1000 down and 3000 up cost 5200 + 9240 = 14440.
        long currentQuotaTotal = estimateTransferSize(amount) + estimateTransferSize(amountUpload);
        // The start time and counter keys include the test id, so each DynamicTest id has its own
        // period and counter.
        long startTime = System.currentTimeMillis();
        // The current time is the default, so getting it back means no start was stored yet.
        long storedStart = QuotaStore.getLong(context, String.format("TestSizeQuotaStartTime:%s", testConfig.id), startTime);
        if (storedStart != startTime) {
            startTime = storedStart;
        } else {
            // The first call for a test id saves the period start, and later calls reuse it until
            // a reset.
            QuotaStore.putLong(context, String.format("TestSizeQuotaStartTime:%s", testConfig.id), startTime);
        }
        long currentTime = System.currentTimeMillis();
        String str = testConfig.id;
        // The quota period is 30 days.
        if (currentTime - startTime >= 2592000000L) {
            // A period of 30 days or more resets the start to now and the counter to zero before
            // the check, outside the lock.
            QuotaStore.putLong(context, String.format("TestSizeQuotaStartTime:%s", str), System.currentTimeMillis());
            QuotaStore.putLong(context, String.format("TestSizeCurrentQuota:%s", testConfig.id), 0L);
        }
        synchronized (TestSizeQuota.quotaLock) {
            String str2 = testConfig.id;
            // A test with no stored counter starts from 0.
            long allocated = QuotaStore.getLong(context, String.format("TestSizeCurrentQuota:%s", str2), 0L);
            // Passes when the remaining budget covers the whole cost: a quota of 100000 with 90000
            // used admits 9240 but not 14440.
            if (testConfig.tutMonthlyQuota - allocated >= currentQuotaTotal) {
                // With persist false the call only answers whether the cost fits and changes no
                // counter, though the period start may still be written.
                if (persist) {
                    // The new usage is the old counter plus the full estimated cost, so 90000 +
                    // 9240 stores 99240.
                    QuotaStore.putLong(context, String.format("TestSizeCurrentQuota:%s", str2), allocated + currentQuotaTotal);
                }
                return true;
            }
            // A rejected request leaves the counter untouched.
            return false;
        }
    }

    public static final boolean checkQuotaForTestType(Context context, DynamicTest testConfig, boolean commit) {
        int targetDownloadQuota;
        int targetUploadQuota;
        // A monthly quota of 0 means no limit: the answer is true and QuotaStore is never touched.
        if (testConfig.tutMonthlyQuota == 0L) {
            return true;
        }
        // Each listed profile supplies its own download and upload sizes, and the int values are
        // widened to long for the quota call.
        switch (testConfig.throughputTestSize) {
            case MICRO_TEST: {
                TestSizeProfile testSize = TestSizeProfile.MICRO_TEST;
                targetUploadQuota = testSize.getUploadSize();
                targetDownloadQuota = testSize.getDownloadSize();
                break;
            }
            case SMALL_TEST: {
                TestSizeProfile testSize2 = TestSizeProfile.SMALL_TEST;
                targetUploadQuota = testSize2.getUploadSize();
                targetDownloadQuota = testSize2.getDownloadSize();
                break;
            }
            case MEDIUM_TEST: {
                TestSizeProfile testSize3 = TestSizeProfile.MEDIUM_TEST;
                targetUploadQuota = testSize3.getUploadSize();
                targetDownloadQuota = testSize3.getDownloadSize();
                break;
            }
            case MEDIUM_LARGE_TEST: {
                TestSizeProfile testSize4 = TestSizeProfile.MEDIUM_LARGE_TEST;
                targetUploadQuota = testSize4.getUploadSize();
                targetDownloadQuota = testSize4.getDownloadSize();
                break;
            }
            case THREE_ONE: {
                TestSizeProfile testSize5 = TestSizeProfile.THREE_ONE;
                targetUploadQuota = testSize5.getUploadSize();
                targetDownloadQuota = testSize5.getDownloadSize();
                break;
            }
            case LARGE_TEST: {
                TestSizeProfile testSize6 = TestSizeProfile.LARGE_TEST;
                targetUploadQuota = testSize6.getUploadSize();
                targetDownloadQuota = testSize6.getDownloadSize();
                break;
            }
            case HUGE_TEST: {
                TestSizeProfile testSize7 = TestSizeProfile.HUGE_TEST;
                targetUploadQuota = testSize7.getUploadSize();
                targetDownloadQuota = testSize7.getDownloadSize();
                break;
            }
            case CONTINUOUS_TEST: {
                TestSizeProfile testSize8 = TestSizeProfile.CONTINUOUS_TEST;
                targetUploadQuota = testSize8.getUploadSize();
                targetDownloadQuota = testSize8.getDownloadSize();
                break;
            }
            case MASSIVE_TEST2010: {
                TestSizeProfile testSize9 = TestSizeProfile.MASSIVE_TEST2010;
                targetUploadQuota = testSize9.getUploadSize();
                targetDownloadQuota = testSize9.getDownloadSize();
                break;
            }
            case MASSIVE_TEST3015: {
                TestSizeProfile testSize10 = TestSizeProfile.MASSIVE_TEST3015;
                targetUploadQuota = testSize10.getUploadSize();
                targetDownloadQuota = testSize10.getDownloadSize();
                break;
            }
            case MASSIVE_TEST5025: {
                TestSizeProfile testSize11 = TestSizeProfile.MASSIVE_TEST5025;
                targetUploadQuota = testSize11.getUploadSize();
                targetDownloadQuota = testSize11.getDownloadSize();
                break;
            }
            case MASSIVE_TEST205: {
                TestSizeProfile testSize12 = TestSizeProfile.MASSIVE_TEST205;
                targetUploadQuota = testSize12.getUploadSize();
                targetDownloadQuota = testSize12.getDownloadSize();
                break;
            }
            case MASSIVE_TEST305: {
                TestSizeProfile testSize13 = TestSizeProfile.MASSIVE_TEST305;
                targetUploadQuota = testSize13.getUploadSize();
                targetDownloadQuota = testSize13.getDownloadSize();
                break;
            }
            case MASSIVE_TEST505: {
                TestSizeProfile testSize14 = TestSizeProfile.MASSIVE_TEST505;
                targetUploadQuota = testSize14.getUploadSize();
                targetDownloadQuota = testSize14.getDownloadSize();
                break;
            }
            case MASSIVE_TEST3010: {
                TestSizeProfile testSize15 = TestSizeProfile.MASSIVE_TEST3010;
                targetUploadQuota = testSize15.getUploadSize();
                targetDownloadQuota = testSize15.getDownloadSize();
                break;
            }
            case MASSIVE_TEST5010: {
                TestSizeProfile testSize16 = TestSizeProfile.MASSIVE_TEST5010;
                targetUploadQuota = testSize16.getUploadSize();
                targetDownloadQuota = testSize16.getDownloadSize();
                break;
            }
            case NR_NSA_TEST_10_1: {
                TestSizeProfile testSize17 = TestSizeProfile.NR_NSA_TEST_10_1;
                targetUploadQuota = testSize17.getUploadSize();
                targetDownloadQuota = testSize17.getDownloadSize();
                break;
            }
            case NR_NSA_TEST_20_1: {
                TestSizeProfile testSize18 = TestSizeProfile.NR_NSA_TEST_20_1;
                targetUploadQuota = testSize18.getUploadSize();
                targetDownloadQuota = testSize18.getDownloadSize();
                break;
            }
            case NR_NSA_TEST_30_1: {
                TestSizeProfile testSize19 = TestSizeProfile.NR_NSA_TEST_30_1;
                targetUploadQuota = testSize19.getUploadSize();
                targetDownloadQuota = testSize19.getDownloadSize();
                break;
            }
            case NR_NSA_TEST_50_1: {
                TestSizeProfile testSize20 = TestSizeProfile.NR_NSA_TEST_50_1;
                targetUploadQuota = testSize20.getUploadSize();
                targetDownloadQuota = testSize20.getDownloadSize();
                break;
            }
            case CONTINUOUS_TEST_100_50: {
                TestSizeProfile testSize21 = TestSizeProfile.CONTINUOUS_TEST_100_50;
                targetUploadQuota = testSize21.getUploadSize();
                targetDownloadQuota = testSize21.getDownloadSize();
                break;
            }
            case CONTINUOUS_TEST_1000_50: {
                TestSizeProfile testSize22 = TestSizeProfile.CONTINUOUS_TEST_1000_50;
                targetUploadQuota = testSize22.getUploadSize();
                targetDownloadQuota = testSize22.getDownloadSize();
                break;
            }
            case TWO_TWO: {
                TestSizeProfile testSize23 = TestSizeProfile.TWO_TWO;
                targetUploadQuota = testSize23.getUploadSize();
                targetDownloadQuota = testSize23.getDownloadSize();
                break;
            }
            case FIVE_TWO: {
                TestSizeProfile testSize24 = TestSizeProfile.FIVE_TWO;
                targetUploadQuota = testSize24.getUploadSize();
                targetDownloadQuota = testSize24.getDownloadSize();
                break;
            }
            case TEN_TWO: {
                TestSizeProfile testSize25 = TestSizeProfile.TEN_TWO;
                targetUploadQuota = testSize25.getUploadSize();
                targetDownloadQuota = testSize25.getDownloadSize();
                break;
            }
            case FIVE_FIVE: {
                TestSizeProfile testSize26 = TestSizeProfile.FIVE_FIVE;
                targetUploadQuota = testSize26.getUploadSize();
                targetDownloadQuota = testSize26.getDownloadSize();
                break;
            }
            case TEN_TEN: {
                TestSizeProfile testSize27 = TestSizeProfile.TEN_TEN;
                targetUploadQuota = testSize27.getUploadSize();
                targetDownloadQuota = testSize27.getDownloadSize();
                break;
            }
            default:
                // Profiles not listed cost 0 bytes, since estimateTransferSize(0) is 0, so they
                // pass whenever the used amount does not exceed the quota.
                targetUploadQuota = 0;
                targetDownloadQuota = 0;
                break;
        }
        // Download is passed before upload, and commit becomes persist.
        return tryConsumeQuota(context, (long) targetDownloadQuota, (long) targetUploadQuota, testConfig, commit);
    }
}
