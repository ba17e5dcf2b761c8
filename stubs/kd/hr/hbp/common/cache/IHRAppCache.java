/* Stand-in for the form platform (a host that cannot be had here): an app cache. */
package kd.hr.hbp.common.cache;

public interface IHRAppCache {

    void put(String key, Object value);

    <T> T get(String key, Class<T> type);
}
