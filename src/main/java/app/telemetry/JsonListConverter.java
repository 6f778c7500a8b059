package app.telemetry;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Converts DeviceConnection lists to and from JSONArray one element at a time through the delegate,
 * keeping element order.
 */
public final class JsonListConverter implements Converter2 {
    public final Converter2<DeviceConnection, JSONObject> elementConverter;

    public JsonListConverter(Converter2<DeviceConnection, JSONObject> delegate) {
        elementConverter = delegate;
    }

    @Override
    public Object convert(Object value) {
        // The input must be an ArrayList, or a ClassCastException is thrown. An empty list yields
        // an empty array.
        ArrayList<DeviceConnection> input = (ArrayList<DeviceConnection>) value;
        JSONArray array = new JSONArray();
        Iterator<DeviceConnection> iterator = input.iterator();
        while (iterator.hasNext()) {
            DeviceConnection connection = iterator.next();
            JSONObject entry = (JSONObject) elementConverter.convert(connection);
            array.put(entry);
        }
        return array;
    }

    @Override
    public Object convertBack(Object value) {
        try {
            JSONArray source = (JSONArray) value;
            List<DeviceConnection> result = new ArrayList<>();
            int counter = 0;
            int total = source.length();
            while (counter < total) {
                // Throws JSONException when an element is not an object. It reaches callers
                // unwrapped through sneakyThrow.
                JSONObject node = source.getJSONObject(counter);
                DeviceConnection connection = (DeviceConnection) elementConverter.convertBack(node);
                counter++;
                result.add(connection);
            }
            return result;
        } catch (JSONException e) {
            // sneakyThrow never returns; the throw only satisfies the compiler.
            throw sneakyThrow(e);
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
