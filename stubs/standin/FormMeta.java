/* Stand-in for the form platform (a host that cannot be had here): a form's metadata, read from
 * forms/<form id>.json: its plugins, head fields, entries with their fields, controls (key, type,
 * name, items) and operations. A field's type is text, checkbox, integer, combo or basedata. */
package standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;

public class FormMeta {

    public List<String> plugins = new ArrayList<>();

    public Map<String, Field> fields = new LinkedHashMap<>();

    public Map<String, Map<String, Field>> entries = new LinkedHashMap<>();

    public List<Map<String, Object>> controls = new ArrayList<>();

    public List<String> operations = new ArrayList<>();

    static FormMeta load(String formId) {
        FormMeta meta = SerializationUtils.fromJsonString(Store.read("forms/" + formId + ".json"), FormMeta.class);
        meta.fields.forEach((key, field) -> field.key = key);
        meta.entries.forEach((entry, fields) -> fields.forEach((key, field) -> {
            field.key = key;
            field.entry = entry;
        }));
        return meta;
    }

    /** The head or entry field of that key, or null. */
    public Field field(String key) {
        return fields.containsKey(key) ? fields.get(key) : entries.values().stream()
                .filter(entry -> entry.containsKey(key)).map(entry -> entry.get(key)).findFirst().orElse(null);
    }

    public static class Field {

        public String type = "text";

        public String entity;

        public Object defaultValue;

        public Map<String, String> items = new LinkedHashMap<>();

        public String key;

        public String entry;

        /** The value in the field's type: a Boolean, an Integer, the record loaded by id, or text. */
        public Object convert(Object value) {
            String text = value == null ? "" : String.valueOf(value);
            switch (type) {
                case "checkbox":
                    return value instanceof Boolean ? value : "true".equals(text) || "1".equals(text);
                case "integer":
                    return text.isEmpty() ? 0 : Integer.valueOf(text);
                case "basedata":
                    return value instanceof DynamicObject ? value : Store.find(entity, text);
                default:
                    return text;
            }
        }
    }
}
