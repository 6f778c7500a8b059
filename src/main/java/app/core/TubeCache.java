package app.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import app.model.LineStatus;

/**
 * Keeps the last good line status and weekend lists (prefs file "LTTCache") so that the next start
 * shows them before the network answers; offline mode is on while the last request failed.
 */
public class TubeCache
{
    private static final String PREFS = "LTTCache";
    private static boolean offlineMode = false;

    public static boolean isOfflineMode()
    {
        return offlineMode;
    }

    static void setOfflineMode(boolean offline)
    {
        offlineMode = offline;
    }

    public static ArrayList<LineStatus> getCachedLineStatus(Context context, boolean unknownIfMissing)
    {
        ArrayList<LineStatus> lines = read(context, "line_status");
        if (lines.isEmpty() && unknownIfMissing)
        {
            TransitDatabase database = TransitDatabase.getInstance(context);
            Cursor c = database.getReadableDatabase().rawQuery("SELECT id FROM lines ORDER BY name", null);
            try
            {
                while (c.moveToNext())
                {
                    LineStatus status = new LineStatus();
                    status.setLine(database.getLine(c.getInt(0)));
                    status.setStatus("Status Unknown");
                    lines.add(status);
                }
            }
            finally
            {
                c.close();
            }
        }
        return lines;
    }

    public static ArrayList<LineStatus> getCachedWeekend(Context context)
    {
        return read(context, "weekend");
    }

    static void saveLineStatus(Context context, ArrayList<LineStatus> lines)
    {
        write(context, "line_status", lines);
    }

    static void saveWeekend(Context context, ArrayList<LineStatus> lines)
    {
        write(context, "weekend", lines);
    }

    private static ArrayList<LineStatus> read(Context context, String key)
    {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String json = prefs.getString(key, "");
        if (json.length() == 0)
            return new ArrayList<>();
        ArrayList<LineStatus> lines = new Gson().fromJson(json, new TypeToken<ArrayList<LineStatus>>(){}.getType());
        return lines == null ? new ArrayList<LineStatus>() : lines;
    }

    private static void write(Context context, String key, ArrayList<LineStatus> lines)
    {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putString(key, new Gson().toJson(lines)).apply();
    }
}
