/*
 * Holds a named, timestamped trace event with optional key/value attributes and an occurrence
 * count, and turns a list of events into a JSON array string. Equality and hashing use only the
 * name and attributes, so events that differ only in time or occurrences are equal. Attribute
 * compares its key and its possibly null value in the same way.
 */
package app.telemetry;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class TraceEvent {
    public String name;
    public Attribute[] attributes;
    public long timeMillis;
    public int occurrences;

    /**
     * Creates a FIRST_FRAME event with no attributes and zero occurrences at the given time.
     */
    public TraceEvent(long timeMillis) {
        this("FIRST_FRAME", null, timeMillis, 0);
    }

    /**
     * Each event becomes one object with NAME, TIME and every attribute as its own key, so an
     * attribute keyed NAME or TIME overwrites that value. OCCURRENCES is written only for an event
     * that has at least one attribute and a positive count. A null list yields an empty array. If
     * a put fails, the event is still added with the keys written before the failure.
     */
    public static String toJsonArray(List<TraceEvent> traceEvents) {
        JSONArray jsonArray = new JSONArray();
        if (traceEvents != null) {
            Iterator<TraceEvent> it = traceEvents.iterator();
            while (it.hasNext()) {
                TraceEvent traceEvent = it.next();
                JSONObject json = new JSONObject();
                try {
                    json.put("NAME", traceEvent.name);
                    json.put("TIME", traceEvent.timeMillis);
                    Attribute[] eventAttributes = traceEvent.attributes;
                    if (eventAttributes != null && eventAttributes.length != 0) {
                        for (Attribute attribute : eventAttributes) {
                            json.put(attribute.key, attribute.value);
                        }
                        int count = traceEvent.occurrences;
                        if (count > 0) {
                            json.put("OCCURRENCES", count);
                        }
                    }
                } catch (JSONException ignored) {
                }
                jsonArray.put(json);
            }
        }
        return jsonArray.toString();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof TraceEvent)) {
            return false;
        }
        TraceEvent traceEvent = (TraceEvent) obj;
        // Attribute arrays are equal only if they hold equal attributes in the same order.
        return !this.name.equals(traceEvent.name) ? false : java.util.Arrays.equals(this.attributes, traceEvent.attributes);
    }

    @Override
    public int hashCode() {
        // Uses only the name and attributes, matching equals, so time and occurrences do not
        // change the hash.
        int hashCode = this.name.hashCode() * 31;
        return java.util.Arrays.hashCode(this.attributes) + hashCode;
    }

    public TraceEvent(String name, Attribute[] attributes, long timeMillis, int occurrences) {
        this.name = name;
        this.attributes = attributes;
        this.timeMillis = timeMillis;
        this.occurrences = occurrences;
    }

    public static final class Attribute {
        public final String key;
        public Object value;

        public Attribute(String key, Object value) {
            this.key = key;
            this.value = value;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof Attribute)) {
                return false;
            }
            Attribute attribute = (Attribute) obj;
            if (this.key.equals(attribute.key)) {
                Object ownValue = this.value;
                Object otherValue = attribute.value;
                if (ownValue != null ? ownValue.equals(otherValue) : otherValue == null) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public int hashCode() {
            int hashCode = this.key.hashCode() * 31;
            Object obj = this.value;
            return hashCode + (obj != null ? obj.hashCode() : 0);
        }

        @Override
        public String toString() {
            // Joins the key and value with no separator: key "a" with value 1 gives "a1".
            return this.key + this.value;
        }
    }
}
