/*
 * Builds a lookup table in a static initializer, from each TestSizeProfile constant's ordinal to a
 * case number, so kindOrdinals[profile.ordinal()] yields a fixed number. Every one of the 27
 * assignments sits in its own try block. A NoSuchFieldError for one absent constant therefore
 * leaves only that slot at zero, and the remaining entries still load.
 */
package app.telemetry;

/**
 * Maps each TestSizeProfile ordinal to a fixed case number from 1 to 27, so the numbers stay
 * stable even if the enum order changes.
 */
public final class TestSizeSwitchMap {
    /**
     * Sized from values() itself, so every ordinal is a valid index; constants without an
     * assignment keep the default 0, which no mapped constant uses.
     */
    public static final int[] kindOrdinals = new int[TestSizeProfile.values().length];

    static {
        try {
            // Example: if MICRO_TEST had ordinal 4, kindOrdinals[4] becomes 1; the number depends
            // only on this line, not on the constant's position in the enum.
            kindOrdinals[TestSizeProfile.MICRO_TEST.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            kindOrdinals[TestSizeProfile.SMALL_TEST.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            kindOrdinals[TestSizeProfile.MEDIUM_TEST.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            kindOrdinals[TestSizeProfile.MEDIUM_LARGE_TEST.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            kindOrdinals[TestSizeProfile.THREE_ONE.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            kindOrdinals[TestSizeProfile.LARGE_TEST.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
        try {
            kindOrdinals[TestSizeProfile.HUGE_TEST.ordinal()] = 7;
        } catch (NoSuchFieldError e) {}
        try {
            kindOrdinals[TestSizeProfile.CONTINUOUS_TEST.ordinal()] = 8;
        } catch (NoSuchFieldError e) {}
        try {
            // Numbers 9 to 16 go to the MASSIVE_TEST constants in the order written here, which
            // need not match their declaration order.
            kindOrdinals[TestSizeProfile.MASSIVE_TEST2010.ordinal()] = 9;
        } catch (NoSuchFieldError e) {}
        try {
            kindOrdinals[TestSizeProfile.MASSIVE_TEST3015.ordinal()] = 10;
        } catch (NoSuchFieldError e) {}
        try {
            kindOrdinals[TestSizeProfile.MASSIVE_TEST5025.ordinal()] = 11;
        } catch (NoSuchFieldError e) {}
        try {
            kindOrdinals[TestSizeProfile.MASSIVE_TEST205.ordinal()] = 12;
        } catch (NoSuchFieldError e) {}
        try {
            kindOrdinals[TestSizeProfile.MASSIVE_TEST305.ordinal()] = 13;
        } catch (NoSuchFieldError e) {}
        try {
            kindOrdinals[TestSizeProfile.MASSIVE_TEST505.ordinal()] = 14;
        } catch (NoSuchFieldError e) {}
        try {
            kindOrdinals[TestSizeProfile.MASSIVE_TEST3010.ordinal()] = 15;
        } catch (NoSuchFieldError e) {}
        try {
            kindOrdinals[TestSizeProfile.MASSIVE_TEST5010.ordinal()] = 16;
        } catch (NoSuchFieldError e) {}
        try {
            // Numbers 17 to 20 cover the NR_NSA constants; swapping two of these statements would
            // swap their numbers and change what any lookup returns.
            kindOrdinals[TestSizeProfile.NR_NSA_TEST_10_1.ordinal()] = 17;
        } catch (NoSuchFieldError e) {}
        try {
            kindOrdinals[TestSizeProfile.NR_NSA_TEST_20_1.ordinal()] = 18;
        } catch (NoSuchFieldError e) {}
        try {
            kindOrdinals[TestSizeProfile.NR_NSA_TEST_30_1.ordinal()] = 19;
        } catch (NoSuchFieldError e) {}
        try {
            kindOrdinals[TestSizeProfile.NR_NSA_TEST_50_1.ordinal()] = 20;
        } catch (NoSuchFieldError e) {}
        try {
            kindOrdinals[TestSizeProfile.CONTINUOUS_TEST_100_50.ordinal()] = 21;
        } catch (NoSuchFieldError e) {}
        try {
            kindOrdinals[TestSizeProfile.CONTINUOUS_TEST_1000_50.ordinal()] = 22;
        } catch (NoSuchFieldError e) {}
        try {
            // A constant added to the enum without its own block here maps to 0, so a new block
            // with an unused number is needed.
            kindOrdinals[TestSizeProfile.TWO_TWO.ordinal()] = 23;
        } catch (NoSuchFieldError e) {}
        try {
            kindOrdinals[TestSizeProfile.FIVE_TWO.ordinal()] = 24;
        } catch (NoSuchFieldError e) {}
        try {
            kindOrdinals[TestSizeProfile.TEN_TWO.ordinal()] = 25;
        } catch (NoSuchFieldError e) {}
        try {
            kindOrdinals[TestSizeProfile.FIVE_FIVE.ordinal()] = 26;
        } catch (NoSuchFieldError e) {}
        try {
            // 27 is the highest number assigned, one per listed constant, and all numbers are
            // distinct.
            kindOrdinals[TestSizeProfile.TEN_TEN.ordinal()] = 27;
        } catch (NoSuchFieldError e) {}
    }
}
