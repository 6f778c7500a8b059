package testing;

import android.app.Activity;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

/**
 * The screens' adapters keep refresh timers that outlive a test and would post to the next test's
 * main looper; a test that shows such a screen cancels them when it ends.
 */
public final class Timers {
    private Timers() {
    }

    public static void cancelAll(Activity activity) {
        List<Object> holders = new ArrayList<>();
        holders.add(activity);
        if (activity instanceof FragmentActivity) {
            holders.addAll(((FragmentActivity) activity).getSupportFragmentManager().getFragments());
        }
        for (Object holder : new ArrayList<>(holders)) {
            for (Object value : fields(holder)) {
                if (value != null && !(value instanceof Fragment) && !(value instanceof Activity)
                        && value.getClass().getName().startsWith("app.")) {
                    holders.add(value);
                }
            }
        }
        for (Object holder : holders) {
            for (Object value : fields(holder)) {
                if (value instanceof Timer) ((Timer) value).cancel();
            }
        }
    }

    private static List<Object> fields(Object holder) {
        List<Object> values = new ArrayList<>();
        for (Class<?> type = holder.getClass(); type != null && type != Object.class; type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                if (java.lang.reflect.Modifier.isStatic(field.getModifiers()) || field.getType().isPrimitive()) continue;
                try {
                    field.setAccessible(true);
                    values.add(field.get(holder));
                } catch (Exception ignored) {
                    // a field that cannot be read holds no timer of the app's
                }
            }
        }
        return values;
    }
}
