package core;

import android.content.Context;

/** One of the components AppInitializer starts once with the application context. */
public final class ContextManager {
    private static final ContextManager INSTANCE = new ContextManager();
    private Context context;

    private ContextManager() {
    }

    public static ContextManager getInstance() {
        return INSTANCE;
    }

    public void init(Context applicationContext) {
        this.context = applicationContext;
    }

    public Context getContext() {
        return context;
    }
}
