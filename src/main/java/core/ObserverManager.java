package core;

import android.content.Context;

/** One of the components AppInitializer starts once with the application context. */
public final class ObserverManager {
    private static final ObserverManager INSTANCE = new ObserverManager();
    private Context context;

    private ObserverManager() {
    }

    public static ObserverManager getInstance() {
        return INSTANCE;
    }

    public void init(Context applicationContext) {
        this.context = applicationContext;
    }

    public Context getContext() {
        return context;
    }
}
