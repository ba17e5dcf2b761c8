/* Stand-in for the form platform (a host that cannot be had here): its data, read from standin-data.json
 * (entity -> properties and records; a reference is a nested record, an entry a list of records). */
package standin;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.FieldProp;

public class Store {

    private static final Map<String, List<DynamicObject>> RECORDS = new HashMap<>();

    private static final Map<String, MainEntityType> TYPES = new HashMap<>();

    static {
        Map<String, Map<String, List<Map<String, Object>>>> entities = SerializationUtils.fromJsonString(read("standin-data.json"), LinkedHashMap.class);
        entities.forEach((entity, content) -> {
            List<DynamicObject> records = new ArrayList<>();
            content.getOrDefault("records", new ArrayList<>()).forEach(record -> records.add((DynamicObject) toRecord(record)));
            RECORDS.put(entity, records);
            if (content.containsKey("properties")) {
                MainEntityType type = new MainEntityType();
                for (Map<String, Object> p : content.get("properties")) {
                    String name = (String) p.get("name");
                    String alias = (String) p.get("alias");
                    String caption = (String) p.get("displayName");
                    type.getProperties().add(Boolean.TRUE.equals(p.get("basedata")) ? new BasedataProp(name, alias, caption) : new FieldProp(name, alias, caption));
                }
                TYPES.put(entity, type);
            }
        });
    }

    public static List<DynamicObject> records(String entity) {
        return RECORDS.getOrDefault(entity, new ArrayList<>());
    }

    public static DynamicObject find(String entity, Object id) {
        return records(entity).stream().filter(record -> String.valueOf(id).equals(record.getString("id"))).findFirst().orElse(null);
    }

    public static MainEntityType entityType(String entity) {
        return TYPES.get(entity);
    }

    static String read(String resource) {
        try (InputStream in = Store.class.getClassLoader().getResourceAsStream(resource)) {
            if (in == null) {
                throw new IllegalStateException("no resource " + resource);
            }
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    @SuppressWarnings("unchecked")
    private static Object toRecord(Object value) {
        if (value instanceof Map) {
            DynamicObject record = new DynamicObject();
            ((Map<String, Object>) value).forEach((key, item) -> record.set(key, toRecord(item)));
            return record;
        }
        if (value instanceof List) {
            DynamicObjectCollection rows = new DynamicObjectCollection();
            ((List<Object>) value).forEach(item -> rows.add((DynamicObject) toRecord(item)));
            return rows;
        }
        return value;
    }
}
