/* Stand-in for the form platform (a host that cannot be had here): an app cache per page id, holding JSON
 * text. */
package kd.hr.hbp.common.cache;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.serialization.SerializationUtils;

public class HRAppCache implements IHRAppCache {

    private static final Map<String, HRAppCache> CACHES = new HashMap<>();

    private final Map<String, String> values = new HashMap<>();

    public static IHRAppCache get(String pageId) {
        return CACHES.computeIfAbsent(pageId, id -> new HRAppCache());
    }

    public void put(String key, Object value) {
        values.put(key, SerializationUtils.toJsonString(value));
    }

    public <T> T get(String key, Class<T> type) {
        String json = values.get(key);
        return json == null ? null : SerializationUtils.fromJsonString(json, type);
    }
}
