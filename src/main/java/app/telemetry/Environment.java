package app.telemetry;

import android.content.Context;

import java.util.concurrent.ThreadFactory;

/**
 * What a video job runs with: the context, the thread tracker and factory for its threads, the
 * factory of its ExoPlayer, and the page fetchers' parts.
 */
public final class Environment {
    public final Context context;
    public final ThreadTracker threadTracker;
    public final ThreadFactory threadFactory;
    public final PlayerFactory playerFactory;
    public final FetcherFactory fetchers;

    public Environment(Context context, ThreadTracker threadTracker, ThreadFactory threadFactory,
                       PlayerFactory playerFactory, FetcherFactory fetchers) {
        this.context = context;
        this.threadTracker = threadTracker;
        this.threadFactory = threadFactory;
        this.playerFactory = playerFactory;
        this.fetchers = fetchers;
    }
}
