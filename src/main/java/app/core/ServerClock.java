package app.core;

/**
 * The transit server's clock: departure times are epoch seconds on the server's clock, so the
 * device's time is corrected by the offset seen in the last server response.
 */
public class ServerClock
{
    private static long offsetMillis = 0;

    public static long currentTime()
    {
        return System.currentTimeMillis() + offsetMillis;
    }

    public static void setServerTime(long serverMillis)
    {
        offsetMillis = serverMillis - System.currentTimeMillis();
    }
}
