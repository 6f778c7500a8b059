package app.telemetry;

/**
 * Holds the callback of the manual task the host app runs, told how that task ends.
 */
public final class CallbackProvider {
    public final CallbackHolder callbackHolder = new CallbackHolder();

    public interface ManualTaskCallback {
        void onFinished();

        void onFailed();

        void onCancelled();

        void onSkipped();

        void onPaused();

        void onResumed();
    }

    public static final class CallbackHolder {
        private volatile ManualTaskCallback callback;

        public final void set(ManualTaskCallback callback) {
            this.callback = callback;
        }

        public final ManualTaskCallback current() {
            return callback;
        }
    }
}
