/*
 * Appends two strings joined by one separator to a caller's builder and returns it for chaining;
 * "a", ':' and "b" append "a:b".
 */
package app.telemetry;

public final class StringBuilderUtils {
   public static StringBuilder appendSeparated(StringBuilder builder, String first, char separator, String second) {
      builder.append(first);
      builder.append(separator);
      builder.append(second);
      return builder;
   }
}
