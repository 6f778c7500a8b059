/*
 * Tracks whether the core components have been initialized and starts them in a fixed order, each
 * with the same context: StateManager, ContextManager, ContextUtil, then ObserverManager.
 */
package init;

import android.content.Context;

import core.ContextManager;
import core.ObserverManager;
import core.StateManager;
import util.Checks;
import util.ContextUtil;

public class InitState {

    private boolean initialized;

    private void checkContext(final Context context) {
        Checks.checkNotNull(context, "Application Context cannot be null");
    }

    /**
     * Initializes the components once; later calls do nothing.
     *
     * @param context the application {@link Context}
     */
    void initAll(final Context context) {
        checkContext(context);

        if (!isInitialized()) {
            // The flag is set before the components run, so if one of them throws, later calls
            // still skip initialization rather than retrying it.
            setInitialized(true);

            StateManager.getInstance()
                    .init(context);
            ContextManager.getInstance()
                    .init(context);
            ContextUtil.init(context);
            ObserverManager.getInstance()
                    .init(context);
        }
    }


    void setInitialized(boolean isInitialized) {
        this.initialized = isInitialized;
    }

    boolean isInitialized() {
        return initialized;
    }
}
