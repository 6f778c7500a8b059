/*
 * Holds one test's outcome as public mutable fields: status codes, start and end times, text logs,
 * sample lists, network and location details, and numeric measurements. The no-argument
 * constructor sets both status fields to the NOT_PERFORMED code and gives every other field a
 * placeholder. The timed constructor calls it first, then stores the given status and times and
 * replaces the placeholders on only some fields.
 */
package com.cyleren.sdk.framework;

import java.util.Locale;

import app.telemetry.Defaults;
import app.telemetry.ErrorCode;

// Unset values hold -16384; the timed constructor marks its measured fields with -32768.
public final class TestResult {

    /**
     * Pair of bounds stored exactly as given, with no ordering check.
     */
    public static final class Range {
        public final long start;
        public final long end;

        public Range(final long start, final long end) {
            this.start = start;
            this.end = end;
        }

        @Override
        public String toString() {
            // Locale.ENGLISH keeps the digits ASCII on any device locale; for example, new
            // Range(5, 9) prints "[5,9]".
            return String.format(Locale.ENGLISH, "[%d,%d]", start, end);
        }
    }

    public TestResult(final int status, final long startTime, final long endTime) {
        // Runs the default constructor first so every field has its placeholder. The lines below
        // then overwrite a subset, while uploadLog, both sample lists, errorMessage, networkType,
        // serverHost and dnsServer keep the -16384 placeholders.
        this();
        this.testStatus = status;
        // Both status fields receive the same given code.
        this.lastStatus = status;
        this.startTime = startTime;
        this.endTime = endTime;
        downloadLog = Defaults.fill(1, "-32768");
        pingLog = Defaults.fill(3, "-32768");
        ipAddress = "-32768";
        operatorName = "-32768";
        countryCode = "-32768";
        simOperator = "-32768";
        meanValue = -32768;
        peakValue = -32768;
        latitude = -32768;
        longitude = -32768;
        elapsedTime = -32768;
        signalStrength = -32768;
        rssi = -32768;
        cellId = -32768;
        locationAreaCode = -32768;
        bandwidth = -32768;
    }

    public TestResult() {
        Defaults defaultConfig = Defaults.INSTANCE;
        testStatus = ErrorCode.NOT_PERFORMED.getCode();
        lastStatus = ErrorCode.NOT_PERFORMED.getCode();
        // The chained assignment gives both times the same placeholder.
        endTime = startTime = -16384;
        downloadLog = Defaults.fill(1, "-16384");
        pingLog = Defaults.fill(3, "-16384");
        uploadLog = Defaults.fill(2, "-16384");
        downloadSamples = "[]";
        uploadSamples = "[]";
        errorMessage = "-16384";
        networkType = "-16384";
        serverHost = "-16384";
        dnsServer = "-16384";
        ipAddress = "-16384";
        operatorName = "-16384";
        countryCode = "-16384";
        simOperator = "-16384";
        meanValue = -16384;
        peakValue = -16384;
        latitude = -16384;
        longitude = -16384;
        elapsedTime = -16384;
        signalStrength = -16384;
        rssi = -16384;
        cellId = -16384;
        locationAreaCode = -16384;
        bandwidth = -16384;
    }

    public int testStatus;
    /**
     * Neither constructor sets this flag or failed, so both start false.
     */
    public boolean completed = false;
    public boolean failed = false;
    public int lastStatus;
    public long startTime;
    public long endTime;
    public String downloadLog;
    public String uploadLog;
    public String pingLog;
    public String downloadSamples;

    public String uploadSamples;
    public String errorMessage;

    public String networkType;
    public String serverHost;
    public String dnsServer;

    /**
     * Neither constructor sets this, so it starts at 0 rather than a placeholder.
     */
    public int retryCount;

    public String ipAddress;

    public String operatorName;

    public String countryCode;

    public String simOperator;

    /**
     * This initializer runs before the constructor body, which assigns the same value again.
     */
    public double meanValue = -16384;

    public double peakValue = -16384;

    public double latitude;
    public double longitude;

    public long elapsedTime;

    /**
     * Neither constructor sets this, so it starts at 0.
     */
    public int sampleCount;

    public int signalStrength;
    public int rssi;
    public int cellId;
    public int locationAreaCode;
    public int bandwidth;
}
