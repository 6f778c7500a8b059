/*
 * Copies whole SharedPreferences files to and from the cache directory so settings can be put back
 * when they are found emptied. backupAllPreferences saves the default preferences and five named
 * files, each as one Java-serialized map in <name>.file (default.file for the default set), and
 * writes each on its own new thread. restoreInvalidPreferences takes three named files being empty
 * at once as the sign of loss, then restores the same six files. Each restore replaces the file's
 * current contents with the saved entries.
 */
package app.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Map;

public class PrefsBackup
{
    public static void restoreInvalidPreferences(Context context)
    {
        try
        {
            // These three files serve only as the emptiness test; the restore below covers all
            // six.
            SharedPreferences shared1 = context.getSharedPreferences("AppExplanation", 0);
            SharedPreferences shared2 = context.getSharedPreferences("LTLRemovedAds", 0);
            SharedPreferences shared3 = context.getSharedPreferences("LTTCache", 0);

            // All three are empty - restore backups
            if(shared1.getAll().size() == 0 && shared2.getAll().size() == 0 && shared3.getAll().size() == 0)
            {
                System.err.println("Preferences - Invalid preferences found.");

                // Restore backups
                restorePrefs(context, "");
                restorePrefs(context, "AppExplanation");
                restorePrefs(context, "LTLRemovedAds");
                restorePrefs(context, "LTTCache");
                restorePrefs(context, FavoritesManager.favoritesPrefsName);
                restorePrefs(context, "UserIdentity");

                System.err.println("Preferences - Invalid preferences restored.");
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    // Restore one preference file from its backup
    public static void restorePrefs(Context context, String prefName)
    {
        // Stays null when the method returns before the backup is opened, which the finally block
        // allows for.
        ObjectInputStream outputStream = null;
        try
        {
            SharedPreferences.Editor editor;
            Map<String,?> entries;

            // File datastore source
            String filePath = "";
            // An empty name selects the default preferences and the file default.file.
            if(prefName.equals(""))
            {
                filePath = context.getCacheDir().getAbsolutePath() + File.separator + "default.file";
                File file = new File(filePath);
                // A missing backup leaves the current preferences untouched.
                if(!file.exists())
                {
                    System.err.println("No preference backup found.");
                    return;
                }

                // Open reader
                outputStream = new ObjectInputStream(new FileInputStream(filePath));
                editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
            }
            else
            {

                // File datastore source
                filePath = context.getCacheDir().getAbsolutePath() + File.separator + prefName + ".file";
                File file = new File(filePath);
                if(!file.exists())
                {
                    System.err.println("No preference backup found.");
                    return;
                }

                // Open reader
                outputStream = new ObjectInputStream(new FileInputStream(filePath));

                // Search for preferences
                SharedPreferences prefs = context.getSharedPreferences(prefName, 0);
                editor = prefs.edit();
            }
            // The editor applies clear before its puts, so keys that are absent from the backup
            // are removed rather than kept.
            editor.clear();

            // If the file cannot be read or does not hold a map, the exception is caught below
            // before apply, so the preferences stay as they were.
            entries = (Map<String,?>) outputStream.readObject();

            for(Map.Entry<String, ?> entry : entries.entrySet())
            {
              Object v = entry.getValue();
              String key = entry.getKey();

              // Only the five types below are written back. An entry of any other type, such as a
              // string set, is left out after the clear.
              if (v instanceof Boolean)
                  editor.putBoolean(key, ((Boolean) v).booleanValue());
              else if (v instanceof Float)
                  editor.putFloat(key, ((Float) v).floatValue());
              else if (v instanceof Integer)
                  editor.putInt(key, ((Integer) v).intValue());
              else if (v instanceof Long)
                  editor.putLong(key, ((Long) v).longValue());
              else if (v instanceof String)
                  editor.putString(key, ((String) v));
            }
            // apply makes the whole batch, clear included, take effect in one step and writes to
            // disk in the background.
            editor.apply();
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
        finally
        {
            // Runs on every exit path, including the early returns, and closes the file stream
            // through the object stream.
            try
            {
                if(outputStream != null)
                    outputStream.close();
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }
    }


    // Back up all preference files
    public static void backupAllPreferences(Context context)
    {
        try
        {
            System.err.println("Preferences - Backing up valid preferences.");


            // Uses the same six names as the restore list in restoreInvalidPreferences, so adding
            // a file means adding it to both lists.
            backupPrefs(context, "");
            backupPrefs(context, "AppExplanation");
            backupPrefs(context, "LTLRemovedAds");
            backupPrefs(context, "LTTCache");
            backupPrefs(context, FavoritesManager.favoritesPrefsName);
            backupPrefs(context, "UserIdentity");
            System.err.println("Preferences - Backing up valid preferences complete.");
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }


    // Back up one preference file into the cache directory
    public static void backupPrefs(Context context, String prefName)
    {
        try
        {
            String filePath;
            SharedPreferences prefs = null;

            // Search for preferences
            if(prefName.equals(""))
            {
                filePath = context.getCacheDir().getAbsolutePath() + File.separator + "default.file";
                prefs = PreferenceManager.getDefaultSharedPreferences(context);
            }
            else
            {
                filePath =  context.getCacheDir().getAbsolutePath() + File.separator + prefName + ".file";
                prefs = context.getSharedPreferences(prefName, 0);
            }

            // The map is read on the calling thread; only the file write happens on the new
            // thread.
            Map<String,?> all = prefs.getAll();

            // Write on a background thread
            (new Thread(new Runnable() {
                @Override
                public void run() {
                    ObjectOutputStream outputStream;
                    try
                    {
                        // Create writer
                        outputStream = new ObjectOutputStream(new FileOutputStream(filePath));
                        outputStream.writeObject(all);
                        outputStream.flush();
                        outputStream.close();
                    }
                    catch (Exception ex)
                    {
                        ex.printStackTrace();
                    }
                }
            })).start();
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }
}
