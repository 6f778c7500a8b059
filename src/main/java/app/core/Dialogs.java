package app.core;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;

import java.util.ArrayList;

/** Keeps the dialogs shown over an activity so that they can all be dismissed at once. */
public class Dialogs
{
    private static final ArrayList<Dialog> shown = new ArrayList<>();

    static synchronized void track(Activity activity, Dialog dialog)
    {
        shown.add(dialog);
    }

    public static void showLoading(Activity activity)
    {
        if (activity == null || activity.isFinishing())
            return;
        dismissAll(activity);
        ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setMessage("Loading...");
        dialog.setCancelable(true);
        track(activity, dialog);
        dialog.show();
    }

    public static synchronized void dismissAll(Activity activity)
    {
        for (Dialog dialog : shown)
        {
            try
            {
                if (dialog.isShowing())
                    dialog.dismiss();
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }
        shown.clear();
    }
}
