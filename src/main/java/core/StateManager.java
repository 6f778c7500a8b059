package core;

import android.content.Context;

/** One of the components AppInitializer starts once with the application context. */
public final class StateManager {
    private static final StateManager INSTANCE = new StateManager();
    private Context context;

    private StateManager() {
    }

    public static StateManager getInstance() {
        return INSTANCE;
    }

    public void init(Context applicationContext) {
        this.context = applicationContext;
    }

    public Context getContext() {
        return context;
    }
}
