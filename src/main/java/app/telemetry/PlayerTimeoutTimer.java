/*
 * A Runnable that starts a loading countdown for the owning player adapter. Each tick writes the
 * remaining time back into the owner's timeoutMs. On expiry it reports a loading timeout, sets
 * state 1, resets the player and transitions to 1.
 */
package app.telemetry;

import android.os.CountDownTimer;

public final class PlayerTimeoutTimer implements Runnable {
    public final ExoPlayerAdapter owner;

    public PlayerTimeoutTimer(ExoPlayerAdapter owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        ExoPlayerAdapter owner = this.owner;
        // Counts down from the owner's current timeoutMs, so running again after a partial
        // countdown resumes from the remaining time rather than the original value.
        owner.playerTimer = new CountDownTimer(owner.timeoutMs, 1000L) {
            @Override
            public final void onTick(long timeMillis) {
                PlayerTimeoutTimer.this.owner.timeoutMs = timeMillis;
            }

            @Override
            public final void onFinish() {
                PlayerTimeoutTimer.this.owner.reportEvent("TIMEOUT_LOADING_PLAYER", null);

                ExoPlayerAdapter client = PlayerTimeoutTimer.this.owner;
                // State is set before resetPlayer and transitionTo run, so both see the changed
                // value.
                client.state = 1;
                client.resetPlayer();

                PlayerTimeoutTimer.this.owner.transitionTo(1);
            }
        };

        this.owner.playerTimer.start();
    }
}
