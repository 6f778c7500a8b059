package app.core;

import android.app.Activity;
import android.app.AlertDialog;

/** A titled message with an OK button, tracked by Dialogs so it can be dismissed with the rest. */
public class AlertDialogs
{
    public static void show(Activity activity, String title, String message)
    {
        if (activity == null || activity.isFinishing())
            return;
        Dialogs.dismissAll(activity);
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("OK", null)
                .create();
        Dialogs.track(activity, dialog);
        dialog.show();
    }
}
