// Stand-in for the host platform: the cache of each app.
package kd.bos.entity.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AppCache {
    private static final Map<String, IAppCache> CACHES = new ConcurrentHashMap<>();

    public static IAppCache get(String appName) { return CACHES.computeIfAbsent(appName, k -> new IAppCache()); }
}
