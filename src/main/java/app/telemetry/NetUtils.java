/*
 * Static helpers that look up the app's uid, join lists and arrays into bracketed comma text, and
 * close streams while ignoring errors.
 */
package app.telemetry;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.util.List;

public final class NetUtils {
    /**
     * Reads the uid from this package's ApplicationInfo; a null context or any exception from the
     * package manager yields 0 instead.
     */
    public static int getUid(Context context) {
        try {
            ApplicationInfo a = context != null ? context.getPackageManager().getApplicationInfo(context.getPackageName(), 0) : null;
            return a != null ? a.uid : 0;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * A null or empty list gives the bare text -32768 with no brackets. Otherwise elements are
     * written by toString with nulls as -32768, so [1, null] becomes "[1,-32768]"; elements are
     * not escaped.
     */
    public static String joinList(List<?> list) {
        if (list == null || list.size() == 0) return "-32768";
        StringBuilder sb = new StringBuilder();
        sb.append("[");
        String del = "";
        for (Object x : list) {
            sb.append(del);
            sb.append(x != null ? x.toString() : "-32768");
            del = ",";
        }
        sb.append("]");
        return sb.toString();
    }

    /**
     * A null array throws on the length check and an empty one returns null. Elements that are
     * null, print as "null", or contain '[', ',' or ']' become empty slots, so {"a", "b,c", null}
     * gives "[a,,]"; if every slot is empty the result is null.
     */
    public static String joinArray(Object[] array) {
        if (array.length == 0) return null;
        StringBuilder sb = new StringBuilder();
        sb.append("[");
        String del = "";
        boolean allNull = true;
        for (Object x : array) {
            sb.append(del);
            String xs = x != null ? x.toString() : "";
            boolean isNull = x == null || xs.equals("null") || xs.matches("(?s).*[\\[,\\]].*");
            if (!isNull) allNull = false;
            sb.append(isNull ? "" : xs);
            del = ",";
        }
        sb.append("]");
        return allNull ? null : sb.toString();
    }

    /**
     * Only InputStream, OutputStream, Writer and Reader are closed; any other object is ignored,
     * and every exception from close is swallowed.
     */
    public static void closeQuietly(Object c) {
        try {
            if (c != null) {
                if (c instanceof InputStream) ((InputStream) c).close();
                else if (c instanceof OutputStream) ((OutputStream) c).close();
                else if (c instanceof Writer) ((Writer) c).close();
                else if (c instanceof Reader) ((Reader) c).close();
            }
        } catch (Exception ignored) {
        }
    }
}
