// Stand-in for the host platform: an app's cache, in memory.
package kd.bos.entity.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class IAppCache {
    private final Map<String, Object> values = new ConcurrentHashMap<>();

    public void put(String key, Object value) { values.put(key, value); }
    public <T> T get(String key, Class<T> type) { return type.cast(values.get(key)); }
    public void remove(String key) { values.remove(key); }
    public void clear() { values.clear(); }
}
