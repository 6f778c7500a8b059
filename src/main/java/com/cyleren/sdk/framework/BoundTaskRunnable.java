package com.cyleren.sdk.framework;

public final class BoundTaskRunnable implements Runnable {
    public final QoSVideoPlayer player;

    public BoundTaskRunnable(QoSVideoPlayer player) {
        this.player = player;
    }

    @Override
    public void run() {
        // Each run drives one player tick on whatever thread executes it.
        player.onTick();
    }
}
