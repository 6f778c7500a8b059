package app.telemetry;

import java.util.List;

/**
 * The endpoints the HTTP HEAD latency tests run against.
 */
public final class TestSuite {
    public final List<EndpointConfig> tests;

    public TestSuite(List<EndpointConfig> tests) {
        this.tests = tests;
    }
}
