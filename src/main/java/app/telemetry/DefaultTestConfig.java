/*
 * Shares a default test size and a mutable, untyped pending-tests list.
 */
package app.telemetry;

import java.util.ArrayList;

public interface DefaultTestConfig {
    TestSizeProfile TEST_SIZE_DEFAULT = TestSizeProfile.MEDIUM_LARGE_TEST;
    ArrayList PENDING_TESTS = new ArrayList();
}
