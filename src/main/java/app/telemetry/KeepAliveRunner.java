package app.telemetry;

public final class KeepAliveRunner implements Runnable {
    public final SpeedSampler engine;

    public KeepAliveRunner(SpeedSampler engine) {
        this.engine = engine;
    }

    @Override
    public final void run() {
        // Replaces any callback on the engine before the loop begins.
        engine.callback = new CallbackFactory.Callback() {};
        // Sends message 4 once a second for as long as the engine keeps running.
        while (true) {
            SpeedSampler current = engine;
            // Reads the running flag on each pass, so clearing it ends the loop within about one
            // second.
            if (!current.running) {
                return;
            }
            current.sendMessage(4, null);
            Sleeper.sleep(1000L);
        }
    }
}
