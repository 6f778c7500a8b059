package app.telemetry;

import android.os.Bundle;

/**
 * Puts the SDK service's command or action into the extras it is started with, and reads it back.
 */
public final class BundleExtras {
    public static final String COMMAND = "task_command";
    public static final String ACTION = "service_action";

    private BundleExtras() {
    }

    public static void putCommand(Bundle bundle, TaskCommand.Type command) {
        bundle.putString(COMMAND, command.name());
    }

    public static void put(Bundle bundle, ServiceAction action) {
        bundle.putString(ACTION, action.name());
    }

    /** The command in the extras, or null. */
    public static TaskCommand.Type getCommand(Bundle bundle) {
        String name = bundle == null ? null : bundle.getString(COMMAND);
        return name == null ? null : TaskCommand.Type.valueOf(name);
    }

    /** The action in the extras, or null. */
    public static ServiceAction getAction(Bundle bundle) {
        String name = bundle == null ? null : bundle.getString(ACTION);
        return name == null ? null : ServiceAction.valueOf(name);
    }
}
