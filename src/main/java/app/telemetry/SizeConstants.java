package app.telemetry;

/**
 * Binary sizes: 1024, 1048576 and 1073741824. All three fit in an int.
 */
public final class SizeConstants {
   public static final int GIGABYTE = (int)Math.pow(2.0D, 30.0D);
   public static final int KILOBYTE = (int)Math.pow(2.0D, 10.0D);
   public static final int MEGABYTE = (int)Math.pow(2.0D, 20.0D);
}
