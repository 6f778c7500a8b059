package logging;

import android.util.Log;

/**
 * The app's logger: one shared instance writing to the Android log under the app's tag.
 */
public class Logger {

    private static final Logger logger = new Logger("LondonTubeLive");

    private final String tag;

    private Logger(String tag) {
        this.tag = tag;
    }

    public static Logger getLogger() {
        return logger;
    }

    public void i(String message) {
        Log.i(tag, message);
    }
}
