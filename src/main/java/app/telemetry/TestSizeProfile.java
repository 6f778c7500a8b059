package app.telemetry;

/**
 * The throughput test sizes a dynamic test may ask for: the configured integer code and the bytes
 * downloaded and uploaded. The numbered names give the megabytes down and up (MASSIVE_TEST2010 is
 * 20 MB down, 10 MB up).
 */
public enum TestSizeProfile {
    MICRO_TEST(0, 100_000, 50_000),
    SMALL_TEST(1, 500_000, 250_000),
    MEDIUM_TEST(2, 1_000_000, 500_000),
    MEDIUM_LARGE_TEST(3, 2_000_000, 1_000_000),
    THREE_ONE(4, 3_000_000, 1_000_000),
    LARGE_TEST(5, 5_000_000, 2_000_000),
    HUGE_TEST(6, 10_000_000, 5_000_000),
    CONTINUOUS_TEST(7, 20_000_000, 10_000_000),
    MASSIVE_TEST2010(8, 20_000_000, 10_000_000),
    MASSIVE_TEST3015(9, 30_000_000, 15_000_000),
    MASSIVE_TEST5025(10, 50_000_000, 25_000_000),
    MASSIVE_TEST205(11, 20_000_000, 5_000_000),
    MASSIVE_TEST305(12, 30_000_000, 5_000_000),
    MASSIVE_TEST505(13, 50_000_000, 5_000_000),
    MASSIVE_TEST3010(14, 30_000_000, 10_000_000),
    MASSIVE_TEST5010(15, 50_000_000, 10_000_000),
    NR_NSA_TEST_10_1(16, 10_000_000, 1_000_000),
    NR_NSA_TEST_20_1(17, 20_000_000, 1_000_000),
    NR_NSA_TEST_30_1(18, 30_000_000, 1_000_000),
    NR_NSA_TEST_50_1(19, 50_000_000, 1_000_000),
    CONTINUOUS_TEST_100_50(20, 100_000_000, 50_000_000),
    CONTINUOUS_TEST_1000_50(21, 1_000_000_000, 50_000_000),
    TWO_TWO(22, 2_000_000, 2_000_000),
    FIVE_TWO(23, 5_000_000, 2_000_000),
    TEN_TWO(24, 10_000_000, 2_000_000),
    FIVE_FIVE(25, 5_000_000, 5_000_000),
    TEN_TEN(26, 10_000_000, 10_000_000);

    private final int value;
    private final int downloadSize;
    private final int uploadSize;

    TestSizeProfile(int value, int downloadSize, int uploadSize) {
        this.value = value;
        this.downloadSize = downloadSize;
        this.uploadSize = uploadSize;
    }

    public final int getValue() {
        return value;
    }

    public final int getDownloadSize() {
        return downloadSize;
    }

    public final int getUploadSize() {
        return uploadSize;
    }

    /** The download's size as the job reads it. */
    public final int downloadSize() {
        return downloadSize;
    }

    /** What the download URL ends in for this size: the file of that many bytes, e.g. "_100000". */
    public final String fileSuffix() {
        return "_" + downloadSize;
    }

    /** The download streams a test of this size opens: one each. */
    public final int streamCount() {
        return 1;
    }

    /**
     * The size configured under code; an unknown code gives MICRO_TEST.
     */
    public static TestSizeProfile fromCode(int code) {
        for (TestSizeProfile size : values()) {
            if (size.value == code) return size;
        }
        return MICRO_TEST;
    }
}
