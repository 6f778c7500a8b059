package app.telemetry;

/**
 * Builds the player's ExoPlayer, on the player's thread.
 */
public final class InitTask implements Runnable {
    public final ExoPlayerAdapter adapter;

    public InitTask(ExoPlayerAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void run() {
        adapter.initPlayer();
    }
}
