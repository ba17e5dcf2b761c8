/* Stand-in for the form platform (a host that cannot be had here): a record: named values, where a
 * reference is a nested record and an entry is a DynamicObjectCollection. Getters take dotted paths
 * through references. */
package kd.bos.dataentity.entity;

import java.util.LinkedHashMap;
import java.util.Map;

public class DynamicObject {

    private final Map<String, Object> values = new LinkedHashMap<>();

    public void set(String key, Object value) {
        values.put(key, value);
    }

    /** The value at a dotted path, such as costdimension.valuesource.number; null when absent. */
    public Object get(String path) {
        Object value = this;
        for (String part : path.split("\\.")) {
            if (!(value instanceof DynamicObject)) {
                return null;
            }
            value = ((DynamicObject) value).values.get(part);
        }
        return value;
    }

    public String getString(String path) {
        Object value = get(path);
        if (value instanceof DynamicObject) {
            return ((DynamicObject) value).getString("id");
        }
        return value == null ? null : String.valueOf(value);
    }

    public long getLong(String path) {
        Object value = get(path);
        if (value instanceof DynamicObject) {
            return ((DynamicObject) value).getLong("id");
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        return value == null || String.valueOf(value).isEmpty() ? 0L : Long.parseLong(String.valueOf(value));
    }

    public int getInt(String path) {
        return (int) getLong(path);
    }

    public boolean getBoolean(String path) {
        Object value = get(path);
        return value instanceof Boolean ? (Boolean) value : "1".equals(String.valueOf(value)) || "true".equals(String.valueOf(value));
    }

    public DynamicObjectCollection getDynamicObjectCollection(String path) {
        return (DynamicObjectCollection) get(path);
    }
}
