/* Stand-in for the form platform (a host that cannot be had here): the page cache of a view, kept like an
 * app cache of its own. */
package kd.hr.hbp.common.cache;

import kd.bos.form.IFormView;

public class HRPageCache {

    private final IHRAppCache cache;

    public HRPageCache(IFormView view) {
        cache = HRAppCache.get("page/" + view.getPageId());
    }

    public void put(String key, Object value) {
        cache.put(key, value);
    }

    public <T> T get(String key, Class<T> type) {
        return cache.get(key, type);
    }
}
