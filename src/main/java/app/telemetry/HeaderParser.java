/*
 * Declares one operation that parses a string into integer-keyed string values.
 */
package app.telemetry;

import java.util.HashMap;

public interface HeaderParser {
    HashMap<Integer, String> parseHeaders(String str);
}
